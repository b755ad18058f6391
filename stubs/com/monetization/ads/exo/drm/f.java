// Stand-in for Yandex Mobile Ads' bundled ExoPlayer DrmSessionEventListener and its EventDispatcher
// (not served): only what app.tasks.DispatchTask calls.
package com.monetization.ads.exo.drm;

public interface f {
    void onDrmSessionAcquired(int state);

    final class a_2 {
        /** Tells the listener that a DRM session was acquired in the given state. */
        public static void e(a_2 dispatcher, f listener, int state) {
            listener.onDrmSessionAcquired(state);
        }
    }
}
