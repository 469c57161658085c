/*
 * Gathers static helpers for a game app: event reporting sent to the in-house statistics agent,
 * the UM manager and, where present, the AppsFlyer manager; online-config lookups; install and
 * retention bookkeeping kept in shared preferences; window and screen helpers; APK installation
 * through a FileProvider URI; and opening the web view for policy pages. The retention path chains
 * getFirstPlayTime, getLauncherDays and onEventNextDayStart, and each of these relies on
 * preference values written on first use. The Context-less onEvent and onEventDuration overloads
 * resolve UserApp.curApp() and forward to their Context forms.
 */
package com.valdarix.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.VolleySingleton;
import com.valdarix.common.managers.DBTAFManager;
import com.valdarix.common.managers.DBTClient;
import com.valdarix.common.managers.DBTUMManager;
import com.valdarix.common.onlineconfig.DBTOnlineConfigAgent;
import com.valdarix.common.statistic.DBTStatisticsAgent;
import com.valdarix.common.utils.CommonUtil;
import com.valdarix.common.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

@Keep
public class BaseActivityHelper {
    private static final String TAG = "DBT-BaseActivityHelper";
    /**
     * Preference key for the version name recorded on the first getInstallVersion call; stored
     * data is read back under this exact string, so changing it loses the recorded value.
     */
    private final static String user_installVersion_key = "user_installVersio";
    /**
     * Holds whole epoch seconds as an int and is read and written only through getFirstPlayTime.
     */
    private final static String user_fristPlayTime_key = "user_firstPlayTime";// 用户第一次启动游戏的时间

    /**
     * These values are written by reflection into
     * WindowManager.LayoutParams.layoutInDisplayCutoutMode in setDisplayCutoutMode, and they match
     * the platform's default, short-edges and never modes.
     */
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT = 0;
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES = 1;
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER = 2;

    /**
     * 初始化统计服务
     *
     * @param context
     * @param cachedThreadPool
     */
    public static void initStatistics(Context context, ExecutorService cachedThreadPool) {
        // Hands the shared Volley request queue and the caller's executor to the statistics agent.
        DBTStatisticsAgent.init(context, VolleySingleton.getInstance(context).getRequestQueue(), cachedThreadPool);
    }

    public static void onEvent(String eventId) {
        onEvent(UserApp.curApp(), eventId);
    }

    public static void onEvent(Context ctx, String eventId) {
        // Each event goes to two sinks in order: the in-house agent first, then the UM manager
        // obtained from DBTClient.
        DBTStatisticsAgent.onEvent(eventId);
        DBTClient.getManager(DBTUMManager.class).onEvent(ctx,eventId);//统计上报到UM
    }


    public static void onEvent(String eventId, String Label) {
        onEvent(UserApp.curApp(), eventId, Label);
    }
    public static void onEvent(Context ctx, String eventId, String Label) {
        DBTStatisticsAgent.onEvent(eventId, Label);
        DBTClient.getManager(DBTUMManager.class).onEvent(ctx,eventId, Label);//统计上报到UM
    }


    public static void onEvent(String eventId, int times) {
        onEvent(UserApp.curApp(), eventId, times);
    }
    public static void onEvent(Context ctx, String eventId, int times) {
        DBTStatisticsAgent.onEvent(eventId, times);
        DBTClient.getManager(DBTUMManager.class).onEvent(ctx,eventId, times);//统计上报到UM
    }



    public static void onEvent(String eventId, String Label, int times) {
        onEvent(UserApp.curApp(), eventId, Label, times);
    }
    public static void onEvent(Context ctx, String eventId, String Label, int times) {
        DBTStatisticsAgent.onEvent(eventId, Label, times);
        DBTClient.getManager(DBTUMManager.class).onEvent(ctx,eventId, Label, times);//统计上报到UM
    }


