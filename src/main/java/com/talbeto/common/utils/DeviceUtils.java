package com.talbeto.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.nio.charset.Charset;

public class DeviceUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String toMD5(String text) {
        return MyMd5.encryptionMD5(text.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * The IMEI when the phone-state permission is granted and the system gives it, otherwise "".
     */
    public static String getIMEI(Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                return imei == null ? "" : imei;
            }
        } catch (Exception e) {
            Logger.warn("DeviceUtils", "getIMEI:" + e.getMessage());
        }
        return "";
    }
}
