/*
 * Checks the login screen against the PanelServer and against small HttpServers that answer a
 * fixed body. A good login saves an AppUser and opens MainActivity; empty fields are refused
 * before any request; the panel's error message is shown; a saved token either skips the login or
 * is refused; a non-JSON reply and an unreachable server each show their own dialog; and a 401 on
 * login leads to exactly one retry. The last test starts MainActivity with no user and expects it
 * to hand over to LoginActivity.
 */
package cn.cynefen.qlmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.cynefen.qlmb.activity.LoginActivity;
import cn.cynefen.qlmb.activity.MainActivity;
import cn.cynefen.qlmb.data.AppUser;
import cn.cynefen.qlmb.utils.sqlite.DatabaseHelper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;

public class LoginTest extends PanelTestBase {

    /** A server that answers every request with the same body, counting the requests. */
    private static HttpServer answering(String body, AtomicInteger requests) throws Exception {
        // Port 0 lets the system choose a free port, read back later through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, which for Chinese text is larger than the
            // character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void loginSavesUserAndOpensMain() throws Exception {
        MainActivity main = loginToMain();
        // The saved row is read back through the same DatabaseHelper the app uses.
        AppUser saved = DatabaseHelper.getDbManager(RuntimeEnvironment.getApplication())
                .selector(AppUser.class).findFirst();
        assertEquals(url, saved.getServerUrl());
        assertEquals("admin", saved.getuAccount());
        assertEquals("admin123", saved.getuPassword());
        assertNotNull(saved.getAccessToken());
        // Only the prefix is checked, since the rest of the toast carries the login IP from the
        // reply.
        assertTrue(toast().startsWith("登录成功，登录IP："));
        assertEquals("admin", ((TextView) main.findViewById(R.id.invoice_loginUserInfo)).getText().toString());
    }

    @Test
    public void emptyFieldsShowADialogAndSendNothing() {
        // Each call builds a new LoginActivity; zero panel requests afterwards shows that all
        // three checks happen before anything is sent.
        typeLogin("", "admin", "admin123");
        assertEquals("服务器地址不能为空！", alertMessage());
        typeLogin(url, "", "admin123");
        assertEquals("用户名不能为空！", alertMessage());
        typeLogin(url, "admin", "");
        assertEquals("密码不能为空！", alertMessage());
        assertEquals(0, panel.requestCount());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = typeLogin(url, "admin", "wrong");
        waitFor(() -> alertMessage() != null);
        assertTrue(alertMessage().endsWith("错误信息：用户名或密码错误"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // The panel logs the failed attempt with status 1, a failure.
        assertEquals(1, panel.state().getJSONArray("loginLog").getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void savedTokenSkipsLogin() {
        loginToMain();
        // A new LoginActivity built after the login finds the saved user, prefills its URL and
        // checks the saved token without any input.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(url, ((TextView) again.findViewById(R.id.serviceUrl)).getText().toString());
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign to a local variable.
        waitFor(() -> (next[0] = shadowOf(again).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Token有效，跳过登录！", toast());
    }

    @Test
    public void savedTokenThatThePanelRefusesAsksForLogin() throws Exception {
        DbManager db = DatabaseHelper.getDbManager(RuntimeEnvironment.getApplication());
        AppUser user = new AppUser();
        user.setServerUrl(url);
        user.setuAccount("admin");
        user.setuPassword("admin123");
        // A token value the panel refuses; the test expects the refusal toast and no activity
        // started.
        user.setAccessToken("expired");
        db.save(user);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> "Token失效了，请重新登录！".equals(toast()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void tokenCheckAnsweredWithAPageShowsServerError() throws Exception {
        // A 200 reply carrying HTML instead of JSON; the finally block stops the server even when
        // the wait times out.
        HttpServer page = answering("<html><body>Bad Gateway</body></html>", new AtomicInteger());
        try {
            AppUser user = new AppUser();
            user.setServerUrl("http://127.0.0.1:" + page.getAddress().getPort());
            user.setAccessToken("token");
            DatabaseHelper.getDbManager(RuntimeEnvironment.getApplication()).save(user);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            waitFor(() -> "服务器异常，请稍后重试！".equals(alertMessage()));
            assertEquals(null, shadowOf(login).getNextStartedActivity());
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void loginRefusedWith401TriesTheOtherEndpointOnce() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Every request gets the same 401 body, so the counter shows how many times the app sent.
        HttpServer refusing = answering("{\"code\":401,\"message\":\"未授权\"}", requests);
        try {
            typeLogin("http://127.0.0.1:" + refusing.getAddress().getPort(), "admin", "admin123");
            waitFor(() -> alertMessage() != null && alertMessage().endsWith("错误信息：未授权"));
            // The pause gives any further retry time to arrive, so a count of 2 means the first
            // try plus exactly one retry.
            Thread.sleep(300);
            assertEquals(2, requests.get());
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void unreachableServerShowsNetworkError() {
        // With the panel stopped the connection fails, and the dialog must carry the network-error
        // title.
        panel.stop();
        typeLogin(url, "admin", "admin123");
        waitFor(() -> alertMessage() != null);
        assertEquals("网络异常", shadowOf(latestAlert()).getTitle().toString());
    }

    @Test
    public void mainWithoutUserHandsOverToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The handover carries the extra reLogin set to "1", and MainActivity finishes itself.
        assertEquals("1", next.getStringExtra("reLogin"));
        assertTrue(main.isFinishing());
    }
}
