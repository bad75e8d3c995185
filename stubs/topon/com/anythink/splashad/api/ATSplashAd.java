/*
 * Stand-in for the TopOn ad SDK, which no package registry serves. Only the members that the
 * project calls; plain behaviour, no ad network behind it.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;

import java.util.Map;

/**
 * loadAd reports onAdLoaded after LOAD_MS; show puts a plain "AD" panel into the container and reports
 * onAdShow; a tap on it reports onAdClick; after DISPLAY_MS it is removed with onAdDismiss.
 */
public class ATSplashAd {
    public static final long LOAD_MS = 2000;
    public static final long DISPLAY_MS = 4000;
    private static final String TAG = "ATSplashAd";

    private final String placementId;
    private final ATSplashExListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, Object> localExtra;
    private boolean ready = false;

    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int fetchAdTimeout, String defaultAdSourceConfig) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdLoaded(false);
            }
        }, LOAD_MS);
    }

    public void show(Activity activity, final ViewGroup container) {
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId);
        final TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setTextSize(48);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(info);
            }
        });
        container.setVisibility(View.VISIBLE);
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Log.i(TAG, "show " + placementId + " " + localExtra);
        listener.onAdShow(info);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(ad);
                listener.onAdDismiss(info, new ATSplashAdExtraInfo(new ATSplashEyeAd()));
            }
        }, DISPLAY_MS);
    }

    public static void checkSplashDefaultConfigList(Context context, String placementId, Map<String, Object> localExtra) {
    }
}
