/*
 * Carries the panel's reply to an update check, with the newest version number and its change log
 * for the update dialog.
 */
package cn.cynefen.qlmb.data.ql;

/**
 * The panel's answer to an update check.
 */
public class VersionUpdate {
    /**
     * Boxed, so a reply without this key leaves it null, and unboxing that null throws
     * NullPointerException.
     */
    private Boolean hasNewVersion;
    private String lastVersion;
    private String lastLog;

    public Boolean getHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(Boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public String getLastLog() {
        return lastLog;
    }

    public void setLastLog(String lastLog) {
        this.lastLog = lastLog;
    }
}
