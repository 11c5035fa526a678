/*
 * Carries one environment variable between the panel's JSON and the screens, with fastjson mapping
 * each getter and setter pair to a key of the same name, including _id. Every field is a boxed or
 * reference type, so a key the panel leaves out stays null rather than turning into 0.
 */
package cn.cynefen.qlmb.data.ql;

/**
 * An environment variable of the panel. Unset fields stay null, so fastjson leaves them out of the
 * JSON.
 */
public class Env {
    /**
     * The panel's identifier for the env, such as env-1, used to pick which env an update or
     * delete acts on.
     */
    private String _id;
    private String name;
    private String value;
    private String remarks;
    /** 0 enabled, 1 disabled. */
    private Integer status;
    /** Milliseconds. */
    private Long created;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }
}
