package org.cocos2dx.lib;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one looping background track from assets/Sounds through a single MediaPlayer.
 */
public class AudioMusic {


	
	private MediaPlayer m_mediaPlayer = null;
	private String m_name = null;
	private Cocos2dxActivity m_activity = null;
	
	public AudioMusic(Cocos2dxActivity context) {

		
		m_activity = context;
	}
	
	
	/**
	 * Replaces m_mediaPlayer without releasing any previous one; play releases first. Failures are
	 * only logged, which can leave m_mediaPlayer null. Only play records the name, once it has
	 * started the track, so a play right after a load still starts it.
	 */
	public void load(String name) {

		try {
			
			AssetFileDescriptor localAFD = m_activity.getAssets().openFd("assets/Sounds/" + name);
			if (localAFD != null) {
				
				m_mediaPlayer = new MediaPlayer();
				m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				m_mediaPlayer.setDataSource(localAFD.getFileDescriptor(),
						localAFD.getStartOffset(), localAFD.getLength());
				localAFD.close();
				// The descriptor can be closed before prepare because setDataSource has already
				// taken it.
				m_mediaPlayer.prepare();
			} else {
				AudioHelper.logDebug("music not found: " + name);
			}
		} catch(Exception e) {
			e.printStackTrace();
			AudioHelper.logDebug("music not found: " + name);
		}
	}
	
	public void play(String name) {

		try {
			
			// Only restart playback when a different track is requested, or any track after stop
			if (m_name != name && (m_name == null || !m_name.equals(name))) {
				
				if (m_mediaPlayer != null) {
					m_mediaPlayer.release();
					m_mediaPlayer = null;				
					m_name = null;	
				}
				
				this.load(name);
				
				if (m_mediaPlayer != null) {
					m_name = name;
					m_mediaPlayer.start();
					m_mediaPlayer.setLooping(true);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			AudioHelper.logDebug("play fail: "+ name);
		}
	}
	
	public void stop() {

		if (m_mediaPlayer != null) {
			m_mediaPlayer.stop();
		}
		m_name = null;
	}
	
	public void pause() {

		if (m_mediaPlayer != null) {
			m_mediaPlayer.pause();
		}
	}
	
	public void resume() {

		// Only a started track resumes: none after a stop or a bare load
		if (m_mediaPlayer != null && m_name != null) {
			m_mediaPlayer.start();
		}
	}

	public boolean isPlaying() {

		return m_mediaPlayer != null && m_mediaPlayer.isPlaying();
	}

	/**
	 * Leaves m_mediaPlayer set, so later calls reach a released player unless the owner drops this
	 * object.
	 */
	public void release() {
	
		if (m_mediaPlayer != null) {
			m_mediaPlayer.release();
		}
	}
	
	public void onDestroy() {
		
		if (m_mediaPlayer != null) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		
		m_activity = null;
	}
}
