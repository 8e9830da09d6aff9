/*
 * Shows one photo product item: title, date, a header image and the item's server page in a
 * WebView, plus two action buttons and the five-tab strip. onCreate copies the item's fields from
 * the launching Intent, hands the image address to DownloadImage, loads content.php for the item
 * number and lights the tab named by strTab. onClick routes presses: the back label closes the
 * screen, tab buttons replace it with a tab root, media_button opens ContentPhotoViewPlayer
 * through photoPlay, and media_button2 hands strLink2 to whichever app handles it. No progress
 * dialog is shown while the page loads.
 */
package kr.co.dralevia.jj;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ContentPhotoProductView  extends AppCompatActivity implements View.OnClickListener {

    private TextView mediaTitle,mediaDate,textLeft,textCenter;
    private WebView webView;

    private Button buttonPlay,buttonPlay2;
    private ImageButton tabMenu1,tabMenu2,tabMenu3,tabMenu4,tabMenu5;
    /**
     * Filled once in onCreate from Intent extras. strNo feeds both the content page and photoPlay,
     * strLink2 the second button, strTab the highlighted tab and the tab forwarded to the player.
     */
    String strNo,strUrl,strTitle,strDate,strLink,strLink2,strTab;

    Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentphotoproductview);
        // Replaces the default title bar with the custom actionbar_sub view.
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        buttonPlay = (Button) findViewById(R.id.media_button);
        buttonPlay2 = (Button) findViewById(R.id.media_button2);

        webView = (WebView)findViewById(R.id.webView);

        mediaTitle = (TextView) findViewById(R.id.media_title);
        mediaDate = (TextView) findViewById(R.id.media_date);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);

        webView = (WebView) findViewById(R.id.webView);

        tabMenu1 = (ImageButton) findViewById(R.id.tab_menu1);
        tabMenu2 = (ImageButton) findViewById(R.id.tab_menu2);
        tabMenu3 = (ImageButton) findViewById(R.id.tab_menu3);
        tabMenu4 = (ImageButton) findViewById(R.id.tab_menu4);
        tabMenu5 = (ImageButton) findViewById(R.id.tab_menu5);

        buttonPlay.setOnClickListener(this);
        buttonPlay2.setOnClickListener(this);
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
        // The strImage extra is kept in strUrl and is used only as the image address given to
        // DownloadImage.
        strUrl = intent.getStringExtra("strImage");
        strLink = intent.getStringExtra("strLink");
        strLink2 = intent.getStringExtra("strLink2");
        strTab = intent.getStringExtra("strTab");

        mediaTitle.setText(strTitle);
        mediaDate.setText(strDate);

        // The media_image view goes to DownloadImage's constructor and strUrl to execute.
        new DownloadImage((ImageView)findViewById(R.id.media_image)).execute(strUrl);

        textCenter.setText("Photo");

        // A plain WebViewClient makes links tapped in the page open in this WebView rather than in
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Example: strNo "7" requests server_address followed by "/content.php?no=7".
        webView.loadUrl(getString(R.string.server_address)+"/content.php?no="+strNo);

        WebSettings webSettings = webView.getSettings();

        // setDisplayZoomControls exists only from API 11; newer devices keep pinch zoom from the
        // settings below but hide the on-screen zoom buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        // All tabs start off, so at most one is lit after the check below.
        tabMenu1.setImageResource(R.drawable.tab1_off);
        tabMenu2.setImageResource(R.drawable.tab2_off);
        tabMenu3.setImageResource(R.drawable.tab3_off);
        tabMenu4.setImageResource(R.drawable.tab4_off);
        tabMenu5.setImageResource(R.drawable.tab5_off);

        // strTab must be present because equals is called on it; "4" lights only tab 4, and any
        // value outside "1" to "5" leaves every tab off.
        if (strTab.equals("1")) {
            tabMenu1.setImageResource(R.drawable.tab1_on);
        } else if (strTab.equals("2")) {
            tabMenu2.setImageResource(R.drawable.tab2_on);
        } else if (strTab.equals("3")) {
            tabMenu3.setImageResource(R.drawable.tab3_on);
        } else if (strTab.equals("4")) {
            tabMenu4.setImageResource(R.drawable.tab4_on);
        } else if (strTab.equals("5")) {
            tabMenu5.setImageResource(R.drawable.tab5_on);
        }
    }

    /**
     * Sends the item number under the key strLink and forwards strTab unchanged. This screen is
     * not finished, so it stays on the back stack under the player.
     */
    protected void photoPlay() {

        Intent phintent = new Intent(this,ContentPhotoViewPlayer.class);
        phintent.putExtra("strLink", strNo);
        phintent.putExtra("strTab",strTab);
        startActivity(phintent);

    }

    @Override
    public void onClick(View arg) {

        // The back label finishes this screen; each tab press starts that tab's root screen with
        // NEW_TASK and CLEAR_TOP and then finishes this one.
        switch (arg.getId()) {

            case R.id.text_left_menu:
                finish();
                break;
            case R.id.tab_menu1:
                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
                break;
            case R.id.tab_menu2:
                Intent intent2 = new Intent(this, CateListView.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("strUrl", getString(R.string.tab2_url));
                intent2.putExtra("strTitle", getString(R.string.tab2_name));
                intent2.putExtra("strTab","2");
                startActivity(intent2);
                finish();
                break;
            case R.id.tab_menu3:
                Intent intent3 = new Intent(this, CateListView.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("strUrl", getString(R.string.tab3_url));
                intent3.putExtra("strTitle", getString(R.string.tab3_name));
                intent3.putExtra("strTab","3");
                startActivity(intent3);
                finish();
                break;
            case R.id.tab_menu4:
                // Tab 4 targets MediaListView2 and passes its address under the key strNo instead
                // of strUrl.
                Intent intent4 = new Intent(this, MediaListView2.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent4.putExtra("strNo", getString(R.string.tab4_url));
                intent4.putExtra("strTitle", getString(R.string.tab4_name));
                intent4.putExtra("strTab","4");
                startActivity(intent4);
                finish();
                break;
            case R.id.tab_menu5:
                Intent intent5 = new Intent(this, CateListView.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent5.putExtra("strUrl", getString(R.string.tab5_url));
                intent5.putExtra("strTitle", getString(R.string.tab5_name));
                intent5.putExtra("strTab","5");
                startActivity(intent5);
                finish();
                break;
            // Unlike the tab cases, both media buttons leave this activity running.
            case R.id.media_button:
                photoPlay();
                break;
            case R.id.media_button2:
                // ACTION_VIEW lets the system choose an app for the URI. If no installed app can
                // handle it, startActivity throws ActivityNotFoundException.
                Uri uri = Uri.parse(strLink2);
                Intent intent6 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent6);
                break;
        }
        // Applies the fade to every click, including the external link and the back label.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
