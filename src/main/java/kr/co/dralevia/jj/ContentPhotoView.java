/*
 * Shows a photo item with its title, date, header image and the item's server page, plus one
 * button that opens the photo player and the five-tab strip. Data flows one way: onCreate copies
 * the Intent extras into fields, fills the texts, passes the image address to DownloadImage, loads
 * content.php for strNo and highlights the tab from strTab. Later, onClick reads strNo and strTab
 * again when media_button calls photoPlay. Tab presses replace this screen with a tab root screen,
 * and the back label just closes it.
 */
package kr.co.dralevia.jj;

import android.content.Intent;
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

public class ContentPhotoView extends AppCompatActivity implements View.OnClickListener {

    private TextView mediaTitle,mediaDate,textLeft,textCenter;
    private WebView webView;

    private Button buttonPlay;
    private ImageButton tabMenu1,tabMenu2,tabMenu3,tabMenu4,tabMenu5;
    /**
     * Set once in onCreate from the launching Intent; strNo and strTab are read again by
     * photoPlay.
     */
    String strNo,strUrl,strTitle,strDate,strLink,strTab;

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentphotoview);
        // Shows the actionbar_sub custom view instead of the default title bar.
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        buttonPlay = (Button) findViewById(R.id.media_button);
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
        // The image address arrives as the strImage extra and is stored in strUrl.
        strUrl = intent.getStringExtra("strImage");
        strLink = intent.getStringExtra("strLink");
        strTab = intent.getStringExtra("strTab");

        mediaTitle.setText(strTitle);
        mediaDate.setText(strDate);

        // DownloadImage receives the media_image view in its constructor and the image address
        // through execute.
        new DownloadImage((ImageView)findViewById(R.id.media_image)).execute(strUrl);

        textCenter.setText("Photo");

        // With a plain WebViewClient set, links tapped in the loaded page stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Example: strNo "21" loads server_address followed by "/content.php?no=21".
        webView.loadUrl(getString(R.string.server_address)+"/content.php?no="+strNo);

        WebSettings webSettings = webView.getSettings();

        // The API 11 check guards setDisplayZoomControls, which older versions lack; pinch zoom
        // itself comes from the two settings below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        // Resetting every tab first means at most one tab shows its on image.
        tabMenu1.setImageResource(R.drawable.tab1_off);
        tabMenu2.setImageResource(R.drawable.tab2_off);
        tabMenu3.setImageResource(R.drawable.tab3_off);
        tabMenu4.setImageResource(R.drawable.tab4_off);
        tabMenu5.setImageResource(R.drawable.tab5_off);

        // Calls equals on strTab, so the extra must be supplied. "2" lights only tab 2; any other
        // value outside "1" to "5" leaves all tabs off.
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
     * The item number travels to ContentPhotoViewPlayer under the key strLink, with strTab
     * forwarded as is. This screen stays open beneath the player.
     */
    protected void photoPlay() {

        Intent phintent = new Intent(this,ContentPhotoViewPlayer.class);
        phintent.putExtra("strLink", strNo);
        phintent.putExtra("strTab",strTab);
        startActivity(phintent);

    }

    @Override
    public void onClick(View arg) {

        // Except media_button, every case finishes this screen. Tab presses first start the tab's
        // root screen with NEW_TASK and CLEAR_TOP, so an existing copy of that screen in the task
        // has the activities above it cleared.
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
                // Tab 4 uses MediaListView2 and the key strNo for its address, where the other
                // tabs use strUrl.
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
            case R.id.media_button:
                photoPlay();
                break;
        }
        // Runs after every click, so opening the player and closing this screen both fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
