/*
 * Prepares a video ad for playback from a ResponseData. setVideoData must run before load and the
 * getters. load downloads the video to the local cache on a background task, first purging cached
 * files when they are over a week old. It then measures the video on the main thread, saves its
 * last frame as an image, builds the progress-node map and tells the listener whether this worked.
 * At the same time it fetches the end-card and icon images through Volley. The getters expose the
 * cached file names, texts, actions and Serializable wrappers of the maps.
 */
package com.valdarix.api.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.valdarix.api.utils.ClassUtil;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.common.DBTLogger;
import com.valdarix.api.utils.ResponseData;
import com.valdarix.api.utils.SDKCommonFunc;
import com.valdarix.common.UserApp;
import com.valdarix.common.utils.TypeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 视频广告控制类
 *
 */
public class VideoController {

	/**
	 * Progress-node payloads keyed by the seconds left to play, as strings; setPgtMap fills it
	 * once the duration is known.
	 */
	private Map<String, Object> mPgtMap = new HashMap<String, Object>();
	private Map<String, Object> mEvtMap = new HashMap<String, Object>();
	private String mCadStartFileName;
	private String mCadEndFileName;
	private String mVideoEndFileName;
	private String mIconFileName;
	private String mVurlFileName;
	private ResponseData mData;
	/**
	 * Log tag: it starts as video and becomes the response's position type in setVideoData.
	 */
	private String ADAPTERTYPE = "video";
	/**
	 * Play length in whole seconds, set by setVideoDura; it stays 0 until the video has been
	 * processed.
	 */
	private int mVideoDura;
	
	private VideoStateListener mVideoStateListener;
	/**
	 * LoadSuccess reports only the outcome of the video download and last-frame step; the image
	 * downloads never call it.
	 */
	public interface VideoStateListener {
		public void LoadSuccess(Boolean state);
	}
	
	public void setVideoStateListener(VideoStateListener videoStateListener) {
		mVideoStateListener = videoStateListener;
	}
	
	protected VolleySingleton volleySingleton;

	public VideoController(Context context) {
		volleySingleton = VolleySingleton.getInstance(context.getApplicationContext());
	}

	public void setVideoData(ResponseData data) {
		mData = data;
		ADAPTERTYPE = mData.getPositionType();
		setVideoFileName();
		setEvtMap();
	}
	
	private void setVideoFileName() {
		mVurlFileName = SDKCommonFunc.getUrlFileName(mData.getVideoVurl(), ".mp4");
	}
	
	private void setEvtMap() {
		mEvtMap = mData.getVideoEvt();
	}

	/**
	 * Starts the video download on a background AsyncTask and, without waiting for it, queues the
	 * end-card and icon downloads; the two proceed independently.
	 */
	public void load() {
		LoadVideoTask task = new LoadVideoTask();
		task.execute();
		
		loadImage();
	}
	
