/*
 * Shows one media item: the title and date from the intent, an image fetched by DownloadImage, and
 * a WebView page for the item number with JavaScript and pinch zoom on. It uses the same tab bar
 * and highlighting rules as the category list. The play button calls videoPlay, which starts
 * ContentVideoViewPlayer with the two link extras, first asking for confirmation when the app's
 * LTE setting is on and the connection is reported as "lte".
 */
package kr.co.dralevia.jj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ContentMediaProductView extends AppCompatActivity implements View.OnClickListener {

    private TextView textLeft;
    private TextView textCenter;

    // 탭
    private ImageButton tabMenu1;
    private ImageButton tabMenu2;
    private ImageButton tabMenu3;
    private ImageButton tabMenu4;
    private ImageButton tabMenu5;

    private WebView webView;
    private TextView mediaTitle;
    private TextView mediaDate;

    private Button buttonPlay;

    Intent intent;

    String strNo;
    String strTitle;
    String strDate;
    String strUrl;
    String strLink;
    String strLink2;
    String strTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentmediaproductview);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        buttonPlay = (Button) findViewById(R.id.media_button);

        webView = (WebView) findViewById(R.id.webView);
        mediaTitle = (TextView) findViewById(R.id.media_title);
        mediaDate  = (TextView) findViewById(R.id.media_date);

        textLeft = (TextView) findViewById(R.id.text_left_menu); // 이전으로
        textCenter = (TextView) findViewById(R.id.text_center);
        webView = (WebView) findViewById(R.id.webView);

        tabMenu1 = (ImageButton) findViewById(R.id.tab_menu1);
        tabMenu2 = (ImageButton) findViewById(R.id.tab_menu2);
        tabMenu3 = (ImageButton) findViewById(R.id.tab_menu3);
        tabMenu4 = (ImageButton) findViewById(R.id.tab_menu4);
        tabMenu5 = (ImageButton) findViewById(R.id.tab_menu5);

        buttonPlay.setOnClickListener(this);
        textLeft.setOnClickListener(this);
        tabMenu1.setOnClickListener(this);
        tabMenu2.setOnClickListener(this);
        tabMenu3.setOnClickListener(this);
        tabMenu4.setOnClickListener(this);
        tabMenu5.setOnClickListener(this);

        intent = getIntent();
        strNo = intent.getStringExtra("strNo");
        strTitle = intent.getStringExtra("strTitle");
        strDate = intent.getStringExtra("strDate");
        // The image address arrives under the "strImage" key and is kept in strUrl.
        strUrl = intent.getStringExtra("strImage");
        strLink = intent.getStringExtra("strLink");
        strLink2 = intent.getStringExtra("strLink2");
        strTab = intent.getStringExtra("strTab");

        mediaTitle.setText(strTitle);
        mediaDate.setText(strDate);

        // DownloadImage receives the target ImageView and runs with the image address.
        DownloadImage downLoadImage = new DownloadImage((ImageView) findViewById(R.id.media_image));
        downLoadImage.execute(strUrl);

        textCenter.setText("Video");

        // A plain WebViewClient keeps links that are followed inside this WebView instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // For example, strNo "12" loads server_address followed by "/content.php?no=12".
        webView.loadUrl(getString(R.string.server_address) + "/content.php?no=" + strNo);
        WebSettings webSettings = webView.getSettings();
        // 줌 버튼은 숨기고 핀치 줌만 허용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        tabMenu1.setImageResource(R.drawable.tab1_off);
        tabMenu2.setImageResource(R.drawable.tab2_off);
        tabMenu3.setImageResource(R.drawable.tab3_off);
        tabMenu4.setImageResource(R.drawable.tab4_off);
        tabMenu5.setImageResource(R.drawable.tab5_off);
        // 탭 표시
        if(strTab.equals("1")){
            tabMenu1.setImageResource(R.drawable.tab1_on);
        }else if(strTab.equals("2")){
            tabMenu2.setImageResource(R.drawable.tab2_on);
        }else if(strTab.equals("3")){
            tabMenu3.setImageResource(R.drawable.tab3_on);
        }else if(strTab.equals("4")){
            tabMenu4.setImageResource(R.drawable.tab4_on);
        }else if(strTab.equals("5")){
            tabMenu5.setImageResource(R.drawable.tab5_on);
        }
    }

    /**
     * Warns only when both checks hold: the GlobalApplication LTE flag is set and NetworkUtil
     * reports "lte". Any other connection goes straight to the player. Both paths pass the same
     * four extras.
     */
    protected void videoPlay(){

        GlobalApplication globalApplication = (GlobalApplication) getApplication();
        String netType = NetworkUtil.getConnectivityStatusString(this);

        if(globalApplication.getIsLte() && netType.equals("lte")){
            /* Dialog  */
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("안내");
            dialog.setMessage(getString(R.string.lte_message));
            // The dialog cannot be dismissed by tapping outside; Cancel has a null listener, so it
            // only closes the dialog and nothing plays.
            dialog.setCancelable(false);
            dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(ContentMediaProductView.this, ContentVideoViewPlayer.class);
                    intent.putExtra("strLink", strLink);
                    intent.putExtra("strLink2", strLink2);
                    intent.putExtra("strRtsp", "false");
                    intent.putExtra("strNo", "v");
                    startActivity(intent);
                }

            })
            .setNegativeButton("취소", null);
            dialog.show();

        }else{

            Intent intent = new Intent(this, ContentVideoViewPlayer.class);
            intent.putExtra("strLink", strLink);
            intent.putExtra("strLink2", strLink2);
            intent.putExtra("strRtsp", "false");
            intent.putExtra("strNo", "v");
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Back and tab buttons behave as in CateListView and finish this screen; the play button
        // does not finish it, so leaving the player returns here.
        switch (v.getId()){
            case R.id.text_left_menu:

                finish();
                break;

            case R.id.tab_menu1: {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }

            case R.id.tab_menu2: {
                Intent intent = new Intent(this, CateListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strUrl", getString(R.string.tab2_url));
                intent.putExtra("strTitle", getString(R.string.tab2_name));
                intent.putExtra("strTab", "2");
                startActivity(intent);
                finish();
                break;
            }

            case R.id.tab_menu3: {
                Intent intent = new Intent(this, CateListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strUrl", getString(R.string.tab3_url));
                intent.putExtra("strTitle", getString(R.string.tab3_name));
                intent.putExtra("strTab", "3");
                startActivity(intent);
                finish();
                break;
            }

            case R.id.tab_menu4: {
                Intent intent = new Intent(this, MediaListView2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strNo", getString(R.string.tab4_url));
                intent.putExtra("strTitle", getString(R.string.tab4_name));
                intent.putExtra("strTab", "4");
                startActivity(intent);
                finish();
                break;
            }

            case R.id.tab_menu5: {
                Intent intent = new Intent(this, CateListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strUrl", getString(R.string.tab5_url));
                intent.putExtra("strTitle", getString(R.string.tab5_name));
                intent.putExtra("strTab", "5");
                startActivity(intent);
                finish();
                break;
            }

            // The fade transition after the switch also applies to the player launch when no
            // warning dialog is shown.
            case R.id.media_button: {
                videoPlay();
                break;
            }

        }
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
}
