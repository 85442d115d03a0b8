package com.quanelin.android.health.entity;

/**
 * 服务器返回的另一种结构：{status:"success", errorMsg, data}
 */
public class ServerBaseEntity<T> {
    /**
     * status holds text such as "success", so compare it with equals. data stays null when absent.
     */
    private String status;
    private String errorMsg;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
