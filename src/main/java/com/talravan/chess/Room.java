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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import android.text.format.DateUtils;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own connection-failure listener for the Google API client and the shared
 * click listener for the sign-in button and the account button; onClick tells them apart by view
 * ID.
 */
public class Room extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /**
     * Created in onCreate and used for the screen hit, the Play services problem event and the two
     * invite events.
     */
    Tracker tracker;

    /**
     * Delay in milliseconds between list refreshes; the refresh runnable re-posts itself with this
     * delay, so a refresh is attempted about every 3 seconds while the activity is started.
     */
    private final int yenileinterval = 3000;

    /**
     * Posts runnableYenile on the main thread; every removeCallbacks call in this class goes
     * through this handler, so the timer can be stopped from onStop, signOut or a redirect.
     */
    private Handler handlerYenile;
    /**
     * Runs Yenile and then re-posts itself, so a single post keeps polling until the callback is
     * removed.
     */
    private Runnable runnableYenile;
    /**
     * Account confirmation dialog; onClick sets its title and buttons again each time before
     * showing it.
     */
    AlertDialog CikisAlert;
    /**
     * Grade-change dialog; Yenile replaces it with a new instance for each change but first checks
     * isShowing on the current one so two never stack.
     */
    AlertDialog PuanGradeDegisimiAlert;
    /**
     * Player profile dialog, rebuilt on every photo click.
     */
    AlertDialog UserDetailsAlert;
    /**
     * Table-creation dialog, reused by each MasaOlustur call; Yenile checks isShowing on it before
     * popping an invitation over it.
     */
    AlertDialog MasaOlusturAlert;
    /**
     * Incoming-invitation dialog; Yenile replaces it only when the current one is not showing, so
     * the same invitation is not shown again on every tick.
     */
    AlertDialog DavetAlert;
    /**
     * Banner view added inside adViewLayout; the banner is placed on screen only in portrait or
     * square displays.
     */
    AdView adView;

    /**
     * Opens the table-creation dialog; it is the first child added to Ekran.
     */
    Button masaac;

    /**
     * When checked, Yenile lists only tables with at least one empty seat; changing it triggers a
     * refresh.
     */
    CheckBox showonlyactive;
    LinearLayout Ekran;
    LinearLayout adViewLayout;
    /**
     * Holds a row and a spacer per listed table, in that order, so every table accounts for two
     * children; EkraniGuncelle inserts at even indexes to keep the pairs together.
     */
    LinearLayout ListLayout;
    ScrollView scrollview;

    /**
     * The colour and time pickers are created once here and configured by MasaOlustur the first
     * time it runs; their IDs stay View.NO_ID until then.
     */
    CheckBox SecilenRenkCheckBoxWhite;
    CheckBox SecilenRenkCheckBoxBlack;
    Spinner OyunSuresiSecimi;
    Spinner HamleSuresiSecimi;

    /**
     * Spinner dialog shown while the first list loads and while an invitation link is being
     * followed; Yenile dismisses it after every request attempt.
     */
    ProgressDialog Yukleniyor;

    /**
     * Comma-wrapped IDs of tables drawn by the previous refresh, for example ",12,15,"; searching
     * for ",12," instead of "12" keeps table 12 from matching 112 or 120.
     */
    String ListelenenlerOnceki = ",";
    /**
     * Comma-wrapped IDs of tables drawn by the refresh in progress; Yenile copies it into
     * ListelenenlerOnceki and resets it to "," before each new table loop.
     */
    String ListelenenlerSon = ",";
    String RemovableLayoutList = ",";
    /**
     * Maps keys made of a view name and a table ID, such as "Satir12" or "WhiteInvite12", to the
     * int ID given to that view; later refreshes and click handlers use it with findViewById, and
     * EkrandanSil removes the keys when a row leaves.
     */
    HashMap<String,Integer> GlobalViewList;

    /**
     * Display name shown on the account button and as the account dialog's title.
     */
    String Adim;
    /**
     * User ID sent as the u parameter of every server request; it is empty until a stored or
     * freshly created account supplies one.
     */
    String kullaniciadi;

    // LOGIN -----------------------------------

    private static final int RC_SIGN_IN = 9001;
    // Request code for the app invite activity
    private static final int REQUEST_INVITE = 0;

    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Kept as a field so the layout listener below can read its current visibility.
     */
    SignInButton signInButton;

    // -----------------------------------------

    int width;
    int height;
    /**
     * Side in pixels of every player photo and of the header views' height: one sixth of the
     * difference between the screen sides, computed in onCreate.
     */
    int photo_width;
    /**
     * The shorter screen side in pixels.
     */
    int phtgenislik;
    /**
     * Set to 1 while a list request is out; Yenile returns at once while it is set, so overlapping
     * timer ticks and manual refreshes do not start a second request.
     */
    int YenilemeIslemiSuruyor = 0;
    /**
     * Set to 1 while a create-table request is out; a second create during that time is ignored.
     */
    int MasaOlusturuluyor = 0;
    /**
     * Set to 1 while a join request is out; DavetEt returns without touching any button while it
     * is set.
     */
    int DavetEdiliyor = 0;
    /**
     * Set to 1 while an invitation answer is out; Yenile also holds back new invitation dialogs
     * during that time.
     */
    int DavetCevaplaniyor = 0;
    /**
     * Last view ID handed out; starting at -1 makes the first ID 0, and each new row takes 19
     * consecutive values, so the first row gets 0 to 18 and the second 19 to 37.
     */
    int GlobalID = -1;
    /**
     * Set to 1 by the refresh runnable after its first tick.
     */
    int ResumeEdilebilir = 0;
    /**
     * Points and grade as last stored; Yenile compares the server's grade with Seviyem to decide
     * between a congratulation and a regret dialog, then stores both new values.
     */
    int Puanim = 0;
    int Seviyem = 0;

    /**
     * True only when Play services report SUCCESS; mGoogleApiClient and signInButton are set up
     * only in that case, and every sign-in, invite and deep-link path checks it first.
     */
    boolean ApiEnabled = false;

    /**
     * Set to 1 just before leaving for MainActivity; Yenile then neither starts a request nor
     * applies a reply, so late replies cannot rebuild the list of a finishing activity.
     */
    int EkraninIsiBitti = 0;

    /**
     * Builds the lobby's views in code on top of activity_room, reads the stored account, prepares
     * sign-in and invitation handling, shows the loading dialog and starts both the repeating
     * refresh and one immediate refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room);

        // Analytics tracker
        tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        tracker.setScreenName("Chess-Room");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS leaves ApiEnabled false and is only reported as an
        // analytics event labelled with the SDK level.
        int code = api.isGooglePlayServicesAvailable(this);
        if(code == ConnectionResult.SUCCESS){
            ApiEnabled = true;
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Problems")
                    .setAction("GoogleApiNotAvailable")
                    .setLabel("" + Build.VERSION.SDK_INT)
                    .setNonInteraction(true)
                    .build());
        }

        // Same preference file and keys that CreateAccount writes and signOut removes; missing
        // values fall back to empty strings and 0.
        SharedPreferences myPrefs = getSharedPreferences("SuperChessUserData",
                MODE_PRIVATE);
        kullaniciadi = myPrefs.getString("KullaniciAdi", "").toString();
        Adim = myPrefs.getString("Adim", "");
        Puanim = myPrefs.getInt("Puanim", 0);
        Seviyem = myPrefs.getInt("Seviyem", 0);

        // Without Play services no sign-in can run, so a stored ID that is non-empty and does not
        // contain "g_" is enough to switch the header to its signed-in state.
        if(ApiEnabled == false) {
            if (!kullaniciadi.equals("") && !kullaniciadi.contains("g_")) {
                updateUI(true);
            }
        }

        // Main container
        Ekran = (LinearLayout) findViewById(R.id.Ekran);

        // Photo Width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display metrics give the full screen size; both the photo size and every row width
        // below are derived from these values.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // Example: a 1080 x 1920 portrait screen gives phtgenislik 1080 and photo_width (1920 -
        // 1080) / 2 / 3 = 420 / 3 = 140 pixels; the landscape branch gives the same numbers for
        // 1920 x 1080.
        if (width > height) {
            phtgenislik = height;
            photo_width = (width - height) / 2 / 3;
        } else {
            phtgenislik = width;
            photo_width = (height - width) / 2 / 3;
        }

        // Ad banner
        adViewLayout = new LinearLayout(this);
        // Black full-width container that centres the banner horizontally.
        adViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        adViewLayout.setOrientation(LinearLayout.HORIZONTAL);
        adViewLayout.setBackgroundColor(Color.BLACK);
        adViewLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // SMART_BANNER lets the ad library pick the banner height for the current screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        adView.setLayoutParams(viewParams);
        adViewLayout.addView(adView);

        // Load an ad into the AdMob banner view.
        AdRequest adRequest = new AdRequest.Builder().build();

        // The request is started here even though the banner is attached to Ekran only in
        // portrait.
        adView.loadAd(adRequest);

        TextView cksbtn = (TextView) findViewById(R.id.cikisbutonu);
        // The button label starts with the name and the sign-out text on two lines; updateUI later
        // replaces it with the name alone.
        cksbtn.setText(Adim + "\n" + getString(R.string.sign_out)+" ");
        // Text size in pixels is a third of photo_width; with photo_width 140 the integer division
        // gives 46 px.
        cksbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,photo_width/3);

        // Header split for a 1080 px width: the icon takes (1080 - 20) / 3 = 353 px, the button
        // takes 540 px and the spacer takes 540 - 353 = 187 px, so icon and spacer fill exactly
        // one half and the button the other half.
        LinearLayout.LayoutParams usthkywdth = new LinearLayout.LayoutParams((width - 20) / 3, photo_width);
        LinearLayout.LayoutParams usthkywdthbtn = new LinearLayout.LayoutParams(width / 2, photo_width);
        LinearLayout.LayoutParams usthkywdthbos = new LinearLayout.LayoutParams(width / 2 - ((width - 20) / 3), photo_width);

        findViewById(R.id.kagitlaricon).setLayoutParams(usthkywdth);
        findViewById(R.id.bosvw).setLayoutParams(usthkywdthbos);
        findViewById(R.id.cikisbutonu).setOnClickListener(this);
        findViewById(R.id.cikisbutonu).setLayoutParams(usthkywdthbtn);

        // LOGIN --------------------------------------------------------------------------------------

        if(ApiEnabled) {
            // The sign-in button shares the account button's width and height so the two can swap
            // places in updateUI.
            findViewById(R.id.sign_in_button).setOnClickListener(this);
            findViewById(R.id.sign_in_button).setLayoutParams(usthkywdthbtn);

            // DEFAULT_SIGN_IN with requestEmail makes the account's e-mail available to
            // handleSignInResult and CreateAccount.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            // enableAutoManage connects and disconnects the client with this activity's lifecycle
            // and reports connection errors to onConnectionFailed; the AppInvite API is added so
            // the same client serves invitations.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addApi(AppInvite.API)
                    .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                    .build();

            signInButton = (SignInButton) findViewById(R.id.sign_in_button);
            signInButton.setSize(SignInButton.SIZE_STANDARD);
            signInButton.setScopes(gso.getScopeArray());
            // The tag holds the button's last seen visibility as an Integer; the layout listener
            // compares against it and stores the new value whenever the visibility changes.
            signInButton.setTag(Integer.valueOf(signInButton.getVisibility()));
            signInButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int newVis = signInButton.getVisibility();
                    if (((Integer) signInButton.getTag()).intValue() != newVis) {
                        signInButton.setTag(Integer.valueOf(signInButton.getVisibility()));
                    }
                }
            });

            // Deep linking
            boolean autoLaunchDeepLink = true;
            // With autoLaunchDeepLink true the call resolves any invitation that opened this
            // activity; the callback below acts only when the result status is success, which
            // carries the invitation ID.
            AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                    .setResultCallback(
                            new ResultCallback<AppInviteInvitationResult>() {
                                @Override
                                public void onResult(AppInviteInvitationResult result) {
                                    if (result.getStatus().isSuccess()) {
                                        // Extract deep link from Intent
                                        Intent intent = result.getInvitationIntent();
                                        AppInviteReferral.getDeepLink(intent);
                                        final String invitationId = AppInviteReferral.getInvitationId(intent);

                                        // The ID is reported on the UI thread with the loading
                                        // dialog made non-cancelable; InvitationAccepted runs its
                                        // request on its own thread and refreshes the list if the
                                        // reply reports success.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Yukleniyor.setCancelable(false);
                                                Yukleniyor.setMessage(getString(R.string.yonlendiriliyorsunuz));
                                                Yukleniyor.show();
                                                InvitationAccepted(invitationId); // YÖNLENDİR

                                                tracker.send(new HitBuilders.EventBuilder()
                                                        .setCategory("Invites")
                                                        .setAction("InviteReturned")
                                                        .setNonInteraction(true)
                                                        .build());
                                            }
                                        });
                                    }
                                }
                            });
        } // ---------------------------------------------------------------------------------------

        // Must exist before the first Yenile below, because every row built by EkraniGuncelle
        // registers its views here.
        GlobalViewList = new HashMap<>();

        // Shown until the first refresh attempt finishes; Yenile dismisses it whether or not the
        // server answered.
        Yukleniyor = new ProgressDialog(this, R.style.progress_bar_style);
        Yukleniyor.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Yukleniyor.setCancelable(true);
        // Cancelling only hides the dialog; the refresh it waits for keeps running.
        Yukleniyor.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {} });
        Yukleniyor.show();

        // These dialogs are created empty so Yenile can call isShowing on them before any of them
        // has been shown.
        CikisAlert = new AlertDialog.Builder(this).create();
        PuanGradeDegisimiAlert= new AlertDialog.Builder(this).create();
        UserDetailsAlert= new AlertDialog.Builder(this).create();
        MasaOlusturAlert= new AlertDialog.Builder(this).create();
        DavetAlert= new AlertDialog.Builder(this).create();

        // ContextThemeWrapper applies the orangebutton style to a button made in code, which has
        // no XML attributes of its own.
        masaac = new Button(new ContextThemeWrapper(this, R.style.orangebutton));
        RelativeLayout.LayoutParams masaacparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        masaacparams.setMargins(10, 10, 10, 10);
        masaac.setLayoutParams(masaacparams);
        masaac.setText(getString(R.string.yenimasa));
        masaac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasaOlustur();
            }
        });
        masaac.setSingleLine();
        Ekran.addView(masaac);

        // The banner sits between the create button and the list only when the screen is portrait
        // or square.
        if(width <= height) {
            Ekran.addView(adViewLayout);
        }

        showonlyactive = new CheckBox(this);
        RelativeLayout.LayoutParams showonlyactiveparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        showonlyactiveparams.setMargins(10, 10, 10, 10);
        showonlyactive.setLayoutParams(showonlyactiveparams);
        showonlyactive.setText(getString(R.string.uygunoyunlar));
        showonlyactive.setTextColor(Color.parseColor("#ff9900"));
        // Toggling the filter starts a refresh at once; if a refresh is already running, Yenile
        // returns and the change shows on the next tick.
        showonlyactive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Yenile();
            }
        });
        Ekran.addView(showonlyactive);

        // The list sits in a scroll view with a permanent scrollbar, and ListLayout's 20 px side
        // padding is why rows are width - 40 wide.
        scrollview = new ScrollView(this);
        scrollview.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        scrollview.setScrollbarFadingEnabled(false);
        Ekran.addView(scrollview);

        ListLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams oyuncubeyazparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        ListLayout.setLayoutParams(oyuncubeyazparams);
        ListLayout.setPadding(20, 20, 20, 20);
        ListLayout.setOrientation(LinearLayout.VERTICAL);
        scrollview.addView(ListLayout);

        // Created once per activity so MasaOlustur can tell, by their NO_ID id, whether it has
        // configured them yet.
        SecilenRenkCheckBoxWhite = new CheckBox(this);
        SecilenRenkCheckBoxBlack = new CheckBox(this);
        OyunSuresiSecimi = new Spinner(this);
        HamleSuresiSecimi = new Spinner(this);

        // Interval
        handlerYenile = new Handler();
        // Each tick refreshes, marks ResumeEdilebilir, then schedules the next tick yenileinterval
        // milliseconds later.
        runnableYenile = new Runnable() {
            public void run() {
                Yenile();
                ResumeEdilebilir = 1;
                handlerYenile.postDelayed(runnableYenile, yenileinterval);
            }
        };
        // onStart, which follows onCreate, removes this pending callback and posts a fresh one, so
        // only one copy of the timer is queued.
        handlerYenile.postDelayed(runnableYenile, yenileinterval);

        // An immediate refresh so the list does not wait for the first timer tick.
        Yenile();
    }

    /**
     * Builds or updates the row for one table. A table absent from the previous refresh gets 19
     * new views, each registered in GlobalViewList under its name plus MasaID, inserted into
     * ListLayout with a spacer and animated in; a table seen before has its existing views looked
     * up and updated in place. Winner selects the overlay drawables for both photos from "", "B",
     * "S" and "BS", and Status selects the join button's text and alpha.
     */
    public void EkraniGuncelle(final int MasaID, final String Winner, final String WhiteName, final String BlackName, final String WhiteID, final String BlackID, final int GameTime, final int TimePerPlayer, final int IsGameActive, final String WhitePhotoURL, final String BlackPhotoURL, final String WhitePoints, final String BlackPoints, final int Status, final String WhiteGrade, final String BlackGrade, final String WhiteWins, final String BlackWins, final String WhiteLosts, final String BlackLosts) {

        // The test uses the previous refresh's ID list, so on the very first refresh, where
        // ListelenenlerOnceki is ",", every table takes the creation branch.
        if (!ListelenenlerOnceki.contains("," + MasaID + ",")) {

            final LinearLayout Satir = new LinearLayout(this);
            final LinearLayout oyuncubeyazlayout = new LinearLayout(this);
            final LinearLayout oyuncusiyahlayout = new LinearLayout(this);
            final LinearLayout oyuncubeyaznamelayout = new LinearLayout(this);
            final LinearLayout oyuncusiyahnamelayout = new LinearLayout(this);
            final LinearLayout oyunbilgilerilayout = new LinearLayout(this);
            final ImageView UserPhotoWhite = new ImageView(this);
            final ImageView UserPhotoBlack = new ImageView(this);
            final TextView UserNameWhite = new TextView(this);
            final TextView UserNameBlack = new TextView(this);
            final TextView UserPointWhite = new TextView(this);
            final TextView UserPointBlack = new TextView(this);
            final Button WhiteInvite = new Button(new ContextThemeWrapper(this, R.style.orangebutton));
            final Button BlackInvite = new Button(new ContextThemeWrapper(this, R.style.orangebutton));

            final Button WhiteFriendInvite = new Button(new ContextThemeWrapper(this, R.style.greenbutton));
            final Button BlackFriendInvite = new Button(new ContextThemeWrapper(this, R.style.greenbutton));

            final TextView OyunSuresi = new TextView(this);
            final TextView HamleSuresi = new TextView(this);
            final RelativeLayout Bosluk = new RelativeLayout(this);

            // IDs are handed out in a fixed order, and each key is the view name with MasaID
            // appended, for example "UserNameWhite12"; EkrandanSil removes keys by the same names.
            GlobalID = GlobalID + 1;
            GlobalViewList.put("Satir" + MasaID, GlobalID);
            Satir.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("oyuncubeyazlayout" + MasaID, GlobalID);
            oyuncubeyazlayout.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("oyuncusiyahlayout" + MasaID, GlobalID);
            oyuncusiyahlayout.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("oyuncubeyaznamelayout" + MasaID, GlobalID);
            oyuncubeyaznamelayout.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("oyuncusiyahnamelayout" + MasaID, GlobalID);
            oyuncusiyahnamelayout.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("oyunbilgilerilayout" + MasaID, GlobalID);
            oyunbilgilerilayout.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("UserPhotoWhite" + MasaID, GlobalID);
            UserPhotoWhite.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("UserPhotoBlack" + MasaID, GlobalID);
            UserPhotoBlack.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("UserNameWhite" + MasaID, GlobalID);
            UserNameWhite.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("UserNameBlack" + MasaID, GlobalID);
            UserNameBlack.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("UserPointWhite" + MasaID, GlobalID);
            UserPointWhite.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("UserPointBlack" + MasaID, GlobalID);
            UserPointBlack.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("WhiteFriendInvite" + MasaID, GlobalID);
            WhiteFriendInvite.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("WhiteInvite" + MasaID, GlobalID);
            WhiteInvite.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("BlackFriendInvite" + MasaID, GlobalID);
            BlackFriendInvite.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("BlackInvite" + MasaID, GlobalID);
            BlackInvite.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("OyunSuresi" + MasaID, GlobalID);
            OyunSuresi.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("HamleSuresi" + MasaID, GlobalID);
            HamleSuresi.setId(GlobalID);
            GlobalID = GlobalID + 1;
            GlobalViewList.put("Bosluk" + MasaID, GlobalID);
            Bosluk.setId(GlobalID);

            // Row width is width - 40 to fit inside ListLayout's 20 px padding on each side.
            RelativeLayout.LayoutParams satirparams = new RelativeLayout.LayoutParams(
                    width - 40,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            Satir.setLayoutParams(satirparams);
            Satir.setOrientation(LinearLayout.HORIZONTAL);
            Satir.setGravity(Gravity.CENTER);
            Satir.setBackgroundColor(Color.parseColor("#495E68"));

            // Each player column gets 40% and the info column 20% of width - 60; for 1080 px that
            // is 408 + 204 + 408 = 1020 px inside a 1040 px row.
            LinearLayout.LayoutParams oyuncubeyazparams = new LinearLayout.LayoutParams(
                    (width - 60) * 40 / 100,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            oyuncubeyazlayout.setPadding(10, 10, 10, 10);
            oyuncubeyazlayout.setLayoutParams(oyuncubeyazparams);
            oyuncubeyazlayout.setOrientation(LinearLayout.HORIZONTAL);
            oyuncubeyazlayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            Satir.addView(oyuncubeyazlayout);

            RelativeLayout.LayoutParams oyunbilgileriparams = new RelativeLayout.LayoutParams(
                    (width - 60) * 20 / 100,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            oyunbilgilerilayout.setLayoutParams(oyunbilgileriparams);
            oyunbilgilerilayout.setPadding(10, 10, 10, 10);
            oyunbilgilerilayout.setOrientation(LinearLayout.VERTICAL);
            oyunbilgilerilayout.setGravity(Gravity.CENTER);
            oyunbilgilerilayout.setBackgroundResource(R.drawable.rounded);
            oyunbilgilerilayout.setScaleX(1);
            oyunbilgilerilayout.setScaleY(1);
            Satir.addView(oyunbilgilerilayout);

            // formatElapsedTime takes seconds, so a TimePerPlayer of 120 shows as "02:00" and a
            // GameTime of 600 as "10:00".
            HamleSuresi.setText(DateUtils.formatElapsedTime(TimePerPlayer));
            HamleSuresi.setGravity(Gravity.CENTER_HORIZONTAL);
            HamleSuresi.setTextColor(Color.WHITE);
            HamleSuresi.setSingleLine(true);
            HamleSuresi.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            HamleSuresi.setPadding(0, 0, 0, 0);
            oyunbilgilerilayout.addView(HamleSuresi);

            OyunSuresi.setText(DateUtils.formatElapsedTime(GameTime));
            OyunSuresi.setGravity(Gravity.CENTER_HORIZONTAL);
            OyunSuresi.setTextColor(Color.parseColor("#ff9900"));
            OyunSuresi.setTypeface(null, Typeface.BOLD);
            OyunSuresi.setSingleLine(true);
            OyunSuresi.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            OyunSuresi.setPadding(0, 0, 0, 0);
            oyunbilgilerilayout.addView(OyunSuresi);

            RelativeLayout.LayoutParams oyuncusiyahparams = new RelativeLayout.LayoutParams(
                    (width - 60) * 40 / 100,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            oyuncusiyahlayout.setLayoutParams(oyuncusiyahparams);
            oyuncusiyahlayout.setPadding(10, 10, 10, 10);
            oyuncusiyahlayout.setOrientation(LinearLayout.HORIZONTAL);
            oyuncusiyahlayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            Satir.addView(oyuncusiyahlayout);


            // A default photo clipped to a 128 x 128 circle becomes the background, and the Winner
            // drawable is drawn over it; DownloadImageTask later replaces only the background, so
            // the overlay stays. A Winner outside the four handled values leaves no overlay set.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
            Drawable d = new BitmapDrawable(getResources(), getRoundedShape(bm));
            UserPhotoWhite.setBackground(d);
            if (Winner.equals("")) {
                UserPhotoWhite.setImageResource(R.drawable.w);
            } else if (Winner.equals("B")) {
                UserPhotoWhite.setImageResource(R.drawable.w1);
            } else if (Winner.equals("S")) {
                UserPhotoWhite.setImageResource(R.drawable.w0);
            } else if (Winner.equals("BS")) {
                UserPhotoWhite.setImageResource(R.drawable.w12);
            }
            UserPhotoWhite.setLayoutParams(new LinearLayout.LayoutParams(photo_width, photo_width));
            // The tag carries the photo URL to DownloadImageTask, which reads it on its worker
            // thread.
            UserPhotoWhite.setTag(WhitePhotoURL);
            new DownloadImageTask().execute(UserPhotoWhite);
            // The profile dialog is rebuilt on each click from the views currently registered for
            // this table, so it shows the photo this ImageView holds at that moment.
            UserPhotoWhite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDetailsAlert = new AlertDialog.Builder(Room.this).create();
                    UserDetailsAlert.setTitle(WhiteName);
                    UserDetailsAlert.setView(OyuncuProfiliLayout("UserPhotoWhite", MasaID, WhiteName, WhitePoints, WhiteGrade, WhiteWins, WhiteLosts));
                    UserDetailsAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.tmm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    UserDetailsAlert.setCancelable(true);
                    UserDetailsAlert.show();
                }
            });
            oyuncubeyazlayout.addView(UserPhotoWhite);

            RelativeLayout.LayoutParams oyuncubeyaznameparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            oyuncubeyaznamelayout.setLayoutParams(oyuncubeyaznameparams);
            oyuncubeyaznamelayout.setOrientation(LinearLayout.VERTICAL);
            oyuncubeyaznamelayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            oyuncubeyazlayout.addView(oyuncubeyaznamelayout);

            // Hidden by default; the seat logic below shows it only when the white seat is empty,
            // the black seat is the user's own and Play services are available.
            WhiteFriendInvite.setSingleLine();
            WhiteFriendInvite.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            WhiteFriendInvite.setText(getString(R.string.davetet));
            WhiteFriendInvite.setAlpha(1);
            WhiteFriendInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInviteClicked(MasaID, 2);
                }
            });
            WhiteFriendInvite.setVisibility(View.GONE);
            oyuncubeyazlayout.addView(WhiteFriendInvite);

            WhiteInvite.setSingleLine();
            WhiteInvite.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            // A new button has empty text, so at creation the waiting-text test always passes; the
            // test matters in the update branch, where it keeps a button the user already set to
            // waiting from being reset by Status 0.
            if (Status == 0) { // Açık
                if (!WhiteInvite.getText().equals(getString(R.string.bekleniyor))) {
                    WhiteInvite.setText(getString(R.string.oyna));
                    WhiteInvite.setAlpha(1);
                }
            } else if (Status == 1) { // Davet gönderilmiş
                WhiteInvite.setText(getString(R.string.bekleniyor));
                WhiteInvite.setAlpha((float) 0.5);
            } else { // Kabul edilmemiş
                WhiteInvite.setText(getString(R.string.reddedildi));
                WhiteInvite.setAlpha((float) 0.2);
            }
            // Clicking the white-seat button asks to sit as "B" against the black player's ID;
            // DavetEt acts only while the button's text is the play label.
            WhiteInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DavetEt("B", MasaID, BlackID);
                }
            });
            oyuncubeyazlayout.addView(WhiteInvite);

            // An empty name means the white seat is free. If the black seat is the user's own
            // table, the join button is replaced by the friend-invite button, which appears only
            // with Play services.
            if (WhiteName.equals("")) {
                oyuncubeyaznamelayout.setVisibility(View.GONE);
                UserPhotoWhite.setVisibility(View.GONE);
                if(!BlackID.equals(kullaniciadi)) {
                    WhiteInvite.setVisibility(View.VISIBLE);
                    WhiteFriendInvite.setVisibility(View.GONE);
                } else {
                    WhiteInvite.setVisibility(View.GONE);
                    if(ApiEnabled) {
                        WhiteFriendInvite.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                oyuncubeyaznamelayout.setVisibility(View.VISIBLE);
                UserPhotoWhite.setVisibility(View.VISIBLE);
                WhiteInvite.setVisibility(View.GONE);
                WhiteFriendInvite.setVisibility(View.GONE);
            }

            UserNameWhite.setText(WhiteName);
            UserNameWhite.setTextColor(Color.WHITE);
            UserNameWhite.setSingleLine(true);
            UserNameWhite.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            UserNameWhite.setPadding(10, 0, 0, 0);
            oyuncubeyaznamelayout.addView(UserNameWhite);

            UserPointWhite.setText(WhitePoints);
            UserPointWhite.setTextColor(Color.WHITE);
            UserPointWhite.setSingleLine(true);
            UserPointWhite.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            UserPointWhite.setPadding(10, 0, 0, 0);
            UserPointWhite.setTypeface(null, Typeface.BOLD);
            oyuncubeyaznamelayout.addView(UserPointWhite);

            RelativeLayout.LayoutParams oyuncusiyahnameparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            oyuncusiyahnamelayout.setLayoutParams(oyuncusiyahnameparams);
            oyuncusiyahnamelayout.setOrientation(LinearLayout.VERTICAL);
            oyuncusiyahnamelayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            oyuncusiyahlayout.addView(oyuncusiyahnamelayout);

            BlackFriendInvite.setSingleLine();
            BlackFriendInvite.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            BlackFriendInvite.setText(getString(R.string.davetet));
            BlackFriendInvite.setAlpha(1);
            BlackFriendInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInviteClicked(MasaID, 1);
                }
            });
            BlackFriendInvite.setVisibility(View.GONE);
            oyuncusiyahlayout.addView(BlackFriendInvite);

            BlackInvite.setSingleLine();
            BlackInvite.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            if (Status == 0) { // Açık
                if (!BlackInvite.getText().equals(getString(R.string.bekleniyor))) {
                    BlackInvite.setText(getString(R.string.oyna));
                    BlackInvite.setAlpha(1);
                }
            } else if (Status == 1) { // Davet gönderilmiş
                BlackInvite.setText(getString(R.string.bekleniyor));
                BlackInvite.setAlpha((float) 0.5);
            } else { // Kabul edilmemiş
                BlackInvite.setText(getString(R.string.reddedildi));
                BlackInvite.setAlpha((float) 0.2);
            }
            BlackInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DavetEt("S", MasaID, WhiteID);
                }
            });
            oyuncusiyahlayout.addView(BlackInvite);

            Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
            Drawable d2 = new BitmapDrawable(getResources(), getRoundedShape(bm2));
            UserPhotoBlack.setBackground(d2);
            if (Winner.equals("")) {
                UserPhotoBlack.setImageResource(R.drawable.b);
            } else if (Winner.equals("B")) {
                UserPhotoBlack.setImageResource(R.drawable.b0);
            } else if (Winner.equals("S")) {
                UserPhotoBlack.setImageResource(R.drawable.b1);
            } else if (Winner.equals("BS")) {
                UserPhotoBlack.setImageResource(R.drawable.b12);
            }
            UserPhotoBlack.setLayoutParams(new LinearLayout.LayoutParams(photo_width, photo_width));
            UserPhotoBlack.setTag(BlackPhotoURL);
            new DownloadImageTask().execute(UserPhotoBlack);
            UserPhotoBlack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDetailsAlert = new AlertDialog.Builder(Room.this).create();
                    UserDetailsAlert.setTitle(BlackName);
                    UserDetailsAlert.setView(OyuncuProfiliLayout("UserPhotoBlack", MasaID, BlackName, BlackPoints, BlackGrade, BlackWins, BlackLosts));
                    UserDetailsAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.tmm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    UserDetailsAlert.setCancelable(true);
                    UserDetailsAlert.show();
                }
            });
            oyuncusiyahlayout.addView(UserPhotoBlack);

            if (BlackName.equals("")) {
                oyuncusiyahnamelayout.setVisibility(View.GONE);
                UserPhotoBlack.setVisibility(View.GONE);
                if(!WhiteID.equals(kullaniciadi)) {
                    BlackInvite.setVisibility(View.VISIBLE);
                    BlackFriendInvite.setVisibility(View.GONE);
                } else {
                    BlackInvite.setVisibility(View.GONE);
                    if(ApiEnabled) {
                        BlackFriendInvite.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                oyuncusiyahnamelayout.setVisibility(View.VISIBLE);
                UserPhotoBlack.setVisibility(View.VISIBLE);
                BlackInvite.setVisibility(View.GONE);
                BlackFriendInvite.setVisibility(View.GONE);
            }

            UserNameBlack.setText(BlackName);
            UserNameBlack.setGravity(Gravity.RIGHT);
            UserNameBlack.setTextColor(Color.WHITE);
            UserNameBlack.setSingleLine(true);
            UserNameBlack.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            UserNameBlack.setPadding(0, 0, 10, 0);
            oyuncusiyahnamelayout.addView(UserNameBlack);

            UserPointBlack.setText(BlackPoints);
            UserPointBlack.setGravity(Gravity.RIGHT);
            UserPointBlack.setTextColor(Color.WHITE);
            UserPointBlack.setSingleLine(true);
            UserPointBlack.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            UserPointBlack.setPadding(0, 0, 10, 0);
            UserPointBlack.setTypeface(null, Typeface.BOLD);
            oyuncusiyahnamelayout.addView(UserPointBlack);

            Bosluk.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    20
            ));

            // Rows with both seats taken are drawn at 0.4 alpha; rows with an open seat stay fully
            // opaque.
            if (!WhiteName.equals("") && !BlackName.equals("")) {
                Satir.setAlpha((float) 0.4);
            } else {
                Satir.setAlpha((float) 1);
            }

            // Active tables the user plays in go to the top (indexes 0 and 1); other active tables
            // go right after the first row pair (indexes 2 and 3), or to the top when the list is
            // empty; inactive tables are appended at the end.
            if (IsGameActive == 1) {
                if (!WhiteID.equals(kullaniciadi) && !BlackID.equals(kullaniciadi)) {
                    if (ListLayout.getChildCount() > 0) {
                        ListLayout.addView(Satir, 2);
                        ListLayout.addView(Bosluk, 3);
                    } else {
                        ListLayout.addView(Satir, 0);
                        ListLayout.addView(Bosluk, 1);
                    }
                } else {
                    ListLayout.addView(Satir, 0);
                    ListLayout.addView(Bosluk, 1);
                }
            } else {
                ListLayout.addView(Satir);
                ListLayout.addView(Bosluk);
            }

            // The row starts at 0.3 scale; AnimasyonluEkle1 slides it in and AnimasyonluEkle2 sets
            // the scale back to 1 when it ends.
            Satir.setScaleX(0.3F);
            Satir.setScaleY(0.3F);
            AnimasyonluEkle1(Satir);

        } else {
            // Update branch: the row's views are found through the IDs registered when it was
            // created, because the same table was listed by the previous refresh.
            final LinearLayout Satir = (LinearLayout) findViewById(GlobalViewList.get("Satir" + MasaID));
            final LinearLayout oyuncubeyaznamelayout = (LinearLayout) findViewById(GlobalViewList.get("oyuncubeyaznamelayout" + MasaID));
            final LinearLayout oyuncusiyahnamelayout = (LinearLayout) findViewById(GlobalViewList.get("oyuncusiyahnamelayout" + MasaID));
            final ImageView UserPhotoWhite = (ImageView) findViewById(GlobalViewList.get("UserPhotoWhite" + MasaID));
            final ImageView UserPhotoBlack = (ImageView) findViewById(GlobalViewList.get("UserPhotoBlack" + MasaID));
            final TextView UserNameWhite = (TextView) findViewById(GlobalViewList.get("UserNameWhite" + MasaID));
            final TextView UserNameBlack = (TextView) findViewById(GlobalViewList.get("UserNameBlack" + MasaID));
            final TextView UserPointWhite = (TextView) findViewById(GlobalViewList.get("UserPointWhite" + MasaID));
            final TextView UserPointBlack = (TextView) findViewById(GlobalViewList.get("UserPointBlack" + MasaID));
            final Button WhiteInvite = (Button) findViewById(GlobalViewList.get("WhiteInvite" + MasaID));
            final Button BlackInvite = (Button) findViewById(GlobalViewList.get("BlackInvite" + MasaID));
            final Button WhiteFriendInvite = (Button) findViewById(GlobalViewList.get("WhiteFriendInvite" + MasaID));
            final Button BlackFriendInvite = (Button) findViewById(GlobalViewList.get("BlackFriendInvite" + MasaID));
            final TextView OyunSuresi = (TextView) findViewById(GlobalViewList.get("OyunSuresi" + MasaID));
            final TextView HamleSuresi = (TextView) findViewById(GlobalViewList.get("HamleSuresi" + MasaID));

            // Times are rewritten on every refresh because the server can change them for a listed
            // table.
            HamleSuresi.setText(DateUtils.formatElapsedTime(TimePerPlayer));
            OyunSuresi.setText(DateUtils.formatElapsedTime(GameTime));

            // Name, points, photo and click handler are replaced only when the seated name differs
            // from the shown one, so photos are not downloaded again on every tick.
            if (!WhiteName.equals(UserNameWhite.getText())) {
                UserNameWhite.setText(WhiteName);
                UserPointWhite.setText(WhitePoints);
                UserPhotoWhite.setTag(WhitePhotoURL);
                new DownloadImageTask().execute(UserPhotoWhite);
                UserPhotoWhite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDetailsAlert = new AlertDialog.Builder(Room.this).create();
                        UserDetailsAlert.setTitle(WhiteName);
                        UserDetailsAlert.setView(OyuncuProfiliLayout("UserPhotoWhite", MasaID, WhiteName, WhitePoints, WhiteGrade, WhiteWins, WhiteLosts));
                        UserDetailsAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.tmm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        UserDetailsAlert.setCancelable(true);
                        UserDetailsAlert.show();
                    }
                });
                if (Winner.equals("")) {
                    UserPhotoWhite.setImageResource(R.drawable.w);
                } else if (Winner.equals("B")) {
                    UserPhotoWhite.setImageResource(R.drawable.w1);
                } else if (Winner.equals("S")) {
                    UserPhotoWhite.setImageResource(R.drawable.w0);
                } else if (Winner.equals("BS")) {
                    UserPhotoWhite.setImageResource(R.drawable.w12);
                }
            }
            // Seat visibility is recomputed on every refresh with the same rules as at creation,
            // so a seat that empties shows its join or friend-invite button again.
            if (WhiteName.equals("")) {
                oyuncubeyaznamelayout.setVisibility(View.GONE);
                UserPhotoWhite.setVisibility(View.GONE);
                if(!BlackID.equals(kullaniciadi)) {
                    WhiteInvite.setVisibility(View.VISIBLE);
                    WhiteFriendInvite.setVisibility(View.GONE);
                } else {
                    WhiteInvite.setVisibility(View.GONE);
                    if(ApiEnabled) {
                        WhiteFriendInvite.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                oyuncubeyaznamelayout.setVisibility(View.VISIBLE);
                UserPhotoWhite.setVisibility(View.VISIBLE);
                WhiteInvite.setVisibility(View.GONE);
                WhiteFriendInvite.setVisibility(View.GONE);
            }
            // Status 0 leaves a waiting label in place, so the state set by the user's own click
            // survives refreshes until the server reports 1 or another value.
            if (Status == 0) { // Açık
                if (!WhiteInvite.getText().equals(getString(R.string.bekleniyor))) {
                    WhiteInvite.setText(getString(R.string.oyna));
                    WhiteInvite.setAlpha(1);
                }
            } else if (Status == 1) { // Davet gönderilmiş
                WhiteInvite.setText(getString(R.string.bekleniyor));
                WhiteInvite.setAlpha((float) 0.5);
            } else { // Kabul edilmemiş
                WhiteInvite.setText(getString(R.string.reddedildi));
                WhiteInvite.setAlpha((float) 0.2);
            }

            if (!BlackName.equals(UserNameBlack.getText())) {
                UserNameBlack.setText(BlackName);
                UserPointBlack.setText(BlackPoints);
                UserPhotoBlack.setTag(BlackPhotoURL);
                new DownloadImageTask().execute(UserPhotoBlack);
                UserPhotoBlack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDetailsAlert = new AlertDialog.Builder(Room.this).create();
                        UserDetailsAlert.setTitle(BlackName);
                        UserDetailsAlert.setView(OyuncuProfiliLayout("UserPhotoBlack", MasaID, BlackName, BlackPoints, BlackGrade, BlackWins, BlackLosts));
                        UserDetailsAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.tmm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        UserDetailsAlert.setCancelable(true);
                        UserDetailsAlert.show();
                    }
                });
                if (Winner.equals("")) {
                    UserPhotoBlack.setImageResource(R.drawable.b);
                } else if (Winner.equals("B")) {
                    UserPhotoBlack.setImageResource(R.drawable.b0);
                } else if (Winner.equals("S")) {
                    UserPhotoBlack.setImageResource(R.drawable.b1);
                } else if (Winner.equals("BS")) {
                    UserPhotoBlack.setImageResource(R.drawable.b12);
                }
            }
            if (BlackName.equals("")) {
                oyuncusiyahnamelayout.setVisibility(View.GONE);
                UserPhotoBlack.setVisibility(View.GONE);
                if(!WhiteID.equals(kullaniciadi)) {
                    BlackInvite.setVisibility(View.VISIBLE);
                    BlackFriendInvite.setVisibility(View.GONE);
                } else {
                    BlackInvite.setVisibility(View.GONE);
                    if(ApiEnabled) {
                        BlackFriendInvite.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                oyuncusiyahnamelayout.setVisibility(View.VISIBLE);
                UserPhotoBlack.setVisibility(View.VISIBLE);
                BlackInvite.setVisibility(View.GONE);
                BlackFriendInvite.setVisibility(View.GONE);
            }
            if (Status == 0) { // Açık
                if (!BlackInvite.getText().equals(getString(R.string.bekleniyor))) {
                    BlackInvite.setText(getString(R.string.oyna));
                    BlackInvite.setAlpha(1);
                }
            } else if (Status == 1) { // Davet gönderilmiş
                BlackInvite.setText(getString(R.string.bekleniyor));
                BlackInvite.setAlpha((float) 0.5);
            } else { // Kabul edilmemiş
                BlackInvite.setText(getString(R.string.reddedildi));
                BlackInvite.setAlpha((float) 0.2);
            }
            // Alpha is recomputed here so a row brightens again when one of its seats empties.
            if (!WhiteName.equals("") && !BlackName.equals("")) {
                Satir.setAlpha((float) 0.4);
            } else {
                Satir.setAlpha((float) 1);
            }
        }
    }

    /**
     * Slides the row in from one screen width to the left over 500 ms; setAnimation attaches the
     * animation so it runs when the row is next drawn, and its end starts AnimasyonluEkle2.
     */
    public void AnimasyonluEkle1(final LinearLayout Satir){
        TranslateAnimation animate = new TranslateAnimation(- width, 0, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimasyonluEkle2(Satir);
            }
        });
        Satir.setAnimation(animate);
    }

    /**
     * Scales the row about its centre from 0.7 to 1 over 300 ms; on end the view's own scale is
     * set to 1 so the row stays full size after the fill-after animation.
     */
    public void AnimasyonluEkle2(final LinearLayout Satir){
        ScaleAnimation scale_in =  new ScaleAnimation(0.7F, 1F, 0.7F, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scale_in.setDuration(300);
        scale_in.setFillAfter(true);
        scale_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                Satir.setScaleX(1F);
                Satir.setScaleY(1F);
            }
        });
        Satir.startAnimation(scale_in);
    }

    /**
     * Builds the profile dialog content: a photo copied from the row, three text lines with
     * points, wins and losses, and a grade image. Tip plus MasaID must name a registered photo
     * view, for example "UserPhotoWhite12".
     */
    public LinearLayout OyuncuProfiliLayout(String Tip, int MasaID, String OyuncuAdi, String OyuncuPuani, String OyuncuGrade, String OyuncuWins, String OyuncuLosts){
        LinearLayout AnaLayout = new LinearLayout(this);
        AnaLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        AnaLayout.setPadding(20, 50, 20, 20);
        AnaLayout.setOrientation(LinearLayout.HORIZONTAL);
        AnaLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout OrtaLayout = new LinearLayout(this);
        LinearLayout.LayoutParams ortaparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        ortaparams.setMargins(30, 0, 30, 0);
        OrtaLayout.setLayoutParams(ortaparams);
        OrtaLayout.setOrientation(LinearLayout.VERTICAL);
        OrtaLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView userphoto = new ImageView(this);
        userphoto.setLayoutParams(new LinearLayout.LayoutParams(
                photo_width,
                photo_width));
        // Copying both the background and the drawable makes the dialog show the same downloaded
        // photo and Winner overlay as the row.
        ImageView UserPhotoX = (ImageView) findViewById(GlobalViewList.get(Tip + MasaID));
        userphoto.setBackground(UserPhotoX.getBackground());
        userphoto.setImageDrawable(UserPhotoX.getDrawable());

        ImageView gradephoto = new ImageView(this);
        gradephoto.setLayoutParams(new LinearLayout.LayoutParams(
                photo_width,
                photo_width));
        // getIdentifier looks up a drawable named "asama" followed by the grade string, so grade
        // "3" selects asama3; it returns 0 when no such drawable exists.
        int res1 = getResources().getIdentifier("asama"+OyuncuGrade, "drawable", getPackageName());
        gradephoto.setImageResource(res1);

        TextView oyuncupuani = new TextView(this);
        oyuncupuani.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        oyuncupuani.setSingleLine();
        oyuncupuani.setTypeface(null, Typeface.BOLD);
        oyuncupuani.setText(getString(R.string.puan)+": "+OyuncuPuani);

        TextView wins = new TextView(this);
        wins.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        wins.setSingleLine();
        wins.setText(getString(R.string.kazanma)+": "+OyuncuWins);

        TextView losts = new TextView(this);
        losts.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        losts.setSingleLine();
        losts.setText(getString(R.string.kaybetme)+": "+OyuncuLosts);

        OrtaLayout.addView(oyuncupuani);
        OrtaLayout.addView(wins);
        OrtaLayout.addView(losts);

        AnaLayout.addView(userphoto);
        AnaLayout.addView(OrtaLayout);
        AnaLayout.addView(gradephoto);

        return AnaLayout;
    }

    /**
     * Builds the incoming-invitation dialog content from the refresh reply's fields: the inviter's
     * photo, name and statistics in one row, then the move and game times below it.
     */
    public LinearLayout DavetLayout(String DavetEden, String DavetEdilenMasaID, String DavetEdenRengi, String DavetOyunSuresi, String DavetHamleSuresi, String DavetEdenAdi, String DavetGrade, String DavetPoints, String DavetWins, String DavetLosts, String DavetPhoto){
        LinearLayout EnDis = new LinearLayout(this);
        EnDis.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        EnDis.setOrientation(LinearLayout.VERTICAL);
        EnDis.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout AnaLayout = new LinearLayout(this);
        AnaLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        AnaLayout.setPadding(20, 50, 20, 20);
        AnaLayout.setOrientation(LinearLayout.HORIZONTAL);
        AnaLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout OrtaLayout = new LinearLayout(this);
        LinearLayout.LayoutParams ortaparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        ortaparams.setMargins(30, 0, 30, 0);
        OrtaLayout.setLayoutParams(ortaparams);
        OrtaLayout.setOrientation(LinearLayout.VERTICAL);
        OrtaLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView userphoto = new ImageView(this);
        userphoto.setLayoutParams(new LinearLayout.LayoutParams(
                photo_width,
                photo_width));
        // Starts with the rounded default photo, then DownloadImageTaskDavet swaps in the
        // inviter's photo when the download succeeds.
        Bitmap bm3 = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
        Drawable d3 = new BitmapDrawable(getResources(), getRoundedShape(bm3));
        userphoto.setBackground(d3);
        userphoto.setTag(DavetPhoto);
        new DownloadImageTaskDavet().execute(userphoto);
        // A DavetEdenRengi of "B" selects the w drawable as overlay; any other value selects b.
        if (DavetEdenRengi.equals("B")) { // Beyaz
            userphoto.setImageResource(R.drawable.w);
        } else { //Siyah
            userphoto.setImageResource(R.drawable.b);
        }

        ImageView gradephoto = new ImageView(this);
        gradephoto.setLayoutParams(new LinearLayout.LayoutParams(
                photo_width,
                photo_width));
        // Same "asama" plus grade lookup as in OyuncuProfiliLayout.
        int res1 = getResources().getIdentifier("asama"+DavetGrade, "drawable", getPackageName());
        gradephoto.setImageResource(res1);

        TextView oyuncuadi = new TextView(this);
        oyuncuadi.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        oyuncuadi.setSingleLine();
        oyuncuadi.setTypeface(null, Typeface.BOLD);
        oyuncuadi.setText(DavetEdenAdi);

        TextView oyuncupuani = new TextView(this);
        oyuncupuani.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        oyuncupuani.setSingleLine();
        oyuncupuani.setText(getString(R.string.puan)+": "+DavetPoints);

        TextView wins = new TextView(this);
        wins.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        wins.setSingleLine();
        wins.setText(getString(R.string.kazanma)+": "+DavetWins);

        TextView losts = new TextView(this);
        losts.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        losts.setSingleLine();
        losts.setText(getString(R.string.kaybetme)+": "+DavetLosts);

        OrtaLayout.addView(oyuncuadi);
        OrtaLayout.addView(oyuncupuani);
        OrtaLayout.addView(wins);
        OrtaLayout.addView(losts);

        AnaLayout.addView(userphoto);
        AnaLayout.addView(OrtaLayout);
        AnaLayout.addView(gradephoto);

        LinearLayout oyunbilgilerilayout = new LinearLayout(this);
        LinearLayout.LayoutParams oyunbilgileriparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        oyunbilgilerilayout.setLayoutParams(oyunbilgileriparams);
        oyunbilgilerilayout.setPadding(10, 10, 10, 10);
        oyunbilgilerilayout.setOrientation(LinearLayout.VERTICAL);
        oyunbilgilerilayout.setGravity(Gravity.CENTER);
        oyunbilgilerilayout.setBackgroundResource(R.drawable.rounded);

        TextView HamleSuresi = new TextView(this);
        // The move and game times arrive as strings and must be whole seconds in decimal digits,
        // since Integer.parseInt accepts nothing else.
        HamleSuresi.setText(DateUtils.formatElapsedTime(Integer.parseInt(DavetHamleSuresi)));
        HamleSuresi.setGravity(Gravity.CENTER_HORIZONTAL);
        HamleSuresi.setTextColor(Color.WHITE);
        HamleSuresi.setSingleLine(true);
        HamleSuresi.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        HamleSuresi.setPadding(0, 0, 0, 0);
        oyunbilgilerilayout.addView(HamleSuresi);

        TextView OyunSuresi = new TextView(this);
        OyunSuresi.setText(DateUtils.formatElapsedTime(Integer.parseInt(DavetOyunSuresi)));
        OyunSuresi.setGravity(Gravity.CENTER_HORIZONTAL);
        OyunSuresi.setTextColor(Color.parseColor("#ff9900"));
        OyunSuresi.setTypeface(null, Typeface.BOLD);
        OyunSuresi.setSingleLine(true);
        OyunSuresi.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        OyunSuresi.setPadding(0, 0, 0, 0);
        oyunbilgilerilayout.addView(OyunSuresi);

        // The inner rows are stacked vertically under EnDis, which becomes the dialog's view.
        EnDis.addView(AnaLayout);
        EnDis.addView(oyunbilgilerilayout);

        return EnDis;
    }

    /**
     * Removes rows whose tables were drawn in the previous refresh but are missing from the
     * current one. It starts the removal animation and drops every key registered for that table;
     * the views leave ListLayout only when AnimasyonluSil2 ends.
     */
    public void EkrandanSil(){
        // Splitting ",12,15," gives "", "12" and "15"; the leading empty entry is skipped below
        // and String.split drops trailing empty ones.
        String[] ListelenenlerOncekiArr = ListelenenlerOnceki.split(",");
        for (int animi = 0; animi < ListelenenlerOncekiArr.length; animi++ ) {
            if(!ListelenenlerOncekiArr[animi].equals("") && ListelenenlerOncekiArr[animi] != null) {
                // The same comma-wrapped search as in EkraniGuncelle, so table 12 is not kept
                // alive by table 112.
                if (!ListelenenlerSon.contains(","+ListelenenlerOncekiArr[animi] + ",")) {
                    if(findViewById(GlobalViewList.get("Satir" + Integer.parseInt(ListelenenlerOncekiArr[animi]))) != null) {
                        final LinearLayout Satir = (LinearLayout) findViewById(GlobalViewList.get("Satir" + Integer.parseInt(ListelenenlerOncekiArr[animi])));
                        final RelativeLayout Bosluk = (RelativeLayout) findViewById(GlobalViewList.get("Bosluk" + Integer.parseInt(ListelenenlerOncekiArr[animi])));
                        // The animation holds direct references to the row and spacer, so removing
                        // the keys right after does not stop it.
                        AnimasyonluSil1(Satir, Bosluk);
                        GlobalViewList.remove("Satir" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("oyuncubeyazlayout" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("oyuncusiyahlayout" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("oyuncubeyaznamelayout" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("oyuncusiyahnamelayout"+ Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("oyunbilgilerilayout" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("UserPhotoWhite" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("UserPhotoBlack" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("UserNameWhite" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("UserNameBlack" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("UserPointWhite" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("UserPointBlack" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("WhiteInvite" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("BlackInvite" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("OyunSuresi" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("HamleSuresi" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                        GlobalViewList.remove("Bosluk" + Integer.parseInt(ListelenenlerOncekiArr[animi]));
                    }
                }
            }
        }
    }

    /**
     * Shrinks the row about its centre to half size over 300 ms, pins the view's scale at 0.5 so
     * it does not snap back, then starts the slide-out.
     */
    public void AnimasyonluSil1(final LinearLayout Satir, final RelativeLayout Bosluk){

        ScaleAnimation scale_out =  new ScaleAnimation(1F, 0.5F, 1F, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scale_out.setDuration(300);
        scale_out.setFillAfter(true);
        scale_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                Satir.setScaleX(0.5F);
                Satir.setScaleY(0.5F);
                AnimasyonluSil2(Satir, Bosluk);

            }
        });
        Satir.startAnimation(scale_out);

    }

    /**
     * Slides the row one screen width to the right over 500 ms and then removes both the row and
     * its spacer, keeping ListLayout's row-and-spacer pairs intact.
     */
    public void AnimasyonluSil2(final LinearLayout Satir, final RelativeLayout Bosluk){

        TranslateAnimation animate = new TranslateAnimation(0, width, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                ListLayout.removeView(Satir);
                ListLayout.removeView(Bosluk);
            }
        });
        Satir.startAnimation(animate);
    }

    /**
     * Draws any bitmap into a new 128 x 128 ARGB bitmap through a circular clip, so pixels outside
     * the circle stay transparent. The source is stretched to fill the square, so a non-square
     * image is distorted rather than cropped.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = 128;
        int targetHeight = 128;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        // Centre at 63.5, 63.5 and radius 64 for the 128 px target.
        path.addCircle(((float) targetWidth - 1) / 2,

                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),

                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);
        canvas.clipPath(path);
        canvas.drawBitmap(scaleBitmapImage,
                new Rect(0, 0, scaleBitmapImage.getWidth(),

                        scaleBitmapImage.getHeight()),
                new Rect(0, 0, targetWidth,

                        targetHeight), null);
        return targetBitmap;
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so "a\nb" comes back as
     * "a\nb\n". An IOException while reading returns what was read so far, and the stream is
     * closed in every case.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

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
            }
        }
        return sb.toString();
    }

    /**
     * Opens a GET with 20 s connect and read timeouts and returns a buffered body stream only for
     * HTTP 200. Any other code or any exception gives null, which every caller treats as no
     * response. It does network I/O, so callers run it on a worker thread, as Android requires.
     */
    public InputStream getInputStreamFromUrl(String url) {
        InputStream content = null;
        try {
            URL address = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) address.openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("GET");
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                content = new BufferedInputStream(conn.getInputStream());
            }
            else
            {
                conn.disconnect();
            }

        } catch(Exception ex) { }
        return content;
    }

    /**
     * Refreshes the table list. The request runs on a new thread; the reply is applied on the UI
     * thread, where it may redirect to a game, rebuild the rows, show a grade-change dialog or
     * show an incoming invitation.
     */
    public void Yenile(){

        // Returns while a refresh is in flight or after the activity has handed over to a game.
        if(YenilemeIslemiSuruyor == 1 || EkraninIsiBitti == 1 ) {
            return;
        }

        // The flag is set on the calling thread before the worker starts, so a second call made
        // right after this one already sees it.
        YenilemeIslemiSuruyor = 1;
        new Thread(new Runnable() {
            public void run() {
                // The current time in milliseconds is appended, so no two requests share a URL.
                String url = "https://game-server.example/chess/tables.php?u=" + kullaniciadi + "&utsm=" + System.currentTimeMillis();
                InputStream strm = getInputStreamFromUrl(url);
                if (strm != null) {
                    final String sonuc = convertStreamToString(strm);
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                            // Checked again on the UI thread because another request may have
                            // redirected while this reply was travelling.
                            if(EkraninIsiBitti == 0) {
                                try {
                                    JSONObject obj = new JSONObject(sonuc);
                                    // A positive rdr means the server has placed the user at a
                                    // table: the timer is stopped, MainActivity gets the table ID
                                    // as a decimal string and this activity finishes.
                                    if (Integer.parseInt(obj.getString("rdr").toString()) > 0) {

                                        Toast.makeText(Room.this, getString(R.string.yonlendiriliyorsunuz), Toast.LENGTH_SHORT).show();
                                        EkraninIsiBitti = 1;
                                        handlerYenile.removeCallbacks(runnableYenile);
                                        Intent GameScreen = new Intent(Room.this, MainActivity.class);
                                        GameScreen.putExtra("MasaID", "" + Integer.parseInt(obj.getString("rdr").toString()));
                                        startActivity(GameScreen);
                                        finish();
                                    } else {
                                        // Any sonuc other than "success" leaves the list and both
                                        // ID strings as they were.
                                        if (obj.getString("sonuc").toString().equals("success")) {
                                            JSONArray TablesArray = obj.getJSONArray("tables");
                                            // The ID lists rotate before the loop: what this
                                            // refresh drew last time becomes the previous list,
                                            // and the current list restarts empty.
                                            ListelenenlerOnceki = ListelenenlerSon;
                                            ListelenenlerSon = ",";
                                            for (int i = 0; i < TablesArray.length(); i++) {
                                                // Numeric fields are read with getString and parsed,
                                                // so the server may send them as JSON numbers or as
                                                // digit strings.
                                                int MasaID = Integer.parseInt(TablesArray.getJSONObject(i).getString("g").toString());
                                                String Winner = TablesArray.getJSONObject(i).getString("wnn").toString();
                                                String White = TablesArray.getJSONObject(i).getString("w").toString();
                                                String Black = TablesArray.getJSONObject(i).getString("b").toString();
                                                String WhiteID = TablesArray.getJSONObject(i).getString("wid").toString();
                                                String BlackID = TablesArray.getJSONObject(i).getString("bid").toString();
                                                String WhitePhotoURL = TablesArray.getJSONObject(i).getString("wp").toString();
                                                String BlackPhotoURL = TablesArray.getJSONObject(i).getString("bp").toString();
                                                String WhitePoints = TablesArray.getJSONObject(i).getString("wpo").toString();
                                                String BlackPoints = TablesArray.getJSONObject(i).getString("bpo").toString();
                                                String WhiteGrade = TablesArray.getJSONObject(i).getString("wg").toString();
                                                String BlackGrade = TablesArray.getJSONObject(i).getString("bg").toString();
                                                String WhiteWins = TablesArray.getJSONObject(i).getString("ww").toString();
                                                String BlackWins = TablesArray.getJSONObject(i).getString("bw").toString();
                                                String WhiteLosts = TablesArray.getJSONObject(i).getString("wl").toString();
                                                String BlackLosts = TablesArray.getJSONObject(i).getString("bl").toString();
                                                int GameTime = Integer.parseInt(TablesArray.getJSONObject(i).getString("gt").toString());
                                                int TimePerPlayer = Integer.parseInt(TablesArray.getJSONObject(i).getString("tps").toString());
                                                int IsGameActive = Integer.parseInt(TablesArray.getJSONObject(i).getString("a").toString());
                                                int Status = Integer.parseInt(TablesArray.getJSONObject(i).getString("stt").toString());
                                                // With the filter on, a table whose two seats are
                                                // both filled is neither drawn nor recorded, so
                                                // EkrandanSil removes its row in the same refresh.
                                                if(showonlyactive.isChecked()) {
                                                    if(White.equals("") || Black.equals("")) {
                                                        ListelenenlerSon = ListelenenlerSon + MasaID + ",";
                                                        EkraniGuncelle(MasaID, Winner, White, Black, WhiteID, BlackID, GameTime, TimePerPlayer, IsGameActive, WhitePhotoURL, BlackPhotoURL, WhitePoints, BlackPoints, Status, WhiteGrade, BlackGrade, WhiteWins, BlackWins, WhiteLosts, BlackLosts);
                                                    }
                                                } else {
                                                    ListelenenlerSon = ListelenenlerSon + MasaID + ",";
                                                    EkraniGuncelle(MasaID, Winner, White, Black, WhiteID, BlackID, GameTime, TimePerPlayer, IsGameActive, WhitePhotoURL, BlackPhotoURL, WhitePoints, BlackPoints, Status, WhiteGrade, BlackGrade, WhiteWins, BlackWins, WhiteLosts, BlackLosts);
                                                }
                                            }
                                            // Runs after the loop so ListelenenlerSon holds every
                                            // table kept by this refresh.
                                            EkrandanSil();
                                            int MyPoints = Integer.parseInt(obj.getString("myp").toString());
                                            int MyGrade = Integer.parseInt(obj.getString("myg").toString());
                                            // Points and grade are stored only when the grade
                                            // changes; the stored grade advances even if the
                                            // dialog is skipped because another grade dialog is
                                            // still open.
                                            if(MyGrade != Seviyem) {
                                                if(PuanGradeDegisimiAlert.isShowing() == false) {
                                                    if (MyGrade > Seviyem) {
                                                        PuanGradeDegisimiAlert = new AlertDialog.Builder(Room.this).create();
                                                        PuanGradeDegisimiAlert.setTitle(getString(R.string.tebrikler));

                                                        // The message comes from a string resource named
                                                        // "yenigrade" + grade + "poz" for a rise and
                                                        // "yenigrade" + grade + "neg" for a drop, for
                                                        // example yenigrade4poz.
                                                        int str1 = getResources().getIdentifier("yenigrade"+MyGrade+"poz", "string", getPackageName());
                                                        PuanGradeDegisimiAlert.setMessage(getString(str1));
                                                        PuanGradeDegisimiAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.tmm), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        });
                                                        PuanGradeDegisimiAlert.setCancelable(true);
                                                        PuanGradeDegisimiAlert.show();
                                                    } else if (MyGrade < Seviyem) {
                                                        PuanGradeDegisimiAlert = new AlertDialog.Builder(Room.this).create();
                                                        PuanGradeDegisimiAlert.setTitle(getString(R.string.uzgunuz));

                                                        int str2 = getResources().getIdentifier("yenigrade"+MyGrade+"neg", "string", getPackageName());
                                                        PuanGradeDegisimiAlert.setMessage(getString(str2));
                                                        PuanGradeDegisimiAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.tmm), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        });
                                                        PuanGradeDegisimiAlert.setCancelable(true);
                                                        PuanGradeDegisimiAlert.show();
                                                    }
                                                }
                                                SharedPreferences myPrefs = getSharedPreferences("SuperChessUserData", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = myPrefs.edit();
                                                editor.putInt("Puanim",MyPoints);
                                                editor.putInt("Seviyem",MyGrade);
                                                editor.commit();

                                                Seviyem = MyGrade;
                                                Puanim = MyPoints;
                                            }
                                            // An empty inviter or table ID means no invitation is
                                            // pending.
                                            final String DavetEden = obj.getString("daveteden").toString();
                                            final String DavetEdilenMasaID = obj.getString("masaid").toString();
                                            final String DavetEdenRengi = obj.getString("der").toString();
                                            final String DavetOyunSuresi = obj.getString("dgt").toString();
                                            final String DavetHamleSuresi = obj.getString("dtps").toString();
                                            final String DavetEdenAdi = obj.getString("dpn").toString();
                                            final String DavetGrade = obj.getString("dg").toString();
                                            final String DavetPoints = obj.getString("dp").toString();
                                            final String DavetWins = obj.getString("dw").toString();
                                            final String DavetLosts = obj.getString("dl").toString();
                                            final String DavetPhoto = obj.getString("dpht").toString();

                                            // The invitation is shown only when no create dialog
                                            // or invitation dialog is open and no answer is in
                                            // flight, so the same pending invitation is not
                                            // stacked on each tick.
                                            if(MasaOlusturAlert.isShowing() == false && !DavetEden.equals("") && !DavetEdilenMasaID.equals("") && DavetCevaplaniyor == 0 && DavetAlert.isShowing() == false){
                                                DavetAlert = new AlertDialog.Builder(Room.this).create();
                                                DavetAlert.setTitle(getString(R.string.davet));
                                                DavetAlert.setView(DavetLayout(DavetEden, DavetEdilenMasaID, DavetEdenRengi, DavetOyunSuresi, DavetHamleSuresi, DavetEdenAdi, DavetGrade, DavetPoints, DavetWins, DavetLosts, DavetPhoto));
                                                // Reject sends answer code "2" and accept sends "3";
                                                // the dialog is not cancelable, so the user must
                                                // pick one.
                                                DavetAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.reddet), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        DavetiCevapla(DavetEdilenMasaID, DavetEden, "2");
                                                    }
                                                });
                                                DavetAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.kabuletlc), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        DavetiCevapla(DavetEdilenMasaID, DavetEden, "3");
                                                    }
                                                });
                                                DavetAlert.setCancelable(false);
                                                DavetAlert.show();
                                            }

                                        }
                                    }
                                } catch (JSONException e) { }
                            }
                            }
                        });
                    }
                }
                // The loading dialog is dismissed after every attempt, including a failed request.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Yukleniyor.dismiss();
                        }
                    });
                }
                // Cleared on the worker thread once the reply has been handed to the UI thread.
                YenilemeIslemiSuruyor = 0;
            }
        }).start();

    }

    /**
     * Asks the server to create a table with colour "B" or "S" and both times in seconds. A reply
     * with positive redir and gid goes straight to that game, a positive gid alone refreshes the
     * list, and every other outcome shows the error toast.
     */
    public void MasaOlusturServer(final String OlusturulacakMasaRengi, final int OlusturulacakMasaSuresi, final int OlusturulacakHamleSuresi){
        // One create request at a time; a second press while one is out does nothing.
        if(MasaOlusturuluyor == 1) {
            return;
        }

        MasaOlusturuluyor = 1;
        new Thread(new Runnable() {
            public void run() {
                String url = "https://game-server.example/chess/settable.php?u=" + kullaniciadi + "&r=" + OlusturulacakMasaRengi + "&gt=" + OlusturulacakMasaSuresi + "&tps=" + OlusturulacakHamleSuresi + "&utsm=" + System.currentTimeMillis();
                InputStream strm = getInputStreamFromUrl(url);
                if (strm != null) {
                    final String sonuc = convertStreamToString(strm);
                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject obj = new JSONObject(sonuc);
                                    if (obj.getString("sonuc").toString().equals("success")) {
                                        if (Integer.parseInt(obj.getString("redir").toString()) > 0 && Integer.parseInt(obj.getString("gid").toString()) > 0) {

                                            Toast.makeText(Room.this, getString(R.string.yonlendiriliyorsunuz), Toast.LENGTH_SHORT).show();
                                            EkraninIsiBitti = 1;
                                            handlerYenile.removeCallbacks(runnableYenile);
                                            Intent GameScreen = new Intent(Room.this, MainActivity.class);
                                            GameScreen.putExtra("MasaID", "" + Integer.parseInt(obj.getString("gid").toString()));
                                            startActivity(GameScreen);
                                            finish();

                                        } else if (Integer.parseInt(obj.getString("gid").toString()) > 0) {
                                            // A new table without a redirect shows up through an
                                            // immediate refresh instead of waiting for the timer.
                                            Yenile();
                                        } else {
                                            Toast.makeText(Room.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(Room.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(Room.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } else {
                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Room.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                // Cleared after the reply is handed over, on both the answered and the unanswered
                // path.
                MasaOlusturuluyor = 0;
            }
        }).start();

    }

    /**
     * Asks to sit at table MasaID against player Kimi, using the white-seat button when ButonRengi
     * is "B" and the black-seat button otherwise. The chosen button turns to the waiting label at
     * alpha 0.4 before the request goes out; a redir in the reply goes to the game, a failure puts
     * the play label back and shows a toast.
     */
    public void DavetEt(final String ButonRengi, final int MasaID, final String Kimi){

        // Both buttons are looked up through GlobalViewList, so the row for MasaID must still be
        // registered when the click arrives.
        final Button WhiteInvite = (Button) findViewById(GlobalViewList.get("WhiteInvite" + MasaID));
        final Button BlackInvite = (Button) findViewById(GlobalViewList.get("BlackInvite" + MasaID));
        // The button waits only while the invitation stands; a failed one can be sent again.
        final Button DavetButonu = ButonRengi.equals("B") ? WhiteInvite : BlackInvite;

        // A click while another join request is out is ignored without touching any button.
        if(DavetEdiliyor == 1) {
            return;
        }
        DavetEdiliyor = 1;
        // Only a button showing the play label starts a request; one already waiting or showing
        // the refused label returns at once and releases the flag.
        if(ButonRengi.equals("B")){
            if(WhiteInvite.getText().equals(getString(R.string.oyna))) {

                WhiteInvite.setText(getString(R.string.bekleniyor));
                WhiteInvite.setAlpha((float) 0.4);
            } else {
                DavetEdiliyor = 0;
                return;
            }
        } else {
            if(BlackInvite.getText().equals(getString(R.string.oyna))) {

                BlackInvite.setText(getString(R.string.bekleniyor));
                BlackInvite.setAlpha((float) 0.4);
            } else {
                DavetEdiliyor = 0;
                return;
            }
        }

        new Thread(new Runnable() {
            public void run() {
                String url = "https://game-server.example/chess/invite.php?m=" + MasaID + "&u="+kullaniciadi+"&w=" + Kimi + "&utsm=" + System.currentTimeMillis();
                InputStream strm = getInputStreamFromUrl(url);
                if (strm != null) {
                    final String sonuc = convertStreamToString(strm);
                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject obj = new JSONObject(sonuc);
                                    if (obj.getString("sonuc").toString().equals("success")) {
                                        // A positive redir is the game ID to open, handled the
                                        // same way as rdr in Yenile.
                                        if (Integer.parseInt(obj.getString("redir").toString()) > 0) {

                                            Toast.makeText(Room.this, getString(R.string.yonlendiriliyorsunuz), Toast.LENGTH_SHORT).show();
                                            EkraninIsiBitti = 1;
                                            handlerYenile.removeCallbacks(runnableYenile);
                                            Intent GameScreen = new Intent(Room.this, MainActivity.class);
                                            GameScreen.putExtra("MasaID", "" + Integer.parseInt(obj.getString("redir").toString()));
                                            startActivity(GameScreen);
                                            finish();

                                        } else {
                                            // Success without a redirect sets the waiting state
                                            // again, since a refresh applied while the request was
                                            // out can rewrite the button from Status.
                                            if (ButonRengi.equals("B")) {
                                                WhiteInvite.setText(getString(R.string.bekleniyor));
                                                WhiteInvite.setAlpha((float) 0.4);
                                            } else {
                                                BlackInvite.setText(getString(R.string.bekleniyor));
                                                BlackInvite.setAlpha((float) 0.4);
                                            }
                                        }
                                    } else {
                                        DavetButonu.setText(getString(R.string.oyna));
                                        DavetButonu.setAlpha(1);
                                        // A "notfound" reply gets its own message; any other
                                        // failure gets the generic error toast.
                                        if (obj.getString("sonuc").toString().equals("notfound")) {
                                            Toast.makeText(Room.this, getString(R.string.oyunbaslamis), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(Room.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    DavetButonu.setText(getString(R.string.oyna));
                                    DavetButonu.setAlpha(1);
                                    Toast.makeText(Room.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } else {
                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                DavetButonu.setText(getString(R.string.oyna));
                                DavetButonu.setAlpha(1);
                                Toast.makeText(Room.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                // Released only after the reply is handed to the UI thread, so a fast second click
                // cannot send a duplicate while the first is pending.
                DavetEdiliyor = 0;
            }
        }).start();

    }

    /**
     * Sends the user's answer to an invitation: "2" from the reject button and "3" from the accept
     * button. Only failures are reported to the user; afterwards the flag is released and a
     * refresh is started, which redirects to the game if the server now reports rdr.
     */
    public void DavetiCevapla(final String MasaID, final String DavetEden, final String Cevap){

        if(DavetCevaplaniyor == 1) {
            return;
        }

        DavetCevaplaniyor = 1;
        new Thread(new Runnable() {
            public void run() {
                String url = "https://game-server.example/chess/inviteresult.php?m=" + MasaID + "&u=" + kullaniciadi + "&de=" + DavetEden + "&c=" + Cevap + "&utsm=" + System.currentTimeMillis();
                InputStream strm = getInputStreamFromUrl(url);
                if (strm != null) {
                    final String sonuc = convertStreamToString(strm);
                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject obj = new JSONObject(sonuc);
                                    if(!obj.getString("sonuc").toString().equals("success")){
                                        // "notavailable" gets the same message that DavetEt shows
                                        // for "notfound".
                                        if (obj.getString("sonuc").toString().equals("notavailable")) {
                                            Toast.makeText(Room.this, getString(R.string.oyunbaslamis), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(Room.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(Room.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } else {
                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Room.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                DavetCevaplaniyor = 0;
                // Called from the worker thread; Yenile starts its own thread for the request, so
                // this only queues a refresh.
                Yenile();
            }
        }).start();

    }

    /**
     * Builds an HTML e-mail body with a link token for the App Invite service and opens the
     * invitation screen; the result comes back to onActivityResult under REQUEST_INVITE.
     */
    private void onInviteClicked(int masaid, int oynayacagirenk) {

        String content="<html>\n" +
                "<body leftmargin=0 topmargin=0 bgcolor=#263238 text=#FFFFFF>\n" +
                "<table width=100% height=100% border=0>\n" +
                "  <tr>\n" +
                "    <td align=center valign=middle bgcolor=#263238 style=color:#FFFFFF;font-size:18px;><br><br><img src=http://game-server.example/chess/chess.png width=96 height=96><br><br><b>" + getString(R.string.app_name) + "</b><br><br></td>\n" +
                "  </tr>\n" +
                "  <tr> \n" +
                "    <td align=center bgcolor=#455A64 style=color:#FFFFFF;font-size:18px;><br><br>" + getString(R.string.teklif) + "<br><br><a style=color:#FF9900 href=" + "%%APPINVITE_LINK_PLACEHOLDER%%" + ">" + getString(R.string.kabulet) + "</a><br><br><br><br></td>\n" +
                "  </tr>\n" +
                "</table>\n" +
                "</body>\n" +
                "</html>\n";

        // The message is used for SMS-style invitations and the subject plus HTML body for e-mail
        // ones.
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.app_name))
                .setMessage(getString(R.string.varmisin))
                .setEmailSubject(getString(R.string.teklif))
                .setEmailHtmlContent(content)
                .build();
        startActivityForResult(intent, REQUEST_INVITE);

    }

    /**
     * Nothing is done on connection failure; signIn and signOut check isConnected before using the
     * client.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    /**
     * Routes the sign-in screen's result to handleSignInResult and reports each sent invitation ID
     * to the server; a cancelled invitation screen returns something other than RESULT_OK and does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(ApiEnabled) {
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            }
            if (requestCode == REQUEST_INVITE) {
                if (resultCode == RESULT_OK) {
                    // Get the invitation IDs of all sent messages
                    String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                    // One server call and one analytics event per invitation ID, so inviting three
                    // friends sends three of each.
                    for (String id : ids) {
                        InvitationSent(id);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Invites")
                                .setAction("Invited")
                                .setNonInteraction(false)
                                .build());
                    }
                }
            }
        }
    }

    /**
     * Tells the server the user sent invitation invid. The reply is read to the end so the request
     * completes, and its content is ignored.
     */
    public void InvitationSent(final String invid){

        new Thread(new Runnable() {
            public void run() {
                String url = "https://game-server.example/chess/invitationsent.php?u=" + kullaniciadi + "&invid=" + invid + "&utsm=" + System.currentTimeMillis();
                InputStream strm = getInputStreamFromUrl(url);
                if (strm != null) {
                    convertStreamToString(strm);
                }
            }
        }).start();

    }

    /**
     * Tells the server the user opened invitation invid. The reply is searched as text, not
     * parsed: if it contains both "sonuc" and "error" a message is shown, otherwise if it contains
     * "sonuc" and "success" the list is refreshed, which also closes the loading dialog opened by
     * the deep-link callback.
     */
    public void InvitationAccepted(final String invid){

        new Thread(new Runnable() {
            public void run() {
                String url = "https://game-server.example/chess/invitationaccepted.php?u=" + kullaniciadi + "&invid=" + invid + "&utsm=" + System.currentTimeMillis();
                InputStream strm = getInputStreamFromUrl(url);
                if (strm != null) {
                    final String sonuc = convertStreamToString(strm);
                    if(!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (sonuc.contains("sonuc") && sonuc.contains("error")) {
                                    Toast.makeText(Room.this, getString(R.string.terketmis), Toast.LENGTH_LONG).show();
                                }else if (sonuc.contains("sonuc") && sonuc.contains("success")) {
                                    Yenile();
                                }
                            }
                        });
                    }
                }
            }
        }).start();

    }

    /**
     * Builds the table-creation dialog content in a new scroll view on every call and shows
     * MasaOlusturAlert with it. The two colour checkboxes and two spinners were created in
     * onCreate; the View.NO_ID checks below configure them and add them to the layout only on the
     * first call.
     */
    public void MasaOlustur(){

        ScrollView masaolusturscrollview = new ScrollView(this);
        masaolusturscrollview.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        masaolusturscrollview.setScrollbarFadingEnabled(false);

        LinearLayout MasaOlusturLayout = new LinearLayout(this);
        MasaOlusturLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        MasaOlusturLayout.setPadding(20, 20, 20, 20);
        MasaOlusturLayout.setOrientation(LinearLayout.VERTICAL);
        MasaOlusturLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        masaolusturscrollview.addView(MasaOlusturLayout);

        LinearLayout MasaOlusturCBLayout = new LinearLayout(this);
        MasaOlusturCBLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        MasaOlusturCBLayout.setOrientation(LinearLayout.HORIZONTAL);
        MasaOlusturCBLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout MasaOlusturCheckWLayout = new LinearLayout(this);
        MasaOlusturCheckWLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        MasaOlusturCheckWLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout MasaOlusturCheckBLayout = new LinearLayout(this);
        MasaOlusturCheckBLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        MasaOlusturCheckBLayout.setOrientation(LinearLayout.VERTICAL);

        TextView Baslik1 = new TextView(this);
        Baslik1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        Baslik1.setText(getString(R.string.renksec));
        Baslik1.setPadding(10, 10, 10, 10);
        Baslik1.setBackgroundColor(Color.parseColor("#ff9900"));
        Baslik1.setTextColor(Color.WHITE);

        ImageView VezirB = new ImageView(this);
        VezirB.setLayoutParams(new RelativeLayout.LayoutParams(
                photo_width,
                photo_width));
        VezirB.setImageResource(R.drawable.vb);
        MasaOlusturCheckWLayout.addView(VezirB);

        // setId(0) marks the checkbox as configured so later calls skip this block; white starts
        // checked.
        if(SecilenRenkCheckBoxWhite.getId() == View.NO_ID) {
            SecilenRenkCheckBoxWhite.setId(0);
            SecilenRenkCheckBoxWhite.setChecked(true);
            LinearLayout.LayoutParams srcbwparams = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            srcbwparams.setMargins(10, 10, 10, 10);
            SecilenRenkCheckBoxWhite.setLayoutParams(srcbwparams);
            SecilenRenkCheckBoxWhite.setText(getString(R.string.beyaz));
            // The two listeners keep exactly one colour checked: unchecking white checks black and
            // checking black unchecks white. They do not loop, because setChecked notifies
            // listeners only when the state actually changes.
            SecilenRenkCheckBoxWhite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        SecilenRenkCheckBoxBlack.setChecked(false);
                        SecilenRenkCheckBoxWhite.setChecked(true);
                    } else {
                        SecilenRenkCheckBoxBlack.setChecked(true);
                        SecilenRenkCheckBoxWhite.setChecked(false);
                    }
                }
            });

            MasaOlusturCheckWLayout.addView(SecilenRenkCheckBoxWhite);
        }

        ImageView VezirS = new ImageView(this);
        VezirS.setLayoutParams(new RelativeLayout.LayoutParams(
                photo_width,
                photo_width));
        VezirS.setImageResource(R.drawable.vs);
        MasaOlusturCheckBLayout.addView(VezirS);

        if(SecilenRenkCheckBoxBlack.getId() == View.NO_ID) {
            SecilenRenkCheckBoxBlack.setId(0);
            LinearLayout.LayoutParams srcbbparams = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            srcbbparams.setMargins(10, 10, 10, 10);
            SecilenRenkCheckBoxBlack.setLayoutParams(srcbbparams);
            SecilenRenkCheckBoxBlack.setText(getString(R.string.siyah));
            SecilenRenkCheckBoxBlack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        SecilenRenkCheckBoxWhite.setChecked(false);
                        SecilenRenkCheckBoxBlack.setChecked(true);
                    } else {
                        SecilenRenkCheckBoxWhite.setChecked(true);
                        SecilenRenkCheckBoxBlack.setChecked(false);
                    }
                }
            });
            MasaOlusturCheckBLayout.addView(SecilenRenkCheckBoxBlack);
        }

        MasaOlusturLayout.addView(Baslik1);
        MasaOlusturCBLayout.addView(MasaOlusturCheckWLayout);
        MasaOlusturCBLayout.addView(MasaOlusturCheckBLayout);
        MasaOlusturLayout.addView(MasaOlusturCBLayout);

        LinearLayout Cizgi = new LinearLayout(this);
        Cizgi.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                20
        ));
        MasaOlusturLayout.addView(Cizgi);

        TextView Baslik2 = new TextView(this);
        Baslik2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        Baslik2.setText(getString(R.string.oyunsuresisec));
        Baslik2.setPadding(10, 10, 10, 10);
        Baslik2.setBackgroundColor(Color.parseColor("#ff9900"));
        Baslik2.setTextColor(Color.WHITE);

        MasaOlusturLayout.addView(Baslik2);
        if(OyunSuresiSecimi.getId() == View.NO_ID) {
            OyunSuresiSecimi.setId(0);
            // Six game lengths from 5 to 30 minutes; selection 1 makes 10 minutes the default.
            String[] array_spinner = new String[6];
            array_spinner[0] = "5 " + getString(R.string.dakikalar);
            array_spinner[1] = "10 " + getString(R.string.dakikalar);
            array_spinner[2] = "15 " + getString(R.string.dakikalar);
            array_spinner[3] = "20 " + getString(R.string.dakikalar);
            array_spinner[4] = "25 " + getString(R.string.dakikalar);
            array_spinner[5] = "30 " + getString(R.string.dakikalar);

            ArrayAdapter adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, array_spinner);
            OyunSuresiSecimi.setAdapter(adapter);
            OyunSuresiSecimi.setSelection(1);
            MasaOlusturLayout.addView(OyunSuresiSecimi);
        }

        LinearLayout Cizgi1 = new LinearLayout(this);
        Cizgi1.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                20
        ));
        MasaOlusturLayout.addView(Cizgi1);

        TextView Baslik3 = new TextView(this);
        Baslik3.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        Baslik3.setText(getString(R.string.hamlesuresisec));
        Baslik3.setPadding(10, 10, 10, 10);
        Baslik3.setBackgroundColor(Color.parseColor("#ff9900"));
        Baslik3.setTextColor(Color.WHITE);

        MasaOlusturLayout.addView(Baslik3);

        if(HamleSuresiSecimi.getId() == View.NO_ID) {
            HamleSuresiSecimi.setId(0);
            // Three move times; selection 1 makes 2 minutes the default.
            String[] array_spinner2 = new String[3];
            array_spinner2[0] = "1 " + getString(R.string.dakika);
            array_spinner2[1] = "2 " + getString(R.string.dakikalar);
            array_spinner2[2] = "3 " + getString(R.string.dakikalar);

            ArrayAdapter adapter2 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, array_spinner2);
            HamleSuresiSecimi.setAdapter(adapter2);
            HamleSuresiSecimi.setSelection(1);
            MasaOlusturLayout.addView(HamleSuresiSecimi);
        }

        MasaOlusturAlert.setTitle(getString(R.string.yenimasa));
        MasaOlusturAlert.setView(masaolusturscrollview);
        MasaOlusturAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        MasaOlusturAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.iptal), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        MasaOlusturAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yenimasa), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Colour code "B" is sent when white is checked and also as the fallback; "S" when
                // only black is checked.
                String oynrengi = "B";

                if(SecilenRenkCheckBoxWhite.isChecked()){
                    oynrengi = "B";
                } else if(SecilenRenkCheckBoxBlack.isChecked()){
                    oynrengi = "S";
                }

                // The number is recovered from the label: " dakikalar" is stripped first, then "
                // dakika", and the rest is parsed and multiplied by 60, so "10 <dakikalar text>"
                // becomes 600 seconds. Stripping the plural first matters if the singular text is
                // its prefix, which would otherwise leave a suffix and make parseInt fail.
                int oynsuresi = Integer.parseInt(OyunSuresiSecimi.
                                getItemAtPosition(OyunSuresiSecimi.getSelectedItemPosition()).toString().
                                replace(" "+getString(R.string.dakikalar), "").
                                replace(" "+getString(R.string.dakika), ""))*60;

                int hmlsuresi = Integer.parseInt(HamleSuresiSecimi.
                        getItemAtPosition(HamleSuresiSecimi.getSelectedItemPosition()).toString().
                        replace(" "+getString(R.string.dakikalar), "").
                        replace(" "+getString(R.string.dakika), ""))*60;

                // MasaOlusturServer ignores this press if a create request is already out.
                MasaOlusturServer(oynrengi, oynsuresi, hmlsuresi);

            }
        });
        // Cancel and the outside-tap both just close the dialog.
        MasaOlusturAlert.setCancelable(true);
        MasaOlusturAlert.show();

    }

    /**
     * Reports the visible screen to analytics, tries a silent sign-in each time the activity
     * becomes visible, and restarts the refresh timer.
     */
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        GirisYap();
        // The list refreshes only while the lobby is on screen.
        handlerYenile.removeCallbacks(runnableYenile);
        handlerYenile.postDelayed(runnableYenile, yenileinterval);
    }

    /**
     * Stopping the timer here means no refresh runs while the activity is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        handlerYenile.removeCallbacks(runnableYenile);
    }

    /**
     * The sign-in button opens the Google sign-in screen; the account button asks for
     * confirmation, and only the dialog's positive button signs out.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
            case R.id.cikisbutonu:
                CikisAlert.setTitle(""+Adim);
                CikisAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.iptal), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                CikisAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.sign_out), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signOut();
                    }
                });
                CikisAlert.setCancelable(true);
                CikisAlert.show();
                break;
        }
    }

    /**
     * Swaps the sign-in and account buttons; in the signed-in state the account button shows the
     * name followed by a space, replacing the two-line label set in onCreate.
     */
    private void updateUI(boolean signedIn) {
        if (signedIn) {
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.cikisbutonu).setVisibility(View.VISIBLE);
            TextView cksbtn = (TextView) findViewById(R.id.cikisbutonu);
            cksbtn.setText(Adim + " ");
        } else {
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.cikisbutonu).setVisibility(View.GONE);
        }
    }

    // LOGIN ----------------------------------------------------------
    private void signIn() {
        // Nothing happens when Play services are missing or the client is not yet connected; the
        // result arrives in onActivityResult under RC_SIGN_IN.
        if(ApiEnabled) {
            if (mGoogleApiClient.isConnected()) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }
    }

    /**
     * Signs out of Google when possible, updating the buttons in the sign-out callback, but
     * removes the stored ID, name, points and grade and finishes the activity in every case, with
     * the refresh timer stopped first.
     */
    private void signOut() {
        if(ApiEnabled) {
            if (mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<com.google.android.gms.common.api.Status>() {
                            @Override
                            public void onResult(com.google.android.gms.common.api.Status status) {
                                updateUI(false);
                            }
                        });
            }
        }
        SharedPreferences myPrefs = getSharedPreferences("SuperChessUserData", MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.remove("KullaniciAdi");
        editor.remove("Adim");
        editor.remove("Puanim");
        editor.remove("Seviyem");
        editor.commit();
        handlerYenile.removeCallbacks(runnableYenile);
        finish();
    }

    /**
     * Tries to sign in with cached Google credentials: if the result is already known it is
     * handled at once, otherwise the callback handles it when it arrives.
     */
    public void GirisYap(){

        if(ApiEnabled) {
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            if (opr.isDone()) {
                // Cached credentials are valid, the result is available instantly.
                GoogleSignInResult result = opr.get();
                handleSignInResult(result);
            } else {
                // Otherwise try to sign the user in silently in the background.
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult);
                    }
                });
            }
        }
    }

    /**
     * A failed result or an account without a display name shows the signed-out buttons; otherwise
     * the account fields go to CreateAccount, with a missing photo URL passed as an empty string.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            String personName = acct.getDisplayName();
            String personGivenName = acct.getGivenName();
            String personFamilyName = acct.getFamilyName();
            String personEmail = acct.getEmail();
            String personId = acct.getId();
            Uri personPhoto = acct.getPhotoUrl();
            String personphotostr = "";
            if(personPhoto != null){
                personphotostr = personPhoto.toString();
            }

            if(personName == null){
                updateUI(false);
            } else {
                CreateAccount(personId, personName, personGivenName, personFamilyName, personEmail, personphotostr);
            }
        } else {
            // Signed out, show unauthenticated UI.
            updateUI(false);
        }
    }

    /**
     * Registers the signed-in Google account with the server and adopts the user ID it returns. It
     * runs only when a name or e-mail is present; on a worker thread each field is URL-encoded
     * with null turned into an empty string, and the old ID is sent as ou. A usable reply is
     * stored in SharedPreferences and applied on the UI thread; every other outcome calls signOut.
     */
    public void CreateAccount(final String personId, final String personName, final String personGivenName, final String personFamilyName, final String personEmail, final String personPhoto){

        // The literal text "null" is treated the same as a missing value.
        if((personName != null && !personName.equals("null") && !personName.equals("")) || (!personEmail.equals("null") && personEmail != null && !personEmail.equals(""))) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String personIdx = "";
                        if (personId != null) {
                            personIdx = URLEncoder.encode(personId, "UTF-8");
                        }

                        String personNamex = "";
                        if (personName != null) {
                            personNamex = URLEncoder.encode(personName, "UTF-8");
                        }

                        String personGivenNamex = "";
                        if (personGivenName != null) {
                            personGivenNamex = URLEncoder.encode(personGivenName, "UTF-8");
                        }

                        String personFamilyNamex = "";
                        if (personFamilyName != null) {
                            personFamilyNamex = URLEncoder.encode(personFamilyName, "UTF-8");
                        }

                        String personEmailx = "";
                        if (personEmail != null) {
                            personEmailx = URLEncoder.encode(personEmail, "UTF-8");
                        }

                        // handleSignInResult passes an empty string when the account has no photo,
                        // so this field is encoded without a null check.
                        String personPhotox = URLEncoder.encode(personPhoto.toString(), "UTF-8");

                        String url = "https://game-server.example/chess/signup2.php?pid=" + personIdx + "&pn=" + personNamex + "&pgn=" + personGivenNamex + "&pfn=" + personFamilyNamex + "&pe=" + personEmailx + "&pp=" + personPhotox + "&ou=" + kullaniciadi + "&utsm=" + System.currentTimeMillis();
                        InputStream strm = getInputStreamFromUrl(url);
                        if (strm != null) {
                            final String sonuc = convertStreamToString(strm);

                            // The reply must contain the text "sonuc" and "success" before it is
                            // parsed as JSON at all.
                            if (sonuc.contains("sonuc") && sonuc.contains("success")) {
                                try {
                                    JSONObject obj = new JSONObject(sonuc);

                                    final String pid = obj.getString("pid").toString();
                                    // The value of "p" is not kept, but getString throws if the
                                    // key is missing, which sends the reply to signOut through the
                                    // catch below.
                                    obj.getString("p").toString();
                                    final String isim = obj.getString("pn").toString();
                                    final String pht = obj.getString("pht").toString();

                                    // An empty pid means the server created no usable account, so
                                    // the local sign-in is undone.
                                    if (!pid.equals("")) {

                                        SharedPreferences myPrefs = getSharedPreferences("SuperChessUserData", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = myPrefs.edit();
                                        editor.putString("KullaniciAdi", pid);
                                        editor.putString("Adim", isim);
                                        editor.putString("Photo", pht);
                                        editor.commit();

                                        // Both fields are updated before the refresh is queued, so
                                        // the next request already carries the new ID.
                                        kullaniciadi = pid;
                                        Adim = isim;

                                        if (!isFinishing()) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    updateUI(true);
                                                    Yenile();
                                                }
                                            });
                                        }
                                    } else {
                                        signOut();
                                    }
                                } catch (JSONException e) {
                                    // Not json
                                    signOut();
                                }
                            } else {
                                signOut();
                            }
                        } else {
                            // No response from the server
                            signOut();
                        }
                    } catch (UnsupportedEncodingException e) {
                        signOut();
                    }
                }
            }).start();
        } else {
            signOut();
        }
    }
    // ----------------------------------------------------------------

    public class DownloadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute; each task instance serves one
         * ImageView.
         */
        ImageView imageView = null;

        /**
         * Runs on a worker thread: reads the photo URL from the view's tag and appends "?sz=96" to
         * it.
         */
        protected Bitmap doInBackground(ImageView... imageViews) {
            this.imageView = imageViews[0];
            return download_Image(imageView.getTag() + "?sz=96");
        }

        /**
         * Runs on the UI thread; a null result leaves the rounded default photo as the background.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                Drawable d = new BitmapDrawable(getResources(), getRoundedShape(result));
                imageView.setBackground(d);
            }
        }

        /**
         * Returns null on any IOException, including the MalformedURLException thrown for an empty
         * tag, since "?sz=96" alone is not a valid URL; BitmapFactory also returns null for data
         * it cannot decode.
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
                // The buffered stream is closed before the underlying one; both are skipped if
                // reading throws.
                bis.close();
                is.close();
            } catch (IOException e) {
            }
            return bm;
        }
    }

    /**
     * Same download-and-round steps as DownloadImageTask, used for the inviter's photo in the
     * invitation dialog.
     */
    public class DownloadImageTaskDavet extends AsyncTask<ImageView, Void, Bitmap> {
        ImageView imageView = null;

        protected Bitmap doInBackground(ImageView... imageViews) {
            this.imageView = imageViews[0];
            return download_Image(imageView.getTag() + "?sz=96");
        }

        /**
         * On success the rounded download replaces the default background; the colour overlay set
         * in DavetLayout stays on top.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                Drawable d = new BitmapDrawable(getResources(), getRoundedShape(result));
                imageView.setBackground(d);
            }
        }

        /**
         * Any IOException, including a malformed URL, yields null and leaves the default photo in
         * place.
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
            } catch (IOException e) {
            }
            return bm;
        }
    }

}
