package com.talravan.chess;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** The rules, through HareketAlani and OyunBittiKontroluRakip as the game calls them. */
public class RulesTest {
    static final int WHITE = 2;
    static final int BLACK = 1;

    /** A board from pairs of square and piece code. */
    static int[] board(int... squaresAndCodes) {
        int[] g = new int[64];
        for (int i = 0; i < squaresAndCodes.length; i += 2) {
            g[squaresAndCodes[i]] = squaresAndCodes[i + 1];
        }
        return g;
    }

    static Set<Integer> squares(String list) {
        Set<Integer> s = new TreeSet<>();
        for (String square : list.split(",")) {
            if (!square.isEmpty()) {
                s.add(Integer.parseInt(square));
            }
        }
        return s;
    }

    static Set<Integer> squares(Integer... list) {
        return new TreeSet<>(Arrays.asList(list));
    }

    /** The targets of the piece on a square, for the player of that colour, as the game lists them. */
    static Set<Integer> targets(int colour, int square, int[] g, String last, String lastOld) {
        return squares(new HareketAlani().Listele(colour, square + 100, g, 0, 0, "normal", 0, ",", last, lastOld));
    }

    static Set<Integer> targets(int colour, int square, int[] g) {
        return targets(colour, square, g, "-1", "-1");
    }

    /** The game's view of the board for a player: the opponent's threats computed first. */
    static OyunBittiKontroluRakip view(int colour, int[] g) {
        OyunBittiKontroluRakip v = new OyunBittiKontroluRakip();
        v.Oyuncu1RengiInt = colour;
        v.Oyuncu2RengiInt = 3 - colour;
        v.RakipOyunBilgileriniHazirla(g);
        return v;
    }

    @Test
    public void slidersStopAtOwnPiecesTakeEnemyOnesAndNeverWrap() {
        // A rook on 36 with an enemy pawn on 12 and its own pawn on 52.
        assertEquals(squares(28, 20, 12, 44, 35, 34, 33, 32, 37, 38, 39), targets(WHITE, 36, board(36, 21, 12, 16, 52, 26)));
        assertEquals(squares(6, 5, 4, 3, 2, 1, 0, 15, 23, 31, 39, 47, 55, 63), targets(WHITE, 7, board(7, 21)));
        assertEquals(squares(1, 17, 26, 35, 44, 53, 62), targets(WHITE, 8, board(8, 23)));
        // A bishop on 27 blocked by its own knight on 18 and taking a rook on 45.
        assertEquals(squares(20, 13, 6, 34, 41, 48, 36, 45), targets(WHITE, 27, board(27, 23, 18, 22, 45, 11)));
        Set<Integer> queen = targets(BLACK, 27, board(27, 14));
        Set<Integer> both = targets(BLACK, 27, board(27, 11));
        both.addAll(targets(BLACK, 27, board(27, 13)));
        assertEquals(both, queen);
        assertEquals(27, queen.size());
    }

    @Test
    public void pawnsStepPushTwiceFromTheStartTakeDiagonallyAndEnPassant() {
        assertEquals(squares(44, 36), targets(WHITE, 52, board(52, 26)));
        assertEquals(squares(44), targets(WHITE, 52, board(52, 26, 36, 12)));
        assertEquals(squares(), targets(WHITE, 52, board(52, 26, 44, 12)));
        assertEquals(squares(36, 35), targets(WHITE, 44, board(44, 26, 35, 16, 37, 22)));
        // A pawn on the a-file takes only toward the board.
        assertEquals(squares(40, 32, 41), targets(WHITE, 48, board(48, 26, 41, 13, 39, 13)));
        // The opponent's pawns go the other way.
        assertEquals(squares(19, 27, 20), targets(WHITE, 11, board(11, 16, 20, 26)));
        // The enemy pawn on 27 just came from 11: the pawn on 28 may take it on 19.
        int[] g = board(28, 26, 27, 16);
        assertEquals(squares(20, 19), targets(WHITE, 28, g, "27", "11"));
        assertEquals(squares(20), targets(WHITE, 28, g, "27", "19"));
        // The opponent's pawns threaten only their diagonals.
        assertEquals(squares(17, 19), squares(new HareketAlani().TehditAlaniListele(110, board(10, 16, 18, 26), "tehdit")));
    }

