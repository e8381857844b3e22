/*
 * Drives MainActivity under Robolectric through choosing a friend from the contacts picker,
 * entering and validating the user's own number, the contacts permission rationale and sharing a
 * screenshot. The other test classes also call pickFriend and saveOwnNumber to reach a state where
 * a friend is chosen or a number is stored. Robolectric gives each test a fresh application, so
 * stored preferences, granted permissions and saved files do not carry over from one test to the
 * next.
 */
package com.zalvario.remotesoundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FriendAndPhoneTest
{
    /** The phone's contacts provider, holding one phone number. */
    static class OneNumberContacts extends ContentProvider
    {
        /**
         * The single value that every query returns.
         */
        private final String number;

        OneNumberContacts(String number)
        {
            this.number = number;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            // A MatrixCursor row must hold as many values as there are columns, so this answers
            // only queries asking for exactly one column; the uri and selection are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{number});
            return cursor;
        }

        @Override
        public boolean onCreate()
        {
            // Returning true tells the framework the provider is ready.
            return true;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }

    /** Picks a friend through the contact picker, as the user does. */
    static void pickFriend(MainActivity activity, String number)
    {
        // Granting first makes the click open the picker straight away; without it the activity
        // asks for the permission, as deniedContactsPermissionShowsTheRationale shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under the contacts authority, so OneNumberContacts answers the activity's
        // lookup of the picked contact.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new OneNumberContacts(number));
        activity.findViewById(R.id.select_contact_wrapper).performClick();
        // Takes the picker the click started; the asserts check that it asks for a phone-number
        // entry.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.intent.getType());
        // The id "1" is arbitrary, because the provider answers every uri with the same number.
        Uri picked = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1");
        // Delivers the pick to the activity's result handling as if the user had chosen a contact.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    static void saveOwnNumber(String number)
    {
        // Writes the preferences file and key that the activity later reads its own number from;
        // commit writes synchronously, so an activity built next sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("PHONE_NUMBER", Context.MODE_PRIVATE)
                .edit().putString("SENDER_NUMBER", number).commit();
    }

    @Test
    public void pickFriendShowsTheNumberAndAsksForMine()
    {
        // setup() runs create, start and resume and makes the view visible, so clicks and isShown
        // behave as on a device.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickFriend(activity, "555-765-4321");

        assertEquals("555-765-4321", ((TextView) activity.findViewById(R.id.phone_receiver)).getText().toString());
        assertTrue(activity.findViewById(R.id.receiver_wrapper).isShown());
        assertTrue(activity.findViewById(R.id.sender_wrapper).isShown());
        // No own number is stored yet, so picking a friend also opens the number dialog with an
        // empty field.
        Dialog phoneDialog = ShadowDialog.getLatestDialog();
        assertTrue(phoneDialog.isShowing());
        assertEquals("", ((EditText) phoneDialog.findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void deniedContactsPermissionShowsTheRationale()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission is not granted here, so the click requests READ_CONTACTS instead of
        // opening the picker.
        activity.findViewById(R.id.select_contact_wrapper).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // Feeds a denial back with the request's own code, as the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        assertTrue(shadowOf(rationale).getMessage().toString().startsWith("We need you to accept the permissions"));
    }

    @Test
    public void enterOwnNumberValidatesSavesAndShowsItLater()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.enter_phone_wrapper).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.et_phone);
        TextInputLayout phoneLayout = dialog.findViewById(R.id.til_phone);

        // An empty field fails validation and sets the error on the TextInputLayout.
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("Invalid phone number", phoneLayout.getError().toString());
        phone.setText("12");
        // Editing the text clears the error before the next OK press.
        assertNull(phoneLayout.getError());
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("Invalid phone number", phoneLayout.getError().toString());
        // An invalid number keeps the dialog open.
        assertTrue(dialog.isShowing());

        phone.setText("555-123-4567");
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("555-123-4567", ((TextView) activity.findViewById(R.id.phone_sender)).getText().toString());

        // A second activity instance shows the number without any input, so the value was saved;
        // its dialog also opens pre-filled.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("555-123-4567", ((TextView) later.findViewById(R.id.phone_sender)).getText().toString());
        assertTrue(later.findViewById(R.id.sender_wrapper).isShown());
        later.findViewById(R.id.enter_phone_wrapper).performClick();
        assertEquals("555-123-4567", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void isValidPhoneAcceptsAndRefusesForms()
    {
        // Accepted: ten digits given bare, split by dashes or spaces, with a +1 prefix, or
        // followed by " ext" and digits.
        for (String valid : new String[]{"0501234567", "555-123-4567", "555 123 4567", "+1 555 123 4567", "555-123-4567 ext123"})
        {
            assertTrue(valid, MainActivity.isValidPhone(valid));
        }
        // Refused: empty input, two or eight digits, a last group of five digits, letters, "ext"
        // with no digits, and a five-digit country prefix.
        for (String invalid : new String[]{"", "12", "12345678", "555-123-45678", "phone number", "555-123-4567 ext", "+12345 555 123 4567"})
        {
            assertFalse(invalid, MainActivity.isValidPhone(invalid));
        }
    }

    @Test
    public void shareSendsTheScreenshotThroughTheFileProvider()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Storage permission is granted up front, so the click writes the screenshot instead of
        // asking first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_wrapper).performClick();

        // Sharing starts a chooser that wraps an ACTION_SEND intent carrying both text and an
        // image stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Play hundreds of sound remotely"));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content uri under the app's FileProvider authority, not as a
        // file path.
        assertEquals("content", image.getScheme());
        assertEquals("com.zalvario.remotesoundplayer.my.package.name.provider", image.getAuthority());
        // Exactly one non-empty .jpg is written to the app's external files folder, and the shared
        // uri's path ends with its name.
        File[] saved = activity.getExternalFilesDir(null).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertTrue(saved[0].length() > 0);
        assertTrue(image.getPath().endsWith(saved[0].getName()));
    }
}
