package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fingertip.zlzq.mi.R;
import com.valdarix.common.VALDARIXConfigure;
import com.valdarix.common.managers.DBTPayManager;

import org.cocos2dx.lib.AudioHelper;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity. It puts the ad container over the engine's view, creates the SDK
 * binding and hands the activity's lifecycle on to it, to the Lua bridge and to the audio players.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    SnailGameSdk m_gameSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container must be on screen before SnailGameSdk looks it up for the banner.
        addContentView(LayoutInflater.from(this).inflate(R.layout.activity_app, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set before SnailGameSdk, which copies the flag when it is built.
        IsDebug = true;
        m_gameSdk = new SnailGameSdk(this);
        // NativeCall, LuaBridge and the audio helper are set up after the SDK, and each is
        // released again in onDestroy.
        NativeCall.init(this);
        LuaBridge.init(this);
        AudioHelper.getInstance().init(this);
        VALDARIXConfigure.initMainAct(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both lifecycle callbacks reach the SDK after the engine's own handling, then move audio
        // to background or foreground.
        m_gameSdk.onPause(this);
        AudioHelper.onEnterBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_gameSdk.onResume(this);
        AudioHelper.onEnterForeground();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // m_gameSdk is set only in onCreate, so every forwarded callback relies on onCreate having
        // run.
        m_gameSdk.m_videoAdManager.onActivityResult(requestCode, resultCode, data);
        VALDARIXConfigure.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        m_gameSdk.onRequestPermissionsResult(this, requestCode);
    }

    @Override
    public void onBackPressed() {
        // True means the SDK handled the back press itself and no exit prompt is shown.
        if (m_gameSdk.exitGame(this)) {
            return;
        }
        // Both callbacks finish the activity, so either exit path closes the game.
        VALDARIXConfigure.exit(this, new DBTPayManager.ExitDelegate() {
            @Override
            public void showExit() {
                finish();
            }

            @Override
            public void onExit() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The SDK and the helpers are released before super.onDestroy runs.
        m_gameSdk.onDestroy(this);
        NativeCall.onDestory(this);
        LuaBridge.onDestory(this);
        AudioHelper.onDestroy();
        super.onDestroy();
    }

    static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    void sendErrorMsg(String msg) {
        Log.e(TAG, msg);
    }
}