    @Test
    public void castlingOnBothSidesButNotThroughAnAttackedSquare() {
        int[] g = board(60, 25, 56, 21, 63, 21, 4, 15);
        OyunBittiKontroluRakip v = view(WHITE, g);
        assertEquals(squares(51, 52, 53, 59, 61, 62, 58),
                squares(new HareketAlani().Listele(WHITE, 160, g, 1, 1, "normal", v.RakipSahCekti, v.RakibinOynayabilecegiBosAlanlar, "-1", "-1")));
        // A black rook on 5 attacks 53 and 61, which the king would cross.
        g[5] = 11;
        v = view(WHITE, g);
        assertEquals(squares(51, 52, 59, 58),
                squares(v.OynanmayacaklariCikar(g, 60, new HareketAlani().Listele(WHITE, 160, g, 1, 1, "normal", v.RakipSahCekti, v.RakibinOynayabilecegiBosAlanlar, "-1", "-1"))));
        // The black player sees the board mirrored: the king on 59 castles to 57 and 61.
        g = board(59, 15, 56, 11, 63, 11, 3, 25);
        v = view(BLACK, g);
        assertEquals(squares(50, 51, 52, 58, 60, 57, 61),
                squares(new HareketAlani().Listele(BLACK, 159, g, 1, 1, "normal", v.RakipSahCekti, v.RakibinOynayabilecegiBosAlanlar, "-1", "-1")));
        // Only the rook crosses the square beside it: a knight on that square's attack does not stop the long castling.
        g = board(60, 25, 56, 21, 63, 21, 4, 15, 40, 12);
        v = view(WHITE, g);
        assertEquals(squares(51, 52, 53, 59, 61, 62, 58),
                squares(new HareketAlani().Listele(WHITE, 160, g, 1, 1, "normal", v.RakipSahCekti, v.RakibinOynayabilecegiBosAlanlar, "-1", "-1")));
        g = board(59, 15, 56, 11, 63, 11, 3, 25, 47, 22);
        v = view(BLACK, g);
        assertEquals(squares(50, 51, 52, 58, 60, 57, 61),
                squares(new HareketAlani().Listele(BLACK, 159, g, 1, 1, "normal", v.RakipSahCekti, v.RakibinOynayabilecegiBosAlanlar, "-1", "-1")));
    }

    @Test
    public void aPinnedPieceMovesOnlyAlongThePin() {
        int[] g = board(60, 25, 52, 23, 4, 11);
        OyunBittiKontroluRakip v = view(WHITE, g);
        assertEquals(",", v.VirgulTemizle(v.OynanmayacaklariCikar(g, 52, new HareketAlani().Listele(WHITE, 152, g, 0, 0, "normal", 0, ",", "-1", "-1"))));
        g[52] = 21;
        assertEquals(squares(44, 36, 28, 20, 12, 4),
                squares(v.OynanmayacaklariCikar(g, 52, new HareketAlani().Listele(WHITE, 152, g, 0, 0, "normal", 0, ",", "-1", "-1"))));
    }

    /** A game.php reply as the server sends it, the board in white's view. */
    static String reply(String toMove, int[] g) {
        StringBuilder board = new StringBuilder();
        for (int code : g) {
            board.append(board.length() > 0 ? "," : "").append(code);
        }
        return "{\"sonuc\":\"ok\",\"w\":\"white\",\"b\":\"black\",\"wkr\":\"0\",\"wur\":\"0\",\"bkr\":\"0\",\"bur\":\"0\","
                + "\"wy\":\",\",\"by\":\",\",\"sk\":\"" + toMove + "\",\"wber\":\"0\",\"bber\":\"0\",\"gt\":\"600\",\"tps\":\"60\","
                + "\"wn\":\"\",\"lp\":\"-1\",\"op\":\"-1\",\"g\":\"[" + board + "]\"}";
    }

    @Test
    public void mateAndStalemateForEitherColour() {
        // White king h1, black queen g2 guarded by the black king on f3.
        assertEquals("S", new OyunBittiKontroluRakip().Yenile("1", "white", reply("B", board(63, 25, 54, 14, 45, 15))));
        // The black queen on g3 leaves the white king no square, without check.
        assertEquals("BS", new OyunBittiKontroluRakip().Yenile("1", "white", reply("B", board(63, 25, 46, 14, 0, 15))));
        assertEquals("B", new OyunBittiKontroluRakip().Yenile("1", "black", reply("S", board(7, 15, 14, 24, 21, 25))));
        assertEquals("BS", new OyunBittiKontroluRakip().Yenile("1", "black", reply("S", board(7, 15, 22, 24, 56, 25))));
        // Not over: the king can take an unguarded queen, and nobody is stuck at the start.
        assertEquals("", new OyunBittiKontroluRakip().Yenile("1", "white", reply("B", board(63, 25, 54, 14, 0, 15))));
        int[] start = {11, 12, 13, 14, 15, 13, 12, 11, 16, 16, 16, 16, 16, 16, 16, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 26, 26, 26, 26, 26, 26, 26, 26, 21, 22, 23, 24, 25, 23, 22, 21};
        assertEquals("", new OyunBittiKontroluRakip().Yenile("1", "black", reply("S", start)));
    }
}
