/*
 * Shows a server-rendered PDF page for one content item inside a WebView, under a custom action
 * bar and a five-button tab strip. onCreate reads the item number and tab from the launching
 * Intent, starts the page load and lights the matching tab. The inner WebViewClientClass keeps
 * every link inside the same WebView and drives the shared progress dialog, showing it when a page
 * starts and hiding it when it finishes. onClick either closes the screen or replaces it with the
 * root screen of the pressed tab, and onDestroy dismisses the dialog.
 */
package kr.co.dralevia.jj;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

public class ContentPdfViewPlayer extends AppCompatActivity implements View.OnClickListener{

    private TextView textLeft,textCenter;
    private WebView webView;

    String strUrl,strTitle,strTab;
    private ImageButton tabMenu1,tabMenu2,tabMenu3,tabMenu4,tabMenu5;

    Intent intent;
    /**
     * One dialog reused for every page load: shown by onPageStarted, hidden by onPageFinished,
     * dismissed in onDestroy.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        // Shows only the custom actionbar_sub view in place of the default title bar.
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        webView = (WebView)findViewById(R.id.webView);

        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);

        webView = (WebView) findViewById(R.id.webView);
        tabMenu1 = (ImageButton) findViewById(R.id.tab_menu1);
        tabMenu2 = (ImageButton) findViewById(R.id.tab_menu2);
        tabMenu3 = (ImageButton) findViewById(R.id.tab_menu3);
        tabMenu4 = (ImageButton) findViewById(R.id.tab_menu4);
        tabMenu5 = (ImageButton) findViewById(R.id.tab_menu5);

        textLeft.setOnClickListener(this);
        tabMenu1.setOnClickListener(this);
        tabMenu2.setOnClickListener(this);
        tabMenu3.setOnClickListener(this);
        tabMenu4.setOnClickListener(this);
        tabMenu5.setOnClickListener(this);

        intent = getIntent();
        // The strLink extra carries the item number that is appended to the content_pdf.php query
        // below.
        strUrl = intent.getStringExtra("strLink");
        strTitle = intent.getStringExtra("strTitle");
        strTab = intent.getStringExtra("strTab");

        textCenter.setText("PDF");

        webView.setWebViewClient(new ContentPdfViewPlayer.WebViewClientClass());
        webView.getSettings().setJavaScriptEnabled(true);
        // Example: with strLink "12" the request goes to server_address followed by
        // "/content_pdf.php?no=12"; the value is appended as it is.
        webView.loadUrl(getString(R.string.server_address) + "/content_pdf.php?no=" + strUrl);


        WebSettings webSettings = webView.getSettings();

        // setDisplayZoomControls exists only from API 11, so older devices skip it; on newer ones
        // pinch zoom stays on through the two settings below while the on-screen zoom buttons are
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        // Built after loadUrl, but WebView callbacks arrive on the main thread only after onCreate
        // returns, so the dialog exists by the first onPageStarted.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);

        // Every tab is reset to its off image first, so at most one tab ends up lit.
        tabMenu1.setImageResource(R.drawable.tab1_off);
        tabMenu2.setImageResource(R.drawable.tab2_off);
        tabMenu3.setImageResource(R.drawable.tab3_off);
        tabMenu4.setImageResource(R.drawable.tab4_off);
        tabMenu5.setImageResource(R.drawable.tab5_off);

        // strTab must be present because equals is called on it. For "3" only tab3_on is set; any
        // value outside "1" to "5" leaves all five tabs off.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from staying attached to the destroyed window.
        progress.dismiss();
    }

    /**
     * Serves every page this WebView loads, including links followed from the PDF page.
     */
    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL in the same view and returning true keeps navigation on this screen
            // instead of handing the link to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The dialog is not cancelable, so it stays up until onPageFinished hides it.
            progress.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // hide rather than dismiss, so onPageStarted can show the same dialog again for the
            // next page.
            progress.hide();
        }
    }

    @Override
    public void onClick(View arg) {

        // The back label only finishes this screen. Each tab press starts that tab's root screen
        // and then finishes this one; with CLEAR_TOP, an instance of the target already in the
        // task has the activities above it removed.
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
                Intent intent4 = new Intent(this, MediaListView2.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tab 4 targets MediaListView2 and passes its address under the key strNo, unlike
                // the strUrl key used for tabs 2, 3 and 5.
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
        }
        // Runs after every click, including the back label, so each close or switch uses the fade
        // animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
