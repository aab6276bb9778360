/*
 * Routes a move query or a threat query for one square to a per-piece generator, chosen by the
 * second digit of that square's code, then tidies the comma list the generator returns. Listele
 * feeds the move generators and passes castling flags, the check flag, the opponent's reachable
 * empty squares and the last move to the generators that accept them. TehditAlaniListele feeds the
 * _All generators with only the board and an action string. Both take the square as index plus 100
 * and keep their inputs in fields that persist across calls.
 */
package com.talravan.chess;

public class HareketAlani {
    Fil fil = new Fil();
    Kale kale = new Kale();
    At at = new At();
    Sah sah = new Sah();
    Piyon piyon = new Piyon();

    Fil_All fil_all = new Fil_All();
    Kale_All kale_all = new Kale_All();
    Piyon_All piyon_all = new Piyon_All();
    Sah_All sah_all = new Sah_All();

    int Oyuncu1RengiInt;
    /**
     * Listele sets this to the color opposite Oyuncu1RengiInt and hands it to the pawn generator.
     */
    int Oyuncu2RengiInt=-1;
    int TasID;
    int TasTipiInt;
    int TasRengiInt;
    int[] DizilimX;
    int[] DizilimY;
    int KisaRokX;
    int UzunRokX;
    int RakipSahCekti;
    String RakibinOynayabilecegiBosAlanlar;
    String SonOynananTas;
    String SonOynananTasEskiYeri;

    public String Listele(int oyuncu1rengiint,int tasid,int[] dizilimx,int kisarokx,int uzunrokx, String AksiyonX, int rakipsahcekti, String rakibinoynayabilecegibosalanlar, String sonoynanantas, String sonoynanantaseskiyeri) {
        Oyuncu1RengiInt=oyuncu1rengiint;
        // Any color other than 1 makes the opponent 1, so 1 maps to 2 and 2 maps to 1.
        if(Oyuncu1RengiInt == 1){Oyuncu2RengiInt = 2;}
        else{Oyuncu2RengiInt = 1;}
        // Callers pass the square plus 100, so 112 means square 12.
        TasID=tasid-100;
        // The fields hold a copy, so later changes to the caller's array do not reach DizilimX.
        DizilimX=dizilimx.clone();
        KisaRokX=kisarokx;
        UzunRokX=uzunrokx;
        RakipSahCekti=rakipsahcekti;
        RakibinOynayabilecegiBosAlanlar=rakibinoynayabilecegibosalanlar;
        SonOynananTas=sonoynanantas;
        SonOynananTasEskiYeri=sonoynanantaseskiyeri;

        String Isaretlenecekler;
        // A code's first digit is the color and its second digit is the type, so 25 gives color 2
        // and type 5. An empty square (0) has no second digit, and charAt(1) then throws
        // StringIndexOutOfBoundsException.
        TasTipiInt = Integer.parseInt(Character.toString((DizilimX[TasID] + "").charAt(1)));
        TasRengiInt = Integer.parseInt(Character.toString((DizilimX[TasID] + "").charAt(0)));
        switch (TasTipiInt)
        {
            case 1:
                Isaretlenecekler = kale.Isaretlenecekler(TasID, TasTipiInt, TasRengiInt, DizilimX);
                break;
            case 2:
                Isaretlenecekler = at.Isaretlenecekler(TasID, TasTipiInt, TasRengiInt, DizilimX);
                break;
            case 3:
                Isaretlenecekler = fil.Isaretlenecekler(TasID, TasTipiInt, TasRengiInt, DizilimX);
                break;
            // Type 4 joins the lists from two generators; the join can leave doubled commas, which
            // the return step collapses.
            case 4:
                Isaretlenecekler = fil.Isaretlenecekler(TasID, TasTipiInt, TasRengiInt, DizilimX);
                Isaretlenecekler += kale.Isaretlenecekler(TasID, TasTipiInt, TasRengiInt, DizilimX);
                break;
            case 5:
                Isaretlenecekler = sah.Isaretlenecekler(Oyuncu1RengiInt, TasID, TasTipiInt, TasRengiInt, DizilimX , KisaRokX , UzunRokX , RakipSahCekti , RakibinOynayabilecegiBosAlanlar);
                break;
            case 6:
                Isaretlenecekler = piyon.Isaretlenecekler(Oyuncu2RengiInt,TasID, TasTipiInt, TasRengiInt, DizilimX, AksiyonX, SonOynananTas, SonOynananTasEskiYeri);
                break;
            // A type digit outside 1–6 gives the empty list ",".
            default:
                Isaretlenecekler = ",";
        }

        // Each replace pass turns a run of k commas into ceil(k/2) commas, so ten passes reduce
        // any run of up to 1024 commas to one. For example, ",,,,," becomes ",,," then ",," then
        // ",".
        return Isaretlenecekler.replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",");
    }

    /**
     * Uses the same decoding and cleanup as Listele but lists the squares the piece threatens. It
     * uses the _All generators for every type except 2, which reuses the move generator. No
     * castling, check or last-move data is passed.
     */
    public String TehditAlaniListele(int tasid,int[] dizilimy, String AksiyonY) {
        TasID=tasid-100;
        DizilimY=dizilimy.clone();

        String Isaretlenecekler;
        // Same digit decoding as Listele, with the same exception when the square is empty.
        TasTipiInt = Integer.parseInt(Character.toString((DizilimY[TasID] + "").charAt(1)));
        TasRengiInt = Integer.parseInt(Character.toString((DizilimY[TasID] + "").charAt(0)));

        switch (TasTipiInt)
        {
            case 1:
                Isaretlenecekler = kale_all.Isaretlenecekler(TasID, TasTipiInt, TasRengiInt, DizilimY);
                break;
            case 2:
                Isaretlenecekler = at.Isaretlenecekler(TasID, TasTipiInt, TasRengiInt, DizilimY);
                break;
            case 3:
                Isaretlenecekler = fil_all.Isaretlenecekler(TasID, TasTipiInt, TasRengiInt, DizilimY);
                break;
            case 4:
                Isaretlenecekler = fil_all.Isaretlenecekler(TasID, TasTipiInt, TasRengiInt, DizilimY);
                Isaretlenecekler += kale_all.Isaretlenecekler(TasID, TasTipiInt, TasRengiInt, DizilimY);
                break;
            case 5:
                Isaretlenecekler = sah_all.Isaretlenecekler(TasID, TasTipiInt, TasRengiInt, DizilimY);
                break;
            case 6:
                Isaretlenecekler = piyon_all.Isaretlenecekler(TasID, TasTipiInt, TasRengiInt, DizilimY, AksiyonY);
                break;
            default:
                Isaretlenecekler = ",";

        }

        return Isaretlenecekler.replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",")
                .replace(",,",",");
    }
}
