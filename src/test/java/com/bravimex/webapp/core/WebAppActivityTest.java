/*
 * Drives WebAppActivity end to end under Robolectric, with RecordingWebViewShadow in place of the
 * WebView shadow so tests can read every loaded URL and the timer state. Most tests start the
 * activity through start(), which sets it up from an intent and advances the main looper 100 ms so
 * the delayed page load has run. They then act through the bridge, through key and motion events
 * or through the WebView's clients, and check the resulting page URLs, views, preferences, toasts
 * and log lines. Helpers find the WebView inside its holder and search Robolectric's captured log
 * by tag and exact text.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravimex.ez.database.R;
import com.premium.billing.PremiumBilling;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

// Each job of the activity, started from the launcher intent as Android starts it. No test destroys the activity:
// 400 ms after onDestroy the activity ends the process with System.exit(0).
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class WebAppActivityTest {
    /**
     * The page the activity loads first and loads again after a renderer crash; PageRequest also
     * reports it as its origin.
     */
    private static final String START_URL = "file:///android_asset/html5/index.html";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept from start() so a test can later pause and resume the same activity.
     */
    private ActivityController<WebAppActivity> controller;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Asks the package manager for this package's launcher entry; the first test checks that it
     * names WebAppActivity.
     */
    private Intent launchIntent() {
        return this.app.getPackageManager().getLaunchIntentForPackage(this.app.getPackageName());
    }

    /**
     * Each call replaces controller, so only the activity started last can be paused or resumed
     * through it.
     */
    private WebAppActivity start(Intent intent) {
        this.controller = Robolectric.buildActivity(WebAppActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return this.controller.get();
    }

    private static WebView webView(WebAppActivity activity) {
        // Takes the WebView as the first child of the holder rather than by id, so it is found
        // again after a crash swaps in a new one.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.wvHolder)).getChildAt(0);
    }

    private static RecordingWebViewShadow page(WebAppActivity activity) {
        // Shadow.extract returns a RecordingWebViewShadow because the class-level @Config installs
        // it for WebView.
        return Shadow.extract(webView(activity));
    }

    private static String lastUrl(WebAppActivity activity) {
        return page(activity).getLastLoadedUrl();
    }

    /**
     * Matches the whole message exactly, so a log line with extra text does not count.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contentEquals(message)) {
                return true;
            }
        }
        return false;
    }

    private void addInputDevice(int id, int sources, int keyboardType) {
        InputManager inputManager = this.app.getSystemService(InputManager.class);
        // Registers a fake input device, so events that carry this id come from a device with
        // these sources and this keyboard type.
        shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setName("device " + id).setSources(sources).setKeyboardType(keyboardType).build());
    }

    private static KeyEvent key(int action, int keyCode, int deviceId, int source) {
        // Fills KeyEvent's full constructor: the given action, key, device id and source, with
        // zero times, repeat count, meta state, scan code and flags.
        return new KeyEvent(0, 0, action, keyCode, 0, 0, deviceId, 0, 0, source);
    }

    private static MotionEvent stick(int deviceId, float x) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        // Builds one pointer with only the X axis set, sent as ACTION_MOVE from a joystick source;
        // the tests use a negative x for a stick pushed left.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    public void launcherIntentShowsTheSplashAndLoadsThePage100msLater() {
        Intent launch = this.launchIntent();
        assertEquals(WebAppActivity.class.getName(), launch.getComponent().getClassName());
        // Built without start() to see the state before the looper advances: the splash is shown,
        // the bridge is attached and no page has loaded yet.
        WebAppActivity activity = Robolectric.buildActivity(WebAppActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlSplashScreen).getVisibility());
        assertEquals("Loading...", ((TextView) activity.findViewById(R.id.tvSplashLoading)).getText().toString());
        assertTrue(page(activity).getJavascriptInterface("Android") instanceof WebAppBridge);
        assertNull(lastUrl(activity));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(START_URL, lastUrl(activity));
        assertTrue(logged("Analytics", "trackScreen Web App Core v1.0 for Android true"));

        WebViewClient client = page(activity).getWebViewClient();
        // Links inside the app's own assets stay in the WebView, so the client returns false;
        // outside links return true and go out as a VIEW intent instead.
        assertFalse(client.shouldOverrideUrlLoading(webView(activity), "file:///android_asset/html5/help.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), "https://example.org/news"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/news", outside.getDataString());
    }

    @Test
    public void pageReadyHidesTheSplashCountsTheLaunchAndShowsBannerAndRatingPrompt() {
        // Seeding launch_count at 4 makes the hideSplash below register the fifth launch, which is
        // the count at which AppConfigTest finds the rating prompt due.
        SharedPreferences launches = this.app.getSharedPreferences("app_config", 0);
        launches.edit().putInt("launch_count", 4).commit();
        WebAppActivity activity = this.start(this.launchIntent());
        WebAppBridge bridge = (WebAppBridge) page(activity).getJavascriptInterface("Android");

        bridge.hideSplash();
        assertEquals(View.GONE, activity.findViewById(R.id.rlSplashScreen).getVisibility());
        ViewGroup banner = activity.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        // On a phone the banner goes to the lower container only, and the upper one stays empty.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_container_upper)).getChildCount());
        assertEquals(5, launches.getInt("launch_count", 0));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A second hideSplash leaves the count at 5, so a launch is counted once per start and not
        // once per splash hide.
        bridge.hideSplash();
        assertEquals(5, launches.getInt("launch_count", 0));
    }

    @Test
    public void adsGetTheStoreIdsAndTheOrientationIsLockedOnPhones() {
        WebAppActivity activity = this.start(this.launchIntent());
        // The market client's log line carries the market id, the store id, the TV flag and the
        // device class, here a phone.
        assertTrue(logged("MarketClient", "created: market webapp, store 2, tv false, device phone"));
        assertTrue(logged("InterstitialAds", "setAmazonId amazon-ads"));
        assertTrue(logged("BannerAds", "setAmazonId amazon-ads"));
        assertFalse(logged("BannerAds", "setMobfoxId 0"));
        // Phones are locked to portrait, and the dark theme is off under the default light
        // configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isDarkTheme());
    }

    @Test
    public void tvIsDarkAndGetsNoAmazonIdsNoBannerAndNoLaunchCount() {
        UiModeManager uiMode = this.app.getSystemService(UiModeManager.class);
        // Switching the UI mode to television before start makes the activity take its TV path
        // from the first onCreate.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        WebAppActivity activity = this.start(this.launchIntent());
        assertTrue(activity.isTv());
        assertTrue(activity.isDarkTheme());
        assertTrue(logged("MarketClient", "created: market webapp, store 2, tv true, device tv"));
        assertFalse(logged("BannerAds", "setAmazonId amazon-ads"));

        // On TV, hiding the splash adds no banner and leaves launch_count at its default 0.
        activity.getWebBridge().hideSplash();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount());
        assertEquals(0, this.app.getSharedPreferences("app_config", 0).getInt("launch_count", 0));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-night")
    public void wideScreensAreTabletsAndANightSystemGivesTheDarkTheme() {
        WebAppActivity activity = this.start(this.launchIntent());
        assertTrue(logged("MarketClient", "created: market webapp, store 2, tv false, device tablet"));
        assertTrue(activity.isDarkTheme());
    }

    @Test
    public void nothingIsPremiumUntilBillingReportsAPurchase() {
        WebAppActivity activity = this.start(this.launchIntent());
        activity.getWebBridge().hideSplash();
        assertFalse(activity.isPremium());
        assertTrue(activity.hasPurchaseOptions());
        activity.showPremiumUpgrade();
        assertTrue(logged("Analytics", "trackCheckout Web App Premium Upgrade Google Play"));

        // Reads the activity's private billing field by reflection so the test can report a
        // purchase as if the store had completed it.
        PremiumBilling billing = ReflectionHelpers.getField(activity, "billing");
        billing.reportTestPurchase("premium_upgrade");
        // One purchase must thank the user, hide and empty the banner, tell the page through a
        // javascript: URL, log the price and flip both premium answers.
        assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
        ViewGroup banner = activity.findViewById(R.id.ad_container);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        assertEquals("javascript:finalizePremiumAndRemoveBannerAds()", lastUrl(activity));
        assertTrue(logged("MarketClient", "logPurchase 2.99"));
        assertTrue(activity.isPremium());
        assertFalse(activity.hasPurchaseOptions());
    }

    @Test
    public void keyFileGoesToBillingWhichRefusesIt() {
        // A view intent for an .amk file goes to billing as a key file and is not kept as a
        // pending file, so getPendingUri stays empty.
        WebAppActivity activity = this.start(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Download/premium.amk")));
        assertTrue(logged("PremiumBilling", "redeemKeyFile /sdcard/Download/premium.amk for webapp: refused"));
        assertEquals("This key is not valid for Web App.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isPremium());
        assertEquals("", activity.getWebBridge().getPendingUri());
    }

    @Test
    public void openedFileSharedTextAndShortcutReachThePage() {
        Uri document = Uri.parse("file:///sdcard/Documents/notes.txt");
        WebAppBridge opened = this.start(new Intent(Intent.ACTION_VIEW, document)).getWebBridge();
        // Any other opened file stays the pending URI until the page clears it.
        assertEquals(document.toString(), opened.getPendingUri());
        opened.clearPendingFile();
        assertEquals("", opened.getPendingUri());

        // The shared subject and text reach the page through getShortcutTarget, joined by one
        // space, much as IntentParserTest checks with EXTRA_TITLE.
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "milk, eggs").putExtra(Intent.EXTRA_SUBJECT, "Shopping");
        assertEquals("Shopping milk, eggs", this.start(share).getWebBridge().getShortcutTarget());

        // A launcher intent with the wac_shortcut_intent extra passes that string to the page
        // unchanged.
        Intent shortcut = this.launchIntent().putExtra("wac_shortcut_intent", "recipes.db");
        assertEquals("recipes.db", this.start(shortcut).getWebBridge().getShortcutTarget());
    }

    @Test
    public void backAndMenuKeysGoToThePage() {
        WebAppActivity activity = this.start(this.launchIntent());
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:interfaceBackPress()", lastUrl(activity));
        // The key-up is consumed too but loads nothing, so the page's back handler runs once per
        // press.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, Collections.frequency(page(activity).loaded, "javascript:interfaceBackPress()"));

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals("javascript:onMenuPress()", lastUrl(activity));
    }

    @Test
    public void gamepadButtonsDpadAndSticksGoToThePage() {
        this.addInputDevice(5, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK, InputDevice.KEYBOARD_TYPE_NONE);
        WebAppActivity activity = this.start(this.launchIntent());
        // Device 5 is registered as a gamepad and joystick, so button A reaches the page by name,
        // with the device id passed as a string.
        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 5, InputDevice.SOURCE_GAMEPAD)));
        assertEquals("javascript:gamepadDown('a','5')", lastUrl(activity));
        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 5, InputDevice.SOURCE_GAMEPAD)));
        assertEquals("javascript:gamepadUp('a','5')", lastUrl(activity));

        List<String> loaded = page(activity).loaded;
        int before = loaded.size();
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 5, InputDevice.SOURCE_DPAD));
        // A second key-down for a direction already held adds no URL, so the page gets one down
        // call per hold.
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 5, InputDevice.SOURCE_DPAD));
        assertEquals(List.of("javascript:gamepadDown('left','5')"), loaded.subList(before, loaded.size()));
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 5, InputDevice.SOURCE_DPAD));
        assertEquals("javascript:gamepadUp('left','5')", lastUrl(activity));

        // A stick at x -0.6 counts as pressing left and sends the same down call as the dpad;
        // returning it to 0 releases it.
        assertTrue(activity.onGenericMotionEvent(stick(5, -0.6f)));
        assertEquals("javascript:gamepadDown('left','5')", lastUrl(activity));
        assertTrue(activity.onGenericMotionEvent(stick(5, 0f)));
        assertEquals("javascript:gamepadUp('left','5')", lastUrl(activity));
    }

    @Test
    public void tvRemoteKeysGoToThePageAsGamepadButtons() {
        // Device 8 is a non-alphabetic keyboard with a dpad; each of its keys must reach the page
        // as the gamepad name at the same index in buttons.
        this.addInputDevice(8, InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC);
        WebAppActivity activity = this.start(this.launchIntent());
        int[] keys = {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD};
        String[] buttons = {"a", "start", "lb", "rb"};
        for (int i = 0; i < keys.length; i++) {
            assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, keys[i], 8, InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD)));
            assertEquals("javascript:gamepadDown('" + buttons[i] + "','8')", lastUrl(activity));
            assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, keys[i], 8, InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD)));
            assertEquals("javascript:gamepadUp('" + buttons[i] + "','8')", lastUrl(activity));
        }
    }

    @Test
    public void pauseAndResumeTellThePagePauseTheTimersAndDropAudioFocus() {
        WebAppActivity activity = this.start(this.launchIntent());
        WebAppBridge bridge = activity.getWebBridge();
        // The page is marked ready and holds audio focus before the pause, so the test can see
        // what pausing changes.
        bridge.markPageReady();
        bridge.requestAudioFocus();

        // Pausing must call onPause() in the page, pause the WebView timers through the shadow and
        // give up audio focus.
        this.controller.pause();
        assertEquals("javascript:onPause()", lastUrl(activity));
        assertTrue(page(activity).timersPaused);
        assertFalse(activity.isAudioFocused());

        // Resuming undoes the timer pause and calls onResume() in the page.
        this.controller.resume();
        assertFalse(page(activity).timersPaused);
        assertEquals("javascript:onResume()", lastUrl(activity));
    }

    /**
     * A minimal PermissionRequest that records what the page is granted; deny does nothing, so
     * granted stays null after a refusal.
     */
    private static class PageRequest extends PermissionRequest {
        private final String[] resources;
        String[] granted;

        PageRequest(String resource) {
            this.resources = new String[]{resource};
        }

        public Uri getOrigin() {
            return Uri.parse(START_URL);
        }

        public String[] getResources() {
            return this.resources;
        }

        public void grant(String[] resources) {
            this.granted = resources;
        }

        public void deny() {
        }
    }

    // Android's answer to the last permission request, delivered as Android delivers it.
    private static void answer(WebAppActivity activity, int result) {
        // Pairs the result with the intent that the request started, using the last requested
        // permission names and a single result code, so it fits one-permission requests only.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(activity).getLastRequestedPermission().requestedPermissions).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void cameraAndMicrophoneAskedByThePageAreGrantedOnceAndroidGrantsThem() {
        WebAppActivity activity = this.start(this.launchIntent());
        WebChromeClient chrome = page(activity).getWebChromeClient();
        PageRequest camera = new PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(camera);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The page's camera request must use code 142 and ask for CAMERA alone; the microphone
        // request below uses 143.
        assertEquals(142, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(camera.getResources(), camera.granted);
        camera.granted = null;
        // A later camera grant under the same code must not reach the page again, so each page
        // request is answered at most once.
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 142);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertNull(camera.granted);

        PageRequest microphone = new PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(microphone);
        assertEquals(143, shadowOf(activity).getLastRequestedPermission().requestCode);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertNull(microphone.granted);
        // After a denial the page has to ask again, and the new request is then granted normally.
        microphone = new PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(microphone);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(microphone.getResources(), microphone.granted);
    }

    @Test
    public void rendererCrashReloadsThePageInANewWebViewWithANewBridge() {
        WebAppActivity activity = this.start(this.launchIntent());
        activity.getWebBridge().hideSplash();
        WebView dead = webView(activity);
        Object deadBridge = page(activity).getJavascriptInterface("Android");

        // Returning true tells the WebView that the app handled the renderer's death; a null
        // detail is passed here and must be accepted.
        assertTrue(page(activity).getWebViewClient().onRenderProcessGone(dead, null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlSplashScreen).getVisibility());
        assertEquals("Reloading...", ((TextView) activity.findViewById(R.id.tvSplashLoading)).getText().toString());
        assertNotSame(dead, webView(activity));
        // The replacement WebView must carry a new bridge, not the one bound to the dead view, and
        // must load START_URL again.
        assertNotNull(page(activity).getJavascriptInterface("Android"));
        assertNotSame(deadBridge, page(activity).getJavascriptInterface("Android"));
        assertEquals(START_URL, lastUrl(activity));
        assertTrue(logged("Analytics", "trackEvent Android WAC Error | WebView Crash | Low Mem? | false"));
    }

    @Test
    public void gameServicesGetScoresAndThePlayButtonShowsWhileSignedOut() {
        WebAppActivity activity = this.start(this.launchIntent());
        WebAppBridge bridge = activity.getWebBridge();
        bridge.submitScore("high", 1200);
        assertTrue(logged("PlayGamesClient", "submitScore high 1200"));

        bridge.setPlayGamesVisible(true);
        bridge.refreshScores();
        // With the button made visible and no signed-in user, refreshScores tells the page to show
        // the button.
        assertEquals("javascript:setPlayGamesButtonVisible(true)", lastUrl(activity));
    }

    @Test
    public void pageEventsAreTrackedAndLoggedToTheMarket() {
        WebAppBridge bridge = this.start(this.launchIntent()).getWebBridge();
        bridge.trackEvent("Game", "Level", "3", true);
        // Page events reach Analytics as pipe-separated fields and the market log as
        // space-separated ones.
        assertTrue(logged("Analytics", "trackEvent Game | Level | 3 | true"));
        bridge.logMarketEvent("share", "hello", "cb1");
        assertTrue(logged("MarketClient", "logEvent webapp share hello cb1"));
    }

    @Test
    public void audioFocusIsHeldUntilAbandonedOrLost() {
        WebAppActivity activity = this.start(this.launchIntent());
        activity.requestAudioFocus();
        assertTrue(activity.isAudioFocused());
        activity.abandonAudioFocus();
        assertFalse(activity.isAudioFocused());

        activity.requestAudioFocus();
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        // Sending AUDIOFOCUS_LOSS through the recorded listener must clear the focus flag without
        // any call to abandon.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(activity.isAudioFocused());
    }

    @Test
    public void oldDataFolderIsCopiedInWithoutCacheAndAudioUntilEveryFileIsCopied() throws IOException {
        // The old folder mixes a top-level file, a nested folder with a file, cache and audio
        // folders that must be skipped, and a symbolic link to a file that does not exist, which
        // cannot be copied.
        File old = this.folder.newFolder("old");
        Files.write(new File(old, "notes.txt").toPath(), "hello".getBytes());
        assertTrue(new File(old, "cache").mkdir());
        assertTrue(new File(old, "audio").mkdir());
        assertTrue(new File(old, "saves").mkdir());
        Files.write(new File(old, "saves/slot1.txt").toPath(), "level 3".getBytes());
        File lost = new File(old, "lost.txt");
        Files.createSymbolicLink(lost.toPath(), new File(old, "gone.txt").toPath());
        SharedPreferences prefs = this.app.getSharedPreferences("prefs", 0);
        // These preferences point the activity at the old folder to copy from when it starts.
        prefs.edit().putBoolean("has_init_folder", true).putString("init_folder_path", old.getPath()).commit();

        File files = this.start(this.launchIntent()).getFilesDir();
        assertEquals("hello", new String(Files.readAllBytes(new File(files, "notes.txt").toPath())));
        assertEquals("level 3", new String(Files.readAllBytes(new File(files, "saves/slot1.txt").toPath())));
        assertFalse(new File(files, "cache").exists());
        assertFalse(new File(files, "audio").exists());
        // The copy fails on the dangling link, so the flag stays set and the next start tries
        // again.
        assertTrue(prefs.getBoolean("has_init_folder", false));

        // Once the link is deleted, the next start copies every file and only then clears the
        // flag.
        assertTrue(lost.delete());
        this.start(this.launchIntent());
        assertFalse(prefs.getBoolean("has_init_folder", true));
    }

    @Test
    public void runScriptEvaluatesJavascript() {
        WebAppActivity activity = this.start(this.launchIntent());
        // runScript goes through evaluateJavascript rather than loadUrl, so the script shows up as
        // the last evaluated JavaScript.
        activity.runScript("score = 3");
        assertEquals("score = 3", page(activity).getLastEvaluatedJavascript());
    }
}
