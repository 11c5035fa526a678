package cn.cynefen.qlmb.data.vo;

/**
 * One reply of the panel: {"code": N, "data": ...} or {"code": N, "message": "..."}.
 */
public class ResponseVo {
    private String respCode;
    private Integer code;
    private String message;
    private Object data;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The panel sends its error text as "message".
     */
    public String getRespMsg() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