    public static void onEventDuration(String eventId, int e_duration) {
        onEventDuration(UserApp.curApp(), eventId, e_duration);
    }
    public static void onEventDuration(Context ctx, String eventId, int duration) {
        DBTStatisticsAgent.onEventDuration(eventId, duration);
        DBTClient.getManager(DBTUMManager.class).onEventDuration(ctx,eventId, duration);//统计上报到UM

        // With no label, AppsFlyer receives the fixed label "////", while the in-house and UM
        // calls above get no label.
        onEventDurationAppsFlyer(ctx, eventId, "////", duration);//统计上报到AppsFlyer
    }


    public static void onEventDuration(String eventId, String Label, int duration) {
        onEventDuration(UserApp.curApp(), eventId, Label, duration);
    }

    public static void onEventDuration(Context ctx, String eventId, String label, int duration) {
        DBTStatisticsAgent.onEventDuration(eventId, label, duration);
        DBTClient.getManager(DBTUMManager.class).onEventDuration(ctx,eventId, label, duration);//统计上报到UM

        onEventDurationAppsFlyer(ctx, eventId, label, duration);//统计上报到AppsFlyer
    }

    public static void onEventDurationAppsFlyer(Context ctx, String eventId, String Label, int duration) {
        try {
            // Any exception from looking up or calling the AppsFlyer manager is caught and logged
            // as the SDK being absent, so the other two reports still stand.
            DBTClient.getManager(DBTAFManager.class).onEventDurationByAppsflyer(ctx, eventId, Label, duration);//统计上报到AppsFlyer
        } catch (Exception e) {
            UserApp.LogD(TAG, "AppsFlyer统计SDK不存在，不需要给AppsFlyer上报统计数据");
        }
    }

    /**
     * 统计 按购量 和 广告量 上报
     *
     * @param type
     */
    public static void onEventByAds(String type) {
        try {
            // Failures are swallowed the same way as in onEventDurationAppsFlyer.
            DBTClient.getManager(DBTAFManager.class).onEventByAds(UserApp.curApp(), type);
        } catch (Exception e) {
            UserApp.LogD(TAG, "AppsFlyer统计SDK不存在，不需要给AppsFlyer上报统计数据");
        }
    }

    /**
     * Per-day guard key in shared preferences; for day 3 it formats to "dbt_user_3_day_start_key".
     */
    private final static String appsflyer_two_day_start_key = "dbt_user_%d_day_start_key";
    //    标记X日启动的字符串 day_0_start
    private final static String day_start_id_key = "day_%d_start";

    /**
     * 上报X日留存，每个启动天数只上报一次
     *
     * @param ctx
     */
    public static void onEventNextDayStart(Context ctx) {
        // Example: on launch day 3, if the guard dbt_user_3_day_start_key is unset, event
        // "user_days" is sent with label "day_3_start" and the guard is set, so later launches on
        // the same day only log. A new report is sent only when the day count changes.
        int startDay = getLauncherDays(ctx);
        String key = String.format(Locale.ENGLISH, appsflyer_two_day_start_key, startDay);
        boolean isReport = SharedPreferencesUtil.getBoolean(ctx, key, false);

        if (!isReport) {
            String dayKey = String.format(Locale.ENGLISH, day_start_id_key, startDay);
            BaseActivityHelper.onEvent("user_days", dayKey);
            SharedPreferencesUtil.setBoolean(ctx, key, true);
            UserApp.LogD(TAG, String.format(Locale.ENGLISH, "Dobest事件统计上报%d日留存", startDay));
        } else {
            UserApp.LogD(TAG, String.format(Locale.ENGLISH, "%d日留存已经上报", startDay));
        }
    }


