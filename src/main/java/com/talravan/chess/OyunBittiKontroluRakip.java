/*
 * Holds one player's view of a game built from a JSON state string and decides whether that
 * player, when on turn, has run out of moves. Yenile parses the state, picks the user's side,
 * mirrors squares as 63 − i for side S, and calls RakipOyunBilgileriniHazirla to collect the
 * squares threatened by opposing pieces before calling OyunBittiKontrolu. That check lists each
 * own piece's moves through HareketAlani. It then uses OynanmayacaklariCikar to strip any move
 * after which an opposing piece would reach the king square. All steps share the board, the side
 * colors, the king square and the opponent lists held in fields.
 */
package com.talravan.chess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OyunBittiKontroluRakip {
	String Isaretlenecekler=",";
	int Oyuncu1RengiInt;
	int Oyuncu2RengiInt;
	String Oyuncu1Rengi="";
	String Oyuncu2Rengi="";
	String MasaID;
	String Oyuncu1ID="";
	String Oyuncu2ID="";

	/**
	 * 64 square codes, with the first digit as color, the second as type and 0 for an empty
	 * square; Yenile fills it in this player's orientation.
	 */
	int[] Dizilim={0,0,0,0,0,0,0,0,//0-7
			0,0,0,0,0,0,0,0,//8-15
			0,0,0,0,0,0,0,0,//16-23
			0,0,0,0,0,0,0,0, //24-31
			0,0,0,0,0,0,0,0, //32-39
			0,0,0,0,0,0,0,0, //40-47
			0,0,0,0,0,0,0,0, //48-55
			0,0,0,0,0,0,0,0};//56-63

	HareketAlani hareketalani = new HareketAlani();

	int GameTime;
	int TimePerSingleGame;
	String kullaniciadi="";
	String SiraKimde="";
	String WhiteBeraberlik="0";
	String BlackBeraberlik="0";
	String SonOynananTas="-1";
	String SonOynananTasEskiYeri="-1";
	int oyunbitti=0;
	String Winner="";
	String Oyuncu1Yedigi = ",";
	String Oyuncu2Yedigi = ",";
	int KisaRok=0;
	int UzunRok=0;
	int RakipKisaRok=0;
	int RakipUzunRok=0;
	String RakibinYiyebilecegiTaslar=",";
	String RakibinOynayabilecegiBosAlanlar=",";
	String RakiptenDolayiOynanmayacakKareler=",";
	String SahimiTehditEdenTaslar=",";
	/**
	 * 1 when the own king's square is among the occupied squares the opponent threatens, otherwise
	 * 0.
	 */
	int RakipSahCekti=0;
	/**
	 * Own king's square; it is -1 until a king is found and keeps its last value if a later board
	 * has no king.
	 */
	int SahiminYeri=-1;
	String RakipTaslarininYeri=",";
	int AnimasyonluYerDegistirildi=0;

	/**
	 * Must run before OynanmayacaklariCikar and OyunBittiKontrolu, which read SahiminYeri,
	 * RakipTaslarininYeri, RakipSahCekti and RakibinOynayabilecegiBosAlanlar set here.
	 */
	public void RakipOyunBilgileriniHazirla(int[] dzlm){
		int[] DizilimTemp2= dzlm.clone();

		for (int i = 0; i < DizilimTemp2.length; i++) {
			// The king's code is the own color digit followed by 5, so it is 25 for color 2.
			if(DizilimTemp2[i]==Integer.parseInt(Oyuncu1RengiInt+"5")){
				SahiminYeri=i;
			}
		}
		RakipTaslarininYeri=",";
		for (int n=0; n<=63; n++){
			// An empty square gives digit 0, which matches neither color, so only opposing pieces
			// are listed.
			if( Integer.parseInt(Character.toString((DizilimTemp2[n]+"").charAt(0))) == Oyuncu2RengiInt){
				RakipTaslarininYeri+=n+",";
			}
		}

		//RakipTaslarininTehditEttigiKarelerStr
		SahimiTehditEdenTaslar=",";

		String RakipTaslarininTehditEttigiKarelerStr="";
		String[] RakipTaslarininYeriArr= RakipTaslarininYeri.split(",");
		String hrktaln;

		for (int n=0; n<RakipTaslarininYeriArr.length; n++){
			if(!RakipTaslarininYeriArr[n].equals("") && RakipTaslarininYeriArr[n]!=null){
				// The +100 matches the offset that TehditAlaniListele subtracts.
				hrktaln=hareketalani.TehditAlaniListele(
						Integer.parseInt(RakipTaslarininYeriArr[n])+100
						,dzlm,"tehdit");
				RakipTaslarininTehditEttigiKarelerStr+=hrktaln;

				// Wrapping in commas stops square 5 from matching inside 15 or 52.
				if(hrktaln.contains(","+SahiminYeri+",")){
					SahimiTehditEdenTaslar=SahimiTehditEdenTaslar+RakipTaslarininYeriArr[n]+",";
				}
			}
		}

		//RakiptenDolayiOynanmayacakKareler
		RakiptenDolayiOynanmayacakKareler="";
		RakibinYiyebilecegiTaslar=",";
		RakibinOynayabilecegiBosAlanlar=",";
		// A square threatened by two pieces appears twice, so the lists built below can hold
		// duplicates.
		String[] RakipTaslarininTehditEttigiKarelerArr=RakipTaslarininTehditEttigiKarelerStr.split(",");
		for (int n=0; n<RakipTaslarininTehditEttigiKarelerArr.length; n++){
			if(!RakipTaslarininTehditEttigiKarelerArr[n].equals("") && RakipTaslarininTehditEttigiKarelerArr[n]!=null){

				// Threatened occupied squares can hold pieces of either color; this split feeds
				// RakipSahCekti and, through HareketAlani, the king's move generator.
				if ( DizilimTemp2[Integer.parseInt(RakipTaslarininTehditEttigiKarelerArr[n])]!=0) {
					RakibinYiyebilecegiTaslar +=Integer.parseInt(RakipTaslarininTehditEttigiKarelerArr[n])+",";
				}
				else{
					RakibinOynayabilecegiBosAlanlar +=Integer.parseInt(RakipTaslarininTehditEttigiKarelerArr[n])+",";
				}

				RakiptenDolayiOynanmayacakKareler += Integer.parseInt(RakipTaslarininTehditEttigiKarelerArr[n])+",";
			}
		}

		if(RakibinYiyebilecegiTaslar.contains(","+SahiminYeri+",")){
			RakipSahCekti=1;
		}
		else{RakipSahCekti=0;}



	}

	/**
	 * For each candidate destination in isrtlenlr, plays the move of the piece at tasid on a copy
	 * of dzlm. It removes the destination if any remaining opposing piece then threatens the king.
	 * For example, ",10,17," returns ",10," when moving to 17 exposes the king.
	 */
	public String OynanmayacaklariCikar(int[] dzlm, int tasid, String isrtlenlr){
		String RakipTaslarininYeri2;
		int SahiminYeriTemp;
		String IsaretlenenlerYeni=isrtlenlr;

		String[] IsaretleneceklerArr = isrtlenlr.split(",");

		for (int m=0; m<IsaretleneceklerArr.length; m++){
			if(!IsaretleneceklerArr[m].equals("")){
				// Each destination gets a fresh copy, so one trial move does not carry into the
				// next.
				int[] DizilimTemp2= dzlm.clone();

				DizilimTemp2[Integer.parseInt(IsaretleneceklerArr[m])]=DizilimTemp2[tasid];
				DizilimTemp2[tasid]=0;

				//RakipTaslarininTehditEttigiKarelerStr
				String RakipTaslarininTehditEttigiKarelerStr2="";
				// A capture at the destination drops that opposing piece from the threat scan.
				RakipTaslarininYeri2=RakipTaslarininYeri.replace(","+IsaretleneceklerArr[m]+",",",");
				String[] RakipTaslarininYeri2Arr= RakipTaslarininYeri2.split(",");

				String hrktaln;

				for (int n=0; n<RakipTaslarininYeri2Arr.length; n++){
					if(!RakipTaslarininYeri2Arr[n].equals("") && RakipTaslarininYeri2Arr[n]!=null){
						hrktaln=hareketalani.TehditAlaniListele(
								Integer.parseInt(RakipTaslarininYeri2Arr[n])+100,
								DizilimTemp2,"tehdit");

						RakipTaslarininTehditEttigiKarelerStr2+=hrktaln;

						SahiminYeriTemp=SahiminYeri;
						// When the king itself moves, its square in the trial is the destination.
						if(tasid==SahiminYeri){
							SahiminYeriTemp=Integer.parseInt(IsaretleneceklerArr[m]);
						}

						if(hrktaln.contains(","+SahiminYeriTemp+",")){
							IsaretlenenlerYeni=IsaretlenenlerYeni.replace(","+Integer.parseInt(IsaretleneceklerArr[m])+",",",");
						}
					}
				}
			}
		}
		return IsaretlenenlerYeni;
	}

	/**
	 * Returns "" when the "sonuc" or "g" substring is missing, when "sonuc" is not "ok", or when a
	 * JSONException is caught and ignored; otherwise it returns OyunBittiKontrolu's result. A
	 * non-numeric value in a parsed field throws NumberFormatException, which is not caught.
	 */
	public String Yenile(String mid, String kadi, String sonuc2){
		JSONObject obj = null;
		JSONArray taslistesiarr;
		String OynanabilecekTaslarBenim="";

		MasaID=mid;
		kullaniciadi=kadi;
		if(!sonuc2.contains("sonuc")){return "";}
		if(!sonuc2.contains("g")){return "";}
		try {
			obj = new JSONObject(sonuc2);

			if(!obj.getString("sonuc").toString().equals("ok")){return "";}
			// A match on "w" makes the user side B with color 2 and treats the w-prefixed castling
			// and captured keys as the user's own. If neither "w" nor "b" matches, the side fields
			// keep their earlier values.
			if(obj.getString("w").toString().equals(kullaniciadi)){
				Oyuncu1ID=kullaniciadi;
				Oyuncu2ID=obj.getString("b").toString();

				KisaRok=Integer.parseInt(obj.getString("wkr").toString());
				UzunRok=Integer.parseInt(obj.getString("wur").toString());

				RakipKisaRok=Integer.parseInt(obj.getString("bkr").toString());
				RakipUzunRok=Integer.parseInt(obj.getString("bur").toString());

				Oyuncu1Rengi="B";
				Oyuncu2Rengi="S";
				Oyuncu1RengiInt=2;
				Oyuncu2RengiInt=1;

				Oyuncu1Yedigi = obj.getString("wy").toString();
				Oyuncu2Yedigi = obj.getString("by").toString();

			}
			else if(obj.getString("b").toString().equals(kullaniciadi)){
				Oyuncu1ID=kullaniciadi;
				Oyuncu2ID=obj.getString("w").toString();

				KisaRok=Integer.parseInt(obj.getString("bkr").toString());
				UzunRok=Integer.parseInt(obj.getString("bur").toString());

				RakipKisaRok=Integer.parseInt(obj.getString("wkr").toString());
				RakipUzunRok=Integer.parseInt(obj.getString("wur").toString());

				Oyuncu1Rengi="S";
				Oyuncu2Rengi="B";
				Oyuncu1RengiInt=1;
				Oyuncu2RengiInt=2;

				Oyuncu1Yedigi = obj.getString("by").toString();
				Oyuncu2Yedigi = obj.getString("wy").toString();
			}

			SiraKimde=obj.getString("sk").toString();

			WhiteBeraberlik=obj.getString("wber").toString();
			BlackBeraberlik=obj.getString("bber").toString();

			GameTime=Integer.parseInt(obj.getString("gt").toString());
			TimePerSingleGame=Integer.parseInt(obj.getString("tps").toString());

			Winner=obj.getString("wn").toString();

			// Any non-empty winner marks the game over; an empty winner leaves oyunbitti
			// unchanged.
			if(Winner.length()>0){
				oyunbitti=1;
			}

			// This compare must come before SonOynananTas is overwritten below, so a new "lp"
			// value, mirrored as below for the S player, resets the flag.
			if(!SonOynananTas.equals(Oyuncu1Rengi == "S" && !obj.getString("lp").equals("-1") ? (63-Integer.parseInt(obj.getString("lp")))+"" : obj.getString("lp").toString())){
				AnimasyonluYerDegistirildi=0;
			}

			SonOynananTasEskiYeri=obj.getString("op").toString();
			// The == check matches here because Oyuncu1Rengi was set from the "S" literal, and
			// equal literals are one interned object. For side S, an op of 12 becomes 51.
			if(!SonOynananTasEskiYeri.equals("-1") && Oyuncu1Rengi == "S"){ SonOynananTasEskiYeri = (63-Integer.parseInt(SonOynananTasEskiYeri))+"";  }

			SonOynananTas=obj.getString("lp").toString();
			if(!SonOynananTas.equals("-1") && Oyuncu1Rengi == "S"){ SonOynananTas = (63-Integer.parseInt(SonOynananTas))+"";  }

			taslistesiarr = new JSONArray(obj.getString("g").toString());
			// Writes only as many squares as the array holds; with fewer than 64, the later
			// squares keep the previous state.
			for (int i=0; i<taslistesiarr.length(); i++){
				if(Oyuncu1Rengi.equals("B")) {
					Dizilim[i]=taslistesiarr.getInt(i);
				}
				else{
					// Side S sees the board reversed, so its square 0 is server square 63.
					Dizilim[i]=taslistesiarr.getInt(63-i);
				}
			}

			// Threat data must exist first, because OyunBittiKontrolu passes RakipSahCekti and
			// RakibinOynayabilecegiBosAlanlar on, and OynanmayacaklariCikar uses the king and
			// opponent squares.
			RakipOyunBilgileriniHazirla(Dizilim);

			OynanabilecekTaslarBenim=OyunBittiKontrolu();
		}
		catch(JSONException e){}

		return OynanabilecekTaslarBenim;
    }

	/**
	 * Returns "" when it is not this side's turn or when some own piece has a move. With no moves,
	 * it returns the opponent's side letter if the king is in check, otherwise "BS".
	 */
	public String OyunBittiKontrolu(){
        int[] DizilimCloneBenim;
        String IsaretleneceklerBenimTemp;
        String OynanabilecekTaslarBenim=",";

        if(SiraKimde.equals(Oyuncu1Rengi)) {
            DizilimCloneBenim = Dizilim.clone();

            for (int n = 0; n <= 63; n++) {
                // Only positive codes are considered, and the first digit selects own pieces.
                if (DizilimCloneBenim[n] > 0) {
                    //Taşın rengi benimki mi?
                    if (Integer.parseInt(Character.toString((DizilimCloneBenim[n] + "").charAt(0))) == Oyuncu1RengiInt) {

                        IsaretleneceklerBenimTemp = hareketalani.Listele(
                                Oyuncu1RengiInt, n + 100, DizilimCloneBenim,
                                KisaRok, UzunRok, "normal",
                                RakipSahCekti, RakibinOynayabilecegiBosAlanlar, SonOynananTas,
                                SonOynananTasEskiYeri);

                        IsaretleneceklerBenimTemp = OynanmayacaklariCikar(
                                DizilimCloneBenim, n, IsaretleneceklerBenimTemp) + ",";//sonda , olması lazım

						// Collapses doubled commas left by the join; a piece counts as movable if
						// anything other than commas remains.
						if(!VirgulTemizle(IsaretleneceklerBenimTemp).equals(",")) {
                            OynanabilecekTaslarBenim+=n+",";
                        }
					}
				}
            }
            // For example, side B with no movable piece and RakipSahCekti 1 returns "S".
            if(OynanabilecekTaslarBenim.equals(",")){
                if(RakipSahCekti==1){
                    return Oyuncu2Rengi;
                }
                else{
                    return  "BS";
                }
            }
        }
        return "";
    }

    /**
     * Runs ten replace passes, each halving a run of commas rounded up, so ",,,," becomes ",,"
     * then ",".
     */
    public String VirgulTemizle(String strng){
        for(int i=0; i<10; i++){strng=strng.replace(",,",",");}
        return strng;
    }
}
