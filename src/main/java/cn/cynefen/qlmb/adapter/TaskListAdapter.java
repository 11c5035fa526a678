/*
 * Adapts Task records to list rows, inflating a new row for each position. Each row shows a status
 * badge, the name, the next scheduled run, the last run time and the last run duration. The next
 * run comes from CronUtils parsing the task's schedule. A parse failure is logged and shown inline
 * in the row rather than propagated.
 */
package cn.cynefen.qlmb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cynefen.qlmb.R;
import cn.cynefen.qlmb.data.ql.Task;
import cn.cynefen.qlmb.utils.CronUtils;
import cn.cynefen.qlmb.utils.LogCat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
    List<Task> taskList;
    private LayoutInflater inflater;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TaskListAdapter(List<Task> taskList, Context context) {
        this.taskList = taskList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return taskList == null ? 0 : taskList.size();
    }

    @Override
    public Object getItem(int i) {
        return taskList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.layout_task_list, null);
        Task t = (Task) getItem(i);
        TextView taskStatusV = view.findViewById(R.id.task_status);
        // The disabled flag is checked before the run status, so a disabled task always shows the
        // red badge. Otherwise status 1 means idle and any other value means running.
        if (t.getIsDisabled() == 1) {
            taskStatusV.setText("已\n禁\n用");
            taskStatusV.setBackgroundColor(Color.RED);
        } else if (t.getStatus() == 1) {
            taskStatusV.setText("空\n闲\n中");
            taskStatusV.setBackgroundColor(Color.GRAY);
        } else {
            taskStatusV.setText("运\n行\n中");
            taskStatusV.setBackgroundColor(Color.CYAN);
        }
        TextView taskName = view.findViewById(R.id.task_name);
        taskName.setText(t.getName());
        // The trim happens outside the try, so a null schedule throws here and never reaches the
        // fallback text below.
        String cron = t.getSchedule().trim();
        TextView nextTime = view.findViewById(R.id.next_time);
        try {
            // " ?" is appended unless the schedule already ends in "?". For example, "0 8 * * *"
            // is passed as "0 8 * * * ?".
            Date date = CronUtils.getNextExecution(cron.endsWith("?") ? cron : cron + " ?");
            nextTime.setText("下次运行时间：" + sdf.format(date));
        } catch (Exception e) {
            LogCat.e("解析cron表达式异常，task name:" + t.getName() + "  cron 表达式：" + cron + "  <---" + t.getSchedule());
            nextTime.setText("下次运行时间：未设置（cron=" + cron + "）");
        }
        TextView endTime = view.findViewById(R.id.end_time);
        Long lastTime = t.getLast_execution_time();
        // A null or non-positive value means the task has not run yet.
        if (lastTime == null || lastTime <= 0) {
            endTime.setText("最后运行时间：暂时没有运行过");
        } else {
            // This value is in seconds and is scaled by 1000 for Date; for example, 1700000000
            // becomes 1700000000000 ms.
            endTime.setText("最后运行时间：" + sdf.format(new Date(lastTime * 1000)));
        }
        TextView endRunTime = view.findViewById(R.id.end_run_time);
        Long lastRunningTime = t.getLast_running_time();
        if ( lastRunningTime== null || lastRunningTime <= 0) {
            endRunTime.setText("运行时长：暂时没有运行过");
        } else {
            // The duration is printed as stored, labelled in seconds.
            endRunTime.setText("运行时长：" + t.getLast_running_time() + "秒");
        }
        return view;
    }
}
