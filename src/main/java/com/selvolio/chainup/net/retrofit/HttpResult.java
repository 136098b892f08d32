package com.selvolio.chainup.net.retrofit;

/**
 * The server's answer to every call: a result code (0 is success), a message and the data.
 */
public class HttpResult<T> {

    public static final int SUCCESS = 0;

    private int code = -1;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    @Override
    public String toString() {
        return "HttpResult(code=" + code + ", msg=" + msg + ", data=" + data + ")";
    }
}
