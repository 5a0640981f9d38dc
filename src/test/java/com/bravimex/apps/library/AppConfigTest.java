/*
 * Checks AppConfig's launch-count prompts under Robolectric. JUnit makes a new instance for each
 * test, so each test gets a fresh config over the test application, registers launches one at a
 * time and inspects the dialogs that result. One test walks the rating prompt from not due, to
 * due, to answered; the other checks that the upsell dialog waits for the tenth launch.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppConfig config = new AppConfig(this.app, "2", "market", "app", "0", "0", "0", "0");
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void ratingPromptIsDueFromTheFifthLaunchUntilAnswered() {
        for (int i = 0; i < 4; i++) {
            this.config.registerLaunch(this.app);
        }
        assertFalse(this.config.isPromptDue());
        // The fifth registered launch is the first at which the prompt is due.
        this.config.registerLaunch(this.app);
        assertTrue(this.config.isPromptDue());

        this.config.showPrompt(this.activity);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button must open this package's store listing and mark the prompt
        // answered, so the sixth launch leaves it not due.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(this.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + this.app.getPackageName(), store.getDataString());
        this.config.registerLaunch(this.app);
        assertFalse(this.config.isPromptDue());
    }

    @Test
    public void upsellIsOfferedOnEveryTenthLaunch() {
        for (int i = 0; i < 9; i++) {
            this.config.registerLaunch(this.app);
            this.config.showUpsellPrompt(this.activity);
        }
        // Nine launches, each followed by a show attempt, must produce no dialog; the tenth must
        // show one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        this.config.registerLaunch(this.app);
        this.config.showUpsellPrompt(this.activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
