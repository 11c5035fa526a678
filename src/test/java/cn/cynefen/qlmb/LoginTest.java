package cn.cynefen.qlmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import cn.cynefen.qlmb.activity.MainActivity;
import cn.cynefen.qlmb.data.AppUser;
import cn.cynefen.qlmb.utils.sqlite.DatabaseHelper;

import android.widget.TextView;

import org.junit.Test;

public class LoginTest extends PanelTestBase {

    @Test
    public void loginSavesUserAndOpensMain() throws Exception {
        MainActivity main = loginToMain();
        AppUser saved = DatabaseHelper.getDbManager(RuntimeEnvironment.getApplication())
                .selector(AppUser.class).findFirst();
        assertNotNull(saved.getAccessToken());
        assertEquals(url, saved.getServerUrl());
        assertEquals("admin", ((TextView) main.findViewById(R.id.invoice_loginUserInfo)).getText().toString());
    }
}
