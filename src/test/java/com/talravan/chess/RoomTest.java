/*
 * Drives the lobby screen, Room, against the test server from the StandIn rule. Each test logs in
 * a new guest, builds the activity and waits for its refreshes to show tables, dialogs or toasts
 * before it acts or checks anything. Table ids follow from the server's start state: Guest1 at
 * table 2, Guest3 at table 4, and id 6 for a table the guest opens. Server state is read back from
 * tables.php through tableOf, and screens the lobby starts are taken with nextScreen. A Google
 * account signed in during one test is signed out after it, so the result of a test does not
 * depend on the tests run before it.
 */
package com.talravan.chess;

import static com.talravan.chess.StandIn.find;
import static com.talravan.chess.StandIn.runFor;
import static com.talravan.chess.StandIn.waitUntil;
import static com.talravan.chess.StandIn.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The lobby, against the stand-in server, which starts with Guest1 (white) and Guest3 (black) at open tables 2 and 4. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    /**
     * JUnit builds a new RoomTest for each test method, so each test gets a new server rule
     * object.
     */
    @Rule
    public StandIn server = new StandIn();

    /**
     * A signed-in account would be signed in silently by a later lobby, as
     * googleSignInSavesTheAccountAndShowsTheName shows, so it is signed out after every test.
     */
    @After
    public void forgetTheGoogleAccount() {
        Auth.GoogleSignInApi.signOut(null);
    }

    @Test
    public void listsTheTablesAndKeepsThemUpToDate() throws Exception {
        server.guest();
        ActivityController<Room> lobby = Robolectric.buildActivity(Room.class).setup();
        Room room = lobby.get();
        View screen = room.getWindow().getDecorView();
        // Both names appear once the first refresh has listed the two open tables. 150 is Guest1's
        // points and 10:00 a game time of 600 seconds.
        waitUntil(() -> find(screen, "Guest1") != null && find(screen, "Guest3") != null);
        assertNotNull(find(screen, "150"));
        assertNotNull(find(screen, "10:00"));
        // Guest3 opens a new table: the old row goes and the new one comes with the next refresh,
        // once the lobby that went to the background is back on screen.
        waitUntil(() -> room.YenilemeIslemiSuruyor == 0);
        lobby.pause().stop();
        // gt=900 shows as 15:00, and gid is the id the server gives the new table.
        String table = server.field("settable.php?u=g_3&r=B&gt=900&tps=60", "gid");
        // While stopped the lobby does not refresh, so the new row is still missing after this
        // wait.
        runFor(10);
        assertFalse(room.GlobalViewList.containsKey("Satir" + table));
        lobby.start().resume();
        // On resume the list refreshes: Guest3's new 15:00 table is in, and its old 05:00 table is
        // gone.
        waitUntil(() -> find(screen, "15:00") != null && find(screen, "05:00") == null);
        // A game starts at Guest1's table: only open tables leaves it out.
        String other = server.field("version2.php?pid=g_", "pid");
        server.call("invite.php?m=2&u=" + other + "&w=g_1");
        server.call("inviteresult.php?m=2&u=g_1&de=" + other + "&c=3");
        // The uygunoyunlar button narrows the list to open tables, which drops table 2 now that
        // its game has begun.
        find(screen, room.getString(R.string.uygunoyunlar)).performClick();
        waitUntil(() -> find(screen, "Guest1") == null && find(screen, "15:00") != null);
    }

    /** The row of the table with this id. */
    static View row(Room room, int table) {
        // GlobalViewList maps keys such as "Satir4" to view ids. If the key is missing, get
        // returns null, and unboxing it for findViewById throws, so callers first wait for the row
        // to be listed.
        return room.findViewById(room.GlobalViewList.get("Satir" + table));
    }

    /**
     * Finds the table in the list the server gives this viewer by comparing the text of its g
     * field with the id, and returns null when the table is not in that list.
     */
    static JSONObject tableOf(StandIn server, String viewer, int table) throws Exception {
        JSONArray tables = new JSONObject(server.call("tables.php?u=" + viewer)).getJSONArray("tables");
        for (int i = 0; i < tables.length(); i++) {
            if (tables.getJSONObject(i).getString("g").equals("" + table)) {
                return tables.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aNewTableFromTheDialogIsListed() throws Exception {
        String me = server.guest();
        Room room = Robolectric.buildActivity(Room.class).setup().get();
        View screen = room.getWindow().getDecorView();
        waitUntil(() -> find(screen, "Guest1") != null);
        find(screen, room.getString(R.string.yenimasa)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), room.getString(R.string.siyah)).performClick();
        // Choosing black, game time item 5 and move time item 0 gives table 6 with the guest in
        // bid, wid empty, gt 1800 (30:00) and tps 60 (01:00).
        room.OyunSuresiSecimi.setSelection(5);
        room.HamleSuresiSecimi.setSelection(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> find(screen, "30:00") != null && find(screen, "01:00") != null);
        JSONObject mine = tableOf(server, me, 6);
        assertEquals(me, mine.getString("bid"));
        assertEquals("", mine.getString("wid"));
        assertEquals("1800", mine.getString("gt"));
        assertEquals("60", mine.getString("tps"));
    }

    @Test
    public void playAtATableWaitsAndIsRefusedOrFindsTheGameStarted() throws Exception {
        String me = server.guest();
        Room room = Robolectric.buildActivity(Room.class).setup().get();
        waitUntil(() -> room.GlobalViewList.containsKey("Satir4"));
        // An invitation that does not reach the server can be sent again.
        System.setProperty("https.proxyPort", "1");
        find(row(room, 4), room.getString(R.string.oyna)).performClick();
        waitUntil(() -> room.getString(R.string.hataolustu).equals(ShadowToast.getTextOfLatestToast()));
        server.server.pointClientsHere();
        find(row(room, 4), room.getString(R.string.oyna)).performClick();
        // stt is "1" while the invitation waits for Guest3's answer. c=2 refuses it, and the row
        // then shows reddedildi.
        waitUntil(() -> find(row(room, 4), room.getString(R.string.bekleniyor)) != null
                && tableOf(server, me, 4).getString("stt").equals("1"));
        server.call("inviteresult.php?m=4&u=g_3&de=" + me + "&c=2");
        waitUntil(() -> find(row(room, 4), room.getString(R.string.reddedildi)) != null);
        // Someone else's game starts at table 2 before the list shows it.
        String other = server.field("version2.php?pid=g_", "pid");
        server.call("invite.php?m=2&u=" + other + "&w=g_1");
        server.call("inviteresult.php?m=2&u=g_1&de=" + other + "&c=3");
        // The lobby has not refreshed since table 2's game began, so the row still offers play,
        // and the click is answered with the oyunbaslamis toast.
        find(row(room, 2), room.getString(R.string.oyna)).performClick();
        waitUntil(() -> room.getString(R.string.oyunbaslamis).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anInvitationIsRefusedOrAcceptedAndTheGameOpens() throws Exception {
        String me = server.guest();
        server.call("settable.php?u=" + me + "&r=B&gt=300&tps=60");
        // Guest1 asks to play at the guest's table 6, which brings up DavetAlert with Guest1's
        // name and 150 points.
        server.call("invite.php?m=6&u=g_1&w=" + me);
        Room room = Robolectric.buildActivity(Room.class).setup().get();
        waitUntil(() -> room.DavetAlert.isShowing());
        assertNotNull(find(room.DavetAlert.getWindow().getDecorView(), "Guest1"));
        assertNotNull(find(room.DavetAlert.getWindow().getDecorView(), room.getString(R.string.puan) + ": 150"));
        // Refusing sets the table's stt to "2" on the server.
        room.DavetAlert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> tableOf(server, "g_1", 6).getString("stt").equals("2"));
        server.call("invite.php?m=6&u=g_3&w=" + me);
        waitUntil(() -> room.DavetAlert.isShowing() && find(room.DavetAlert.getWindow().getDecorView(), "Guest3") != null);
        // Accepting opens the game at table 6, with the inviter, Guest3, now in the black seat the
        // guest chose when opening the table.
        room.DavetAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent game = nextScreen();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("6", game.getStringExtra("MasaID"));
        assertEquals("g_3", tableOf(server, me, 6).getString("bid"));
    }

    @Test
    public void aPlayersPhotoOpensTheProfile() throws Exception {
        server.guest();
        Room room = Robolectric.buildActivity(Room.class).setup().get();
        // UserPhotoWhite2 is the photo of the white player at table 2, Guest1.
        waitUntil(() -> room.GlobalViewList.containsKey("UserPhotoWhite2"));
        room.findViewById(room.GlobalViewList.get("UserPhotoWhite2")).performClick();
        View profile = room.UserDetailsAlert.getWindow().getDecorView();
        // The profile dialog is titled with Guest1's name and shows 150 points, no wins and no
        // losses.
        assertEquals("Guest1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNotNull(find(profile, room.getString(R.string.puan) + ": 150"));
        assertNotNull(find(profile, room.getString(R.string.kazanma) + ": 0"));
        assertNotNull(find(profile, room.getString(R.string.kaybetme) + ": 0"));
    }

    @Test
    public void aGradeChangeIsToldAndSaved() throws Exception {
        server.guest();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SuperChessUserData", 0);
        // The saved grade 3 and 250 points differ from the new guest's grade 1 and 0 points on the
        // server. The lobby reports the drop with the uzgunuz title and the yenigrade1neg message,
        // then saves the server's values over the old ones.
        prefs.edit().putInt("Seviyem", 3).putInt("Puanim", 250).commit();
        Room room = Robolectric.buildActivity(Room.class).setup().get();
        waitUntil(() -> room.PuanGradeDegisimiAlert.isShowing());
        assertEquals(room.getString(R.string.uzgunuz), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(room.getString(R.string.yenigrade1neg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, prefs.getInt("Seviyem", 0));
        assertEquals(0, prefs.getInt("Puanim", -1));
    }

    /**
     * Signs a new guest in with a Google account. The click starts the sign-in activity for a
     * result, and the result comes back with the account's id, names, email and photo in its
     * extras. The lobby then shows the display name followed by a space.
     */
    static Room signIn(StandIn server) throws Exception {
        server.guest();
        Room room = Robolectric.buildActivity(Room.class).setup().get();
        waitUntil(() -> room.findViewById(R.id.sign_in_button).isShown());
        room.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(room).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "1234")
                .putExtra("displayName", "Ada Lovelace").putExtra("givenName", "Ada").putExtra("familyName", "Lovelace")
                .putExtra("email", "ada@example.com").putExtra("photoUrl", "http://photos.example/ada"));
        waitUntil(() -> find(room.getWindow().getDecorView(), "Ada Lovelace ") != null);
        return room;
    }

    @Test
    public void googleSignInSavesTheAccountAndShowsTheName() throws Exception {
        Room room = signIn(server);
        SharedPreferences prefs = room.getSharedPreferences("SuperChessUserData", 0);
        // The account id 1234 replaces the guest's user name, and the display name is saved as
        // Adim.
        assertEquals("1234", prefs.getString("KullaniciAdi", ""));
        assertEquals("Ada Lovelace", prefs.getString("Adim", ""));
        assertFalse(room.findViewById(R.id.sign_in_button).isShown());
        // The next lobby signs the account in silently.
        Room next = Robolectric.buildActivity(Room.class).setup().get();
        waitUntil(() -> find(next.getWindow().getDecorView(), "Ada Lovelace ") != null);
    }

    @Test
    public void signOutAsksThenForgetsTheAccountAndClosesTheLobby() throws Exception {
        Room room = signIn(server);
        // Clicking the shown name opens the sign-out question. Confirming it closes the lobby and
        // removes the saved user name.
        find(room.getWindow().getDecorView(), "Ada Lovelace ").performClick();
        room.CikisAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(room::isFinishing);
        assertFalse(room.getSharedPreferences("SuperChessUserData", 0).contains("KullaniciAdi"));
    }

    @Test
    public void aFriendIsInvitedToMyTable() throws Exception {
        String me = server.guest();
        server.call("settable.php?u=" + me + "&r=B&gt=300&tps=60");
        Room room = Robolectric.buildActivity(Room.class).setup().get();
        waitUntil(() -> find(row(room, 6), room.getString(R.string.davetet)) != null);
        // The guest's own table 6 offers davetet, which starts the app invite for a result.
        find(row(room, 6), room.getString(R.string.davetet)).performClick();
        Intent invite = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(AppInviteInvitation.ACTION_APP_INVITE, invite.getAction());
        // The returned invitation id inv-1 is the one Guest1 accepts below.
        shadowOf(room).receiveResult(invite, Activity.RESULT_OK, new Intent().putExtra("invitation_ids", new String[] {"inv-1"}));
        // Guest1's acceptance of inv-1 succeeds only once the lobby has sent that id to the
        // server, so this polls until it does. The lobby then opens the game at table 6.
        waitUntil(() -> server.field("invitationaccepted.php?u=g_1&invid=inv-1", "sonuc").equals("success"));
        assertEquals("6", nextScreen().getStringExtra("MasaID"));
    }

    @Test
    public void aFriendsInvitationLinkOpensTheGameOrSaysTheInviterLeft() throws Exception {
        server.guest();
        // Guest3 registers invitation inv-9, which ties it to Guest3's table 4.
        server.call("invitationsent.php?u=g_3&invid=inv-9");
        Robolectric.buildActivity(Room.class, new Intent().putExtra("invitation_id", "inv-0")).setup();
        // The unknown inv-0 has no inviter table behind it, so the lobby shows the terketmis
        // toast.
        waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.terketmis).equals(ShadowToast.getTextOfLatestToast()));
        Robolectric.buildActivity(Room.class, new Intent().putExtra("invitation_id", "inv-9")).setup();
        // Starting from inv-9, the lobby goes straight to the game at table 4.
        Intent game = nextScreen();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("4", game.getStringExtra("MasaID"));
    }
}
