/*
 * Runs one screen that sends a named sound to a picked contact through a remote API and, while the
 * activity is started, asks the same API every 3.5 seconds for the latest sound sent to the user's
 * own number and plays it locally. Each sound's display name is the key in a map to its raw
 * resource and also the text of its row in the RecyclerView, and both the send path and the poll
 * path look sounds up by that name. Each successful send spends one credit stored in activity
 * preferences, and watching a rewarded ad adds credits. The poll loop runs on a main-looper
 * Handler that onStart creates and onStop clears, and each request schedules the next one only
 * after it finishes. A first-run tutorial, a share action that screenshots the root layout, and
 * regex checking of the user's number complete the screen.
 */
package com.zalvario.remotesoundplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.listener.TargetClickListener;
import app.guide.mode.AlignMode;
import app.guide.mode.TouchDismissMode;
import app.guide.view.GuideView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is the click listener for the wrapper views and buttons registered in bindViews,
 * and onClick routes each view id to its action.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * The user's own number. It comes from the named preferences in bindViews or from the phone
     * dialog, and it is the number the poll asks about. When it is null or empty, a tapped sound
     * leads to the phone dialog instead of a send.
     */
    private String senderNumber;
    /**
     * Number read from the contact picked in onActivityResult. It stays null until a contact is
     * chosen, and a tapped sound then starts the contact picker instead of sending.
     */
    private String receiverNumber;

    /**
     * This file holds only the sender number. Credits and the tutorial flag go through
     * getPreferences, which is a separate file for this activity, so clearing one does not clear
     * the other.
     */
    private final static String PREF_NAME = "PHONE_NUMBER";
    private final static String PREF_SENDER_NUMBER = "SENDER_NUMBER";

    /**
     * Request code matched in onActivityResult to recognise the contact picker result.
     */
    private static final int PICK_CONTACT = 50;
    /**
     * Request code for the contacts permission. The storage permission for sharing uses the
     * literal 1 in both shareWithPermission and onRequestPermissionsResult, so the two codes must
     * stay different.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 55;
    /**
     * Ad unit passed to each RewardedAd created in loadRewardedAd.
     */
    private final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Key for the credit count in activity preferences. loadCredits reads it with a default of 5,
     * so a first run starts with 5 credits.
     */
    private final static String CREDIT_SHARED_PREF_KEY = "credit_calls_counter";

    /**
     * Sends left. A successful send lowers it by one and an earned reward raises it by the reward
     * amount, and each change is saved at once.
     */
    private int creditCount = 0;

    /**
     * SoundPool sample id of the sample playSound loaded last. playSound unloads it before loading
     * the next one, so this path keeps one loaded sample at a time.
     */
    private int loadedSoundId;
    private LinearLayout rootLayout;

    private LinearLayout receiverWrapper,senderWrapper;
    /**
     * Built in onCreate on the music stream and released in onDestroy. It serves both incoming
     * sounds and previews.
     */
    private SoundPool soundPool;

    private TextView soundsLeftText;
    /**
     * Display name to raw resource id. Names received from the server are looked up here, and
     * unknown names are skipped.
     */
    private HashMap<String, Integer> soundIds;
    private TextView senderPhoneText;
    private TextView receiverPhoneText;

    /**
     * Name of the row tapped last. setupRecycler sets it, and sendSound reads it when the send
     * starts.
     */
    private String selectedSound;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SoundAdapter soundAdapter;

    private Button getMoreButton;

    /**
     * View inflated for the phone dialog. Each call to showPhoneDialog replaces it.
     */
    private View enterPhoneView = null;
    /**
     * At most one watch-ad dialog is kept. A new one dismisses the old one before it replaces it.
     */
    private Dialog watchAdDialog;
    /**
     * Starts at the time the activity is created, so a polled sound whose timestamp is not later
     * than that moment is ignored. playSound moves it forward each time a sample finishes loading,
     * previews included.
     */
    private Calendar lastSoundTime = Calendar.getInstance();
    /**
     * Non-null only between onStart and onStop. schedulePoll does nothing while it is null, so a
     * response that arrives after onStop does not start the loop again.
     */
    private Handler handler;
    /**
     * Rebuilt from creditCount by buildCreditText before each use.
     */
    private String creditText;
    /**
     * The send call started last. sendSound cancels it before it starts a new one, so at most one
     * send is in flight.
     */
    private Call<JsonObject> pendingCall;

    /**
     * Rows shown in the list, in the order populateSounds adds them. The adapter gets this same
     * list.
     */
    private List<SoundItem> soundList = new ArrayList<>();
    private RewardedAd rewardedAd;
    /**
     * Phone dialog shown last. showPhoneDialog dismisses it before it builds a new one, so the
     * dialogs do not stack.
     */
    private androidx.appcompat.app.AlertDialog enterPhoneDialog = null;
    private LinearLayout selectContactWrapper;
    private LinearLayout enterPhoneWrapper;
    private LinearLayout shareWrapper;
    private LinearLayout bottomToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The order of the calls below matters. The list must be filled before bindViews calls
        // setupRecycler and hands it to the adapter. Credits must be loaded before the text is
        // drawn. Views must be bound before the tutorial targets them and before the credit text
        // is set.
        setContentView(R.layout.activity_main);

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio != null)
        {
            // SoundPool plays on STREAM_MUSIC, so this sets that stream to its maximum so sounds
            // play loud. Flag 0 changes the volume without showing the system volume UI.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            // Notification and system sounds are set to zero so they do not play over the app's
            // sounds.
            audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
            audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
        }

        // Mobile Ads is started here, before loadRewardedAd asks for an ad at the end of onCreate.
        MobileAds.initialize(MainActivity.this.getApplicationContext());
        populateSounds();
        loadCredits();
        bindViews();

        // The pool allows up to 10 streams at once on the music stream, with source quality 0.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        showTutorial();
        updateCreditsText();
        loadRewardedAd();
    }

    /**
     * Shows the tutorial only on the first launch. The flag is written before anything is shown,
     * so the tutorial does not come back even if the user leaves it partway through. The three
     * GuideView steps are chained: a tap on one step's target builds and shows the next step.
     */
    private void showTutorial()
    {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        boolean tutorialShown = pref.getBoolean("tutorial", false);
        if (tutorialShown)
        {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("tutorial", true);
        // commit writes the flag synchronously before the guides are built.
        editor.commit();

        GuideView.Builder tutorial1 = new GuideView.Builder(this);
        tutorial1.setContentText("\nSelect a friend to play\nsounds on their phone.\n");
        tutorial1.setAlignMode(AlignMode.center);
        tutorial1.setContentTextSize(18);
        tutorial1.setTargetView(selectContactWrapper);
        tutorial1.setTouchDismissMode(TouchDismissMode.anywhere);
        tutorial1.setTargetClickListener(new TargetClickListener()
        {
            @Override
            public void onTargetClick(View view)
            {
                final GuideView.Builder tutorial2 = new GuideView.Builder(MainActivity.this);
                tutorial2.setContentTextSize(18);
                tutorial2.setContentText("\nEnter your phone number\ninorder for you to receive sounds\n");
                tutorial2.setAlignMode(AlignMode.center);
                tutorial2.setTouchDismissMode(TouchDismissMode.anywhere);
                tutorial2.setTargetView(enterPhoneWrapper);
                tutorial2.setTargetClickListener(new TargetClickListener()
                {
                    @Override
                    public void onTargetClick(View view)
                    {
                        GuideView.Builder tutorial3 = new GuideView.Builder(MainActivity.this);
                        tutorial3.setContentTextSize(18);
                        tutorial3.setContentText("\nPress the 'Send' button and wait for the fun!\n");
                        tutorial3.setAlignMode(AlignMode.auto);
                        tutorial3.setTouchDismissMode(TouchDismissMode.anywhere);
                        // Points at the third row of the sound list. findViewByPosition returns
                        // null when that row is not laid out.
                        tutorial3.setTargetView(layoutManager.findViewByPosition(2));
                        tutorial3.setTargetClickListener(new TargetClickListener()
                        {
                            @Override
                            public void onTargetClick(View view)
                            {
                            }
                        });
                        // The last step's click listener is empty, so the chain ends here.
                        tutorial3.build().show();
                    }
                });
                tutorial2.build().show();
            }
        });
        tutorial1.build().show();
    }

    /**
     * Builds a new dialog offering an ad in exchange for credits. Any open one is dismissed first,
     * so only one is on screen.
     */
    private void showWatchAdDialog()
    {
        if (watchAdDialog != null)
        {
            watchAdDialog.dismiss();
        }
        watchAdDialog = new Dialog(MainActivity.this);
        watchAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        watchAdDialog.setContentView(R.layout.watch_ad_dialog_layout);
        watchAdDialog.getWindow().getAttributes().windowAnimations = R.style.scaleAlphaAnimation;
        // Back and outside taps do not close it. Only the two buttons do.
        watchAdDialog.setCancelable(false);

        Button laterButton = watchAdDialog.findViewById(R.id.later_button);
        laterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                watchAdDialog.dismiss();
            }
        });

        Button okButton = watchAdDialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows the ad only if one is loaded. In either case the dialog then closes.
                showRewardedAd(MainActivity.this);
                watchAdDialog.dismiss();
            }
        });
        watchAdDialog.show();
    }

    /**
     * Binds the views, registers this activity as their click listener, sets up the list, and
     * restores a saved sender number.
     */
    private void bindViews()
    {
        rootLayout = findViewById(R.id.root);
        enterPhoneWrapper = findViewById(R.id.enter_phone_wrapper);
        selectContactWrapper = findViewById(R.id.select_contact_wrapper);
        receiverWrapper = findViewById(R.id.receiver_wrapper);
        senderWrapper = findViewById(R.id.sender_wrapper);
        senderPhoneText = findViewById(R.id.phone_sender);
        receiverPhoneText = findViewById(R.id.phone_receiver);
        shareWrapper = findViewById(R.id.share_wrapper);
        bottomToolbar = findViewById(R.id.bottom_toolbar);
        getMoreButton = findViewById(R.id.get_more_button);
        soundsLeftText = findViewById(R.id.tv_sounds_left);

        selectContactWrapper.setOnClickListener(this);
        enterPhoneWrapper.setOnClickListener(this);
        shareWrapper.setOnClickListener(this);
        bottomToolbar.setOnClickListener(this);
        getMoreButton.setOnClickListener(this);


        setupRecycler();

        String savedSenderNumber = getSharedPreferences(PREF_NAME, MODE_PRIVATE).getString(PREF_SENDER_NUMBER, "");
        // With no saved number, senderNumber stays null and the sender row keeps the visibility
        // set in the layout.
        if (!TextUtils.isEmpty(savedSenderNumber))
        {
            senderPhoneText.setText(savedSenderNumber);
            senderWrapper.setVisibility(View.VISIBLE);
            senderNumber = savedSenderNumber;
        }
    }

    /**
     * Reads the stored credit count, defaulting to 5, and builds the text. updateCreditsText shows
     * it later.
     */
    private void loadCredits()
    {
        creditCount = getPreferences(MODE_PRIVATE).getInt(CREDIT_SHARED_PREF_KEY, 5);
        buildCreditText();
    }

    /**
     * Creates and loads a new rewarded ad only when there is none yet or the current one is not
     * loaded. Calling it while an ad is ready does nothing. The load callbacks are empty, so a
     * failed load is not retried here. The next attempt comes when an ad is closed.
     */
    private void loadRewardedAd()
    {
        if (rewardedAd == null || !rewardedAd.isLoaded())
        {
            rewardedAd = new RewardedAd(this, AD_UNIT_ID);
            rewardedAd.loadAd(new AdRequest.Builder().build(),new RewardedAdLoadCallback()
            {
                @Override
                public void onRewardedAdLoaded()
                {
                }

                @Override
                public void onRewardedAdFailedToLoad(int i)
                {
                }
            });
        }
    }

    private void pickContact()
    {
        // When READ_CONTACTS is missing, hasContactsPermission asks for it and returns false.
        // Picking then resumes from onRequestPermissionsResult once the permission is granted.
        if (hasContactsPermission(MainActivity.this))
        {
            Intent intent = new Intent(Intent.ACTION_PICK);
            // The picker is limited to phone entries, so the returned URI points at a phone row
            // and onActivityResult can read its NUMBER column directly.
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, PICK_CONTACT);
        }
    }

    private void shareWithPermission()
    {
        if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // The result comes back under request code 1, and onRequestPermissionsResult shares
            // only if it was granted.
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        else
        {
            shareApp();
        }
    }

    // Plays the last sound sent to this number if it is newer than the last one played, then polls again
    private void pollIncomingSounds()
    {
        // Asks the API for the latest sound sent to senderNumber, the user's own number. The body
        // is expected to look like {"id": {"sound_key": name, "timestamp": seconds}}.
        Call<JsonObject> call = ApiClient.getInstance().getApi().getSound(senderNumber);
        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                if (response.isSuccessful())
                {
                    JsonObject data = response.body();
                    if (data != null && data.has("id"))
                    {
                        JsonObject inner = data.get("id").getAsJsonObject();
                        if (inner != null)
                        {
                            String soundKey = inner.get("sound_key").getAsString();
                            long timestampInSeconds = inner.get("timestamp").getAsLong();
                            // The server sends seconds and Calendar uses milliseconds. For
                            // example, a timestamp of 100 becomes 100000.
                            long timestampInMillis = timestampInSeconds * 1000;
                            // Only sounds strictly newer than lastSoundTime play. After a play,
                            // lastSoundTime moves to the moment the sample loaded, so later polls
                            // that return the same entry pass this check only if its timestamp is
                            // after that moment.
                            if (lastSoundTime.getTimeInMillis() < timestampInMillis)
                            {
                                // A key with no entry in soundIds is ignored, and the poll goes
                                // on.
                                final Integer soundId = soundIds.get(soundKey);
                                if (soundId != null)
                                {
                                    playSound(soundId);
                                }
                            }
                        }
                    }
                }
                // The next poll is scheduled after every response, whether or not it succeeded and
                // whether or not it had a sound. Because scheduling happens only here and in
                // onFailure, one request runs at a time.
                schedulePoll();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                // Network failures also schedule the next poll, so the loop keeps going while the
                // activity is started.
                schedulePoll();
            }
        });
    }

    private void saveCredits()
    {
        // commit writes synchronously, so the new count is stored before the UI updates.
        getPreferences(MODE_PRIVATE).edit().putInt(CREDIT_SHARED_PREF_KEY, creditCount).commit();
    }

    private void sendSound()
    {
        // Replaces any send still in flight. Retrofit reports a cancelled call through that call's
        // onFailure, so the replaced send shows its not-sent toast.
        if (pendingCall != null)
        {
            pendingCall.cancel();
        }

        // Copies the selection into a local so the callbacks can name the sound they were started
        // with.
        String pressedKey = selectedSound;
        // The sender is read from the displayed text, which the phone dialog and bindViews set
        // together with the senderNumber field.
        String senderNumber = senderPhoneText.getText().toString();

        // Arguments go in the order sender number, receiver number, sound name.
        pendingCall = ApiClient.getInstance().getApi().sendSound(senderNumber, receiverNumber, pressedKey);
        pendingCall.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                // Only a 2xx response spends a credit. Error statuses and failures cost nothing.
                if (response.isSuccessful())
                {
                    Toast.makeText(MainActivity.this, selectedSound + " was sent", Toast.LENGTH_LONG).show();
                    creditCount--;
                    saveCredits();
                    // The text is redrawn after the save so the screen shows the stored count.
                    updateCreditsText();
                }
                else
                {
                    Toast.makeText(MainActivity.this, pressedKey + " was not sent", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                Toast.makeText(MainActivity.this, pressedKey + " was not sent", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the credit sentence and colours the digits of the count red. The span starts at the
     * first match of the count's digits. For 5 the text is "You've 5 sound left to send", so the
     * span covers index 7 to 8. For 12 it covers 7 to 9.
     */
    private void updateCreditsText()
    {
        buildCreditText();

        Spannable coloredSpan = new SpannableString(creditText);

        int start = creditText.indexOf(String.valueOf(creditCount));
        coloredSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, String.valueOf(creditCount).length() + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        soundsLeftText.setText(coloredSpan);
    }

    private void shareApp()
    {
        // Shares a screenshot of the root layout together with the promotional message. When
        // captureLayout returns null because the layout has no size yet, nothing is shared.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String message = "Play hundreds of sound remotely on your friends phone\n";
        message+="Download now from play store:\n" +
                "https://play.google.com/store/apps/details?id=com.zalvario.remotesoundplayer";
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        Bitmap bitmap = captureLayout(rootLayout);
        if (bitmap != null)
        {
            // Saves the bitmap as a JPEG in app storage and gets a FileProvider URI for it, so the
            // receiving app can read the file.
            Uri image = saveBitmapUri(MainActivity.this, bitmap, "share_image");
            shareIntent.putExtra(Intent.EXTRA_STREAM, image);
            startActivity(Intent.createChooser(shareIntent, "Remote Sound Player"));
        }
    }

    /**
     * Static, so it lasts across activity instances in the same process. The friend warning
     * appears once per process, before the first send.
     */
    private static boolean showConfirmation = true;

    /**
     * Warns that the friend's app must be open, then sends when OK is pressed. The flag is cleared
     * before the dialog shows, so later taps send directly even if this dialog was dismissed
     * without pressing OK.
     */
    private void showFriendWarning()
    {
        showConfirmation = false;
        // Html.fromHtml applies the font colour to the message text. The button label below is
        // coloured the same way.
        CharSequence msgSequence = Html.fromHtml("<font color='" + "#003" + "'>Make sure Remote Sound Player app is open on your friend's device</font>");
        new AlertDialog.Builder(MainActivity.this).setMessage(msgSequence).
                setPositiveButton(Html.fromHtml("<font color='" + "#7B1FA2" + "'>Ok</font>"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        sendSound();
                    }
                }).create().show();
    }

    /**
     * Explains why the permissions are needed. OK and cancel both check the contacts permission
     * again. That check asks for the permission again when it is still missing, and when it is
     * granted a poll starts.
     */
    private void showPermissionRationale()
    {
        CharSequence message = Html.fromHtml("<font color='" + "#003" + "'>We need you to accept the permissions inorder for the application to work properly</font>");
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton(Html.fromHtml("<font color='" + "#000" + "'>Ok</font>"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (hasContactsPermission(MainActivity.this))
                        {
                            pollIncomingSounds();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (hasContactsPermission(MainActivity.this))
                        {
                            pollIncomingSounds();
                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case PERMISSIONS_REQUEST_CODE:
                // exec stays true only if no entry was denied. An empty grantResults array also
                // leaves it true, so pickContact runs and checks the permission again.
                boolean exec = true;
                for (int result : grantResults)
                {
                    if (result == PackageManager.PERMISSION_DENIED)
                    {
                        exec = false;
                    }
                }

                if (exec)
                {
                    // Every requested permission was granted, so the pick that asked for it
                    // resumes.
                    pickContact();
                }
                else
                {
                    showPermissionRationale();
                }
                break;

            // Storage permission requested by shareWithPermission. Sharing goes ahead only if the
            // first result was granted.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    shareApp();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores results for other request codes and cancelled picks.
        if (requestCode == PICK_CONTACT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Uri contactData = data.getData();

                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                // Queries only the NUMBER column of the picked phone row. The first row is used.
                Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    receiverNumber = cursor.getString(cursor.getColumnIndex(projection[0]));
                    receiverPhoneText.setText(receiverNumber);
                    receiverWrapper.setVisibility(View.VISIBLE);
                    // Both rows become visible once a receiver is chosen. The sender row may still
                    // be empty until the user enters a number.
                    senderWrapper.setVisibility(View.VISIBLE);

                    // Asks for the user's own number right away when none is stored, since a send
                    // needs both numbers.
                    if (TextUtils.isEmpty(senderNumber))
                    {
                        showPhoneDialog(this);
                    }
                }
                // The cursor is closed whether or not a row was found.
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
    }


    @Override
    public void onClick(View v)
    {
        // Routes clicks on the views registered in bindViews. The get-more button and the bottom
        // toolbar both open the watch-ad dialog.
        switch (v.getId())
        {
            case R.id.get_more_button:
            case R.id.bottom_toolbar:
                showWatchAdDialog();
                break;
            case R.id.enter_phone_wrapper:
                showPhoneDialog(this);
                break;
            case R.id.select_contact_wrapper:
                pickContact();
                break;
            case R.id.share_wrapper:
                shareWithPermission();
                break;
        }
    }

    /**
     * Does nothing when no ad is loaded. Each earned reward adds its amount to the credits, saves
     * them and refreshes the text. Closing the ad starts loading the next one.
     */
    private void showRewardedAd(final Activity activity)
    {
        if (rewardedAd.isLoaded())
        {
            RewardedAdCallback adCallback = new RewardedAdCallback()
            {
                @Override
                public void onRewardedAdClosed()
                {
                    // The ad just shown cannot be shown again, so a new one is loaded for the next
                    // time the dialog is used.
                    loadRewardedAd();
                }

                @Override
                public void onRewardedAdOpened()
                {

                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem)
                {
                    // The amount comes from the reward item the ad reports.
                    creditCount += rewardItem.getAmount();
                    saveCredits();
                    updateCreditsText();
                }

                @Override
                public void onRewardedAdFailedToShow(int i)
                {

                }
            };

            rewardedAd.show(activity, adCallback);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // A new handler is made on each start because onStop sets the field to null. The handler
        // runs on the main looper, so polls start on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // Starts the poll loop. The first request goes out after 3.5 seconds.
        schedulePoll();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Removes any pending poll, then sets the handler to null so responses still in flight
        // cannot schedule another. Those requests still finish, but the loop stops.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the pool's native resources. The pool cannot be used after this.
        soundPool.release();
    }

    /**
     * Loads the resource and plays it once the load finishes. Loading is asynchronous, so the play
     * happens in the completion listener, not here. Each call installs a new listener, which plays
     * whatever sample id the pool reports as loaded.
     */
    private void playSound(final int soundId)
    {
        // Frees the sample loaded by the previous call before loading the next one.
        soundPool.unload(loadedSoundId);
        loadedSoundId = soundPool.load(MainActivity.this, soundId, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool sp, int sampleId, int status)
            {
                // Status 0 means the sample loaded successfully. Otherwise nothing plays.
                if (status == 0)
                {
                    // Full left and right volume, priority 1, no loop, normal rate.
                    soundPool.play(sampleId, 1, 1, 1, 0, 1f);
                }
                // Runs whether or not the load succeeded, so a failed load also counts as the
                // latest sound time for the poll check.
                lastSoundTime = Calendar.getInstance();
            }
        });
    }

    /**
     * Queues one poll 3500 ms from now. Removing all callbacks first leaves only one pending poll,
     * even when onStart and a response both call this. For example, a response handled at time t
     * sends the next request at t plus 3.5 seconds, plus network time.
     */
    private void schedulePoll()
    {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    pollIncomingSounds();
                }
            }, 3500);
        }
    }

    private void setupRecycler()
    {
        recyclerView = findViewById(R.id.recycler_view);
        // Fixed size lets the RecyclerView skip resizing itself when its content changes.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(MainActivity.this);
        recyclerView.setLayoutManager(layoutManager);

        // A tap on a sound selects it and sends it only when both numbers are set and at least one
        // credit is left. With no credits it offers the ad. If the receiver is missing it opens
        // the contact picker first. If only the sender is missing it opens the phone dialog.
        // Preview plays the sound locally and sends nothing.
        SoundClickListener soundClickListener = new SoundClickListener()
        {
            @Override
            public void onSoundSelected(String soundName)
            {

                selectedSound = soundName;
                // The send branch needs both numbers to be non-empty.
                if (!(TextUtils.isEmpty(receiverNumber) || TextUtils.isEmpty(senderNumber)))
                {
                    // Zero or fewer credits leads to the ad offer instead of a send.
                    if (creditCount > 0)
                    {
                        if (showConfirmation)
                        {
                            showFriendWarning();
                        }
                        else
                        {
                            sendSound();
                        }
                    }
                    else
                    {
                        showWatchAdDialog();
                    }
                }
                else
                {
                    if (TextUtils.isEmpty(receiverNumber))
                    {
                        pickContact();
                    }
                    else
                    {
                        showPhoneDialog(MainActivity.this);
                    }
                }
            }

            @Override
            public void onSoundPreview(String soundName)
            {
                // Preview uses the same name lookup as incoming sounds.
                Integer soundId = soundIds.get(soundName);
                if (soundId != null)
                {
                    playSound(soundId);
                }
            }
        };

        soundAdapter = new SoundAdapter(MainActivity.this, soundList, soundClickListener);
        recyclerView.setAdapter(soundAdapter);
    }

    private void buildCreditText()
    {
        // The count is placed after "You've ", which puts it at index 7. updateCreditsText relies
        // on that to colour the digits.
        creditText = "You've " + creditCount + " sound left to send";
    }

    /**
     * Fills the name map and the display list in pairs, only the first time. The null check stops
     * a second call from adding duplicate rows. Each name is the key sent to the server and looked
     * up on receipt, so names must stay unique and unchanged. A repeated name would replace the
     * map entry but add a second row to the list.
     */
    private void populateSounds()
    {
        if (soundIds == null)
        {
            soundIds = new HashMap<>();
            soundIds.put("Cow", R.raw.cow);
            soundList.add(new SoundItem("Cow", false));

            soundIds.put("Bird", R.raw.bird);
            soundList.add(new SoundItem("Bird", false));

            soundIds.put("Rooster", R.raw.rooster);
            soundList.add(new SoundItem("Rooster", false));

            soundIds.put("Angry dog", R.raw.angry_dog);
            soundList.add(new SoundItem("Angry dog", false));

            soundIds.put("Big dog bark", R.raw.big_dog_bark);
            soundList.add(new SoundItem("Big dog bark", false));

            soundIds.put("Little dog bark", R.raw.little_dog_bark);
            soundList.add(new SoundItem("Little dog bark", false));

            soundIds.put("Baby cry", R.raw.baby_cry);
            soundList.add(new SoundItem("Baby cry", false));

            soundIds.put("Baby sneeze", R.raw.baby_sneeze);
            soundList.add(new SoundItem("Baby sneeze", false));

            soundIds.put("Big burp", R.raw.big_burp);
            soundList.add(new SoundItem("Big burp", false));

            soundIds.put("Burp", R.raw.burp);
            soundList.add(new SoundItem("Burp", false));

            soundIds.put("Coffin", R.raw.coffin);
            soundList.add(new SoundItem("Coffin", false));

            soundIds.put("Cough", R.raw.cough);
            soundList.add(new SoundItem("Cough", false));

            soundIds.put("Crying", R.raw.crying);
            soundList.add(new SoundItem("Crying", false));

            soundIds.put("Demon I can see you", R.raw.demon_i_can_see_you);
            soundList.add(new SoundItem("Demon I can see you", false));

            soundIds.put("Demon I'm here", R.raw.demon_im_here);
            soundList.add(new SoundItem("Demon I'm here", false));

            soundIds.put("Drinking", R.raw.drinking);
            soundList.add(new SoundItem("Drinking", false));

            soundIds.put("Eating", R.raw.eating);
            soundList.add(new SoundItem("Eating", false));

            soundIds.put("Eew", R.raw.eew);
            soundList.add(new SoundItem("Eew", false));

            soundIds.put("Evil laugh", R.raw.evil_laugh);
            soundList.add(new SoundItem("Evil laugh", false));

            soundIds.put("Fart", R.raw.fart);
            soundList.add(new SoundItem("Fart", false));

            soundIds.put("Fart 2", R.raw.fart_2);
            soundList.add(new SoundItem("Fart 2", false));

            soundIds.put("Fart 3", R.raw.fart_3);
            soundList.add(new SoundItem("Fart 3", false));

            soundIds.put("Fart 4", R.raw.fart_4);
            soundList.add(new SoundItem("Fart 4", false));

            soundIds.put("Ghost", R.raw.ghost);
            soundList.add(new SoundItem("Ghost", false));

            soundIds.put("Ghost whisper", R.raw.ghost_whisper);
            soundList.add(new SoundItem("Ghost whisper", false));

            soundIds.put("Glass break", R.raw.glass_break);
            soundList.add(new SoundItem("Glass break", false));

            soundIds.put("Glass break 2", R.raw.glass_break_2);
            soundList.add(new SoundItem("Glass break 2", false));

            soundIds.put("Glass break 3", R.raw.glass_break_3);
            soundList.add(new SoundItem("Glass break 3", false));

            soundIds.put("Hiccup", R.raw.hiccup);
            soundList.add(new SoundItem("Hiccup", false));

            soundIds.put("Hmm", R.raw.hmm);
            soundList.add(new SoundItem("Hmm", false));

            soundIds.put("Huh Hum", R.raw.huh_hum);
            soundList.add(new SoundItem("Huh Hum", false));

            soundIds.put("Kiss", R.raw.kiss);
            soundList.add(new SoundItem("Kiss", false));

            soundIds.put("Kiss 2", R.raw.kiss_2);
            soundList.add(new SoundItem("Kiss 2", false));

            soundIds.put("Lifting", R.raw.lifting);
            soundList.add(new SoundItem("Lifting", false));

            soundIds.put("Many whispers", R.raw.many_whispers);
            soundList.add(new SoundItem("Many whispers", false));

            soundIds.put("Pain", R.raw.pain);
            soundList.add(new SoundItem("Pain", false));

            soundIds.put("Pee", R.raw.pee);
            soundList.add(new SoundItem("Pee", false));

            soundIds.put("Pour", R.raw.pour);
            soundList.add(new SoundItem("Pour", false));

            soundIds.put("Punch", R.raw.punch);
            soundList.add(new SoundItem("Punch", false));

            soundIds.put("Punch 2", R.raw.punch_2);
            soundList.add(new SoundItem("Punch 2", false));

            soundIds.put("Scratch", R.raw.scratch);
            soundList.add(new SoundItem("Scratch", false));

            soundIds.put("Scream", R.raw.scream);
            soundList.add(new SoundItem("Scream", false));

            soundIds.put("Scream 2", R.raw.scream_2);
            soundList.add(new SoundItem("Scream 2", false));

            soundIds.put("Scream 3", R.raw.scream_3);
            soundList.add(new SoundItem("Scream 3", false));

            soundIds.put("Scream 4", R.raw.scream_4);
            soundList.add(new SoundItem("Scream 4", false));

            soundIds.put("Sigh", R.raw.sigh);
            soundList.add(new SoundItem("Sigh", false));

            soundIds.put("Snoring", R.raw.snoring);
            soundList.add(new SoundItem("Snoring", false));

            soundIds.put("Snoring 2", R.raw.snoring_2);
            soundList.add(new SoundItem("Snoring 2", false));

            soundIds.put("Snoring duck", R.raw.snoring_duck);
            soundList.add(new SoundItem("Snoring duck", false));

            soundIds.put("Spit", R.raw.spit);
            soundList.add(new SoundItem("Spit", false));

            soundIds.put("Uh hum", R.raw.uh_hum);
            soundList.add(new SoundItem("Uh hum", false));

            soundIds.put("Vomit", R.raw.vomit);
            soundList.add(new SoundItem("Vomit", false));

            soundIds.put("Woman laugh", R.raw.woman_laugh);
            soundList.add(new SoundItem("Woman laugh", false));

            soundIds.put("Woman Sneeze", R.raw.woman_sneeze);
            soundList.add(new SoundItem("Woman Sneeze", false));

            soundIds.put("Yawn", R.raw.yawn);
            soundList.add(new SoundItem("Yawn", false));

            soundIds.put("Yawn 2", R.raw.yawn_2);
            soundList.add(new SoundItem("Yawn 2", false));

            soundIds.put("Ahem", R.raw.ahem);
            soundList.add(new SoundItem("Ahem", false));

            soundIds.put("Air Horn", R.raw.airhorn);
            soundList.add(new SoundItem("Air Horn", false));

            soundIds.put("AK47 Shooting", R.raw.ak47_shooting);
            soundList.add(new SoundItem("AK47 Shooting", false));

            soundIds.put("Alarm Clock", R.raw.alarm_clock);
            soundList.add(new SoundItem("Alarm Clock", false));

            soundIds.put("Applause", R.raw.applause);
            soundList.add(new SoundItem("Applause", false));

            soundIds.put("Awww", R.raw.awww);
            soundList.add(new SoundItem("Awww", false));

            soundIds.put("Badam Tss", R.raw.badam_tss);
            soundList.add(new SoundItem("Badam Tss", false));

            soundIds.put("Boo", R.raw.boo);
            soundList.add(new SoundItem("Boo", false));

            soundIds.put("Broken Glass", R.raw.broken_glass);
            soundList.add(new SoundItem("Broken Glass", false));

            soundIds.put("Bye Bye", R.raw.bye_bye);
            soundList.add(new SoundItem("Bye Bye", false));

            soundIds.put("Campfire", R.raw.campfire);
            soundList.add(new SoundItem("Campfire", false));

            soundIds.put("Car Horn", R.raw.car_horn);
            soundList.add(new SoundItem("Car Horn", false));

            soundIds.put("Cat Call", R.raw.cat_call);
            soundList.add(new SoundItem("Cat Call", false));

            soundIds.put("Cat Fight", R.raw.cat_fight);
            soundList.add(new SoundItem("Cat Fight", false));

            soundIds.put("Chihuahua Bark", R.raw.chihuahua_bark);
            soundList.add(new SoundItem("Chihuahua Bark", false));

            soundIds.put("Confused Dog", R.raw.confused_dog);
            soundList.add(new SoundItem("Confused Dog", false));

            soundIds.put("Daaaaamn", R.raw.daaaaamn);
            soundList.add(new SoundItem("Daaaaamn", false));

            soundIds.put("Dentist Drill", R.raw.dentist_drill);
            soundList.add(new SoundItem("Dentist Drill", false));

            soundIds.put("30 Hz", R.raw.hz_30);
            soundList.add(new SoundItem("30 Hz", false));

            soundIds.put("Door Knock", R.raw.door_knock);
            soundList.add(new SoundItem("Door Knock", false));

            soundIds.put("Door Slam", R.raw.door_slam);
            soundList.add(new SoundItem("Door Slam", false));

            soundIds.put("Doorbell", R.raw.doorbell);
            soundList.add(new SoundItem("Doorbell", false));

            soundIds.put("Eww", R.raw.eww);
            soundList.add(new SoundItem("Eww", false));

            soundIds.put("Fail", R.raw.fail);
            soundList.add(new SoundItem("Fail", false));

            soundIds.put("Fanfare Trumpet", R.raw.fanfare_trumpet);
            soundList.add(new SoundItem("Fanfare Trumpet", false));

            soundIds.put("Female _Scream", R.raw.female_scream);
            soundList.add(new SoundItem("Female _Scream", false));

            soundIds.put("Fly Buzzing", R.raw.fly_buzzing);
            soundList.add(new SoundItem("Fly Buzzing", false));

            soundIds.put("Gasp", R.raw.gasp);
            soundList.add(new SoundItem("Gasp", false));

            soundIds.put("Go Go Go", R.raw.go_go_go);
            soundList.add(new SoundItem("Go Go Go", false));

            soundIds.put("Gong", R.raw.gong);
            soundList.add(new SoundItem("Gong", false));

            soundIds.put("Goooooal", R.raw.goooooal);
            soundList.add(new SoundItem("Goooooal", false));

            soundIds.put("Gross", R.raw.gross);
            soundList.add(new SoundItem("Gross", false));

            soundIds.put("Gun Load", R.raw.gun_load);
            soundList.add(new SoundItem("Gun Load", false));

            soundIds.put("Gun Shoot", R.raw.gun_shoot);
            soundList.add(new SoundItem("Gun Shoot", false));

            soundIds.put("Happy Horns", R.raw.happy_horns);
            soundList.add(new SoundItem("Happy Horns", false));

            soundIds.put("Hawk", R.raw.hawk);
            soundList.add(new SoundItem("Hawk", false));

            soundIds.put("He Said", R.raw.he_said);
            soundList.add(new SoundItem("He Said", false));

            soundIds.put("Heeyy", R.raw.heeyy);
            soundList.add(new SoundItem("Heeyy", false));

            soundIds.put("Hey", R.raw.hey);
            soundList.add(new SoundItem("Hey", false));

            soundIds.put("Ho Ho Ho", R.raw.ho_ho_ho);
            soundList.add(new SoundItem("Ho Ho Ho", false));

            soundIds.put("Horaay", R.raw.horaay);
            soundList.add(new SoundItem("Horaay", false));

            soundIds.put("How", R.raw.how);
            soundList.add(new SoundItem("How", false));

            soundIds.put("Huh", R.raw.huh);
            soundList.add(new SoundItem("Huh", false));

            soundIds.put("I Cant Hear You", R.raw.i_cant_hear_you);
            soundList.add(new SoundItem("I Cant Hear You", false));

            soundIds.put("Ice Crack", R.raw.ice_crack);
            soundList.add(new SoundItem("Ice Crack", false));

            soundIds.put("I'm Sorry", R.raw.im_sorry);
            soundList.add(new SoundItem("I'm Sorry", false));

            soundIds.put("In Yo Face", R.raw.in_yo_face);
            soundList.add(new SoundItem("In Yo Face", false));

            soundIds.put("Laser Gun", R.raw.laser_gun);
            soundList.add(new SoundItem("Laser Gun", false));

            soundIds.put("Loser", R.raw.loser);
            soundList.add(new SoundItem("Loser", false));

            soundIds.put("Louder", R.raw.louder);
            soundList.add(new SoundItem("Louder", false));

            soundIds.put("Man Grunt", R.raw.man_grunt);
            soundList.add(new SoundItem("Man Grunt", false));

            soundIds.put("Man Yawn", R.raw.man_yawn);
            soundList.add(new SoundItem("Man Yawn", false));

            soundIds.put("Nice", R.raw.nice);
            soundList.add(new SoundItem("Nice", false));

            soundIds.put("No Man", R.raw.no_man);
            soundList.add(new SoundItem("No Man", false));

            soundIds.put("Noob", R.raw.noob);
            soundList.add(new SoundItem("Noob", false));

            soundIds.put("Nuke", R.raw.nuke);
            soundList.add(new SoundItem("Nuke", false));

            soundIds.put("Oh Boy", R.raw.oh_boy);
            soundList.add(new SoundItem("Oh Boy", false));

            soundIds.put("Omg", R.raw.omg);
            soundList.add(new SoundItem("Omg", false));

            soundIds.put("Oops", R.raw.oops);
            soundList.add(new SoundItem("Oops", false));

            soundIds.put("Owl", R.raw.owl);
            soundList.add(new SoundItem("Owl", false));

            soundIds.put("Page Rip", R.raw.page_rip);
            soundList.add(new SoundItem("Page Rip", false));

            soundIds.put("Party Horn", R.raw.party_horn);
            soundList.add(new SoundItem("Party Horn", false));

            soundIds.put("Pig", R.raw.pig);
            soundList.add(new SoundItem("Pig", false));

            soundIds.put("Pigeon", R.raw.pigeon);
            soundList.add(new SoundItem("Pigeon", false));

            soundIds.put("Pony", R.raw.pony);
            soundList.add(new SoundItem("Pony", false));

            soundIds.put("Pour Champagne", R.raw.pour_champagne);
            soundList.add(new SoundItem("Pour Champagne", false));

            soundIds.put("Psstt", R.raw.psstt);
            soundList.add(new SoundItem("Psstt", false));

            soundIds.put("Raccoon", R.raw.raccoon);
            soundList.add(new SoundItem("Raccoon", false));

            soundIds.put("Sad Horns", R.raw.sad_horns);
            soundList.add(new SoundItem("Sad Horns", false));

            soundIds.put("Sad Trombone", R.raw.sad_trombone);
            soundList.add(new SoundItem("Sad Trombone", false));

            soundIds.put("School Bell", R.raw.school_bell);
            soundList.add(new SoundItem("School Bell", false));

            soundIds.put("Seal", R.raw.seal);
            soundList.add(new SoundItem("Seal", false));

            soundIds.put("Shaver", R.raw.shaver);
            soundList.add(new SoundItem("Shaver", false));

            soundIds.put("She Said", R.raw.she_said);
            soundList.add(new SoundItem("She Said", false));

            soundIds.put("Shhh", R.raw.shhh);
            soundList.add(new SoundItem("Shhh", false));

            soundIds.put("Shut Up", R.raw.shut_up);
            soundList.add(new SoundItem("Shut Up", false));

            soundIds.put("Snake Hiss", R.raw.snake_hiss);
            soundList.add(new SoundItem("Snake Hiss", false));

            soundIds.put("Splat", R.raw.splat);
            soundList.add(new SoundItem("Splat", false));

            soundIds.put("storm", R.raw.storm);
            soundList.add(new SoundItem("storm", false));

            soundIds.put("This Summer", R.raw.this_summer);
            soundList.add(new SoundItem("This Summer", false));

            soundIds.put("Toilet Flush", R.raw.toilet_flush);
            soundList.add(new SoundItem("Toilet Flush", false));

            soundIds.put("Truck Horn", R.raw.truck_horn);
            soundList.add(new SoundItem("Truck Horn", false));

            soundIds.put("Turkey", R.raw.turkey);
            soundList.add(new SoundItem("Turkey", false));

            soundIds.put("Uh Oh", R.raw.uh_oh);
            soundList.add(new SoundItem("Uh Oh", false));

            soundIds.put("Villain Laugh", R.raw.villain_laugh);
            soundList.add(new SoundItem("Villain Laugh", false));

            soundIds.put("Whatever", R.raw.whatever);
            soundList.add(new SoundItem("Whatever", false));

            soundIds.put("When", R.raw.when);
            soundList.add(new SoundItem("When", false));

            soundIds.put("Where", R.raw.where);
            soundList.add(new SoundItem("Where", false));

            soundIds.put("Whiplash", R.raw.whiplash);
            soundList.add(new SoundItem("Whiplash", false));

            soundIds.put("Why", R.raw.why);
            soundList.add(new SoundItem("Why", false));

            soundIds.put("Witch", R.raw.witch);
            soundList.add(new SoundItem("Witch", false));

            soundIds.put("Wolf", R.raw.wolf);
            soundList.add(new SoundItem("Wolf", false));

            soundIds.put("WTF", R.raw.wtf);
            soundList.add(new SoundItem("WTF", false));

            soundIds.put("Yeah", R.raw.yeah);
            soundList.add(new SoundItem("Yeah", false));

            soundIds.put("Yee Haw", R.raw.yee_haw);
            soundList.add(new SoundItem("Yee Haw", false));

            soundIds.put("You Got Pwned", R.raw.you_got_pwned);
            soundList.add(new SoundItem("You Got Pwned", false));

            soundIds.put("Yummy", R.raw.yummy);
            soundList.add(new SoundItem("Yummy", false));

            soundIds.put("Zipper", R.raw.zipper);
            soundList.add(new SoundItem("Zipper", false));

            soundIds.put("Zombie", R.raw.zombie);
            soundList.add(new SoundItem("Zombie", false));
        }
    }

    /**
     * Returns null when the layout has no width, has no first child, or that child has no height,
     * which means it is not laid out yet. Otherwise it draws the whole layout into an ARGB_8888
     * bitmap of the layout's size.
     */
    public static Bitmap captureLayout(LinearLayout layout)
    {
        Bitmap returnedBitmap = null;
        if (layout.getWidth() > 0 &&
                layout.getChildAt(0) != null) {
            if (layout.getChildAt(0).getHeight() > 0) {
                returnedBitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(returnedBitmap);
                // Lays the layout out again at its current bounds so the drawing matches what is
                // on screen.
                layout.layout(layout.getLeft(), layout.getTop(), layout.getRight(), layout.getBottom());
                layout.draw(c);
            }
        }
        return returnedBitmap;
    }

    /**
     * Returns null when saving throws IOException. The authority string must match a FileProvider
     * declared for this package, or getUriForFile fails.
     */
    public static Uri saveBitmapUri(Context context, Bitmap bmp, String fileNamePrefix)
    {
        Uri uri = null;
        try
        {
            File file = saveBitmapToFile(context, bmp, fileNamePrefix);
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Returns true only when READ_CONTACTS is already granted. When it is not, this starts a
     * permission request under PERMISSIONS_REQUEST_CODE and returns false, and the answer arrives
     * later in onRequestPermissionsResult. A null activity returns false without asking. The list
     * holds at most one permission.
     */
    public static boolean hasContactsPermission(Activity activity)
    {
        if (activity == null)
        {
            return false;
        }
        int status= ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CONTACTS);
        List<String> permissions = new ArrayList<String>();
        if (status != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(android.Manifest.permission.READ_CONTACTS);
        }

        if (!permissions.isEmpty())
        {
            String[] params = permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(activity, params, PERMISSIONS_REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * Returns false and shows an error on the input layout for empty input or input that does not
     * match isValidPhone. The text watcher in showPhoneDialog clears the error once the field is
     * not empty.
     */
    private boolean validatePhone(String phoneNumber, TextInputLayout inputLayout)
    {
        if (TextUtils.isEmpty(phoneNumber) || !isValidPhone(phoneNumber))
        {
            inputLayout.setError("Invalid phone number");
            return false;
        }
        return true;
    }

    /**
     * Returns null for a null context or bitmap. Otherwise it writes a JPEG at quality 90 into the
     * app's external files directory and returns the file.
     */
    public static File saveBitmapToFile(Context context, Bitmap bmp, String fileNamePrefix) throws IOException
    {
        if (context == null || bmp == null)
        {
            return null;
        }
        Date date = new Date();

        // The timestamp gives each save a name to the second. Two saves in the same second get the
        // same name, and the second one overwrites the first.
        SimpleDateFormat dateFormat = new SimpleDateFormat("__dd_MMM_yyyy__HH-mm-ss");
        // When getExternalFilesDir returns null, the file gets a relative path with no parent, so
        // the null return below is taken.
        File file = new File(context.getExternalFilesDir(null), fileNamePrefix + dateFormat.format(date) + ".jpg");
        File dirs = file.getParentFile();
        if (dirs != null)
        {
            dirs.mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            return file;
        }
        return null;
    }

    /**
     * Shows a dialog, prefilled with the stored number, where the user enters their own number. It
     * returns early when the activity is null or finishing. Invalid input keeps the dialog open
     * and shows an error. Valid input updates the displayed text, the field and the named
     * preferences, shows the sender row and closes the dialog.
     */
    private void showPhoneDialog(Activity activity)
    {
        if (activity == null || activity.isFinishing())
        {
            return;
        }
        final SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        final String savedNumber = pref.getString(PREF_SENDER_NUMBER, "");
        if (enterPhoneDialog != null)
        {
            enterPhoneDialog.dismiss();
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        enterPhoneView = activity.getLayoutInflater().inflate(R.layout.enter_phone_number_layout, null);
        builder.setView(enterPhoneView);
        enterPhoneDialog = builder.create();
        // Touching outside does not close the dialog. Only a valid OK does.
        enterPhoneDialog.setCanceledOnTouchOutside(false);

        final EditText editText = enterPhoneView.findViewById(R.id.et_phone);
        final TextInputLayout inputLayout = enterPhoneView.findViewById(R.id.til_phone);
        Button button = enterPhoneView.findViewById(R.id.ok_button);

        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Any typed character clears the error set by validatePhone. Deleting all the text
                // leaves the current error state as it is.
                if (s.length()>0)
                {
                    inputLayout.setError(null);
                }
            }
        });
        // The saved number is set after the watcher is added, so the watcher also runs for the
        // prefilled text.
        editText.setText(savedNumber);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String phoneNumber = editText.getText().toString();
                if (validatePhone(phoneNumber,inputLayout))
                {
                    senderPhoneText.setText(phoneNumber);
                    senderNumber = phoneNumber;
                    // commit stores the number synchronously, so bindViews will restore it on the
                    // next launch.
                    pref.edit().putString(PREF_SENDER_NUMBER, phoneNumber).commit();
                    senderWrapper.setVisibility(View.VISIBLE);
                    enterPhoneDialog.dismiss();
                }
            }
        });
        enterPhoneDialog.show();
    }

    /**
     * The pattern needs a prefix, either "+" with 1 to 3 digits, a digit and 1 to 3 digits, or
     * just 2 to 3 digits. Then come 3 to 4 digits, then 4 digits, with an optional hyphen or space
     * between parts. An optional " x" or " ext" extension of up to 5 digits may follow. For
     * example, "555-123-4567" and "5551234567" match (the second backtracks to 555, 123, 4567),
     * while the 7-digit "1234567" does not.
     */
    public static boolean isValidPhone(String phonenumber)
    {
        String PHONE_PATTERN = "^((\\+\\d{1,3}(-| )?\\d(-| )?\\d{1,3})|(\\d{2,3}))(-| )?(\\d{3,4})(-| )?(\\d{4})(( x| ext)\\d{1,5}){0,1}$";
        // Case-insensitive matching affects only the extension words, so " EXT" is accepted too.
        Pattern pattern = Pattern.compile(PHONE_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(phonenumber);
        return matcher.matches();
    }
}
