/*
 * Calls the API classes and HttpUtils against the GameServer, or against a plain HttpServer with
 * fixed answers, and checks what the callback and the server received. Every call reports into one
 * shared response object, which fills the got array. await waits only for the success flag, so
 * that slot must be cleared before the response object is used again.
 */
package com.talbeto.common.apis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.talbeto.AppTestBase;
import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.AppVerReq;
import com.talbeto.common.apis.entity.WebVerResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.Base64DiyCodeHelper;
import com.talbeto.common.utils.Logger;

import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ApisTest extends AppTestBase {
    /** What the callback got: code, message, data and whether it was a success. */
    private final Object[] got = new Object[4];
    private final Response response = new Response() {
        public void onSuccess(ResponseResult result) {
            got[2] = result.getData();
            got[3] = true;
        }

        public void onError(Integer code, String msg) {
            got[0] = code;
            got[1] = msg;
            got[3] = false;
        }
    };

    private void await() throws Exception {
        // Only slot 3 is checked, which is why tests clear it before each new call.
        waitFor("the answer", () -> got[3] != null);
    }

    // The report, the device info and the packed log reach the server.
    @Test
    public void bugReportUploadsThePackedLog() throws Exception {
        login();
        // Logs an error, then packs the log into a file whose path is sent along with the report.
        Logger.init();
        Logger.error("t", "something broke");
        String packed = Logger.compiressAndTarLog();
        new BugReportApi("it broke", "{\"model\":\"x\"}", packed).sendRequest(response);
        await();
        assertEquals(true, got[3]);
        JSONObject report = server.bugReports.get(0);
        assertEquals("it broke", report.getString("report"));
        assertEquals(AppConfig.getUid(), report.getString("uid"));
        // The server stores the upload in a file, and its bytes equal the packed log, so the file
        // arrived unchanged.
        assertArrayEquals(Files.readAllBytes(new File(packed).toPath()), Files.readAllBytes(new File(report.getString("file")).toPath()));
    }

    // Web version by post and get, and the plain post with a map.
    @Test
    public void webVersionByPostGetAndPlainPost() throws Exception {
        new WebVerApi("1.0.0", "1.0.0").sendRequest(response);
        await();
        assertEquals("1.0.1", ((WebVerResult) got[2]).getWebver());

        // Cleared so that await waits for this answer rather than returning on the last one.
        got[3] = null;
        HttpUtils.get(new AppVerReq(), WebVerResult.class, ApiUtils.getWebVerUrl(), response);
        await();
        assertEquals("1.0.1", ((WebVerResult) got[2]).getWebver());

        final String[] plain = new String[1];
        Map<String, Object> form = new HashMap<>();
        form.put("webver", "1.0.0");
        // The plain post hands the raw answer text to its callback, so the result is read from
        // that text by hand.
        HttpUtils.post(form, null, ApiUtils.getWebVerUrl(), new PlainResponse() {
            public void onSuccess(String data) {
                plain[0] = data;
            }

            public void onError(String msg) {
                plain[0] = msg;
            }
        });
        waitFor("the plain answer", () -> plain[0] != null);
        assertEquals("1.0.1", JSON.parseObject(plain[0]).getJSONObject("result").getString("webver"));
    }

    @Test
    public void errorCodesWithAndWithoutMessageAndAnAnswerWithoutResult() throws Exception {
        final String[] answer = new String[1];
        // Port 0 picks a free port; each answer is the text in answer[0], encoded with
        // Base64DiyCodeHelper when the request carries the benc header.
        HttpServer raw = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        raw.createContext("/", ex -> {
            String plain = answer[0];
            byte[] body = (ex.getRequestHeaders().containsKey("benc") ? Base64DiyCodeHelper.encode(plain) : plain)
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        raw.start();
        AppApplication.unityParam.setApi_host_debug("http://127.0.0.1:" + raw.getAddress().getPort());
        AppApplication.unityParam.setApi_host_release(AppApplication.unityParam.getApi_host_debug());
        try {
            // Code 1002 with a message: onError receives both, and there is no data.
            answer[0] = "{\"code\":1002,\"codemsg\":\"登录已失效\"}";
            new WebVerApi("1.0.0", "1.0.0").sendRequest(response);
            await();
            assertArrayEquals(new Object[]{1002, "登录已失效", null, false}, got);

            java.util.Arrays.fill(got, null);
            // With no codemsg, onError receives a null code and the fallback message.
            answer[0] = "{\"code\":1002}";
            new WebVerApi("1.0.0", "1.0.0").sendRequest(response);
            await();
            assertArrayEquals(new Object[]{null, "未知错误", null, false}, got);

            java.util.Arrays.fill(got, null);
            // Code 0 with no result counts as success with null data, for post and get alike.
            answer[0] = "{\"code\":0}";
            new WebVerApi("1.0.0", "1.0.0").sendRequest(response);
            await();
            assertArrayEquals(new Object[]{null, null, null, true}, got);

            java.util.Arrays.fill(got, null);
            HttpUtils.get(new AppVerReq(), WebVerResult.class, ApiUtils.getWebVerUrl(), response);
            await();
            assertArrayEquals(new Object[]{null, null, null, true}, got);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port open.
            raw.stop(0);
        }
    }

    // Events: only the actions the position reports, with the next seq and both params.
    @Test
    public void eventCarriesTheNextSeqAndOnlyReportedActionsAreSent() throws Exception {
        login();
        // With the local seq at 5, the next event goes out as 6.
        AppConfig.setSeq(5);
        Pos pos = new Pos();
        pos.setName("red_splash");
        pos.setParam("web1");
        pos.setReport_show(true);
        AdParams ad = new AdParams();
        ad.setCode("b1");
        // The position reports only show, so Finish sends nothing, and only the Show below reaches
        // the server.
        EventApi.triggerEvent(pos, ad, Pos.AdAction.Finish);
        EventApi.triggerEvent(pos, ad, Pos.AdAction.Show, "app1", response);
        await();
        assertEquals(true, got[3]);
        assertEquals(1, server.events.size());
        JSONObject event = server.events.get(0);
        assertEquals(6, event.getIntValue("seq"));
        assertEquals("show", event.getString("action"));
        // param joins the position's web value with the app value passed to the call.
        JSONObject param = JSON.parseObject(event.getString("param"));
        assertEquals("web1", param.getString("web"));
        assertEquals("app1", param.getString("app"));
        assertEquals(6, AppConfig.getSeq());
        assertNull(got[0]);
        // The server's seq for the user also ends at 6, matching the local one.
        assertTrue(server.seqByUid.get(AppConfig.getUid()) == 6);
    }
}
