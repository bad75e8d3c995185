/*
 * Receives the WeChat authorization result as a code string and a state string.
 */
package com.talbeto.common.apis;

public interface IWeixinCallback {
    /*微信授权回调*/
    void AuthResult(String code, String state);
}
