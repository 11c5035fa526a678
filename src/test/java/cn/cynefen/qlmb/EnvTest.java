/*
 * Drives the environment-variable tab of MainActivity against the PanelServer that PanelTestBase
 * starts, checking both the screen and the panel's stored state after each action. The seeded
 * state lists three envs in this order: env-1 SIGN_COOKIE enabled, env-2 PUSH_KEY disabled and
 * env-3 TZ with value Asia/Shanghai. Row actions go through tapRowIcon, which clicks the row and
 * then one of its icons, and confirmations press the positive alert button and wait for the
 * success toast.
 */
package cn.cynefen.qlmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.cynefen.qlmb.activity.MainActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class EnvTest extends PanelTestBase {

    private MainActivity main;
    private ListView list;

    /**
     * Logs in, switches to tab tag "2" and waits for the list's adapter; the closing idle lets the
     * list lay out its rows, which tapRowIcon needs because it reads visible children.
     */
    private void openEnvTab() {
        main = loginToMain();
        list = main.findViewById(R.id.env_list_view);
        switchTab(main, "2");
        waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row at the position as a person would, then taps one of its icons. */
    private void tapRowIcon(int position, int icon) {
        // getChildAt counts only visible rows, so the position is shifted by the first visible
        // one; e.g. position 26 with first visible 25 is child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        row.findViewById(icon).performClick();
    }

    private void confirmAndWaitForSuccess() {
        clickAndWaitForSuccess(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void envTabListsEnvsWithStatusAndIcon() {
        openEnvTab();
        assertEquals("环境变量", text(main.findViewById(android.R.id.content), R.id.topic_title));
        assertEquals(3, list.getAdapter().getCount());
        View enabled = row(list, 0);
        assertEquals("SIGN_COOKIE", text(enabled, R.id.env_name));
        assertEquals("已\n启\n用", text(enabled, R.id.env_status));
        // The toggle icon's drawable differs with status: jinyong on the enabled row, qiyong on
        // the disabled row.
        assertEquals(R.drawable.jinyong, shadowOf(((ImageView) enabled.findViewById(R.id.disable_env)).getDrawable()).getCreatedFromResId());
        assertEquals("备注：主账号", text(enabled, R.id.env_remark));
        assertEquals("变量值：session=abc123", text(enabled, R.id.env_value));
        View disabled = row(list, 1);
        assertEquals("已\n禁\n用", text(disabled, R.id.env_status));
        assertEquals(R.drawable.qiyong, shadowOf(((ImageView) disabled.findViewById(R.id.disable_env)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addingAnEnv() {
        main = loginToMain();
        // The add button is hidden on the task tab and shows only once the env tab is open.
        assertEquals(View.GONE, main.findViewById(R.id.add_btn).getVisibility());
        openEnvTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_btn).getVisibility());
        click(main, R.id.add_btn);
        AlertDialog add = latestAlert();
        ((EditText) add.findViewById(R.id.et_env_name)).setText("NEW_KEY");
        ((EditText) add.findViewById(R.id.et_env_value)).setText("42");
        ((EditText) add.findViewById(R.id.et_env_remark)).setText("新的");
        clickAndWaitForSuccess(add.findViewById(R.id.env_yes_btn));
        // The three seeded envs take indexes 0 to 2, so the new one is appended at index 3.
        JSONObject added = panel.state().getJSONArray("envs").getJSONObject(3);
        assertEquals("NEW_KEY", added.getString("name"));
        assertEquals("42", added.getString("value"));
        assertFalse(add.isShowing());
        // The list reloads after the add, growing from 3 rows to 4.
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void editingAnEnvFromItsRowIcon() {
        openEnvTab();
        tapRowIcon(2, R.id.edit_env);
        AlertDialog edit = latestAlert();
        EditText value = edit.findViewById(R.id.et_env_value);
        // The edit dialog opens prefilled with the env's current value; only the value is changed,
        // and the name must survive the update.
        assertEquals("Asia/Shanghai", value.getText().toString());
        value.setText("UTC");
        clickAndWaitForSuccess(edit.findViewById(R.id.env_yes_btn));
        assertEquals("UTC", env("env-3").getString("value"));
        assertEquals("TZ", env("env-3").getString("name"));
    }

    @Test
    public void deletingAnEnvAfterConfirming() {
        openEnvTab();
        tapRowIcon(0, R.id.delete_env);
        // Cancelling must change nothing and show the cancel toast; the second tap on the same
        // icon then confirms.
        clickButton(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("用户取消了操作！", toast());
        tapRowIcon(0, R.id.delete_env);
        confirmAndWaitForSuccess();
        assertNull(env("env-1"));
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void enablingAndDisablingAnEnvAfterConfirming() {
        openEnvTab();
        // Row 1 is disabled, so its toggle asks to enable and sets status 0; row 0 is enabled, so
        // its toggle asks to disable and sets status 1.
        tapRowIcon(1, R.id.disable_env);
        assertEquals("确定要启用变量PUSH_KEY吗？", alertMessage());
        confirmAndWaitForSuccess();
        assertEquals(0, env("env-2").getIntValue("status"));
        tapRowIcon(0, R.id.disable_env);
        assertEquals("确定要禁用变量SIGN_COOKIE吗？", alertMessage());
        confirmAndWaitForSuccess();
        assertEquals(1, env("env-1").getIntValue("status"));
    }

    @Test
    public void iconsOfAScrolledRowActOnThatRowsEnv() {
        JSONArray envs = panel.state().getJSONArray("envs");
        // Thirty extra envs make the list long enough to scroll; with the three seeded ones the
        // panel holds 33.
        for (int i = 0; i < 30; i++) {
            envs.add(new JSONObject().fluentPut("_id", "many-" + i).fluentPut("name", "MANY_" + i)
                    .fluentPut("value", "v").fluentPut("remarks", "r").fluentPut("status", 0).fluentPut("created", 0L));
        }
        openEnvTab();
        list.setSelection(25);
        shadowOf(Looper.getMainLooper()).idle();
        // A row that only comes into view after scrolling, to check that its icons act on the env
        // shown in that row; the alert text and the deleted id are taken from the panel's list at
        // the same position.
        int position = list.getFirstVisiblePosition() + 1;
        String id = envs.getJSONObject(position).getString("_id");
        tapRowIcon(position, R.id.delete_env);
        assertEquals("确定要删除变量：" + envs.getJSONObject(position).getString("name") + "吗？", alertMessage());
        confirmAndWaitForSuccess();
        assertNull(env(id));
        // 33 minus the one deleted leaves 32.
        assertEquals(32, envs.size());
    }
}
