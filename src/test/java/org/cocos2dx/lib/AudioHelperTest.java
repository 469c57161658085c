package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioHelperTest {

    /** The engine's audio statics on the bundled assets/Sounds files, once AppActivity has set the players up. */
    @Test
    public void musicAndSoundEffectsPlayFromBundledAssets() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Robolectric.buildActivity(AppActivity.class).setup();

        // Music: play right after load starts the track (looping); pause, resume, stop, play again.
        AudioHelper.loadMusic("bgm.wav");
        assertEquals(State.PREPARED, shadowOf(players.get(players.size() - 1)).getState());
        AudioHelper.playMusic("bgm.wav");
        MediaPlayer music = players.get(players.size() - 1);
        assertEquals(State.STARTED, shadowOf(music).getState());
        assertTrue(music.isLooping());
        AudioHelper.pauseMusic();
        assertEquals(State.PAUSED, shadowOf(music).getState());
        AudioHelper.resumeMusic();
        assertEquals(State.STARTED, shadowOf(music).getState());
        AudioHelper.stopMusic();
        assertEquals(State.STOPPED, shadowOf(music).getState());
        // The same track plays again after a stop.
        AudioHelper.playMusic("bgm.wav");
        MediaPlayer again = players.get(players.size() - 1);
        assertEquals(State.STARTED, shadowOf(again).getState());
        // Back from the background, playing music plays on and music the game paused stays paused.
        AudioHelper.onEnterBackground();
        AudioHelper.onEnterForeground();
        assertEquals(State.STARTED, shadowOf(again).getState());
        AudioHelper.pauseMusic();
        AudioHelper.onEnterBackground();
        AudioHelper.onEnterForeground();
        assertEquals(State.PAUSED, shadowOf(again).getState());
        // Resume after a stop leaves the player stopped (start() there is an error on a device).
        AudioHelper.stopMusic();
        shadowOf(again).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        AudioHelper.resumeMusic();
        assertEquals(State.STOPPED, shadowOf(again).getState());

        // Sound effects: a comma-separated list loads; finished only once every load completed.
        AudioHelper.loadSoundListStr("click.wav,bgm.wav");
        assertFalse(AudioHelper.isAllSoundLoadFinish());
        assertTrue(GameHost.settle(5000, AudioHelper::isAllSoundLoadFinish));
        assertTrue(AudioHelper.playSound("click.wav", 1, 0, 50) > 0);
    }
}
