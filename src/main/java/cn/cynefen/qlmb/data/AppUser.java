/*
 * Maps one row of the xUtils table app_user, holding the server URL, account, password and access
 * token of a login, with each field bound to a named column; the tests read a saved row back with
 * selector(AppUser.class).findFirst().
 */
package cn.cynefen.qlmb.data;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The saved login: server URL, account, password and the token the panel gave.
 */
@Table(name = "app_user")
public class AppUser {
    /**
     * Marked autoGen, so the database assigns the id when a new user is saved and callers leave it
     * unset.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "u_account")
    private String uAccount;
    @Column(name = "u_password")
    private String uPassword;
    @Column(name = "server_url")
    private String serverUrl;
    @Column(name = "access_token")
    private String accessToken;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getuAccount() {
        return uAccount;
    }

    public void setuAccount(String uAccount) {
        this.uAccount = uAccount;
    }

    public String getuPassword() {
        return uPassword;
    }

    public void setuPassword(String uPassword) {
        this.uPassword = uPassword;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
