/*
 * Collects app event counts and durations in memory, saves them to a local SQLite store and
 * uploads them in batches to a statistics server from a repeating background task. Callers run
 * init first to supply the context, request queue and thread pool, then startRun to begin polling.
 * onEvent merges each call into an in-memory map keyed by event, label and day. Each poll writes
 * that map to the database, picks one batch, stamps it with a shared batch id, posts it encrypted
 * and deletes it when the server answers code "0". A successful poll stops its scheduler and
 * starts a new one after the configured delay, while fifteen failed polls start one after a
 * minute.
 */
package com.valdarix.common.statistic;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.valdarix.common.BaseActivityHelper;
import com.valdarix.common.UserApp;
import com.valdarix.common.onlineconfig.DBTOnlineConfigAgent;
import com.valdarix.common.utils.EncryptUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 处理事件统计对外类
 */
@Keep
public class DBTStatisticsAgent {
	/**
	 * Tag passed to UserApp.LogD for every message written by log.
	 */
	public static final String TAG = "DBT-Statistics";

	/**
	 * Created lazily by instance(); init reuses the same object and fills in its fields.
	 */
	private static DBTStatisticsAgent instance;
	private static final Object lock = new Object();
	/**
	 * Set to true by the first SyncTask run that finds dao present, and reset by checkInited when
	 * dao is null; until it is true, onEvent only updates the cache and never triggers a database
	 * flush.
	 */
	private	boolean threadRotated = false;
	private static final String actionUrl = "/eventUp/report.do";

	private static final String webUrlBase ="http://stats.example" ;
	private static final String webUrlBase_foreign = "http://stats.example" ;//暂无国外
	/**
	 * Fixed delay in ms between runs of one scheduler, so a failed run is retried about 2 s after
	 * it ends.
	 */
	private static final long TRY_PERIOD = 2000; // 轮询周期
	/**
	 * Default 3 minute wait before the next scheduler after a success, replaced by the "eventfreq"
	 * online parameter when that parses as an integer.
	 */
	private static final long TRY_DELAY_SUCCESS = 3 * 60 * 1000;// 成功后，再次轮询间隔
	private static final long TRY_DELAY_FAIL = 1 * 60 * 1000;// 失败后，再次轮询间隔
	/**
	 * Failed runs allowed per scheduler; on the 15th the scheduler is shut down and a new one
	 * starts after TRY_DELAY_FAIL.
	 */
	private static final long TRY_FAIL_MAX_COUNT =  15; // 失败最大次数
	/**
	 * Upper bound on rows read from the database for one batch.
	 */
	private static final int MAX_QUERY_DB_SIZE = 100; // 最大查询数据库数量
	/**
	 * Once polling is active, the 11th onEvent call since the last flush submits InsertToDBTask.
	 */
	private static final int MAX_CACHE_SIZE = 10; // 最大缓存数量
	/**
	 * Milliseconds syncDataToNet waits for the server reply.
	 */
	private static final int TIME_OUT = 10 * 1000; // 10s
	/**
	 * Status given to every new bean and used as the filter in all three database queries.
	 */
	private static final int STATUS_NEW = 1;    // 新建状态

	/**
	 * Key is event_id + label + yyyyMMdd, so a null label becomes the text "null" in the key; read
	 * and written by callers of onEvent, by the poll thread and by InsertToDBTask.
	 */
	private ConcurrentHashMap<String, StatisticsBean> caheMap; // 缓存map
	private StatisticSQLiteHelper dao; // 数据库操作类
	/**
	 * Batches of rows from earlier failed uploads, grouped by their batch id (upid); each poll
	 * removes and sends one group.
	 */
	private HashMap<String, ArrayList<StatisticsBean>> failUpCach; // 上传失败的缓存数据
	private RequestQueue queue;
	private Gson gson; // json转换类
	private ExecutorService cachedThreadPool;
	private Context context;
	private InsertToDBTask insertToDBTask;
	/**
	 * onEvent calls since the last flush; reset by checkInsertToDB and syncDataToDB.
	 */
	private int eventNum; // 事件触发统计记数

