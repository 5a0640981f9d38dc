/*
 * Hosts a full-screen WebView that runs either a bundled HTML5 page or a server-hosted one, and
 * connects it to ads, billing, play-games, analytics and native input. onCreate styles the window,
 * reads the launch intent, builds config, analytics and billing, and migrates the files folder. It
 * then calls finishInit, which builds the WebView and its bridge, then the ads, and loads the
 * start URL 100 ms later. Gamepad and remote input becomes gamepadDown/gamepadUp JavaScript calls,
 * using device lists that scanInputDevices rebuilds on each resume. Native code reaches the page
 * through evaluateScript, which does nothing while webView is null.
 */
package com.bravimex.webapp.core;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bravimex.apps.games.PlayGamesClient;
import com.bravimex.apps.library.Analytics;
import com.bravimex.apps.library.AdPromoHelper;
import com.bravimex.apps.library.AppConfig;
import com.bravimex.apps.library.BannerAds;
import com.bravimex.apps.library.IntentParser;
import com.bravimex.apps.library.InterstitialAds;
import com.bravimex.apps.library.MarketClient;
import com.bravimex.apps.library.PremiumChecker;
import com.bravimex.apps.library.StatusBarStyler;
import com.bravimex.ez.database.R;
import com.premium.billing.PremiumBilling;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class WebAppActivity extends AppCompatActivity {
    private static boolean sDebugFlag;
    /**
     * Set from a boolean resource in finishInit, then forced to false by setupAds for any store id
     * other than "2". While it is true, refreshBanner hides banners, and for store "2" setupAds
     * also marks ads disabled.
     */
    private boolean noAdsPeriod = false;
    private File appDataDir;
    /**
     * File and URI parsed from the launch intent. pendingUri is handed to the bridge each time one
     * is built, and clearPendingFile drops both.
     */
    private File pendingFile;
    private Uri pendingUri;
    private String startUrl;
    private RelativeLayout adContainer;
    private String storeType;
    private String marketId;
    private String admobAppId;
    private String admobId;
    private String admobInterstitialId;
    private String facebookBannerPlacement;
    private String mobfoxId;
    private String amazonId;
    /**
     * Stays "0" unless finishInit picks a store-specific resource for store id "2" or "3"; it is
     * passed to InterstitialAds.
     */
    private String colorTvId = "0";
    /**
     * Text taken from the launch intent, or "0" when the intent carried none; read back through
     * getShortcutTarget.
     */
    private String shortcutTarget = "0";
    private FrameLayout menuOverlay;
    private FrameLayout adLayout;
    /**
     * toggleOverlay does nothing while this is false, so the menu overlay changes visibility only
     * after it has been enabled.
     */
    boolean overlayEnabled = false;
    private Toolbar toolbar;
    boolean premiumOverride = false;
    private boolean rotationLocked = false;
    private boolean resumed = false;
    private DisplayMetrics displayMetrics;
    private boolean isTvDevice = false;

    private WebAppApplication application;
    private AppConfig config;
    private Analytics analytics;
    private MarketClient marketClient;
    private PlayGamesClient playGamesClient;
    private PremiumChecker premiumChecker;
    public String accentColor = "#333333";

    private BannerAds bannerAds;
    private InterstitialAds interstitialAds;
    private PremiumBilling billing;
    /**
     * Re-evaluates the page's play-games button whenever the sign-in state changes; finishInit
     * attaches it to playGamesClient.
     */
    private PlayGamesClient.PlayGamesListener playGamesListener = new PlayGamesClient.PlayGamesListener() {
        @Override
        public void onSignInChanged(Boolean signedIn) {
            updatePlayGamesButton();
        }
    };
    private AdPromoHelper promoHelper;
    private AudioManager audioManager;
    private boolean hasAudioFocus = false;
    private boolean initFinished = false;
    private ArrayList<MenuEntry> menuItems;
    private boolean restartRequested = false;

    /**
     * Per-device pressed flags, keyed by device id. scanInputDevices rebuilds them together with
     * gamepadDeviceIds and keyboardDeviceIds, so a rescan forgets any held direction and the next
     * axis movement is reported as a fresh press.
     */
    private TreeMap<Integer, GamepadState> gamepadStates;
    private ArrayList<Integer> gamepadDeviceIds;
    private ArrayList<Integer> keyboardDeviceIds;
    private String appTheme;
    /**
     * WebView capture requests waiting for the runtime permission answer. ChromeClient sets them,
     * and onRequestPermissionsResult consumes and nulls them for request codes 143 and 142.
     */
    private PermissionRequest pendingAudioRequest;
    private PermissionRequest pendingVideoRequest;
    private WebAppBridge bridge;
    private String internalDir = null;

    /**
     * Null between a render-crash teardown and the rebuild, and after destroyWebView. Every script
     * call goes through evaluateScript, which checks for this.
     */
    private WebAppActivity.InputAwareWebView webView;
    /**
     * Set when the render process dies and not cleared by this class; reported through
     * hasRenderCrashed.
     */
    private boolean renderCrashed = false;
    private String deviceType = "none";
    /**
     * Used by dpToPx. It stays 240 until onCreate replaces it with the display's densityDpi.
     */
    private float densityDpi = 240f;
    /**
     * Set by markPageReady. Until then, onResume does not call the page's onResume hook.
     */
    private boolean pageReady = false;
    private boolean adsDisabled = false;
    private boolean playGamesVisible = false;
    /**
     * True until the first hideSplash call, so launch registration, prompts and the first banner
     * refresh happen once per activity.
     */
    private boolean splashPending = true;
    String resumeScript = null;

    /**
     * Resizes a bitmap icon to a 24 dp square without filtering. The drawable must be a
     * BitmapDrawable, or the cast throws ClassCastException. At 480 dpi, dpToPx(24) is 72, so the
     * icon becomes 72×72 px; a non-positive result falls back to 24 px.
     */
    private Drawable scaleIcon(Drawable src) {
        int size = 24;
        int scaled = dpToPx(24);
        if (scaled > 0) {
            size = scaled;
        }
        Bitmap bitmapOrg = ((BitmapDrawable) src).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapOrg, size, size, false);
        return new BitmapDrawable(getResources(), bitmapResized);
    }

    /**
     * Copies a file to dest, or a folder tree by recursion. For a folder, dest is created if
     * missing and each child is copied under the same name; an unlistable source folder or an
     * uncreatable dest throws IOException. A file is streamed in 1 KB chunks into a
     * FileOutputStream, which replaces any existing dest content. Both streams are closed even
     * when a read or write fails.
     */
    public static void copyFile(File source, File dest) throws IOException {
        if (source.isDirectory()) {
            File[] children = source.listFiles();
            if (children == null || (!dest.isDirectory() && !dest.mkdirs())) {
                throw new IOException("Cannot copy folder " + source.getAbsolutePath());
            }
            for (File child : children) {
                copyFile(child, new File(dest, child.getName()));
            }
            return;
        }
        try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
    }

    /**
     * Maps a gamepad key press to a button name and sends it to the page. The four d-pad keys are
     * sent only on the first down, using the same flags handleGamepadMotion uses for the left
     * stick, so auto-repeat and a stick held the same way give one press. Other mapped buttons are
     * sent on every down, repeats included. Unmapped keys return false so dispatchKeyEvent can try
     * the remote mapping. deviceId must be a key of gamepadStates; both come from
     * scanInputDevices.
     */
    private boolean handleGamepadKeyDown(int keyCode, int deviceId) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!gamepadStates.get(deviceId).leftPressed) {
                    sendGamepadDown("left", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).leftPressed = true;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!gamepadStates.get(deviceId).rightPressed) {
                    sendGamepadDown("right", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).rightPressed = true;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!gamepadStates.get(deviceId).downPressed) {
                    sendGamepadDown("down", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).downPressed = true;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!gamepadStates.get(deviceId).upPressed) {
                    sendGamepadDown("up", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).upPressed = true;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                sendGamepadDown("select", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_START:
                sendGamepadDown("start", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_L1:
                sendGamepadDown("lb", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_R1:
                sendGamepadDown("rb", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_A:
                sendGamepadDown("a", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_B:
                sendGamepadDown("b", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_X:
                sendGamepadDown("x", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_Y:
                sendGamepadDown("y", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                sendGamepadDown("ls", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                sendGamepadDown("rs", Integer.toString(deviceId));
                return true;
        }
        return false;
    }

    /**
     * Turns analog axes into digital press and release events, with a threshold of 0.45 in either
     * direction. Axes are checked in order: left stick X and Y, right stick Z and RZ, then the
     * triggers. The first state change found is sent and the method returns true, so one event
     * reports at most one transition. For example, X at -0.6 sends a left press, and a later event
     * at -0.2 sends the left release. Returns false when nothing changed, or before the first
     * scan.
     */
    private boolean handleGamepadMotion(MotionEvent event, int expectedId) {
        if (gamepadStates == null) {
            return false;
        }
        for (int gamepadId : gamepadDeviceIds) {
            if (gamepadId != event.getDeviceId()) {
                continue;
            }
            // A value past -0.45 counts as held; back inside the range, a direction that was held
            // is released.
            if (event.getAxisValue(MotionEvent.AXIS_X) < -0.45f) {
                if (!gamepadStates.get(gamepadId).leftPressed) {
                    gamepadStates.get(gamepadId).leftPressed = true;
                    sendGamepadDown("left", Integer.toString(gamepadId));
                    return true;
                }
            } else if (gamepadStates.get(gamepadId).leftPressed) {
                gamepadStates.get(gamepadId).leftPressed = false;
                sendGamepadUp("left", Integer.toString(gamepadId));
                return true;
            }
            if (event.getAxisValue(MotionEvent.AXIS_X) > 0.45f) {
                if (!gamepadStates.get(gamepadId).rightPressed) {
                    gamepadStates.get(gamepadId).rightPressed = true;
                    sendGamepadDown("right", Integer.toString(gamepadId));
                    return true;
                }
            } else if (gamepadStates.get(gamepadId).rightPressed) {
                gamepadStates.get(gamepadId).rightPressed = false;
                sendGamepadUp("right", Integer.toString(gamepadId));
                return true;
            }
            if (event.getAxisValue(MotionEvent.AXIS_Y) < -0.45f) {
                if (!gamepadStates.get(gamepadId).upPressed) {
                    gamepadStates.get(gamepadId).upPressed = true;
                    sendGamepadDown("up", Integer.toString(gamepadId));
                    return true;
                }
            } else if (gamepadStates.get(gamepadId).upPressed) {
                gamepadStates.get(gamepadId).upPressed = false;
                sendGamepadUp("up", Integer.toString(gamepadId));
                return true;
            }
            if (event.getAxisValue(MotionEvent.AXIS_Y) > 0.45f) {
                if (!gamepadStates.get(gamepadId).downPressed) {
                    gamepadStates.get(gamepadId).downPressed = true;
                    sendGamepadDown("down", Integer.toString(gamepadId));
                    return true;
                }
            } else if (gamepadStates.get(gamepadId).downPressed) {
                gamepadStates.get(gamepadId).downPressed = false;
                sendGamepadUp("down", Integer.toString(gamepadId));
                return true;
            }
            if (event.getAxisValue(MotionEvent.AXIS_Z) < -0.45f) {
                if (!gamepadStates.get(gamepadId).rightStickLeftPressed) {
                    gamepadStates.get(gamepadId).rightStickLeftPressed = true;
                    sendGamepadDown("rleft", Integer.toString(gamepadId));
                    return true;
                }
            } else if (gamepadStates.get(gamepadId).rightStickLeftPressed) {
                gamepadStates.get(gamepadId).rightStickLeftPressed = false;
                sendGamepadUp("rleft", Integer.toString(gamepadId));
                return true;
            }
            if (event.getAxisValue(MotionEvent.AXIS_Z) > 0.45f) {
                if (!gamepadStates.get(gamepadId).rightStickRightPressed) {
                    gamepadStates.get(gamepadId).rightStickRightPressed = true;
                    sendGamepadDown("rright", Integer.toString(gamepadId));
                    return true;
                }
            } else if (gamepadStates.get(gamepadId).rightStickRightPressed) {
                gamepadStates.get(gamepadId).rightStickRightPressed = false;
                sendGamepadUp("rright", Integer.toString(gamepadId));
                return true;
            }
            if (event.getAxisValue(MotionEvent.AXIS_RZ) < -0.45f) {
                if (!gamepadStates.get(gamepadId).rightStickUpPressed) {
                    gamepadStates.get(gamepadId).rightStickUpPressed = true;
                    sendGamepadDown("rup", Integer.toString(gamepadId));
                    return true;
                }
            } else if (gamepadStates.get(gamepadId).rightStickUpPressed) {
                gamepadStates.get(gamepadId).rightStickUpPressed = false;
                sendGamepadUp("rup", Integer.toString(gamepadId));
                return true;
            }
            if (event.getAxisValue(MotionEvent.AXIS_RZ) > 0.45f) {
                if (!gamepadStates.get(gamepadId).rightStickDownPressed) {
                    gamepadStates.get(gamepadId).rightStickDownPressed = true;
                    sendGamepadDown("rdown", Integer.toString(gamepadId));
                    return true;
                }
            } else if (gamepadStates.get(gamepadId).rightStickDownPressed) {
                gamepadStates.get(gamepadId).rightStickDownPressed = false;
                sendGamepadUp("rdown", Integer.toString(gamepadId));
                return true;
            }
            // The left trigger also counts as held when the brake axis passes the threshold, and
            // the right trigger when the throttle or gas axis does, so controllers that report
            // either axis behave alike.
            if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > 0.45f || event.getAxisValue(MotionEvent.AXIS_BRAKE) > 0.45f) {
                if (!gamepadStates.get(gamepadId).leftTriggerPressed) {
                    gamepadStates.get(gamepadId).leftTriggerPressed = true;
                    sendGamepadDown("lt", Integer.toString(gamepadId));
                    return true;
                }
            } else if (gamepadStates.get(gamepadId).leftTriggerPressed) {
                gamepadStates.get(gamepadId).leftTriggerPressed = false;
                sendGamepadUp("lt", Integer.toString(gamepadId));
                return true;
            }
            if (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > 0.45f || event.getAxisValue(MotionEvent.AXIS_THROTTLE) > 0.45f || event.getAxisValue(MotionEvent.AXIS_GAS) > 0.45f) {
                if (!gamepadStates.get(gamepadId).rightTriggerPressed) {
                    gamepadStates.get(gamepadId).rightTriggerPressed = true;
                    sendGamepadDown("rt", Integer.toString(gamepadId));
                    return true;
                }
            } else if (gamepadStates.get(gamepadId).rightTriggerPressed) {
                gamepadStates.get(gamepadId).rightTriggerPressed = false;
                sendGamepadUp("rt", Integer.toString(gamepadId));
                return true;
            }

        }

        return false;
    }

    /**
     * Creates a fresh InputAwareWebView inside wvHolder and wires it up. The bridge is exposed to
     * page scripts as Android, PageClient handles navigation and render crashes, and ChromeClient
     * handles console output and capture permissions. Called from finishInit and again from
     * onRenderProcessGone. On the first call, bannerAds and interstitialAds are not built yet, so
     * setupAds passes them to the bridge afterwards through setAds.
     */
    private void setupWebView() {
        Log.d("WebAppCore", "setupWebView");
        ArrayList<View> adList = new ArrayList<>();
        adList.add(this.adContainer);
        FrameLayout wvHolder = this.findViewById(R.id.wvHolder);
        this.webView = new InputAwareWebView(this);
        wvHolder.addView(this.webView);
        // With transparency allowed, the background is cleared so the layout behind the WebView
        // shows through; onPageFinished clears it again after each load.
        if (this.allowsTransparency()) {
            this.webView.setBackgroundColor(Color.TRANSPARENT);
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.bridge = new WebAppBridge(this, adList, this.appDataDir, this.pendingUri, this.interstitialAds, this.billing, this.bannerAds);
        this.webView.addJavascriptInterface(this.bridge, "Android");
        this.webView.setWebViewClient(new WebAppActivity.PageClient());
        this.webView.setWebChromeClient(new WebAppActivity.ChromeClient());
        this.webView.setHapticFeedbackEnabled(false);
        this.webView.setFocusable(true);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAppCacheEnabled(true);
        // When the page comes from the server, cached resources are used whenever present, even if
        // expired, and the network is used only otherwise.
        if (this.getString(R.string.run_from_server).contentEquals("1")) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Configures ad networks unless the user is premium, in which case bannerAds and
     * interstitialAds stay null. Runs after setupWebView because it ends by handing the ad objects
     * to the bridge. For store id "2", the no-ads-period and kid_glove_advertising resources can
     * set adsDisabled; for any other store, noAdsPeriod is reset to false. Interstitials are
     * created and loaded first, then banners. On TV devices, neither object gets amazonId,
     * mobfoxId or the banner placement.
     */
    private void setupAds() {
        Log.d("Web App Core", "SETUP ADS");
        boolean admobGplayOnly = this.getResources().getBoolean(R.bool.admob_gplay_only);
        if (this.isPremium()) {
            Log.d("Web App Core", "WE ARE PREMIUM");
        } else {
            if (this.config.getStoreId().contentEquals("2")) {
                this.noAdsPeriod = this.getResources().getBoolean(R.bool.gplay_no_ads_period);
                if (this.getResources().getBoolean(R.bool.kid_glove_advertising)) {
                    this.adsDisabled = true;
                }
                if (this.noAdsPeriod) {
                    this.adsDisabled = true;
                }
            } else {
                this.noAdsPeriod = false;
            }

            // For store id "3" with the admob_gplay_only resource set, both admob ids become "0"
            // before the ad objects are built.
            if (this.config.getStoreId().contentEquals("3") && admobGplayOnly) {
                this.admobInterstitialId = "0";
                this.admobId = "0";
            }

            this.interstitialAds = new InterstitialAds(this, this.config.getStoreId(), this.admobInterstitialId, this.colorTvId, this.config.getAppId());
            this.interstitialAds.load();
            if (!this.isTvDevice) {
                if (!this.amazonId.contentEquals("0")) {
                    // With store id "2" and disable_recent_apps set to "Y", neither ad object gets
                    // amazonId or mobfoxId. mobfoxId additionally needs adsDisabled to be false;
                    // amazonId does not.
                    if (this.config.getStoreId().contentEquals("2") && this.getString(R.string.disable_recent_apps).contentEquals("Y")) {
                        Log.d("Web App Core", "AMAZON BLOCKED");
                    } else {
                        this.interstitialAds.setAmazonId(this.amazonId);
                    }
                }

                if (!this.adsDisabled && !this.mobfoxId.contentEquals("0")) {
                    if (this.config.getStoreId().contentEquals("2") && this.getString(R.string.disable_recent_apps).contentEquals("Y")) {
                        Log.d("Web App Core", "MOBFOX BLOCKED");
                    } else {
                        this.interstitialAds.setMobfoxId(this.mobfoxId);
                    }
                }
            }

            this.bannerAds = new BannerAds(this, this.config.getStoreId(), this.config.getAppId(), this.admobAppId, this.admobId, this.adsDisabled, this.promoHelper);
            this.bannerAds.setAnalytics(this.analytics);
            if (!this.isTvDevice) {
                if (!this.amazonId.contentEquals("0")) {
                    if (this.config.getStoreId().contentEquals("2") && this.getString(R.string.disable_recent_apps).contentEquals("Y")) {
                        Log.d("Web App Core", "AMAZON BLOCKED");
                    } else {
                        this.bannerAds.setAmazonId(this.amazonId);
                    }
                }

                if (!this.adsDisabled && !this.mobfoxId.contentEquals("0")) {
                    if (this.config.getStoreId().contentEquals("2") && this.getString(R.string.disable_recent_apps).contentEquals("Y")) {
                        Log.d("Web App Core", "MOBFOX BLOCKED");
                    } else {
                        this.bannerAds.setMobfoxId(this.mobfoxId);
                    }
                }

                if (!this.facebookBannerPlacement.contentEquals("0")) {
                    this.bannerAds.setFacebookPlacement(this.facebookBannerPlacement);
                }
            }

            this.bridge.setAds(this.bannerAds, this.interstitialAds);
        }

    }

    /**
     * Tears the WebView down. It drops the bridge, detaches the view, loads a blank page, removes
     * the Android interface, stops loading, clears history and cache, pauses the view and its
     * timers, then destroys it. Runs 400 ms after onDestroy. Whenever webView was still set, it
     * ends the whole process with System.exit(0), whether or not the holder was found, so no state
     * in this process outlives the activity.
     */
    private void destroyWebView() {
        if (this.webView != null) {
            FrameLayout wvHolder = this.findViewById(R.id.wvHolder);
            if (wvHolder != null) {
                if (this.bridge != null) {
                    this.bridge = null;
                }

                wvHolder.removeView(this.webView);
                Log.d("WebAppCore", "destroy webview");
                this.webView.loadUrl("about:blank");
                this.webView.removeAllViews();
                this.webView.removeJavascriptInterface("Android");
                this.webView.stopLoading();
                this.webView.clearHistory();
                this.webView.clearCache(true);
                this.webView.onPause();
                this.webView.destroyDrawingCache();
                this.webView.pauseTimers();
                this.webView.destroy();
                this.webView = null;
                wvHolder.removeAllViews();
            } else {
                Log.d("WebAppCore", "null holder");
            }

            System.exit(0);
        }

    }

    /**
     * Rebuilds the gamepad and remote device lists from the devices connected now. Called on every
     * onResume, and from dispatchKeyEvent when an unknown remote sends a key. A device whose
     * sources pass both tests lands in both lists, and dispatchKeyEvent then tries the gamepad
     * mapping first.
     */
    private void scanInputDevices() {
        this.gamepadDeviceIds = new ArrayList<>();
        this.keyboardDeviceIds = new ArrayList<>();
        this.gamepadStates = new TreeMap<>();
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int id : deviceIds) {
            InputDevice dev = InputDevice.getDevice(id);
            int source = dev.getSources();
            // gamepads report both the gamepad and the joystick source
            int gamepadSources = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
            boolean gamepad = (source & gamepadSources) == gamepadSources;
            if (gamepad) {
                gamepadDeviceIds.add(id);
                this.gamepadStates.put(id, new GamepadState());
            }
            // remotes: non-alphabetic keyboards with a d-pad
            int remoteSources = InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD;
            boolean keyboard = (source & remoteSources) == remoteSources && dev.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC;
            if (keyboard) {
                keyboardDeviceIds.add(id);
            }
        }
    }

    private void checkRotationLock() {
    }

    /**
     * Locks the screen to its current orientation, worked out from the display rotation and the
     * current width and height. For example, ROTATION_90 on a 1920×1080 display requests landscape
     * and sets rotationLocked; on a 1080×1920 display it requests reverse portrait. rotationLocked
     * is set only when a landscape orientation is chosen. finishInit calls this only for
     * non-premium users with banners enabled.
     */
    private void lockOrientation() {
        Display display = this.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point dimension = new Point();
        display.getSize(dimension);
        int realHeight = dimension.y;
        int realWidth = dimension.x;
        switch (rotation) {
            case Surface.ROTATION_0:
                if (realHeight > realWidth) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    this.rotationLocked = true;
                }
                break;
            case Surface.ROTATION_90:
                if (realWidth > realHeight) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    this.rotationLocked = true;
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            case Surface.ROTATION_180:
                if (realHeight <= realWidth) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    this.rotationLocked = true;
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            case Surface.ROTATION_270:
                if (realWidth <= realHeight) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    this.rotationLocked = true;
                }
                break;
            default:
                if (realHeight > realWidth) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    this.rotationLocked = true;
                }
        }
    }

    /**
     * Passes startUrl to evaluateScript, which hands it to WebView.loadUrl. Nothing loads while
     * startUrl or webView is null.
     */
    private void loadStartUrl() {
        this.evaluateScript(this.startUrl);
    }

    /**
     * Second half of creation, called at the end of onCreate once config, billing and the files
     * folder are ready. Reads the ad and play-games ids, builds the WebView, chooses the start
     * URL, builds the promo helper and the ads, then loads the start URL about 100 ms later on the
     * main thread. setupAds must come after setupWebView and the promo helper, because it uses
     * both the bridge and promoHelper.
     */
    private void finishInit(String internalDir, String appTheme) {
        Log.d("WAC", "FINISH INIT");
        this.storeType = this.config.getStoreId();
        this.marketId = this.getString(R.string.ape_market_id);
        this.admobAppId = this.getString(R.string.admob_app);
        this.admobId = this.getString(R.string.admob_id);
        this.admobInterstitialId = this.getString(R.string.admob_interstitial);
        this.facebookBannerPlacement = this.getString(R.string.facebook_banner_placement_new);
        this.mobfoxId = this.getString(R.string.mobfox_id);
        this.amazonId = this.getString(R.string.amazon_id);
        // Reset to "0" so that stores other than "2" and "3" get no colorTvId.
        this.colorTvId = "0";
        if (this.config.getStoreId().contentEquals("2")) {
            this.colorTvId = this.getString(R.string.colortv_gplay);
        }

        if (this.config.getStoreId().contentEquals("3")) {
            this.colorTvId = this.getString(R.string.colortv_amazon);
        }

        String appId = this.getString(R.string.ape_apps_scores_id);
        // The play-games client exists only when a scores id other than "0" is configured, and
        // every play-games method here checks it for null.
        if (!appId.contentEquals("0")) {
            this.playGamesClient = new PlayGamesClient(this, this.config.getStoreId(), this.config.getMarketId(), this.getString(R.string.ape_apps_scores_id), this.getString(R.string.google_play_game_id), this.isTv());
            this.playGamesClient.setListener(this.playGamesListener);
        }

        this.initFinished = true;
        this.appDataDir = new File(internalDir);
        // Set from the resource here; setupAds may overwrite it for non-premium users.
        this.noAdsPeriod = this.getResources().getBoolean(R.bool.gplay_no_ads_period);
        // The banner_ad_on_top resource picks the upper or lower container. refreshBanner and
        // removeBanners later show or clear that same container.
        this.adContainer = this.findViewById(this.getResources().getBoolean(R.bool.banner_ad_on_top) ? R.id.ad_container_upper : R.id.ad_container);
        if (this.allowsTransparency()) {
            ConstraintLayout baseView = this.findViewById(R.id.base_layout_view);
            baseView.setFitsSystemWindows(true);
            baseView.setClipToPadding(false);
        }

        this.checkRotationLock();
        this.setupWebView();
        this.startUrl = "file:///android_asset/html5/index.html";
        // When run_from_server is "1", the start URL is a server path built from the app name
        // (lower case, spaces turned into hyphens), then the TV flag and the store id. For app
        // name "My Game" on a TV with store "2", the path is my-game/androidhost/1/2/.
        if (this.getString(R.string.run_from_server).contentEquals("1")) {
            String tvParam = "0";
            if (this.isTvDevice) {
                tvParam = "1";
            }

            this.startUrl = "https://www.hosted-apps.example/" + this.getString(R.string.app_name).toLowerCase().replace(" ", "-") + "/androidhost/" + tvParam + "/" + this.config.getStoreId() + "/";
        }

        if (!this.isPremium() && this.getString(R.string.disable_banners).contentEquals("N")) {
            this.lockOrientation();
        }

        this.promoHelper = new AdPromoHelper(this);
        this.setupAds();
        this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        final WebAppActivity self = this;
        // The Handler is created on the main thread during onCreate, so the delayed load also runs
        // there, after onCreate has returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
            self.loadStartUrl();
            }
        }, 100L);
    }

    /**
     * Maps remote keys to the button names the page gets from gamepads: the d-pad to directions,
     * center to a, play/pause to start, rewind to lb and fast forward to rb. There are no pressed
     * flags here, so every down is sent, auto-repeat included. Other keys return false and fall
     * through to default dispatch.
     */
    private boolean handleRemoteKeyDown(int keyCode, int deviceId) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                sendGamepadDown("left", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                sendGamepadDown("right", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                sendGamepadDown("up", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                sendGamepadDown("down", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                sendGamepadDown("a", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                sendGamepadDown("start", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                sendGamepadDown("lb", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                sendGamepadDown("rb", Integer.toString(deviceId));
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Release counterpart of handleGamepadKeyDown. A d-pad release is sent only when its flag
     * shows it held, and the flag is then cleared; other mapped buttons are sent on every up.
     * Returns true for any mapped key, even when nothing was sent.
     */
    private boolean handleGamepadKeyUp(int keyCode, int deviceId) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (gamepadStates.get(deviceId).leftPressed) {
                    sendGamepadUp("left", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).leftPressed = false;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (gamepadStates.get(deviceId).rightPressed) {
                    sendGamepadUp("right", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).rightPressed = false;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (gamepadStates.get(deviceId).upPressed) {
                    sendGamepadUp("up", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).upPressed = false;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (gamepadStates.get(deviceId).downPressed) {
                    sendGamepadUp("down", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).downPressed = false;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                sendGamepadUp("select", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_START:
                sendGamepadUp("start", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_L1:
                sendGamepadUp("lb", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_R1:
                sendGamepadUp("rb", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_A:
                sendGamepadUp("a", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_B:
                sendGamepadUp("b", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_X:
                sendGamepadUp("x", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_Y:
                sendGamepadUp("y", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                sendGamepadUp("ls", Integer.toString(deviceId));
                return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                sendGamepadUp("rs", Integer.toString(deviceId));
                return true;
        }
        return false;
    }

    /**
     * Calls the page's gamepadDown with the button name and device id as quoted string arguments.
     * It is posted to the UI thread because the WebView must be used there. For example, left on
     * device 7 loads javascript:gamepadDown('left','7').
     */
    private void sendGamepadDown(final String button, final String deviceId) {
        Log.d("Web App Core", "GAMEPAD DOWN: " + button);
        final WebAppActivity self = this;
        self.runOnUiThread(new Runnable() {
            public void run() {
                self.evaluateScript("javascript:gamepadDown('" + button + "','" + deviceId + "')");
            }
        });
    }

    private boolean handleRemoteKeyUp(int keyCode, int deviceId) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                sendGamepadUp("left", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                sendGamepadUp("right", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                sendGamepadUp("up", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                sendGamepadUp("down", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                sendGamepadUp("a", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                sendGamepadUp("start", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                sendGamepadUp("lb", Integer.toString(deviceId));
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                sendGamepadUp("rb", Integer.toString(deviceId));
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Same as sendGamepadDown, but calls the page's gamepadUp and logs nothing.
     */
    private void sendGamepadUp(final String button, final String deviceId) {
        final WebAppActivity self = this;
        self.runOnUiThread(new Runnable() {
            public void run() {
                self.evaluateScript("javascript:gamepadUp('" + button + "','" + deviceId + "')");
            }
        });
    }

    /**
     * Billing callback for a finished purchase. It thanks the user, removes banners and tells the
     * page, then logs the sale. premium_price must parse as a number, or Double.parseDouble throws
     * NumberFormatException after the banners are already gone.
     */
    private void onPremiumPurchased(String id) {
        Toast.makeText(this, "Thank you for your support!", Toast.LENGTH_LONG).show();
        this.removeBanners();
        this.marketClient.logPurchase(this.getString(R.string.premium_price));
        this.analytics.trackPurchase(this.getString(R.string.app_name) + " Premium Upgrade", id, Double.parseDouble(this.getString(R.string.premium_price)));
    }

    public void unlockAchievement(String id, String name, String value) {
        if (this.playGamesClient != null) {
            this.playGamesClient.unlockAchievement(id, name, value);
        }

    }

    /**
     * Events are sent only in bundled mode, where run_from_server is "0"; onCreate sets the
     * tracking id only in that mode too.
     */
    public void trackEvent(String category, String action, String label, boolean interactive) {
        if (this.getString(R.string.run_from_server).contentEquals("0") && this.analytics != null) {
            this.analytics.trackEvent(category, action, label, interactive);
        }

    }

    public String getMarketId() {
        return this.config.getMarketId();
    }

    /**
     * The single path by which native code loads URLs and javascript: calls into the WebView. Null
     * or empty input, or a missing WebView, is ignored, so calls made during a render-crash
     * rebuild or after teardown are dropped rather than queued.
     */
    public void evaluateScript(String script) {
        if (script != null && !script.contentEquals("") && this.webView != null) {
            this.webView.loadUrl(script);
        }
    }

    /**
     * Routes every key before the views see it. While the menu overlay is visible, back or B
     * closes it, and other keys go to normal dispatch. Otherwise, back goes to the page's
     * interfaceBackPress and never reaches the default back handling. Other keys go to the gamepad
     * mapping, then the remote mapping, then menu handling; unhandled keys refocus the page's
     * appFrame and then go to normal dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (this.menuOverlay != null && this.menuOverlay.getVisibility() == View.VISIBLE) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_BUTTON_B) {
                return super.dispatchKeyEvent(event);
            }

            this.menuOverlay.setVisibility(View.GONE);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back is consumed on both down and up, but the page is called on down only, so one
            // press gives one call; a held key calls again for each repeat.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else {
                Log.d("Web App Core", "BACK PRESS");
                this.evaluateScript("javascript:interfaceBackPress()");
                Log.d("Web App Core", "BACK PRESS RETURN TRUE");
                return true;
            }
        } else {
            int deviceId;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Iterator<Integer> gamepadIterator = gamepadDeviceIds.iterator();

                while (gamepadIterator.hasNext()) {
                    deviceId = gamepadIterator.next();
                    if (deviceId == event.getDeviceId()) {
                        if (handleGamepadKeyDown(event.getKeyCode(), deviceId)) {
                            return true;
                        }
                    }
                }

                // handled records that the device is a known remote even when the key had no
                // mapping, which prevents the rescan below.
                boolean handled = false;
                Iterator<Integer> remoteIterator = keyboardDeviceIds.iterator();

                while (remoteIterator.hasNext()) {
                    int remoteId = remoteIterator.next();
                    if (remoteId == event.getDeviceId()) {
                        if (handleRemoteKeyDown(event.getKeyCode(), remoteId)) {
                            return true;
                        }
                        handled = true;
                    }
                }

                // a remote that is not known yet: scan the input devices again
                if (event.getSource() == (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD) && !handled) {
                    scanInputDevices();
                }

                // With use_toolbar set to "1", the menu key toggles the page toolbar; otherwise it
                // toggles the native overlay and calls the page's onMenuPress.
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    boolean useToolbar = this.getString(R.string.use_toolbar).contentEquals("1");
                    if (useToolbar) {
                        this.evaluateScript("javascript:toggleToolbar()");
                    } else {
                        this.toggleOverlay();
                        this.evaluateScript("javascript:onMenuPress()");
                    }
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                Iterator<Integer> deviceIterator = this.gamepadDeviceIds.iterator();

                while (deviceIterator.hasNext()) {
                    deviceId = deviceIterator.next();
                    if (deviceId == event.getDeviceId() && this.handleGamepadKeyUp(event.getKeyCode(), deviceId)) {
                        return true;
                    }
                }

                deviceIterator = this.keyboardDeviceIds.iterator();

                while (deviceIterator.hasNext()) {
                    deviceId = deviceIterator.next();
                    if (deviceId == event.getDeviceId() && this.handleRemoteKeyUp(event.getKeyCode(), deviceId)) {
                        return true;
                    }
                }
            }
            // Unhandled keys, and any action other than down or up, reach this point; the page's
            // appFrame gets focus before normal dispatch.
            final WebAppActivity self = this;
            this.runOnUiThread(new Runnable() {
                public void run() {
                    self.evaluateScript("javascript:appFrame.contentWindow.focus()");
                }
            });
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * For store id "3", the script is loaded as a javascript: URL through evaluateScript. Other
     * stores call evaluateJavascript directly, with no result callback. Both skip the call when
     * webView is null.
     */
    public void runScript(String script) {
        if (this.config.getStoreId().contentEquals("3")) {
            this.evaluateScript("javascript:" + script);
        } else {
            if (this.webView != null) {
                this.webView.evaluateJavascript(script, null);
            }

        }
    }

    /**
     * Joystick move events from a known gamepad go to handleGamepadMotion, and its result is
     * returned as is; InputAwareWebView leaves these events unconsumed so they arrive here. While
     * the menu overlay is visible, motion goes to default handling instead.
     */
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (this.menuOverlay != null && this.menuOverlay.getVisibility() == View.VISIBLE) {
            return super.onGenericMotionEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                Iterator<Integer> deviceIterator = this.gamepadDeviceIds.iterator();

                while (deviceIterator.hasNext()) {
                    int deviceId = deviceIterator.next();
                    if (deviceId == event.getDeviceId()) {
                        return this.handleGamepadMotion(event, deviceId);
                    }
                }
            }

            return super.onGenericMotionEvent(event);
        }
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    public boolean isAudioFocused() {
        return this.hasAudioFocus;
    }

    /**
     * Asks for lasting music-stream focus, registering the listener below. hasAudioFocus turns
     * true only when the request is granted at once.
     */
    public void requestAudioFocus() {
        if (this.audioManager != null) {
            int focusRequest = this.audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (focusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                this.hasAudioFocus = true;
            }
        }

    }

    /**
     * hasAudioFocus is cleared only when the system reports the abandon as granted; onPause calls
     * this.
     */
    public void abandonAudioFocus() {
        if (this.audioManager != null) {
            int focusLoss = this.audioManager.abandonAudioFocus(this.audioFocusListener);
            if (focusLoss == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                this.hasAudioFocus = false;
            }
        }

    }

    /**
     * Keeps hasAudioFocus in step with the system. A permanent loss abandons focus, then falls
     * through to clear the flag like a transient loss. Other changes, such as a transient loss
     * that allows ducking, leave the flag as it is.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    hasAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    audioManager.abandonAudioFocus(this);
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    hasAudioFocus = false;
                    break;
            }
        }
    };

    public boolean isTv() {
        return this.isTvDevice;
    }

    /**
     * Only records a checkout event. The store name comes from the store id, with "2" and "3"
     * mapped as shown and every other id using the default.
     */
    public void showPremiumUpgrade() {
        String storeName = "PayPal";
        if (this.config.getStoreId().contentEquals("2")) {
            storeName = "Google Play";
        }

        if (this.config.getStoreId().contentEquals("3")) {
            storeName = "Amazon Appstore";
        }

        this.analytics.trackCheckout(this.getString(R.string.app_name) + " Premium Upgrade", storeName);
    }

    /**
     * Every result goes to the bridge and to billing, but only request code 114 goes to the
     * play-games client. billing is built in onCreate, before any result can arrive.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.bridge != null) {
            this.bridge.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 114 && this.playGamesClient != null) {
            this.playGamesClient.onActivityResult(requestCode, resultCode, data);
        }

        this.billing.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void clearPendingFile() {
        this.pendingFile = null;
        this.pendingUri = null;
    }

    /**
     * Hides the splash view on every call, but launch registration, the rating prompt, the upsell
     * and the banner refresh run only on the first. TV devices skip launch registration and the
     * prompt, and premium users skip the upsell.
     */
    public void hideSplash() {
        Log.d("WAC", "CLEAR SPLASH ACTIVITY");
        this.findViewById(R.id.rlSplashScreen).setVisibility(View.GONE);
        if (this.splashPending) {
            if (!this.isTvDevice) {
                this.config.registerLaunch(this);
            }

            if (!this.isTvDevice && this.config.isPromptDue()) {
                this.config.showPrompt(this);
            }

            if (!this.isPremium()) {
                this.config.showUpsellPrompt(this);
            }

            this.refreshBanner();
        }

        this.splashPending = false;
    }

    public boolean isNoAdsPeriod() {
        return this.noAdsPeriod;
    }

    /**
     * Flips the native menu overlay between visible and gone when overlayEnabled is true, in which
     * case menuOverlay must be set. Hiding the overlay also gives focus back to the page's
     * appFrame.
     */
    public void toggleOverlay() {
        if (this.overlayEnabled) {
            if (this.menuOverlay.getVisibility() == View.VISIBLE) {
                this.menuOverlay.setVisibility(View.GONE);
                final WebAppActivity self = this;
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        self.evaluateScript("javascript:appFrame.contentWindow.focus()");
                    }
                });
            } else {
                this.menuOverlay.setVisibility(View.VISIBLE);
            }
        }

    }

    public PremiumChecker getPremiumChecker() {
        return this.premiumChecker;
    }

    /**
     * False for premium users. Otherwise true only when paypal_id is not "0", and, for store "2",
     * a subscription or premium sku is not "0", and, for store "3", amazon_premium_sku is not "0".
     * For example, store "2" with gplay_sub_id "0" and both gplay_premium_sku and paypal_id set
     * gives true; paypal_id "0" gives false for every store.
     */
    public boolean hasPurchaseOptions() {
        if (this.isPremium()) {
            return false;
        } else {
            return (!this.config.getStoreId().contentEquals("2") || !this.getString(R.string.gplay_sub_id).contentEquals("0") || !this.getString(R.string.gplay_premium_sku).contentEquals("0")) && (!this.config.getStoreId().contentEquals("3") || !this.getString(R.string.amazon_premium_sku).contentEquals("0")) && !this.getString(R.string.paypal_id).contentEquals("0");
        }
    }

    public String getAppKey() {
        return this.config.getAppKey();
    }

    public void showPlayGamesAchievements(String appId) {
        if (this.playGamesClient != null) {
            this.playGamesClient.showAchievements(appId);
        }

    }

    public void disconnectPlayGames() {
        if (this.playGamesClient != null) {
            this.playGamesClient.disconnect();
        }

    }

    public PlayGamesClient getPlayGamesClient() {
        return this.playGamesClient;
    }

    public boolean isInterstitialShowing() {
        return false;
    }

    public void hideOverlayLayout() {
        if (this.adLayout != null) {
            this.adLayout.setVisibility(View.GONE);
        }

    }

    public void submitLeaderboardScore(String leaderboardId, int score, String targetScore) {
        if (this.playGamesClient != null) {
            this.playGamesClient.submitScore(leaderboardId, score, targetScore);
        }

    }

    public void submitScore(String scoreId, int score) {
        if (this.playGamesClient != null) {
            this.playGamesClient.submitScore(scoreId, score);
        }

    }

    /**
     * Connects to play games on the UI thread, but only for store "2" with a game id configured
     * and a client present.
     */
    public void refreshScores() {
        final WebAppActivity self = this;
        self.runOnUiThread(new Runnable() {
            public void run() {
                if (self.config != null && self.config.getStoreId().contentEquals("2") && !self.getString(R.string.google_play_game_id).contentEquals("0") && self.playGamesClient != null) {
                    self.playGamesClient.connect();
                }

            }
        });
    }

    public void markPageReady() {
        this.pageReady = true;
    }

    /**
     * Works out whether the page should show a sign-in button: not on TV, store "2", a game id
     * configured, a client present and not yet signed in. The page is told only after
     * setPlayGamesVisible(true); before that, the result is computed and dropped.
     */
    public void updatePlayGamesButton() {
        final WebAppActivity self = this;
        this.runOnUiThread(new Runnable() {
            public void run() {
                boolean showPlay = !self.isTvDevice && self.config != null && self.config.getStoreId().contentEquals("2") && !self.getString(R.string.google_play_game_id).contentEquals("0") && self.playGamesClient != null && !self.playGamesClient.isSignedIn();
                String param = showPlay ? "true" : "false";
                if (self.playGamesVisible) {
                    self.evaluateScript("javascript:setPlayGamesButtonVisible(" + param + ")");
                }

            }
        });
    }

    public Analytics getAnalytics() {
        return this.analytics;
    }

    public boolean hasNoAds() {
        return this.adsDisabled;
    }

    /**
     * TV devices are always dark. Otherwise the dark_theme resource decides, unless sys_def_theme
     * is set on Android 10 or later, where the system night mode decides.
     */
    public boolean isDarkTheme() {
        if (this.isTvDevice) {
            return true;
        } else {
            boolean darkTheme = this.getResources().getBoolean(R.bool.dark_theme);
            if (this.getResources().getBoolean(R.bool.sys_def_theme) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int systemDark = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                darkTheme = systemDark == Configuration.UI_MODE_NIGHT_YES;
            }

            return darkTheme;
        }
    }

    public boolean allowsTransparency() {
        return this.getResources().getBoolean(R.bool.allow_transparency);
    }

    /**
     * Shows the splash layer with the given text, or Loading... when the text is null; the
     * render-crash handler passes Reloading....
     */
    public void showSplash(String text) {
        if (text == null) text = "Loading...";
        this.findViewById(R.id.rlSplashScreen).setVisibility(View.VISIBLE);
        ((TextView) this.findViewById(R.id.tvSplashLoading)).setText(text);
    }

    /**
     * Shows a banner, styled from appTheme, for non-premium users when banners are enabled and no
     * no-ads period is on. On TV, that same case shows nothing and leaves the container untouched.
     * In every other case the container is emptied and hidden. setupAds creates bannerAds for
     * every user who was non-premium at that point.
     */
    public void refreshBanner() {
        if (!this.isPremium() && this.getString(R.string.disable_banners).contentEquals("N") && !this.noAdsPeriod) {
            if (!this.isTvDevice) {
                this.bannerAds.showBanner(this.adContainer, StatusBarStyler.bannerTheme(this.appTheme));
            }
        } else {
            this.adContainer.removeAllViews();
            this.adContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Checks, in order, the resource override, demo mode, the billing state and the premium
     * checker; the first one that is true wins. A billing object or checker that does not exist
     * yet counts as not premium.
     */
    public boolean isPremium() {
        if (this.premiumOverride) {
            return true;
        }
        if (this.getString(R.string.demo_mode).contentEquals("Y")) {
            return true;
        }
        if (this.billing != null && this.billing.isPremium()) {
            if (this.billing == null) {
                Log.d("getIsPremium", "YEAH ITS NULL");
            }
            return true;
        }
        return this.premiumChecker != null && this.premiumChecker.isPremium();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up the activity in a fixed order. Window styling comes before super.onCreate and
     * setContentView, so bars and flags apply to the first layout. Then the launch intent is
     * parsed, config and analytics are taken from the application, the premium checker, market
     * client and billing are built, an older files folder is migrated, and finishInit builds the
     * rest. resumed is set to true at the start, before onResume runs.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d("WebAppCore", "Creating Activity");
        this.resumed = true;
        // TV detection comes first because both the theme choice and later setup branch on
        // isTvDevice.
        UiModeManager modeManager = (UiModeManager)this.getSystemService(Context.UI_MODE_SERVICE);
        if (modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            this.isTvDevice = true;
        }

        SharedPreferences prefs = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        this.appTheme = prefs.getString("app_theme", "#000000");
        if (this.allowsTransparency()) {
            StatusBarStyler.applyTransparentTheme(this, this.appTheme);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (this.isTv()) {
            StatusBarStyler.applyFullscreenDarkTheme(this, this.appTheme);
        } else {
            if (this.getString(R.string.hide_statusbar).contentEquals("1")) {
                if (this.isDarkTheme()) {
                    StatusBarStyler.applyFullscreenDarkTheme(this, this.appTheme);
                } else {
                    StatusBarStyler.applyFullscreenLightTheme(this, this.appTheme);
                }
            } else if (this.isDarkTheme()) {
                StatusBarStyler.applyDarkTheme(this, this.appTheme);
            } else {
                StatusBarStyler.applyLightTheme(this, this.appTheme);
            }
            if (this.getString(R.string.hide_softkeys).contentEquals("1")) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }

        super.onCreate(savedInstanceState);
        IntentParser.Result intentInfo = IntentParser.parse(this, this.getIntent());
        // A file with the amk extension is treated as a key file, redeemed once billing exists;
        // any other file is kept for the page.
        if (intentInfo.hasData) {
            if (intentInfo.extension.contentEquals("amk")) {
                this.restartRequested = true;
            } else {
                this.pendingFile = intentInfo.file;
                this.pendingUri = intentInfo.uri;
            }
        }

        // Text from the intent becomes the shortcut target, replaced by the extra text when that
        // is longer after trimming; the wac_shortcut_intent extra then overrides both. For text ab
        // and extra text abcd, the target becomes abcd.
        if (intentInfo.hasText) {
            this.shortcutTarget = intentInfo.text;
            if (intentInfo.extraText.trim().length() > this.shortcutTarget.trim().length()) {
                this.shortcutTarget = intentInfo.extraText.trim();
            }
        }

        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("wac_shortcut_intent")) {
            this.shortcutTarget = this.getIntent().getExtras().getString("wac_shortcut_intent");
        }

        this.application = (WebAppApplication)this.getApplication();
        this.config = this.application.getConfig();
        this.analytics = this.application.getAnalytics();

        this.premiumChecker = new PremiumChecker(this, this.config.getPremiumId(), this.config.getAppId(), this.config.getPremiumKey(), this.isTv(), this.isDarkTheme());
        this.deviceType = "phone";
        this.displayMetrics = this.getResources().getDisplayMetrics();
        this.densityDpi = this.displayMetrics.densityDpi;
        // deviceType is passed to the market client. On TV it is tv, or a separate value for store
        // "3"; elsewhere it is tablet when the screen is at least 600 dp wide, else phone. A 1200
        // px wide screen at density 2.0 is exactly 600 dp, so it counts as a tablet.
        if (this.isTvDevice) {
            this.deviceType = "tv";

            if (this.config.getStoreId().contentEquals("3")) {
                this.deviceType = "firetv";
            }
        } else {

            float dpWidth = this.displayMetrics.widthPixels / this.displayMetrics.density;
            if (dpWidth >= 600) {
                this.deviceType = "tablet";
            }
        }

        this.marketClient = new MarketClient(this, this.getString(R.string.ape_market_id), this.config.getStoreId(), this.isTvDevice, this.deviceType);
        // Analytics tracking and the market client are started only in bundled mode. The screen
        // view names the build by platform, and on TV by store.
        if (this.getString(R.string.run_from_server).contentEquals("0")) {
            this.analytics.setTrackingId(this.config.getTrackingId());
            this.marketClient.init(this.config.getMarketId());
            if (this.isTvDevice) {
                this.analytics.trackEvent("TV App", "Opened", this.getString(R.string.app_name), true);
                if (this.config.getStoreId().contentEquals("3")) {
                    this.analytics.trackScreen("Web App Core v" + this.getString(R.string.web_app_core) + " for Fire TV", true);
                } else {
                    this.analytics.trackScreen("Web App Core v" + this.getString(R.string.web_app_core) + " for Android TV", true);
                }
            } else {
                this.analytics.trackScreen("Web App Core v" + this.getString(R.string.web_app_core) + " for Android", true);
            }

            if (!this.getString(R.string.supplemental_analytics_id).contentEquals("0")) {
                this.analytics.addTracker(this.getString(R.string.supplemental_analytics_id), this.getString(R.string.app_name));
            }
        }

        this.setContentView(R.layout.new_layout);

        if (this.getResources().getBoolean(R.bool.keep_screen_on)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // premiumOverride comes from a boolean resource and makes isPremium return true before
        // billing is consulted.
        this.premiumOverride = this.getResources().getBoolean(R.bool.i_fgm);
        this.storeType = this.config.getStoreId();
        this.marketId = this.getString(R.string.ape_market_id);
        String payPalId = this.getString(R.string.paypal_id);
        String gplaySubId = this.getString(R.string.gplay_sub_id);
        String gplaySkuId = this.getString(R.string.gplay_premium_sku);
        String playSubId = this.getString(R.string.amazon_premium_sku);
        this.menuItems = new ArrayList<>();
        // Billing is built before finishInit, so isPremium, setupAds and the bridge can use it.
        // Its listener routes completed purchases to onPremiumPurchased.
        this.billing = new PremiumBilling(this, this.storeType, payPalId, gplaySubId, gplaySkuId, playSubId);
        this.billing.setListener(new PremiumBilling.BillingListener() {
            @Override
            public void onPurchased(String id) {
                onPremiumPurchased(id);
            }
        });
        this.billing.start();
        this.toolbar = null;
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A key file from the launch intent is redeemed now that billing has started. The flag is
        // cleared first, so the file is used once.
        if (this.restartRequested) {
            this.restartRequested = false;
            this.billing.redeemKeyFile(intentInfo.file, this.marketId, this.getString(R.string.app_name));
        }

        SharedPreferences.Editor editor = prefs.edit();
        this.internalDir = this.getFilesDir().getAbsolutePath();
        // Folder migration runs when has_init_folder is set and the stored path differs from the
        // current files folder: every top-level entry except cache and audio is copied across. The
        // flag is cleared only when every copy succeeds, so a failed migration is retried on the
        // next launch. When the paths match, the flag is cleared without copying.
        boolean hasInit = prefs.getBoolean("has_init_folder", false);
        String initPath = prefs.getString("init_folder_path", "0");
        if (hasInit) {
            boolean migrated = true;
            if (!initPath.contentEquals(this.internalDir)) {
                File oldFolder = new File(initPath);
                File[] fileList = oldFolder.listFiles();
                if (fileList != null) {
                    for (int i = 0; i < fileList.length; ++i) {
                        File inFile = fileList[i];
                        String folderName = inFile.getName();
                        if (!folderName.contentEquals("cache") && !folderName.contentEquals("audio")) {
                            File outFile = new File(this.internalDir + "/" + inFile.getName());
                            Log.d("MIGRATE FILE", "Source: " + inFile.getAbsolutePath());
                            Log.d("MIGRATE FILE", "Dest: " + outFile.getAbsolutePath());

                            try {
                                copyFile(inFile, outFile);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                migrated = false;
                            }
                        }
                    }
                }
            }

            if (migrated) {
                editor.putBoolean("has_init_folder", false);
                editor.apply();
            }
        }

        this.finishInit(this.internalDir, this.appTheme);
    }

    /**
     * Adds one item per MenuEntry. An entry with a visible icon gets it scaled to 24 dp, tinted
     * translucent black on a light accentColor and white otherwise, and shown as an action when
     * there is room. Returns false, showing no menu, while menuItems is null.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.menuItems == null) {
            return false;
        } else {
            for (MenuEntry menuEntry : this.menuItems) {
                MenuItem item = menu.add(menuEntry.text);
                if (!menuEntry.iconHidden) {
                    Drawable newDrawable = ContextCompat.getDrawable(this, menuEntry.iconRes);
                    newDrawable = this.scaleIcon(newDrawable);
                    newDrawable.setTint(Color.parseColor(StatusBarStyler.isLightColor(this.accentColor) ? "#99000000" : "#ffffff"));
                    item.setIcon(newDrawable);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }

            return true;
        }
    }

    /**
     * Releases the bridge, the ads and billing at once, but leaves WebView teardown to
     * destroyWebView, which runs 400 ms later on the main thread and ends the process if the
     * WebView still exists.
     */
    public void onDestroy() {
        if (this.bridge != null) {
            this.bridge.onDestroy();
        }

        if (this.bannerAds != null) {
            this.bannerAds.onDestroy();
        }

        if (this.billing != null) {
            this.billing.onDestroy();
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                destroyWebView();

            }
        }, 400L);
        super.onDestroy();
    }

    /**
     * Pauses the ads, calls the page's onPause hook, gives up audio focus and pauses the bridge.
     * After super.onPause, WebView timers are paused only when pause_timers_on_pause is set and
     * the store id is not "3". pauseTimers affects every WebView in the process.
     */
    public void onPause() {
        this.resumed = false;
        if (this.bannerAds != null) {
            this.bannerAds.onPause();
        }

        if (this.interstitialAds != null) {
            this.interstitialAds.onPause();
        }

        this.resumeScript = null;
        this.evaluateScript("javascript:onPause()");
        this.abandonAudioFocus();
        if (this.bridge != null) {
            this.bridge.onPause();
        }

        super.onPause();
        if (this.config != null && !this.config.getStoreId().contentEquals("3") && this.webView != null) {
            Log.d("WebAppCore", "pause webview");
            if (this.getResources().getBoolean(R.bool.pause_timers_on_pause)) {
                this.webView.pauseTimers();
            }
        }

    }

    /**
     * Answers the capture requests made by ChromeClient. For code 142 (camera), a grant passes all
     * of the pending web request's resources; with no pending request, the bridge is told the
     * camera was granted instead. Code 143 (audio) works the same, without the bridge fallback. A
     * refusal or an empty result denies the pending request. Any other code goes to the bridge and
     * to the config.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 142) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (this.pendingVideoRequest != null) {
                    this.pendingVideoRequest.grant(this.pendingVideoRequest.getResources());
                } else if (this.bridge != null) {
                    this.bridge.onCameraPermissionGranted();
                }
            } else if (this.pendingVideoRequest != null) {
                this.pendingVideoRequest.deny();
            }
            this.pendingVideoRequest = null;
        } else if (requestCode == 143) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && this.pendingAudioRequest != null) {
                this.pendingAudioRequest.grant(this.pendingAudioRequest.getResources());
            } else if (this.pendingAudioRequest != null) {
                this.pendingAudioRequest.deny();
            }
            this.pendingAudioRequest = null;
        } else {
            if (this.bridge != null) {
                this.bridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            if (this.config != null) {
                this.config.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    /**
     * Rescans input devices on every resume, which also clears all pressed flags, then resumes the
     * ads, billing and the bridge. Matching onPause, the WebView is resumed, along with its timers
     * when pause_timers_on_pause is set, except for store id "3". The page's onResume hook runs
     * only after markPageReady.
     */
    public void onResume() {
        Log.d("WAC", "ON RESUME");
        this.resumed = true;
        super.onResume();
        this.scanInputDevices();
        if (this.bannerAds != null) {
            this.bannerAds.onResume();
        }

        if (this.interstitialAds != null) {
            this.interstitialAds.onResume();
        }

        if (this.billing != null) {
            this.billing.onResume();
        }

        if (this.bridge != null) {
            this.bridge.onResume();
        }

        if (this.config != null && !this.config.getStoreId().contentEquals("3") && this.webView != null) {
            Log.d("WebAppCore", "resume webview");
            this.webView.onResume();
            if (this.getResources().getBoolean(R.bool.pause_timers_on_pause)) {
                this.webView.resumeTimers();
            }
        }

        if (this.pageReady) {
            this.evaluateScript("javascript:onResume()");
        }

    }

    /**
     * Forwards start to the bridge and the play-games client, after super.onStart.
     */
    protected void onStart() {
        super.onStart();
        if (this.bridge != null) {
            this.bridge.onStart();
        }

        if (this.playGamesClient != null) {
            this.playGamesClient.onStart();
        }

    }

    /**
     * Forwards stop to the bridge and the play-games client before super.onStop.
     */
    protected void onStop() {
        if (this.bridge != null) {
            this.bridge.onStop();
        }

        if (this.playGamesClient != null) {
            this.playGamesClient.onStop();
        }

        super.onStop();
    }

    public void onRenderCrash() {
    }

    public void onPlayGamesHidden() {
    }

    public boolean hasRenderCrashed() {
        return this.renderCrashed;
    }

    public void setPlayGamesVisible(boolean visible) {
        this.playGamesVisible = visible;
    }

    public boolean hasLegacyBanner() {
        return false;
    }

    public String getBannerId() {
        return null;
    }

    public void removeBanners() {
        this.adContainer.removeAllViews();
        this.adContainer.setVisibility(View.GONE);
        this.evaluateScript("javascript:finalizePremiumAndRemoveBannerAds()");
    }

    public WebAppBridge getWebBridge() {
        return this.bridge;
    }

    public boolean isActivityResumed() {
        return this.resumed;
    }

    public void onInAppPurchase(String productID, String price, String currency, String transactionId, boolean isPremium) {
    }

    public String getAdUnitId() {
        return null;
    }

    public void onAdFailed() {
    }

    public void incrementProgress(String message, String level, String achievementIndex) {
        if (this.playGamesClient != null) {
            this.playGamesClient.incrementProgress(message, level, achievementIndex);
        }

    }

    public void onAdShown(String provider, String adId, boolean bannerOnly) {
    }

    public void onShareComplete(String packageName, String adId, String caption, boolean vertical) {
    }

    public void onPlayGamesSignIn(String accountId, String token) {
    }

    public void onAdClicked(String provider) {
    }

    public void onPurchaseRestored(String productID) {
    }

    public void onBannerClosed(String adId) {
    }

    /**
     * Any exception from the market client is printed and swallowed, so the calling script never
     * sees it.
     */
    public void logMarketEvent(String eventType, String message, String callbackId) {
        if (this.marketClient != null) {
            try {
                this.marketClient.logEvent(this.config.getMarketId(), eventType, message, callbackId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public String getShortcutTarget() {
        return this.shortcutTarget;
    }

    public String getPendingUrl() {
        return null;
    }

    /**
     * Converts density-independent pixels by multiplying by densityDpi over 160 and rounding. 24
     * dp at 320 dpi is 48 px; at 240 dpi, the value before onCreate, it is 36 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (this.densityDpi / 160.0F));
    }

    /**
     * Keeps app navigation inside the WebView, opens other web links outside it, and rebuilds the
     * WebView after a render process crash.
     */
    private class PageClient extends WebViewClient {
        private PageClient() {
        }

        /**
         * Returns false, keeping the load in the WebView, for any non-http(s) scheme such as file
         * or javascript, and for links whose scheme and host match startUrl. Other http or https
         * links go to an external viewer, and the WebView stays where it is. With the bundled
         * start page, startUrl has scheme file, so every web link opens outside; with a server
         * start, links on the same host stay inside. String.valueOf turns a missing scheme or host
         * into the text null before the comparison.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Uri start = Uri.parse(WebAppActivity.this.startUrl);
            Uri target = Uri.parse(url);
            String scheme = String.valueOf(target.getScheme());
            if ((!scheme.contentEquals("http") && !scheme.contentEquals("https")) || (scheme.contentEquals(start.getScheme()) && String.valueOf(target.getHost()).contentEquals(String.valueOf(start.getHost())))) {
                return false;
            }
            // When no app can open the link, the exception is ignored and the load still counts as
            // handled.
            try {
                WebAppActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, target));
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }

        /**
         * Recovers from a dead render process. It shows a Reloading... splash, drops the bridge,
         * removes and destroys the dead view and logs the crash detail, then builds a new WebView
         * and bridge and reloads the start URL. Returning true tells the WebView system the app
         * handled the loss, so the process is not killed. The splash stays until the reloaded page
         * calls hideSplash.
         */
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            WebAppActivity.this.renderCrashed = true;
            Log.d("WebAppCore", "onRenderProcessGone!!!!!!");
            final WebAppActivity self = WebAppActivity.this;
            self.runOnUiThread(new Runnable() {
                public void run() {
                    self.showSplash("Reloading...");

                }
            });
            self.bridge = null;
            if (self.webView != null) {
                Log.d("WebAppCore", "render process dead");
                ((FrameLayout) WebAppActivity.this.findViewById(R.id.wvHolder)).removeView(self.webView);
                self.webView.destroy();
                self.webView = null;
                // The crash is logged only when a WebView existed, using the detail text when it
                // is available and the default label otherwise.
                if (self.analytics != null) {
                    String details = "Low Mem?";
                    if (detail != null) {
                        try {
                            details = detail.toString();
                        } catch (Exception ignored) {
                        }
                    }

                    self.analytics.trackEvent("Android WAC Error", "WebView Crash", details, false);
                }
            }
            self.setupWebView();
            self.loadStartUrl();
            return true;
        }

        /**
         * Clears the background again after every load when transparency is allowed, so each page
         * stays see-through.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (WebAppActivity.this.allowsTransparency()) {
                WebAppActivity.this.webView.setBackgroundColor(Color.TRANSPARENT);
            }

        }
    }

    /**
     * A WebView that leaves joystick movement to the activity and always reports itself as a text
     * editor.
     */
    public class InputAwareWebView extends WebView {
        public InputAwareWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onGenericMotionEvent(MotionEvent event) {
            // Joystick move events are left unconsumed so they reach the activity's
            // onGenericMotionEvent, where handleGamepadMotion turns them into page events; other
            // motion gets normal WebView handling.
            if (event.isFromSource(InputDevice.SOURCE_CLASS_JOYSTICK)) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    return false;
                }
            }

            return super.onGenericMotionEvent(event);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        /**
         * Always true, so the input method treats the view as editable and can attach to it.
         */
        @Override
        public boolean onCheckIsTextEditor() {
            Log.d("Web App Core", "TEXT EDITOR CHECK");
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Sends page console output to the log and turns page capture requests into runtime permission
     * prompts.
     */
    private class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }

        /**
         * Returning true marks the message as handled once it is logged with its line and source.
         */
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("Web App Core", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            return true;
        }

        /**
         * Below Android 6, every request is granted at once. From Android 6 on, the first camera
         * or microphone resource found, in request order, stores the request and asks for the
         * matching permission with code 142 or 143; onRequestPermissionsResult then grants or
         * denies it. A newer request of the same kind replaces the pending one, and a grant covers
         * all of its resources. Requests with neither resource are granted at once.
         */
        public void onPermissionRequest(PermissionRequest request) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                request.grant(request.getResources());
            } else {
                String[] resources = request.getResources();

                for (String resource : resources) {
                    if (resource.equals("android.webkit.resource.VIDEO_CAPTURE")) {
                        WebAppActivity.this.pendingVideoRequest = request;
                        WebAppActivity.this.requestPermissions(new String[]{"android.permission.CAMERA"}, 142);
                        return;
                    }
                    if (resource.equals("android.webkit.resource.AUDIO_CAPTURE")) {
                        WebAppActivity.this.pendingAudioRequest = request;
                        WebAppActivity.this.requestPermissions(new String[]{"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"}, 143);
                        return;
                    }
                }

                request.grant(request.getResources());
            }
        }
    }

    /**
     * One options menu item: its title, an icon resource, and whether the icon is left off.
     */
    private class MenuEntry {
        public String text;
        public int iconRes;
        public boolean iconHidden;

        private MenuEntry() {
        }
    }

    /**
     * Pressed flags for one gamepad. The direction, right-stick and trigger flags let the input
     * handlers send a press on the first change only, and a release only after a press.
     */
    private class GamepadState {
        public boolean upPressed = false;
        public boolean downPressed = false;
        public boolean leftPressed = false;
        public boolean rightPressed = false;
        public boolean rightStickUpPressed = false;
        public boolean rightStickDownPressed = false;
        public boolean rightStickLeftPressed = false;
        public boolean rightStickRightPressed = false;
        public boolean leftTriggerPressed = false;
        public boolean rightTriggerPressed = false;
        public boolean startPressed = false;
        public boolean selectPressed = false;
        public boolean lbPressed = false;
        public boolean rbPressed = false;
        public boolean aPressed = false;
        public boolean bPressed = false;
        public boolean xPressed = false;
        public boolean yPressed = false;
        public boolean lsPressed = false;
        public boolean rsPressed = false;

        private GamepadState() {
        }
    }
}
