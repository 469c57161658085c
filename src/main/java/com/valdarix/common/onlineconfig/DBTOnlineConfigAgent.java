/*
 * Fetches a remote key/value configuration on a background schedule, stores it in
 * SharedPreferences, and answers lookups through an in-memory cache. init puts the request queue,
 * context and an empty cache on the singleton, and updateOnlineConfig builds request parameters
 * and starts a single-thread scheduled executor running SyncTask. Each run encrypts the parameters
 * into a GET query and blocks for the reply. It then decrypts the reply and, when the server's
 * code is "0", saves opsContents to preferences and clears the cache. getConfigParams checks the
 * cache first, then parses the saved JSON and caches what it finds. init must run before
 * updateOnlineConfig() without arguments, because that call reads the context and queue init set.
 */
package com.valdarix.common.onlineconfig;

import android.content.Context;
import android.net.Uri;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.valdarix.common.UserApp;
import com.valdarix.common.utils.AESCrypt;
import com.valdarix.common.utils.EncryptUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**-------------------------------------------------------
 * 在线配置代理，负责初始化在线配置功能，以及参数或状态维护
 * usage: DBTOnlineConfigAgent.init(context)
 *           .updateOnlineConfig();
 *
 * --------------------------------------------------------
 */
@Keep
public class DBTOnlineConfigAgent {

    public static final String TAG = "DBT-OnlineConfig";
    private static DBTOnlineConfigAgent instance = null;
    /**
     * 1800000 ms is 30 minutes. It is the first delay of a new schedule, used after a successful
     * sync or after RETRY_NUM failures in a row.
     */
    private static final long DELAY = 1800000;// 间隔半小时重复触发
    /**
     * Every schedule started here uses this as the gap between runs, so failed syncs are retried 5
     * seconds apart.
     */
    private static final long TRY_PERIOD = 5000;// 重试时候5秒尝试一次
    /**
     * restart() replaces the schedule with a DELAY-long wait once retryCount reaches this count.
     */
    private static final int RETRY_NUM= 10;

    // 本地shaperPrefence文件名
    private static String ONLINE_SP_KEY_NAME = "onlineSp";

    // 根据服务器返回数据生成的json数据,保存到sp中
    private static String ONLINE_SP_KEY_JSON = "onlineJson";

    private static final String webUrlBase = "http://config.example";
    private final static String webUrlBase_foreign = "http://config.example";
    private static final String actionUrl = "/opsQry/query.do";
    private static final int TIME_OUT = 10000;

    /**
     * Set by init. updateOnlineConfig() without arguments reads this field and context, so init
     * must come first.
     */
    private RequestQueue requestQueue;
    private Context context;
    /**
     * Cache from key to value for getConfigParams. init replaces it with an empty map, and a
     * successful parse clears it so that the next lookup rereads the saved JSON.
     */
    private ConcurrentHashMap<String, String> cashMap;

    /**
     * 单例，禁止外部创建
     *
     */
    private DBTOnlineConfigAgent() {

    }

