package cn.cynefen.qlmb.data.vo;

/**
 * The data of a successful login: the token and where the previous login came from.
 */
public class LoginVo {
    private String token;
    private String lastip;
    private String lastaddr;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLastip() {
        return lastip;
    }

    public void setLastip(String lastip) {
        this.lastip = lastip;
    }

    public String getLastaddr() {
        return lastaddr;
    }

    public void setLastaddr(String lastaddr) {
        this.lastaddr = lastaddr;
    }
}
