/*
 * Carries one scheduled task between the panel's JSON and the app, with fastjson matching keys to
 * getters, so the underscore names _id, last_execution_time and last_running_time follow the JSON
 * keys exactly. Run state (status) and enablement (isDisabled) are separate fields and vary
 * independently.
 */
package cn.cynefen.qlmb.data.ql;

/**
 * A scheduled task of the panel. Unset fields stay null, so fastjson leaves them out of the JSON.
 */
public class Task {
    /**
     * The panel's identifier for the task; the tests look tasks up by this key in the panel's
     * state.
     */
    private String _id;
    private String name;
    private String command;
    /**
     * Schedule text as the panel sends it; nothing in this class parses or checks it.
     */
    private String schedule;
    /** 0 running, 1 idle. */
    private Integer status;
    /** 0 enabled, 1 disabled. */
    private Integer isDisabled;
    /** Milliseconds. */
    private Long created;
    /** Seconds. */
    private Long last_execution_time;
    /** Seconds. */
    private Long last_running_time;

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

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsDisabled() {
        return isDisabled;
    }

    public void setIsDisabled(Integer isDisabled) {
        this.isDisabled = isDisabled;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public Long getLast_execution_time() {
        return last_execution_time;
    }

    public void setLast_execution_time(Long last_execution_time) {
        this.last_execution_time = last_execution_time;
    }

    public Long getLast_running_time() {
        return last_running_time;
    }

    public void setLast_running_time(Long last_running_time) {
        this.last_running_time = last_running_time;
    }
}
