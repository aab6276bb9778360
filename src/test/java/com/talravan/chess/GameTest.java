/*
 * Drives the game screen, MainActivity, against the test server from the StandIn rule. Each test
 * seats a new guest and Guest1 at table 6, plays moves straight through set.php, then opens one or
 * both players' screens and checks the board, the marks, the dialogs and the game state the server
 * keeps. Pieces are found by view id, the piece on a square having id square plus 100, and images
 * are told apart by the resource each ImageView was made from. Server moves are made before a
 * screen is opened, and the opened screen then shows them.
 */
package com.talravan.chess;

import static com.talravan.chess.StandIn.find;
import static com.talravan.chess.StandIn.nextScreen;
import static com.talravan.chess.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The game screen: a new guest (white, grade 1) plays Guest1 (black, 150 points, grade 2) at table 6.
 * Squares are in white's view unless said otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameTest {
    /**
     * Guest1's user id on the server, the opponent in every game here.
     */
    static final String OTHER = "g_1";

    /**
     * JUnit builds a new GameTest for each test method, so each test gets its own server rule
     * object.
     */
    @Rule
    public StandIn server = new StandIn();

    /**
     * Set by startGame and read by the other helpers, so startGame must run before any of them.
     */
    String me;

    /**
     * Opens a table for the guest with 300 seconds of game time and 60 seconds a move, which the
     * screens show as 05:00 and 01:00. Guest1 then asks to play there, and the guest's answer c=3
     * starts the game; c=2 would refuse it, as the lobby tests show. Every later call uses table
     * and game id 6, the id the server gives this new table.
     */
    void startGame() throws Exception {
        me = server.guest();
        server.call("settable.php?u=" + me + "&r=B&gt=300&tps=60");
        server.call("invite.php?m=6&u=" + OTHER + "&w=" + me);
        server.call("inviteresult.php?m=6&u=" + me + "&de=" + OTHER + "&c=3");
    }

    /** The game screen of one player, once it shows the board and both names. */
    static MainActivity open(String player) throws Exception {
        // The screen acts as whichever user name is saved in preferences, so this write decides
        // whose side of the game it shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("SuperChessUserData", 0).edit().putString("KullaniciAdi", player).commit();
        // setup runs the activity through create, start and resume, and MasaID chooses the table
        // it loads.
        MainActivity game = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("MasaID", "6")).setup().get();
        // Both conditions must hold: the user data is marked ready and the opponent's name has
        // come back from the server.
        waitUntil(() -> game.KullaniciBilgileriHazir == 1 && !game.Oyuncu2AdiAlani.getText().toString().isEmpty());
        return game;
    }

    /**
     * Sends a move to the server directly, bypassing the screen, with squares always in white's
     * view, where 0 is a8 and 63 is h1.
     */
    void move(String player, int from, int to) throws Exception {
        server.call("set.php?u=" + player + "&gid=6&o=" + from + "&n=" + to + "&yt=0");
    }

    /** e4 d5 exd5. */
    void whiteTakesAPawn() throws Exception {
        // A square is row times 8 plus column, with row 0 being black's back row: e2 is 6 × 8 + 4
        // = 52 and e4 is 36.
        move(me, 52, 36);
        move(OTHER, 11, 27);
        move(me, 36, 27);
    }

    /**
     * The piece code the server holds on a square: the tens digit is the colour, 2 for white and 1
     * for black, the units digit the piece, and 0 means empty. So 26 is a white pawn and 22 a
     * white knight.
     */
    int square(int square) throws Exception {
        return new JSONArray(server.field("game.php?u=" + me + "&gid=6", "g")).getInt(square);
    }

    /**
     * The event goes to the view of the piece on pieceSquare but carries the centre of another
     * square, so a release can land anywhere on the board. With TasX 100 and square width tw 40, x
     * comes out as 120.
     */
    static void touch(MainActivity game, int action, int pieceSquare, int square) {
        int x = game.TasX[square] + game.tw / 2;
        int y = game.TasY[square] + game.tw / 2;
        long now = SystemClock.uptimeMillis();
        game.findViewById(pieceSquare + 100).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A drag of the piece on one square (in the player's view) to another. */
    static void drag(MainActivity game, int from, int to) {
        // The press on the piece's own square marks its targets, and the release over the target
        // square drops it there.
        touch(game, MotionEvent.ACTION_DOWN, from, from);
        touch(game, MotionEvent.ACTION_UP, from, to);
    }

    /**
     * Gives the resource id the drawable was loaded from, or 0 when there is no drawable, so an
     * empty background never matches a real image.
     */
    static int image(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Counts only the direct children of the view group that show the image; an image nested
     * deeper is not counted.
     */
    static int count(ViewGroup screen, int image) {
        int n = 0;
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            n += child instanceof ImageView && image(((ImageView) child).getDrawable()) == image ? 1 : 0;
        }
        return n;
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /**
     * After e4 d5 exd5 the white pawn sits on 27 and e2 (52) is empty.
     */
    @Test
    public void eachPlayerSeesTheBoardFromTheirSideWithTheLastMoveCapturesNamesAndClocks() throws Exception {
        startGame();
        whiteTakesAPawn();
        MainActivity white = open(me);
        ImageView pawn = white.findViewById(127);
        assertEquals(R.drawable.pb, image(pawn.getDrawable()));
        // The pawn that just moved also carries the tasgolge background, which marks the last
        // move.
        assertEquals(R.drawable.tasgolge, image(pawn.getBackground()));
        // 160 and 104 are the views for e1 and e8, the squares where the two kings start.
        assertEquals(R.drawable.sb, image(((ImageView) white.findViewById(160)).getDrawable()));
        assertEquals(R.drawable.ss, image(((ImageView) white.findViewById(104)).getDrawable()));
        // No view exists for the emptied square, so the lookup returns null.
        assertNull(white.findViewById(152));
        // Seven black pawns on the board and the one taken beside it.
        assertEquals(8, count(white.Ekran, R.drawable.ps));
        assertEquals("Guest1", white.Oyuncu2AdiAlani.getText().toString());
        assertEquals("150", white.Oyuncu2PuanAlani.getText().toString());
        assertEquals(R.drawable.asama2, image(white.Oyuncu2Tipi.getDrawable()));
        assertEquals(R.drawable.asama1, image(white.Oyuncu1Tipi.getDrawable()));
        // Black is to move: its clock runs down.
        waitUntil(() -> white.Oyuncu2TotalZamanText.getText().toString().compareTo("04:58") < 0);
        // Black sees the board turned round: the white pawn on 63 - 27, the black king at the bottom.
        MainActivity black = open(OTHER);
        assertEquals(R.drawable.pb, image(((ImageView) black.findViewById(136)).getDrawable()));
        assertEquals(R.drawable.ss, image(((ImageView) black.findViewById(159)).getDrawable()));
        assertEquals(8, count(black.Ekran, R.drawable.ps));
    }

    /**
     * Pressing on the e2 pawn marks e3 (44) and e4 (36) but not the diagonal 43. Releasing on the
     * unmarked 35 clears the marks and puts the view back at square 52's margins.
     */
    @Test
    public void aDragToAMarkedSquareMovesAndElsewhereThePieceGoesBack() throws Exception {
        startGame();
        MainActivity white = open(me);
        touch(white, MotionEvent.ACTION_DOWN, 52, 52);
        assertNotNull(white.Tahta[44].getForeground());
        assertNotNull(white.Tahta[36].getForeground());
        assertNull(white.Tahta[43].getForeground());
        touch(white, MotionEvent.ACTION_UP, 52, 35);
        assertNull(white.Tahta[44].getForeground());
        assertEquals(white.TasX[52], ((ViewGroup.MarginLayoutParams) white.findViewById(152).getLayoutParams()).leftMargin);
        assertEquals(white.TasY[52], ((ViewGroup.MarginLayoutParams) white.findViewById(152).getLayoutParams()).topMargin);
        // A drag to a marked square sends the move: the server then holds a white pawn (26) on 36
        // and nothing on 52.
        drag(white, 52, 36);
        waitUntil(() -> square(36) == 26 && square(52) == 0);
        // After white's move, sk reads "S".
        assertEquals("S", server.field("game.php?u=" + me + "&gid=6", "sk"));
        // A piece of the opponent does not move.
        drag(white, 12, 28);
        // Square 12 still holds its black pawn (16).
        assertEquals(16, square(12));
    }

    @Test
    public void aPawnOnTheLastRowBecomesThePieceChosen() throws Exception {
        startGame();
        // Even indexes are white's moves and odd ones black's: a4, h6, a5, h5, a6, h4, axb7 and
        // h3. They leave white's pawn on b7 (9) with the black rook still on a8 (0).
        int[][] moves = {{48, 32}, {15, 23}, {32, 24}, {23, 31}, {24, 16}, {31, 39}, {16, 9}, {39, 47}};
        for (int i = 0; i < moves.length; i++) {
            move(i % 2 == 0 ? me : OTHER, moves[i][0], moves[i][1]);
        }
        MainActivity white = open(me);
        // Going from b7 to a8 takes the rook and brings up the piece choice.
        drag(white, 9, 0);
        waitUntil(() -> white.tassecimialert.isShowing());
        // Picking the ab image makes the new piece a white knight, code 22.
        withImage(white.tassecimialert.getWindow().getDecorView(), R.drawable.ab).performClick();
        waitUntil(() -> square(0) == 22 && square(9) == 0);
        // wy lists the codes white has taken, in order: the black pawn (16) from b7, then the rook
        // (11) from a8.
        assertEquals(",16,11,", server.field("game.php?u=" + me + "&gid=6", "wy"));
    }

    /**
     * Searches the view tree depth first and returns the first ImageView made from the image, or
     * null if there is none.
     */
    static View withImage(View root, int image) {
        if (root instanceof ImageView && image(((ImageView) root).getDrawable()) == image) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withImage(((ViewGroup) root).getChildAt(i), image);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * f3, e5 and g4 leave white open to Qh4 mate. In white's view, d8 is 3 and h4 is 39, which
     * become 63 - 3 = 60 and 63 - 39 = 24 in black's view.
     */
    @Test
    public void mateIsFoundByBothClients() throws Exception {
        startGame();
        move(me, 53, 45);
        move(OTHER, 12, 28);
        move(me, 54, 38);
        MainActivity white = open(me);
        MainActivity black = open(OTHER);
        // Black's queen from d8 to h4, in black's view from 60 to 24.
        drag(black, 60, 24);
        // Both screens, not only the mover's, must find the mate and show the end of the game.
        waitUntil(() -> black.oyunbittialert.isShowing() && white.oyunbittialert.isShowing());
        assertEquals(black.getString(R.string.oyunbitti) + " - " + black.getString(R.string.kazandiniz), title(black.oyunbittialert));
        assertEquals(white.getString(R.string.oyunbitti) + " - " + white.getString(R.string.kaybettiniz), title(white.oyunbittialert));
        // The winner field wn holds "S", the same letter sk shows after white has moved.
        assertEquals("S", server.field("game.php?u=" + me + "&gid=6", "wn"));
        // The mated side sees the mating move too: black's queen on h4 and d8 empty.
        assertEquals(R.drawable.vs, image(((ImageView) white.findViewById(139)).getDrawable()));
        // In white's view, 139 is h4 and 103 is d8.
        assertNull(white.findViewById(103));
    }

    @Test
    public void tableAndGameTimesReadAsMinutesInAHalfHourTimeZone() throws Exception {
        // The default zone is changed to one whose offset is half an hour off a whole hour.
        // Minutes read as clock times in that zone would come out shifted. The finally block puts
        // the zone back, because the default is shared by every later test in the same JVM.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // Guest3's own table, as the lobby lists it to Guest3.
            RuntimeEnvironment.getApplication().getSharedPreferences("SuperChessUserData", 0).edit().putString("KullaniciAdi", "g_3").commit();
            // Guest3 sees its own table 4 with a game time of 05:00 and a move time of 01:00.
            Room room = Robolectric.buildActivity(Room.class).setup().get();
            waitUntil(() -> room.GlobalViewList.containsKey("Satir4"));
            assertNotNull(find(RoomTest.row(room, 4), "05:00"));
            assertNotNull(find(RoomTest.row(room, 4), "01:00"));
            startGame();
            // White is to move, so black's game clock still shows the whole 5 minutes.
            assertEquals("05:00", open(me).Oyuncu2TotalZamanText.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void backOffersADrawOrResignsAndAfterTheGameGoesToTheLobby() throws Exception {
        startGame();
        MainActivity white = open(me);
        // The first back press asks a question. Its positive button offers a draw, which the
        // server records in wber, and its negative button resigns.
        white.onBackPressed();
        white.ExitAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> white.getString(R.string.beraberlikonerildi).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", server.field("game.php?u=" + me + "&gid=6", "wber"));
        white.onBackPressed();
        white.ExitAlert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> white.oyunbittialert.isShowing());
        assertEquals(white.getString(R.string.oyunbitti) + " - " + white.getString(R.string.kaybettiniz), title(white.oyunbittialert));
        // Once the game is over, back no longer asks anything and goes to the lobby.
        white.onBackPressed();
        assertEquals(Room.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void theOpponentsDrawOfferIsAccepted() throws Exception {
        startGame();
        MainActivity white = open(me);
        // With b=1, Guest1's call offers a draw; with b=0, as in the next test, it resigns.
        server.call("resign.php?u=" + OTHER + "&m=6&b=1");
        waitUntil(() -> white.BeraberlikAlert.isShowing());
        // The dialog's text is beraberlikaciklama with XXX replaced by the name of the player who
        // offers the draw.
        assertEquals(white.getString(R.string.beraberlikaciklama).replace("XXX", "Guest1"), shadowOf(white.BeraberlikAlert).getMessage().toString());
        white.BeraberlikAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> white.oyunbittialert.isShowing());
        assertEquals(white.getString(R.string.oyunbitti) + " - " + white.getString(R.string.berabere), title(white.oyunbittialert));
    }

    @Test
    public void theGameOverDialogScoresTheWin() throws Exception {
        startGame();
        // After exd5 the guest has taken one black pawn before Guest1 resigns.
        whiteTakesAPawn();
        MainActivity white = open(me);
        server.call("resign.php?u=" + OTHER + "&m=6&b=0");
        waitUntil(() -> white.oyunbittialert.isShowing());
        assertEquals(white.getString(R.string.oyunbitti) + " - " + white.getString(R.string.kazandiniz), title(white.oyunbittialert));
        View score = white.oyunbittialert.getWindow().getDecorView();
        String points = white.getString(R.string.puan);
        assertNotNull(find(score, white.getString(R.string.rakiptenalinan)));
        assertNotNull(find(score, "8 x "));
        assertNotNull(find(score, "40 " + points));
        assertNotNull(find(score, "2.00 (" + white.getString(R.string.zorlukderecesi) + ")"));
        // The 40 points times the 2.00 difficulty give the + 80 the dialog shows.
        assertNotNull(find(score, "+ 80 " + points));
        // The server agrees: the guest's total is now 80, and Guest1's 150 drops by the same 80 to
        // 70.
        assertEquals("80", new JSONObject(server.call("tables.php?u=" + me)).getString("myp"));
        assertEquals("70", new JSONObject(server.call("tables.php?u=" + OTHER)).getString("myp"));
    }
}