    /**
     * Creates the singleton lazily and checks again inside the class lock, so two threads racing
     * here build only one object.
     */
    public static DBTOnlineConfigAgent instance() {
        if (instance == null) {
            synchronized (DBTOnlineConfigAgent.class) {
                if (instance == null) {
                    instance = new DBTOnlineConfigAgent();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化单例对象
     *
     * @param apContext 上下文
     * @return init() 以及 updateOnlineConfig()可以链式调用
     */
    public static DBTOnlineConfigAgent init(Context apContext) {
        return init(apContext, VolleySingleton.getInstance(apContext).getRequestQueue());
    }

    /**
     * Each call reuses the singleton but overwrites the queue and context, and swaps in an empty
     * cache, so values cached earlier are dropped.
     */
    public static DBTOnlineConfigAgent init(Context apContext, RequestQueue queue) {
        instance = instance();
        instance.requestQueue = queue;
        instance.context = apContext;
        instance.cashMap = new ConcurrentHashMap<String, String>();
        return instance;
    }

    /**
     * 更新在线参数，可以链式调用
     * 默认使用UserApp.getAppKey()获取的key作为userKey
     * 默认使用UserApp.getAppChannel()获取的渠道作为appChannel
     * 默认使用当前app版本号作为userCurVersion
     *
     * @return 更新在线参数，可以链式调用
     */
    public DBTOnlineConfigAgent updateOnlineConfig() {
        // Empty strings make createRequstBean fall back to the app key, the channel and the
        // installed version name.
        return updateOnlineConfig("", "", "");
    }

    /**
     * 更新在线参数，可以链式调用
     * @param userKey 用于服务器群控，
     *                如果为空，则默认使用UserApp.getAppKey()获取的key作为userKey
     * @param appChannel 用于服务器群控，
     *                   如果为空，则默认使用UserApp.getAppChannel()获取的渠道作为appChannel
     * @param userCurVersion 用于服务器群控，
     *                       如果为空，则默认使用当前app版本号作为userCurVersion
     * @return 更新在线参数，可以链式调用
     */
    public DBTOnlineConfigAgent updateOnlineConfig(String userKey, String appChannel, String userCurVersion) {
        // The first run starts at once (delay 0). Each call creates its own executor, so every
        // call starts a separate sync loop.
        startRun(context, requestQueue, createRequstBean(context, userKey, appChannel, userCurVersion), 0, TRY_PERIOD);
        return instance();
    }

    /**
     * Sends the caller's map unchanged and skips the defaults that createRequstBean would fill in.
     */
    public DBTOnlineConfigAgent updateOnlineConfig(Context apContext, RequestQueue queue, Map<String, String> requstBean) {
        startRun(apContext, queue, requstBean, 0, TRY_PERIOD);
        return instance();
    }

    /**
     * 获取在线配置参数
     *
     * @param key 参数key
     * @return 在线配置数据
     */
    public static String getConfigParams(String key) {
        String result = "";
        UserApp.LogD(TAG, "获取到数据 key：" + key);
        try {
            if (instance().cashMap == null) {
                instance().cashMap = new ConcurrentHashMap<String, String>();
            }
            // A cached empty string is also a hit, so a key that was missing on its first read
            // returns "" until a sync clears the cache.
            if (instance().cashMap.containsKey(key)) {
                result = instance().cashMap.get(key);
                return result;
            }
            // Reads preferences through UserApp.curApp() rather than the context passed to init.
            SharedPreferences sp = getSharedPreferences(UserApp.curApp());

            // 将onlineJson字符串先转换成json数据 ---> 然后根据key获取value数据
            String json = sp.getString(ONLINE_SP_KEY_JSON, "");
            // Skips parsing when nothing has been saved yet or the saved object is empty, and
            // result stays "".
            if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
                JsonParser parser = new JsonParser();
                JsonObject object = (JsonObject) parser.parse(json);
                JsonElement valueElement = object.get(key);

                // Primitives return their plain text, so a saved {"a":5} gives "5" for key "a".
                // Objects and arrays return their JSON text, so {"b":[1,2]} gives "[1,2]" for key
                // "b".
                if (valueElement != null && valueElement.isJsonPrimitive()) {
                    result = valueElement.getAsString();
                } else if (valueElement != null) {
                    result = valueElement.toString();
                } else {
                    UserApp.LogD(TAG, "没有配置参数");
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged. Result stays "" and is still cached below.
            UserApp.LogD(TAG, "获取数据报错" + e);
        }
        // Caches every lookup, including "", so later calls for the same key skip preferences.
        if (result != null && key != null) {
            instance().cashMap.put(key, result);
        }
        UserApp.LogD(TAG, String.format("获取参数 (%s=%s)", key, result == null ? "" : result));
        return result;
    }

    /**
     * 保存字符串到sp中
     *
     * @param apContext context
     * @param key key
     * @param value value
     */
    private void saveJsonToSP(Context apContext, String key, String value) {
        SharedPreferences sp = getSharedPreferences(apContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit() writes synchronously. It is called from the sync worker thread, not from the
        // caller of updateOnlineConfig.
        editor.commit();
    }

    /**
     * 封装服务器数据请求
     *
     * @param apContext  上下文
     * @param userKey  user ID
     * @param appChannel 渠道
     * @param userCurVersion 当前版本号
     *
     * @return requestbean
     */
    private Map<String, String> createRequstBean(Context apContext, String userKey, String appChannel, String userCurVersion) {

        // The only checked failure here is getPackageInfo's NameNotFoundException, which is
        // rethrown unchecked.
        try {
            //通过渠道管理
            String umKey = UserApp.getAppKey(apContext);
            //当前版本号
            PackageInfo pInfo = apContext.getPackageManager().getPackageInfo(apContext.getPackageName(), 0);
            String curVerName = pInfo.versionName;

            String umChannel = UserApp.getAppChannel();

            // A non-empty argument overrides its default. For example, appChannel "" keeps
            // UserApp.getAppChannel(), while "beta" replaces it.
            umKey = !TextUtils.isEmpty(userKey) ? userKey : umKey;
            umChannel = !TextUtils.isEmpty(appChannel) ? appChannel : umChannel;
            curVerName = !TextUtils.isEmpty(userCurVersion) ? userCurVersion : curVerName;

            Map<String, String> requstBean = new HashMap<String, String>();
            // These keys make up the JSON that syncGetOnlineData encrypts into the query.
            requstBean.put("dbtid", umKey);
            requstBean.put("pkg", apContext.getPackageName());
            requstBean.put("chnl", umChannel);
            requstBean.put("appVer", curVerName);
            requstBean.put("devType", "1");
            requstBean.put("osVer", String.valueOf(Build.VERSION.SDK_INT));

            return requstBean;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("没有UMENG_APPKEY");
        }
    }

    /**
     * 启动后台线程定时去进行同步网络数据
     * delay:一开始延时时间
     * period:间隔多久去执行一次数据更新
     *
     * @param apContext context
     * @param queue queue
     * @param requstBean requstBean
     * @param delay 一开始延迟的时间
     * @param period 执行两次子线程之间的间隔
     */
    private void startRun(Context apContext, RequestQueue queue, Map<String, String> requstBean, long delay, long period) {
        // One thread per schedule. restartRun shuts this executor down and creates a new one for
        // the next delay.
        ScheduledExecutorService ex = Executors.newScheduledThreadPool(1);
        SyncTask st = new SyncTask(ex, apContext, queue, requstBean);
        // With a fixed delay, the next run starts TRY_PERIOD ms after the previous run ends, and a
        // run can block for up to TIME_OUT waiting for the reply.
        ex.scheduleWithFixedDelay(st, delay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * 重启 间隔延时触发时间
     * @param ex timer
     * @param context context
     * @param queue queue
     * @param requstBean  requstBean
     * @param delay 间隔延时触发时间
     * @param period period
     */
    private void restartRun(ScheduledExecutorService ex, Context context, RequestQueue queue, Map<String, String> requstBean, long delay, long period) {
        // shutdown() cancels later runs on the old executor but lets the current run finish, so it
        // is safe to call it from inside that run.
        stopRun(ex);
        startRun(context, queue, requstBean, delay, period);
    }

    /**
     * 停止定时触发任务
     * @param timer timer
     */
    private void stopRun(ScheduledExecutorService timer) {
        timer.shutdown();
    }

    /**
     * sync task 同步网络数据
     *
     */
    class SyncTask extends TimerTask {

        private Context ctx;
        /**
         * Counts failures in a row for this task. It is reset after a success and after reaching
         * RETRY_NUM.
         */
        private int retryCount;
        private RequestQueue queue;
        private ScheduledExecutorService timer;
        private Map<String, String> requstBean;

        public SyncTask(ScheduledExecutorService timer, Context apContext, RequestQueue queue, Map<String, String> requstBean) {
            this.ctx = apContext;
            this.timer = timer;
            this.queue = queue;
            this.requstBean = requstBean;
        }

        /**
         * 进行网络数据同步
         * 同步失败，进行RETRY_NUM次重试 否则则按照正常间隔进行定时同步
         * 同步成功，用新的时间间隔重新启动新的服务进行服务
         */
        @Override
        public void run() {
            try {
                String rawData = syncGetOnlineData(ctx, queue, requstBean);
                String result = parseResultData(ctx, rawData);
                // "0" comes back only when the server code was "0" and opsContents was saved. Any
                // other result is treated as a failed sync and retried.
                if ("0".equals(result)) {
                    // 1800000 / 60000 = 30. The value is used only in the log text.
                    int delayMiu = (int) (DELAY / (1000 * 60));
                    UserApp.LogD(TAG, "同步成功," + delayMiu + "分钟后再次同步,数据=" + rawData);
                    //成功 就使用 间隔半小时触发

                    retryCount = 0;
                    // Replaces this schedule with one whose first run is DELAY later. That run
                    // then repeats every TRY_PERIOD until the next success restarts the cycle.
                    restartRun(timer, ctx, queue, requstBean, DELAY, TRY_PERIOD);
                } else {
                    restartByNetErrResult();
                }
            } catch (InterruptedException e) {
                restartByException(e);
            } catch (ExecutionException e) {
                restartByException(e);
            } catch (TimeoutException e) {
                restartByException(e);
            } catch (Exception e) {
                UserApp.LogD(TAG, "同步程序异常，err:" + e);
                stopRun(timer);
            }
        }

        private void restartByException(Exception e) {
            if (e != null) UserApp.LogD(TAG, "同步失败，err:" + e.getMessage());
            restart();
        }

        private void restartByNetErrResult() {
            UserApp.LogD(TAG, "json解析数据为空，准备重试");
            restart();
        }


        /**
         * Below RETRY_NUM nothing is rescheduled, and the current schedule simply runs again
         * TRY_PERIOD later. For example, failures 1 to 9 retry every 5 seconds, while the tenth
         * resets the count and waits 30 minutes.
         */
        private void restart() {
            retryCount++;
            UserApp.LogD(TAG, "同步失败，重试runCount:" + retryCount + "--当前时间:" + System.currentTimeMillis());
            if (retryCount >= RETRY_NUM) {
                UserApp.LogD(TAG, "同步失败，重复" + retryCount + "次，然后间隔"+ DELAY +"毫秒在开始同步");
                retryCount = 0;
                //开启新的服务
                //第一次延时时间是：delay
                restartRun(timer, ctx, queue, requstBean, DELAY, TRY_PERIOD);
            }
        }
    }

    /**
     * 在线数据同步访问网络并且获取数据
     *
     *
     * @param context context
     * @param queue queue
     * @param requstBean requestbean
     *
     * @return json string
     *
     * @throws InterruptedException interrupted exception
     * @throws ExecutionException execution exception
     * @throws TimeoutException timeout exception
     */
    private String syncGetOnlineData(Context context, RequestQueue queue, Map<String, String> requstBean) throws InterruptedException, ExecutionException, TimeoutException {
        RequestFuture<String> future = RequestFuture.newFuture();
        String json = new Gson().toJson(requstBean);
        // The query carries a fixed scVer of 3 and the encrypted, URI-encoded JSON of requstBean.
        String query = "?" + "scVer" + "=" + 3 + "&" + "ENCODE_DATA" + "="
                + Uri.encode(EncryptUtil.DBT_EasyEncrypt(json));
        // The future acts as both the success and the error listener, so a Volley error comes back
        // from get() as ExecutionException.
        StringRequest request = new StringRequest(Request.Method.GET, getFullUrl(actionUrl) + query, future, future);
        queue.add(request);
        // Blocks the worker thread for up to TIME_OUT (10 s). A slower reply throws
        // TimeoutException, which SyncTask retries.
        String rawData = future.get(TIME_OUT, TimeUnit.MILLISECONDS);

        // The reply body arrives encrypted, and decrypting it gives the JSON text that
        // parseResultData reads.
        String finalResult = AESCrypt.decrypt(rawData, "AES_KEY_16_CHARS", "0000000000000000");
        UserApp.LogD(TAG, "json解密成功：" + finalResult);
        return finalResult;
    }

    /**
     * 拼接完整url
     * @param url 传递的url
     * @return 拼接完整的url
     */
    private String getFullUrl(String url) {
        return UserApp.isForeignChannel(context) ? webUrlBase_foreign + url : webUrlBase + url;
    }


    /**
     * 根据网络获取json数据
     * 根据数据进行解析
     * 保存到SP中共他地方调用
     *
     * @param context context
     * @param rawData rawData
     * @return 处理结果  0：返回成功 ，-1：返回失败
     */
    private String parseResultData(Context context, String rawData) {
        // Stays "-1" unless every step below succeeds. A body that is not an object, a missing or
        // non-primitive code, or a missing opsContents all count as failure.
        String flag = "-1";

        try {
            JsonParser parser = new JsonParser();
            JsonElement result = parser.parse(rawData);
            JsonObject obj = result.getAsJsonObject();
            JsonElement codeElement = obj.get("code");
            if (codeElement.isJsonPrimitive()) {
                JsonPrimitive codePrimitive = codeElement.getAsJsonPrimitive();
                String code = codePrimitive.getAsString();
                if ("0".equals(code)) {//0 服务器返回成功
                    // If opsContents is missing or is not an object, the cast or toString()
                    // throws. The catch below turns that into "-1".
                    JsonObject parmas = (JsonObject) obj.get("opsContents");
                    saveJsonToSP(context, ONLINE_SP_KEY_JSON, parmas.toString());
                    if (instance().cashMap != null) {
                        // Clearing after the save makes the next getConfigParams call reread the
                        // new JSON from preferences.
                        instance().cashMap.clear();
                    }
                    flag = "0";
                }
            }
        } catch (Exception e) {
            UserApp.LogD(TAG, "同步程序异常，返回数据解析异常:" + e);
        }
        return flag;
    }

    /**
     * 根据key返回SharedPreferences
     * @param context context
     * @return SharedPreferences
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        // Both the save and getConfigParams go through this, so reads and writes use the same
        // preferences file.
        return context.getSharedPreferences(ONLINE_SP_KEY_NAME, Context.MODE_PRIVATE);
    }

}
