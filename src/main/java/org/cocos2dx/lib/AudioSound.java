/*
 * Loads short sound files from assets/Sounds into a SoundPool and plays them by file name. Each
 * name maps to a SoundInfo whose id stays -1 until the pool's load-complete callback finds it by
 * sample id in m_soundIdList and stores that id. play waits up to 200 ms on the SoundInfo's
 * monitor for that callback. After release the pool is null, so load returns null and play returns
 * 0.
 */
package org.cocos2dx.lib;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class AudioSound implements SoundPool.OnLoadCompleteListener {

	private SoundPool m_soundPool;
	private Cocos2dxActivity m_activity = null;
	/**
	 * Keyed by asset name, so each file is loaded once and later loads return the same entry.
	 */
	private HashMap<String, SoundInfo> m_soundInfos = null;
	/**
	 * Keyed by the sample id from SoundPool.load, letting onLoadComplete find the entry.
	 */
	private SparseArray<SoundInfo> m_soundIdList = null;
	private boolean m_isThreadLoading = false;

	public AudioSound(Cocos2dxActivity context) {

		m_soundPool = null;
		m_activity = null;
		m_soundInfos = new HashMap<String, SoundInfo>();
		m_soundIdList = new SparseArray<SoundInfo>();
		m_isThreadLoading = false;

		try {

			m_activity = context;

			int maxStreams = 30;

			// Fewer simultaneous streams on this device model
			if (Build.MODEL.contains("GT-I9100")) {
				maxStreams = 5;
			}

			// Zero is the sample-rate-converter quality argument.
			m_soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
			m_soundPool.setOnLoadCompleteListener(this);
		} catch (Exception e) {

			// The stack trace goes to the debug log; m_soundPool stays null and later loads and
			// plays return early.
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String str = writer.toString();
			logDebug(str);
		}
	}

	@Override
	public void onLoadComplete(SoundPool soundpool, int id, int status) {

		try {

			SoundInfo soundInfo = m_soundIdList.get(id);
			if (soundInfo != null) {

				soundInfo.id = id;

				// isLock is true only while play waits, so notify runs only when a waiter may
				// exist.
				if (soundInfo.isLock) {
					soundInfo.isLock = false;

					synchronized (soundInfo) {
						soundInfo.notify();
					}
				}
			}
		} catch (Exception e) {
			logDebug("error: " + e.getMessage());
		}
	}

	public static void logDebug(String str) {
		Log.d("Cocos2dx", str);
	}

	public SoundInfo load(String name, int priority) {

		if (m_soundPool == null) {
			return null;
		}

		SoundInfo soundInfo = m_soundInfos.get(name);

		if (soundInfo != null) {
			return soundInfo;
		}

		try {

			AssetFileDescriptor localAFD = m_activity.getAssets().openFd("assets/Sounds/" + name);

			if (localAFD != null) {
				// -1 marks the sample as not yet decoded.
				soundInfo = new SoundInfo(-1, priority);
				m_soundInfos.put(name, soundInfo);
				int id = m_soundPool.load(localAFD, priority);
				localAFD.close();
				m_soundIdList.put(id, soundInfo);
				return soundInfo;
			} else {
				logDebug("sound not found: " + name);
			}
		} catch (Exception e) {
			logDebug("error: " + e.getMessage());
		}

		return null;
	}

	/**
	 * Names are split on commas with no trimming, so spaces stay in a name; each is loaded with
	 * priority 0, letting play supply the priority.
	 */
	public void loadListStr(String filesListStr) {

		// Keeps isLoadFinish false for the whole loop, even once early samples have decoded.
		m_isThreadLoading = true;

		String[] strArray = filesListStr.split(",");

		for (int i = 0; i < strArray.length; i++) {
			String name = strArray[i];
			this.load(name, 0);
		}

		m_isThreadLoading = false;
	}

	public boolean isLoadFinish() {

		if (m_isThreadLoading) {
			return false;
		}

		// Any registered sample whose id is still -1 has not finished decoding.
		for (int i = 0; i < m_soundIdList.size(); i++) {
			SoundInfo soundInfo = m_soundIdList.valueAt(i);
			if (soundInfo.id == -1) {
				return false;
			}
		}

		return true;
	}

	public int play(String name, int priority, int loop, int volume) {

		if (m_soundPool == null) {
			return 0;
		}

		try {

			SoundInfo soundInfo = m_soundInfos.get(name);

			if (soundInfo == null) {
				soundInfo = load(name, priority);
			}

			if (soundInfo != null) {

				// Wait briefly for a sound that is still loading
				if (soundInfo.id == -1) {
					soundInfo.isLock = true;

					synchronized (soundInfo) {
						// Waits at most 200 ms; if the callback has not come by then, id stays -1
						// and play returns 0.
						soundInfo.wait(200);
					}
				}

				if (soundInfo.id != -1) {
					int pro = soundInfo.priority;

					// A nonzero argument overrides the load priority: loaded with 0 and played
					// with 2 gives 2.
					if (priority != 0) {
						pro = priority;
					}
					
					// volume is a percentage: 50 becomes 0.5 on both channels, at normal rate 1.0;
					// the result is the stream id used by stop, pause and resume.
					return m_soundPool.play(soundInfo.id, volume / 100f, volume / 100f, pro, loop, 1.0f);
				}
			}
		} catch(Exception e) {
			logDebug("error: " + e.getMessage());
		}

		return 0;
	}

	public void stop(int id) {

		if (m_soundPool != null) {
			m_soundPool.stop(id);
		}

	}

	public void pause(int id) {

		if (m_soundPool != null) {
			m_soundPool.pause(id);
		}

	}

	public void resume(int id) {

		if (m_soundPool != null) {
			m_soundPool.resume(id);
		}
	}

	public void autoPause() {

		if (m_soundPool != null) {
			m_soundPool.autoPause();
		}
	}

	public void autoResume() {

		if (m_soundPool != null) {
			m_soundPool.autoResume();
		}
	}

	/**
	 * Both maps become null, so nothing may read them afterwards.
	 */
	public void release() {

		if (m_soundPool != null) {
			m_soundPool.release();
			m_soundPool = null;
		}

		if (m_soundInfos != null) {
			m_soundInfos.clear();
			m_soundInfos = null;
		}

		if (m_soundIdList != null) {
			m_soundIdList.clear();
			m_soundIdList = null;
		}
	}

	public void onDestroy() {

		release();
		m_activity = null;
	}

	/**
	 * id holds -1 until load completes, then the pool's sample id; isLock is true while a play
	 * waits on this object.
	 */
	class SoundInfo {

		public SoundInfo(int mId, int mPriority) {

			id = mId;
			priority = mPriority;
			isLock = false;
		}

		public int id;
		public int priority;
		public boolean isLock;
	}
}
