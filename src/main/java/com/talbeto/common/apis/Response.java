package com.talbeto.common.apis;

public interface Response {
    void onSuccess(ResponseResult result);

    /**
     * code is the server's code when it sent one with a codemsg, otherwise null.
     */
    void onError(Integer code, String msg);
}
