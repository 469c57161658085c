package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.valdarix.AppTestBase;
import com.valdarix.api.view.SplashView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Lua showOpenAd: the DBT API splash covers the game until it is skipped or its countdown ends. */
public class OpenAdTest extends AppTestBase {

    @Test
    public void showOpenAdCoversTheGameUntilSkippedOrCountedDown() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);

        View container = showSplash(content);
        ((View) content.findViewById(105).getParent()).performClick();  // the skip button
        assertTrue(GameHost.settle(5000, () -> container.getParent() == null && splashImage(content) == null));

        View second = showSplash(content);
        assertTrue(GameHost.settle(10000, () -> second.getParent() == null && splashImage(content) == null));
    }

    /** Plays showOpenAd; returns the full-screen container it put over the game once the splash image shows. */
    private static View showSplash(ViewGroup content) throws InterruptedException {
        List<View> before = children(content);
        assertNull(splashImage(content));
        ShadowLuaBridge.callJava("showOpenAd");
        assertTrue(GameHost.settle(10000, () -> splashImage(content) != null));
        View container = null;
        for (View view : children(content)) {
            if (!before.contains(view) && !(view instanceof SplashView)) {
                container = view;
            }
        }
        assertNotNull(container);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height);
        return container;
    }

    /** The ad image (id 100) of a splash view on screen, or null. */
    private static View splashImage(View view) {
        if (view instanceof SplashView) {
            return view.findViewById(100);
        }
        if (view instanceof ViewGroup) {
            for (View child : children((ViewGroup) view)) {
                View image = splashImage(child);
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }

    private static List<View> children(ViewGroup group) {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            list.add(group.getChildAt(i));
        }
        return list;
    }
}