    /**
     * 获取启动天数
     *
     * @return
     */
    public static int getLauncherDays(Context ctx) {
        // The result is 1-based: the first day of play counts as day 1.
        long fristStartTime = 0L;
        int launcherDays = 0;
        if (ctx == null) {
            ctx = UserApp.curApp();
        }
        // getFirstPlayTime returns seconds and records the current time on its first call, so the
        // value is converted to milliseconds here to match System.currentTimeMillis().
        fristStartTime = getFirstPlayTime(ctx) * 1000L;
        long currentTime = System.currentTimeMillis();

        // The Shanghai zone is used only for the formatted strings in the log lines;
        // getIntervalDay is called without it.
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");

        if (fristStartTime == 0L) {
            fristStartTime = currentTime;
            launcherDays = 1;
            String fristStartTimeStr = CommonUtil.date2TimeStamp(fristStartTime, "yyyy-MM-dd HH:mm:ss", timeZone);
            UserApp.LogD(TAG, String.format("首次运行，记录时间:%s", fristStartTimeStr));
        } else if (fristStartTime > 0L) {
            // Adds 1 so the count is 1-based: an interval of 2 from getIntervalDay yields day 3.
            launcherDays = CommonUtil.getIntervalDay(fristStartTime, currentTime);
            launcherDays += 1;

            String fristStartTimeStr = CommonUtil.date2TimeStamp(fristStartTime, "yyyy-MM-dd HH:mm:ss", timeZone);
            String currentStartTimeStr = CommonUtil.date2TimeStamp(currentTime, "yyyy-MM-dd HH:mm:ss", timeZone);
            UserApp.LogD(TAG, String.format("获取启动日期，首次运行时间:%s, 当前时间:%s", fristStartTimeStr, currentStartTimeStr));
        }
        return launcherDays;
    }


    /**
     * 更新配置文件
     */
    public static void updateOnlineConfig(Context ctx) {
        // Initialises the online-config agent with ctx and asks it to refresh its parameters.
        DBTOnlineConfigAgent.init(ctx).updateOnlineConfig();
    }

