/*
 * Runs one online chess game screen: it polls a game server for the board, clocks, captured pieces
 * and result, draws the board and pieces into the RelativeLayout Ekran, and lets the local player
 * drag pieces to send moves. onCreate computes the board geometry and starts a Handler loop that
 * calls Yenile. Each Yenile response updates shared fields on the UI thread and calls TaslariDiz,
 * which on its first call builds the board and player bars through TahtayiHazirla and
 * KullaniciBilgileriniHazirla, then recomputes threats and checks for game end. Touch handling
 * finds allowed targets with hareketalani.Listele and OynanmayacaklariCikar, then Oyna sends the
 * move and triggers another Yenile. Network calls run on plain threads and hand results back
 * through runOnUiThread, while the int flags Yenileniyor, Oynaniyor, oyunbitti and OyunBitiyor
 * decide which of these paths may run.
 */
package com.talravan.chess;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import android.text.format.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the touch listener for every piece ImageView; onTouch tells pieces apart
 * by their view id, which is always the square index plus 100.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener  {
    /**
     * Game id read from the launching Intent and appended to every server request; if the extra is
     * missing, string concatenation puts the text "null" into those requests.
     */
    String MasaID;
    /**
     * Per-side total game time in seconds as sent by the server in "gt"; used only as the max of
     * the two total-time progress bars.
     */
    int GameTime;
    /**
     * Per-move time limit from the server field "tps"; used as the max of the ring-shaped per-move
     * progress bars.
     */
    int TimePerSingleGame;
    /**
     * Comma-wrapped list of square indices the touched piece may move to, for example ",36,44,";
     * the single "," means no target. It is filled on ACTION_DOWN and reset to "," on ACTION_UP,
     * and ACTION_MOVE drags the piece only while it holds at least one square.
     */
    String Isaretlenecekler=",";
    /**
     * "B" or "S", set by Yenile from which server slot ("w" or "b") holds kullaniciadi; it stays
     * "" until the first successful poll.
     */
    String Oyuncu1Rengi ="";
    String Oyuncu2Rengi ="";
    /**
     * Both ids end up as user names: Oyuncu1ID is always kullaniciadi and Oyuncu2ID is the other
     * slot's name; KisiselBilgileriSunucudanAl sends them to fetch the profiles.
     */
    String Oyuncu1ID ="";
    String Oyuncu2ID ="";
    /**
     * Point value per piece type digit, indexed by the units digit of a Dizilim code; for example
     * type 4 is worth 9 and type 6 is worth 1, while index 0 and type 5 are worth 0. OyunBittiView
     * multiplies these by piece counts.
     */
    int[] TasPuanDegerleri={0,5,3,3,9,0,1};
    /**
     * Board state as 64 squares, row-major from the local player's point of view (index 0
     * top-left, 63 bottom-right). 0 means empty; otherwise a two-digit code whose tens digit is
     * the colour (1 or 2, compared with Oyuncu1RengiInt/Oyuncu2RengiInt) and whose units digit is
     * the type 1..6. Code elsewhere tells empty from occupied by whether the decimal text has one
     * or two characters.
     */
    int[] Dizilim={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    HareketAlani hareketalani = new HareketAlani();
    OyunBittiKontroluRakip oyunbittikontrolurakip = new OyunBittiKontroluRakip();
    RelativeLayout Ekran;
    /**
     * Milliseconds between polls; starts at 3000 and is replaced by the server's "rfrsh" value on
     * every successful response, taking effect on the next repost.
     */
    int yenileinterval=3000;
    /**
     * Milliseconds between clock ticks; Yenile nudges it in 50 ms steps within 800..1200 so the
     * local countdown drifts toward the server's clock, and resets it to 1000 when they match.
     */
    int gerisayiminterval=1000;
    /**
     * 1 while Oyna's move request is in flight; Yenile neither starts a poll nor applies a
     * response while it is set, so a stale board cannot overwrite the move just made.
     */
    int Oynaniyor=0;
    String kullaniciadi="";
    /**
     * Board square size in pixels; tl and tt are the left and top offsets that centre the 8x8
     * board on the longer axis.
     */
    int tw;
    int tl;
    int tt;
    int width;
    int height;
    /**
     * Set to 1 by the first TahtayiHazirla call so the board squares and player bars are built
     * exactly once.
     */
    int TahtaHazir=0;
    FrameLayout[] Tahta;
    /**
     * Pixel margins of each square's top-left corner, filled in onCreate; index i is column i%8
     * and row i/8.
     */
    int[] TasX ;
    int[] TasY ;
    ImageView[] Taslar;
    RelativeLayout.LayoutParams params;
    TranslateAnimation translate;
    /**
     * Square index of the piece currently being touched, or -1; TaslariDiz skips repositioning
     * that view so a poll arriving mid-drag does not snap it back under the finger.
     */
    int DokululanTasID=-1;
    ProgressDialog Yukleniyor;
    /**
     * Becomes 1 when the local player rejects a draw offer or HandShake succeeds; after that the
     * draw-offer dialog is never shown again in this game.
     */
    int BeraberlikGosterme=0;
    /**
     * Re-entrancy guard for Yenile: 1 from the moment a poll thread starts until that thread
     * finishes its fetch.
     */
    int Yenileniyor=0;
    /**
     * Colour whose turn it is ("B" or "S"), copied from the server field "sk"; drives the clock,
     * input permission and OyunBittiKontrolu.
     */
    String SiraKimde="";
    /**
     * "1" when that side has an open draw offer, as sent in "wber"/"bber"; Yenile compares the
     * opponent's flag against the local colour to decide whether to show BeraberlikAlert.
     */
    String WhiteBeraberlik = "0";
    String BlackBeraberlik = "0";
    /**
     * Per-player animation locks: Animasyon returns at once while the same player's bar is still
     * moving, and clears the lock in onAnimationEnd.
     */
    int Oyuncu1AnimDevamEdiyor=0;
    int Oyuncu2AnimDevamEdiyor=0;
    /**
     * Square of the last moved piece and the square it came from, both already mirrored to local
     * orientation; "-1" means none. TaslariDiz gives the piece on SonOynananTas the tasgolge
     * background, and both are passed to hareketalani.Listele.
     */
    String SonOynananTas="-1";
    String SonOynananTasEskiYeri="-1";
    /**
     * Set to 1 once the server reports a winner; it blocks polling, input, the clock and another
     * GameOver report.
     */
    int oyunbitti=0;
    ImageView Shadow;
    /**
     * Seconds left in the current move (Time) and in the whole game (TimeTotal) per player; the
     * countdown runnable decrements them locally and never below 0, and Yenile overwrites or
     * corrects them from the server.
     */
    int Oyuncu1Time=0;
    int Oyuncu2Time=0;
    int Oyuncu1TimeTotal=0;
    int Oyuncu2TimeTotal=0;
    /**
     * Result string from the server field "wn": empty while the game runs, a colour string when
     * someone wins, or "BS", the value OyunBittiKontrolu reports when no move is left and the
     * player is not in check.
     */
    String Winner="";
    TextView Oyuncu1TotalZamanText;
    TextView Oyuncu2TotalZamanText;
    AlertDialog tassecimialert;
    AlertDialog oyunbittialert;
    AlertDialog ExitAlert;
    AlertDialog BeraberlikAlert;
    /**
     * Becomes 1 at the end of KullaniciBilgileriniHazirla; code that touches the progress bars and
     * name fields checks it first, because those views exist only after that call.
     */
    int KullaniciBilgileriHazir=0;
    TextView Oyuncu1AdiAlani;
    TextView Oyuncu1PuanAlani;
    TextView Oyuncu2AdiAlani;
    TextView Oyuncu2PuanAlani;
    ImageView Oyuncu1Photo;
    /**
     * Player bar geometry from onCreate: player 1's bar is on the bottom edge (photo1_top), player
     * 2's at the top (photo2_top). photo_width is the square size of the photo and icons,
     * photobarwidth the bar width, and sayacwidth the per-move ring size, 1.5 times photo_width.
     */
    int photo1_left;
    int photo1_top;
    int photo2_left;
    int photo2_top;
    int photo_width;
    int photobarwidth;
    ProgressBar Oyuncu1ZamanProgress;
    ProgressBar Oyuncu2ZamanProgress;
    ProgressBar Oyuncu1ZamanProgressTotal;
    ProgressBar Oyuncu2ZamanProgressTotal;
    LinearLayout Oyuncu1PhotoBG;
    LinearLayout Oyuncu2PhotoBG;
    RelativeLayout.LayoutParams paramsbgoyuncu1;
    RelativeLayout.LayoutParams paramsbgoyuncu2;
    ImageView Oyuncu1Tipi;
    ImageView Oyuncu2Tipi;
    ImageView Oyuncu2Photo;
    /**
     * Numeric colour matching the tens digit of Dizilim codes: 2 for "B", 1 for "S", set together
     * with Oyuncu1Rengi/Oyuncu2Rengi in Yenile.
     */
    int Oyuncu1RengiInt;
    int Oyuncu2RengiInt;
    /**
     * Player grades from the profile request; OyunBittiView divides one by the other to get the
     * score factor, and "asama" plus the grade picks the grade icon.
     */
    int Oyuncu1Grade;
    int Oyuncu2Grade;
    /**
     * Comma-wrapped lists of piece codes each player has taken, from "wy"/"by" mirrored to the
     * local side; the Onceki copies remember what TaslariDiz already drew so only new entries get
     * new views.
     */
    String Oyuncu1Yedigi=",";
    String Oyuncu2Yedigi=",";
    String Oyuncu1OncekiYedigi=",";
    String Oyuncu2OncekiYedigi=",";
    /**
     * Count of captured-piece icons already drawn for each player, starting at -1 so the first
     * icon gets offset 0; each new icon is placed one half icon further along.
     */
    int siranoleft1=-1;
    int siranoleft2=-1;
    /**
     * 1 while the HandShake request runs; it stops Yenile from re-showing the draw-offer dialog in
     * the meantime.
     */
    int HandShakeDevamEdiyor=0;
    /**
     * Set to 1 after any successful resign or draw-offer request; onBackPressed then omits the
     * draw button.
     */
    int BeraberlikOnerildi=0;
    /**
     * Castling flags for the local player (KisaRok, UzunRok) and the opponent (Rakip...), parsed
     * from the server's "wkr"/"wur"/"bkr"/"bur" per side; the local pair is passed to
     * hareketalani.Listele.
     */
    int KisaRok=0;
    int UzunRok=0;
    int RakipKisaRok=0;
    int RakipUzunRok=0;
    /**
     * Comma-wrapped square lists rebuilt by RakipOyunBilgileriniHazirla: occupied squares the
     * opponent attacks, empty squares the opponent attacks, all attacked squares, and the opponent
     * pieces that attack the local piece on SahiminYeri.
     */
    String RakibinYiyebilecegiTaslar=",";
    String RakibinOynayabilecegiBosAlanlar=",";
    String RakiptenDolayiOynanmayacakKareler=",";
    String SahimiTehditEdenTaslar=",";
    /**
     * 1 when the square SahiminYeri is among the opponent's attacked occupied squares;
     * OyunBittiKontrolu uses it to choose between GameOver(Oyuncu2Rengi) and GameOver("BS").
     */
    int RakipSahCekti=0;
    /**
     * Index of the local piece whose code is the local colour digit followed by 5, found by
     * RakipOyunBilgileriniHazirla; -1 until then.
     */
    int SahiminYeri=-1;
    /**
     * Comma-wrapped list of squares holding opponent pieces, rebuilt on each TaslariDiz;
     * OynanmayacaklariCikar reuses it for every simulated move.
     */
    String RakipTaslarininYeri=",";
    int sayacwidth=0;
    int ResumeEdilebilir=0;
    int AnimasyonluYerDegistirildi=0;
    /**
     * Set by GameOver before the result request is sent; it blocks piece input and turns the back
     * button into leaving the game, even before the server confirms.
     */
    int OyunBitiyor=0;
    /**
     * Raw text of the last game-state response, written on the poll thread and handed to
     * oyunbittikontrolurakip when it is the opponent's turn.
     */
    String sonuc2global="";
    InterstitialAd mInterstitialAd;
    LinearLayout adViewLayout;
    AdView adView;
    int BannerHazir=0;
    /**
     * Banner height in pixels; in portrait onCreate converts 50 dp to pixels and removes that
     * height from the usable screen height.
     */
    int reklamyuksekligi=50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Sends one screen-view hit for this game screen when the activity is created.
        Tracker myTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID");
        myTracker.setScreenName("Chess-Game");
        myTracker.send(new HitBuilders.AppViewBuilder().build());

        // The interstitial is reloaded each time it closes, so one can be ready the next time the
        // game-over dialog's button is pressed.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        // Game id comes only from the launching Intent; nothing here validates it before it goes
        // into request URLs.
        MasaID = getIntent().getStringExtra("MasaID");

        // Stored user name, "" if never saved; Yenile uses it to find which colour the local
        // player has.
        SharedPreferences ShrdPreferences = getSharedPreferences("SuperChessUserData", MODE_PRIVATE);
        kullaniciadi = ShrdPreferences.getString("KullaniciAdi", "").toString();

        // All four dialogs start as empty instances so isShowing() checks in Yenile, TaslariDiz
        // and GameOver can run before any real dialog is built; the real ones are later created
        // fresh and assigned over these.
        tassecimialert = new AlertDialog.Builder(this).create();
        oyunbittialert = new AlertDialog.Builder(this).create();
        ExitAlert = new AlertDialog.Builder(this).create();
        BeraberlikAlert = new AlertDialog.Builder(this).create();


        // Cancellable spinner shown until TahtayiHazirla runs after the first successful poll;
        // cancelling only hides it.
        Yukleniyor = new ProgressDialog(this,R.style.progress_bar_style);
        Yukleniyor.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Yukleniyor.setCancelable(true);
        Yukleniyor.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });


        Yukleniyor.show();

        Ekran = (RelativeLayout) findViewById(R.id.Ekran);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Raw display size in pixels; all board and bar positions below are derived from these two
        // numbers.
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        // Portrait only: the banner is added at the bottom, so its height is taken out of the
        // usable height. Example: 1080x1920 at density 3 gives 150 px for 50 dp, leaving height
        // 1770.
        if(height > width) {
            reklamyuksekligi = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            height = height-reklamyuksekligi;
        }

        // Landscape: the board fills the height and is centred horizontally. Example 1920x1080:
        // tw=135, tl=(1920-1080)/2=420, photo_width=840/2/2=210, photo1_top=1080-210-105=765,
        // photo2_top=105, photobarwidth=960, sayacwidth=315.
        if(width>height) {
            tw = height / 8;
            tl = (width - tw * 8) / 2;
            tt = 0;
            photo_width = ((width - height) / 2)/2;

            photo1_left = 0;
            photo1_top = height - (photo_width) - (photo_width/2);

            photo2_left = 0;
            photo2_top = (((photo_width)/2));

            photobarwidth = width / 2;

            sayacwidth = photo_width * 3/2;

        }else{
            // Portrait: the board fills the width and is centred vertically in the space left
            // after the banner. Example 1080x1770: tw=135, tt=345, photo_width=172,
            // photo1_top=1080+345+86=1511, photo2_top=86, photobarwidth=1080-430=650,
            // sayacwidth=258.
            tw = width / 8;
            tl = 0;
            tt = ((height - tw * 8) / 2);
            photo_width = ((height - width) / 2)/2;

            photo1_left = 0;
            photo1_top = (width + ((height - width) / 2))+((photo_width/2));

            photo2_left = 0;
            photo2_top = (((photo_width)/2));

            photobarwidth = width - (photo_width*5/2);

            sayacwidth = photo_width * 3/2;

        }

        // Banner container is pinned to the bottom of Ekran; it is only attached and loaded in
        // portrait, matching the height reserved above.
        adViewLayout = new LinearLayout(MainActivity.this);
        RelativeLayout.LayoutParams advlayprm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        advlayprm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adViewLayout.setLayoutParams(advlayprm);
        adViewLayout.setOrientation(LinearLayout.HORIZONTAL);
        adViewLayout.setBackgroundColor(Color.BLACK);
        adViewLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        adView = new AdView(MainActivity.this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.SMART_BANNER);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(viewParams);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdOpened() {
                BannerHazir=1;
            }
        });
        adViewLayout.addView(adView);


        if(height > width) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            Ekran.addView(adViewLayout);
        }

        // Precomputed left and top pixel margins of every square: TasX[i]=tl+tw*(i%8),
        // TasY[i]=tt+tw*(i/8). Example with tl=0, tt=345, tw=135: square 10 is at (270, 480).
        TasX = new int[]{tl+(tw*0), tl+(tw*1),tl+(tw*2),tl+(tw*3),tl+(tw*4),tl+(tw*5),tl+(tw*6),tl+(tw*7),tl+(tw*0), tl+(tw*1),tl+(tw*2),tl+(tw*3),tl+(tw*4),tl+(tw*5),tl+(tw*6),tl+(tw*7),tl+(tw*0), tl+(tw*1),tl+(tw*2),tl+(tw*3),tl+(tw*4),tl+(tw*5),tl+(tw*6),tl+(tw*7),tl+(tw*0), tl+(tw*1),tl+(tw*2),tl+(tw*3),tl+(tw*4),tl+(tw*5),tl+(tw*6),tl+(tw*7),tl+(tw*0), tl+(tw*1),tl+(tw*2),tl+(tw*3),tl+(tw*4),tl+(tw*5),tl+(tw*6),tl+(tw*7),tl+(tw*0), tl+(tw*1),tl+(tw*2),tl+(tw*3),tl+(tw*4),tl+(tw*5),tl+(tw*6),tl+(tw*7),tl+(tw*0), tl+(tw*1),tl+(tw*2),tl+(tw*3),tl+(tw*4),tl+(tw*5),tl+(tw*6),tl+(tw*7),tl+(tw*0), tl+(tw*1),tl+(tw*2),tl+(tw*3),tl+(tw*4),tl+(tw*5),tl+(tw*6),tl+(tw*7)};
        TasY = new int[]{tt+(tw*0), tt+(tw*0),tt+(tw*0),tt+(tw*0),tt+(tw*0),tt+(tw*0),tt+(tw*0),tt+(tw*0),tt+(tw*1), tt+(tw*1),tt+(tw*1),tt+(tw*1),tt+(tw*1),tt+(tw*1),tt+(tw*1),tt+(tw*1),tt+(tw*2), tt+(tw*2),tt+(tw*2),tt+(tw*2),tt+(tw*2),tt+(tw*2),tt+(tw*2),tt+(tw*2),tt+(tw*3), tt+(tw*3),tt+(tw*3),tt+(tw*3),tt+(tw*3),tt+(tw*3),tt+(tw*3),tt+(tw*3),tt+(tw*4), tt+(tw*4),tt+(tw*4),tt+(tw*4),tt+(tw*4),tt+(tw*4),tt+(tw*4),tt+(tw*4),tt+(tw*5), tt+(tw*5),tt+(tw*5),tt+(tw*5),tt+(tw*5),tt+(tw*5),tt+(tw*5),tt+(tw*5),tt+(tw*6), tt+(tw*6),tt+(tw*6),tt+(tw*6),tt+(tw*6),tt+(tw*6),tt+(tw*6),tt+(tw*6),tt+(tw*7), tt+(tw*7),tt+(tw*7),tt+(tw*7),tt+(tw*7),tt+(tw*7),tt+(tw*7),tt+(tw*7)};

        // Poll loop: each run calls Yenile and reposts itself with the current yenileinterval
        // while no winner is known, so a server change to "rfrsh" applies from the next round and
        // the loop stops once Winner is set.
        handlerYenile = new Handler();
        runnableYenile = new Runnable() {
            public void run() {
                Yenile();

                if(Winner.length()==0) {
                    handlerYenile.postDelayed(runnableYenile, yenileinterval);
                }

                ResumeEdilebilir=1;
            }
        };

        // One poll is scheduled and one runs immediately, so the board can appear without waiting
        // a full interval.
        handlerYenile.postDelayed(runnableYenile, yenileinterval);

        Yenile();

        // Clock loop: every gerisayiminterval it decrements the side to move and repaints that
        // side's bars, rescheduling itself only while Winner is empty and oyunbitti is 0. It is
        // first posted from KullaniciBilgileriniHazirla because it uses views created there.
        handlerGeriSayim = new Handler();
        runnableGeriSayim = new Runnable() {
            public void run() {

                if(Winner.length()==0 && oyunbitti==0) {

                    // Only the player to move shows the per-move ring; when SiraKimde matches
                    // neither colour, for example before the first poll, the visibility is left as
                    // it was.
                    if (SiraKimde.equals(Oyuncu1Rengi)) {
                        Oyuncu2ZamanProgress.setVisibility(View.INVISIBLE);
                        Oyuncu1ZamanProgress.setVisibility(View.VISIBLE);
                    } else if (SiraKimde.equals(Oyuncu2Rengi)) {
                        Oyuncu1ZamanProgress.setVisibility(View.INVISIBLE);
                        Oyuncu2ZamanProgress.setVisibility(View.VISIBLE);
                    }

                    if (Oyuncu1Rengi.equals(SiraKimde)) {

                        // Both counters stop at 0; reaching zero here changes only the display.
                        if (Oyuncu1Time > 0) {
                            Oyuncu1Time = Oyuncu1Time - 1;
                        }
                        if (Oyuncu1TimeTotal > 0) {
                            Oyuncu1TimeTotal = Oyuncu1TimeTotal - 1;
                        }
                        Oyuncu1ZamanProgress.setMax(TimePerSingleGame);
                        Oyuncu1ZamanProgress.setProgress(Oyuncu1Time);
                        Oyuncu1TotalZamanText.setText(DateUtils.formatElapsedTime(Oyuncu1TimeTotal));
                        Oyuncu1ZamanProgressTotal.setMax(GameTime);
                        Oyuncu1ZamanProgressTotal.setProgress(Oyuncu1TimeTotal);


                    } else if (Oyuncu2Rengi.equals(SiraKimde)) {

                        if (Oyuncu2Time > 0) {
                            Oyuncu2Time = Oyuncu2Time - 1;
                        }
                        if (Oyuncu2TimeTotal > 0) {
                            Oyuncu2TimeTotal = Oyuncu2TimeTotal - 1;
                        }
                        Oyuncu2ZamanProgress.setMax(TimePerSingleGame);
                        Oyuncu2ZamanProgress.setProgress(Oyuncu2Time);
                        Oyuncu2TotalZamanText.setText(DateUtils.formatElapsedTime(Oyuncu2TimeTotal));
                        Oyuncu2ZamanProgressTotal.setMax(GameTime);
                        Oyuncu2ZamanProgressTotal.setProgress(Oyuncu2TimeTotal);
                    }

                    handlerGeriSayim.postDelayed(runnableGeriSayim, gerisayiminterval);
                }
            }
        };

        // Slides each open bar to its closed position, where only photo_width pixels stay visible
        // at the left edge; it runs 2 s after opening in landscape.
        handlerOyuncuBarKapat = new Handler();
        runnableOyuncuBarKapat = new Runnable() {
            public void run() {

                if(Oyuncu1BarAcik==1) {

                    Animasyon("Kapat", 1, Oyuncu1PhotoBG, paramsbgoyuncu1, photo1_left, photo1_top, (photobarwidth*-1)+photo_width,photo1_top);
                }

                if(Oyuncu2BarAcik==1) {
                    Animasyon("Kapat", 2, Oyuncu2PhotoBG, paramsbgoyuncu2, photo2_left, photo2_top, (photobarwidth*-1)+photo_width,photo2_top);
                }
            }
        };



    }

    private Handler handlerYenile;
    private Runnable runnableYenile;
    private Handler handlerGeriSayim;
    private Runnable runnableGeriSayim;
    private Handler handlerOyuncuBarKapat;
    private Runnable runnableOyuncuBarKapat;

    int Oyuncu1BarAcik;
    int Oyuncu2BarAcik;

    /**
     * Slides a player bar between its open margin (konumx, konumy) and closed margin (x_cord,
     * y_cord). AcKapat "Ac" opens and any other value closes. A TranslateAnimation only moves the
     * drawing, so onAnimationEnd sets the final layout margins and records the bar state in
     * Oyuncu1BarAcik/Oyuncu2BarAcik. The paramsanim argument is not read.
     */
    public void Animasyon(final String AcKapat,final int Oync, final View v, final RelativeLayout.LayoutParams paramsanim, final int konumx, final int konumy, final int x_cord, final int y_cord){

        // Per-player lock: a second call for the same player while its bar is moving is dropped,
        // so rapid taps cannot stack animations with wrong start positions.
        if(Oync==1){
            if(Oyuncu1AnimDevamEdiyor==1){
                return;
            }else{
                Oyuncu1AnimDevamEdiyor=1;
            }
        }else{
            if(Oyuncu2AnimDevamEdiyor==1){
                return;
            }else{
                Oyuncu2AnimDevamEdiyor=1;
            }
        }


        // Deltas are relative to the view's current margins. Example landscape closed
        // x=210-960=-750: opening moves by 0-(-750)=+750 px, closing by -750 px; y stays the same.
        if(AcKapat.equals("Ac")){
            translate = new TranslateAnimation(0,konumx-x_cord,0,konumy-y_cord);
        }else{
            translate = new TranslateAnimation(0,x_cord-konumx,0,y_cord-konumy);
        }

        translate.setDuration( 500 );
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fresh params of the bar size replace the old ones; the final margin matches
                // where the animation ended, so the bar does not jump back when fillAfter is off.
                RelativeLayout.LayoutParams paramsbg = new RelativeLayout.LayoutParams(photobarwidth, photo_width);

                if(AcKapat.equals("Ac")) {
                    if(Oync==1) {
                        Oyuncu1BarAcik = 1;
                        paramsbg.setMargins(photo1_left, photo1_top, 0, 0);
                    }
                    else {
                        Oyuncu2BarAcik = 1;
                        paramsbg.setMargins(photo2_left, photo2_top, 0, 0);
                    }
                }else{
                    if(Oync==1) {
                        Oyuncu1BarAcik = 0;
                        paramsbg.setMargins((photobarwidth*-1)+photo_width, photo1_top, 0, 0);
                    }
                    else {
                        Oyuncu2BarAcik = 0;
                        paramsbg.setMargins((photobarwidth*-1)+photo_width, photo2_top, 0, 0);
                    }
                }

                v.setLayoutParams(paramsbg);

                if(Oync==1){
                    Oyuncu1AnimDevamEdiyor=0;
                }else{
                    Oyuncu2AnimDevamEdiyor=0;
                }

                // In landscape every finished animation schedules the auto-close; after a close it
                // finds both flags 0 and does nothing.
                if(!getScreenOrientation().equals("portrait")) {
                    handlerOyuncuBarKapat.postDelayed(runnableOyuncuBarKapat, 2000);
                }
            }
        });


        // fillAfter false means the view returns to its layout position after the animation;
        // correct placement relies entirely on the setLayoutParams call in onAnimationEnd.
        translate.setFillEnabled(true);
        translate.setFillAfter(false);
        translate.setFillBefore(false);
        v.startAnimation(translate);

    }

    /**
     * Builds both player bars (grade icon, name and score text, round photo) and the three clock
     * widgets per player, then starts the clock loop. It is called once, from the first
     * TahtayiHazirla; the views it creates are filled later by Yenile and
     * KisiselBilgileriSunucudanAl.
     */
    public void KullaniciBilgileriniHazirla(){

        Oyuncu1PhotoBG = new LinearLayout(MainActivity.this);
        // The bar starts open, at its full photobarwidth width and at the open margin.
        paramsbgoyuncu1 = new RelativeLayout.LayoutParams(photobarwidth, photo_width);
        paramsbgoyuncu1.setMargins(photo1_left, photo1_top, 0, 0);
        Oyuncu1BarAcik=1;
        Oyuncu1PhotoBG.setBackgroundResource(R.drawable.photobg);
        Oyuncu1PhotoBG.setLayoutParams(paramsbgoyuncu1);
        Oyuncu1PhotoBG.setOrientation(LinearLayout.HORIZONTAL);
        Oyuncu1PhotoBG.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Touching either bar toggles both bars and cancels a pending auto-close, so the bars are
        // not closed mid-interaction; returning true consumes the event.
        Oyuncu1PhotoBG.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Oyuncu1PhotoBG.bringToFront();
                handlerOyuncuBarKapat.removeCallbacks(runnableOyuncuBarKapat);

                if(Oyuncu1BarAcik==0){
                    Animasyon("Ac", 1, Oyuncu1PhotoBG, paramsbgoyuncu1, photo1_left, photo1_top, (photobarwidth*-1)+photo_width,photo1_top);
                }else{
                    Animasyon("Kapat", 1, Oyuncu1PhotoBG, paramsbgoyuncu1, photo1_left, photo1_top, (photobarwidth*-1)+photo_width,photo1_top);
                }
                if(Oyuncu2BarAcik==0){
                    Animasyon("Ac", 2, Oyuncu2PhotoBG, paramsbgoyuncu2, photo2_left, photo2_top, (photobarwidth*-1)+photo_width,photo2_top);
                }else{
                    Animasyon("Kapat", 2, Oyuncu2PhotoBG, paramsbgoyuncu2, photo2_left, photo2_top, (photobarwidth*-1)+photo_width,photo2_top);
                }

                return true;
            }
        });
        Ekran.addView(Oyuncu1PhotoBG);



        // Left slot of the bar; KisiselBilgileriSunucudanAl later sets it to the grade icon
        // "asama" plus the grade.
        Oyuncu1Tipi = new ImageView(MainActivity.this);
        Oyuncu1Tipi.setLayoutParams(new LinearLayout.LayoutParams(photo_width, photo_width));
        Oyuncu1PhotoBG.addView(Oyuncu1Tipi);

        LinearLayout Oyuncu1YaziAlani = new LinearLayout(MainActivity.this);
        // Text column takes what is left after the two photo_width slots. Example portrait:
        // 650-2*172=306 px.
        Oyuncu1YaziAlani.setLayoutParams(new LinearLayout.LayoutParams((photobarwidth-(photo_width*2)), photo_width));
        Oyuncu1YaziAlani.setOrientation(LinearLayout.VERTICAL);
        Oyuncu1YaziAlani.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        Oyuncu1YaziAlani.setPadding(0, 0, 0, 0);
        Oyuncu1PhotoBG.addView(Oyuncu1YaziAlani);

        Oyuncu1AdiAlani = new TextView(MainActivity.this);
        Oyuncu1AdiAlani.setText("");
        Oyuncu1AdiAlani.setSingleLine();
        Oyuncu1AdiAlani.setTextColor(Color.WHITE);
        Oyuncu1AdiAlani.setGravity(Gravity.LEFT);
        Oyuncu1YaziAlani.addView(Oyuncu1AdiAlani);

        Oyuncu1PuanAlani = new TextView(MainActivity.this);
        Oyuncu1PuanAlani.setText("");
        Oyuncu1PuanAlani.setTextColor(Color.WHITE);
        Oyuncu1PuanAlani.setGravity(Gravity.LEFT);
        Oyuncu1YaziAlani.addView(Oyuncu1PuanAlani);

        Oyuncu1Photo = new ImageView(MainActivity.this);
        // Placeholder photo, clipped round, used as the background until DownloadImageTask
        // replaces it with the downloaded one; the foreground image w or b depends on the player's
        // colour.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
        Drawable d = new BitmapDrawable(getResources(), getRoundedShape(bm));
        Oyuncu1Photo.setBackground(d);
        if(Oyuncu1Rengi.equals("B")){
            Oyuncu1Photo.setImageResource(R.drawable.w);
        }else{
            Oyuncu1Photo.setImageResource(R.drawable.b);
        }
        Oyuncu1Photo.setLayoutParams(new LinearLayout.LayoutParams(photo_width, photo_width));
        Oyuncu1PhotoBG.addView(Oyuncu1Photo);



        Oyuncu2PhotoBG = new LinearLayout(MainActivity.this);
        paramsbgoyuncu2 = new RelativeLayout.LayoutParams(photobarwidth, photo_width);
        paramsbgoyuncu2.setMargins(photo2_left, photo2_top, 0, 0);
        Oyuncu2BarAcik=1;
        Oyuncu2PhotoBG.setBackgroundResource(R.drawable.photobg);
        Oyuncu2PhotoBG.setLayoutParams(paramsbgoyuncu2);
        Oyuncu2PhotoBG.setOrientation(LinearLayout.HORIZONTAL);
        Oyuncu2PhotoBG.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        Oyuncu2PhotoBG.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Oyuncu2PhotoBG.bringToFront();
                handlerOyuncuBarKapat.removeCallbacks(runnableOyuncuBarKapat);

                if(Oyuncu1BarAcik==0){
                    Animasyon("Ac", 1, Oyuncu1PhotoBG, paramsbgoyuncu1, photo1_left, photo1_top, (photobarwidth*-1)+photo_width,photo1_top);
                }else{
                    Animasyon("Kapat", 1, Oyuncu1PhotoBG, paramsbgoyuncu1, photo1_left, photo1_top, (photobarwidth*-1)+photo_width,photo1_top);
                }
                if(Oyuncu2BarAcik==0){
                    Animasyon("Ac", 2, Oyuncu2PhotoBG, paramsbgoyuncu2, photo2_left, photo2_top, (photobarwidth*-1)+photo_width,photo2_top);
                }else{
                    Animasyon("Kapat", 2, Oyuncu2PhotoBG, paramsbgoyuncu2, photo2_left, photo2_top, (photobarwidth*-1)+photo_width,photo2_top);
                }

                return true;
            }
        });
        Ekran.addView(Oyuncu2PhotoBG);



        Oyuncu2Tipi = new ImageView(MainActivity.this);
        Oyuncu2Tipi.setLayoutParams(new LinearLayout.LayoutParams(photo_width, photo_width));
        Oyuncu2PhotoBG.addView(Oyuncu2Tipi);

        LinearLayout Oyuncu2YaziAlani = new LinearLayout(MainActivity.this);
        Oyuncu2YaziAlani.setLayoutParams(new LinearLayout.LayoutParams((photobarwidth-(photo_width*2)), photo_width));
        Oyuncu2YaziAlani.setOrientation(LinearLayout.VERTICAL);
        Oyuncu2YaziAlani.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        Oyuncu2YaziAlani.setPadding(0, 0, 0, 0);
        Oyuncu2PhotoBG.addView(Oyuncu2YaziAlani);

        Oyuncu2AdiAlani = new TextView(MainActivity.this);
        Oyuncu2AdiAlani.setText("");
        Oyuncu2AdiAlani.setSingleLine();
        Oyuncu2AdiAlani.setTextColor(Color.WHITE);
        Oyuncu2AdiAlani.setGravity(Gravity.LEFT);
        Oyuncu2YaziAlani.addView(Oyuncu2AdiAlani);

        Oyuncu2PuanAlani = new TextView(MainActivity.this);
        Oyuncu2PuanAlani.setText("");
        Oyuncu2PuanAlani.setTextColor(Color.WHITE);
        Oyuncu2PuanAlani.setGravity(Gravity.LEFT);
        Oyuncu2YaziAlani.addView(Oyuncu2PuanAlani);

        Oyuncu2Photo = new ImageView(MainActivity.this);
        Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
        Drawable d2 = new BitmapDrawable(getResources(), getRoundedShape(bm2));
        Oyuncu2Photo.setBackground(d2);
        if(Oyuncu2Rengi.equals("B")){
            Oyuncu2Photo.setImageResource(R.drawable.w);
        }else{
            Oyuncu2Photo.setImageResource(R.drawable.b);
        }
        Oyuncu2Photo.setLayoutParams(new LinearLayout.LayoutParams(photo_width, photo_width));
        Oyuncu2PhotoBG.addView(Oyuncu2Photo);



        // Per-move ring for player 1, sayacwidth square, centred on the same point as the
        // total-time widget. Example portrait: x=1080-258-43=779, y=1511-43=1468, centre (908,
        // 1597).
        Oyuncu1ZamanProgress = new ProgressBar(MainActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        Oyuncu1ZamanProgress.setProgressDrawable(getResources().getDrawable(R.drawable.zamansayaci));
        RelativeLayout.LayoutParams zamansayaciparams1 = new RelativeLayout.LayoutParams(sayacwidth, sayacwidth);
        // Max and progress start at 0 and the ring is hidden; the clock loop and Yenile set real
        // values and show it for the side to move.
        zamansayaciparams1.setMargins(width-sayacwidth-((sayacwidth-photo_width)/2), photo1_top-((sayacwidth-photo_width)/2), 0, 0);
        Oyuncu1ZamanProgress.setLayoutParams(zamansayaciparams1);
        Oyuncu1ZamanProgress.setMax(0);
        Oyuncu1ZamanProgress.setProgress(0);
        Oyuncu1ZamanProgress.setVisibility(View.INVISIBLE);
        Ekran.addView(Oyuncu1ZamanProgress);

        // Total-time bar for player 1, photo_width square, drawn inside the ring.
        Oyuncu1ZamanProgressTotal = new ProgressBar(MainActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        Oyuncu1ZamanProgressTotal.setProgressDrawable(getResources().getDrawable(R.drawable.zamansayacitotal));
        RelativeLayout.LayoutParams zamansayaciparams1total = new RelativeLayout.LayoutParams(photo_width, photo_width);
        // The two half-difference terms cancel, so this margin is (width - sayacwidth,
        // photo1_top). Example portrait: (822, 1511), giving the centre 822+86=908, the same as
        // the ring.
        zamansayaciparams1total.setMargins(width-sayacwidth-((sayacwidth-photo_width)/2)+((sayacwidth-photo_width)/2), photo1_top-((sayacwidth-photo_width)/2)+((sayacwidth-photo_width)/2), 0, 0);
        Oyuncu1ZamanProgressTotal.setLayoutParams(zamansayaciparams1total);
        Oyuncu1ZamanProgressTotal.setMax(0);
        Oyuncu1ZamanProgressTotal.setProgress(0);
        Ekran.addView(Oyuncu1ZamanProgressTotal);

        // Text showing the remaining total time formatted as m:ss by DateUtils.formatElapsedTime,
        // stacked over the total-time bar.
        Oyuncu1TotalZamanText = new TextView(MainActivity.this);
        RelativeLayout.LayoutParams zamansayacitotaltextparams1 = new RelativeLayout.LayoutParams(photo_width, photo_width);
        zamansayacitotaltextparams1.setMargins(width-sayacwidth-((sayacwidth-photo_width)/2)+((sayacwidth-photo_width)/2), photo1_top-((sayacwidth-photo_width)/2)+((sayacwidth-photo_width)/2), 0, 0);
        Oyuncu1TotalZamanText.setSingleLine();
        Oyuncu1TotalZamanText.setLayoutParams(zamansayacitotaltextparams1);
        Oyuncu1TotalZamanText.setGravity(Gravity.CENTER);
        Oyuncu1TotalZamanText.setTextColor(Color.WHITE);
        Oyuncu1TotalZamanText.setText(DateUtils.formatElapsedTime(Oyuncu1TimeTotal));
        Ekran.addView(Oyuncu1TotalZamanText);
        Oyuncu1TotalZamanText.bringToFront();



        // Same three widgets for player 2, anchored on photo2_top at the top of the screen.
        Oyuncu2ZamanProgress = new ProgressBar(MainActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        Oyuncu2ZamanProgress.setProgressDrawable(getResources().getDrawable(R.drawable.zamansayaci));
        RelativeLayout.LayoutParams zamansayaciparams2 = new RelativeLayout.LayoutParams(sayacwidth, sayacwidth);
        zamansayaciparams2.setMargins(width-sayacwidth-((sayacwidth-photo_width)/2), photo2_top-((sayacwidth-photo_width)/2), 0, 0);
        Oyuncu2ZamanProgress.setLayoutParams(zamansayaciparams2);
        Oyuncu2ZamanProgress.setMax(0);
        Oyuncu2ZamanProgress.setProgress(0);
        Oyuncu2ZamanProgress.setVisibility(View.INVISIBLE);
        Ekran.addView(Oyuncu2ZamanProgress);

        Oyuncu2ZamanProgressTotal = new ProgressBar(MainActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        Oyuncu2ZamanProgressTotal.setProgressDrawable(getResources().getDrawable(R.drawable.zamansayacitotal));
        RelativeLayout.LayoutParams zamansayaciparams2total = new RelativeLayout.LayoutParams(photo_width, photo_width);
        zamansayaciparams2total.setMargins(width-sayacwidth-((sayacwidth-photo_width)/2)+((sayacwidth-photo_width)/2), photo2_top-((sayacwidth-photo_width)/2)+((sayacwidth-photo_width)/2), 0, 0);
        Oyuncu2ZamanProgressTotal.setLayoutParams(zamansayaciparams2total);
        Oyuncu2ZamanProgressTotal.setMax(0);
        Oyuncu2ZamanProgressTotal.setProgress(0);
        Ekran.addView(Oyuncu2ZamanProgressTotal);

        Oyuncu2TotalZamanText = new TextView(MainActivity.this);
        RelativeLayout.LayoutParams zamansayacitotaltextparams2 = new RelativeLayout.LayoutParams(photo_width, photo_width);
        zamansayacitotaltextparams2.setMargins(width-sayacwidth-((sayacwidth-photo_width)/2)+((sayacwidth-photo_width)/2), photo2_top-((sayacwidth-photo_width)/2)+((sayacwidth-photo_width)/2), 0, 0);
        Oyuncu2TotalZamanText.setSingleLine();
        Oyuncu2TotalZamanText.setLayoutParams(zamansayacitotaltextparams2);
        Oyuncu2TotalZamanText.setGravity(Gravity.CENTER);
        Oyuncu2TotalZamanText.setTextColor(Color.WHITE);
        Oyuncu2TotalZamanText.setText(DateUtils.formatElapsedTime(Oyuncu2TimeTotal));
        Ekran.addView(Oyuncu2TotalZamanText);
        Oyuncu2TotalZamanText.bringToFront();




        // Bars start open; in landscape they close automatically after 2 s, while in portrait they
        // stay open until touched.
        if(!getScreenOrientation().equals("portrait")) {
            handlerOyuncuBarKapat.postDelayed(runnableOyuncuBarKapat, 2000);
        }

        // Starts the clock loop now that the progress bars exist.
        handlerGeriSayim.postDelayed(runnableGeriSayim, gerisayiminterval);

        KullaniciBilgileriHazir=1;

    }

    /**
     * Returns a new 128x128 ARGB bitmap holding the source image scaled to fill it and clipped to
     * a circle centred at (63.5, 63.5) with radius 64; areas outside the circle stay transparent.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = 128;
        int targetHeight = 128;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight,Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),
                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        canvas.clipPath(path);
        // The source rectangle is the whole input bitmap, so non-square photos are stretched to
        // the square before clipping.
        canvas.drawBitmap(scaleBitmapImage,
                new Rect(0, 0, scaleBitmapImage.getWidth(),
                        scaleBitmapImage.getHeight()),
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }

    /**
     * On its first call creates the player bars, the drag shadow and 64 square views; on every
     * call it requests the player profiles while either name is still empty and dismisses the
     * loading spinner. TaslariDiz calls it at the start of each redraw.
     */
    public void TahtayiHazirla(){
        if(TahtaHazir==0) {
            TahtaHazir=1;

            KullaniciBilgileriniHazirla();

            params = new RelativeLayout.LayoutParams(tw, tw);

            Shadow = new ImageView(MainActivity.this);

            Shadow.setVisibility(View.INVISIBLE);
            Shadow.setImageResource(R.drawable.shadow);
            Ekran.addView(Shadow);

            Tahta = new FrameLayout[64];

            // board squares use their index (0..63) as view id
            for( int i=0; i<64; i++ )
            {
                Tahta[i] = new FrameLayout(MainActivity.this);
                // Square colours alternate because row plus index has the same parity as row plus
                // column. Example: i=0 gives 0 (light), i=1 gives 1 (dark), i=8 gives 9 (dark),
                // i=9 gives 10 (light).
                if((i/8+i)%2 ==0){
                    Tahta[i].setBackgroundColor(Color.parseColor("#DCBA65"));
                }else{
                    Tahta[i].setBackgroundColor(Color.parseColor("#6D5E40"));
                }
                RelativeLayout.LayoutParams paramsx = new RelativeLayout.LayoutParams(tw, tw);

                // Squares are absolutely positioned in Ekran through margins, not by any layout
                // rule.
                paramsx.setMargins(TasX[i], TasY[i], 0, 0);
                Tahta[i].setLayoutParams(paramsx);

                Tahta[i].setId(i);
                Ekran.addView(Tahta[i]);
            }

        }



        // Repeats the profile request on every redraw until both names are filled, so one failed
        // request is retried on the next poll.
        if(Oyuncu1AdiAlani.getText().equals("") || Oyuncu2AdiAlani.getText().equals("")) {
            KisiselBilgileriSunucudanAl();
        }

        if(Yukleniyor.isShowing()){
            Yukleniyor.dismiss();
        }

    }

    /**
     * Redraws the board from the server's JSON array of 64 piece codes: mirrors it for the "S"
     * side, recomputes threats, checks for game end, syncs the piece views with Dizilim, and adds
     * icons for newly captured pieces. Called from Yenile on the UI thread with the "g" field.
     */
    public void TaslariDiz(String taslistesi){

        // The whole redraw is skipped while the promotion dialog is open; its dismiss listener
        // calls Yenile, which redraws afterwards.
        if(!tassecimialert.isShowing()) {

            TahtayiHazirla();

            try {
                // For "B" the server order is kept; otherwise square i takes server square 63-i,
                // which turns the board so the local side is always at the bottom.
                JSONArray taslistesiarr = new JSONArray(taslistesi);
                for(int i=0;i<taslistesiarr.length();i++){
                    if(Oyuncu1Rengi.equals("B")) {
                        Dizilim[i] = taslistesiarr.getInt(i);
                    }else{
                        Dizilim[i] = taslistesiarr.getInt((63-i));
                    }
                }
            }catch(JSONException e){
            }

            // Threat data must be rebuilt from the new position before OyunBittiKontrolu, which
            // relies on RakipSahCekti and the opponent square lists.
            RakipOyunBilgileriniHazirla(Dizilim);
            OyunBittiKontrolu();

            // piece views use square index + 100 as view id
            Taslar = new ImageView[64];
            for( int i=0; i<64; i++ )
            {
                // A one-character code is 0, an empty square; any view still carrying this
                // square's id is removed, which also clears a piece that moved away.
                if((Dizilim[i]+"").length()==1){
                    if(findViewById(i+100)!=null){
                        Ekran.removeView(findViewById(i+100));
                    }
                }else if(findViewById(i + 100)==null){

                    Taslar[i] = new ImageView(MainActivity.this);
                    RelativeLayout.LayoutParams paramsxx = new RelativeLayout.LayoutParams(tw, tw);
                    paramsxx.setMargins(TasX[i], TasY[i], 0, 0);
                    Taslar[i].setLayoutParams(paramsxx);

                    // Code digits are read from its decimal text: tens digit colour, units digit
                    // type. Example: 26 gives colour 2 and type 6, so the name is "p"+"b" = "pb".
                    int TasTipiInt = Integer.parseInt(((Dizilim[i] + "").charAt(1)) + "");
                    int TasRengiInt = Integer.parseInt(((Dizilim[i] + "").charAt(0)) + "");

                    String TasTipi = "";

                    if (TasTipiInt == 1) {
                        TasTipi = "k";
                    } else if (TasTipiInt == 2) {
                        TasTipi = "a";
                    } else if (TasTipiInt == 3) {
                        TasTipi = "f";
                    } else if (TasTipiInt == 4) {
                        TasTipi = "v";
                    } else if (TasTipiInt == 5) {
                        TasTipi = "s";
                    } else if (TasTipiInt == 6) {
                        TasTipi = "p";
                    }

                    String TasRengi = "";

                    if (TasRengiInt == 1) {
                        TasRengi = "s";
                    } else {
                        TasRengi = "b";
                    }

                    // The drawable is looked up by name at run time; an unknown name yields
                    // resource id 0 and the view shows no image.
                    int res = getResources().getIdentifier(TasTipi + TasRengi, "drawable", getPackageName());
                    Taslar[i].setImageResource(res);

                    // The piece standing on SonOynananTas gets the tasgolge background; any other
                    // piece has its background cleared so an older highlight disappears.
                    if(Integer.parseInt(SonOynananTas)==i) {
                        Taslar[i].setBackgroundResource(R.drawable.tasgolge);
                    }else{
                        Taslar[i].setBackgroundResource(0);
                    }
                    Taslar[i].setId(i + 100);
                    Taslar[i].setOnTouchListener(this);

                    Ekran.addView(Taslar[i]);

                }else{

                    // Existing view: only its margins, image and highlight are refreshed, except
                    // for the piece under the user's finger.
                    if (DokululanTasID != i) {

                        Taslar[i] = (ImageView) findViewById(i + 100);
                        RelativeLayout.LayoutParams paramsxx = new RelativeLayout.LayoutParams(tw, tw);
                        paramsxx.setMargins(TasX[i], TasY[i], 0, 0);
                        Taslar[i].setLayoutParams(paramsxx);

                        int TasTipiInt = Integer.parseInt(((Dizilim[i] + "").charAt(1)) + "");
                        int TasRengiInt = Integer.parseInt(((Dizilim[i] + "").charAt(0)) + "");

                        String TasTipi = "";

                        if (TasTipiInt == 1) {
                            TasTipi = "k";
                        } else if (TasTipiInt == 2) {
                            TasTipi = "a";
                        } else if (TasTipiInt == 3) {
                            TasTipi = "f";
                        } else if (TasTipiInt == 4) {
                            TasTipi = "v";
                        } else if (TasTipiInt == 5) {
                            TasTipi = "s";
                        } else if (TasTipiInt == 6) {
                            TasTipi = "p";
                        }

                        String TasRengi = "";
                        if (TasRengiInt == 1) {
                            TasRengi = "s";
                        } else {
                            TasRengi = "b";
                        }

                        int res = getResources().getIdentifier(TasTipi + TasRengi, "drawable", getPackageName());

                        Taslar[i].setImageResource(res);

                        if(Integer.parseInt(SonOynananTas)==i) {
                            Taslar[i].setBackgroundResource(R.drawable.tasgolge);
                        }else{
                            Taslar[i].setBackgroundResource(0);
                        }
                        Taslar[i].setId(i + 100);
                        Taslar[i].setOnTouchListener(this);

                    }
                }
            }

            // Only captures added since the last redraw are drawn. Example: previous ",16," splits
            // to ["", "16"] (length 2), current ",16,13," to ["", "16", "13"] (length 3), so
            // ilki=2 and only "13" gets an icon; a first list of "," starts at 0, and an unchanged
            // or shorter list draws nothing.
            String[] Oyuncu1YedigiArr = Oyuncu1Yedigi.split(",");
            String[] Oyuncu1OncekiYedigiArr = Oyuncu1OncekiYedigi.split(",");

            int ilki = Oyuncu1YedigiArr.length;
            if(Oyuncu1OncekiYedigi.equals(",")){
                ilki=0;
            }else if(Oyuncu1YedigiArr.length>Oyuncu1OncekiYedigiArr.length){
                ilki=Oyuncu1YedigiArr.length-(Oyuncu1YedigiArr.length-Oyuncu1OncekiYedigiArr.length);
            }

            for(int i=ilki;i<Oyuncu1YedigiArr.length;i++){
                if(!Oyuncu1YedigiArr[i].equals("")) {
                    // Each icon is photo2_top*4/5 pixels square and advances by half that size, so
                    // neighbouring icons overlap by half.
                    siranoleft1++;
                    ImageView yedigitas = new ImageView(MainActivity.this);
                    RelativeLayout.LayoutParams ydgtasparams = new RelativeLayout.LayoutParams(photo2_top*4/5, photo2_top*4/5);
                    // Player 1's captures go along the row just below the board in portrait, or up
                    // the column just right of the board from the bottom in landscape.
                    if(getScreenOrientation().equals("portrait")){
                        ydgtasparams.setMargins((siranoleft1)*(photo2_top*4/10), tt+tw*8, 0, 0);
                    }else{
                        ydgtasparams.setMargins(tl+tw*8, height-((siranoleft1+2)*(photo2_top*4/10)), 0, 0);
                    }

                    yedigitas.setLayoutParams(ydgtasparams);

                    int TasTipiInt = Integer.parseInt(((Oyuncu1YedigiArr[i]+"").charAt(1))+"");
                    int TasRengiInt = Integer.parseInt(((Oyuncu1YedigiArr[i]+"").charAt(0))+"");

                    String TasTipi = "";
                    if(TasTipiInt==1){
                        TasTipi = "k";
                    }else if(TasTipiInt==2){
                        TasTipi = "a";
                    }else if(TasTipiInt==3){
                        TasTipi = "f";
                    }else if(TasTipiInt==4){
                        TasTipi = "v";
                    }else if(TasTipiInt==5){
                        TasTipi = "s";
                    }else if(TasTipiInt==6){
                        TasTipi = "p";
                    }

                    String TasRengi = "";
                    if(TasRengiInt==1){
                        TasRengi = "s";
                    }else{
                        TasRengi = "b";
                    }
                    int res = getResources().getIdentifier(TasTipi+TasRengi, "drawable", getPackageName());
                    yedigitas.setImageResource(res);

                    Ekran.addView(yedigitas);
                }
            }

            // Remembering the drawn list is what keeps the next redraw from duplicating icons.
            Oyuncu1OncekiYedigi=Oyuncu1Yedigi;


            String[] Oyuncu2YedigiArr = Oyuncu2Yedigi.split(",");
            String[] Oyuncu2OncekiYedigiArr = Oyuncu2OncekiYedigi.split(",");

            int ilki2 = Oyuncu2YedigiArr.length;
            if(Oyuncu2OncekiYedigi.equals(",")){
                ilki2=0;
            }else if(Oyuncu2YedigiArr.length>Oyuncu2OncekiYedigiArr.length){
                ilki2=Oyuncu2YedigiArr.length-(Oyuncu2YedigiArr.length-Oyuncu2OncekiYedigiArr.length);
            }

            // Player 2's captures are placed on the opposite side: above the board in portrait,
            // left of the board from the top in landscape.
            for(int i=ilki2;i<Oyuncu2YedigiArr.length;i++) {
                if (!Oyuncu2YedigiArr[i].equals("")) {
                    siranoleft2++;
                    ImageView yedigitas2 = new ImageView(MainActivity.this);
                    RelativeLayout.LayoutParams ydgtasparams = new RelativeLayout.LayoutParams(photo2_top*4/5, photo2_top*4/5);
                    if(getScreenOrientation().equals("portrait")){
                        ydgtasparams.setMargins(((siranoleft2)*(photo2_top*4/10)), tt-(photo2_top*4/5), 0, 0);
                    }else{
                        ydgtasparams.setMargins(tl-(photo2_top*4/5), ((siranoleft2)*(photo2_top*4/10)), 0, 0);
                    }
                    yedigitas2.setLayoutParams(ydgtasparams);

                    int TasTipiInt = Integer.parseInt(((Oyuncu2YedigiArr[i] + "").charAt(1)) + "");
                    int TasRengiInt = Integer.parseInt(((Oyuncu2YedigiArr[i] + "").charAt(0)) + "");

                    String TasTipi = "";
                    if (TasTipiInt == 1) {
                        TasTipi = "k";
                    } else if (TasTipiInt == 2) {
                        TasTipi = "a";
                    } else if (TasTipiInt == 3) {
                        TasTipi = "f";
                    } else if (TasTipiInt == 4) {
                        TasTipi = "v";
                    } else if (TasTipiInt == 5) {
                        TasTipi = "s";
                    } else if (TasTipiInt == 6) {
                        TasTipi = "p";
                    }

                    String TasRengi = "";
                    if (TasRengiInt == 1) {
                        TasRengi = "s";
                    } else {
                        TasRengi = "b";
                    }

                    int res = getResources().getIdentifier(TasTipi + TasRengi, "drawable", getPackageName());
                    yedigitas2.setImageResource(res);

                    Ekran.addView(yedigitas2);
                }
            }

            // Same bookkeeping for player 2's list.
            Oyuncu2OncekiYedigi=Oyuncu2Yedigi;



        }

    }

    /**
     * Drag-and-drop for the local player's pieces. DOWN asks for legal targets and highlights
     * them, MOVE makes the piece and a shadow follow the finger, UP snaps to the square under the
     * finger and either plays the move or returns the piece. It always returns true, so events on
     * piece views are consumed even when ignored.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Pieces carry id square+100, so square = id-100; ids below 100 are squares and never pass
        // the test below.
        int ViewsID = v.getId();

        // Work is done on a copy so the local move bookkeeping below does not change Dizilim
        // before the server confirms.
        final int[] DizilimFinal = Dizilim.clone();

        // Raw screen coordinates are used throughout and compared with layout margins, so
        // positions assume Ekran starts at the screen origin.
        int  X = (int) event.getRawX();
        int  Y = (int) event.getRawY();

        // Input is accepted only for a two-digit code on that square, on the local player's turn,
        // and while the game is neither over nor ending.
        if(ViewsID>=100 && ViewsID<=163 && (DizilimFinal[(ViewsID-100)]+"").length()==2 && Oyuncu1Rengi.equals(SiraKimde) && oyunbitti!=1 && OyunBitiyor!=1){
            int TasRengiInt = Integer.parseInt((DizilimFinal[(ViewsID-100)]+"").charAt(0)+"");

            // pieces of the opponent's colour cannot be dragged
            if((TasRengiInt!=1 || Oyuncu1Rengi!="B") && (TasRengiInt!=2 || Oyuncu1Rengi!="S")){

                // Brought to the front so the dragged piece draws above other pieces and squares.
                v.bringToFront();

                switch(event.getAction()){

                    case MotionEvent.ACTION_DOWN:{

                        DokululanTasID = ViewsID-100;

                        // Candidate targets from the move generator are filtered through
                        // OynanmayacaklariCikar, which drops any target that would leave the local
                        // piece on SahiminYeri attacked.
                        Isaretlenecekler = hareketalani.Listele(Oyuncu1RengiInt, ViewsID, DizilimFinal, KisaRok, UzunRok, "normal", RakipSahCekti, RakibinOynayabilecegiBosAlanlar, SonOynananTas, SonOynananTasEskiYeri);
                        Isaretlenecekler = OynanmayacaklariCikar(DizilimFinal, ViewsID-100, Isaretlenecekler);

                        // No legal target: the touch is consumed and nothing is highlighted or
                        // dragged; MOVE then also does nothing because Isaretlenecekler is ",".
                        if(Isaretlenecekler.equals(",")){
                            return true;
                        }else{

                            // The shadow is twice the square size and centred on the finger.
                            RelativeLayout.LayoutParams paramsshadow0 = new RelativeLayout.LayoutParams((tw*2), (tw*2));
                            paramsshadow0.setMargins(X-tw, Y-tw, 0, 0);
                            Shadow.setLayoutParams(paramsshadow0);

                            Shadow.setVisibility(View.VISIBLE);
                            Shadow.bringToFront();


                            Isaretle(v, Isaretlenecekler, 1);

                            break;
                        }

                    }



                    // Snap to the square under the finger. Example tl=0, tt=345, tw=135, finger at
                    // (300, 700): column (300-0)/135=2, row (700-345)/135=2, so SonX=270, SonY=615
                    // and TasNo=2*8+2=18.
                    case MotionEvent.ACTION_UP:

                        int SonX = (X-tl)/tw;
                        int SonY = (Y-tt)/tw;
                        SonX=tl+(SonX*tw);
                        SonY=tt+(SonY*tw);

                        int TasNo = ((SonY-tt)/tw*8)+((SonX-tl)/tw);


                        // Dropping back on the starting square, or any drop when it is not the
                        // local turn, just returns the piece to its square.
                        if(Oyuncu1Rengi.equals(SiraKimde) && TasNo!=(ViewsID-100)){

                            RelativeLayout.LayoutParams paramsshadow2 = new RelativeLayout.LayoutParams((tw*2), (tw*2));
                            paramsshadow2.setMargins(0,0, 0, 0);
                            Shadow.setLayoutParams(paramsshadow2);
                            Shadow.setVisibility(View.INVISIBLE);

                            // Only highlighted targets are accepted; any other drop restores the
                            // piece's margins.
                            if(Isaretlenecekler.contains(","+TasNo+",")){

                            // A captured piece's view is removed at once instead of waiting for
                            // the next redraw.
                            if(DizilimFinal[TasNo]>0){
                                Ekran.removeView(findViewById(TasNo+100));
                            }

                            // a pawn reaching the last rank is promoted
                            if(TasNo>=0 && TasNo<=7 && Integer.parseInt((DizilimFinal[(ViewsID-100)]+"").charAt(1)+"")==6){
                                // Promotion opens the piece-choice dialog, which sends the move
                                // itself; every other move is sent at once with promotion code 0.
                                PiyonDegistir((ViewsID-100), TasNo);
                            }else{
                                Oyna((ViewsID - 100), TasNo,0);
                            }

                            // The view is moved and re-tagged with the new square id so the next
                            // TaslariDiz finds it there; if the server rejects the move, the next
                            // redraw corrects it.
                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(tw, tw);
                            DizilimFinal[TasNo]=DizilimFinal[(ViewsID-100)];
                            DizilimFinal[(ViewsID-100)]=0;
                            v.setId(TasNo+100);
                            params2.setMargins(SonX, SonY, 0, 0);
                            v.setLayoutParams(params2);

                            }else{
                                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(tw, tw);
                                params2.setMargins(TasX[(ViewsID-100)], TasY[(ViewsID-100)], 0, 0);
                                v.setLayoutParams(params2);
                            }

                        }else{
                            RelativeLayout.LayoutParams paramsshadow2 = new RelativeLayout.LayoutParams((tw*2), (tw*2));
                            paramsshadow2.setMargins(0,0, 0, 0);
                            Shadow.setLayoutParams(paramsshadow2);
                            Shadow.setVisibility(View.INVISIBLE);

                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(tw, tw);
                            params2.setMargins(TasX[(ViewsID-100)], TasY[(ViewsID-100)], 0, 0);
                            v.setLayoutParams(params2);
                        }

                        // Highlights are cleared and drag state reset on every UP, whatever the
                        // outcome.
                        Isaretle(v, Isaretlenecekler, 0);
                        Isaretlenecekler = ",";
                        DokululanTasID=-1;

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Marks the piece as dragged so a poll during the drag leaves its position
                        // alone.
                        DokululanTasID = ViewsID-100;

                        if(!Isaretlenecekler.equals(",")) {
                            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(tw, tw);
                            params1.setMargins(X - (tw / 2), Y - (tw / 2), 0, 0);
                            v.setLayoutParams(params1);

                            RelativeLayout.LayoutParams paramsshadow1 = new RelativeLayout.LayoutParams((tw*2), (tw*2));
                            paramsshadow1.setMargins(X-tw, Y-tw, 0, 0);
                            Shadow.setLayoutParams(paramsshadow1);

                            // Near the right or bottom edge the shadow bitmap is cropped by how
                            // far the finger is inside the last square. Example width 1080, tw
                            // 135: cropping starts past x=878; at x=1000 fark=1000-945=55 px are
                            // cut. Away from the edges the full image is restored.
                            if(X>width-(tw*3/2)){
                                int fark = X-(width-tw);

                                if(fark>0) {
                                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.shadow);
                                    Bitmap resizedbitmap1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() - fark, bmp.getHeight());
                                    Shadow.setImageBitmap(resizedbitmap1);
                                }
                            }else if(Y>height-(tw*3/2)){
                                int fark = Y-(height-tw);

                                if(fark>0) {
                                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.shadow);
                                    Bitmap resizedbitmap1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight() - fark);
                                    Shadow.setImageBitmap(resizedbitmap1);
                                }
                            }else{
                                Shadow.setImageResource(R.drawable.shadow);
                            }

                            Shadow.setVisibility(View.VISIBLE);
                            Shadow.bringToFront();
                        }

                        break;
                }

            }
        }
        return true;
    }

    /**
     * Highlights (IslemTipi 1, green foreground) or clears (IslemTipi 0) each square in a
     * comma-separated list, finding each square view by its id, which equals its index; empty
     * entries from leading or trailing commas are skipped.
     */
    public void Isaretle(View v, String Isaretlenenler,int IslemTipi){

        String IsaretlenenlerArray[] = Isaretlenenler.split(",");

        if(IslemTipi==0){
            for(int i=0;i<IsaretlenenlerArray.length;i++) {
                if(IsaretlenenlerArray[i].length()>0) {
                    FrameLayout TahtaKaresi = (FrameLayout) findViewById(Integer.parseInt(IsaretlenenlerArray[i]));
                    TahtaKaresi.setForeground(null);
                    if(findViewById(Integer.parseInt(IsaretlenenlerArray[i])+100)!=null) {
                    }
                }
            }
        }else{
            for(int i=0;i<IsaretlenenlerArray.length;i++) {
                if(IsaretlenenlerArray[i].length()>0) {
                    FrameLayout TahtaKaresi = (FrameLayout) findViewById(Integer.parseInt(IsaretlenenlerArray[i]));
                    TahtaKaresi.setForeground(getResources().getDrawable(R.drawable.green));
                    if(findViewById(Integer.parseInt(IsaretlenenlerArray[i])+100)!=null) {
                    }
                }
            }
        }
    }

    /**
     * Rebuilds opponent-threat data from a position: finds SahiminYeri, lists opponent squares,
     * collects every square those pieces attack through hareketalani.TehditAlaniListele, splits
     * them into occupied and empty squares, and sets RakipSahCekti. The input array is cloned and
     * not changed.
     */
    public void RakipOyunBilgileriniHazirla(int[] dzlm){

        int[] DizilimTemp2 =dzlm.clone();

        for(int i=0;i<DizilimTemp2.length;i++) {
            // The searched code is the local colour digit followed by 5. Example: colour 2 gives
            // 25. If no square matches, SahiminYeri keeps its previous value.
            if (DizilimTemp2[i] == Integer.parseInt(Oyuncu1RengiInt + "5")) {
                SahiminYeri = i;
            }
        }

        RakipTaslarininYeri=",";
        for(int n=0; n<=63; n++){

            // The first character of an empty square's "0" never equals 1 or 2, so only opponent
            // pieces are listed.
            if(Integer.parseInt(((DizilimTemp2[n]+"").charAt(0))+"")==Oyuncu2RengiInt) {
                RakipTaslarininYeri=RakipTaslarininYeri+n+",";
            }
        }

        SahimiTehditEdenTaslar=",";
        String RakipTaslarininTehditEttigiKarelerStr="";

        String[] RakipTaslarininYeriArr = RakipTaslarininYeri.split(",");
        for(int n=0; n<RakipTaslarininYeriArr.length; n++) {

            if (!RakipTaslarininYeriArr[n].equals("") && RakipTaslarininYeriArr[n]!=null) {

                // Each result is a comma-wrapped list, so concatenating them leaves runs like
                // ",3,,5," that the later split turns into empty entries, which are skipped.
                String hrktaln = hareketalani.TehditAlaniListele(Integer.parseInt(RakipTaslarininYeriArr[n])+100, dzlm, "tehdit");

                RakipTaslarininTehditEttigiKarelerStr=RakipTaslarininTehditEttigiKarelerStr+hrktaln;

                // An opponent piece whose threat list contains SahiminYeri is recorded as
                // attacking it.
                if(hrktaln.contains(	","+SahiminYeri+","))
                {
                    SahimiTehditEdenTaslar=SahimiTehditEdenTaslar+RakipTaslarininYeriArr[n]+",";
                }
            }
        }

        RakiptenDolayiOynanmayacakKareler="";
        RakibinYiyebilecegiTaslar=",";
        RakibinOynayabilecegiBosAlanlar=",";
        String[] RakipTaslarininTehditEttigiKarelerArr = RakipTaslarininTehditEttigiKarelerStr.split(",");
        // A square attacked by several pieces appears several times in each list built here; the
        // lists are only used for contains() checks, where duplicates do no harm.
        for(int n=0; n<RakipTaslarininTehditEttigiKarelerArr.length; n++) {

            if(!RakipTaslarininTehditEttigiKarelerArr[n].equals("") && RakipTaslarininTehditEttigiKarelerArr[n]!=null){

                if(DizilimTemp2[Integer.parseInt(RakipTaslarininTehditEttigiKarelerArr[n])]!=0){
                    RakibinYiyebilecegiTaslar = RakibinYiyebilecegiTaslar+ Integer.parseInt(RakipTaslarininTehditEttigiKarelerArr[n]) +",";
                }else{
                    RakibinOynayabilecegiBosAlanlar = RakibinOynayabilecegiBosAlanlar + Integer.parseInt(RakipTaslarininTehditEttigiKarelerArr[n]) +",";
                }

                RakiptenDolayiOynanmayacakKareler = RakiptenDolayiOynanmayacakKareler+Integer.parseInt(RakipTaslarininTehditEttigiKarelerArr[n])+",";

            }

        }

        // Check is detected by the square SahiminYeri appearing among attacked occupied squares.
        if(RakibinYiyebilecegiTaslar.contains(","+SahiminYeri+",")){
            RakipSahCekti=1;
        }else{
            RakipSahCekti=0;
        }
    }

    /**
     * Removes from a candidate list each target square that would leave the local piece on
     * SahiminYeri attacked. For each target it plays the move on a copy of the board, recomputes
     * every remaining opponent piece's threats, and deletes the target if any threat list contains
     * the square of that piece after the move. Returns the filtered comma-wrapped list, "," when
     * nothing remains.
     */
    public String OynanmayacaklariCikar(int[] dzlm, int tasid, String isrtlenlr){
        String IsaretlenenlerYeni;

        IsaretlenenlerYeni =isrtlenlr;

        String IsaretleneceklerArr[]=isrtlenlr.split(",");

        for(int m=0; m<IsaretleneceklerArr.length; m++) {
            if (!IsaretleneceklerArr[m].equals("")) {

                // Each target gets its own fresh copy so simulated moves do not build on each
                // other.
                int[] DizilimTemp2 =dzlm.clone();
                DizilimTemp2[Integer.parseInt(IsaretleneceklerArr[m])] = DizilimTemp2[tasid];
                DizilimTemp2[tasid] = 0;

                String RakipTaslarininTehditEttigiKarelerStr="";

                // An opponent piece standing on the target square counts as captured in the
                // simulation, so its attacks are left out.
                String[] RakipTaslarininYeriArr = RakipTaslarininYeri.replace(","+IsaretleneceklerArr[m]+",",",").split(",");
                for(int n=0; n<RakipTaslarininYeriArr.length; n++) {
                    if (!RakipTaslarininYeriArr[n].equals("") && RakipTaslarininYeriArr[n]!=null) {

                        String hrktaln = hareketalani.TehditAlaniListele(Integer.parseInt(RakipTaslarininYeriArr[n]) + 100, DizilimTemp2, "tehdit");
                        RakipTaslarininTehditEttigiKarelerStr = RakipTaslarininTehditEttigiKarelerStr + hrktaln;

                        // When the moving piece is the one on SahiminYeri, its new square is the
                        // one that must stay unattacked.
                        int SahiminYeriTemp=SahiminYeri;
                        if(tasid==SahiminYeri){
                           SahiminYeriTemp=Integer.parseInt(IsaretleneceklerArr[m]);
                        }

                        if (hrktaln.contains("," + SahiminYeriTemp + ",")) {
                            // Removal is by exact ",n," match, so removing square 3 cannot touch
                            // 13 or 30.
                            IsaretlenenlerYeni = IsaretlenenlerYeni.replace("," + Integer.parseInt(IsaretleneceklerArr[m]) + ",", ",");
                        }

                    }
                }

            }
        }

        return IsaretlenenlerYeni;
    }

    /**
     * Reads the whole stream line by line, ending each line with "\n", and always closes the
     * stream. On an IOException it returns what was read so far.
     */
    private static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * Opens a GET with 20 s connect and read timeouts and returns a buffered body stream only for
     * HTTP 200; any other status or any exception gives null, so every caller checks for null
     * before reading.
     */
    public InputStream getInputStreamFromUrl(String url) {
        InputStream content = null;
        try {
            URL urlx = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlx.openConnection();
            conn.setConnectTimeout(2000 * 10);
            conn.setReadTimeout(2000 * 10);
            conn.setRequestMethod("GET");

            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                content = new BufferedInputStream(conn.getInputStream());
            }else{
                conn.disconnect();
            }
        } catch (Exception e) {
        }
        return content;
    }

    /**
     * Starts one background poll of the game state unless a poll is already running, a move is
     * being sent, or the game is over. The response is handled on the UI thread: it sets colours,
     * clocks, captures, turn and result fields, shows a draw offer or the game-over dialog when
     * due, and redraws through TaslariDiz. Being synchronized only serialises the check-and-set of
     * Yenileniyor between callers.
     */
    public synchronized void Yenile() {
        if(Yenileniyor==0 && Oynaniyor==0 && Winner.length()==0 && oyunbitti==0){
            Yenileniyor=1;
            new Thread(new Runnable() {
                public void run() {
                    // The current time in milliseconds is added as a parameter so each request URL
                    // is different.
                    String url = "https://boardgame.example/chess/game.php?u=" + kullaniciadi + "&gid=" + MasaID + "&utsm=" + System.currentTimeMillis();
                    InputStream strm2 = getInputStreamFromUrl(url);

                    if(strm2!=null) {
                        final String sonuc2 = convertStreamToString(strm2);
                        sonuc2global=sonuc2;
                        // Nothing is posted to the UI thread once the activity is finishing,
                        // because the handler code touches its views.
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The flags are checked again on the UI thread because a move
                                    // or game end may have happened while the request ran; a
                                    // response lacking the expected keys is dropped without
                                    // parsing.
                                    if (Oynaniyor == 0 && sonuc2.contains("sonuc") && sonuc2.contains("g") && oyunbitti==0) {
                                        try {
                                            final JSONObject obj = new JSONObject(sonuc2);
                                            if (obj.getString("sonuc").toString().equals("ok")) {

                                                // The local player's colour comes from which slot
                                                // names them: "w" maps to "B" with colour digit 2
                                                // and the white-side fields, "b" to "S" with digit 1
                                                // and the black-side fields. If neither matches,
                                                // only the shared fields below are applied.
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

                                                    // nudge the local countdown speed towards the server's clock
                                                    if(Oyuncu1Time>0 && Integer.parseInt(obj.getString("wt").toString())>0 && Oyuncu1Rengi.equals(obj.getString("sk").toString())){
                                                        // Local clock ahead of the server means the local
                                                        // countdown is too fast, so ticks are lengthened.
                                                        // Example: server says 32 s left, local shows 30, so
                                                        // the interval goes from 1000 to 1050 ms, capped at
                                                        // 1200; server 28 gives 950, floored at 800.
                                                        if(Integer.parseInt(obj.getString("wt").toString())>Oyuncu1Time){
                                                            if(gerisayiminterval<1200) {
                                                                gerisayiminterval = gerisayiminterval + 50;
                                                            }
                                                        }else if(Integer.parseInt(obj.getString("wt").toString())<Oyuncu1Time) {
                                                            if(gerisayiminterval>800) {
                                                                gerisayiminterval = gerisayiminterval - 50;
                                                            }
                                                        }else{
                                                            gerisayiminterval=1000;
                                                        }
                                                    }else{
                                                        // When the local value is 0 or it is not this side's
                                                        // turn, the server's per-move and total times are
                                                        // copied directly.
                                                        Oyuncu1Time=Integer.parseInt(obj.getString("wt").toString());
                                                        Oyuncu1TimeTotal=Integer.parseInt(obj.getString("wtt").toString());
                                                    }

                                                    if(Oyuncu2Time>0 && Integer.parseInt(obj.getString("bt").toString())>0 && Oyuncu2Rengi.equals(obj.getString("sk").toString())){
                                                        if(Integer.parseInt(obj.getString("bt").toString())>Oyuncu2Time){
                                                            if(gerisayiminterval<1200) {
                                                                gerisayiminterval = gerisayiminterval + 50;
                                                            }
                                                        }else if(Integer.parseInt(obj.getString("bt").toString())<Oyuncu2Time) {
                                                            if(gerisayiminterval>800) {
                                                                gerisayiminterval = gerisayiminterval - 50;
                                                            }
                                                        }else{
                                                            gerisayiminterval=1000;
                                                        }
                                                    }else{
                                                        Oyuncu2Time=Integer.parseInt(obj.getString("bt").toString());
                                                        Oyuncu2TimeTotal=Integer.parseInt(obj.getString("btt").toString());
                                                    }

                                                    // Captured lists are swapped so Oyuncu1Yedigi always
                                                    // holds the local player's captures whichever colour
                                                    // they play.
                                                    Oyuncu1Yedigi=obj.getString("wy").toString();
                                                    Oyuncu2Yedigi=obj.getString("by").toString();

                                                }else if(obj.getString("b").toString().equals(kullaniciadi)){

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

                                                    if(Oyuncu1Time>0 && Integer.parseInt(obj.getString("bt").toString())>0 && Oyuncu1Rengi.equals(obj.getString("sk").toString())){
                                                        if(Integer.parseInt(obj.getString("bt").toString())>Oyuncu1Time){
                                                            if(gerisayiminterval<1200) {
                                                                gerisayiminterval = gerisayiminterval + 50;
                                                            }
                                                        }else if(Integer.parseInt(obj.getString("bt").toString())<Oyuncu1Time) {
                                                            if(gerisayiminterval>800) {
                                                                gerisayiminterval = gerisayiminterval - 50;
                                                            }
                                                        }else{
                                                            gerisayiminterval=1000;
                                                        }
                                                    }else{
                                                        Oyuncu1Time=Integer.parseInt(obj.getString("bt").toString());
                                                        Oyuncu1TimeTotal=Integer.parseInt(obj.getString("btt").toString());
                                                    }

                                                    if(Oyuncu2Time>0 && Integer.parseInt(obj.getString("wt").toString())>0 && Oyuncu2Rengi.equals(obj.getString("sk").toString())){
                                                        if(Integer.parseInt(obj.getString("wt").toString())>Oyuncu2Time){
                                                            if(gerisayiminterval<1200) {
                                                                gerisayiminterval = gerisayiminterval + 50;
                                                            }
                                                        }else if(Integer.parseInt(obj.getString("wt").toString())<Oyuncu2Time) {
                                                            if(gerisayiminterval>800) {
                                                                gerisayiminterval = gerisayiminterval - 50;
                                                            }
                                                        }else{
                                                            gerisayiminterval=1000;
                                                        }
                                                    }else{
                                                        Oyuncu2Time=Integer.parseInt(obj.getString("wt").toString());
                                                        Oyuncu2TimeTotal=Integer.parseInt(obj.getString("wtt").toString());
                                                    }

                                                    Oyuncu1Yedigi=obj.getString("by").toString();
                                                    Oyuncu2Yedigi=obj.getString("wy").toString();
                                                }

                                                // When the turn has just passed to the opponent,
                                                // every square's highlight is cleared so leftover
                                                // green marks from the local move disappear.
                                                if(!SiraKimde.equals(obj.getString("sk").toString()) && Oyuncu2Rengi.equals(obj.getString("sk").toString())){
                                                    for(int i=0; i<64; i++)
                                                    {
                                                        FrameLayout TahtaKaresi = (FrameLayout) findViewById(i);
                                                        if(TahtaKaresi!=null) {
                                                            TahtaKaresi.setForeground(null);
                                                            if (findViewById(i + 100) != null) {
                                                            }
                                                        }
                                                    }
                                                }

                                                // Shared fields: refresh interval, turn, draw flags,
                                                // clock limits and result. A non-empty "wn" ends the
                                                // game.
                                                yenileinterval = Integer.parseInt(obj.getString("rfrsh").toString());
                                                SiraKimde = obj.getString("sk").toString();
                                                WhiteBeraberlik = obj.getString("wber").toString();
                                                BlackBeraberlik = obj.getString("bber").toString();
                                                GameTime = Integer.parseInt(obj.getString("gt").toString());
                                                TimePerSingleGame = Integer.parseInt(obj.getString("tps").toString());
                                                Winner = obj.getString("wn").toString();
                                                if(Winner.length()>0){
                                                    oyunbitti=1;
                                                }


                                                // Clock widgets are refreshed only after
                                                // KullaniciBilgileriniHazirla has built them; on the
                                                // very first response they do not exist yet.
                                                if(KullaniciBilgileriHazir==1) {
                                                    Oyuncu1ZamanProgress.setMax(TimePerSingleGame);
                                                    Oyuncu1ZamanProgress.setProgress(Oyuncu1Time);
                                                    Oyuncu1TotalZamanText.setText(DateUtils.formatElapsedTime(Oyuncu1TimeTotal));
                                                    Oyuncu1ZamanProgressTotal.setMax(GameTime);
                                                    Oyuncu1ZamanProgressTotal.setProgress(Oyuncu1TimeTotal);

                                                    Oyuncu2ZamanProgress.setMax(TimePerSingleGame);
                                                    Oyuncu2ZamanProgress.setProgress(Oyuncu2Time);
                                                    Oyuncu2ZamanProgressTotal.setMax(GameTime);
                                                    Oyuncu2ZamanProgressTotal.setProgress(Oyuncu2TimeTotal);
                                                    Oyuncu2TotalZamanText.setText(DateUtils.formatElapsedTime(Oyuncu2TimeTotal));

                                                    if (SiraKimde.equals(Oyuncu1Rengi)) {
                                                        Oyuncu2ZamanProgress.setVisibility(View.INVISIBLE);
                                                        Oyuncu1ZamanProgress.setVisibility(View.VISIBLE);
                                                    } else if (SiraKimde.equals(Oyuncu2Rengi)) {
                                                        Oyuncu1ZamanProgress.setVisibility(View.INVISIBLE);
                                                        Oyuncu2ZamanProgress.setVisibility(View.VISIBLE);
                                                    }
                                                }

                                                // The offer dialog appears when the opponent's draw
                                                // flag is "1" (for "S" the white flag, for "B" the
                                                // black flag), the bars exist, the dialog is not
                                                // already up and it has not been dismissed for good;
                                                // for "S" it is also held back while a HandShake
                                                // request runs.
                                                if (KullaniciBilgileriHazir == 1 && ((Oyuncu1Rengi.equals("S") && WhiteBeraberlik.equals("1") && HandShakeDevamEdiyor == 0) || (Oyuncu1Rengi.equals("B") && BlackBeraberlik.equals("1"))) && !BeraberlikAlert.isShowing() && BeraberlikGosterme==0){

                                                    if(ExitAlert.isShowing()){
                                                        ExitAlert.dismiss();
                                                    }

                                                    // A new dialog replaces the initial empty one, and
                                                    // the open exit dialog is closed first so both are
                                                    // never up together.
                                                    BeraberlikAlert = new AlertDialog.Builder(MainActivity.this).create();
                                                    ImageView BeraberlikView = new ImageView(MainActivity.this);
                                                    BeraberlikView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                                    BeraberlikView.setImageResource(R.drawable.handshake);
                                                    BeraberlikAlert.setView(BeraberlikView);
                                                    BeraberlikAlert.setTitle(getString(R.string.beraberlikteklifi));
                                                    BeraberlikAlert.setMessage(getString(R.string.beraberlikaciklama).toString().replace("XXX", Oyuncu2AdiAlani.getText().toString()));
                                                    // Reject only sets BeraberlikGosterme so the offer
                                                    // is not shown again; nothing is sent to the server.
                                                    BeraberlikAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.reddet), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            BeraberlikGosterme=1;
                                                        }
                                                    });
                                                    BeraberlikAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.kabuletlc), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            HandShake();
                                                        }
                                                    });
                                                    // The offer must be answered with a button; back or
                                                    // an outside touch cannot dismiss it.
                                                    BeraberlikAlert.setCancelable(false);
                                                    BeraberlikAlert.show();
                                                }

                                                // The new last-move square is mirrored the same way
                                                // as below before comparing, so the reset happens
                                                // only when a different piece was moved.
                                                if(!SonOynananTas.equals(Oyuncu1Rengi=="S" && !obj.getString("lp").equals("-1") ? ""+(63-Integer.parseInt(obj.getString("lp"))) : obj.getString("lp").toString())){
                                                    AnimasyonluYerDegistirildi=0;
                                                }

                                                // the board is shown mirrored for the black player
                                                SonOynananTasEskiYeri = obj.getString("op").toString();
                                                if(!SonOynananTasEskiYeri.equals("-1") && Oyuncu1Rengi=="S"){
                                                    SonOynananTasEskiYeri=""+(63-Integer.parseInt(SonOynananTasEskiYeri));
                                                }

                                                SonOynananTas = obj.getString("lp").toString();
                                                if(!SonOynananTas.equals("-1") && Oyuncu1Rengi=="S"){
                                                    SonOynananTas=""+(63-Integer.parseInt(SonOynananTas));
                                                }

                                                // The board redraw comes after all fields above are
                                                // set, because TaslariDiz and OyunBittiKontrolu read
                                                // the turn, colours and last move.
                                                TaslariDiz(obj.getString("g").toString());

                                                // Player bars are raised again because redraws add
                                                // piece and capture views above them.
                                                Oyuncu1PhotoBG.bringToFront();
                                                Oyuncu2PhotoBG.bringToFront();

                                                // Game-over handling runs once: it stops both loops,
                                                // hides the per-move rings, closes the other dialogs
                                                // and shows a result dialog that cannot be
                                                // cancelled.
                                                if (KullaniciBilgileriHazir == 1 && Winner.length() > 0 && !oyunbittialert.isShowing()) {
                                                    oyunbitti=1;

                                                    handlerYenile.removeCallbacks(runnableYenile);
                                                    handlerGeriSayim.removeCallbacks(runnableGeriSayim);
                                                    Oyuncu1ZamanProgress.setVisibility(View.INVISIBLE);
                                                    Oyuncu2ZamanProgress.setVisibility(View.INVISIBLE);

                                                    oyunbittialert = new AlertDialog.Builder(MainActivity.this).create();
                                                    // "BS" gets a title only; any other winner gets the
                                                    // score summary from OyunBittiView and a title
                                                    // chosen by whether the winner is the local colour.
                                                    if(Winner.equals("BS")){
                                                        oyunbittialert.setTitle(getString(R.string.oyunbitti) + " - "+getString(R.string.berabere));
                                                    }else{
                                                        oyunbittialert.setView(OyunBittiView());
                                                        if(Oyuncu1Rengi.equals(Winner)){
                                                            oyunbittialert.setTitle(getString(R.string.oyunbitti) + " - "+getString(R.string.kazandiniz));
                                                        }else{
                                                            oyunbittialert.setTitle(getString(R.string.oyunbitti) + " - "+getString(R.string.kaybettiniz));
                                                        }
                                                    }
                                                    oyunbittialert.setCancelable(false);
                                                    // The single button shows the interstitial only if
                                                    // one finished loading; the dialog closes either
                                                    // way.
                                                    oyunbittialert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.tmm), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (mInterstitialAd.isLoaded()) {
                                                                mInterstitialAd.show();
                                                            }
                                                        }
                                                    });

                                                    if(ExitAlert.isShowing()){
                                                        ExitAlert.dismiss();
                                                    }

                                                    if(BeraberlikAlert.isShowing()){
                                                        BeraberlikAlert.dismiss();
                                                    }

                                                    if(tassecimialert.isShowing()){
                                                        tassecimialert.dismiss();
                                                    }

                                                    oyunbittialert.show();

                                                    // The summary is scrolled to its end after layout,
                                                    // so the final score line is visible first.
                                                    if(!Winner.equals("BS")) {
                                                        obll.post(new Runnable() {
                                                            public void run() {
                                                                obll.fullScroll(ScrollView.FOCUS_DOWN);
                                                            }
                                                        });
                                                    }

                                                }
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // Cleared on the worker thread once the response has been posted or the fetch
                    // failed, not when the posted UI work finishes.
                    Yenileniyor=0;
                }
            }).start();
        }

    }

    /**
     * Scroll container of the latest game-over summary, kept in a field so Yenile can scroll it
     * after the dialog is shown.
     */
    ScrollView obll;
    /**
     * Builds the score summary for the game-over dialog: the winner's captured pieces, then the
     * winner's remaining pieces, one row per piece type with count and points, their sum, the
     * grade factor and the final signed score. When the local player lost, the opponent's captures
     * and pieces are listed and the score is shown as a loss.
     */
    public ScrollView OyunBittiView(){

        obll = new ScrollView(MainActivity.this);
        obll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        obll.setScrollbarFadingEnabled(false);

        LinearLayout obtl = new LinearLayout(MainActivity.this);
        obtl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        obtl.setOrientation(LinearLayout.VERTICAL);
        obtl.setGravity(Gravity.LEFT);
        obtl.setPadding(40, 40, 40, 40);

        int totalpnts=0;



        TextView baslik1 = new TextView(MainActivity.this);
        baslik1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        baslik1.setSingleLine();

        // Headings start hidden and are shown only when at least one row is added under them.
        if(Winner.equals(Oyuncu1Rengi)){
            baslik1.setText(getString(R.string.rakiptenalinan));
        }else{
            baslik1.setText(getString(R.string.rakibinaldigi));
        }

        baslik1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        baslik1.setVisibility(View.GONE);
        obtl.addView(baslik1);



        String[] Oyuncu1YedigiArr;

        // The list used is the winner's captures: the local list when the local player won,
        // otherwise the opponent's.
        if(Winner.equals(Oyuncu1Rengi)){
            Oyuncu1YedigiArr = Oyuncu1Yedigi.split(",");
        }else{
            Oyuncu1YedigiArr = Oyuncu2Yedigi.split(",");
        }

        // Arrays are indexed by list position, so only the slots whose rows are built get filled;
        // the rest stay null.
        LinearLayout[] obtr = new LinearLayout[Oyuncu1YedigiArr.length];
        TextView[] obtv1 = new TextView[Oyuncu1YedigiArr.length];
        ImageView[] obiv = new ImageView[Oyuncu1YedigiArr.length];
        TextView[] obtv2= new TextView[Oyuncu1YedigiArr.length];

        int TasTipiIntXX;
        String RakiptenAldigimListeyeEklenen = ",";

        for(int i=0;i<Oyuncu1YedigiArr.length;i++){
            if(!Oyuncu1YedigiArr[i].equals("")) {
                // Units digit of each code is the piece type.
                TasTipiIntXX = Integer.parseInt(Character.toString(Oyuncu1YedigiArr[i].charAt(1)));

                // One row per type, skipping type 5; later codes of an already listed type are
                // skipped because the row already shows their count.
                if (TasTipiIntXX !=5 && !RakiptenAldigimListeyeEklenen.contains(","+TasTipiIntXX+",")) {

                    RakiptenAldigimListeyeEklenen=RakiptenAldigimListeyeEklenen+TasTipiIntXX+",";

                    obtr[i] = new LinearLayout(MainActivity.this);
                    obtr[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    obtr[i].setOrientation(LinearLayout.HORIZONTAL);
                    obtr[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    obtr[i].setPadding(20, 0, 0, 0);

                    obtv1[i] = new TextView(MainActivity.this);
                    obtv1[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    obtv1[i].setSingleLine();

                    if (Winner.equals(Oyuncu1Rengi)) {
                        // Count of the exact code in the full list. Example: ",16,16,14," counts
                        // ",16," twice.
                        obtv1[i].setText(StringSayisi(Oyuncu1Yedigi, "," + Oyuncu1YedigiArr[i] + ",") + " x ");
                    } else {
                        obtv1[i].setText(StringSayisi(Oyuncu2Yedigi, "," + Oyuncu1YedigiArr[i] + ",") + " x ");
                    }

                    obtv1[i].setGravity(Gravity.CENTER | Gravity.RIGHT);

                    obiv[i] = new ImageView(MainActivity.this);
                    obiv[i].setLayoutParams(new LinearLayout.LayoutParams(photo_width / 2, photo_width / 2));
                    int resx = getResources().getIdentifier(TasID2ImageName(Oyuncu1YedigiArr[i]), "drawable", getPackageName());
                    obiv[i].setImageResource(resx);

                    obtv2[i] = new TextView(MainActivity.this);
                    obtv2[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    obtv2[i].setSingleLine();

                    if (Winner.equals(Oyuncu1Rengi)) {
                        // Row points = type value times count. Example: two captured code-16
                        // pieces give 1*2 = 2.
                        obtv2[i].setText(" = " + (TasPuanDegerleri[TasTipiIntXX] * StringSayisi(Oyuncu1Yedigi, "," + Oyuncu1YedigiArr[i] + ",")));
                        totalpnts = totalpnts + (TasPuanDegerleri[TasTipiIntXX] * StringSayisi(Oyuncu1Yedigi, "," + Oyuncu1YedigiArr[i] + ","));
                    } else {
                        obtv2[i].setText(" = " + (TasPuanDegerleri[TasTipiIntXX] * StringSayisi(Oyuncu2Yedigi, "," + Oyuncu1YedigiArr[i] + ",")));
                        totalpnts = totalpnts + (TasPuanDegerleri[TasTipiIntXX] * StringSayisi(Oyuncu2Yedigi, "," + Oyuncu1YedigiArr[i] + ","));
                    }
                    obtv2[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                    obtr[i].addView(obtv1[i]);
                    obtr[i].addView(obiv[i]);
                    obtr[i].addView(obtv2[i]);

                    baslik1.setVisibility(View.VISIBLE);
                    obtl.addView(obtr[i]);

                }
            }
        }



        TextView baslik2 = new TextView(MainActivity.this);
        baslik2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        baslik2.setSingleLine();
        if(Winner.equals(Oyuncu1Rengi)) {
            baslik2.setText(getString(R.string.kalan));
        }else{
            baslik2.setText(getString(R.string.rakibinkalan));
        }
        baslik2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        baslik2.setVisibility(View.GONE);
        obtl.addView(baslik2);


        // Remaining pieces are read from the current board: every square whose tens digit is the
        // winner's colour digit (the local digit if the local player won, otherwise the
        // opponent's).
        String KalanTaslarim=",";
        int TasRengiIntXX;
        if(Winner.equals(Oyuncu1Rengi)) {
            for (int n = 0; n <= 63; n++) {
                TasRengiIntXX=Integer.parseInt(Character.toString((Dizilim[n] + "").charAt(0)));
                if (TasRengiIntXX == Oyuncu1RengiInt ) {
                    KalanTaslarim = KalanTaslarim + Dizilim[n] + ",";
                }
            }
        }else{
            for (int n = 0; n <= 63; n++) {
                TasRengiIntXX=Integer.parseInt(Character.toString((Dizilim[n] + "").charAt(0)));
                if (TasRengiIntXX == Oyuncu2RengiInt) {
                    KalanTaslarim = KalanTaslarim+ Dizilim[n] + ",";
                }
            }
        }

        String[] KalanTaslarimArr = KalanTaslarim.split(",");

        LinearLayout[] kobtr = new LinearLayout[KalanTaslarimArr.length];
        TextView[] kobtv1= new TextView[KalanTaslarimArr.length];
        ImageView[] kobiv= new ImageView[KalanTaslarimArr.length];
        TextView[] kobtv2= new TextView[KalanTaslarimArr.length];

        int TasTipiIntXY;
        String KalanTaslarimListeyeEklenen = ",";

        for(int i=0;i<KalanTaslarimArr.length;i++){
            if(!KalanTaslarimArr[i].equals("")) {
                TasTipiIntXY = Integer.parseInt(Character.toString(KalanTaslarimArr[i].charAt(1)));

                // Same one-row-per-type rule as the capture list, again leaving out type 5.
                if (TasTipiIntXY != 5 && !KalanTaslarimListeyeEklenen.contains(","+TasTipiIntXY+",")) {
                    KalanTaslarimListeyeEklenen=KalanTaslarimListeyeEklenen+TasTipiIntXY+",";

                    kobtr[i] = new LinearLayout(MainActivity.this);
                    kobtr[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    kobtr[i].setOrientation(LinearLayout.HORIZONTAL);
                    kobtr[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    kobtr[i].setPadding(20, 0, 0, 0);

                    kobtv1[i] = new TextView(MainActivity.this);
                    kobtv1[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    kobtv1[i].setSingleLine();
                    kobtv1[i].setText(StringSayisi(KalanTaslarim, "," + KalanTaslarimArr[i] + ",") + " x ");
                    kobtv1[i].setGravity(Gravity.CENTER | Gravity.RIGHT);

                    kobiv[i] = new ImageView(MainActivity.this);
                    kobiv[i].setLayoutParams(new LinearLayout.LayoutParams(photo_width / 2, photo_width / 2));
                    int resx = getResources().getIdentifier(TasID2ImageName(KalanTaslarimArr[i]), "drawable", getPackageName());
                    kobiv[i].setImageResource(resx);

                    kobtv2[i] = new TextView(MainActivity.this);
                    kobtv2[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    kobtv2[i].setSingleLine();
                    kobtv2[i].setText(" = " + (TasPuanDegerleri[TasTipiIntXY] * StringSayisi(KalanTaslarim, "," + KalanTaslarimArr[i] + ",")));
                    totalpnts = totalpnts + (TasPuanDegerleri[TasTipiIntXY] * StringSayisi(KalanTaslarim, "," + KalanTaslarimArr[i] + ","));
                    kobtv2[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                    kobtr[i].addView(kobtv1[i]);
                    kobtr[i].addView(kobiv[i]);
                    kobtr[i].addView(kobtv2[i]);

                    baslik2.setVisibility(View.VISIBLE);
                    obtl.addView(kobtr[i]);


                }

            }
        }



        ImageView toplamaimg = new ImageView(MainActivity.this);
        toplamaimg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        toplamaimg.setImageResource(R.drawable.toplama);
        obtl.addView(toplamaimg);


        TextView subtotalpoints = new TextView(MainActivity.this);
        subtotalpoints.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        subtotalpoints.setSingleLine();
        subtotalpoints.setText(totalpnts+" "+getString(R.string.puan));
        subtotalpoints.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        subtotalpoints.setPadding(40, 0, 0, 0);
        obtl.addView(subtotalpoints);


        TextView katsayitxt = new TextView(MainActivity.this);
        katsayitxt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        katsayitxt.setSingleLine();

        // Score factor is the loser's grade divided by the winner's grade. Example: local player
        // wins with grade 4 against grade 3, so 3/4 = 0.75. A zero grade makes the double division
        // give Infinity or NaN.
        Double katsayi=0.0;

        if(Winner.equals(Oyuncu1Rengi)){
            katsayi=Double.valueOf(Oyuncu2Grade)/Double.valueOf(Oyuncu1Grade);
        }else{
            katsayi=Double.valueOf(Oyuncu1Grade)/Double.valueOf(Oyuncu2Grade);
        }

        // Formatted with the default locale, so the decimal separator follows the device language.
        String katsayistr = String.format("%.2f", katsayi);

        katsayitxt.setText(katsayistr+" ("+getString(R.string.zorlukderecesi)+")");
        katsayitxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        katsayitxt.setPadding(40, 0, 0, 0);
        obtl.addView(katsayitxt);


        ImageView carpmaimg = new ImageView(MainActivity.this);
        carpmaimg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        carpmaimg.setImageResource(R.drawable.carpma);
        obtl.addView(carpmaimg);


        TextView totalpoints = new TextView(MainActivity.this);
        totalpoints.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        totalpoints.setSingleLine();

        // Final score is truncated toward zero. Example: 20 points * 0.75 = 15; 23 * 0.75 = 17.25
        // gives 17. It is shown with "+" for a win and "-" otherwise.
        int maintotalpoints = (int) (totalpnts*katsayi);

        if(Winner.equals(Oyuncu1Rengi)){
            totalpoints.setText("+ "+maintotalpoints+" "+getString(R.string.puan));
        }else{
            totalpoints.setText("- "+maintotalpoints+" "+getString(R.string.puan));
        }
        totalpoints.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        totalpoints.setPadding(40, 0, 0, 0);
        totalpoints.setTypeface(null, Typeface.BOLD);
        obtl.addView(totalpoints);





        obll.addView(obtl);

        return obll;
    }

    /**
     * Maps a piece code string to its drawable name: type letter from the units digit, then "s"
     * for colour 1 and "b" for any other. Example: "14" gives "v"+"s" = "vs"; a type outside 1..6
     * yields only the colour letter.
     */
    public String TasID2ImageName(String TasID){

        int TasTipiIntX = Integer.parseInt(Character.toString((TasID + "").charAt(1)));
        int TasRengiIntX = Integer.parseInt(Character.toString((TasID + "").charAt(0)));

        String TasTipiStr = "";
        String TasRengiStr="";

        if (TasRengiIntX == 1) {
            TasRengiStr = "s";
        } else {
            TasRengiStr= "b";
        }

        if(TasTipiIntX==1){
            TasTipiStr = "k";
        }else if(TasTipiIntX==2){
            TasTipiStr = "a";
        }else if(TasTipiIntX==3){
            TasTipiStr = "f";
        }else if(TasTipiIntX==4){
            TasTipiStr = "v";
        }else if(TasTipiIntX==5){
            TasTipiStr = "s";
        }else if(TasTipiIntX==6){
            TasTipiStr = "p";
        }

        return TasTipiStr+TasRengiStr;
    }

    /**
     * Counts occurrences of findStr, restarting the search one character before the end of each
     * match, so comma-wrapped items that share a separator are all counted. Example: ",16,16,"
     * contains ",16," at 0 and at 3, giving 2.
     */
    public int StringSayisi(String str, String findStr) {
        int lastIndex = 0;
        int count = 0;
        while (lastIndex != -1) {
            lastIndex = str.indexOf(findStr, lastIndex);
            if (lastIndex != -1) {
                count++;
                lastIndex += findStr.length() - 1;
            }
        }
        return count;

    }

    /**
     * Sends one move to the server on a background thread and then polls for the new state.
     * Squares are converted back to server orientation (63-x for the "S" side). YeniTas is the
     * promotion piece code, or 0 for a plain move. Oynaniyor stays 1 for the whole request, which
     * stops polls from applying an older board meanwhile.
     */
    public void Oyna(final int EskiKonum,final int YeniKonum, final int YeniTas) {

        Oynaniyor=1;

        new Thread(new Runnable() { public void run() {
            int EskiKonumX;
            int YeniKonumX;
            if (Oyuncu1Rengi == "B") {
                EskiKonumX = EskiKonum;
                YeniKonumX = YeniKonum;
            } else {
                EskiKonumX = 63 - EskiKonum;
                YeniKonumX = 63 - YeniKonum;
            }

            String url = "https://boardgame.example/chess/set.php?u=" + kullaniciadi + "&gid=" + MasaID + "&o=" + EskiKonumX + "&n=" + YeniKonumX + "&yt=" + YeniTas + "&utsm=" + System.currentTimeMillis();
            // The response body is read and thrown away; success or failure only shows through the
            // following Yenile.
            InputStream strm=getInputStreamFromUrl(url);
            if(strm!=null){
                convertStreamToString(strm);
            }

            Oynaniyor=0;

            // Polling again right away lets the board and turn update without waiting for the next
            // scheduled poll.
            if(!isFinishing()) {
                Yenile();
            }

        }
        }).start();

    }

    /**
     * Fetches both players' display names, scores, photo URLs and grades on a background thread
     * and applies them on the UI thread; photos load through DownloadImageTask using the URL
     * stored as each view's tag. It is requested again on each redraw while a name is empty.
     */
    public void KisiselBilgileriSunucudanAl() {

        new Thread(new Runnable() { public void run() {
            String url = "https://boardgame.example/chess/user.php?m=" + MasaID + "&pid1=" + Oyuncu1ID + "&pid2=" + Oyuncu2ID + "&utsm=" + System.currentTimeMillis();
            InputStream strm2=getInputStreamFromUrl(url);

            if(strm2!=null){
                String sonuc2 = convertStreamToString(strm2);

                // The parsed object is used only if the text contains both keys and "sonuc" equals
                // "success"; otherwise the fields stay empty and TahtayiHazirla retries.
                if(sonuc2.contains("sonuc") && sonuc2.contains("success")){

                    final JSONObject obj;
                    try {
                        obj = new JSONObject(sonuc2);

                        if(obj.getString("sonuc").toString().equals("success")){

                            if(!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        try {
                                            Oyuncu1AdiAlani.setText(obj.getString("pn1").toString());
                                            Oyuncu2AdiAlani.setText(obj.getString("pn2").toString());
                                            Oyuncu1PuanAlani.setText(obj.getString("p1").toString());
                                            Oyuncu2PuanAlani.setText(obj.getString("p2").toString());
                                            Oyuncu1Photo.setTag(obj.getString("pp1").toString());

                                            Oyuncu1Grade=Integer.parseInt(obj.getString("g1").toString());
                                            Oyuncu2Grade=Integer.parseInt(obj.getString("g2").toString());

                                            new DownloadImageTask().execute(Oyuncu1Photo);
                                            Oyuncu2Photo.setTag(obj.getString("pp2").toString());
                                            new DownloadImageTask().execute(Oyuncu2Photo);

                                            // The grade icon is found by name, "asama" plus the
                                            // grade text; an unknown grade yields resource 0 and
                                            // no image.
                                            int res1 = getResources().getIdentifier("asama" + obj.getString("g1").toString(), "drawable", getPackageName());
                                            Oyuncu1Tipi.setImageResource(res1);

                                            int res2 = getResources().getIdentifier("asama" + obj.getString("g2").toString(), "drawable", getPackageName());
                                            Oyuncu2Tipi.setImageResource(res2);

                                        } catch (JSONException e) {}
                                    }
                                });
                            }

                        }

                    }catch (JSONException e){}
                }
            }

        }
        }).start();

    }

    /**
     * Shows a dialog with four promotion choices for a move to the last rank; each choice sends
     * the move through Oyna with a two-digit code made of the local colour digit (2 for "B", 1
     * otherwise) and a type digit, then closes the dialog.
     */
    public void PiyonDegistir(final int EskiKonum,final int YeniKonum) {

        // Each choice is about a quarter of 85% of the screen width minus margins. Example width
        // 1080: (918-40)/4 = 219 px square.
        LinearLayout.LayoutParams layimgparams = new LinearLayout.LayoutParams((width * 85 / 100 - 40) / 4, (width * 85 / 100 - 40) / 4);
        layimgparams.setMargins(5, 5, 5, 5);

        HorizontalScrollView tassecimilayout = new HorizontalScrollView(MainActivity.this);

        LinearLayout tassecimilayoutorta = new LinearLayout(MainActivity.this);
        tassecimilayoutorta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tassecimilayoutorta.setOrientation(LinearLayout.HORIZONTAL);
        tassecimilayoutorta.setGravity(Gravity.CENTER);
        tassecimilayout.addView(tassecimilayoutorta);

        ImageView Vezir = new ImageView(MainActivity.this);
        if (Oyuncu1Rengi == "B") {
            Vezir.setImageResource(R.drawable.vb);
        } else {
            Vezir.setImageResource(R.drawable.vs);
        }
        Vezir.setBackgroundColor(Color.LTGRAY);
        Vezir.setLayoutParams(layimgparams);
        Vezir.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (Oyuncu1Rengi == "B") {
                    // Codes follow the Dizilim scheme: 24 is colour 2 with type 4, and 14 is the
                    // same type for colour 1.
                    Oyna(EskiKonum, YeniKonum, 24);
                } else {
                    Oyna(EskiKonum, YeniKonum, 14);
                }
                tassecimialert.dismiss();
            }
        });
        tassecimilayoutorta.addView(Vezir);

        ImageView Kale = new ImageView(MainActivity.this);
        if (Oyuncu1Rengi == "B") {
            Kale.setImageResource(R.drawable.kb);
        } else {
            Kale.setImageResource(R.drawable.ks);
        }
        Kale.setBackgroundColor(Color.LTGRAY);
        Kale.setLayoutParams(layimgparams);
        Kale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Oyuncu1Rengi == "B") {
                    Oyna(EskiKonum, YeniKonum, 21);
                } else {
                    Oyna(EskiKonum, YeniKonum, 11);
                }
                tassecimialert.dismiss();
            }
        });
        tassecimilayoutorta.addView(Kale);

        ImageView Fil = new ImageView(MainActivity.this);
        if (Oyuncu1Rengi == "B") {
            Fil.setImageResource(R.drawable.fb);
        } else {
            Fil.setImageResource(R.drawable.fs);
        }
        Fil.setBackgroundColor(Color.LTGRAY);
        Fil.setLayoutParams(layimgparams);
        Fil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Oyuncu1Rengi == "B") {
                    Oyna(EskiKonum, YeniKonum, 23);
                } else {
                    Oyna(EskiKonum, YeniKonum, 13);
                }
                tassecimialert.dismiss();
            }
        });
        tassecimilayoutorta.addView(Fil);

        ImageView At = new ImageView(MainActivity.this);
        if (Oyuncu1Rengi == "B") {
            At.setImageResource(R.drawable.ab);
        } else {
            At.setImageResource(R.drawable.as);
        }
        At.setBackgroundColor(Color.LTGRAY);
        At.setLayoutParams(layimgparams);
        At.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Oyuncu1Rengi == "B") {
                    Oyna(EskiKonum, YeniKonum, 22);
                } else {
                    Oyna(EskiKonum, YeniKonum, 12);
                }
                tassecimialert.dismiss();
            }
        });
        tassecimilayoutorta.addView(At);

        tassecimialert.setView(tassecimilayout);

        // The dialog cannot be cancelled, so a promotion move is only sent through one of the four
        // choices.
        tassecimialert.setCancelable(false);

        // Dismissing triggers a poll so the board catches up. Each click handler calls Oyna before
        // dismissing, so Oynaniyor is already 1 and this Yenile returns without polling; the poll
        // after the move comes from Oyna's own thread.
        tassecimialert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Yenile();
            }
        });

        tassecimialert.show();

    }

    /**
     * Starts loading a fresh interstitial; called at creation and after each one is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * During a game, back opens a dialog to resign, cancel or offer a draw, the draw button
     * appearing only if no request has succeeded yet. Once the game is over or ending, back stops
     * both loops and opens the Room screen, finishing this one.
     */
    @Override
    public void onBackPressed(){
        if(oyunbitti==0 && OyunBitiyor==0){

            ExitAlert = new AlertDialog.Builder(MainActivity.this).create();

            ExitAlert.setTitle(getString(R.string.app_name));

            ExitAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.pes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PesEt("");
                }
            });

            ExitAlert.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.iptal), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            if(BeraberlikOnerildi==0) {
                ExitAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.beraberlik), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PesEt("beraberlik");
                    }
                });
            }

            ExitAlert.setCancelable(true);
            ExitAlert.show();

        }else {

            handlerYenile.removeCallbacks(runnableYenile);
            handlerGeriSayim.removeCallbacks(runnableGeriSayim);

            Intent RoomScreen = new Intent(MainActivity.this, Room.class);
            startActivity(RoomScreen);
            finish();

        }
    }

    /**
     * Sends a resign request, or a draw offer when Aksiyon is "beraberlik", on a background
     * thread; does nothing if the game is already over. Any success sets BeraberlikOnerildi,
     * errors show a toast, and after a resign attempt a poll is started so the result arrives
     * promptly.
     */
    public void PesEt(final String Aksiyon){
        if(oyunbitti==1) {

        }else{



            new Thread(new Runnable() { public void run() {

                String beraberlik="0";
                if(Aksiyon.equals("beraberlik")){
                    beraberlik="1";
                }

                // The request differs only by the b parameter: 1 for a draw offer, 0 for
                // resigning.
                String url = "https://boardgame.example/chess/resign.php?u=" + kullaniciadi + "&m=" + MasaID + "&b=" + beraberlik + "&utsm=" + System.currentTimeMillis();
                InputStream strm2=getInputStreamFromUrl(url);

                if(strm2!=null){
                    final String sonuc = convertStreamToString(strm2);

                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {

                                if(sonuc.contains("success")){

                                    BeraberlikOnerildi=1;

                                    if(Aksiyon.equals("beraberlik")){
                                        Toast.makeText(MainActivity.this, getString(R.string.beraberlikonerildi), Toast.LENGTH_SHORT).show();
                                    }

                                }else if(Aksiyon.equals("beraberlik")){
                                    Toast.makeText(MainActivity.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(MainActivity.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }



                }else{

                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (Aksiyon.equals("beraberlik")) {
                                    Toast.makeText(MainActivity.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                }

                if(!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        public void run() {


                            // After a draw offer no extra poll is started, since the game goes on
                            // and the regular loop continues.
                            if(!Aksiyon.equals("beraberlik")) {
                                Yenile();
                            }
                        }});
                }

            }
            }).start();




        }
    }

    /**
     * Handles a game end detected locally by OyunBittiKontrolu: closes the exit dialog, stops the
     * clock and sets OyunBitiyor so input and the back dialog are blocked, then reports the winner
     * string wnnr ("BS" for the draw case) to the server unless the game is already marked over.
     * On success it polls, and the server's result brings up the game-over dialog through Yenile.
     */
    public void GameOver(final String wnnr) {

        if(ExitAlert.isShowing()){
            ExitAlert.dismiss();
        }

        handlerGeriSayim.removeCallbacks(runnableGeriSayim);
        OyunBitiyor=1;

        if(oyunbitti==1) {

        }else{

            new Thread(new Runnable() { public void run() {

                String url = "https://boardgame.example/chess/finish.php?u=" + kullaniciadi + "&m=" + MasaID + "&w="+wnnr+"&utsm=" + System.currentTimeMillis();
                InputStream strm2=getInputStreamFromUrl(url);

                if(strm2!=null){
                    final String sonuc = convertStreamToString(strm2);
                    if (sonuc.contains("success")) {

                        if(!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Yenile();
                                }
                            });
                        }
                    }
                }

            }
            }).start();

        }
    }

    /**
     * Accepts the opponent's draw offer on a background thread. HandShakeDevamEdiyor holds the
     * offer dialog back while the request runs; on success BeraberlikGosterme stops it for good,
     * and on failure a toast is shown and the dialog may reappear on a later poll.
     */
    public void HandShake(){

        HandShakeDevamEdiyor=1;

        new Thread(new Runnable() { public void run() {

            String url = "https://boardgame.example/chess/handshake.php?u=" + kullaniciadi + "&m=" + MasaID + "&utsm=" + System.currentTimeMillis();
            InputStream strm2=getInputStreamFromUrl(url);

            if(strm2!=null){
                final String sonuc = convertStreamToString(strm2);
                if (sonuc.contains("success")) {

                    BeraberlikGosterme=1;

                }else{
                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(MainActivity.this, getString(R.string.hataolustu) , Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }else{
                if(!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this, getString(R.string.hataolustu) , Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            HandShakeDevamEdiyor=0;
        }
        }).start();

    }

    /**
     * Uses the usable size computed in onCreate, so a square screen counts as portrait; in
     * portrait that height already excludes the banner.
     */
    public String getScreenOrientation() {
        return width == height ? "portrait" : width < height ? "portrait" : "landscape";
    }

    /**
     * Checks for game end after each redraw. On the local turn it looks for any local piece with
     * at least one move left after OynanmayacaklariCikar; with none it reports a win for the
     * opponent if RakipSahCekti is 1, otherwise "BS". On the opponent's turn it passes the raw
     * last response to oyunbittikontrolurakip and reports any non-empty answer through GameOver.
     */
    public void OyunBittiKontrolu(){
        int[] DizilimCloneBenim =Dizilim.clone();

        String OynanabilecekTaslarBenim = ",";
        String IsaretleneceklerBenimTemp = "";

        if(SiraKimde.equals(Oyuncu1Rengi)) {

            for (int n = 0; n <= 63; n++) {

                if (DizilimCloneBenim[n] > 0 && Integer.parseInt(Character.toString((DizilimCloneBenim[n] + "").charAt(0))) == Oyuncu1RengiInt) {
                    IsaretleneceklerBenimTemp = hareketalani.Listele(Oyuncu1RengiInt, n + 100, DizilimCloneBenim, KisaRok, UzunRok, "normal", RakipSahCekti, RakibinOynayabilecegiBosAlanlar, SonOynananTas, SonOynananTasEskiYeri);
                    // The appended comma plus VirgulTemizle turns an empty filtered result into
                    // exactly ",". Example: "," + "," becomes ",," and then ",".
                    IsaretleneceklerBenimTemp = OynanmayacaklariCikar(DizilimCloneBenim, n, IsaretleneceklerBenimTemp)+",";

                    // A piece counts as movable as soon as one target survives the filter.
                    if(!VirgulTemizle(IsaretleneceklerBenimTemp).equals(",")){
                        OynanabilecekTaslarBenim=OynanabilecekTaslarBenim+n+",";
                    }
                }
            }

            // no legal move left: checkmate if in check, otherwise stalemate
            if(OynanabilecekTaslarBenim.equals(",")){
                if(RakipSahCekti==1){
                    GameOver(Oyuncu2Rengi);
                }else{
                    GameOver("BS");
                }
            }
        }
        if(SiraKimde.equals(Oyuncu2Rengi)){

            String rakipsonucu=oyunbittikontrolurakip.Yenile(MasaID, Oyuncu2ID, sonuc2global);
            if(!rakipsonucu.equals("")){
                GameOver(rakipsonucu);
            }

        }

    }


    /**
     * Collapses runs of commas: each replace pass turns a run of n commas into ceil(n/2), so ten
     * passes reduce any run of up to 1024 commas to one.
     */
    public String VirgulTemizle(String strng){

        for(int i=0;i<10;i++){
            strng=strng.replace(",,", ",");
        }

        return strng;
    }



    @Override
    public void onStart() {
        super.onStart();
        // Existing callbacks are removed before reposting so the onCreate posts plus these never
        // leave two copies of a loop running; the clock restarts only after the bars exist.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // The game refreshes and its clock counts down only while it is on screen.
        handlerYenile.removeCallbacks(runnableYenile);
        handlerGeriSayim.removeCallbacks(runnableGeriSayim);
        if(Winner.length()==0) {
            handlerYenile.postDelayed(runnableYenile, yenileinterval);
            if(KullaniciBilgileriHazir==1) {
                handlerGeriSayim.postDelayed(runnableGeriSayim, gerisayiminterval);
            }
        }
    }

    /**
     * Both loops stop while the screen is not visible; onStart restarts them if no winner is
     * known.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        handlerYenile.removeCallbacks(runnableYenile);
        handlerGeriSayim.removeCallbacks(runnableGeriSayim);
    }



    /**
     * Downloads a player photo on a background thread from the URL stored as the ImageView's tag,
     * with "?sz=96" appended, and on the UI thread sets it as the view's round background. A
     * failed download returns null and leaves the placeholder in place.
     */
    public class DownloadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
        ImageView imageView = null;

        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            // The view is saved in a field so onPostExecute, which runs on the UI thread, knows
            // where to put the result.
            this.imageView = imageViews[0];
            return download_Image(imageView.getTag()+"?sz=96");
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {

                Drawable d = new BitmapDrawable(getResources(), getRoundedShape(result));
                imageView.setBackground(d);
            }
        }

        /**
         * Opens the URL with default settings and decodes the body as a bitmap; an IOException or
         * undecodable data gives null.
         */
        private Bitmap download_Image(String url) {

            Bitmap bm = null;
            try {
                URL aURL = new URL(url);
                URLConnection conn = aURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                bm = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();
            } catch (IOException e) {}
            return bm;
        }

    }
}
