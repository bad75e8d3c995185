/*
 * Lets the host app start WeChat authorization itself and report the result back through the given
 * IWeixinCallback.
 */
package com.talbeto.common.apis;

/*自定义调用微信API*/
public interface IStartWeixinAuth {
    void startWeixinAuth(IWeixinCallback iWeixinCallback);
}
