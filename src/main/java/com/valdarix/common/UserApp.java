/*
 * Bootstraps a set of SDK managers when the application starts, and serves as a static hub for
 * package, device and channel information. initUserApp stores the Application in the singleton,
 * copies keys from DBTConstant into shared preferences, registers manager implementations with
 * DBTClient and initialises them, then starts the online-time, statistics and online-config
 * agents. A lifecycle callback registered during init forwards activity resume, pause and stop
 * events to the same managers and tracks the foreground state. Most static getters reach a Context
 * through curApp(), so they depend on initUserApp having run on the singleton; shared preferences
 * cache the device id, channel and keys across launches.
 */
package com.valdarix.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleySingleton;
import com.valdarix.common.managers.DBTAFManager;
import com.valdarix.common.managers.DBTBuglyManager;
import com.valdarix.common.managers.DBTClient;
import com.valdarix.common.managers.DBTPayManager;
import com.valdarix.common.managers.DBTUMManager;
import com.valdarix.common.onlineconfig.DBTOnlineConfigAgent;
import com.valdarix.common.statistic.DBTOnlineTimeAgent;
import com.valdarix.common.statistic.DBTStatisticsAgent;
import com.valdarix.common.utils.AppRuntimeException;
import com.valdarix.common.utils.MacAddress;
import com.valdarix.common.utils.SharedPreferencesUtil;
import com.valdarix.common.utils.TypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@Keep
public class UserApp {

    public static final String TAG = "DBT-UserApp";
    /**
     * In-memory cache for getDeviceId, checked before shared preferences; it is empty until the
     * first getDeviceId call of the process fills it.
     */
    public static String g_dbt_devceid = null;

    private static UserApp instance = null;
    private static Object lock = new Object();
    /**
     * These names serve as shared-preference keys, and APPKEY and APPCHANNEL are also the
     * meta-data names read from the manifest.
     */
    private static final String APPKEY = "DBT_APPKEY";
    private static final String APPCHANNEL = "DBT_CHANNEL";
    private static final String DEVICEID = "DBT_DEVICEID";
    private static final String BUGLYKEY = "DBT_BUGLYKEY";
    private static final String UMENGKEY = "DBT_UMENGKEY";

    /**
     * Filled by onActivityCreated at index 0 and emptied by onActivityDestroyed, so element 0 is
     * the most recently created activity still alive, which need not be the visible one.
     */
    private static List<Activity> activities = new ArrayList<Activity>();
    private static boolean isBackground = false;
    /**
     * Number of activities started but not yet stopped; a 0 to 1 step marks a return to the
     * foreground and a 1 to 0 step marks going to the background.
     */
    private int count;
    private Application app = null;

    private boolean initSDKResult = false; // 是否完成SDK初始化

