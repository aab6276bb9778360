/*
 * Computes a list of target squares for a piece at index TasID on a 64-square board stored row by
 * row (index = row*8 + column), returned as a comma-delimited string. Isaretlenecekler copies its
 * arguments into fields and then calls Listele, which reads only those fields, so Listele depends
 * on a prior Isaretlenecekler call. Listele keeps the neighbours that are empty or hold a
 * different colour, and while RakipSahCekti is 0 it may append fixed extra squares on the last
 * row.
 */
package com.talravan.chess;

public class Sah {

    /**
     * Row i lists every index one step from i horizontally, vertically or diagonally: 3 entries
     * for corners, 5 for edges, 8 inside. For example, row 9 (row 1, column 1) holds
     * 0,1,2,10,18,17,16,8. There are 64 rows, so a TasID outside 0..63 throws.
     */
    int[][] SahList =
            {
                    {1, 9, 8},
                    {0, 2, 10, 9, 8},
                    {1, 3, 11, 10, 9},
                    {2, 4, 12, 11, 10},
                    {3, 5, 13, 12, 11},
                    {4, 6, 14, 13, 12},
                    {5, 7, 15, 14, 13},
                    {15, 14, 6},
                    {0, 1, 9, 17, 16},
                    {0, 1, 2, 10, 18, 17, 16, 8},
                    {1, 2, 3, 11, 19, 18, 17, 9},
                    {2, 3, 4, 12, 20, 19, 18, 10},
                    {3, 4, 5, 13, 21, 20, 19, 11},
                    {4, 5, 6, 14, 22, 21, 20, 12},
                    {5, 6, 7, 15, 23, 22, 21, 13},
                    {6, 7, 23, 22, 14},
                    {8, 9, 17, 25, 24},
                    {8, 9, 10, 18, 26, 25, 24, 16},
                    {9, 10, 11, 19, 27, 26, 25, 17},
                    {10, 11, 12, 20, 28, 27, 26, 18},
                    {11, 12, 13, 21, 29, 28, 27, 19},
                    {12, 13, 14, 22, 30, 29, 28, 20},
                    {13, 14, 15, 23, 31, 30, 29, 21},
                    {14, 15, 31, 30, 22},
                    {16, 17, 25, 33, 32},
                    {16, 17, 18, 26, 34, 33, 32, 24},
                    {17, 18, 19, 27, 35, 34, 33, 25},
                    {18, 19, 20, 28, 36, 35, 34, 26},
                    {19, 20, 21, 29, 37, 36, 35, 27},
                    {20, 21, 22, 30, 38, 37, 36, 28},
                    {21, 22, 23, 31, 39, 38, 37, 29},
                    {22, 23, 39, 38, 30},
                    {24, 25, 33, 41, 40},
                    {24, 25, 26, 34, 42, 41, 40, 32},
                    {25, 26, 27, 35, 43, 42, 41, 33},
                    {26, 27, 28, 36, 44, 43, 42, 34},
                    {27, 28, 29, 37, 45, 44, 43, 35},
                    {28, 29, 30, 38, 46, 45, 44, 36},
                    {29, 30, 31, 39, 47, 46, 45, 37},
                    {30, 31, 47, 46, 38},
                    {32, 33, 41, 49, 48},
                    {32, 33, 34, 42, 50, 49, 48, 40},
                    {33, 34, 35, 43, 51, 50, 49, 41},
                    {34, 35, 36, 44, 52, 51, 50, 42},
                    {35, 36, 37, 45, 53, 52, 51, 43},
                    {36, 37, 38, 46, 54, 53, 52, 44},
                    {37, 38, 39, 47, 55, 54, 53, 45},
                    {38, 39, 55, 54, 46},
                    {40, 41, 49, 57, 56},
                    {40, 41, 42, 50, 58, 57, 56, 48},
                    {41, 42, 43, 51, 59, 58, 57, 49},
                    {42, 43, 44, 52, 60, 59, 58, 50},
                    {43, 44, 45, 53, 61, 60, 59, 51},
                    {44, 45, 46, 54, 62, 61, 60, 52},
                    {45, 46, 47, 55, 63, 62, 61, 53},
                    {46, 47, 63, 62, 54},
                    {48, 49, 57},
                    {48, 49, 50, 58, 56},
                    {49, 50, 51, 59, 57},
                    {50, 51, 52, 60, 58},
                    {51, 52, 53, 61, 59},
                    {52, 53, 54, 62, 60},
                    {53, 54, 55, 63, 61},
                    {54, 55, 62}
            };
    /**
     * Each Isaretlenecekler call overwrites these fields, so results reflect only the latest call.
     */
    int Oyuncu1RengiInt, TasID, TasTipiInt, TasRengiInt, KisaRok, UzunRok, RakipSahCekti;
    String RakibinOynayabilecegiBosAlanlar;
    /**
     * 0 means an empty square. Any other value's first decimal digit is treated as its colour.
     */
    int[] DizilimS;

