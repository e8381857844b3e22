/*
 * Checks a fresh launch: the list holds 155 sounds ending with Zombie, and the credit line reads 5
 * with only that digit coloured red.
 */
package com.zalvario.remotesoundplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void launchShowsAllSoundsAndCredits()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(155, list.getAdapter().getItemCount());
        // The last row is not laid out until the list scrolls to it and the looper runs.
        list.scrollToPosition(154);
        shadowOf(Looper.getMainLooper()).idle();
        TextView last = list.getLayoutManager().findViewByPosition(154).findViewById(R.id.tv_sound_name);
        assertEquals("Zombie", last.getText().toString());

        TextView credits = activity.findViewById(R.id.tv_sounds_left);
        assertEquals("You've 5 sound left to send", credits.getText().toString());
        Spanned text = (Spanned) credits.getText();
        ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(activity.getResources().getColor(R.color.red), red.getForegroundColor());
        // "You've " is seven characters, so the span from 7 to 8 covers exactly the "5".
        assertEquals(7, text.getSpanStart(red));
        assertEquals(8, text.getSpanEnd(red));
    }
}
