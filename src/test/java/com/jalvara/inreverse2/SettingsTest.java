/*
 * Checks under Robolectric that the Settings activity builds a six-row preference list with the
 * intro music row second. It also checks that the default values are stored in the default
 * SharedPreferences under the keys other code reads. It then switches the intro row off with a
 * click and checks that the analytics singleton reports the changed value, and an unchanged one,
 * when it logs user preferences. The emitted lines are read back from Robolectric's captured log.
 */
package com.jalvara.inreverse2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvara.inreverse2.analytics.InreverseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowAndStoreTheOptionsUnderTheReadersKeys() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Runs work still pending on the main thread, such as a committed fragment transaction, so
        // the fragment list is populated before its first entry is taken.
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = fragment.getListView();
        // The adapter counts every row the preference screen inflates, so adding or removing a
        // preference changes this number.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(settings.getString(R.string.pref_intro_title), ((TextView) list.getChildAt(1).findViewById(android.R.id.title)).getText().toString());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        // The fallback is false, so a true result proves a stored default rather than the
        // fallback.
        for (String key : new String[]{"beep_switch", "intro_switch", "recording_countdown"}) {
            assertTrue(key, preferences.getBoolean(key, false));
        }
        // These options are stored as strings, so their numeric defaults are compared as text. The
        // null fallback makes a missing key fail.
        assertEquals("5", preferences.getString("min_recording_length", null));
        assertEquals("1", preferences.getString("fragment_length", null));
        assertEquals("6", preferences.getString("no_more_than", null));

        // Tapping the intro music row switches it off for its readers.
        list.getChildAt(1).performClick();
        assertFalse(preferences.getBoolean("intro_switch", true));
        // Clearing the log first means only lines written by logUserPrefs are searched below.
        ShadowLog.clear();
        InreverseAnalytics.INSTANCE.logUserPrefs();
        assertTrue(userProperties().contains("user property user_intro_music=false"));
        assertTrue(userProperties().contains("user property user_min_rec_len=5"));
    }

    /**
     * Joins the message of every log item under the FirebaseAnalytics tag, one per line, so
     * callers can search with contains.
     */
    private static String userProperties() {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }
}
