/*
 * Checks MainActivity's task list against the panel server's seeded tasks, using helpers inherited
 * from PanelTestBase. A test may first change the server's stored state, then it opens the
 * activity and taps rows to reach the details, edit and log dialogs. It asserts on both the views
 * and the server's task objects. Rows are expected in the order running, idle, disabled, so an
 * action that changes a task's status moves its row. Checks that follow such actions wait for the
 * row at its new position instead of asserting at once.
 */
package cn.cynefen.qlmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.cynefen.qlmb.activity.MainActivity;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class TaskTest extends PanelTestBase {

    private MainActivity main;
    private ListView list;

    /**
     * Must run after any change to the panel state that the first load should see, as in the
     * schedule and empty-list tests.
     */
    private void open() {
        main = loginToMain();
        list = main.findViewById(R.id.task_list_view);
    }

    /** Taps the task row at the position and returns its details dialog. */
    private AlertDialog details(int position) {
        // Passing the position as the id, with a null view, fires the list's item click listener
        // just as a tap would.
        list.performItemClick(null, position, position);
        return latestAlert();
    }

    @Test
    public void listShowsRunningThenIdleThenDisabledWithStatusAndTimes() throws Exception {
        open();
        String[] names = {"清理日志", "签到任务", "更新订阅", "数据备份"};
        // Status labels are stacked one character per line. Row 0 is running, rows 1 and 2 are
        // idle, and row 3 is disabled.
        String[] labels = {"运\n行\n中", "空\n闲\n中", "空\n闲\n中", "已\n禁\n用"};
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(list, i), R.id.task_name));
            assertEquals(labels[i], text(row(list, i), R.id.task_status));
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String next = text(row(list, 1), R.id.next_time).substring("下次运行时间：".length());
        // The next run must not lie in the past. The one-second slack covers the seconds-only
        // format truncating a time that was computed just now.
        assertTrue(sdf.parse(next).getTime() > System.currentTimeMillis() - 1000);
        // The expected text is formatted here in the default time zone instead of written out. The
        // check therefore holds only if the app formats with the same pattern and zone.
        assertEquals("最后运行时间：" + sdf.format(1700007200000L), text(row(list, 0), R.id.end_time));
        assertEquals("运行时长：30秒", text(row(list, 0), R.id.end_run_time));
        // Row 2 has no recorded run, so both fields show the never-run text.
        assertEquals("最后运行时间：暂时没有运行过", text(row(list, 2), R.id.end_time));
        assertEquals("运行时长：暂时没有运行过", text(row(list, 2), R.id.end_run_time));
        assertEquals(View.GONE, main.findViewById(R.id.no_data_view).getVisibility());
    }

    @Test
    public void scheduleThatCannotBeParsedShowsNotSet() {
        // task() returns the server's stored object, so this edit reaches the app's first load.
        // task-4 is the task shown in row 2.
        task("task-4").put("schedule", "every day");
        open();
        assertEquals("下次运行时间：未设置（cron=every day）", text(row(list, 2), R.id.next_time));
    }

    @Test
    public void emptyListShowsTheNoDataView() {
        panel.state().getJSONArray("tasks").clear();
        open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_view).getVisibility());
    }

    @Test
    public void tappingATaskShowsItsDetails() {
        open();
        AlertDialog dialog = details(1);
        assertTrue(dialog.isShowing());
        assertEquals("签到任务", text(dialog.getWindow().getDecorView(), R.id.info_task_name));
        assertEquals("空闲中", text(dialog.getWindow().getDecorView(), R.id.info_task_status));
        assertEquals("任务命令脚本：task sign.js", text(dialog.getWindow().getDecorView(), R.id.info_task_command));
        assertEquals("上次运行时长：12秒", text(dialog.getWindow().getDecorView(), R.id.info_task_run_time));
        assertEquals("禁用任务", text(dialog.getWindow().getDecorView(), R.id.disable_task));
        dialog.findViewById(R.id.close_task_info).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void runningATaskRecordsTheRunAndReloads() {
        open();
        // Whole seconds, the unit in which the server stores last_execution_time.
        long before = System.currentTimeMillis() / 1000;
        clickAndWaitForSuccess(details(1).findViewById(R.id.run_task));
        assertTrue(task("task-1").getLongValue("last_execution_time") >= before);
        // A started run makes the task running, so after the reload it moves from row 1 to row 0.
        waitFor(() -> text(row(list, 0), R.id.task_name).equals("签到任务"));
    }

    @Test
    public void disablingAndEnablingATask() {
        open();
        AlertDialog dialog = details(1);
        clickAndWaitForSuccess(dialog.findViewById(R.id.disable_task));
        assertEquals(1, task("task-1").getIntValue("isDisabled"));
        assertFalse(dialog.isShowing());
        // Once disabled, task-1 sits at row 2, ahead of the other disabled task, which is task-2
        // at row 3.
        waitFor(() -> list.getAdapter().getCount() == 4 && text(row(list, 2), R.id.task_name).equals("签到任务"));

        AlertDialog disabled = details(3);
        assertEquals("启用任务", text(disabled.getWindow().getDecorView(), R.id.disable_task));
        clickAndWaitForSuccess(disabled.findViewById(R.id.disable_task));
        assertEquals(0, task("task-2").getIntValue("isDisabled"));
    }

    @Test
    public void showingATasksLog() throws Exception {
        open();
        clickAndWaitForSuccess(details(1).findViewById(R.id.run_task));
        waitFor(() -> text(row(list, 0), R.id.task_name).equals("签到任务"));
        // Waits longer than the server's one-second run. The next request then closes the run and
        // adds the end line that the log check looks for.
        Thread.sleep(1100);
        // Row 0, because the run moved the task to the top.
        details(0).findViewById(R.id.show_task_log).performClick();
        waitFor(() -> "运行日志".equals(shadowOf(latestAlert()).getTitle().toString()));
        assertTrue(alertMessage().contains("$ task sign.js"));
        assertTrue(alertMessage().contains("执行结束"));
    }

    @Test
    public void editingATaskChangesItOnThePanel() {
        open();
        details(1).findViewById(R.id.update_task).performClick();
        AlertDialog edit = latestAlert();
        EditText name = edit.findViewById(R.id.et_task_name);
        assertEquals("签到任务", name.getText().toString());
        name.setText("晚间签到");
        ((EditText) edit.findViewById(R.id.et_task_cron)).setText("0 21 * * *");
        ((EditText) edit.findViewById(R.id.et_task_value)).setText("task night.js");
        clickAndWaitForSuccess(edit.findViewById(R.id.task_edit_yes_btn));
        JSONObject task = task("task-1");
        assertEquals("晚间签到", task.getString("name"));
        assertEquals("0 21 * * *", task.getString("schedule"));
        assertEquals("task night.js", task.getString("command"));
        assertFalse(edit.isShowing());
        waitFor(() -> text(row(list, 1), R.id.task_name).equals("晚间签到"));
    }

    @Test
    public void invalidTaskEditsShowAnErrorAndSendNothing() throws Exception {
        open();
        details(1).findViewById(R.id.update_task).performClick();
        AlertDialog edit = latestAlert();
        EditText name = edit.findViewById(R.id.et_task_name);
        EditText cron = edit.findViewById(R.id.et_task_cron);
        // Counted before the invalid saves. An equal count at the end shows that validation
        // stopped every request.
        int requests = panel.requestCount();
        // A name made only of whitespace counts as empty.
        name.setText(" ");
        edit.findViewById(R.id.task_edit_yes_btn).performClick();
        assertEquals("名称不能为空！", alertMessage());
        name.setText("晚间签到");
        cron.setText("");
        edit.findViewById(R.id.task_edit_yes_btn).performClick();
        assertEquals("cron表达式不能为空！", alertMessage());
        cron.setText("每天晚上");
        edit.findViewById(R.id.task_edit_yes_btn).performClick();
        assertEquals("cron表达式不能被解析！", alertMessage());
        cron.setText("0 21 * * *");
        ((EditText) edit.findViewById(R.id.et_task_value)).setText("");
        edit.findViewById(R.id.task_edit_yes_btn).performClick();
        assertEquals("命令不能为空！", alertMessage());
        // Gives any stray request time to be sent, and its reply time to reach the main looper,
        // before the count is compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, panel.requestCount());
        assertEquals("签到任务", task("task-1").getString("name"));
        assertTrue(edit.isShowing());
    }
}
