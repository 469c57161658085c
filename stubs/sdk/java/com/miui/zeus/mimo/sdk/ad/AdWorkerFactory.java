// Stand-in for the Xiaomi Mimo ad SDK (not served by any registry): workers that show a plain "Mimo ad" placeholder and report through the listener on the main looper.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType adType) {
        return new PlaceholderAdWorker(context, container, listener, adType);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String posId, AdType adType) {
        return new PlaceholderRewardVideoAdWorker();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Banner, interstitial and native worker: one solid block with the words "Mimo ad". */
    private static class PlaceholderAdWorker implements IAdWorker {
        private final Context context;
        private final ViewGroup container;
        private final MimoAdListener listener;
        private final AdType adType;
        private View adView;
        private boolean loaded = false;
        private boolean shown = false;

        PlaceholderAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType adType) {
            this.context = context;
            this.container = container;
            this.listener = listener;
            this.adType = adType;
        }

        @Override
        public void loadAndShow(String posId) {
            load(posId);
            show();
        }

        @Override
        public void load(String posId) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdLoaded(1);
                    }
                }
            });
        }

        @Override
        public void show() {
            if (!loaded || shown || container == null) {
                return;
            }
            View view = getPlaceholder();
            if (view.getParent() == null) {
                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            present();
        }

        @Override
        public boolean isReady() {
            return loaded && !shown;
        }

        @Override
        public void recycle() {
            loaded = false;
            if (adView != null && adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            dismiss();
        }

        @Override
        public View updateAdView(View convertView, int index) {
            if (!loaded) {
                return null;
            }
            View view = getPlaceholder();
            float density = context.getResources().getDisplayMetrics().density;
            view.setLayoutParams(new ViewGroup.LayoutParams((int) (300 * density), (int) (250 * density)));
            present();
            return view;
        }

        private View getPlaceholder() {
            if (adView == null) {
                TextView view = new TextView(context);
                view.setText("Mimo ad");
                view.setTextColor(Color.WHITE);
                view.setBackgroundColor(0xFF3F6FB5);
                view.setGravity(Gravity.CENTER);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onAdClick();
                                }
                            }
                        });
                        // A full-screen interstitial has no other way out: the click opens the ad and closes it.
                        if (adType == AdType.AD_INTERSTITIAL) {
                            if (adView.getParent() != null) {
                                ((ViewGroup) adView.getParent()).removeView(adView);
                            }
                            dismiss();
                        }
                    }
                });
                adView = view;
            }
            return adView;
        }

        private void present() {
            shown = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdPresent();
                    }
                }
            });
        }

        private void dismiss() {
            if (!shown) {
                return;
            }
            shown = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdDismissed();
                    }
                }
            });
        }
    }

    /** Reward video worker: loaded on load(); on show() present, start, complete, reward and dismissed. */
    private static class PlaceholderRewardVideoAdWorker implements IRewardVideoAdWorker {
        private volatile MimoRewardVideoListener listener;
        private boolean loaded = false;

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public void load() {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    MimoRewardVideoListener l = listener;
                    if (l != null) {
                        l.onAdLoaded(1);
                    }
                }
            });
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            for (final int step : new int[]{0, 1, 2, 3, 4}) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        MimoRewardVideoListener l = listener;
                        if (l == null) {
                            return;
                        }
                        switch (step) {
                            case 0: l.onAdPresent(); break;
                            case 1: l.onVideoStart(); break;
                            case 2: l.onVideoComplete(); break;
                            case 3: l.onStimulateSuccess(); break;
                            default: l.onAdDismissed(); break;
                        }
                    }
                });
            }
        }
    }
}
