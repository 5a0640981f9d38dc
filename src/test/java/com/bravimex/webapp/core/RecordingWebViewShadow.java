/*
 * Installed per test class through @Config(shadows = ...), so every WebView in those tests records
 * here; the fields are package-private so tests can read them directly.
 */
package com.bravimex.webapp.core;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

// Robolectric's WebView shadow, keeping every URL loaded (not only the last) and whether the timers are paused.
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {
    final List<String> loaded = new ArrayList<>();
    boolean timersPaused = false;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        this.loaded.add(url);
        // Calls on to the parent so getLastLoadedUrl keeps working alongside the full list.
        super.loadUrl(url);
    }

    @Implementation
    protected void pauseTimers() {
        // Only flips the flag, so a test can assert whether pause or resume was the last call.
        this.timersPaused = true;
    }

    @Implementation
    protected void resumeTimers() {
        this.timersPaused = false;
    }
}
