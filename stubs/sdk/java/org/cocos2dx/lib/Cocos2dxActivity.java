// Stand-in for the cocos2d-x engine's base Activity (the engine, its GL view and the game's Lua are not here):
// a plain content view that the game's layout is added to, the debug flag, and one "GL" thread for runOnGLThread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

    public static boolean IsDebug = false;

    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    /**
     * Unlike cocos2d-x, which queues onto its GL view, this uses an executor.
     */
    public void runOnGLThread(Runnable runnable) {
        mGLThread.execute(runnable);
    }
}
