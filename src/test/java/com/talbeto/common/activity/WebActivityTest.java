/*
 * Opens WebActivity with url, title and bar extras, and checks the page it loads and whether the
 * title bar is attached.
 */
package com.talbeto.common.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talbeto.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppTestBase {

    /**
     * bar decides whether the title bar is shown; the url and title are the same in both cases.
     */
    private WebActivity open(boolean bar) {
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", "https://img.example/a.html")
                .putExtra("title", "活动").putExtra("bar", bar);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    // The page of its url, the title bar only when asked.
    @Test
    public void showsThePageWithTheTitleBarWhenAsked() throws Exception {
        WebActivity withBar = open(true);
        // The WebView loaded the url, and the title bar shows the title.
        assertEquals("https://img.example/a.html", shadowOf((WebView) getField(withBar, "webView")).getLastLoadedUrl());
        assertEquals("活动", ((TextView) getField(withBar, "titleBar")).getText().toString());

        WebActivity withoutBar = open(false);
        // Without the bar, the title view has no parent and the WebView is the only child of its
        // container.
        assertNull(((TextView) getField(withoutBar, "titleBar")).getParent());
        assertEquals(1, ((ViewGroup) ((WebView) getField(withoutBar, "webView")).getParent()).getChildCount());
    }
}
