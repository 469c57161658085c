/*
 * Downloads zip packages from URLs on a fixed pool of eight threads and unpacks each into the
 * backup directories through ComZipFile.unPackZipFile. Each task adds to a per-instance count on
 * success, and an empty or null URL counts as done without a download. The task whose increment
 * returns exactly 8 stores 8 in shared preferences, replaces the save document tree with a copy of
 * the backup tree and, if that copy succeeds, calls the CompleteListener on that pool thread.
 */
package com.valdarix.api.file;

import android.content.Context;

import com.valdarix.api.utils.ClassUtil;
import com.valdarix.common.DBTLogger;
import com.valdarix.common.UserApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**文件下载，并解压到本地目录*/
public class DownLoaderUtil {
	
	private static String TAG = "DownLoaderTask";
    
    /**
     * Per instance and updated from up to eight pool threads, so each count is taken atomically.
     */
    private final AtomicInteger loadZipCount = new AtomicInteger();
    public static final String KEY_LOAD_ZIP = "key_load_zip";
    
    DownLoadTask mTask;
    
    private CompleteListener mCompleteListener;
    
    public DownLoaderUtil(Context context)
    {

    }

    /**
     * 已下载完成的zip包个数
     * */
    public String getDownLoadValue(){
    	// Returns null until setDownLoadValue has stored a count.
    	return ClassUtil.getSharePrefParamValue(UserApp.curApp(), KEY_LOAD_ZIP, null);
    }
    
	/**
	 * Resets the in-memory count as well as the stored one, so later tasks count on from
	 * loadCount: after setDownLoadValue(0), eight successes reach 8.
	 */
	public void setDownLoadValue(int loadCount){
		loadZipCount.set(loadCount);
		ClassUtil.setSharePrefParamValue(UserApp.curApp(), KEY_LOAD_ZIP, String.valueOf(loadCount));
	}
    
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(8);
    
    public void unPackLoadZip(Context ctx, String resUrl, String type)
    {
        if(fixedThreadPool != null){
        	// mTask keeps only the most recently submitted task; each task carries its own URL and
        	// type.
        	mTask = new DownLoadTask(resUrl, type);
        	fixedThreadPool.execute(mTask);
        }
    }
    
    public interface CompleteListener{
    	public void onComplete();
    }
    
    public void setCompleteListener(CompleteListener listener){
    	mCompleteListener = listener;
    }
    
    class DownLoadTask implements Runnable
    {

        private String mUrl;
        private String mType;

        public DownLoadTask(String url, String type)
        {
            this.mUrl = url;
            this.mType = type;
        }

        @Override
        public void run()
        {
            try
            {
                DBTLogger.LogD(TAG, "download mUrl=" + mUrl);
                int count = 0;
                if(mUrl == null || mUrl.length() == 0){
                	count = loadZipCount.incrementAndGet();
                }else{
                	URL url = new URL(mUrl);
                    InputStream stream = url.openConnection().getInputStream();
                	boolean loadSuccess = ComZipFile.unPackZipFile(mType, true, stream);
                	
                	DBTLogger.LogD(TAG, "download loadSuccess=" + loadSuccess);
                	
                	//成功解压到备选目录后才累计加载个数
                	if(loadSuccess){
                		count = loadZipCount.incrementAndGet();
                	}
                }
                
                 //八个zip包都处理完成后，把备选目录中的文件复制到正式目录中去
                 if(count == 8){
                	 setDownLoadValue(8);
                	 String backupPath = ComZipFile.getDocumentPath("", true);
                	 String path = ComZipFile.getDocumentPath("", false);
                	 boolean copyImgSuccess = ComZipFile.CopyFilePath(backupPath, path);
                	 
                	 DBTLogger.LogD(TAG, "download copyImgSuccess=" + copyImgSuccess);
                	 
                	 if(copyImgSuccess && mCompleteListener != null){
                		 mCompleteListener.onComplete();
                	 }
                 }
            }
            catch(IOException e)
            {
                // Only IOException is caught, which includes a malformed URL; a failed task leaves
                // the count unchanged.
                e.printStackTrace();
                DBTLogger.LogD(TAG, "download e=" + e.getMessage());
            }
        }

    }
}
