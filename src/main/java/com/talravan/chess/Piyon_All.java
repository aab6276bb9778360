package com.talravan.chess;

/**
 * The squares a pawn of the opponent threatens: its two forward diagonals, toward higher squares,
 * when empty or holding a piece of the other colour. Its straight moves threaten nothing.
 */
public class Piyon_All {
    int TasID;
    int TasTipiInt;
    int TasRengiInt;
    int[] DizilimP;
    String Aksiyon;

    public String Isaretlenecekler(int TasIDX, int TasTipiIntX, int TasRengiIntX, int[] DizilimX, String aksiyon) {
        TasID = TasIDX;
        TasTipiInt = TasTipiIntX;
        TasRengiInt = TasRengiIntX;
        DizilimP = DizilimX;
        Aksiyon = aksiyon;

        String Isaretlenecekler = ",";
        if (TasID + 8 > 63) {
            return Isaretlenecekler;
        }
        for (int sutunfarki = -1; sutunfarki <= 1; sutunfarki += 2) {
            int sutun = TasID % 8 + sutunfarki;
            if (sutun >= 0 && sutun <= 7) {
                int Capraz = TasID + 8 + sutunfarki;
                if (DizilimP[Capraz] == 0 || Integer.parseInt(Character.toString((DizilimP[Capraz] + "").charAt(0))) != TasRengiInt) {
                    Isaretlenecekler += Capraz + ",";
                }
            }
        }
        return Isaretlenecekler;
    }
}
