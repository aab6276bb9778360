package com.talravan.chess;

/**
 * Lists the squares a pawn can move to. The board is in the player's view: the player's pawns move
 * toward lower squares, and a pawn of colour Oyuncu2RengiInt toward higher squares.
 */
public class Piyon {
    int Oyuncu2RengiInt;
    int TasID;
    int TasTipiInt;
    int TasRengiInt;
    int[] DizilimP;
    String Aksiyon;
    String SonOynananTas;
    String SonOynananTasEskiYeri;

    public String Isaretlenecekler(int oyuncu2rengiint, int TasIDX, int TasTipiIntX, int TasRengiIntX, int[] DizilimX, String aksiyon, String sonoynanantas, String sonoynanantaseskiyeri) {
        Oyuncu2RengiInt = oyuncu2rengiint;
        TasID = TasIDX;
        TasTipiInt = TasTipiIntX;
        TasRengiInt = TasRengiIntX;
        DizilimP = DizilimX;
        Aksiyon = aksiyon;
        SonOynananTas = sonoynanantas;
        SonOynananTasEskiYeri = sonoynanantaseskiyeri;

        String Isaretlenecekler = ",";

        // One row forward is -8 for the player's pawns and +8 for the other colour's.
        int Yon = -8;
        int BaslangicSatiri = 6;
        if (TasRengiInt == Oyuncu2RengiInt) {
            Yon = 8;
            BaslangicSatiri = 1;
        }

        int Ileri = TasID + Yon;
        if (Ileri >= 0 && Ileri <= 63 && DizilimP[Ileri] == 0) {
            Isaretlenecekler += Ileri + ",";
            if (TasID / 8 == BaslangicSatiri && DizilimP[Ileri + Yon] == 0) {
                Isaretlenecekler += (Ileri + Yon) + ",";
            }
        }

        int SonKare = Integer.parseInt(SonOynananTas);
        int SonKareEskiYeri = Integer.parseInt(SonOynananTasEskiYeri);
        for (int sutunfarki = -1; sutunfarki <= 1; sutunfarki += 2) {
            int sutun = TasID % 8 + sutunfarki;
            if (sutun < 0 || sutun > 7 || Ileri < 0 || Ileri > 63) {
                continue;
            }
            int Capraz = Ileri + sutunfarki;
            if (DizilimP[Capraz] != 0) {
                if (Integer.parseInt(Character.toString((DizilimP[Capraz] + "").charAt(0))) != TasRengiInt) {
                    Isaretlenecekler += Capraz + ",";
                }
            } else if (SonKare == TasID + sutunfarki && Math.abs(SonKare - SonKareEskiYeri) == 16
                    && DizilimP[SonKare] > 0 && (DizilimP[SonKare] + "").charAt(1) == '6'
                    && Integer.parseInt(Character.toString((DizilimP[SonKare] + "").charAt(0))) != TasRengiInt) {
                // En passant: the enemy pawn beside this one has just come two squares, so the
                // square it passed over can be taken.
                Isaretlenecekler += Capraz + ",";
            }
        }
        return Isaretlenecekler;
    }
}
