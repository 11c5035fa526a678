/*
 * Covers the settings tab, tab switching, refresh, logout and session failures of MainActivity
 * against the PanelServer. Opening the settings tab sends three requests whose replies fill the
 * notification switch and type, the log-removal days and the login log, and showSettings waits for
 * all three. Tests change the panel's state directly, such as the frequency or the notification
 * type, then reopen the tab or refresh so that the screen loads it again.
 */
package cn.cynefen.qlmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.cynefen.qlmb.activity.LoginActivity;
import cn.cynefen.qlmb.activity.MainActivity;
import cn.cynefen.qlmb.data.AppUser;
import cn.cynefen.qlmb.data.constants.MessagePool;
import cn.cynefen.qlmb.utils.sqlite.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends PanelTestBase {

    private MainActivity main;

    /** Opens the settings tab and waits for its three replies, the days reading as given. */
    private void showSettings(String days) {
        // Counting from the current total also lets a reopen be awaited: if 10 requests were
        // already made, the wait ends at 13. The days text is padded with spaces, e.g. " 7 ".
        int before = panel.requestCount();
        switchTab(main, "3");
        waitFor(() -> panel.requestCount() == before + 3 && days.equals(days())
                && ((ListView) main.findViewById(R.id.loginLogList)).getAdapter() != null);
    }

    private String days() {
        return text(main.findViewById(android.R.id.content), R.id.log_remove_pl);
    }

    private int switchImage() {
        // Resource id the switch's drawable was created from, telling the on image from the off
        // image.
        return shadowOf(((ImageView) main.findViewById(R.id.msg_switch)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsTabShowsNotificationDaysAndLoginLog() {
        main = loginToMain();
        showSettings(" 7 ");
        assertEquals("系统设置", text(main.findViewById(android.R.id.content), R.id.topic_title));
        // The switch image may update after the texts, so it gets its own wait.
        waitFor(() -> switchImage() == R.drawable.img_button_toggle_on);
        assertEquals("telegram", text(main.findViewById(android.R.id.content), R.id.ts_type));
        assertEquals(" 7 ", days());
        ListView log = main.findViewById(R.id.loginLogList);
        assertEquals(1, log.getAdapter().getCount());
        assertEquals("登录成功", text(row(log, 0), R.id.login_status));
        assertEquals("登录IP：127.0.0.1", text(row(log, 0), R.id.login_ip));
    }

    @Test
    public void noNotificationTypeTurnsTheSwitchOff() {
        main = loginToMain();
        showSettings(" 7 ");
        waitFor(() -> switchImage() == R.drawable.img_button_toggle_on);
        // With an empty type on the panel, the test expects the reopened tab to show the switch
        // off and hide the notification settings.
        panel.state().getJSONObject("notification").put("type", "");
        showSettings(" 7 ");
        waitFor(() -> switchImage() == R.drawable.img_button_toggle_off);
        assertEquals(View.GONE, main.findViewById(R.id.ts_set_view).getVisibility());
    }

    @Test
    public void plusAndMinusChangeTheDaysOnThePanel() {
        main = loginToMain();
        showSettings(" 7 ");
        click(main, R.id.jiaDay);
        // Each tap writes the new frequency to the panel and the screen follows: 7 plus one is 8,
        // then minus one brings it back to 7.
        waitFor(() -> " 8 ".equals(days()));
        assertEquals(8, panel.state().getIntValue("frequency"));
        click(main, R.id.jianDay);
        waitFor(() -> " 7 ".equals(days()));
        assertEquals(7, panel.state().getIntValue("frequency"));
    }

    @Test
    public void daysOutsideOneToNinetyNineAreNotSent() {
        main = loginToMain();
        // Starts at the upper bound 99, where plus must be refused with the range dialog, then
        // moves to the lower bound 1 for minus.
        panel.state().put("frequency", 99);
        showSettings(" 99 ");
        int requests = panel.requestCount();
        click(main, R.id.jiaDay);
        assertEquals("本app限制日志删除频率范围是1~99天！", alertMessage());
        panel.state().put("frequency", 1);
        showSettings(" 1 ");
        // Reopening the tab added three requests; a final count equal to this sum shows that
        // neither refused tap sent anything.
        requests += 3;
        click(main, R.id.jianDay);
        assertEquals("本app限制日志删除频率范围是1~99天！", alertMessage());
        assertEquals(requests, panel.requestCount());
        assertEquals(1, panel.state().getIntValue("frequency"));
    }

    @Test
    public void updateCheckShowsTheNewVersion() {
        main = loginToMain();
        click(main, R.id.update_ql);
        // The update dialog has its own layout; waiting for its newVersion view tells it apart
        // from earlier dialogs.
        waitFor(() -> latestAlert() != null && latestAlert().findViewById(R.id.newVersion) != null);
        AlertDialog update = latestAlert();
        // The dialog's views are looked up through its window's decor view.
        assertEquals("最新版本：2.11.0", text(update.getWindow().getDecorView(), R.id.newVersion));
        assertEquals("修复了定时任务日志的显示问题", text(update.getWindow().getDecorView(), R.id.versionLog));
    }

    @Test
    public void updateCheckWithoutANewVersionSaysSo() {
        // With the panel's latest version set to 2.10.13, the test expects the no-update toast
        // instead of the dialog.
        panel.state().getJSONObject("version").put("latest", "2.10.13");
        main = loginToMain();
        click(main, R.id.update_ql);
        waitFor(() -> "暂时没有新的版本，请稍后重试！".equals(toast()));
    }

    @Test
    public void switchingTabsAndRefreshing() {
        main = loginToMain();
        View screen = main.findViewById(android.R.id.content);
        assertEquals("定时任务", text(screen, R.id.topic_title));
        switchTab(main, "2");
        assertEquals("环境变量", text(screen, R.id.topic_title));
        assertEquals(View.GONE, main.findViewById(R.id.task_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.env_view).getVisibility());
        ListView envs = main.findViewById(R.id.env_list_view);
        waitFor(() -> envs.getAdapter() != null);
        // The rename on the panel shows only after refresh fetches the list again; row 2 holds
        // env-3.
        env("env-3").put("name", "TIME_ZONE");
        click(main, R.id.refresh_btn);
        waitFor(() -> text(row(envs, 2), R.id.env_name).equals("TIME_ZONE"));
        switchTab(main, "3");
        assertEquals("系统设置", text(screen, R.id.topic_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.set_view).getVisibility());
        // Only the current tab's view is visible, so the env view is hidden once settings opens.
        assertEquals(View.GONE, main.findViewById(R.id.env_view).getVisibility());
    }

    @Test
    public void logoutClearsTheSessionAndSavedUsers() throws Exception {
        main = loginToMain();
        // The info button opens the logout confirmation; accepting it must clear
        // MessagePool.appUser, set logoutFlag, delete the saved AppUser, start LoginActivity and
        // finish the main screen.
        click(main, R.id.app_info_btn);
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(MessagePool.appUser);
        assertTrue(MessagePool.logoutFlag);
        assertNull(DatabaseHelper.getDbManager(RuntimeEnvironment.getApplication()).selector(AppUser.class).findFirst());
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredSessionAsksToLogInAgainAndFinishesAll() {
        main = loginToMain();
        // Changing the token of the held user makes the next request one the panel refuses.
        MessagePool.appUser.setAccessToken("expired");
        click(main, R.id.refresh_btn);
        waitFor(() -> latestAlert() != null && "登录过期".equals(shadowOf(latestAlert()).getTitle().toString()));
        // Accepting the expired-login dialog opens the login screen and finishes the main one.
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void networkFailureShowsTheNetworkDialog() {
        main = loginToMain();
        // Stopping the panel makes the refresh fail to connect, which must bring up the network
        // dialog.
        panel.stop();
        click(main, R.id.refresh_btn);
        waitFor(() -> latestAlert() != null && "网络异常".equals(shadowOf(latestAlert()).getTitle().toString()));
        assertEquals("操作失败!", alertMessage());
    }
}
