/*
 * Reports ad actions to the event endpoint. triggerEvent filters each action by the report flags
 * on Pos, builds an EventReq and sends it through a new EventApi. sendRequest then stamps the uid,
 * a sequence number and a hash before posting. The sequence counter lives in AppConfig and
 * advances on every send.
 */
package com.talbeto.common.apis;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.apis.entity.EventReq;
import com.talbeto.common.apis.entity.EventResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.DeviceUtils;

public class EventApi implements HttpService {
    private static final String TAG = EventApi.class.getSimpleName();
    private EventReq baseReq;

    /*普通事件*/
    public static void triggerEvent(Pos pos, AdParams adParams, Pos.AdAction action) {
        triggerEvent(pos, adParams, action, null, null);
    }

    public static void triggerEvent(Pos pos, AdParams adParams, Pos.AdAction action, String app_param) {
        triggerEvent(pos, adParams, action, app_param, null);
    }

    public static void triggerEvent(Pos pos, AdParams adParams, Pos.AdAction action, Response response) {
        triggerEvent(pos, adParams, action, null, response);
    }

    public static void triggerEvent(Pos pos, AdParams adParams, Pos.AdAction action, String app_param, Response response) {

        // Unless the report flag on pos is set for this action, the method returns without sending
        // anything.
        if (!(Pos.AdAction.Show == action && pos.isReport_show()
                || Pos.AdAction.Click == action && pos.isReport_click()
                || Pos.AdAction.Finish == action && pos.isReport_finish()
                || Pos.AdAction.Close == action && pos.isReport_finish())) {
            return;
        }
        
        EventReq req = new EventReq();
        req.setChannel(CommonUtils.getChannel());
        req.setAction(action.getKey());
        req.setType(adParams.getType());
        req.setEvent(pos.getName());
        req.setCode(adParams.getCode());

        /*组合 web 和 app 参数*/
        if (!TextUtils.isEmpty(pos.getParam()) || !TextUtils.isEmpty(app_param)) {
            // fastjson drops null values when it serializes, so with a web param of "a=1" and no
            // app param the result is {"web":"a=1"}. When both are empty, no param is set.
            JSONObject object = new JSONObject();
            object.put("web", pos.getParam());
            object.put("app", app_param);
            req.setParam(object.toJSONString());
        }

        // This wrapper lets callers pass a null response; results are forwarded only when a
        // response was given.
        new EventApi().sendRequest(req, new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                if (response != null) {
                    response.onSuccess(result);
                }
            }

            @Override
            public void onError(Integer code, String errMsg) {
                if (response != null) {
                    response.onError(code, errMsg);
                }
            }
        });
    }

    @Override
    public void sendRequest(Response response) {
        baseReq = new EventReq();
        baseReq.setUid(AppConfig.getUid());

        // With a stored seq of 7, the request carries 8 and AppConfig is then set to 8. The
        // counter advances before the post, so a failed request still uses up its number.
        baseReq.setSeq(AppConfig.getSeq() + 1);
        // The hash is an MD5 over the uid, the new seq and a fixed salt string, so it depends on
        // setSeq having run first.
        baseReq.setHash(DeviceUtils.toMD5(baseReq.getUid() + baseReq.getSeq() + "HASH_SALT_PLACEHOLDER"));

        AppConfig.setSeq(AppConfig.getSeq() + 1);
        HttpUtils.post(baseReq, EventResult.class, ApiUtils.getEventUrl(), response);
    }

    @Override
    public <T> void sendRequest(T request, Response response) {
        baseReq = (EventReq) request;
        baseReq.setUid(AppConfig.getUid());

        baseReq.setSeq(AppConfig.getSeq() + 1);
        baseReq.setHash(DeviceUtils.toMD5(baseReq.getUid() + baseReq.getSeq() + "HASH_SALT_PLACEHOLDER"));

        AppConfig.setSeq(AppConfig.getSeq() + 1);
        // A null result class makes HttpUtils hand back the raw "result" value rather than a
        // parsed EventResult.
        HttpUtils.post(request, null, ApiUtils.getEventUrl(), response);
    }
}
