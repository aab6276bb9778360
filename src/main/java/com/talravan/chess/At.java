/*
 * Lists the squares that a piece on one board index may move to, using a fixed table of jump
 * destinations for each square. A destination is kept when it is empty or holds a piece whose
 * color digit differs from the mover's. Isaretlenecekler stores its inputs in fields and Listele
 * reads them, so the two must run in that order. The output is a comma-wrapped list such as
 * ",10,17,".
 */
package com.talravan.chess;

public class At {
    int TasID;
    int TasTipiInt;
    int TasRengiInt;
    /**
     * Board of 64 square codes, 0 for an empty square; otherwise the first decimal digit of the
     * code is the piece's color, as read in Listele.
     */
    int[] DizilimA;

    /**
     * Row i lists the destinations from square i, with squares numbered row by row on an 8-wide
     * board; each entry differs from i by 6, 10, 15 or 17 in either direction and stays on the
     * board. For example, row 0 is {10, 17}, and row 10 holds 0, 16, 25, 27, 20 and 4.
     */
    int[][] AtList = {
            {10 , 17},
            {16 , 18 , 11},
            {8 , 17 , 19 , 12},
            {9 , 18 , 20 , 13},
            {10 , 19 , 21 , 14},
            {11 , 20 , 22 , 15},
            {12 , 21 , 23},
            {13 , 22},

            {25 , 18 , 2},
            {24 , 26 , 19 , 3},
            {0 , 16 , 25 , 27 , 20 , 4},
            {1 , 17 , 26 , 28 , 21 , 5},
            {2 , 18 , 27 , 29 , 22 , 6},
            {3 , 19 , 28 , 30 , 23 , 7},
            {4 , 20 , 29 , 31},
            {5 , 21 , 30 },

            {1 , 10 , 26 , 33},
            {0 , 2 , 11 , 27 , 34 , 32},
            {1 , 3 , 12 , 28 , 35 , 33 , 24 , 8},
            {2 , 4 , 13 , 29 , 36 , 34 , 25 , 9},
            {3 , 5 , 14 , 30 , 37 , 35 , 26 , 10},
            {4 , 6 , 15 , 31 , 38 , 36 , 27 , 11},
            {5 , 7 , 39 , 37 , 28 , 12},
            {6 , 38 , 29 , 13},

            {9 , 18 , 34 , 41},
            {8 , 10 , 19 , 35 , 42 , 40},
            {9 , 11 , 20 , 36 , 43 , 41 , 32 , 16},
            {10 , 12 , 21 , 37 , 44 , 42 , 33 , 17},
            {11 , 13 , 22 , 38 , 45 , 43 , 34 , 18},
            {12 , 14 , 23 , 39 , 46 , 44 , 35 , 19},
            {13 , 15 , 47 , 45 , 36 , 20},
            {14 , 46 , 37 , 21},

            {17 , 26 , 42 , 49},
            {16 , 18 , 27 , 43 , 50 , 48},
            {17 , 19 , 28 , 44 , 51 , 49 , 40 , 24},
            {18 , 20 , 29 , 45 , 52 , 50 , 41 , 25},
            {19 , 21 , 30 , 46 , 53 , 51 , 42 , 26},
            {20 , 22 , 31 , 47 , 54 , 52 , 43 , 27},
            {21 , 23 , 55 , 53 , 44 , 28},
            {22 , 54 , 45 , 29},

            {25 , 34 , 50 , 57},
            {24 , 26 , 35 , 51 , 58 , 56},
            {25 , 27 , 36 , 52 , 59 , 57 , 48 , 32},
            {26 , 28 , 37 , 53 , 60 , 58 , 49 , 33},
            {27 , 29 , 38 , 54 , 61 , 59 , 50 , 34},
            {28 , 30 , 39 , 55 , 62 , 60 , 51 , 35},
            {29 , 31 , 63 , 61 , 52 , 36},
            {30 , 62 , 53 , 37},

            {33 , 42 , 58},
            {32 , 34 , 43 , 59},
            {33 , 35 , 44 , 60 , 56 , 40},
            {34 , 36 , 45 , 61 , 57 , 41},
            {35 , 37 , 46 , 62 , 58 , 42},
            {36 , 38 , 47 , 63 , 59 , 43},
            {37 , 39 , 60 , 44},
            {38 , 61 , 45},

            {41 , 50 },
            {40 , 42 , 51},
            {41 , 43 , 52 , 48},
            {42 , 44 , 53 , 49},
            {43 , 45 , 54 , 50},
            {44 , 46 , 55 , 51},
            {45 , 47 , 52},
            {46 , 53}
    };

    public String Isaretlenecekler(int TasIDX , int TasTipiIntX , int TasRengiIntX , int[] DizilimX) {
        TasID = TasIDX;
        TasTipiInt = TasTipiIntX;
        TasRengiInt = TasRengiIntX;
        DizilimA = DizilimX;

        // The leading comma, together with Listele's trailing commas, wraps every entry as ",n,"
        // so callers can test membership with contains("," + n + ",").
        String Isaretlenecekler = ",";

        Isaretlenecekler += Listele(AtList);
        return Isaretlenecekler;
    }

    public String Listele(int[][] Liste) {
        String Isaretlenecekler = "";
        // Reads TasID and DizilimA from the fields, so Isaretlenecekler must have set them first;
        // a TasID outside 0–63 throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < Liste[TasID].length; i++) {
            if (DizilimA[Liste[TasID][i]] == 0) {
                Isaretlenecekler += Liste[TasID][i] + ",";
            }
            else {
                // The first digit of the occupant's code is its color, so an occupant coded 16
                // gives 1. The square is kept only if that color differs from TasRengiInt, so own
                // pieces block the square and opposing pieces can be taken.
                if (Integer.parseInt(Character.toString((DizilimA[Liste[TasID][i]] + "").charAt(0))) != TasRengiInt) {
                    Isaretlenecekler += Liste[TasID][i] + ",";
                }
            }
        }
        return Isaretlenecekler;
    }
}
