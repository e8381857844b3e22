/*
 * Checks the watch-ad dialog: later closes it with credits unchanged, and each confirmed ad adds
 * three credits, whether the dialog was opened from the get-more button or the bottom toolbar.
 */
package com.zalvario.remotesoundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WatchAdTest
{
    @Test
    public void laterChangesNothingAndEachWatchedAdAddsItsReward()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView credits = activity.findViewById(R.id.tv_sounds_left);

        activity.findViewById(R.id.get_more_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.later_button).performClick();
        assertFalse(dialog.isShowing());
        // Later leaves the starting 5 credits as they were.
        assertEquals("You've 5 sound left to send", credits.getText().toString());

        // The bottom toolbar also opens the ad dialog; OK raises the credits from 5 to 8.
        activity.findViewById(R.id.bottom_toolbar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals("You've 8 sound left to send", credits.getText().toString());

        activity.findViewById(R.id.get_more_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second ad gives 8 + 3 = 11, the dialog closes, and the new total is stored in the
        // activity's preferences.
        assertEquals("You've 11 sound left to send", credits.getText().toString());
        assertEquals(11, activity.getPreferences(Context.MODE_PRIVATE).getInt("credit_calls_counter", 0));
    }
}