	/**
	 * Any failure here lands in the catch, such as missing duration metadata, a file name without
	 * a dot or a non-numeric percent key. The catch deletes the video file, so the next load
	 * downloads it again, and reports false.
	 */
	private void loadVideoEndImage() {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(FileUtils.getLocatDirPath() + File.separator + mVurlFileName);

			String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			int durationMs = Integer.valueOf(duration);
			// Integer division drops the fraction: 30500 ms gives 30 seconds.
			int time = durationMs / 1000;
			DBTLogger.LogD(ADAPTERTYPE, "loadVideoEndImage time :" + time);
			setVideoDura(time);

			// Asks for the frame at mVideoDura seconds, converted to microseconds: the video's end.
			Bitmap bitmapEnd = mmr.getFrameAtTime(mVideoDura * 1000 *1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			
			// Cuts at the first dot, so abc.mp4 gives abc.jpg; a name without a dot makes
			// substring throw.
			int endIndex = mVurlFileName.indexOf(".");
			String endName = mVurlFileName.substring(0, endIndex);
			mVideoEndFileName = endName + ".jpg";
			DBTLogger.LogD(ADAPTERTYPE, "loadVideoEndImage mVideoEndFileName :" + mVideoEndFileName);
			File endFile = new File(FileUtils.getLocatDirPath() + File.separator + mVideoEndFileName);
			// An existing frame image is kept, so the frame is written once per video file name.
			if (!endFile.exists()) {
				saveCadImg(bitmapEnd, mVideoEndFileName);
			}
			
			setPgtMap();
			if (mVideoStateListener != null) {
				mVideoStateListener.LoadSuccess(true);
			}
		} catch (Exception e) {
			DBTLogger.LogD(ADAPTERTYPE, "loadVideoEndImage e :" + e.getMessage());
			String fileName = getFilePath();
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
			if (mVideoStateListener != null) {
				mVideoStateListener.LoadSuccess(false);
			}
		} finally {
			try {
				mmr.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Prefers the response's duration in whole seconds and falls back to the measured time when
	 * that is under one second. Example: vdura 15000 gives 15; vdura 800 gives 0, so the measured
	 * value is used.
	 */
	private void setVideoDura(int time) {
        //视频广告播放时长（单位：毫秒）
        mVideoDura = mData.getVideoVdura() / 1000;
		DBTLogger.LogD(ADAPTERTYPE, "setVideoDura mVideoDura :" + mVideoDura);
        if (mVideoDura < 1) {
            mVideoDura = time;
        }
	}
	
	/**
	 * Applies only to the percent node type. Each key is a percentage of play time, and its node
	 * is stored under the seconds still left at that point. Example: duration 30 and key 25 give
	 * 25*30/100 = 7 and the key 23. Multiplying first keeps integer division from turning small
	 * percentages into 0.
	 */
	private void setPgtMap() {
		String pgty = mData.getVideoPgty();
		if (TextUtils.equals("percent", pgty)) {
			Map<String, Object> pgtdMap = mData.getVideoPgtd();
			Set<Entry<String, Object>> set = pgtdMap.entrySet(); 
			Iterator<Entry<String, Object>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				String key = entry.getKey();
				int pgtKey = Integer.parseInt(key) * mVideoDura/100;
				mPgtMap.put(String.valueOf(mVideoDura - pgtKey), entry.getValue());
			}
		}
	}
	
	/**
	 * Takes the end-card URL from the first entry's cAdRes; the icon is also fetched only when
	 * that list is non-empty.
	 */
	private void loadImage() {
		List<Map<String, Object>> imgList = mData.getVideoCadType();
		if (imgList != null && imgList.size() >= 1) {
			String cadRes = (String)imgList.get(0).get("cAdRes");
			DBTLogger.LogD(ADAPTERTYPE, "loadImage cadRes : " + cadRes);
			if (!TextUtils.isEmpty(cadRes)) {
				mCadEndFileName = SDKCommonFunc.getUrlFileName(cadRes, ".jpg");
				downImg(cadRes, mCadEndFileName);
			}
			
			String iconRes = mData.getIconUrl();
			DBTLogger.LogD(ADAPTERTYPE, "loadImage iconRes : " + iconRes);
			if (!TextUtils.isEmpty(iconRes)) {
				mIconFileName = SDKCommonFunc.getUrlFileName(iconRes, ".jpg");
				downImg(iconRes, mIconFileName);
			}
		}
	}
	
	/**
	 * Sends no request when the file is already cached. The success listener carries the file name
	 * and writes the bitmap when it arrives; a max width and height of 0 keep the full size.
	 */
	private void downImg(String imgUrl, String fileName) {
		File file = new File(FileUtils.getLocatDirPath() + File.separator + fileName);
		if (!file.exists()) {
			doImageSuccess doImageSuccess = new doImageSuccess();
			doImageSuccess.setPathName(fileName);
			ImageRequest request = new ImageRequest(imgUrl, doImageSuccess, 0, 0, ImageView.ScaleType.FIT_XY,
					Bitmap.Config.RGB_565, doCadFail);
			volleySingleton.addToRequestQueue(request);
		}
	}
	
	private Response.ErrorListener doCadFail = new Response.ErrorListener () {
		@Override
		public void onErrorResponse(VolleyError error) {
			DBTLogger.LogD(ADAPTERTYPE, "网络请求视频覆盖页失败");
		}
	};
	
	private class doImageSuccess implements Response.Listener<Bitmap> {
		private String filename;
		private void setPathName (String name) {
			filename = name;
		}
		@Override
		public void onResponse(Bitmap response) {
			DBTLogger.LogD(ADAPTERTYPE, "网络请求视频覆盖页成功 filename : " + filename);
			saveCadImg(response, filename);
		}
	}
	
	private void saveCadImg(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			DBTLogger.LogD(ADAPTERTYPE, "获取视频覆盖页为空");
		} else {
			DBTLogger.LogD(ADAPTERTYPE, "获取视频覆盖页成功");
			String strDirPath = FileUtils.getLocatDirPath();
			if (strDirPath != null) {
				File file = new File(strDirPath + File.separator + fileName);
				FileOutputStream fileOS;
				try {
					fileOS = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOS);
					fileOS.flush();
					fileOS.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
	}
	
	/**
	 * The cache is purged when the stored day of year differs from today's by more than this many
	 * days.
	 */
	private static final int VIDEO_FILE_REMOVE_DAY = 7;
	private static final String KEY_VIDEO_FILE_LOAD_TIME = "key_video_file_load_time";
	/**
	 * Runs on the background task before each download. Using the absolute difference also covers
	 * the new year: stored 360 and today 3 give 357, so the cache is cleared. With nothing stored
	 * the value is 0, so the first purge comes once the day of year passes 7. Today is saved only
	 * after a purge.
	 */
	public void removeVideoFile() {
		int date = ClassUtil.getSharePrefParamIntValue(UserApp.curApp(), KEY_VIDEO_FILE_LOAD_TIME, 0);
		int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (Math.abs(dayOfYear - date) > VIDEO_FILE_REMOVE_DAY) {
			String strDirPath = FileUtils.getLocatDirPath();
			if (strDirPath != null) {
				File file = new File(strDirPath);
				deleteFile(file);
			} 
			
			String strYDPath = FileUtils.getExternalDownload();
			if (strYDPath != null) {
				File file = new File(strYDPath);
				deleteFile(file);
			}
			DBTLogger.LogD(ADAPTERTYPE, "DAY_OF_YEAR :" + dayOfYear);
			ClassUtil.setSharePrefParamIntValue(UserApp.curApp(), KEY_VIDEO_FILE_LOAD_TIME, dayOfYear);
		}
	}
	
	/**
	 * Deletes only files, going down into subdirectories but leaving each directory in place; a
	 * directory that is empty or cannot be listed is skipped.
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length < 1) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
		} else {
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public String getFilePath() {
		return FileUtils.getLocatDirPath() + File.separator + mVurlFileName;
	}
	
	public String getCadStartFile() {
		return mCadStartFileName;
	}
	
	/**
	 * Prefers the downloaded end card when its file exists, and otherwise the saved last video
	 * frame; before loading ends both names can be null.
	 */
	public String getCadEndFile() {
		String fileName = "";
		if (TextUtils.isEmpty(mCadEndFileName)) {
			fileName = mVideoEndFileName;
		} else {
			File file = new File(FileUtils.getLocatDirPath() + File.separator + mCadEndFileName);
			if (file.exists()) {
				fileName = mCadEndFileName;
			} else {
				fileName = mVideoEndFileName;
			}
		}
		return fileName;
	}
	
	public String getIconFile() {
		return mIconFileName;
	}
	
	public String getTitle() {
		return mData.getTitle();
	}
	
	public String getSubhead() {
		return mData.getSubhead();
	}
	
	public String getText() {
		return mData.getText();
	}
	
	public int getVideoDura() {
		return mVideoDura;
	}
	
	public Serializable getPgtMap() {
		return getSerializableMap(mPgtMap);
	}
	
	public Serializable getEvtMap() {
		return getSerializableMap(mEvtMap);
	}
	
	public static Serializable getSerializableMap(Map<String, Object> map) {
		SerializableMap myMap = new SerializableMap();
		myMap.setMap(map);
		return myMap;
	}
	
	/**
	 * Removes every space; a null link is returned as null.
	 */
	public String getDeepLink() {
		String dplink = mData.getAdDeepLink();
		if (dplink != null) {
			dplink = dplink.replaceAll(" ", "");
		}
		return dplink;
	}
	
	/**
	 * Needs a non-null url action map; a missing atu stays null.
	 */
	public String getUrlAtu() {
		Map<String, Object> map = mData.getUrlAction();
		String atu = TypeUtil.ObjectToStringDef(map.get("atu"), null);
		if (atu != null) {
			atu = atu.replaceAll(" ", "");
		}
		return atu;
	}
	
	/**
	 * Throws NumberFormatException when the action type is not a decimal integer.
	 */
	public int getUrlAtt(){
		return Integer.parseInt(mData.getActionType());
	}
	
	public int getClickPosType(){
		return mData.getClickPositionType();
	}
	
	public Serializable getTrackMap() {
		Map<String, Object> mapTk = mData.getTracking();
		return getSerializableMap(mapTk);
	}
	
	public String getDlPkg(){
		return mData.getDownloadPackageName();
	}
	
	public int getKeepTime() {
		return mData.getVideoKeep();
	}
	
	/**
	 * Raw AsyncTask: doInBackground returns a Boolean, which onPostExecute casts back.
	 */
	private class LoadVideoTask extends AsyncTask {

		@Override
		protected Boolean doInBackground(Object... params) {
			removeVideoFile();
			DBTLogger.LogD(ADAPTERTYPE, "开始处理视频广告 file : " + mVurlFileName);
			String fileName = FileUtils.getLocatDirPath() + File.separator + mVurlFileName;
			File file = new File(fileName);
			try {
				// An existing file counts as complete and is not fetched again; otherwise the
				// stream fills the new file in 1 KB chunks.
				if (!file.exists()) {
					file.createNewFile();
					URL url = new URL(mData.getVideoVurl());
					URLConnection conn = url.openConnection();
					try (InputStream is = conn.getInputStream();
							OutputStream os = new FileOutputStream(file)) {
						byte[] bytes = new byte[1024];
						int len = -1;
						while ((len = is.read(bytes)) != -1) {
							os.write(bytes, 0, len);
						}
					}
					DBTLogger.LogD(ADAPTERTYPE, "开始处理视频广告end : ");
				} else {
					DBTLogger.LogD(ADAPTERTYPE, "file.exists() true ");
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// The partial file is removed so the next load does not take it as cached.
				if (file.exists()) {
					file.delete();
				}
				DBTLogger.LogD(ADAPTERTYPE, "开始处理视频广告 e : " + e.getMessage());
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			Boolean loaded = (Boolean)result;
			if (loaded) {
				loadVideoEndImage();
			} else {
				if (mVideoStateListener != null) {
					mVideoStateListener.LoadSuccess(false);
				}
			}
		}
	}
}
