package com.talravan.chess;

/**
 * Lists the squares a rook reaches from one square: along each line every empty square, then the
 * first occupied square if it holds a piece of the other colour. Lines stop at the board's edge.
 */
public class Kale {
    int TasID;
    int TasTipiInt;
    int TasRengiInt;
    int[] DizilimK;

    // Row and column steps of the lines: up, down, left, right.
    int[][] Yonler = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    /**
     * The result starts with a comma and every square is followed by one, e.g. ",10,17,".
     */
    public String Isaretlenecekler(int TasIDX, int TasTipiIntX, int TasRengiIntX, int[] DizilimX) {
        TasID = TasIDX;
        TasTipiInt = TasTipiIntX;
        TasRengiInt = TasRengiIntX;
        DizilimK = DizilimX;

        String Isaretlenecekler = ",";

        Isaretlenecekler += Listele(Yonler);
        return Isaretlenecekler;
    }

    public String Listele(int[][] Liste) {
        String Isaretlenecekler = "";
        for (int i = 0; i < Liste.length; i++) {
            int satir = TasID / 8 + Liste[i][0];
            int sutun = TasID % 8 + Liste[i][1];
            while (satir >= 0 && satir <= 7 && sutun >= 0 && sutun <= 7) {
                int kare = satir * 8 + sutun;
                if (DizilimK[kare] == 0) {
                    Isaretlenecekler += kare + ",";
                } else {
                    if (Integer.parseInt(Character.toString((DizilimK[kare] + "").charAt(0))) != TasRengiInt) {
                        Isaretlenecekler += kare + ",";
                    }
                    break;
                }
                satir += Liste[i][0];
                sutun += Liste[i][1];
            }
        }
        return Isaretlenecekler;
    }
}
