/*
 * The shape of an error answer. Only error and error_code are kept, other keys such as request are
 * dropped on parsing, and a missing code reads as 0.
 */
package cn.quabevex.app.entity;

/**
 * 微博接口的错误返回，如 {"error": "...", "error_code": 21332, "request": "..."}
 */
public class WeiboError {
    private String error;
    private int error_code;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
}
