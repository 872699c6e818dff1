/*
 * Checks how Main's start button handles the RECORD_AUDIO permission. Each test launches the app
 * through Launcher.launch and clicks the start button, then plays the system's part, either by
 * granting the permission on the shadow application beforehand or by calling
 * onRequestPermissionsResult directly with a granted or denied result. Started activities are read
 * from the shadow's queue, and the refusal path is followed through the rationale dialog into the
 * app settings screen.
 */
package com.jalvara.inreverse2;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Main's start button and the RECORD_AUDIO permission. */
@RunWith(RobolectricTestRunner.class)
public class MainStartGameTest {

    @Test
    public void startButtonAsksForTheMicrophoneAndAGrantOpensTheGame() throws Exception {
        Activity main = Launcher.launch();
        main.findViewById(R.id.mainButton).performClick();
        idle();
        // Without the permission the click asks for RECORD_AUDIO alone.
        assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // assertNotEquals rather than assertNull, because the queue can hold the permission
        // request's intent, which has no component and is reported by its action.
        assertNotEquals(GameActivity.class.getName(), startedActivity(main));

        // The grant is recorded before the callback, so a permission check made inside it also
        // sees RECORD_AUDIO as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        // The result arrives by hand with request code 1, as the system would deliver it.
        main.onRequestPermissionsResult(1, new String[]{RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(GameActivity.class.getName(), startedActivity(main));
    }

    @Test
    public void startButtonOpensTheGameAtOnceWhenTheMicrophoneIsAllowed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        Activity main = Launcher.launch();
        main.findViewById(R.id.mainButton).performClick();
        idle();
        // Already granted: no request is made and the game opens straight away.
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertEquals(GameActivity.class.getName(), startedActivity(main));
    }

    @Test
    public void refusalShowsTheRationaleWhoseButtonOpensTheAppSettings() throws Exception {
        Activity main = Launcher.launch();
        main.findViewById(R.id.mainButton).performClick();
        idle();
        main.onRequestPermissionsResult(1, new String[]{RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permission_mic_rationale_text),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Rationale's positive button must open this app's details page in the system settings,
        // started for a result.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    /** The class of the last activity Main started, skipping the permission request. */
    private static String startedActivity(Activity main) {
        // Drains the whole queue, so the value is the last intent started, or null if there was
        // none.
        Intent intent;
        String started = null;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            // An intent without a component is reported by its action.
            started = intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
        }
        return started;
    }

    private static void idle() {
        // One second of looper time covers Main's fade before it starts the next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
