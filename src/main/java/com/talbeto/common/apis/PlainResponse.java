package com.talbeto.common.apis;

/**
 * Callback of HttpUtils.post(Map, headers, url, PlainResponse): the decoded answer as text.
 */
public interface PlainResponse {
    void onSuccess(String data);

    void onError(String msg);
}
