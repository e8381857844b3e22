/*
 * Runs MainActivity against a real HTTP server on port 8080, the address ApiClient uses. The tests
 * check sending a sound, spending credits, playing sounds sent to the user's number and the
 * repeated polling of the server. Network answers come back on other threads and are handled on
 * the main looper, so await and poll advance the paused Robolectric looper and real time together.
 */
package com.zalvario.remotesoundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import soundserver.SoundServer;

@RunWith(RobolectricTestRunner.class)
public class SendAndReceiveTest
{
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Started once for the whole class; a test that replaces it must start it again so that
        // later tests and stopServer still find it.
        server = SoundServer.start(8080);
    }

    @AfterClass
    public static void stopServer()
    {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    /** Runs the main looper until the network answer has been handled. */
    private static void await(BooleanSupplier done) throws InterruptedException
    {
        // The test fails after ten seconds of real time.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > deadline)
            {
                fail("no answer in time");
            }
            // Sleeping lets the network thread deliver its answer; idle then runs any callback
            // posted to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the 3.5 s poll run and waits until its answer has scheduled the next one. */
    private static void poll() throws InterruptedException
    {
        // Advances fake time by one polling interval so the scheduled poll fires and sends its
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // getNextScheduledTaskTime is ZERO while nothing is queued, so a non-zero value means the
        // answer was handled and the following poll is queued.
        await(() -> !Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()));
    }

    @Test
    public void sendWarnsOnceThenSendsAndSpendsACredit() throws Exception
    {
        // With the own number stored and a friend picked, send goes straight to the warning with
        // no other dialog.
        FriendAndPhoneTest.saveOwnNumber("555-123-4567");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FriendAndPhoneTest.pickFriend(activity, "555-765-4321");
        TextView credits = activity.findViewById(R.id.tv_sounds_left);

        SoundListTest.clickRow(activity, 0, R.id.send_button);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().startsWith("Make sure Remote Sound Player app is open"));
        // Confirming the warning sends the sound, and the toast appears once the server answers.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Cow was sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("You've 4 sound left to send", credits.getText().toString());
        // The remaining credits are also saved in the activity's preferences under
        // credit_calls_counter.
        assertEquals(4, activity.getPreferences(Context.MODE_PRIVATE).getInt("credit_calls_counter", 0));
        // Reads back from the server what the friend's number will receive, including the sound
        // and the sender.
        JsonObject received = ApiClient.getInstance().getApi().getSound("555-765-4321").execute().body().get("id").getAsJsonObject();
        assertEquals("Cow", received.get("sound_key").getAsString());
        assertEquals("555-123-4567", received.get("sender").getAsString());

        SoundListTest.clickRow(activity, 0, R.id.send_button);
        // The warning does not come back: the latest alert is still the first one, and the second
        // send goes out directly.
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("You've 3 sound left to send", credits.getText().toString());
    }

    @Test
    public void soundSentToMyNumberPlaysOnce() throws Exception
    {
        // No own number is stored at launch, so the first two polls run without one.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowSoundPool soundPool = SoundListTest.soundPool(activity);
        poll();
        poll();

        activity.findViewById(R.id.enter_phone_wrapper).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_phone)).setText("555-000-1111");
        dialog.findViewById(R.id.ok_button).performClick();
        Thread.sleep(1000); // the server keeps whole seconds: the sound must be sent after the launch's second
        // Sent straight through the API from another number, outside the activity, and waited on
        // with execute.
        ApiClient.getInstance().getApi().sendSound("555-999-8888", "555-000-1111", "Bird").execute();

        // Fires the next poll, which should find the Bird sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // ShadowSoundPool throws IllegalArgumentException until the activity has loaded
        // R.raw.bird, so this waits for the load; the first successful notify plays the sound
        // once.
        await(() -> {
            try
            {
                soundPool.notifyResourceLoaded(R.raw.bird, true);
                return true;
            }
            catch (IllegalArgumentException notLoadedYet)
            {
                return false;
            }
        });
        assertEquals(1, soundPool.getResourcePlaybacks(R.raw.bird).size());

        // Two more polls run after the sound was received.
        poll();
        poll();
        // notifyResourceLoaded plays every load of the sound made so far: one load gives a second play, a reload a third
        soundPool.notifyResourceLoaded(R.raw.bird, true);
        // Two plays mean one load and no reload, so the later polls did not fetch Bird again.
        assertEquals(2, soundPool.getResourcePlaybacks(R.raw.bird).size());
        // Polling is still scheduled after the sound was handled.
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void pollingGoesOnAfterAServerError() throws Exception
    {
        server.stop(0);
        // Takes over the same port with a server that answers 500 with no body to every path.
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try
        {
            Robolectric.buildActivity(MainActivity.class).setup();
            // poll returns only if the failed answer still queued the next poll; otherwise await
            // fails after ten seconds.
            poll();
        }
        finally
        {
            // The real server is restored even when the poll fails, and the field is reassigned so
            // stopServer stops the new one.
            failing.stop(0);
            server = SoundServer.start(8080);
        }
    }

    @Test
    public void pollingStopsWhileTheAppIsStoppedAndGoesOnWhenItStarts() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Fires the first poll so that a request is in flight when the activity stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500)); // a poll is on its way
        controller.pause().stop();
        // Gives the in-flight request time to be answered; idle then runs its handler.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is queued, so an answer handled while the activity is stopped schedules no
        // further poll.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        controller.start();
        // Starting again resumes polling; poll fails if nothing gets queued.
        poll();
    }
}
