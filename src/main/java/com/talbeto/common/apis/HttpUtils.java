/*
 * Sends the HTTP requests for all the Api classes through xUtils. Each request object is flattened
 * by reflection into name/value pairs. GET sends these pairs as query parameters. POST turns them
 * into JSON, encodes the JSON with Base64DiyCodeHelper and sends it as the single "data"
 * parameter. Every request carries the token, channel and user-agent headers and a 5000 ms
 * timeout. Replies are parsed as JSON envelopes with "code", "codemsg" and "result" and passed to
 * the caller's Response. The map-based post instead hands the decoded text to a PlainResponse.
 */
package com.talbeto.common.apis;

import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.Base64DiyCodeHelper;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * HTTP 调用
 *
 */
public class HttpUtils {
    private static final String TAG = "[HttpUtils]";

    /**
     * The value is in milliseconds and is used for both the connect timeout and the read timeout.
     */
    private static final int TIME_OUT = 5000;

    private static final String B64ENC_PARAM_NAME = "data";
    /**
     * This header tells the server that the request is base64-encoded and that the reply should be
     * too. It is sent only on posts that carry no file.
     */
    private static final String B64ENC_HEADER = "benc";
    private static final String B64ENC_VALUE_BOTH = "both";


    /**
     * 调用HTTP Get 请求
     *
     * @param request  接口请求Request
     * @param resultClass 接口返回Result类，可以泛型T
     * @param url 请求地址
     * @param response 回调对象
     */
    public static <T, K> void get(final T request, final Class<K> resultClass, String url, final Response response) {
        RequestParams params = new RequestParams(url);

        // request must be non-null, because getClass is called on it directly.
        Class clazz = request.getClass();

        // The loop walks from the request's own class up to, but not including, Object, so
        // inherited fields are sent too. Static fields are included as well, because
        // getDeclaredFields returns them.
        for (; !(clazz.equals(Object.class)); clazz = clazz.getSuperclass()) {
            try {
                Field[] fields = clazz.getDeclaredFields();

                for (Field field : fields) {
                    // setAccessible is needed to read private fields. Fields whose value is null
                    // are skipped, so only fields that hold a value become parameters.
                    field.setAccessible(true);
                    try {
                        if (field.get(request) != null) {
                            // Each field is sent as a query parameter named after the field, with
                            // its toString value.
                            params.addParameter(field.getName(), field.get(request).toString());
                        }
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }
        }

        // 添加Token头
        if (!TextUtils.isEmpty(AppConfig.getToken())) {
            // The token header is added only once a token has been stored; an empty or missing
            // token sends no header.
            params.addHeader("A-Token-Header", AppConfig.getToken());
        }

        // 添加渠道头
        if (!TextUtils.isEmpty(CommonUtils.getChannel())) {
            params.addHeader("channel", CommonUtils.getChannel());
        }

        // 设置超时
        params.setConnectTimeout(TIME_OUT);
        params.setReadTimeout(TIME_OUT);

        // 添加动态UA
        params.addHeader("user-agent", AppApplication.unityParam.getGtype() + "/android v" + AppApplication.appver);
        // For a gtype of "abc" and an appver of "1.2", the user-agent set above reads "abc/android
        // v1.2".
        Logger.trace(TAG, "send request to server, url=" + url + ", params=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.trace(TAG, "recv from server, url=" + url + " result=" + data);
                try {
                    JSONObject result = new JSONObject(data);
                    // A reply without "code" is treated as success. A code other than CODE_OK goes
                    // to onError with the server's codemsg, or with a null code and a fixed
                    // message when codemsg is missing.
                    if (result.has("code")) {
                        int statusCode = result.getInt("code");
                        if (statusCode != CommonConsts.CODE_OK) {
                            if (result.has("codemsg")) {
                                response.onError(statusCode, result.getString("codemsg"));
                            } else {
                                response.onError(null, "未知错误");
                            }
                            return;
                        }
                    }
                    // When resultClass is given, fastjson binds the "result" JSON text to that
                    // class; without it, the raw org.json value is passed on. A reply with no
                    // "result" still succeeds, with a null payload.
                    if (result.has("result")) {
                        Object obj = null;

                        if (resultClass != null) {
                            obj = com.alibaba.fastjson.JSONObject.parseObject(result.opt("result").toString(),
                                    resultClass);
                        } else {
                            obj = result.opt("result");
                        }

                        response.onSuccess(ResponseResult.createBySuccess(obj));
                    }
                    else {
                        response.onSuccess(ResponseResult.createBySuccess(null));
                    }
                } catch (JSONException e) {
                    // Malformed JSON reaches the caller here with a null code and the exception
                    // text.
                    e.printStackTrace();
                    response.onError(null, e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error(TAG, "recv from server, result=" + ex.toString());
                // Network failures and cancellations both reach the caller with a null code and
                // only the exception message.
                response.onError(null, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                response.onError(null, cex.getMessage());
            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * 调用HTTP Post 请求
     *
     * @param request  表单
     * @param resultClass 返回结果类，可以泛型T
     * @param url 请求地址
     * @param response 回调对象
     */
    public static <T, K> void post(final T request, final Class<K> resultClass, String url, final Response response) {
        // Plain form post with no file; see the five-argument overload.
        post(request, resultClass, url, null, response);
    }

    /**
     * 调用HTTP Post 请求
     *
     * @param request  表单
     * @param resultClass 返回结果类，可以泛型T
     * @param url     请求地址
     * @param upfile  本地文件路径 ，为空为非文件上传
     * @param response 回调对象
     */
    public static <T, K> void post(final T request, final Class<K> resultClass, String url, final String upfile, final Response response) {
        RequestParams params = new RequestParams(url);

        // Field values are collected into this map and then JSON-encoded into the "data"
        // parameter. When a subclass and a superclass declare the same field name, the superclass
        // value is read later and replaces the subclass value.
        Map<String, Object> displayFields = new HashMap<>();
        Class clazz = request.getClass();

        for (; !(clazz.equals(Object.class)); clazz = clazz.getSuperclass()) {
            try {
                Field[] fields = clazz.getDeclaredFields();

                for (Field field : fields) {
                    field.setAccessible(true);
                    try {
                        if (field.get(request) != null) {
                            displayFields.put(field.getName(), field.get(request).toString());
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }
        }

        /*参数 base64编码*/
        params.addParameter(B64ENC_PARAM_NAME, composeEncryptedParam(displayFields));

        // 添加Token头
        if (!TextUtils.isEmpty(AppConfig.getToken())) {
            params.addHeader("A-Token-Header", AppConfig.getToken());
        }

        // 添加渠道头
        if (!TextUtils.isEmpty(CommonUtils.getChannel())) {
            params.addHeader("channel", CommonUtils.getChannel());
        }

        // 设置超时
        params.setConnectTimeout(TIME_OUT);
        params.setReadTimeout(TIME_OUT);

        // 添加动态UA
        params.addHeader("user-agent", AppApplication.unityParam.getGtype() + "/android v" + AppApplication.appver);

        // 如果是文件上传
        if (!TextUtils.isEmpty(upfile)) {
            // With a file path, the file is sent as the multipart "file" part and no benc header
            // is added, so the reply is read below as plain JSON.
            File file = new File(upfile);
            params.addBodyParameter("file", file, "multipart/form-data");
        } else {
            // 添加base64编码头，返回结果也为base64编码
            params.addHeader(B64ENC_HEADER, B64ENC_VALUE_BOTH);
        }

        Logger.trace(TAG, "send request to server, url=" + url + ", params=" + params.toString());

        // The callbacks run after this method has returned, so the caller learns the outcome only
        // through response.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String data) {

                Logger.trace(TAG, "recv from server, url=" + url + " result=" + data);
                try {
                    // Only replies to posts without a file are decoded, which matches whether the
                    // benc header was sent above.
                    if (TextUtils.isEmpty(upfile)) {
                        data = Base64DiyCodeHelper.decode(data);
                    }
                    Logger.trace(TAG, "decoded result:" + data);

                    JSONObject result = new JSONObject(data);
                    if (result.has("code")) {
                        int statusCode = result.getInt("code");
                        if (statusCode != CommonConsts.CODE_OK) {
                            if (result.has("codemsg")) {
                                response.onError(statusCode, result.getString("codemsg"));
                            } else {
                                response.onError(null, "未知错误");
                            }
                            return;
                        }
                    }
                    if (result.has("result")) {
                        Object obj = null;

                        if (resultClass != null) {
                            obj = com.alibaba.fastjson.JSONObject.parseObject(result.opt("result").toString(),
                                    resultClass);
                        } else {
                            obj = result.opt("result");
                        }

                        response.onSuccess(ResponseResult.createBySuccess(obj));
                    }
                    else {
                        response.onSuccess(ResponseResult.createBySuccess(null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.onError(null, e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike in get, failures are not logged here.
                response.onError(null, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                response.onError(null, cex.getMessage());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 将参数转为JSON后进行base64编码
     */
    private static String composeEncryptedParam(Map<String, Object> fields) {
        // Returns null for a null map, for an empty JSON string, or for any failure during
        // serialization or encoding, so the "data" parameter can end up null. An empty map still
        // encodes as "{}".
        if (null == fields) {
            return null;
        }

        try {
            String json = com.alibaba.fastjson.JSONObject.toJSONString(fields);
            if (!TextUtils.isEmpty(json)) {
                return Base64DiyCodeHelper.encode(json);
            }
        } catch (Exception e) {
            Logger.trace(TAG, "composeEncryptedParam error:" + fields.toString());
        }
        return null;
    }

    /**
     * 调用HTTP Post 请求
     *
     * @param fields   表单
     * @param headers  请求头
     * @param url      请求地址
     * @param response 回调对象
     */
    public static void post(final Map<String, Object> fields, Map<String, Object> headers, String url, final PlainResponse response) {
        // The fields are encoded exactly as given, with no reflection, and the reply is not parsed
        // as an envelope.
        RequestParams params = new RequestParams(url);

        /*参数 base64编码*/
        params.addParameter(B64ENC_PARAM_NAME, composeEncryptedParam(fields));

        // 添加Token头
        if (!TextUtils.isEmpty(AppConfig.getToken())) {
            params.addHeader("A-Token-Header", AppConfig.getToken());
        }

        // 添加渠道头
        if (!TextUtils.isEmpty(CommonUtils.getChannel())) {
            params.addHeader("channel", CommonUtils.getChannel());
        }

        // 设置超时
        params.setConnectTimeout(TIME_OUT);
        params.setReadTimeout(TIME_OUT);

        // 添加动态UA
        params.addHeader("user-agent", AppApplication.unityParam.getGtype() + "/android v" + AppApplication.appver);

        // 添加base64编码头，返回结果也为base64编码
        params.addHeader(B64ENC_HEADER, B64ENC_VALUE_BOTH);

        // Caller headers are applied last with setHeader, so a caller header with the same name as
        // a default header replaces it. Headers with null values are skipped.
        if (null != headers) {
            for (String key : headers.keySet()) {
                Object value = headers.get(key);
                if (null != value) {
                    params.setHeader(key, value.toString());
                }
            }
        }

        Logger.trace(TAG, "send request to server, url=" + url + ", params=" + params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String data) {

                Logger.trace(TAG, "recv from server, url=" + url + " result=" + data);
                try {
                    // The reply is always decoded and passed on as text, with no check of "code".
                    // Any exception, including a failed decode, goes to onError.
                    data = Base64DiyCodeHelper.decode(data);
                    Logger.trace(TAG, "decoded result:" + data);
                    response.onSuccess(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    response.onError(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                response.onError(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                response.onError(cex.getMessage());
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