    public String Isaretlenecekler(int oyuncu1rengiint, int TasIDX, int TasTipiIntX, int TasRengiIntX, int[] DizilimX, int kisarok, int uzunrok, int rakipsahcekti, String rakibinoynayabilecegibosalanlar) {
        Oyuncu1RengiInt = oyuncu1rengiint;
        TasID = TasIDX;
        TasTipiInt = TasTipiIntX;
        TasRengiInt = TasRengiIntX;
        DizilimS = DizilimX;
        KisaRok = kisarok;
        UzunRok = uzunrok;
        RakipSahCekti = rakipsahcekti;
        RakibinOynayabilecegiBosAlanlar = rakibinoynayabilecegibosalanlar;
        // This leading comma and the comma that Listele puts after every index wrap each entry on
        // both sides, as in ",1,9,8,".
        String Isaretlenecekler = ",";

        return Isaretlenecekler + Listele(SahList);
    }

    public String Listele(int[][] Liste) {

        String Isaretlenecekler = "";
        for (int i = 0; i < Liste[TasID].length; i++) {
            if (DizilimS[Liste[TasID][i]] == 0) {
                Isaretlenecekler += Liste[TasID][i] + ",";
            } else {
                // The colour is the first character of the value: 21 gives 2. The square is kept
                // only when TasRengiInt differs, so squares holding the same colour are dropped.
                if (!(Integer.parseInt(Character.toString((DizilimS[Liste[TasID][i]] + "").charAt(0))) == TasRengiInt)) {
                    Isaretlenecekler += Liste[TasID][i] + ",";
                }
            }
        }
        // Any value other than 0 returns only the neighbour list.
        if (RakipSahCekti == 0) {
            // The code required at a corner is Oyuncu1RengiInt with 1 appended, so 1 gives 11 and
            // 2 gives 21.
            if (Oyuncu1RengiInt == 1) {
                // Adds 57 only if KisaRok is 1, square 56 holds that code, 57 and 58 are empty,
                // neither index appears in RakibinOynayabilecegiBosAlanlar, and 57 is not already
                // listed. Those contains tests need every index wrapped in commas.
                if (KisaRok == 1 && DizilimS[56] == Integer.parseInt(Oyuncu1RengiInt + "1") && DizilimS[57] == 0 && DizilimS[58] == 0 && !RakibinOynayabilecegiBosAlanlar.contains(",57,") && !RakibinOynayabilecegiBosAlanlar.contains(",58,") && !Isaretlenecekler.contains(",57,")) {
                    Isaretlenecekler += "57,";
                }
                // This is the mirror test. Corner 63 must hold the code, 62, 61 and 60 must be
                // empty, and 61 and 60 must be absent from the opponent list; then 61 is added.
                if (UzunRok == 1 && DizilimS[63] == Integer.parseInt(Oyuncu1RengiInt + "1") && DizilimS[62] == 0 && DizilimS[61] == 0 && DizilimS[60] == 0 && !RakibinOynayabilecegiBosAlanlar.contains(",61,") && !RakibinOynayabilecegiBosAlanlar.contains(",60,") && !Isaretlenecekler.contains(",61,")) {
                    Isaretlenecekler += "61,";
                }
            } else {
                // For any other Oyuncu1RengiInt the corners swap. Corner 63 with 61 and 62 empty
                // yields 62, and corner 56 with 59, 58 and 57 empty yields 58.
                if (KisaRok == 1 && DizilimS[63] == Integer.parseInt(Oyuncu1RengiInt + "1") && DizilimS[61] == 0 && DizilimS[62] == 0 && !RakibinOynayabilecegiBosAlanlar.contains(",61,") && !RakibinOynayabilecegiBosAlanlar.contains(",62,") && !Isaretlenecekler.contains(",62,")) {
                    Isaretlenecekler += "62,";
                }
                if (UzunRok == 1 && DizilimS[56] == Integer.parseInt(Oyuncu1RengiInt + "1") && DizilimS[59] == 0 && DizilimS[58] == 0 && DizilimS[57] == 0 && !RakibinOynayabilecegiBosAlanlar.contains(",59,") && !RakibinOynayabilecegiBosAlanlar.contains(",58,") && !Isaretlenecekler.contains(",58,")) {
                    Isaretlenecekler += "58,";
                }
            }
        }
        return Isaretlenecekler;
    }
}
