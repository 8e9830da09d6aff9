/*
 * Runs the app's home screen. When onCreate finds an active network, it builds the menu buttons, a
 * locked drawer and a five-page pager. It then starts ParsingXML tasks on the server's version.php
 * and main.php, a banner image download, and a GcmTask for push registration. The version record
 * sets the ticker text, the banner's click action and any update or notice dialogs, while the main
 * list feeds the pager pages through MainAdapter. Push registration runs setGCM, then
 * getRegistrationId, then gcmToServer; registerInBackground fetches and stores a new token when
 * none is valid, and failed server calls retry through new GcmTask runs. The chat button connects
 * the SocketClient, whose callbacks arrive here once onResume sets this activity as listener.
 */
package kr.co.dralevia.jj;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import kr.co.dralevia.jj.socket.PacketBuffer;
import kr.co.dralevia.jj.socket.SocketClient;
import kr.co.dralevia.jj.socket.SocketClientListener;

/**
 * Acts as the click listener for every menu button, the drawer's item listener and the socket
 * client's listener, so all three kinds of events land in the methods below.
 */
public class MainActivity extends AppCompatActivity implements
        View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, SocketClientListener {
    private TextView textFlow, textSearch;
    private ImageView circle1, circle2, circle3, circle4, circle5;
    private ImageButton mainMenu1, mainMenu2, mainMenu3, mainMenu4, mainMenu5, mainMenu6, subMenu1, subMenu2, subMenu3,
            imageBanner;

    /**
     * Holds the page most recently built by MainAdapter.getItem; it is overwritten on each call
     * and is only read back inside that method.
     */
    Fragment cur_fragment;
    /**
     * Sets both the adapter's page count and the upper bound checked in getItem; it matches the
     * five indicator circles and the five cases in onPageSelected.
     */
    int MAX_PAGE = 5;

    /**
     * One dialog shared by the first GcmTask and by every retry task that gcmToServer starts, so
     * each run shows and dismisses the same instance.
     */
    private ProgressDialog progress;
    private GlobalApplication globalApplication;

    /**
     * Stays null when onCreate finds no network; the chat button and onResume depend on that,
     * since the button is only wired in the network branch.
     */
    private SocketClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectivityManager manager = (ConnectivityManager)this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        // With no active or available network, the whole screen setup is skipped and only the exit
        // dialog in the else branch is shown.
        if (info != null && info.isAvailable()) {
            setContentView(R.layout.activity_slide);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.bringToFront();
            // Locked closed means a swipe cannot open the drawer; only code can open it, and
            // onNavigationItemSelected closes it again after a pick.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            textFlow = (TextView) findViewById(R.id.text_flow);
            mainMenu1 = (ImageButton) findViewById(R.id.main_menu1);
            mainMenu2 = (ImageButton) findViewById(R.id.main_menu2);
            mainMenu3 = (ImageButton) findViewById(R.id.main_menu3);
            mainMenu4 = (ImageButton) findViewById(R.id.main_menu4);
            mainMenu5 = (ImageButton) findViewById(R.id.main_menu5);
            mainMenu6 = (ImageButton) findViewById(R.id.main_menu6);
            subMenu1 = (ImageButton) findViewById(R.id.sub_menu1);
            subMenu2 = (ImageButton) findViewById(R.id.sub_menu2);
            subMenu3 = (ImageButton) findViewById(R.id.sub_menu3);
            imageBanner = (ImageButton) findViewById(R.id.image_banner);
            textSearch = (TextView) findViewById(R.id.text_right_menu);
            circle1 = (ImageView) findViewById(R.id.circle1);
            circle2 = (ImageView) findViewById(R.id.circle2);
            circle3 = (ImageView) findViewById(R.id.circle3);
            circle4 = (ImageView) findViewById(R.id.circle4);
            circle5 = (ImageView) findViewById(R.id.circle5);
            mainMenu1.setOnClickListener(this);
            mainMenu2.setOnClickListener(this);
            mainMenu3.setOnClickListener(this);
            mainMenu4.setOnClickListener(this);
            mainMenu5.setOnClickListener(this);
            mainMenu6.setOnClickListener(this);
            subMenu1.setOnClickListener(this);
            subMenu2.setOnClickListener(this);
            subMenu3.setOnClickListener(this);
            textSearch.setOnClickListener(this);
            findViewById(R.id.main_chat).setOnClickListener(this);

            globalApplication = (GlobalApplication)getApplication();

            SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
            // Any stored value other than the exact text "false" turns the flag on, including a
            // missing key, which reads back as "". For example, a first launch with no saved
            // setting gets push enabled.
            if(pref.getString("isPush", "").equals("false")){
                globalApplication.setIsPush(false);
            }else{
                globalApplication.setIsPush(true);
            }
            if(pref.getString("isLte", "").equals("false")){
                globalApplication.setIsLte(false);
            }else{
                globalApplication.setIsLte(true);
            }

            client = SocketClient.getInstance();
            progress = new ProgressDialog(this);
            progress.setMessage("Loading..");
            progress.setCancelable(false);
            // The push registration runs on the pool, so the parses below are not queued behind it.
            new GcmTask(progress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // execute returns the task itself, so the fields keep the AsyncTask handles; get() is
            // called on them later to wait for the parsed list.
            arrayVersion = new ParsingXML().execute(this.getString(R.string.server_address) + "/version.php", "version");
            arrayMain = new ParsingXML().execute(this.getString(R.string.server_address) + "/main.php", "media");
            new DownloadImage((ImageView) findViewById(R.id.image_banner))
                    .execute(getString(R.string.server_address) + "/main/banner.png");
            android.support.v4.view.ViewPager viewPager = (android.support.v4.view.ViewPager) findViewById(R.id.viewpager);
            MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager());
            viewPager.setAdapter(mainAdapter);
            viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Shows page i by giving indicator circle i+1 its highlighted "_1" image and
                    // every other circle its plain image. Indexes outside 0 to 4 change nothing.
                    switch (i) {
                        case 0:
                            circle1.setImageResource(R.drawable.circle1_1);
                            circle2.setImageResource(R.drawable.circle2);
                            circle3.setImageResource(R.drawable.circle3);
                            circle4.setImageResource(R.drawable.circle4);
                            circle5.setImageResource(R.drawable.circle5);
                            break;
                        case 1:
                            circle1.setImageResource(R.drawable.circle1);
                            circle2.setImageResource(R.drawable.circle2_1);
                            circle3.setImageResource(R.drawable.circle3);
                            circle4.setImageResource(R.drawable.circle4);
                            circle5.setImageResource(R.drawable.circle5);
                            break;
                        case 2:
                            circle1.setImageResource(R.drawable.circle1);
                            circle2.setImageResource(R.drawable.circle2);
                            circle3.setImageResource(R.drawable.circle3_1);
                            circle4.setImageResource(R.drawable.circle4);
                            circle5.setImageResource(R.drawable.circle5);
                            break;
                        case 3:
                            circle1.setImageResource(R.drawable.circle1);
                            circle2.setImageResource(R.drawable.circle2);
                            circle3.setImageResource(R.drawable.circle3);
                            circle4.setImageResource(R.drawable.circle4_1);
                            circle5.setImageResource(R.drawable.circle5);
                            break;
                        case 4:
                            circle1.setImageResource(R.drawable.circle1);
                            circle2.setImageResource(R.drawable.circle2);
                            circle3.setImageResource(R.drawable.circle3);
                            circle4.setImageResource(R.drawable.circle4);
                            circle5.setImageResource(R.drawable.circle5_1);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            try {
                PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),
                        PackageManager.GET_META_DATA);
                // Each get() blocks the main thread until the version parse finishes. A failed
                // parse or an empty list throws here, which jumps to the empty catch, so the
                // ticker, the banner action and all dialogs below are skipped.
                final String version_android = arrayVersion.get().get(0).getNo();
                // The version record reuses DataCenter's general getters. No is the newest
                // version, Title is the update URL, Pw the update text, Nnew the notice text,
                // Link2 the notice switch, Type the notice mode, Link the ticker, Image the banner
                // target and Date the banner action.
                final String version_updateUrl = arrayVersion.get().get(0).getTitle();
                final String version_updateMessage = arrayVersion.get().get(0).getPw();
                final String version_message = arrayVersion.get().get(0).getNnew();
                final String version_enable = arrayVersion.get().get(0).getLink2();
                final String version_ok = arrayVersion.get().get(0).getType();
                String version_flow = arrayVersion.get().get(0).getLink();
                final String version_data = arrayVersion.get().get(0).getImage();
                final String version_function = arrayVersion.get().get(0).getDate();

                textFlow.setText(version_flow);
                imageBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action comes from the server: "email", "call", "sms" or "page", each
                        // applied to version_data as an address, number or URL. Any other value
                        // makes the banner do nothing when tapped.
                        if(version_function.equals("email")) {
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            String[] recipients = {version_data};
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                            emailIntent.setType("message/rfc822");
                            MainActivity.this.startActivity(emailIntent);
                        }
                        else if(version_function.equals("call")) {
                            String strTel = "tel:"+version_data;
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(strTel));
                            MainActivity.this.startActivity(intent);
                        }
                        else if(version_function.equals("sms")) {
                            String strSms = "sms:"+version_data;
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            Uri uri = Uri.parse(strSms);
                            intent.setData(uri);
                            MainActivity.this.startActivity(intent);
                        }
                        else if(version_function.equals("page")) {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(version_data));
                            MainActivity.this.startActivity(intent);
                        }
                    }
                });

                // Both versions are compared number by number, so "1.10" from the server is newer
                // than an installed "1.9". A part that is not a number throws
                // NumberFormatException. The catch below then swallows it, and the notice dialogs
                // after this point are skipped.
                if (compareVersions(version_android, packageInfo.versionName) > 0) {
                    // The update dialog cannot be cancelled. Its button opens the update URL and
                    // then ends the process with System.exit, so the user cannot keep the outdated
                    // version open.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("안내");
                    dialog.setMessage(version_updateMessage);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(version_updateUrl));
                            MainActivity.this.startActivity(intent);
                            System.exit(0);
                        }
                    });
                    dialog.show();
                }
                // The switch "1" with mode "1" shows a notice that only closes. The switch "1"
                // with mode "0" shows the same notice but exits on OK, and any other switch value
                // shows nothing. This check is separate from the version check, so an update
                // dialog and a notice can both appear.
                if (version_enable.equals("1") && version_ok.equals("1")) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("안내");
                    dialog.setMessage(version_message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                } else if (version_enable.equals("1") && version_ok.equals("0")) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("안내");
                    dialog.setMessage(version_message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
            }
        } else {
            // Without a network the app offers only one way out: the dialog cannot be cancelled
            // and its button ends the process.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("네트워크 상태를 확인하세요");
            dialog.setCancelable(false);
            dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            dialog.show();
        }
    }

    /** Compares dotted versions part by part; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        // A split on an escaped dot, since a bare "." would be a regex matching any character. The
        // loop runs to the longer length and pads the shorter with "0". For example, "2" against
        // "2.0.1" gives 0, then 0, then 0-1, returning -1. The result is a difference, not just
        // -1, 0 or 1, so callers test only its sign.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each of the six drawer items opens the server address joined with its own slideN_url
        // string resource in an outside viewer.
        if (id == R.id.slide_1) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.server_address)+ this.
                    getString(R.string.slide1_url)));
            startActivity(intent);
        } else if (id == R.id.slide_2) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.server_address)+ this.
                    getString(R.string.slide2_url)));
            startActivity(intent);
        } else if (id == R.id.slide_3) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.server_address)+ this.
                    getString(R.string.slide3_url)));
            startActivity(intent);
        } else if (id == R.id.slide_4) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.server_address)+ this.
                    getString(R.string.slide4_url)));
            startActivity(intent);
        } else if (id == R.id.slide_5) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.server_address)+ this.
                    getString(R.string.slide5_url)));
            startActivity(intent);
        } else if (id == R.id.slide_6) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.server_address)+ this.
                    getString(R.string.slide6_url)));
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
            startActivity(intent);
        }
        // Runs after every branch, so each drawer pick uses a fade transition and leaves the
        // drawer closed.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void onClick(View arg) {
        switch (arg.getId()) {
            case R.id.main_menu1:
                // CLEAR_TOP reuses an existing copy of the target activity in the task instead of
                // stacking another one. NO_ANIMATION turns off the default transition so the fade
                // set at the end of onClick takes its place.
                Intent intentMainMenu1 = new Intent(getApplicationContext(), LiveListView.class);
                intentMainMenu1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentMainMenu1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Menus 1 and 4 pass their resource under "strNo", while menus 2, 3 and 5 and sub
                // menu 1 use "strUrl". The key must match what each target activity reads.
                intentMainMenu1.putExtra("strNo", this.getString(R.string.menu1_url));
                intentMainMenu1.putExtra("strTitle", this.getString(R.string.menu1_name));
                intentMainMenu1.putExtra("strTab", "1");
                startActivity(intentMainMenu1);
                break;
            case R.id.main_menu2:
                Intent intentMainMenu2 = new Intent(getApplicationContext(), CateListView.class);
                intentMainMenu2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentMainMenu2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentMainMenu2.putExtra("strUrl", this.getString(R.string.menu2_url));
                intentMainMenu2.putExtra("strTitle", this.getString(R.string.menu2_name));
                intentMainMenu2.putExtra("strTab", "2");
                startActivity(intentMainMenu2);
                break;
            case R.id.main_menu3:
                Intent intentMainMenu3 = new Intent(getApplicationContext(), CateListView.class);
                intentMainMenu3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentMainMenu3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentMainMenu3.putExtra("strUrl", this.getString(R.string.menu3_url));
                intentMainMenu3.putExtra("strTitle", this.getString(R.string.menu3_name));
                intentMainMenu3.putExtra("strTab", "3");
                startActivity(intentMainMenu3);
                break;
            case R.id.main_menu4:
                Intent intentMainMenu4 = new Intent(getApplicationContext(), MediaListView2.class);
                intentMainMenu4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentMainMenu4.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentMainMenu4.putExtra("strNo", this.getString(R.string.menu4_url));
                intentMainMenu4.putExtra("strTitle", this.getString(R.string.menu4_name));
                intentMainMenu4.putExtra("strTab", "4");
                startActivity(intentMainMenu4);
                break;
            case R.id.main_menu5:
                Intent intentMainMenu5 = new Intent(getApplicationContext(), CateListView.class);
                intentMainMenu5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentMainMenu5.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentMainMenu5.putExtra("strUrl", this.getString(R.string.menu5_url));
                intentMainMenu5.putExtra("strTitle", this.getString(R.string.menu5_name));
                intentMainMenu5.putExtra("strTab", "5");
                startActivity(intentMainMenu5);
                break;
            case R.id.main_menu6:
                // The home page opens in an outside viewer through ACTION_VIEW, not in one of the
                // app's own screens.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.server_address)+ "/home.php"));
                startActivity(intent);
                break;
            case R.id.sub_menu1:
                Intent intentSubMenu1 = new Intent(getApplicationContext(), WebViewer.class);
                intentSubMenu1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentSubMenu1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentSubMenu1.putExtra("strUrl", this.getString(R.string.sub1_url));
                intentSubMenu1.putExtra("strTitle", this.getString(R.string.sub1_name));
                intentSubMenu1.putExtra("strTab", "1");
                startActivity(intentSubMenu1);
                break;
            case R.id.sub_menu2:
                Intent intentSubMenu2 = new Intent(getApplicationContext(), SettingView.class);
                intentSubMenu2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentSubMenu2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentSubMenu2.putExtra("strTab", "1");
                startActivity(intentSubMenu2);
                break;
            case R.id.sub_menu3:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.sampleapp");
                sendIntent.setType("text/plain");
                // createChooser shows the system share sheet each time, even if the user has a
                // default app for text/plain.
                startActivity(Intent.createChooser(sendIntent, "Share APP"));
                break;
            case R.id.text_right_menu:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("검색어를 입력하세요");
                // Set an EditText view to get user input
                final EditText input = new EditText(this);

                input.setGravity(Gravity.CENTER);
                alert.setView(input);

                alert.setPositiveButton("검색", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The input is trimmed, so a keyword of only spaces counts as empty and
                        // the dialog closes without opening a search. A real keyword opens
                        // MediaListView2 with an empty "strNo" plus the keyword.
                        String strKeyword = input.getText().toString().trim();
                        if (strKeyword.length() != 0) {
                            Intent intentSubMenu5 = new Intent(getApplicationContext(), MediaListView2.class);
                            intentSubMenu5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentSubMenu5.putExtra("strNo", "");
                            intentSubMenu5.putExtra("strKeyword", strKeyword);
                            intentSubMenu5.putExtra("strTitle", "검색");
                            intentSubMenu5.putExtra("strTab", "1");
                            startActivity(intentSubMenu5);
                        }
                    }
                });

                alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.show();
                break;
            case R.id.main_chat:
                // Leads to onConnected or onConnectFailure once the socket client reports back to
                // the listener set in onResume.
                onConnectButton();
                break;
        }
        // Runs for every clicked view, including the search and chat cases that start no activity
        // right away.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back asks to end the app; other keys, such as volume, keep their usual action.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The dialog cannot be cancelled by touching outside it. OK ends the whole process, while
        // the null listener on Cancel just closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("프로그램 종료");
        dialog.setMessage("종료하시겠습니까?");
        dialog.setCancelable(false);
        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        }).setNegativeButton("취소", null);
        dialog.show();
        // Returning true consumes the back press, so the activity is not finished by the default
        // handling.
        return true;
    }

    /**
     * Set in onCreate and read through get() both there and in MainAdapter.getItem, which waits
     * for the matching parse to finish.
     */
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayVersion;
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayMain;

    // GCM 설정
    private static final int GCM_RETRIES = 3;
    /**
     * Counts failed server registrations across all GcmTask runs of this activity. Together with
     * GCM_RETRIES it caps how many retry tasks gcmToServer may start.
     */
    private int gcmRetries;
    /**
     * Holds the token from getRegistrationId, which may be "", until registerInBackground replaces
     * it with a newly registered one.
     */
    private String strRegId;
    private GoogleCloudMessaging mGCM;

    /**
     * Wraps setGCM in a background task, with the shared progress dialog shown before the work and
     * dismissed after it. registerInBackground starts its own task, so the dialog may close before
     * a new token is obtained.
     */
    public class GcmTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress;

        public GcmTask(ProgressDialog progress) {
            this.progress = progress;
        }

        public void onPreExecute() {
            progress.show();
        }

        @Override
        public Void doInBackground(Void... unused) {
            setGCM();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. An error the user cannot fix also
     * finishes this activity; a fixable error just returns false and skips push setup.
     */
    private boolean checkPlayServices() {
        boolean bResult = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                finish();
            }
            bResult = false;
        } else {
            bResult = true;
        }
        return bResult;
    }

    /**
     * Returns "" when no token is stored, or when the stored app versionCode differs from the
     * current one. For example, a token saved under versionCode 4 is ignored after an upgrade to
     * 5, so setGCM registers again.
     */
    private String getRegistrationId() {
        // 이전에 등록된 등록 아이디를 가져옵니다.
        String registrationId = PreferenceUtil.instance(getApplicationContext()).regId();
        if (TextUtils.isEmpty(registrationId)) {
            return "";
        }

        // 저장된 앱버전과 현재버전이 달라진 경우, 등록 아이디 지움
        int registeredVersion = PreferenceUtil.instance(getApplicationContext()).appVersion();
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Gets a token from GoogleCloudMessaging with the project key, stores it, and sends it to the
     * server, all on a pool thread. On IOException strRegId keeps its earlier value and that value
     * is still sent.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (mGCM == null) {
                        mGCM = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    strRegId = mGCM.register(getString(R.string.projectkey));
                    msg = "Device registered";
                    storeRegistrationId(strRegId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                Log.d("@@@@@@@@", msg);
                // sent here, off the main thread, since it is a network request
                gcmToServer(strRegId);
                return msg;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends one GET with the registration details in the query and reads only the response code,
     * which makes the request run. The response body is never read.
     */
    public void gcmToServer(String regId) {
        try {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            // The query registers this device for push. It sends the app id and versionName,
            // ANDROID_ID as the device uid, the GCM token, the model and SDK level, and turns
            // badge, alert and sound on. Each value is URL-encoded.
            URL url = new URL(this.getString(R.string.server_address) + "/push/apns.php?" +
                    "task=register&" +
                    "appname=" + Uri.encode(getString(R.string.app_id)) + "&" +
                    "appversion=" + Uri.encode(packageInfo.versionName) + "&" +
                    "deviceuid=" + Uri.encode(deviceId) + "&" +
                    "devicetoken=" + Uri.encode(regId) + "&" +
                    "devicename=" + Uri.encode(Build.MODEL) + "&" +
                    "devicemodel=" + "android" + "&" +
                    "deviceversion=" + Build.VERSION.SDK_INT + "&" +
                    "pushbadge=" + "enabled" + "&" +
                    "pushalert=" + "enabled" + "&" +
                    "pushsound=" + "enabled");

            // the query carries the device token, so only the path is logged
            Log.d(String.valueOf(R.string.app_id), "GCM regiURL:" + url.getPath());
            // openConnection and getResponseCode do network I/O, so this method must not run on
            // the main thread. Its callers run it from background tasks.
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.getResponseCode();
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", "GCM Sever not reg");
            // Any failure, such as a bad URL or an I/O error, starts a new GcmTask on the main
            // thread, at most GCM_RETRIES times. That task runs setGCM again and so reaches this
            // method again, and it shows the progress dialog each time.
            if (gcmRetries++ < GCM_RETRIES) {
                // AsyncTask must be started from the main thread, so the retry is posted there
                // instead of starting from this background thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        new GcmTask(progress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            }
        }
    }

    /**
     * Saves the token together with the current versionCode. getRegistrationId compares this pair,
     * so a later app upgrade makes the saved token count as missing.
     */
    private void storeRegistrationId(String regId) {
        final int appVersion = getAppVersion();
        // then store the registration ID
        PreferenceUtil.instance(getApplicationContext()).putRegId(regId);
        PreferenceUtil.instance(getApplicationContext()).putAppVersion(appVersion);
    }

    /**
     * Uses the integer versionCode, not the versionName string that the update check and
     * gcmToServer use.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Sends the stored token, possibly "", to the server first, and starts a fresh registration
     * only when that token is empty. Once it is stored, that registration sends the new token
     * again.
     */
    public void setGCM() {
        if (checkPlayServices()) {
            mGCM = GoogleCloudMessaging.getInstance(this);
            strRegId = getRegistrationId();

            gcmToServer(strRegId);
            if (TextUtils.isEmpty(strRegId)) {
                registerInBackground();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // client is only set up when a network was available in onCreate
        if (client != null) {
            // Set on every resume, so socket events reach this activity again each time it comes
            // back to the front.
            client.setListener(this);
        }
    }

    public void onConnectButton() {
       // Needs client to be set. That holds because the chat button's listener is only attached in
       // the network branch of onCreate, which also sets client.
       client.connect();
    }

    @Override
    public void onConnected() {
        // A successful connection opens the lobby, with CLEAR_TOP reusing an existing lobby in the
        // task instead of stacking a new one.
        Intent intent = new Intent(this, LobbyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.startActivity(intent);
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onReceived(byte[] buf,int len) {
        // The command value is read from the PacketBuffer given this array and the value 6, and is
        // only logged.
        PacketBuffer pb = new PacketBuffer();
        pb.setBuffer(buf, 6);
        int cmd = pb.readInt();

        Log.i("TovFace", "Main: onReceived:" + buf[1]);

        // Builds a 32-bit length from bytes 2 to 5, most significant first. Each mask removes the
        // sign extension Java adds when a negative byte is widened to int. For example, bytes 00
        // 00 01 2C give 256 + 44 = 300, and a last byte of 0x80, which widens to -128, still adds
        // 128.
        int length = 0;
        length |= (buf[2] << 24) & 0xFF000000;
        length |= (buf[3] << 16) & 0x00FF0000;
        length |= (buf[4] << 8) & 0x0000FF00;
        length |= buf[5] & 0x000000FF;
        Log.i("TovFace", "Main: Length:" + length+","+cmd);
        Log.i("TovFace", ""+String.format("%x %x %x %x",buf[2],buf[3],buf[4],buf[5]));
    }

    @Override
    public void onConnectFailure() {
        // Shown when the socket client cannot reach the chat server; no retry is attempted.
        Toast.makeText(this, "서버에 접속할 수 없습니다.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisconnectFailure() {

    }



    /**
     * Builds the five banner pages lazily. FragmentPagerAdapter calls getItem only when a page is
     * first needed and keeps the created fragments after that.
     */
    private class MainAdapter extends FragmentPagerAdapter {
        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment curFragment = null;
            // Each page i takes entry i of the main list. If the fetch failed or the list has
            // fewer than i+1 entries, the exception is swallowed and the page stays an empty
            // ViewPager, which shows no image and opens nothing.
            if (i >= 0 && MAX_PAGE > i) {
                // Starts with an empty ViewPager fragment, so a failed lookup below still returns
                // a page instead of null.
                cur_fragment = new ViewPager();
                switch (i) {
                    case 0:
                        try {
                            // Page i uses entry i of the main list: Link, Link2, Type and Image,
                            // plus this activity. get() waits for the main.php parse to finish.
                            cur_fragment = new ViewPager(arrayMain.get().get(0).getLink(),
                                    arrayMain.get().get(0).getLink2(),arrayMain.get().get(0).getType(),
                                    arrayMain.get().get(0).getImage(), MainActivity.this);
                        } catch (Exception e) {
                        }
                        break;
                    case 1:
                        try {
                            cur_fragment = new ViewPager(arrayMain.get().get(1).getLink(),
                                    arrayMain.get().get(1).getLink2(),arrayMain.get().get(1).getType(),
                                    arrayMain.get().get(1).getImage(), MainActivity.this);
                        } catch (Exception e) {
                        }
                        break;
                    case 2:
                        try {
                            cur_fragment = new ViewPager(arrayMain.get().get(2).getLink(),
                                    arrayMain.get().get(2).getLink2(),arrayMain.get().get(2).getType(),
                                    arrayMain.get().get(2).getImage(), MainActivity.this);
                        } catch (Exception e) {
                        }
                        break;
                    case 3:
                        try {
                            cur_fragment = new ViewPager(arrayMain.get().get(3).getLink(),
                                    arrayMain.get().get(3).getLink2(),arrayMain.get().get(3).getType(),
                                    arrayMain.get().get(3).getImage(), MainActivity.this);
                        } catch (Exception e) {
                        }
                        break;
                    case 4:
                        try {
                            cur_fragment = new ViewPager(arrayMain.get().get(4).getLink(),
                                    arrayMain.get().get(4).getLink2(),arrayMain.get().get(4).getType(),
                                    arrayMain.get().get(4).getImage(), MainActivity.this);
                        } catch (Exception e) {
                        }
                        break;
                }
                curFragment = cur_fragment;
            }
            // Returns null only for an index outside 0 to MAX_PAGE-1, which the pager does not
            // request since getCount returns MAX_PAGE.
            return curFragment;
        }


        @Override
        public int getCount() {
            return MAX_PAGE;
        }
    }
}