    /**
     * 获取配置文件
     *
     * @param key
     * @return
     */
    public static String getOnlineConfigParams(String key) {
        // Falls back to "" only when the agent throws; otherwise the agent's return value is
        // passed through as is.
        String res = "";
        try {
            res = DBTOnlineConfigAgent.getConfigParams(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * ctx is ignored, so the lookup is identical to the key-only form.
     */
    public static String getOnlineConfigParams(Context ctx, String key) {
        return getOnlineConfigParams(key);
    }

    /**
     * Returns the value for key only when the online parameter c_appVer is non-empty and equals
     * the running version name. For example, c_appVer "2.1.0" with app version "2.1.0" returns the
     * value, and any other pairing returns "". Exceptions also yield "".
     */
    public static String getOnlineConfigParamsByAppVer(String key) {
        String res = "";
        try {
            String c_appVerKey = "c_appVer";
            String c_appVerValue = DBTOnlineConfigAgent.getConfigParams(c_appVerKey);

            String curVersion = UserApp.getVersionName(UserApp.curApp());
            if (!TextUtils.isEmpty(c_appVerValue) && !TextUtils.isEmpty(curVersion)) {
                if (curVersion.equals(c_appVerValue)) {
                    res = DBTOnlineConfigAgent.getConfigParams(key);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 上传安装链接, 即是否从渠道打开app安装
     *
     * @param ctx
     */
    public static void uploadDownAndOpenInThread(Context ctx) {
        // Uploads without delay: the delay flag is false and the description is empty, unlike in
        // uploadDownAndOpenInThreadDelay.
        DBTUploadInstallInfo uploadInstallInfo = new DBTUploadInstallInfo(ctx, false, "");
        uploadInstallInfo.upload();
    }

    /**
     * 上报安装信息 延后上报
     *
     * @param ctx
     * @param delayDescript 上报时间点，加到记录文件标头，作为上报时间的描述
     */
    public static void uploadDownAndOpenInThreadDelay(Context ctx, String delayDescript) {
        DBTUploadInstallInfo uploadInstallInfo = new DBTUploadInstallInfo(ctx, true, delayDescript);
        uploadInstallInfo.upload();
    }


    /**
     * 设置游戏为全屏模式
     *
     * @param activity
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 退出全屏模式
     *
     * @param activity
     */
    public static void quitFullScreen(Activity activity) {
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // The fullscreen bit is cleared in the window attributes before clearFlags removes
        // FLAG_LAYOUT_NO_LIMITS, so both the fullscreen and the no-limits layouts are undone.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 获取设备屏幕宽度，单位:像素
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        return CommonUtil.getScreenWidth(context);
    }

    /**
     * 获取设备屏幕高度，单位:像素
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        return CommonUtil.getScreenHeight(context);
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimen status_bar_height by name; getIdentifier returns 0 when it
        // does not exist, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 适配刘海屏
     *
     * @param activity
     * @param mode
     */
    public static void setDisplayCutoutMode(Activity activity, int mode) {
        // layoutInDisplayCutoutMode exists only from API 28, so older devices skip this entirely.
        // Reflection sets the field by name, and any failure is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            try {
                Field field = lp.getClass().getField("layoutInDisplayCutoutMode");
                field.set(lp, mode);
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 安装Apk
     *
     * @param ctx
     * @param file
     * @return 1 成功开始安装，0 未开始安装
     */
    public static int installApk(Context ctx, File file) {
        // file must not be null, because it is dereferenced before the checks. ctx may also be the
        // application context; only an Activity is checked for finishing.
        UserApp.LogD(TAG, "开始安装Apk:" + file.getAbsolutePath());
        int result = 0;

        // Returns 0 without starting anything when ctx is null, the Activity is finishing, or the
        // file is missing.
        if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing()) || !file.exists()) {
            UserApp.LogD(TAG, "路径不存在或者ctx为空");
            return result;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            // From 7.0, getFileUri may return a FileProvider content URI, and the installer needs
            // read permission to open it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(getFileUri(ctx, file), "application/vnd.android.package-archive");
        // Checks that at least one activity can handle the install intent before starting it; with
        // none, the method returns 0 instead of calling startActivity.
        List<ResolveInfo> resInfoList = ctx.getPackageManager()
                .queryIntentActivities(intent, 0);
        if (resInfoList.size() > 0) {
            ctx.startActivity(intent);
            result = 1;
        }
        return result;
    }

    public static Uri getFileUri(Context ctx, File file) {
        Uri uri = null;
        try {
            int targeSDKVersion = ctx.getApplicationInfo().targetSdkVersion;
            if (targeSDKVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(ctx, getDBTFileProviderAuthorities(ctx), file);
            }
            if (uri == null) {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            uri = null;
        }
        return uri;
    }


    /**
     * 返回DBT 的authorities文件
     *
     * @return
     */
    public static String getDBTFileProviderAuthorities(Context context) {
        // Returns null if reading the package name throws. FileProvider.getUriForFile resolves
        // files only through a provider registered under this authority.
        String name = null;
        try {
            //包名+.DBTFileProvider
            name = new StringBuilder().append(UserApp.getAppPkgName(context)).append(".DBTFileProvider").toString();
        } catch (Exception e) {
            UserApp.LogE(TAG, "getCommonFileProviderName异常");
        }
        return name;
    }


    public static void reportError(Context ctx, String error) {
    }


    /**
     * 采用属性版本 获取第一次安装App的版本，其结果是准确的，比首次安装时间更加准确
     *
     * @param ctx
     * @return
     */
    public static String getInstallVersion(Context ctx) {
        // The first call with a context stores the current version name, and later calls return
        // that stored value even after an app update; a null ctx returns "".
        String iversion = "";
        if (ctx != null) {
            iversion = SharedPreferencesUtil.getString(ctx, user_installVersion_key, "");
            if (TextUtils.isEmpty(iversion)) {
                iversion = UserApp.getVersionName(ctx);
                SharedPreferencesUtil.setString(ctx, user_installVersion_key, iversion);
            }
        }
        return iversion;
    }

    /**
     * 获取当前设备第一次启动游戏的时间，如果没有找不到，就用程序当前时间替换
     *
     * @param ctx
     * @return
     */
    public static int getFirstPlayTime(Context ctx) {
        if (ctx == null) {
            ctx = UserApp.curApp();
        }
        // 0 means unset, so the first call writes the current epoch seconds and every later call
        // returns that stored value.
        int fristtime = SharedPreferencesUtil.getInt(ctx, user_fristPlayTime_key, 0);
        if (fristtime == 0) {
            fristtime = (int) (System.currentTimeMillis() / 1000L);
            SharedPreferencesUtil.setInt(ctx, user_fristPlayTime_key, fristtime);
        }
        return fristtime;
    }

    /**
     * 是否是当前安装版本 为 判断 更新包的依据
     *
     * @param ctx
     * @return true 保存的首次安装和当前的版本一样，false 安装版本和当前版本不一致
     */
    public static boolean isInstallVersion(Context ctx) {
        String installVERSION = null;
        String Version = null;
        if (ctx != null) {
            installVERSION = BaseActivityHelper.getInstallVersion(ctx);
            Version = UserApp.getVersionName(ctx);
        }
        // True only when the stored first-install version is non-empty and equals the current
        // version name, meaning the app has not been updated since first use; a null ctx gives
        // false.
        return installVERSION != null && installVERSION.length() > 0 && installVERSION.equals(Version);
    }


    /**
     * 获取游戏版号信息
     *
     * @return
     */
    public static String getGameBanhao() {
        // Reads assets/banhao.txt as UTF-8, skipping empty lines and trimming the others, with
        // each line followed by a newline. A missing asset or a read error is logged, and whatever
        // text was gathered so far (possibly "") is returned.
        StringBuffer strBuffer = new StringBuffer();
        BufferedReader inBr = null;
        String line = null;
        try {
            Context ctx = UserApp.curApp();
            InputStream banhaoInput = ctx.getAssets().open("banhao.txt");
            inBr = new BufferedReader(new InputStreamReader(
                    banhaoInput, "UTF-8"));
            while ((line = inBr.readLine()) != null) {
                // The length check runs before trim, so a line of only spaces is kept as an empty
                // line in the output.
                if (line.length() == 0)
                    continue;
                strBuffer.append(line.trim()).append("\n");
            }
            inBr.close();
        } catch (Exception e) {
            UserApp.LogD("版号信息未配置或者读取错误");
            e.printStackTrace();
        }

        return strBuffer.toString();
    }


    public static void jumpToPrivacyPolicyView(Activity act) {
        if (act != null && !act.isFinishing()) {
            // The online URL may be empty or unset if the config lacks PrivacyPolicyUrl; the
            // bundled asset page is passed alongside as the offline URL.
            String url = BaseActivityHelper.getOnlineConfigParams("PrivacyPolicyUrl");
            String assetUrl = "file:///android_asset/privacy.html";
            showWebView(act, url, assetUrl);
        }
    }

    public static void jumpToUserAgreementView(Activity act) {
        if (act != null && !act.isFinishing()) {
            String url = BaseActivityHelper.getOnlineConfigParams("TermsServiceUrl");
            String assetUrl = "file:///android_asset/xieyi.html";
            showWebView(act, url, assetUrl);
        }
    }

    public static void showWebView(Activity act, String onlineUrl, String offlineUrl) {
        if (act != null && !act.isFinishing()) {
            Bundle bdle = new Bundle();
            // Both URLs travel as extras under the keys onlineUrl and offlineUrl.
            bdle.putString("onlineUrl", onlineUrl);
            bdle.putString("offlineUrl", offlineUrl);
            startActivity(act, WebviewAct.class, false, bdle);
        }
    }


    public static void startActivity(Context ctx, Class<?> tarClass, boolean isfinished, Bundle bdel) {
        Intent intent = new Intent(ctx, tarClass);
        if (bdel != null) {
            intent.putExtras(bdel);
        }
        ctx.startActivity(intent);
        // When isfinished is true, ctx is cast to Activity, so callers must pass an Activity in
        // that case. The new activity is started before the caller finishes.
        if (isfinished) {
            ((Activity) ctx).finish();
        }
    }
}
