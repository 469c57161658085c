/*
 * Opens the feedback screen and builds the web address it loads. showFeedback starts FeedBackAct
 * with the initSuccess flag and a URL from getURL. getURL appends device and app details,
 * collected by getURLParamesBan, as a URL-encoded query string. getLanguage reduces the default
 * locale to one of a few language codes. getUmengID and urlEncode turn missing values into empty
 * strings, so every parameter still appears.
 */
package com.valdarix.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Keep;

import com.valdarix.common.UserApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class FeedbackAgent {

    private static final int kSystemRootStateUnknow = -1;
    private static final int kSystemRootStateDisable = 0;
    private static final int kSystemRootStateEnable = 1;
    private static final String DeviceID = "deviceid";
    private static final String UmengID = "appid";
    private static final String PackageName = "pkgid";
    private static final String AppVersion = "appver";
    private static final String DevVersion = "devver";
    private static final String DeviceMode = "devicemodel";
    private static final String DeviceOS = "os";
    private static final String DeviceOSVersion = "osver";
    private static final String Channel = "chnl";
    private static final String Language = "lang";
    private static final String IsRot = "isroot";
    private static int systemRootState = kSystemRootStateUnknow;

    /**
     * Passed to FeedBackAct as the initSuccess extra.
     */
    private static boolean initSuccess = false;

    @Keep
    public static void showFeedback(Context context) {
        try {

            // Any other context than an Activity starts the page in a new task.
            Intent intent = new Intent(context, FeedBackAct.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("initSuccess", initSuccess);
            intent.putExtra("url", getURL(context));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when there are no parameters. Otherwise it returns the base address plus '?'
     * and key=value pairs joined by '&', in HashMap iteration order, so the order is not fixed.
     * For example, entries a=1 and b="x y" give ?a=1&b=x+y, because URLEncoder writes a space as
     * '+'.
     */
    private static String getURL(Context context) {
        String url = null;

        Map<String, String> urlParams = getURLParamesBan(context);

        StringBuilder sb = new StringBuilder("https://feedback.vendor.example/FeedbackServer/feedback/new.do");
        if ((urlParams != null) && !urlParams.isEmpty()) {
            sb.append("?");
            for (Iterator<Map.Entry<String, String>> iter = urlParams.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, String> entry = iter.next();
                sb.append(entry.getKey())
                    .append('=')
                    .append(urlEncode(entry.getValue()));
                // '&' goes only between pairs, never after the last one. url is updated on every
                // pass, so it holds the full string when the loop ends.
                if (iter.hasNext()) {
                    sb.append('&');
                    url = sb.toString();
                } else {

                    url = sb.toString();
                }
            }
        }

        return url;
    }

    private static Map<String, String> getURLParamesBan(Context context) {

        // Always fills the same eleven keys. os is fixed to "1" and devver to "1.0".
        Map<String, String> params = new HashMap<String, String>();

        params.put("deviceid", UserApp.getDeviceId(false));

        params.put("appid", getUmengID(context));

        params.put("pkgid", UserApp.getAppPkgName(context));

        params.put("appver", UserApp.getVersionName(context));

        params.put("devver", "1.0");

        // Four build fields joined by commas, such as maker,product,brand,model. getURL later
        // URL-encodes the whole string, so each comma becomes %2C.
        params.put("devicemodel",
            String.format(Locale.ENGLISH, "%s,%s,%s,%s", Build.MANUFACTURER,
                Build.PRODUCT, Build.BRAND, Build.MODEL));

        params.put("os", "1");

        params.put("osver", UserApp.getOsVersion());

        params.put("chnl", UserApp.getAppChannel());

        params.put("lang", getLanguage());

        // Sent as "1" or "0" depending on UserApp.isRootSystem.
        params.put("isroot", (UserApp.isRootSystem() ? "1" : "0"));

        return params;
    }

    /**
     * Returns the app key from UserApp, or an empty string when the key is null or reading it
     * throws.
     */
    private static String getUmengID(Context context) {
        String result = "";
        try {
            String appKey = UserApp.getAppKey(context);
            if (appKey != null)
                result = appKey;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null value becomes an empty string, so its key still appears as "key=". If UTF-8 encoding
     * threw, the raw value would be kept.
     */
    private static String urlEncode(String ori) {
        if (ori == null)
            ori = "";
        else {
            try {
                ori = URLEncoder.encode(ori, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return ori;
    }

    /**
     * Sample traces: zh_CN or zh_HK give "zh", zh_TW gives "zh-TW", en_GB gives "en", and es_ES
     * falls through to "orther". Apart from the Taiwan check, only the language part of the locale
     * matters.
     */
    private static String getLanguage() {

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Only the language part of the locale is compared. TAIWAN shares "zh" with CHINA, so the
        // first branch leaves out the TAIWAN country for the "zh-TW" branch.
        if (!Locale.TAIWAN.getCountry().equals(locale.getCountry())
            && (Locale.CHINA.getLanguage().equals(language)
            || Locale.CHINESE.getLanguage().equals(language)
            || Locale.PRC.getLanguage().equals(language)
            || Locale.SIMPLIFIED_CHINESE.getLanguage().equals(language))) {

            language = "zh";
        } else if (Locale.TAIWAN.getLanguage().equals(language)) {

            language = "zh-TW";
        } else if (Locale.ENGLISH.getLanguage().equals(language)
            || Locale.UK.getLanguage().equals(language)
            || Locale.US.getLanguage().equals(language)) {
            language = "en";
        } else if (Locale.FRANCE.getLanguage().equals(language)
            || Locale.FRENCH.getLanguage().equals(language)) {

            language = "fr";
        } else if (Locale.ITALIAN.getLanguage().equals(language)
            || Locale.ITALY.getLanguage().equals(language)) {

            language = "it";
        } else if (Locale.GERMAN.getLanguage().equals(language)
            || Locale.GERMANY.getLanguage().equals(language)) {
            language = "de";

        } else if (Locale.GERMAN.getLanguage().equals(language)) {

            language = "de";
        } else if (Locale.KOREAN.getLanguage().equals(language)
            || Locale.KOREA.getLanguage().equals(language)) {
            language = "ko";

        } else if (Locale.JAPAN.getLanguage().equals(language)
            || Locale.JAPANESE.getLanguage().equals(language)) {

            language = "ja";

        } else {
            language = "orther";
        }

        return language;
    }

}