	private DBTStatisticsAgent() {
	}

	public static DBTStatisticsAgent instance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DBTStatisticsAgent();
				}
			}
		}
		return instance;
	}

	/**
	 * 入口函数 在子线程中初始化 application
	 */
	public static DBTStatisticsAgent init(Context context, RequestQueue queue, ExecutorService cachedThreadPool) {
		// Every call overwrites context, queue and pool and creates a new dao, so a repeated init
		// replaces the earlier setup.
		instance = DBTStatisticsAgent.instance();
		instance.context = context;
		instance.queue = queue;
		instance.cachedThreadPool = cachedThreadPool;
		instance.initDao(context);
		instance.log("初始化完成");
		return instance;
	}
	/**
	 * 事件统计简单入口
	 */
	public static void onEvent(String event_id) {
		DBTStatisticsAgent.onEvent(event_id, null);
	}

	/**
	 * 事件统计简单入口
	 */
	public static void onEvent(String event_id, String label) {
		DBTStatisticsAgent.onEvent(event_id, label, 1);
	}

	/**
	 * 事件统计简单入口
	 */
	public static void onEvent(String event_id, int times) {
		DBTStatisticsAgent.onEvent(event_id, null, times);
	}

	/**
	 * 事件统计完全入口函数
	 */
	public static void onEvent(String event_id, String label, int times) {
		DBTStatisticsAgent.instance().log("触发事件统计onEvent  event_id(事件ID)/label(事件名称)/n(事件次数)："+event_id +"/"+label+"/"+times);
		DBTStatisticsAgent.onEvent(event_id, label, times, 0);
	}

	/**
	 * 时长事件简单入口
	 */
	public static void onEventDuration(String event_id, long ms) {
		DBTStatisticsAgent.onEventDuration(event_id, null, ms);
	}

	/**
	 * 时长事件完全入口
	 */
	public static void onEventDuration(String event_id, String label, long ms) {
		DBTStatisticsAgent.instance().log("触发时长统计onEventDuration  event_id(事件ID)/label(事件名称)/ms(时长)："+event_id +"/"+label+"/"+ms);
		DBTStatisticsAgent.onEvent(event_id, label, 1, ms);
	}

	/**
	 * Example: onEvent("a","b",2) then onEventDuration("a","b",500) on the same day give one bean
	 * with times 3 and du 500; on the next day the key differs, so a new bean with a new uuid is
	 * made.
	 */
	private static void onEvent(String event_id, String label, int times, long ms) {
		String nowDate = instance().getNowYYYYMMDD();
		String key = event_id + label + nowDate;
		StatisticsBean cache = instance().getCache(key);
		if (cache != null) {
			// A null count or duration on a cached bean counts as absent, so the new value alone
			// is stored.
			cache.setTimes(cache.getTimes() != null ? times + cache.getTimes() : times);
			cache.setDu(cache.getDu() != null ? ms + cache.getDu() : ms);
		} else {
			cache = instance().createBaseBean(event_id, label, nowDate);
			cache.setTimes(times);
			cache.setDu(ms);
			instance().putCache(key, cache);
		}
		//判断定时器是否已经运行
		if(instance.threadRotated){
			// Rebuilds dao from the current app context if it is null.
			instance().checkAndInit(UserApp.curApp()); //前提没有初始化
			instance().checkInsertToDB();
		}

	}

	private void log(String msg) {
		UserApp.LogD(TAG, msg);
	}

	/**
	 * 初始化db
	 */
	private void initDao(Context context) {
		dao = new StatisticSQLiteHelper(context, null);
		// Any exception while opening or setting up the database is dropped; dao stays assigned,
		// so checkInited still returns true.
		try {
			SQLiteDatabase db = dao.getWritableDatabase();
			dao.init(db, new StatisticsDao());
		} catch (Exception e) {
		}
	}

	/**
	 * Only a null dao counts as not initialised.
	 */
	private boolean checkInited() {
		if (dao == null) {
			threadRotated = false;
			return false;
		}
		return true;
	}

	/**
	 * 检查并将缓存数据执行写入数据库操作
	 */
	private void checkInsertToDB() {
		// With MAX_CACHE_SIZE 10 the counter passes the limit on the 11th call, the task is queued
		// and the counter goes back to 0.
		eventNum++;
		if (eventNum > MAX_CACHE_SIZE) {
			log("点击次数超过阈值" + MAX_CACHE_SIZE);
			if (insertToDBTask == null) {
				// One InsertToDBTask is reused for every submission.
				insertToDBTask = new InsertToDBTask();
			}
			// Runs on the pool given to init, so the database write happens off the caller's
			// thread.
			cachedThreadPool.execute(insertToDBTask);
			eventNum = 0;
		}
	}

	/**
	 * 检查否，是否有初始化，没有则进行初始化操作
	 */
	private void checkAndInit(Context context) {
		if (!checkInited()) {
			initDao(context);
		}
	}

	/** 构造统计数据基类信息 */
	private StatisticsBean createBaseBean(String event_id, String label, String nowDate) {
		StatisticsBean cache = new StatisticsBean();
		cache.setUuid(createUUID());
		cache.setEvent(event_id);
		cache.setLabel(label);
		cache.setTstamp(System.currentTimeMillis());
		cache.setDate(nowDate);
		cache.setStatus(STATUS_NEW);
		cache.setVer(getVerName(UserApp.curApp()));

		return cache;
	}

	/** 获取本地程序的版本号名称 */
	private String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			log("获取版本号versionName异常");
		}
		return verName;
	}

	/**
	 * 构造uuid
	 */
	private String createUUID() {
		// Gives 32 hex characters; used both as each bean's uuid and as a batch's upid.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 * 构建当前日期的yyyyMMdd
	 */
	@SuppressWarnings("deprecation")
	private String getNowYYYYMMDD() {
		// The day is always taken in GMT+8, whatever the device time zone is.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
		int year = calendar.get(Calendar.YEAR);// 获取当前时间年月日
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Month is shifted from Calendar's zero-based value; for year Y, month 3, day 7 this gives
		// Y*10000 + 307, an eight-digit string.
		int date = year * 10000 + month * 100 + day;
		return date + "";
	}

	/**
	 * 缓存
	 */
	private void putCache(String key, StatisticsBean cache) {
		if (caheMap == null) {
			caheMap = new ConcurrentHashMap<String, StatisticsBean>();
		}
		caheMap.put(key, cache);
	}

	/**
	 * 获取事件数据Bean，在缓存中
	 */
	private StatisticsBean getCache(String key) {
		// On the first call the map is created and null is returned, so onEvent builds a new bean.
		if (caheMap == null) {
			caheMap = new ConcurrentHashMap<String, StatisticsBean>();
		} else {
			return caheMap.get(key);
		}
		return null;
	}

	/**
	 * 启动轮询事务，主程序由此调用
	 */
	public void startRun(Context context) {
		log("开始启动上报");
		// First run starts at once, then every TRY_PERIOD ms, using the context stored by init.
		startRun(0, TRY_PERIOD);
	}

	/**
	 * 开始轮询事务
	 *
	 * @param delay
	 *            轮询启动的延迟
	 * @param period
	 *            轮询周期
	 */
	private void startRun(long delay, long period) {
		// Each call makes its own single-thread scheduler; SyncTask shuts it down before starting
		// the next, so one chain of schedulers runs at a time.
		final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
		// Device and app fields are built once per scheduler; doJob replaces uuid, appVer and data
		// on each run.
		SyncTask task = new SyncTask(timer, createRequestBean(context));
		timer.scheduleWithFixedDelay(task, delay, period, TimeUnit.MILLISECONDS);
	}

	/** 失败15次，开始另外一次轮询 */
	private void restartRunByFail() {
		log("失败了" + TRY_FAIL_MAX_COUNT + "次后，延迟：" + TRY_DELAY_FAIL + "再次轮询");
		startRun(TRY_DELAY_FAIL, TRY_PERIOD);
	}

	/** 发送数据成功之后开始另外一次轮询 */
	private void restartRunSuccess() {
		long period = getPeriod();
		log("成功后延迟：" + period + "再次轮询");
		startRun(period, TRY_PERIOD);
	}

	/**
	 * 轮询时间<br>
	 * 如果在线参数获取失败直接使用默认的3min，否则使用当前在线参数设置的时间来处理
	 */
	private long getPeriod() {
		long period = TRY_DELAY_SUCCESS;

		// Value is in minutes, so "5" gives 300000 ms; an empty or non-numeric value keeps the 3
		// minute default.
		String eventfreq = DBTOnlineConfigAgent.getConfigParams("eventfreq"); // 以分钟为单位
		if (!TextUtils.isEmpty(eventfreq)) {
			log("获取在线参数的轮询时间(分钟)：" + eventfreq);
			try {
				int minutes = Integer.valueOf(eventfreq);
				period = minutes * 60 * 1000;
			} catch (Exception e) {
				log("在线参数转换失败：" + eventfreq);
			}
		}
		return period;
	}

	/**
	 * Volley 操作句柄
	 */
	private RequestQueue getQueue() {
		// Falls back to the shared Volley queue when init received null.
		return queue == null ? VolleySingleton.getInstance(context).getRequestQueue() : queue;
	}

	/**
	 * gson
	 */
	private Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	private boolean checkNetConnection() {
		return isConnectingToInternet(UserApp.curApp());
	}

	/**
	 * 将当前缓存map写到数据库中，联网时清理缓存
	 *
	 * @param netConnection 是否联网
	 */
	private void syncDataToDB(boolean netConnection) {
		// Writes a snapshot of the cache. Online, the snapshot's keys are removed from the cache
		// after copying. Offline, the cache keeps its entries and each poll writes their current
		// totals again.
		if (caheMap != null && !caheMap.isEmpty()) {
			log("将缓存写入到本地DB cache size:" + caheMap.size());
			Map<String, StatisticsBean> temp = new HashMap<String, StatisticsBean>();
			temp.putAll(caheMap);
			if (netConnection) {
				caheMap.keySet().removeAll(temp.keySet());
				log("网络可连接，清理缓存");
			}
			dao.insertOrReplaceInTx(temp.values());
			// The cache has just been persisted, so the flush counter starts over.
			eventNum = 0;
		}
	}

	/** 查询当前同步至服务器的数据 */
	private ArrayList<StatisticsBean> getNeedSyncDataByDB() {
		List<StatisticsBean> syncList = null;
		// 上传失败Map有数据的时候优先处理
		if (failUpCach != null && !failUpCach.isEmpty()) {
			Iterator<String> it = failUpCach.keySet().iterator();
			if (it.hasNext()) {
				String key = it.next();
				log("发现有上传不成功的缓存数据key：" + key);
				syncList = failUpCach.remove(key);
				log("发现有上传不成功的缓存数据条数：" + syncList.size());
				return (ArrayList<StatisticsBean>) syncList;
			}

		}
		// 初始化
		syncList = new ArrayList<StatisticsBean>();
		// 优先从本地查找上传失败的数据，为空的话，从本地取上一个版本的数据，为空的再从本地取待同步的数据
		List<StatisticsBean> failList = dao.queryBuilderUpFail(STATUS_NEW);
		if (failList != null && !failList.isEmpty()) {
			log("查询本地DB上传不成功的数据条数：" + failList.size());
			if (failUpCach == null) {
				failUpCach = new HashMap<String, ArrayList<StatisticsBean>>();
			}
			String firstKey = "";
			for (StatisticsBean bean : failList) {
				if (TextUtils.isEmpty(firstKey)) {
					firstKey = bean.getUpid();
				}
				if (failUpCach.containsKey(bean.getUpid())) {
					failUpCach.get(bean.getUpid()).add(bean);
				} else {
					ArrayList<StatisticsBean> tempList = new ArrayList<StatisticsBean>();
					tempList.add(bean);
					failUpCach.put(bean.getUpid(), tempList);
				}
			}
			syncList = failUpCach.remove(firstKey);
		} else {
			// Only rows carrying the same version as the first row are kept, so a batch holds one
			// version to match the single appVer sent with it.
			List<StatisticsBean> lastVerList = dao
					.queryBuilderLastVer(STATUS_NEW, MAX_QUERY_DB_SIZE, getVerName(UserApp.curApp()));
			if (lastVerList != null && !lastVerList.isEmpty()) {
				log("发现上一版本有没有上传的数据(最大条数" + MAX_QUERY_DB_SIZE + ")条数:" + lastVerList.size());
				String firstLastVer = "";
				for (StatisticsBean bean : lastVerList) {
					if (TextUtils.isEmpty(firstLastVer)) {
						firstLastVer = bean.getVer();
						log("上一版本的版本号:" + firstLastVer);
					}
					if (bean.getVer().equals(firstLastVer)) {
						syncList.add(bean);
					}
				}
			} else {
				// Otherwise up to 100 rows still in STATUS_NEW are read.
				syncList = dao.queryBuilder(STATUS_NEW, MAX_QUERY_DB_SIZE); // 如果是空，则读取本地状态为1的待同步数据
				log("查询本地DB未上传的数据条数(最大条数" + MAX_QUERY_DB_SIZE + ")：" + syncList.size());
			}
			if (syncList != null && !syncList.isEmpty()) {
				log("最终准备上报的数据条数(最大条数" + MAX_QUERY_DB_SIZE + ")：" + syncList.size());
				// The new batch id is saved on every row before the upload, so after a failed
				// upload queryBuilderUpFail can find these rows and resend them with the same id.
				String upid = createUUID();
				for (StatisticsBean bean : syncList) {
					bean.setUpid(upid);
					// 只修正非空且不是yyyyMMdd格式的日期
					if (TextUtils.isEmpty(bean.getDate()) || bean.getDate().matches("[0-9]{8}")) {
						continue;
					}
					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
					calendar.setTimeInMillis(bean.getTstamp() == null ? System.currentTimeMillis() : bean.getTstamp());
					int year = calendar.get(Calendar.YEAR);// 获取当前时间年月日
					int month = calendar.get(Calendar.MONTH) + 1;
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int date = year * 10000 + month * 100 + day;
					String dateStr = date + "";
					bean.setDate(dateStr);
				}
				dao.insertOrReplaceInTx(syncList); // 保存上传批次号
			}
		}

		log("准备上传的数据条数：" + syncList.size());
		// Always returns an ArrayList, copying the rows if needed.
		return syncList instanceof ArrayList ? (ArrayList<StatisticsBean>) syncList : new ArrayList<StatisticsBean>(syncList);
	}

	/**
	 * 删除指定list数据
	 */
	private void delListDataByDB(List<StatisticsBean> list) {
		dao.deleteInTx(list);
	}

	private String parseResultData(String jsonData) {
		// Stays "-1" when the body is not JSON or has no "code"; doJob treats only "0" as success.
		String result = "-1";
		try {
			result = new JSONObject(jsonData).optString("code", result);
		} catch (Exception e) {
			log("同步程序异常，返回数据解析异常:" + e);
		}

		return result;
	}

	/**
	 * 上传至统计服务器
	 *
	 * @param rqStatisBean
	 * @throws Exception
	 */
	private String syncDataToNet(RqStatisBean rqStatisBean) throws Exception {
		log("开始上传到服务器");
		// The future serves as both response and error listener and blocks the poll thread for up
		// to TIME_OUT; a Volley error surfaces as ExecutionException and a late reply as
		// TimeoutException.
		final RequestFuture<String> future = RequestFuture.newFuture();
		DBTStringRequest request = new DBTStringRequest(Request.Method.POST, getFullUrl(actionUrl),
				getParamsMapSimple(rqStatisBean), future, future);
		getQueue().add(request);
		String result = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
		log("服务器返回：" + result);
		return result;
	}

	/**
	 * 将 requestBean 对象加密封装到map
	 */
	private HashMap<String, String> getParamsMapSimple(RqStatisBean rqBean) throws Exception {
		String json = getGson().toJson(rqBean, RqStatisBean.class);
		log("入参json：" + json);
		// The request carries "statVer"="3.0", the encrypted JSON under ENCODE_DATA and the MD5 of
		// the plain JSON under "sign".
		return getHttpHeardToJson(json, "3.0", "statVer");
	}

	private HashMap<String, String> getHttpHeardToJson(String json, String verValue, String verKey) throws Exception {
		HashMap<String, String> parama = new HashMap<String, String>();
		parama.put(verKey, verValue);
		parama.put("ENCODE_DATA", EncryptUtil.DBT_DynamicEncrypt(json));
		parama.put("sign", EncryptUtil.getMD5String(json));
		log("加密后：" + parama.toString());
		return parama;
	}

	/** 统计地址 */
	private String getFullUrl(String url) {
		if (UserApp.isForeignChannel(context)) {
			log("地址：http://stats.example");
			return webUrlBase + url;
		} else {
			log("地址：http://stats.example");
			return webUrlBase + url;// 如果是国外用户，也上传到国内
		}
	}

	/**
	 * 构造请求公共参数 requestBean
	 */
	private RqStatisBean createRequestBean(Context ctx) {
		// If the channel lookup throws, null is returned; a later exception returns the bean with
		// only the fields set so far.
		RqStatisBean requstBean = null;
		try {
			String appCHL = UserApp.getAppChannel();
			requstBean = new RqStatisBean();
			requstBean.setDbtid(UserApp.getAppKey(context));
			requstBean.setPkg(ctx.getPackageName());
			requstBean.setChnl(appCHL);
			requstBean.setDevType("1");
			requstBean.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
			requstBean.setDeviceId(UserApp.getDeviceId(false));
			requstBean.setAdrid(UserApp.getAndroidId());
			requstBean.setImei(UserApp.getIMEI());
			requstBean.setImsi(UserApp.getIMSI());
			requstBean.setDevsn(UserApp.getCpuId());
			requstBean.setMac(UserApp.getLocalMacAddress(null));
			int fristPlayTime = BaseActivityHelper.getFirstPlayTime(context);
			requstBean.setFstTime(fristPlayTime);
			String installVersion = BaseActivityHelper.getInstallVersion(context);
			requstBean.setInstallVer(installVersion);
		} catch (Exception e) {
			log("构建requestBean出错，" + e.getMessage());
		}

		return requstBean;
	}

	/**
	 * 重试任务控制器
	 */
	private class SyncTask extends TimerTask {
		ScheduledExecutorService timer;
		private RqStatisBean rqStatisBean;
		/**
		 * Counts runs whose doJob returned something other than 1; an exception thrown out of
		 * doJob is only logged and not counted.
		 */
		int retryCount = 0;
		boolean isDone = false;

		public SyncTask(ScheduledExecutorService timer, RqStatisBean rqStatisBean) {
			this.timer = timer;
			this.rqStatisBean = rqStatisBean;
		}

		@Override
		public void run() {
			log("子线程轮询开始");
			if (isDone) {
				log("子线程已结束");
			} else {
				// While dao is null the run does nothing and is not counted as a failure.
				if (!checkInited()) {
					log("没有初始化");
				} else {
					// From here on onEvent may trigger database flushes.
					threadRotated = true;
					try {
						int code = doJob();
						if (code == 1) {
							log("数据上报成功");
							isDone = true;
							// This scheduler is stopped before the replacement is created, so two
							// never poll together.
							timer.shutdown();
							DBTStatisticsAgent.instance().restartRunSuccess();
						} else {
							retryCount++;
							log("上报失败，重试次数：" + retryCount);
							if (retryCount >= TRY_FAIL_MAX_COUNT) {
								log("上报失败，重试大于了要求次数：" + TRY_FAIL_MAX_COUNT);
								isDone = true;
								timer.shutdown();
								DBTStatisticsAgent.instance().restartRunByFail();
							}
						}
					} catch (Exception e) {
						log("轮询程序异常：" + e.getMessage());
					}
					log("等待下一次轮询");
				}
			}
		}

		/**
		 * Returns 1 when the upload succeeded or nothing was pending, and -1 when offline or when
		 * the upload failed.
		 */
		private int doJob() {
			int resultCode = -1;
			boolean netConnection = checkNetConnection(); // 是否联网
			// The cache is written to the database even when offline, so events are kept until a
			// later upload.
			syncDataToDB(netConnection); // 将当前缓存的所有数据写到当前数据库中
			if (netConnection) {
				ArrayList<StatisticsBean> needSyncList = getNeedSyncDataByDB();
				if (needSyncList == null || needSyncList.isEmpty()) {
					log("没有要同步的数据");
					resultCode = 1;
				} else {
					// All rows share the batch id given by getNeedSyncDataByDB, so the first row's
					// upid identifies the whole request.
					rqStatisBean.setUuid(needSyncList.get(0).getUpid()); // UUID
					// 本地缓存的数据可能是上一个版本的数据，这个时候要将此版本记录到服务器
					if (TextUtils.isEmpty(needSyncList.get(0).getVer())) {
						rqStatisBean.setAppVer(getVerName(UserApp.curApp()));
					} else {
						rqStatisBean.setAppVer(needSyncList.get(0).getVer());
					}
					rqStatisBean.setData(needSyncList);
					try {
						String result = syncDataToNet(rqStatisBean); // 发送请求
						String code = parseResultData(result);
						if ("0".equals(code)) {
							log("上传服务器成功");
							// Rows are deleted only on code "0"; otherwise they stay in the
							// database with their upid and are picked up again as a failed batch.
							delListDataByDB(needSyncList); // 删除本地数据库已经同步的数据
							log("删除已同步的本地数据");
							resultCode = 1;
						} else {
							log("同步失败");
						}
					} catch (InterruptedException e) {
						log("同步失败，InterruptedException:" + e.getMessage());
					} catch (ExecutionException e) {
						log("同步失败，ExecutionException:" + e.getMessage());
					} catch (TimeoutException e) {
						log("同步失败 TimeoutException:" + e.getMessage());
					} catch (Exception e) {
						log("同步程序异常，err:" + e);
					}
				}
			} else {
				log("没有网络");
			}
			return resultCode;
		}

	}


	/**
	 * 将缓存数据写入数据库异步任务
	 */
	private class InsertToDBTask implements Runnable {

		@Override
		public void run() {
			// Writes the whole cache without clearing it; the next poll's syncDataToDB writes the
			// same entries again.
			if (checkInited()) {
				if (caheMap != null && !caheMap.isEmpty()) {
					log("将缓存写入本地DB size: " + caheMap.size());
					dao.insertOrReplaceInTx(caheMap.values());
				}
			}

		}
	}


	/**
	 * 联网操作的判断
	 *
	 * @param context
	 * @return 是否有已连接的网络
	 */
	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	private static boolean isConnectingToInternet(Context context) {
		// Returns true at the first network in CONNECTED state, using getAllNetworks from Lollipop
		// on and getAllNetworkInfo below it, and false when none is connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean state = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Network[] networks = connectivityManager.getAllNetworks();
			NetworkInfo networkInfo;
			for (Network mNetwork : networks) {
				networkInfo = connectivityManager.getNetworkInfo(mNetwork);
				if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
					return true;
				}
			}
		} else { // Android 5.0 以下
			if (connectivityManager != null) {
				NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
				if (info != null) {
					for (NetworkInfo anInfo : info) {
						if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		}

		return state;
	}

}
