/*
 * Checks the row buttons: play previews a sound through the activity's SoundPool, and send,
 * depending on state, opens the contacts picker, asks for the user's number or offers an ad when
 * no credits are left. SendAndReceiveTest also uses clickRow and soundPool.
 */
package com.zalvario.remotesoundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.provider.ContactsContract;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundListTest
{
    static void clickRow(MainActivity activity, int position, int buttonId)
    {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Works only for a row that is already bound; a position that is not laid out has no view
        // holder.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(buttonId).performClick();
    }

    static ShadowSoundPool soundPool(MainActivity activity)
    {
        // Reads the activity's private soundPool field by name, so renaming that field breaks this
        // helper.
        return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
    }

    @Test
    public void playPreviewsThatRowsSound()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickRow(activity, 2, R.id.play_button);
        // Reports the rooster sound as loaded; only then is its playback recorded.
        soundPool(activity).notifyResourceLoaded(R.raw.rooster, true);
        assertTrue(soundPool(activity).wasResourcePlayed(R.raw.rooster));
        // Exactly one playback per tap.
        assertEquals(1, soundPool(activity).getResourcePlaybacks(R.raw.rooster).size());
    }

    @Test
    public void sendWithNoFriendOpensTheContactPicker()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // No friend is picked yet, so send opens the picker; the permission is granted, so no
        // request comes first.
        clickRow(activity, 0, R.id.send_button);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.intent.getType());
    }

    @Test
    public void sendAsksForOwnNumberThenForAnAdWhenNoCreditsAreLeft()
    {
        // Writes zero credits into the activity's preferences file before launch, so the activity
        // starts with none.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putInt("credit_calls_counter", 0).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FriendAndPhoneTest.pickFriend(activity, "555-765-4321");
        // Picking a friend with no own number stored already opens a number dialog.
        Dialog afterPick = ShadowDialog.getLatestDialog();

        clickRow(activity, 0, R.id.send_button);
        Dialog phoneDialog = ShadowDialog.getLatestDialog();
        // Send opens a new number dialog rather than reusing the first one.
        assertNotSame(afterPick, phoneDialog);
        ((EditText) phoneDialog.findViewById(R.id.et_phone)).setText("555-123-4567");
        phoneDialog.findViewById(R.id.ok_button).performClick();

        // With a number now stored but zero credits, send opens the ad dialog instead of sending.
        clickRow(activity, 0, R.id.send_button);
        Dialog watchAd = ShadowDialog.getLatestDialog();
        assertTrue(watchAd.isShowing());
        assertNotNull(watchAd.findViewById(R.id.later_button));
    }
}
