/*
 * Carries one login-log entry from the panel's JSON to the settings screen's list; all fields are
 * boxed or reference types, so a key missing from a reply leaves its field null instead of 0. Time
 * is in milliseconds, unlike the seconds of Task's run times.
 */
package cn.cynefen.qlmb.data.ql;

/**
 * One entry of the panel's login log.
 */
public class LoginInfo {
    /** Milliseconds. */
    private Long timestamp;
    /** 0 success, anything else failure. */
    private Integer status;
    private String platform;
    private String ip;
    private String address;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
