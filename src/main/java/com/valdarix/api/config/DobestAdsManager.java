/*
 * Holds the ad configuration for the process in one lazily created manager, as a current config
 * read from DbtAdsCfg.json and a backup read from DbtAdsCfg_backup.json, both parsed by Gson into
 * static ConfigRootBean fields. A fetched config with status "success" is written to the backup
 * file, parsed again from disk, and triggers loadApiZip, which asks DownLoaderUtil to fetch and
 * unpack each ad type's Chinese and English resource archives. When DownLoaderUtil reports
 * completion, the backup file is copied over the current file and the backup bean becomes the
 * current config. BaseData reads the current config through getConfig.
 */
package com.valdarix.api.config;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.valdarix.api.config.bean.AdsList;
import com.valdarix.api.config.bean.ConfigRootBean;
import com.valdarix.api.file.ComAssetsFile;
import com.valdarix.api.file.DownLoaderUtil;
import com.valdarix.api.utils.Constant;
import com.valdarix.common.DBTLogger;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.common.UserApp;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DobestAdsManager {

    private static final String TAG = "API DobestAdsManager";

    private static String ApiConfigPath = "DbtAdsCfg.json";
    private static String ApiBackupConfigPath = "DbtAdsCfg_backup.json";

    /**
     * Static, so every caller sees the same config objects; both stay null until their file has
     * been read and parsed.
     */
    private static ConfigRootBean mApiConfig = null;
    private static ConfigRootBean mApiBackupConfig = null;

    private static DobestAdsManager instance = null;

    RequestUtil dbtRequestUtil;
    DownLoaderUtil mDownLoaderUtil;
    /**
     * Single-thread scheduled executor, created as soon as the manager is.
     */
    ScheduledExecutorService service = Executors.newScheduledThreadPool(1);

    private static final String KEY_API_FIRST_LOAD = "key_api_first_load";
    private static final String KEY_API_UPDATE_VERSION = "key_api_update_version";

    /**
     * Double-checked locking creates the manager at most once; the second null check inside the
     * lock stops two racing threads from both constructing it.
     */
    public static DobestAdsManager getInstance() {
        if (instance == null) {
            synchronized (DobestAdsManager.class) {
                if (instance == null) {
                    instance = new DobestAdsManager();
                }
            }
        }
        return instance;
    }

    public void initSDK(Context ctx) {
    }

    /**
     * requestConfig calls getConfigURL on this object, so this must run first.
     */
    private void initRequestUtil(Context ctx) {
        dbtRequestUtil = new RequestUtil();
        dbtRequestUtil.initParams(ctx);
    }

    /**
     * Leaves mApiConfig null if the file is missing or unparsable.
     */
    private void initConfig(Context ctx) {
        mApiConfig = readApiConfig(ctx, ApiConfigPath);
    }

    private void initLocalImg(Context ctx) {
        ComAssetsFile.initZipFile(ctx);
    }

    private void initBackupDowload(Context ctx) {
        mDownLoaderUtil = new DownLoaderUtil(ctx);
        // Must be set up before checkBackupConfig or loadApiZip, both of which use
        // mDownLoaderUtil.
        mDownLoaderUtil.setCompleteListener(new DownLoaderUtil.CompleteListener() {
            @Override
            public void onComplete() {
                boolean copyConfigSuccess = false;
                try {
                    String configStr = ComAssetsFile.readFileContent(ctx, ApiBackupConfigPath);
                    // The backup file content, not the in-memory bean, is copied, so the current
                    // file matches exactly what was last saved as backup.
                    copyConfigSuccess = ComAssetsFile.writeFileContent(ApiConfigPath, configStr);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                DBTLogger.LogD(TAG, "download copyConfigSuccess=" + copyConfigSuccess);
                // Memory switches only when the write succeeded, so a failed read or write leaves
                // the old config in use and in step with its file.
                if (copyConfigSuccess) {
                    mApiConfig = mApiBackupConfig;
                }
            }

        });
    }

    private void checkBackupConfig(Context ctx) {
        // The download check runs only when both configs parsed; if either is null, nothing is
        // downloaded here.
        mApiBackupConfig = readApiConfig(ctx, ApiBackupConfigPath);
        if (mApiBackupConfig != null && mApiConfig != null) {
            DBTLogger.LogD(TAG, "checkBackupConfig config ver : " + mApiConfig.getAdsVer());
            DBTLogger.LogD(TAG, "checkBackupConfig backup ver : " + mApiBackupConfig.getAdsVer());
            DBTLogger.LogD(TAG, "checkBackupConfig download value : " + mDownLoaderUtil.getDownLoadValue());
            // Downloads again when the backup is newer or the download value is not "8"; for
            // example, versions 3 and 5 trigger loadApiZip, while equal versions with the value
            // "8" do not.
            if (mApiConfig.getAdsVer() < mApiBackupConfig.getAdsVer() || !TextUtils.equals("8", mDownLoaderUtil.getDownLoadValue())) {
                loadApiZip(ctx);
            }
        }
    }

    /**
     * Returns the static field as is; ctx is not used.
     */
    public ConfigRootBean getConfig(Context ctx) {
        return mApiConfig;
    }

    public ConfigRootBean getBackupConfig(Context ctx) {
        return mApiBackupConfig;
    }

    public String getConfigPath() {
        return ApiConfigPath;
    }

    public String getBackupConfigPath() {
        return ApiBackupConfigPath;
    }

    private ConfigRootBean readApiConfig(Context ctx, String path) {
        ConfigRootBean configRootBean = null;
        try {
            String configStr = ComAssetsFile.readFileContent(ctx, path);
            Gson gson = new Gson();
            configRootBean = gson.fromJson(configStr, ConfigRootBean.class);
        } catch (Exception e) {
            DBTLogger.LogD(TAG, "readApiConfig e : " + e.getMessage());
        }
        return configRootBean;
    }

    private void requestConfig(Context ctx) throws Exception {
        Response.Listener<String> configComplateListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String data) {
                DBTLogger.LogD(TAG, "配置结果返回 data : " + data);
                ConfigRootBean configRootBean = null;
                try {
                    Gson gson = new Gson();
                    configRootBean = gson.fromJson(data, ConfigRootBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    DBTLogger.LogD(TAG, "Exception e : " + data);
                }
                // A response that fails to parse or lacks status "success" is dropped without
                // touching the backup file.
                if (configRootBean != null && TextUtils.equals(configRootBean.getStatus(), "success")) {
                    boolean isSuccess = false;
                    try {
                        // The raw response text is saved, not a re-serialized bean.
                        isSuccess = ComAssetsFile.writeFileContent(ApiBackupConfigPath, data);
                    } catch (IOException e) {
                        e.printStackTrace();
                        DBTLogger.LogD(TAG, "IOException e : " + e);
                    }
                    DBTLogger.LogD(TAG, "配置结果返回 isSuccess : " + isSuccess);
                    if (isSuccess) {
                        // The backup is parsed again from the file just written, so memory
                        // reflects what is on disk.
                        mApiBackupConfig = readApiConfig(ctx, ApiBackupConfigPath);
                        loadApiZip(ctx);
                    }
                }
            }
        };
        Response.ErrorListener configErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DBTLogger.LogD(TAG, "requestConfig onErrorResponse getMessage: " + error.getMessage());
            }

        };

        String url = dbtRequestUtil.getConfigURL(ctx, "splash", Constant.DBT_AdapterID, "1", "1");
        DBTLogger.LogD(TAG, "requestConfig url : " + url);
        StringRequest request = new StringRequest(url, configComplateListener, configErrorListener);
        VolleySingleton.getInstance(ctx).addToRequestQueue(request);
    }

    private void loadApiZip(Context ctx) {
        List<AdsList> adsLists = mApiBackupConfig.getAdsList();
        if (adsLists == null || adsLists.size() < 1) {
            return;
        }

        // The download value is reset to 0 before queuing; each ad type then queues two archives,
        // so three ad types give six unPackLoadZip calls.
        mDownLoaderUtil.setDownLoadValue(0);
        for (int i = 0; i < adsLists.size(); i++) {
            AdsList adsList = adsLists.get(i);
            // Archive names are the ad type plus the _ZH or _EN suffix from ComAssetsFile.
            mDownLoaderUtil.unPackLoadZip(ctx, adsList.getResUrlCn(), adsList.getAdType() + ComAssetsFile._ZH);
            mDownLoaderUtil.unPackLoadZip(ctx, adsList.getResUrlEn(), adsList.getAdType() + ComAssetsFile._EN);
        }
    }

    private boolean isShenheOpen(Context context) {
        boolean shenhe_open = false;
        // True only for a non-null context whose design mode is exactly 1.
        if (context != null && UserApp.getDesignMode(context) == 1) {
            shenhe_open = true;
            DBTLogger.LogD(TAG, "isShenheOpen shenhe 1 ");
        }
        return shenhe_open;
    }

    class ReqTask implements Runnable {
        private Context ctx;

        public ReqTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            try {
                // requestConfig only queues the Volley request and returns, so checkBackupConfig
                // runs on the backup already on disk, and the fresh response may call loadApiZip
                // again later.
                requestConfig(ctx);
                checkBackupConfig(ctx);
            } catch (Exception e) {
                // Exceptions from either step are logged here rather than propagated out of run.
                e.printStackTrace();
                DBTLogger.LogD(TAG, "ReqTask Exception e : " + e.getMessage());

            }
        }
    }
}
