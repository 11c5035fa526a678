/*
 * Gives each test a new PanelServer on a free local port and resets the static state the app keeps
 * between screens, then offers helpers that fill in the login screen, find views, read the latest
 * dialog and toast, and look items up by _id in the panel's state. Replies arrive on OkHttp
 * threads, so every wait goes through waitFor, which keeps running the main looper until a
 * condition holds or ten seconds pass.
 */
package cn.cynefen.qlmb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.cynefen.qlmb.activity.LoginActivity;
import cn.cynefen.qlmb.activity.MainActivity;
import cn.cynefen.qlmb.data.constants.MessagePool;
import cn.cynefen.qlmb.utils.sqlite.DatabaseHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import panel.PanelServer;

/**
 * Starts the stand-in panel on a free port for each test and drives the app's screens against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PanelTestBase {
    /**
     * Replaced with a new server in each startPanel; tests read and change its JSON state
     * directly.
     */
    protected PanelServer panel;
    /**
     * Base URL of that server, as typed into the login screen.
     */
    protected String url;

    @Before
    public void startPanel() throws Exception {
        // xUtils keeps the first Application it is given; each test has a new one
        Field app = x.Ext.class.getDeclaredField("app");
        // Clearing the static field lets the next x.Ext.init from DatabaseHelper take this test's
        // Application.
        app.setAccessible(true);
        app.set(null, null);
        // The login state in MessagePool is static, so it is cleared to start every test logged
        // out.
        MessagePool.appUser = null;
        MessagePool.loginFlag = false;
        MessagePool.logoutFlag = false;
        // The main screen's tab is a private static field; setting it to "1" makes each
        // MainActivity open on the first tab, whatever an earlier test left there.
        Field tab = MainActivity.class.getDeclaredField("tabIndex");
        tab.setAccessible(true);
        tab.set(null, "1");
        // Port 0 picks a free port, and the panel's state is seeded from stubs/panel-seed.json.
        panel = PanelServer.start(0, Paths.get("stubs/panel-seed.json"));
        url = "http://127.0.0.1:" + panel.port();
    }

    @After
    public void stopPanel() throws Exception {
        panel.stop();
        // Closes the database opened through DatabaseHelper during the test.
        DatabaseHelper.getDbManager(RuntimeEnvironment.getApplication()).close();
    }

    /** Runs the main looper until the condition holds, as replies arrive from the network. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms of real time; at about 20 ms of idling plus 20 ms of sleep per
        // round, roughly 250 rounds fit.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the main looper's clock by 20 ms, running posted callbacks and due delayed
            // messages, before the condition is tested.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once the deadline passes without the condition holding.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // The real sleep gives OkHttp's threads time to receive replies and post them to
                // the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected LoginActivity typeLogin(String serverUrl, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.serviceUrl)).setText(serverUrl);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click only starts the request; the method returns without waiting, so callers wait
        // for its effects.
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    protected MainActivity loginToMain() {
        LoginActivity login = typeLogin(url, "admin", "admin123");
        Intent[] next = new Intent[1];
        // Waits until the login screen has started its next activity, then builds MainActivity
        // with that same intent.
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // The main screen hides its loading view once its first data has arrived.
        waitFor(() -> main.findViewById(R.id.data_load_view).getVisibility() == View.GONE);
        return main;
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is not an AlertDialog.
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    protected static String alertMessage() {
        AlertDialog dialog = latestAlert();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected JSONObject task(String id) {
        return byId(panel.state().getJSONArray("tasks"), id);
    }

    protected JSONObject env(String id) {
        return byId(panel.state().getJSONArray("envs"), id);
    }

    private static JSONObject byId(JSONArray items, String id) {
        for (Object o : items) {
            // Linear search by _id that returns null when nothing matches, which tests use to
            // prove a delete.
            if (id.equals(((JSONObject) o).getString("_id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks and waits for the "操作成功!" toast that a successful reply shows. */
    protected static void clickAndWaitForSuccess(View button) {
        // Clearing old toasts first keeps an earlier success toast from satisfying the wait.
        ShadowToast.reset();
        button.performClick();
        waitFor(() -> "操作成功!".equals(toast()));
    }

    protected static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the work the click posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row that the list's adapter builds for a position, as the list would show it. */
    protected static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so this works for positions not on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void switchTab(MainActivity main, String tag) {
        // Tabs are found by their view tag, such as "2" or "3", anywhere under the content view.
        main.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
    }
}
