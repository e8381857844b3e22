/*
 * Checks the first-launch guide: three GuideView steps, each with its own text placed beside its
 * own target, are tapped away in order, and a later launch shows none.
 */
package com.zalvario.remotesoundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.guide.view.GuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest
{
    @Test
    public void firstLaunchWalksThroughThreeStepsOnce()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        assertStep(activity, "Select a friend to play sounds on their phone.", activity.findViewById(R.id.select_contact_wrapper));
        tap(guide(activity));
        assertStep(activity, "Enter your phone number inorder for you to receive sounds", activity.findViewById(R.id.enter_phone_wrapper));
        tap(guide(activity));
        // The third step points at the list row at position 2.
        assertStep(activity, "Press the 'Send' button and wait for the fun!", list.getLayoutManager().findViewByPosition(2));
        tap(guide(activity));
        assertNull(guide(activity));

        // A new activity instance shows no guide, so the guide's completion was stored.
        Activity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(guide(later));
    }

    private static void assertStep(Activity activity, String text, View target)
    {
        // Running the queued main-thread work lets the current step be added and laid out before
        // it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is the label, the only child GuideView adds.
        TextView content = (TextView) guide(activity).getChildAt(0);
        // Trimming and replacing newlines let a wrapped text compare equal to the one-line string.
        assertEquals(text, content.getText().toString().trim().replace('\n', ' '));
        int[] textAt = new int[2];
        int[] targetAt = new int[2];
        content.getLocationInWindow(textAt);
        target.getLocationInWindow(targetAt);
        // Matches the choice in GuideView.onLayout: the label's top meets the target's bottom, or
        // its bottom meets the target's top.
        assertTrue("text beside its target", textAt[1] == targetAt[1] + target.getHeight()
                || textAt[1] + content.getHeight() == targetAt[1]);
        // The centres must agree within 1 pixel, which absorbs integer halving of odd widths; a
        // label clamped at an edge would fail here.
        assertEquals(targetAt[0] + target.getWidth() / 2, textAt[0] + content.getWidth() / 2, 1);
    }

    private static GuideView guide(Activity activity)
    {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Walks from the last child so the most recently added GuideView is found first; returns
        // null when none is attached.
        for (int i = decor.getChildCount() - 1; i >= 0; i--)
        {
            if (decor.getChildAt(i) instanceof GuideView)
            {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static void tap(View view)
    {
        // A down then an up at (5, 5) in the view's own coordinates; GuideView acts only on the
        // up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
