/*
 * Stand-in for the TopOn ad SDK, which no package registry serves. Only the members that the
 * project calls; plain behaviour, no ad network behind it.
 */
package com.anythink.splashad.api;

/**
 * The small ad some networks leave on screen after the splash; this stand-in has none to show.
 */
public class ATSplashEyeAd {
    public void destroy() {
    }
}
