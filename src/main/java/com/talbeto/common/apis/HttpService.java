package com.talbeto.common.apis;

public interface HttpService {
    void sendRequest(Response response);

    <T> void sendRequest(T request, Response response);
}
