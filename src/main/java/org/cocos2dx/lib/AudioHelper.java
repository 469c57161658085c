/*
 * Keeps one lazily created instance that owns a sound-effect player and a music player, both built
 * by init from the activity. Static entry points forward each call to those players and skip it
 * when the player is null. The background and foreground handlers pause every sound stream and the
 * music, recording whether music was playing, so only that music resumes later. The forwarding
 * calls other than these two read s_instance directly, so getInstance must have run before them.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class AudioHelper {

	/**
	 * Created on the first getInstance call; release and onDestroy null only the players, never
	 * this field.
	 */
	private static AudioHelper s_instance = null;
	private static final String LOG_TAG = "Cocos2dx";

	public static AudioHelper getInstance() {

		if (s_instance == null) {
			s_instance = new AudioHelper();
		}
		return s_instance;
	}

	static void logDebug(String str) {
		Log.d(LOG_TAG, str);
	}

	private AudioSound m_sound = null;
	private AudioMusic m_music = null;
	/**
	 * Written on each background entry and read on foreground entry; it is never reset, so a stale
	 * true lasts until the next background entry.
	 */
	private boolean m_musicPlayingAtBackground = false;

	private AudioHelper() {
	}

	/**
	 * Each player is built only when absent, so a repeated init keeps the current players and an
	 * init after release or onDestroy builds new ones.
	 */
	public void init(Cocos2dxActivity context) {

		initSound(context);
		initMusic(context);
	}

	private void initSound(Cocos2dxActivity context) {

		if (m_sound == null) {
			m_sound = new AudioSound(context);
		}
	}

	private void initMusic(Cocos2dxActivity context) {

		if (m_music == null) {
			m_music = new AudioMusic(context);
		}
	}

	public static void onEnterBackground() {

		// Player exceptions are swallowed so a lifecycle callback never throws.
		try {

			if (s_instance != null) {

				if (s_instance.m_sound != null) {
					s_instance.m_sound.autoPause();
				}

				if (s_instance.m_music != null) {
					// Read before the pause, since after it isPlaying would report false.
					s_instance.m_musicPlayingAtBackground = s_instance.m_music.isPlaying();
					s_instance.m_music.pause();
				}
			}
		} catch (Exception e) {
		}
	}

	public static void onEnterForeground() {
		try {
			if (s_instance != null) {
				if (s_instance.m_sound != null) {
					s_instance.m_sound.autoResume();
				}

				// Only music that the background paused resumes, not music the game paused
				if (s_instance.m_music != null && s_instance.m_musicPlayingAtBackground) {
					s_instance.m_music.resume();
				}
			}
		} catch (Exception e) {
		}
	}

	public static void loadMusic(String name) {

		if (s_instance.m_music != null) {
			s_instance.m_music.load(name);
		}
	}

	public static void playMusic(String name) {

		if (s_instance.m_music != null) {
			s_instance.m_music.play(name);
		}
	}

	public static void stopMusic() {

		if (s_instance.m_music != null) {
			s_instance.m_music.stop();
		}
	}

	public static void pauseMusic() {

		if (s_instance.m_music != null) {
			s_instance.m_music.pause();
		}
	}

	public static void resumeMusic() {

		if (s_instance.m_music != null) {
			s_instance.m_music.resume();
		}
	}

	public static void loadSound(String name, int priority) {

		if (s_instance.m_sound != null) {
			s_instance.m_sound.load(name, priority);
		}
	}

	public static void loadSoundListStr(String jsonStr) {

		if (s_instance.m_sound != null) {
			s_instance.m_sound.loadListStr(jsonStr);
		}
	}

	/**
	 * With no sound player this reports loading as finished, so a caller polling it does not wait
	 * forever.
	 */
	public static boolean isAllSoundLoadFinish() {

		if (s_instance.m_sound != null) {
			return s_instance.m_sound.isLoadFinish();
		} else {
			return true;
		}
	}

	/**
	 * Returns the stream id from the sound player, or 0 when there is no player or it could not
	 * play.
	 */
	public static int playSound(String name, int priority, int loop, int volume) {

		int id = 0;

		if (s_instance.m_sound != null) {
			id = s_instance.m_sound.play(name, priority, loop, volume);
		}

		return id;
	}

	public static void stopSound(int id) {

		if (s_instance.m_sound != null) {
			s_instance.m_sound.stop(id);
		}
	}

	public static void pauseSound(int id) {

		if (s_instance.m_sound != null) {
			s_instance.m_sound.pause(id);
		}
	}

	public static void resumeSound(int id) {

		if (s_instance.m_sound != null) {
			s_instance.m_sound.resume(id);
		}
	}

	/**
	 * Uses the same pool-wide pause as entering the background, so every active stream pauses, not
	 * one id.
	 */
	public static void pauseAllSound() {

		if (s_instance.m_sound != null) {
			s_instance.m_sound.autoPause();
		}
	}

	public static void resumeAllSound() {

		if (s_instance.m_sound != null) {
			s_instance.m_sound.autoResume();
		}
	}

	public static void release() {

		if (s_instance.m_sound != null) {
			s_instance.m_sound.release();
			s_instance.m_sound = null;
		}

		if (s_instance.m_music != null) {
			s_instance.m_music.release();
			s_instance.m_music = null;
		}
	}

	/**
	 * Unlike release, this calls each player's onDestroy, which also drops that player's activity
	 * reference.
	 */
	public static void onDestroy() {

		if (s_instance.m_sound != null) {
			s_instance.m_sound.onDestroy();
			s_instance.m_sound = null;
		}

		if (s_instance.m_music != null) {
			s_instance.m_music.onDestroy();
			s_instance.m_music = null;
		}
	}
}
