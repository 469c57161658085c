/*
 * Handles the download, install or launch of an advertised app. If the package is installed,
 * downloadAPK opens it; if an APK already exists, it installs it; otherwise it queues a
 * DownloadManager request. A DOWNLOAD_COMPLETE receiver checks the task status, writes a per-file
 * completion flag to preferences and starts the install. An install receiver matches the added
 * package against the archive's package name. Each stage is reported through TrackUtils. The
 * receivers are registered before the work they watch and are unregistered when a finish, fail or
 * install event is tracked.
 */
package com.valdarix.api.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.valdarix.common.BaseActivityHelper;
import com.valdarix.common.DBTLogger;
import com.valdarix.common.UserApp;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class DownLoadUtils {

    private Context ctx;
    private String fileName; // 文件名
    private boolean mHasRegisterDownload;
    private boolean mHasRegisterInstall;
    private String url; // 下载地址
    //下载类追踪
    private Map<String, Object> mTrackMap;
    private String mDlpkg; //下载包名
    /**
     * This field is static, so every constructor call overwrites it and all instances share the
     * latest value.
     */
    private static String downloadRootDir = null;


    private TrackUtils trackUtils; //下载类上报

    public DownLoadUtils(Context context, String url, ResponseData data, TrackUtils trackUtils) {

        this.ctx = context;
        this.url = url;
        this.trackUtils = trackUtils;

        // When data is null, the package name, tracking map and file name stay null until setValue
        // is called.
        if (data != null) {
            setValue(data.getDownloadPackageName(), data.getTracking(), data.getAtuFileName());
        }

        DBTLogger.LogD("API", "installAPK url: " + url);
        DBTLogger.LogD("API", "installAPK fileName : " + fileName);

        // The app-private external Downloads directory, with a trailing separator so a file name
        // can be appended directly.
        downloadRootDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator;
        DBTLogger.LogD("API", "installAPK downloadRootDir : " + downloadRootDir);

    }

    /**
     * 下载类设置
     */
    public void setValue(String dlpkg, Map<String, Object> trackMap, String fileName) {
        DBTLogger.LogD("API", "setValue dlpkg: " + dlpkg);
        this.mDlpkg = dlpkg;
        this.mTrackMap = trackMap;
        this.fileName = fileName;
    }


    /**
     * 已安装则打开应用，否则安装已下载的安装包或开始下载
     */
    public void downloadAPK() {

        // 包名
        DBTLogger.LogD("API", "installAPK mDlpkg: " + mDlpkg);
        // Installed: report OPENAPP and launch the package's main activity in a new task.
        if (SDKCommonFunc.checkInstallPkg(ctx, mDlpkg)) { // 已安装
            track(Constant.TrackType.OPENAPP);
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(mDlpkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            if (ctx != null) {
                ctx.startActivity(intent);
            }

        } else { // 下载
            String downloadPath = downloadRootDir + fileName; // 下载地址
            File file = new File(downloadPath);
            // This rejects names that resolve outside the download directory. An example is
            // "../x.apk", whose canonical path leaves the root.
            if (!isInDownloadRootDir(file)) {
                DBTLogger.LogD("API", "文件名无效:" + fileName);
                return;
            }
            DBTLogger.LogD("API", "file.exists() : " + file.exists());
            if (file.exists()) { //安装包存在
                DBTLogger.LogD("API", "fileName : " + fileName);
                // A non-empty value under the file name is written only after DownloadManager
                // reports success. If the file exists with no flag, it is treated as still
                // downloading, and installAPK just shows a toast.
                String loadNum = ClassUtil.getSharePrefParamValue(ctx, fileName, null); //下载成功标记
                DBTLogger.LogD("API", "loadNum : " + loadNum);
                if (TextUtils.isEmpty(loadNum)) { // 安装包没有下载完成标记，视为正在下载
                    installAPK(file, false);
                } else { //直接安装
                    installAPK(file, true);
                }
            } else { //不存在下载
                try {
                    Toast.makeText(ctx, "开始下载", 200).show();
                    track(Constant.TrackType.DOWNLOAD_START);
                    // The receiver is registered before the download is queued so that the
                    // completion broadcast is not missed.
                    registerDownLoadReceiver();
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setAllowedOverRoaming(false);
                    request.setDestinationUri(Uri.fromFile(file));
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    request.setMimeType(mimeString);
                    request.setVisibleInDownloadsUi(true);
                    request.setTitle(fileName);
                    request.setDescription("");
                    downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
                    // The task id is kept so that checkDownloadStatus can query this download
                    // alone.
                    mTaskId = downloadManager.enqueue(request);
                } catch (Exception e) {

                }
            }
        }

    }

    private DownloadManager downloadManager;
    private long mTaskId;
    private final String KEY_LOAD_SUM = "key_load_sum";

    /**
     * The receiver resets KEY_LOAD_SUM to 0 on every broadcast, then checks the status only for
     * DOWNLOAD_COMPLETE.
     */
    private BroadcastReceiver receiverDownload = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DBTLogger.LogD("API", " receiverDownload  ");

            ClassUtil.setSharePrefParamIntValue(UserApp.curApp(), KEY_LOAD_SUM, 0);
            if (intent != null && intent.getAction() != null
                    && TextUtils.equals("android.intent.action.DOWNLOAD_COMPLETE", intent.getAction())) { // 查询下载状态
                checkDownloadStatus(context);
            }
        }
    };


    /**
     * This method reads the status of mTaskId from the first row of the query. When the query
     * returns no row, it does nothing except close the cursor. It relies on downloadManager having
     * been set by downloadAPK.
     */
    private void checkDownloadStatus(Context context) {

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mTaskId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    DBTLogger.LogD("API", ">>>下载暂停");
                    track(Constant.TrackType.DOWNLOAD_FAIL);
                case DownloadManager.STATUS_PENDING:
                    DBTLogger.LogD("API", ">>>下载延迟");
                case DownloadManager.STATUS_RUNNING:
                    DBTLogger.LogD("API", ">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    DBTLogger.LogD("API", ">>>下载完成");
                    String downloadPath = downloadRootDir + fileName;
                    if (!isInDownloadRootDir(new File(downloadPath))) {
                        DBTLogger.LogD("API", "文件名无效:" + fileName);
                        break;
                    }
                    // Tracking DOWNLOAD_FINISH also unregisters the download receiver and sets it
                    // to null. After that, a later download by this same instance registers no
                    // receiver.
                    track(Constant.TrackType.DOWNLOAD_FINISH);
                    DBTLogger.LogD("API", "STATUS_SUCCESSFUL  fileName : " + fileName);
                    // 设置下载完成标识
                    ClassUtil.setSharePrefParamValue(context, fileName, "1");
                    installAPK(new File(downloadPath), true);
                    break;
                case DownloadManager.STATUS_FAILED:
                    DBTLogger.LogD("API", ">>>下载失败");
                    track(Constant.TrackType.DOWNLOAD_FAIL);
                    break;
            }
        }
        c.close();

    }

    /**
     * The base path ends in a separator, so the root itself fails the check. For example, an empty
     * fileName gives "root/", whose canonical path is "root" without the trailing separator, so
     * the method returns false. A sibling such as "rootX" also fails. An IOException counts as
     * outside the root.
     */
    private static boolean isInDownloadRootDir(File file) {
        try {
            String base = new File(downloadRootDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * With isDownload false and an existing file, the method only shows "downloading" and returns.
     */
    protected void installAPK(File file, boolean isDownload) {
        if (ctx == null) {
            DBTLogger.LogD("API", "ctx为空");
            return;
        } else if (!file.exists()) {
            DBTLogger.LogD("API", "文件不存在:" + file.getPath());
            return;
        } else {
            if (!isDownload) { // 正在下载
                Toast.makeText(ctx, "正在下载", 200).show();
                return;
            }
        }
        try {
            DBTLogger.LogD("API", "installAPK : " + file.getPath());
            // The package name is read before the install receiver is registered, so the receiver
            // can match the broadcast to this APK.
            packageName = getInstallPackageName(ctx, file.getPath());
            registerInstallReceiver();
            BaseActivityHelper.installApk(ctx, file);
        } catch (Exception e) {
            DBTLogger.LogD("API", "安装异常" + e.getMessage());
        }
    }

    /**
     * Returns the package name parsed from the APK at pathName, or null if the archive cannot be
     * read.
     */
    public String getInstallPackageName(Context context, String pathName) {

        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(pathName, PackageManager.GET_ACTIVITIES);
        String packageName = null;
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName;
        }

        return packageName;

    }

    /**
     * 下载类进度追踪
     */
    private void track(String type) {
        // Nothing is reported or unregistered unless both the tracker and the tracking map are
        // set.
        if (trackUtils != null && mTrackMap != null) {
            DBTLogger.LogD("API", "下载类App上报：" + type);
            trackUtils.doTrack(mTrackMap, type, null);
            if (Constant.TrackType.DOWNLOAD_FAIL.equals(type) || Constant.TrackType.DOWNLOAD_FINISH.equals(type)) {
                unregisterDownLoadReceiver();
            } else if (Constant.TrackType.INSTALL.equals(type)) {
                unregisterInstallReceiver();
            }
        } else {
            DBTLogger.LogD("API", "下载类上报对象错误，请程序员检查代码.");
        }

    }

    /**
     * 注册下载广播
     */
    private void registerDownLoadReceiver() {
        if (receiverDownload != null) {
            DBTLogger.LogD("API", "注册下载广播");
            IntentFilter filterDownload = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            if (ctx != null) {
                ctx.registerReceiver(receiverDownload, filterDownload);
                mHasRegisterDownload = true;
            }
        }
    }

    /**
     * 解绑下载广播
     */
    private void unregisterDownLoadReceiver() {
        // The receiver is set to null even if it was never registered, so this instance cannot
        // register it again.
        if (receiverDownload != null) {
            DBTLogger.LogD("API", "解绑下载广播");
            if (ctx != null && mHasRegisterDownload) {
                ctx.unregisterReceiver(receiverDownload);
                mHasRegisterDownload = false;
            }
            receiverDownload = null;
        }
    }

    /**
     * 下载类安装监听
     */
    private BroadcastReceiver receiverInstall = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                DBTLogger.LogD("API", "receiverInstall intent.getAction() ： " + intent.getAction());
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    // The data string has the form "package:com.example", and splitting on ":"
                    // leaves "com.example". Only a name equal to the one read from the archive
                    // reports INSTALL.
                    String packageName = intent.getDataString();
                    if (packageName.split(":").length > 1) {
                        packageName = packageName.split(":")[1];
                    }
                    DBTLogger.LogD("API", String.format("packageName = %s, 安装应用:%s", DownLoadUtils.this.packageName,
                            packageName));
                    if (TextUtils.equals(DownLoadUtils.this.packageName, packageName)) {
                        track(Constant.TrackType.INSTALL);
                    }

                } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    // 应用被覆盖安装
                    String packageName = intent.getDataString();
                    DBTLogger.LogD("API", String.format("packageName = %s, 覆盖安装应用 = %s", DownLoadUtils.this.packageName,
                            packageName));
                    if (packageName.split(":").length > 1) {
                        packageName = packageName.split(":")[1];
                    }
                    if (TextUtils.equals(DownLoadUtils.this.packageName, packageName)) {
                        track(Constant.TrackType.INSTALL);
                    }
                }
            }
        }
    };
    private String packageName;

    /**
     * 注册安装广播
     */
    private void registerInstallReceiver() {
        DBTLogger.LogD("API", "注册安装广播");
        // The flag prevents registering twice. Because the receiver is set to null after
        // unregistering, it is also registered at most once per instance.
        if (ctx != null && receiverInstall != null && !mHasRegisterInstall) {
            DBTLogger.LogD("API", "注册安装广播");
            IntentFilter filterInstall = new IntentFilter();
            filterInstall.addAction(Intent.ACTION_PACKAGE_ADDED);
            filterInstall.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filterInstall.addDataScheme("package");
            ctx.registerReceiver(receiverInstall, filterInstall);
            mHasRegisterInstall = true;
        }

    }

    /**
     * 解绑安装广播
     */
    private void unregisterInstallReceiver() {
        if (ctx != null && mHasRegisterInstall && receiverInstall != null) {
            DBTLogger.LogD("API", "解绑安装广播");
            ctx.unregisterReceiver(receiverInstall);
            mHasRegisterInstall = false;
            receiverInstall = null;
        }
    }

}
