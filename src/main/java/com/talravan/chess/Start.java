/*
 * Startup screen that reads the stored player id and name, checks the installed version against a
 * server reply on a background thread, and then opens Room, offers a retry, or sends the user to
 * the store listing and exits. onCreate reads preferences, builds the delayed transition runnable
 * and reads versionCode. onStart then runs GetVersion, which fetches with getInputStreamFromUrl,
 * reads the body with convertStreamToString and parses it as JSON. The background thread and the
 * UI share KullaniciAdim, Adim and myPrefs, and every UI change is posted with runOnUiThread.
 * onStop and onDestroy cancel any pending transition.
 */
package com.talravan.chess;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class Start extends AppCompatActivity {
    /**
     * Delay in milliseconds between a passed check and opening Room.
     */
    private final int gerisayiminterval = 1000;
    SharedPreferences myPrefs;
    Tracker tracker;
    /**
     * Stays 0 if the package lookup in onCreate fails. In that case the server list must contain
     * ",0," for the check to pass.
     */
    int versioncode = 0;
    String versionname = "";
    /**
     * "g_" means no server-issued id is stored yet. GetVersion replaces and saves the id only
     * while the value is still "g_".
     */
    String KullaniciAdim = "g_";
    String Adim = "";
    private Handler handlerGeriSayim;
    private TextView mStatusTextView;
    private Runnable runnableGeriSayim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set up the UI.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // This is the same preference file and keys that GetVersion writes, so an id saved there
        // is read back on the next launch.
        myPrefs = getSharedPreferences("SuperChessUserData", MODE_PRIVATE);
        KullaniciAdim = myPrefs.getString("KullaniciAdi", "g_");
        Adim = myPrefs.getString("Adim", "");

        //Analytics
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.setScreenName("Pisti-SignIn");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // The handler is created on the main thread, so the posted runnable runs on the main
        // looper even though GetVersion posts it from a background thread.
        handlerGeriSayim = new Handler();
        runnableGeriSayim = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Opens Room and finishes this activity, so Back does not return to the
                        // startup screen.
                        Intent RoomScreen = new Intent(Start.this, Room.class);
                        startActivity(RoomScreen);
                        finish();
                    }
                });
            }
        };

        mStatusTextView = (TextView) findViewById(R.id.status);

        try {
            // Only versionCode takes part in the server check.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versioncode = pInfo.versionCode;
            versionname = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Runs on every start, so coming back to this activity triggers a fresh server check.
        GetVersion();
    }

    /**
     * Reads line by line and adds a newline after each line. On a read error it returns what was
     * read so far, and the stream is closed in every case.
     */
    private static String convertStreamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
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
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Returns a buffered body stream only for HTTP 200. Any other status disconnects, and any
     * exception (bad URL, timeout, IO) is swallowed, so the caller sees null for every failure.
     */
    public InputStream getInputStreamFromUrl(String url) {
        InputStream content = null;
        try {
            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            // Sets 20-second limits for connecting and for each read.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                content = new BufferedInputStream(conn.getInputStream());
            } else {
                conn.disconnect();
            }
        } catch (Exception e) {
        }
        return content;
    }

    public void GetVersion() {
        Thread t = new Thread(new Runnable() {
            public void run() {

                // The millisecond timestamp parameter makes each request URL different.
                String url = "https://game-host.example/chess/version2.php?pid=" + KullaniciAdim + "&utsm=" + System.currentTimeMillis();
                InputStream responseStream = getInputStreamFromUrl(url);
                if (responseStream != null) {
                    String sonuc = convertStreamToString(responseStream);
                    // Removes the line breaks added while reading. As a result, a body made only
                    // of blank lines counts as empty below.
                    sonuc = sonuc.replace("\n", "").replace("\r", "");
                    if (!sonuc.equals("")) {
                        try {
                            final JSONObject obj = new JSONObject(sonuc);
                            // "v" is treated as a comma-wrapped list of accepted codes. With
                            // v=",12,13," a versioncode of 13 matches, but v="13" never does,
                            // because commas are required on both sides.
                            if (obj.getString("v").toString().contains("," + versioncode + ",")) {
                                if (!isFinishing()) {
                                    // Only the exact text "success" continues. Any other value
                                    // leads to the retry state further down.
                                    if (obj.getString("sonuc").toString().equals("success")) {
                                        // A success reply with an empty pid still ends in the
                                        // retry state rather than Room.
                                        if (obj.getString("pid").toString().equals("")) {
                                            if (!isFinishing()) {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        // Retry state: the status text becomes tappable. A
                                                        // tap finishes this activity and starts a new Start,
                                                        // which repeats the whole check.
                                                        mStatusTextView.setText(getString(R.string.tekrar2));
                                                        mStatusTextView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                finish();
                                                                Intent AgainScreen = new Intent(Start.this, Start.class);
                                                                startActivity(AgainScreen);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        } else {
                                            if (!isFinishing()) {
                                                // An already stored id is kept. Only the placeholder
                                                // is replaced by the server's pid and pn, saved
                                                // synchronously with commit before the toast.
                                                if (KullaniciAdim.equals("g_")) {
                                                    KullaniciAdim = obj.getString("pid").toString();
                                                    Adim = obj.getString("pn").toString();
                                                    myPrefs = getSharedPreferences("SuperChessUserData", MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = myPrefs.edit();
                                                    editor.putString("KullaniciAdi", KullaniciAdim);
                                                    editor.putString("Adim", Adim);
                                                    editor.commit();
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            // The name goes in by a plain text replace of %s,
                                                            // not by format arguments.
                                                            Toast.makeText(Start.this, getString(R.string.signed_in_fmt).replace("%s", Adim), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                                // Posted whether or not the id was just saved.
                                                // onStop or onDestroy can still cancel it during the
                                                // one-second wait.
                                                handlerGeriSayim.postDelayed(runnableGeriSayim, gerisayiminterval);
                                            }
                                        }
                                    } else {
                                        if (!isFinishing()) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    mStatusTextView.setText(getString(R.string.tekrar2));
                                                    mStatusTextView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            finish();
                                                            Intent AgainScreen = new Intent(Start.this, Start.class);
                                                            startActivity(AgainScreen);
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                }
                            } else {
                                // The version is not in the list. The returned id is still saved
                                // if none was stored, and then a blocking dialog is shown.
                                if (!isFinishing()) {
                                    if (KullaniciAdim.equals("g_")) {
                                        KullaniciAdim = obj.getString("pid").toString();
                                        Adim = obj.getString("pn").toString();
                                        myPrefs = getSharedPreferences("SuperChessUserData", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = myPrefs.edit();
                                        editor.putString("KullaniciAdi", KullaniciAdim);
                                        editor.putString("Adim", Adim);
                                        editor.commit();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(Start.this, getString(R.string.signed_in_fmt).replace("%s", Adim), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            AlertDialog.Builder alertbox = new AlertDialog.Builder(Start.this);
                                            alertbox.setTitle(R.string.app_name);
                                            alertbox.setMessage(R.string.yeniver);
                                            // The dialog cannot be cancelled, so the button is the
                                            // only way out.
                                            alertbox.setCancelable(false);
                                            alertbox.setPositiveButton(R.string.tmm,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                            runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    try {
                                                                        String paketadi = getPackageName();
                                                                        try {
                                                                            // Tries a market URI first and falls back to the web
                                                                            // listing when nothing handles it. If that also
                                                                            // fails, the outer catch ignores the error.
                                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + paketadi)));
                                                                        } catch (ActivityNotFoundException anfe) {
                                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + paketadi)));
                                                                        }
                                                                    } catch (ActivityNotFoundException anfe) {
                                                                    }
                                                                }
                                                            });
                                                            // The click handler already runs on the UI thread,
                                                            // so the runOnUiThread above starts the store intent
                                                            // at once, before finish and System.exit end the
                                                            // process.
                                                            finish();
                                                            System.exit(0);
                                                        }
                                                    });
                                            alertbox.show();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a key missing for getString, ends here in the
                            // retry state.
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        mStatusTextView.setText(getString(R.string.tekrar2));
                                        mStatusTextView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                                Intent AgainScreen = new Intent(Start.this, Start.class);
                                                startActivity(AgainScreen);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    } else {
                        // The body was empty once line breaks were removed.
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mStatusTextView.setText(getString(R.string.tekrar2));
                                    mStatusTextView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                            Intent AgainScreen = new Intent(Start.this, Start.class);
                                            startActivity(AgainScreen);
                                        }
                                    });
                                }
                            });
                        }
                    }
                } else {
                    // A null stream covers a non-200 status, a timeout and any connection error
                    // alike.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mStatusTextView.setText(getString(R.string.tekrar2));
                                mStatusTextView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                        Intent AgainScreen = new Intent(Start.this, Start.class);
                                        startActivity(AgainScreen);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
        t.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Cancels a pending transition so Room does not open after the activity stops. Only a
        // later GetVersion run posts it again.
        if (handlerGeriSayim != null) {
            handlerGeriSayim.removeCallbacks(runnableGeriSayim);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled again on destroy. Removing a callback that is not queued has no effect.
        if (handlerGeriSayim != null) {
            handlerGeriSayim.removeCallbacks(runnableGeriSayim);
        }
    }
}