    /**
     * Lazily creates the single shared object; curApp and the thread pool in initUserApp are both
     * reached through it.
     */
    public static UserApp getInstance() {
        if (instance == null) {
            synchronized (lock.getClass()) {
                if (instance == null) {
                    instance = new UserApp();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, but curApp reads only the object from getInstance(), so a
     * separately constructed UserApp is not seen by the static getters.
     */
    public UserApp() {

    }

    /**
     * Returns null until initUserApp has been called on the getInstance() object; callers such as
     * showToast and getAppChannel check for that null.
     */
    public static Application curApp() {
        return getInstance().app;
    }

    /**
     * The context must be the Application itself, because the cast throws ClassCastException for
     * any other Context such as an Activity.
     */
    public void initUserApp(Context context) {
        app = (Application) context;
        UserAppEnv.appContext = context;
        UserAppEnv.initStaticLibrary(context);
        // Registration goes through curApp(), which only works because app was assigned just above
        // and this method runs on the singleton.
        registerActivityLifecycleCallbacks();

        DBTConstant.init();

        // for buglykey 和umengkey
        setBuglyKey(app, DBTConstant.getValue("buglyKey"));
        // Keys are written to preferences here so that initBugly and initUMeng below can read them
        // back through getBuglyKey and getUmengKey; moving these calls after the init calls would
        // hand the managers empty or old keys.
        setUmengKey(app, DBTConstant.getValue("umengKey"));

        BaseActivityHelper.uploadDownAndOpenInThread(app.getApplicationContext());

        // 注册各SDK管理器的实现类
        DBTClient.registerManager(DBTBuglyManager.class, DBTBuglyManager.class.getName() + "Imp");
        // Each manager type is mapped to the class name with "Imp" appended, for example
        // com.valdarix.common.managers.DBTUMManagerImp; every getManager call in this class relies
        // on these registrations being made first.
        DBTClient.registerManager(DBTUMManager.class, DBTUMManager.class.getName() + "Imp");
        DBTClient.registerManager(DBTPayManager.class, DBTPayManager.class.getName() + "Imp");
        DBTClient.registerManager(DBTAFManager.class, DBTAFManager.class.getName() + "Imp");

        // Order matters: the managers are registered above and the keys are already stored in
        // preferences, and initUMeng also reads the channel through getAppChannel.
        initBugly(context);
        initUMeng(context);
        initPay(app);

        // 在线时长统计
        DBTOnlineTimeAgent.init(app);

        initAppsFlyer(app);

        // The same lazily created pool is returned on every call, so the statistics agent shares
        // it with any other caller of getThreadPool.
        ExecutorService cachedThreadPool = getInstance().getThreadPool();

        // 统计设备信息相关
        DBTStatisticsAgent.init(app, VolleySingleton.getInstance(app).getRequestQueue(), cachedThreadPool);

        // 在线参数相关
        DBTOnlineConfigAgent.init(app).updateOnlineConfig();

        // The same event is raised again from onActivityStarted each time the app comes back from
        // the background.
        BaseActivityHelper.onEventNextDayStart(context);

        // Started only after the statistics agent has been given the request queue and thread pool
        // on the line above.
        DBTStatisticsAgent.instance().startRun(app);


    }

    private void initBugly(Context context) {
        DBTClient.getManager(DBTBuglyManager.class).initBugly(context, getBuglyKey(context));
    }

    private void initUMeng(Context context) {
        DBTClient.getManager(DBTUMManager.class).initUM(context, getUmengKey(context), getAppChannel());
    }

    private void initPay(Application context) {
        DBTClient.getManager(DBTPayManager.class).initInApplication(context);
    }

    private void initAppsFlyer(Application context) {
        DBTClient.getManager(DBTAFManager.class).init(context);
    }

    private void umengOnResume(Activity context) {
        DBTClient.getManager(DBTUMManager.class).onResume(context);
    }

    private void umengOnPause(Activity context) {
        DBTClient.getManager(DBTUMManager.class).onPause(context);
    }

    private void payOnResume(Activity context) {
        DBTClient.getManager(DBTPayManager.class).resume(context);
    }

    private void payOnPause(Activity context) {
        DBTClient.getManager(DBTPayManager.class).pause(context);
    }

    private void payOnStop(Activity context) {
        DBTClient.getManager(DBTPayManager.class).stop(context);
    }

    /**
     * On every resume the next-day-start check runs before the manager's own onResume.
     */
    private void appsflyerOnResume(Activity context) {
        DBTClient.getManager(DBTAFManager.class).onEventNextDayStartByAppsflyer(context);
        DBTClient.getManager(DBTAFManager.class).onResume(context);
    }

    private void appsflyerOnPause(Activity context) {
        DBTClient.getManager(DBTAFManager.class).onPause(context);
    }

    /**
     * 获取APP包名
     *
     * @return 包名
     */
    public static String getAppPkgName(Context ctx) {
        // A null ctx falls back to the application; the result is null when the lookup throws,
        // including when no application has been set yet.
        Context mCtx = ctx;
        if (mCtx == null) mCtx = curApp();

        String pkgname = null;
        try {
            PackageManager packageManager = mCtx.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(mCtx.getPackageName(), 0);
            pkgname = packInfo.packageName;
        } catch (Exception e) {
            LogE(TAG, e.getMessage());
        }
        return pkgname;
    }

    /**
     * 获取APP版本号
     *
     * @param ctx
     * @return
     */
    public static int getVersionCode(Context ctx) {
        // Only NameNotFoundException is caught here, so a null ctx with no application set ends in
        // a NullPointerException rather than the default of 0.
        Context mCtx = ctx;
        if (mCtx == null) mCtx = curApp();

        int appVersionCode = 0;
        try {
            PackageInfo packageInfo = mCtx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(mCtx.getPackageName(), 0);
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogE(TAG, e.getMessage());
        }

        return appVersionCode;
    }

    /**
     * 获取APP版本名称
     *
     * @param ctx
     * @return
     */
    public static String getVersionName(Context ctx) {
        Context mCtx = ctx;
        if (mCtx == null) mCtx = curApp();


        // Returns the empty string when the package cannot be found.
        String appVersionName = "";
        try {
            PackageInfo packageInfo = mCtx
                    .getPackageManager()
                    .getPackageInfo(mCtx.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogE(TAG, e.getMessage());
        }

        return appVersionName;
    }

    /**
     * 获取安装的应用信息( 返回为安装包包名列表,以','间隔 )
     *
     * @return
     */
    public static String getInstallInfo() {
        String installs = "";
        try {
            // Walks every installed package and keeps the non-system ones apart from this app, for
            // example "com.a.x,com.b.y" when two such packages are found.
            List<PackageInfo> packageInfos = curApp().getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                //过滤掉系统app
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // Each check compares against this app's own package name.
                    String myPkgName = curApp().getPackageName();
                    if (myPkgName.equals(packageInfo.packageName)) {
                        continue; //自身包不放进去
                    }
                    if (installs.isEmpty()) {
                        installs = packageInfo.packageName;
                    } else {
                        installs = installs + "," + packageInfo.packageName;
                    }
                }
            }
            return installs;
        } catch (Exception e) {
            LogD(TAG, "===============获取应用包信息失败");
            // On an exception the names gathered so far are returned, so the result may be a
            // partial list or empty.
            return installs;
        }
    }

    /**
     * 获取APP安装包首次安装时间
     *
     * @return
     */
    public static long getFirstInstallTime() {
        // Stays 0 when the lookup fails; otherwise it holds the first install time as milliseconds
        // since the epoch.
        long firstInstallTime = 0;
        try {
            PackageManager packageManager = curApp().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(curApp().getPackageName(), 0);

            firstInstallTime = packageInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    /**
     * 获取APP安装包最近一次安装时间
     *
     * @return
     */
    public static long getCurrentInstallTime() {
        // Holds lastUpdateTime, which changes on each reinstall or update, and stays 0 when the
        // lookup fails.
        long lastUpdateTime = 0;
        try {
            PackageManager packageManager = curApp().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(curApp().getPackageName(), 0);

            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastUpdateTime;
    }

    /**
     * 当前渠道是否是国外渠道
     *
     * @param ctx
     * @return
     */
    public static boolean isForeignChannel(Context ctx) {
        // ctx is not used; the channel comes from getAppChannel, and only the GOOGLE, SAMSUNG and
        // AMAZON constants count as foreign.
        String channel = getAppChannel();
        return DBTChannel.GOOGLE.equals(channel) || DBTChannel.SAMSUNG.equals(channel) || DBTChannel.AMAZON.equals(channel);
    }

    /**
     * 获取IMEI
     *
     * @return
     */
    public static String getIMEI() {
        // An exception, such as a missing permission, yields the empty string, while a null from
        // getDeviceId is passed through as null.
        String res = "";
        try {
            TelephonyManager tm = (TelephonyManager) curApp().getSystemService(Context.TELEPHONY_SERVICE);

            res = tm.getDeviceId();
        } catch (Exception e) {
            LogD(TAG, "Gets this device IMEI exception");
        }

        return res;
    }

    public static String getIMSI() {
        // Follows the same pattern as getIMEI: the empty string on an exception, otherwise
        // whatever getSubscriberId returns, including null.
        String res = "";
        try {
            TelephonyManager tm = (TelephonyManager) curApp().getSystemService(Context.TELEPHONY_SERVICE);

            res = tm.getSubscriberId();
        } catch (Exception e) {
            LogD(TAG, "Gets this device IMSI exception");
        }
        return res;
    }

    public static String getAndroidId() {
        String res = "";
        try {
            // Returns the empty string when the settings lookup throws.
            res = Settings.Secure.getString(curApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogD(TAG, "Gets this device AndroidId exception");
        }
        return res;
    }

    public static String getCpuId() {
        String res = "";
        try {
            res = Build.SERIAL;
            // Build.UNKNOWN is "unknown", so a serial reported that way in any letter case becomes
            // the empty string.
            if (res.equalsIgnoreCase(Build.UNKNOWN)) {
                res = "";
            }
        } catch (Exception e) {
            LogD(TAG, "Gets this device CpuId exception");
        }
        return res;
    }

    /**
     * From API 21 the 64-bit ABI list is preferred, with the 32-bit list used only if the 64-bit
     * one is null or empty. Either list is joined with commas, for example arm64-v8a,armeabi-v7a.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getCpuAbi() {
        try {
            String CpuAbi = "";
            // Before API 21 the result is CPU_ABI, or CPU_ABI and CPU_ABI2 joined by a comma, for
            // example "armeabi-v7a,armeabi".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // before
                if (TextUtils.isEmpty(Build.CPU_ABI2)) {
                    CpuAbi = Build.CPU_ABI;
                } else {
                    CpuAbi = Build.CPU_ABI + "," + Build.CPU_ABI2;
                }
            } else {
                /// after
                if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                    for (int i = 0; i < Build.SUPPORTED_64_BIT_ABIS.length; i++) {
                        if (i == 0) CpuAbi = Build.SUPPORTED_64_BIT_ABIS[i];
                        else CpuAbi = CpuAbi + "," + Build.SUPPORTED_64_BIT_ABIS[i];
                    }
                } else if (Build.SUPPORTED_32_BIT_ABIS != null) {
                    for (int i = 0; i < Build.SUPPORTED_32_BIT_ABIS.length; i++) {
                        if (i == 0) CpuAbi = Build.SUPPORTED_32_BIT_ABIS[i];
                        else CpuAbi = CpuAbi + "," + Build.SUPPORTED_32_BIT_ABIS[i];
                    }
                }
            }
            // If both supported-ABI arrays are empty, the result is an empty string.
            return CpuAbi;
        } catch (Exception e) {
            LogD(TAG, "Gets this device CpuAbi exception");
        }
        // Reached only when reading the Build fields throws.
        return "";
    }

    /**
     * Looks for an id in the static cache, then in preferences, then derives one from ANDROID_ID,
     * then from the telephony device id, and finally uses a random UUID; the result is written
     * back to both caches.
     */
    public static String getDeviceId(boolean checkDev) {
        String devid = g_dbt_devceid;
        if (!TextUtils.isEmpty(devid)) return devid;

        // After the first launch the stored id is returned, so the derivation below normally runs
        // once per installation.
        devid = SharedPreferencesUtil.getString(curApp(), DEVICEID, "");
        if (!TextUtils.isEmpty(devid)) {
            g_dbt_devceid = devid;
            return devid;
        }

        String androidId = getAndroidId();
        try {
            // With checkDev false, an empty or null ANDROID_ID does not stop here; it is not hashed
            // but falls through to the telephony device id or a random UUID.
            if (androidId == null || androidId.length() == 0) {
                // 做出提示
                if (checkDev) {
                    throw new AppRuntimeException("错误：不支持的设备");
                }
            }

            // One fixed ANDROID_ID value is excluded along with empty ones; any other value
            // becomes a name-based UUID, so the same ANDROID_ID always maps to the same id.
            if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                devid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
            } else {
                final String deviceId = ((TelephonyManager) curApp().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

                // A telephony id that is null, empty, "0" or starts with "000" is rejected, which
                // leaves a random UUID as the last resort.
                if ((deviceId != null) && (deviceId.length() > 0) && !"0".equals(deviceId) && !deviceId.startsWith("000")) {
                    devid = UUID.nameUUIDFromBytes(deviceId.getBytes("UTF-8")).toString();
                } else {
                    // 如果上面都没有， 则生成一个id：随机码
                    devid = UUID.randomUUID().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With checkDev true an empty id only raises a toast, and the empty value is still stored
        // below, so the next call finds both caches empty and repeats the derivation.
        if (TextUtils.isEmpty(devid)) {
            // 做出提示
            if (checkDev) {
                showToast(curApp(), "错误：不支持的设备");
            } else {
                // 生成随机码
                devid = UUID.randomUUID().toString();
            }
        }

        // Saving to both the static field and preferences keeps the id stable for the rest of the
        // process and across restarts.
        g_dbt_devceid = devid;
        SharedPreferencesUtil.setString(curApp(), DEVICEID, devid);
        return devid;
    }

    /**
     * 获取设备型号
     *
     * @return model
     */
    public static String getMode() {
        // The fields are comma-joined in a fixed order: manufacturer, product, brand, model.
        return Build.MANUFACTURER + "," + Build.PRODUCT + "," + Build.BRAND + "," + Build.MODEL;
    }

    /**
     * 获取操作系统版本
     *
     * @return osVersion
     */
    public static String getOsVersion() {
        // SDK level and release name are comma-joined, for example "28,9".
        return android.os.Build.VERSION.SDK_INT + "," + android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取Mac地址
     *
     * @return mac地址
     */
    public static String getLocalMacAddress(Context ctx) {
        Context mCtx = ctx;
        if (mCtx == null) mCtx = curApp();

        String macAddress = "";
        // Stays empty when neither ctx nor the application is available.
        if (null != mCtx) {

            LogD(TAG, "test, doInitAppInMainProcess getLocalMacAddress end");

            macAddress = MacAddress.getMac(mCtx);
        }

        return macAddress;
    }

    /**
     * 获取当前的手机号码
     *
     * @return
     */
    public static String getPhoneNo() {
        TelephonyManager phoneMgr = (TelephonyManager) curApp().getSystemService(Context.TELEPHONY_SERVICE);
        String PhoneNumber = "";
        try {
            // getLine1Number is called twice, and a null result leaves the empty string in place.
            if (phoneMgr.getLine1Number() != null) {
                PhoneNumber = phoneMgr.getLine1Number();
            }
        } catch (Exception e) {
            PhoneNumber = "";
        }
        return PhoneNumber;
    }

    /**
     * 判断Android系统是否已经被Root
     *
     * @return
     */
    public static boolean isRootSystem() {
        String channel = getAppChannel();
        // For the OPPO channel the method returns false without touching the file system.
        if (DBTChannel.OPPO.equals(channel)) {
            return false;
        }

        // Reports root if a file named su exists in any of these five directories; the first match
        // ends the search.
        final String[] kSuSearchPaths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (int i = 0; i < kSuSearchPaths.length; i++) {
                File f = new File(kSuSearchPaths[i] + "su");
                if (f != null && f.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 获取手机信息
     *
     * @param ctx
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getPhoneInfo(Context ctx) {
        String phoneno = "";
        String sp = "";
        String IMSI = getIMSI();
        if (!TextUtils.isEmpty(IMSI)) {
            // The operator name is chosen from the IMSI prefix: 46000 and 46002 give China Mobile,
            // 46001 China Unicom and 46003 China Telecom; any other or empty IMSI leaves sp empty.
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                //中国移动
                sp = "China Mobile";
            } else if (IMSI.startsWith("46001")) {
                //中国联通
                sp = "China Unicom";
            } else if (IMSI.startsWith("46003")) {
                //中国电信
                sp = "China Telecom";
            }
        }

        String androidId = getAndroidId();
        String cpu_abi = getCpuAbi();
        // Builds one comma-separated string of key:value pairs with Locale.ENGLISH, so number
        // formatting does not depend on the device locale; all fields are filled with %s.
        return String.format(Locale.ENGLISH, "ANDROID:%s,MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s,DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%s,RELEASE:%s,INCREMENTAL:%s,PhoneNo:%s,IMSI:%s,SP:%s",
                androidId,
                Build.MANUFACTURER,
                Build.BRAND,
                Build.BOARD,
                Build.MODEL,
                Build.PRODUCT,
                Build.DISPLAY,
                Build.HARDWARE,
                cpu_abi,
                Build.DEVICE,
                Build.FINGERPRINT,
                Build.BOOTLOADER,
                Build.HOST,
                Build.getRadioVersion(),
                Build.TAGS,
                Build.TIME,
                Build.TYPE,
                Build.USER,
                android.os.Build.VERSION.SDK_INT,
                android.os.Build.VERSION.RELEASE,
                android.os.Build.VERSION.INCREMENTAL,
                phoneno,
                IMSI,
                sp
        );
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getPhoneInfo2() {
        // Uses the same IMSI-to-operator mapping as getPhoneInfo, but the IMSI itself is not
        // included in this result.
        String IMSI = getIMSI();
        String sp = "";
        if (!TextUtils.isEmpty(IMSI)) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                //中国移动
                sp = "China Mobile";
            } else if (IMSI.startsWith("46001")) {
                //中国联通
                sp = "China Unicom";
            } else if (IMSI.startsWith("46003")) {
                //中国电信
                sp = "China Telecom";
            }
        }
        String cpu_abi = getCpuAbi();
        // Compared with getPhoneInfo, this drops the ANDROID, PhoneNo and IMSI fields, adds LANG
        // at the end and formats SDK with %d.
        return String.format(Locale.ENGLISH, "MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s,DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%d,RELEASE:%s,INCREMENTAL:%s,SP:%s,LANG:%s",
                Build.MANUFACTURER,
                Build.BRAND,
                Build.BOARD,
                Build.MODEL,
                Build.PRODUCT,
                Build.DISPLAY,
                Build.HARDWARE,
                cpu_abi,
                Build.DEVICE,
                Build.FINGERPRINT,
                Build.BOOTLOADER,
                Build.HOST,
                Build.getRadioVersion(),
                Build.TAGS,
                Build.TIME,
                Build.TYPE,
                Build.USER,
                android.os.Build.VERSION.SDK_INT,
                android.os.Build.VERSION.RELEASE,
                android.os.Build.VERSION.INCREMENTAL,
                sp,
                getOsLanguage(null)
        );
    }

    /**
     * 获取系统语言
     *
     * @return language
     */
    public static String getOsLanguage(Context ctx) {
        // ctx is not used; the JVM default locale is formatted by toString, for example "zh_CN".
        final Locale locale = Locale.getDefault();
        return locale.toString();
    }

    /**
     * 获取AndroidManifest.xml的AppKey
     *
     * @return
     */
    public static String getAppKeyFromManifest(Context ctx) {
        String appKey = "";
        try {
            // A manifest without a meta-data block leaves metaData null, and the resulting
            // exception is caught and turned into the empty string.
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            appKey = TypeUtil.ObjectToString(appInfo.metaData.get(APPKEY));
        } catch (Exception e) {
            appKey = "";
            LogE(TAG, "AndroidManifest没有配置" + APPKEY);
        }
        return appKey;
    }

    /**
     * 获取AndroidManifest.xml的APP渠道
     *
     * @return
     */
    public static String getChannelFromManifest(Context ctx) {
        String appChannel = "";
        try {
            // This behaves like getAppKeyFromManifest, reading the DBT_CHANNEL entry instead.
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            appChannel = TypeUtil.ObjectToString(appInfo.metaData.get(APPCHANNEL));
        } catch (Exception e) {
            appChannel = "";
            LogE(TAG, "AndroidManifest没有配置:" + APPCHANNEL);
        }

        return appChannel;
    }

    /**
     * 获取APPKEY
     *
     * @return
     */
    public static String getAppKey(Context ctx) {
        String appKey = "";
        try {
            // Reads only the value stored by setAppKey; the manifest entry is not consulted here.
            appKey = SharedPreferencesUtil.getString(ctx, APPKEY, "");
        } catch (Exception e) {
            LogE(TAG, e.getMessage());
        }
        return appKey;
    }

    public static String getBuglyKey(Context ctx) {
        String buglyKey = "";
        try {
            buglyKey = SharedPreferencesUtil.getString(ctx, BUGLYKEY, "");
        } catch (Exception e) {
            LogE(TAG, e.getMessage());
        }
        return buglyKey;
    }

    public static String getUmengKey(Context ctx) {
        String umengKey = "";
        try {
            umengKey = SharedPreferencesUtil.getString(ctx, UMENGKEY, "");
        } catch (Exception e) {
            LogE(TAG, e.getMessage());
        }
        return umengKey;
    }

    /**
     * 获取APP渠道
     *
     * @return
     */
    public static String getAppChannel() {
        // With no application set, the method goes straight to the "unknow" fallback.
        final Context ctx = curApp();
        if (ctx != null) {

            // A channel stored earlier in preferences wins over the manifest, so after the first
            // successful read a changed manifest value is not picked up while the stored value
            // remains.
            String appChannel = SharedPreferencesUtil.getString(ctx, APPCHANNEL, "");
            if (!TextUtils.isEmpty(appChannel)) return appChannel;

            try {
                // The package name comes from getAppPkgName; if that returns null, the lookup
                // throws and lands in the catch below.
                ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(getAppPkgName(ctx), PackageManager.GET_META_DATA);
                appChannel = TypeUtil.ObjectToString(appInfo.metaData.get(APPCHANNEL));
                if (!TextUtils.isEmpty(appChannel)) {
                    // The first non-empty manifest channel is stored, so later calls are answered
                    // from preferences.
                    SharedPreferencesUtil.setString(ctx, APPCHANNEL, appChannel);
                    return appChannel;
                }
            } catch (Exception e) {
                LogE(TAG, "渠道异常：请在AndroidManifest.xml中配置：<meta-data android:name=\"" + APPCHANNEL + "\" android:value=\"渠道\"/>");
            }
        }
        // Returned when there is no application or no non-empty channel in either source.
        return "unknow";
    }

    /**
     * 设置APPKEY
     *
     * @param ctx
     * @param appKey
     */
    public static void setAppKey(Context ctx, String appKey) {
        try {
            // Exceptions are logged instead of being thrown, so a failed write leaves getAppKey
            // returning the previous value or the empty string.
            SharedPreferencesUtil.setString(ctx, APPKEY, appKey);
        } catch (Exception e) {
            LogE(TAG, e.getMessage());
        }
    }

    public static void setBuglyKey(Context ctx, String buglyKey) {
        try {
            SharedPreferencesUtil.setString(ctx, BUGLYKEY, buglyKey);
        } catch (Exception e) {
            LogE(TAG, e.getMessage());
        }
    }

    public static void setUmengKey(Context ctx, String umengKey) {
        try {
            SharedPreferencesUtil.setString(ctx, UMENGKEY, umengKey);
        } catch (Exception e) {
            LogE(TAG, e.getMessage());
        }
    }


    /**
     * These overloads without a tag log under TAG.
     */
    public static void LogD(final String msg) {
        UserApp.LogD(UserApp.TAG, msg);
    }

    public static void LogD(final String flag, final String msg) {
        DBTLogger.LogD(flag, msg);
    }

    public static void LogE(final String msg) {
        DBTLogger.LogE(TAG, msg);
    }

    public static void LogE(final String flag, final String msg) {
        DBTLogger.LogE(flag, msg);
    }

    public static void showToast(final Context context, final String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, final int duration) {
        // A null context falls back to the application, and when that is also null nothing is
        // shown.
        if (context == null) context = curApp();
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    public static boolean isBackground() {
        return isBackground;
    }

    public static Activity getTopAct() {
        // Returns the most recently created live activity, or null when none exists.
        return (activities != null && !activities.isEmpty() ? activities.get(0) : null);
    }

    public static List<Activity> getActivitiesList() {
        // The live list is returned, not a copy, so any change a caller makes affects getTopAct
        // and the lifecycle callbacks.
        return activities;
    }

    private void registerActivityLifecycleCallbacks() {
        curApp().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                LogD(TAG, activity.getClass().getName() + ", onActivityStopped");
                // The decrement comes before the check, so the stop of the last started activity
                // sets isBackground.
                count--;
                if (count == 0) {
                    LogD(TAG, ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                    isBackground = true;
                }
                payOnStop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogD(TAG, activity.getClass().getName() + ", onActivityStarted");
                // The check comes before the increment, so only the first start after a count of
                // zero raises the next-day event and clears isBackground.
                if (count == 0) {
                    BaseActivityHelper.onEventNextDayStart(curApp());
                    LogD(TAG, ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                    isBackground = false;
                }
                count++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LogD(TAG, activity.getClass().getName() + ", onActivitySaveInstanceState");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogD(TAG, activity.getClass().getName() + ", onActivityResumed");
                umengOnResume(activity);
                payOnResume(activity);
                appsflyerOnResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogD(TAG, activity.getClass().getName() + ", onActivityPaused");
                umengOnPause(activity);
                payOnPause(activity);
                appsflyerOnPause(activity);
            }

            @Override
            public void onActivityDestroyed(final Activity activity) {
                LogD(TAG, activity.getClass().getName() + ", onActivityDestroyed");
                if (activities != null) {
                    // Removing the destroyed activity keeps getTopAct from returning it.
                    activities.remove(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogD(TAG, activity.getClass().getName() + ", onActivityCreated");
                if (activities != null) {
                    // Inserting at index 0 keeps the list ordered newest first.
                    activities.add(0, activity);
                }
            }
        });
    }

    private ExecutorService cachedThreadPool = null;

    public ExecutorService getThreadPool() {
        // Creates the pool on first use with threads from a DBTThreadFactory named "dbt-sdk";
        // later calls return the same pool.
        if (cachedThreadPool == null) {
            ThreadFactory threadFactory = new DBTThreadFactory("dbt-sdk");
            cachedThreadPool = Executors.newCachedThreadPool(threadFactory);
        }
        return cachedThreadPool;
    }

    public boolean isInitSDKResult() {
        return initSDKResult;
    }

    public void setInitSDKResult(boolean initSDKResult) {
        this.initSDKResult = initSDKResult;
    }

    public static int getDesignMode(Context ctx) {
        Context pCtx = ctx;
        if (pCtx == null) pCtx = curApp();

        boolean needShenhe = false;
        if (needShenhe) {
            return TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(pCtx, "inreview"), 1);
        }
        return 0;
    }
}
