package com.talravan.chess;

import static com.talravan.chess.StandIn.nextScreen;
import static com.talravan.chess.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StandIn server = new StandIn();

    @Test
    public void firstLaunchSavesAGuestAndOpensTheLobby() throws Exception {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        SharedPreferences prefs = start.getSharedPreferences("SuperChessUserData", 0);
        // The default "g_" never starts with "g_5", so this waits until a server-issued guest id
        // is saved.
        waitUntil(() -> prefs.getString("KullaniciAdi", "g_").startsWith("g_5"));
        assertEquals("Guest5", prefs.getString("Adim", ""));
        waitUntil(() -> "Signed in as Guest5".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Room.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void anUnsupportedVersionAsksForTheNewOne() throws Exception {
        // Restarts the server listing only codes 2 and 3, so code 1 from the rule's default list
        // is no longer supported.
        server.start(",2,3,");
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.yeniver), shadowOf(dialog).getMessage().toString());
        assertEquals(start.getString(R.string.tmm), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void noServerAsksToTapToRetry() throws Exception {
        // With the field null, no server answers, and after() does not stop it a second time.
        server.server.stop();
        server.server = null;
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        TextView status = start.findViewById(R.id.status);
        waitUntil(() -> status.getText().toString().equals(start.getString(R.string.tekrar2)));
        status.performClick();
        // Retrying opens a fresh Start, then this instance finishes.
        assertEquals(Start.class.getName(), nextScreen().getComponent().getClassName());
        waitUntil(start::isFinishing);
    }
}
