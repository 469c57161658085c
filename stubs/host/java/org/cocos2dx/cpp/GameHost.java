// Start-up host (the Android device and the cocos2d-x engine are not here): launches the app under Robolectric
// from its manifest (MainApp, then the launcher AppActivity) and plays the engine's Lua side from standard input.
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.valdarix.server.StandInServer;

import org.cocos2dx.lib.AudioHelper;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameHost {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StandInServer server = new StandInServer().start(0).pointAppHere();
        System.out.println("stand-in server: " + server.baseUrl());
        Result result = JUnitCore.runClasses(GameHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // The host decodes no media: every sound and clip plays as one second of silence.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // As a device does at install, the package's first-install time is the moment the start begins.
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = System.currentTimeMillis();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle(3000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("lua -> " + line.trim());
            Object[] args = Arrays.copyOfRange(words, 1, words.length);
            Method call = staticCall(words[0], args.length);
            if (call != null) {
                Object result = call.invoke(null, convert(call.getParameterTypes(), args));
                if (call.getReturnType() != void.class) {
                    System.out.println("java: " + words[0] + " = " + result);
                }
            } else {
                ShadowLuaBridge.callJava(words[0], convert(null, args));
            }
            settle(2000);
            printScreen(activity);
        }
    }

    /** Runs the main looper, with the clock, while the network and the GL thread do their work. */
    static void settle(long millis) throws InterruptedException {
        settle(millis, () -> false);
    }

    /** As settle, until done holds or the time is up; tells whether done holds. */
    public static boolean settle(long millis, BooleanSupplier done) throws InterruptedException {
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** The public statics that the engine's Java bridge calls: AudioHelper's and SnailGameSdk's. */
    private static Method staticCall(String name, int argCount) {
        for (Class<?> owner : new Class<?>[] {AudioHelper.class, SnailGameSdk.class}) {
            for (Method method : owner.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == argCount
                        && java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
                    return method;
                }
            }
        }
        return null;
    }

    private static Object[] convert(Class<?>[] types, Object[] words) {
        Object[] values = new Object[words.length];
        for (int i = 0; i < words.length; i++) {
            String word = (String) words[i];
            Class<?> type = types == null ? null : types[i];
            if (type == int.class) {
                values[i] = Integer.parseInt(word);
            } else if (type == String.class) {
                values[i] = word;
            } else if (word.equals("true") || word.equals("false")) {
                values[i] = Boolean.parseBoolean(word);
            } else {
                values[i] = word.matches("-?\\d+(\\.\\d+)?") ? (Object) Double.parseDouble(word) : word;
            }
        }
        return values;
    }

    /** Prints the views that the game and the ads put over the engine's view, and any activity started. */
    static void printScreen(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        printTree(content, 0);
        Intent started;
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("screen: started " + started);
        }
    }

    private static void printTree(View view, int depth) {
        if (depth > 0 && view.getVisibility() == View.VISIBLE) {
            System.out.println("screen: " + "  ".repeat(depth - 1) + view.getClass().getName()
                    + ((view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
                    + " " + view.getWidth() + "x" + view.getHeight());
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), depth + 1);
            }
        }
    }
}
