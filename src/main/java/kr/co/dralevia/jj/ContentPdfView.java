/*
 * Shows one PDF item with a single button that opens it in ContentPdfViewPlayer. onCreate reads
 * the item's number, title, date, image address and tab index from the launching intent, fills the
 * header views, passes the image address to DownloadImage for media_image, loads the item's server
 * page into a zoomable WebView and lights the tab named by strTab. onClick routes the back label,
 * the five tabs and the media button. Tabs replace this screen with the chosen section, the back
 * label closes it, and the media button opens the player on top of it.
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

public class ContentPdfView extends AppCompatActivity implements View.OnClickListener {

	private TextView textLeft;
	private TextView textCenter;
	private WebView webView;
    private TextView mediaTitle;
    private TextView mediaDate;
    private Button buttonPlay;
	Intent intent;

	/**
	 * Set once in onCreate from the intent; strUrl holds the "strImage" extra and strNo is reused
	 * by pdfPlay.
	 */
	String strNo;
	String strTitle;
	String strDate;
	String strUrl;
	String strLink;
	String strTab;

	/* custom menu */
	private ImageButton tabMenu1;
	private ImageButton tabMenu2;
	private ImageButton tabMenu3;
	private ImageButton tabMenu4;
	private ImageButton tabMenu5;

	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contentpdfview);
		
		getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_sub);
		
		buttonPlay = (Button) findViewById(R.id.media_button);
		webView = (WebView) findViewById(R.id.webView);
		mediaTitle = (TextView) findViewById(R.id.media_title);
		mediaDate = (TextView) findViewById(R.id.media_date);
		textLeft = (TextView) findViewById(R.id.text_left_menu);
		textCenter = (TextView) findViewById(R.id.text_center);
		webView = (WebView) findViewById(R.id.webView);

		/* custom menu */
		tabMenu1 = (ImageButton) findViewById(R.id.tab_menu1);
		tabMenu2 = (ImageButton) findViewById(R.id.tab_menu2);
		tabMenu3 = (ImageButton) findViewById(R.id.tab_menu3);
		tabMenu4 = (ImageButton) findViewById(R.id.tab_menu4);
		tabMenu5 = (ImageButton) findViewById(R.id.tab_menu5);
		
		// The media button, the back label and the tabs all use this activity's onClick, which
		// dispatches on view id.
		buttonPlay.setOnClickListener(this);
		textLeft.setOnClickListener(this);
		tabMenu1.setOnClickListener(this);
		tabMenu2.setOnClickListener(this);
		tabMenu3.setOnClickListener(this);
		tabMenu4.setOnClickListener(this);
		tabMenu5.setOnClickListener(this);

		// The intent needs a strTab extra, since strTab.equals is called below and would throw
		// NullPointerException on null.
		intent = getIntent();
		strNo = intent.getStringExtra("strNo");
		strTitle = intent.getStringExtra("strTitle");
		strDate = intent.getStringExtra("strDate");
		strUrl = intent.getStringExtra("strImage");
		strLink = intent.getStringExtra("strLink");
		strTab = intent.getStringExtra("strTab");

		mediaTitle.setText(strTitle);
		mediaDate.setText(strDate);

        new DownloadImage((ImageView) findViewById(R.id.media_image)).execute(strUrl);
		textCenter.setText("PDF");
		
		// Setting any WebViewClient keeps page links loading in this WebView instead of an
		// external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// The page is keyed by strNo only, e.g. strNo "15" loads server_address +
		// /content.php?no=15.
		webView.loadUrl(getString(R.string.server_address) + "/content.php?no=" + strNo);

		// Enable pinch to zoom without the zoom buttons
		WebSettings webSettings = webView.getSettings();
		// Guarded because setDisplayZoomControls is missing before API 11; the built-in zoom lines
		// below still enable pinch zoom.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Hide the zoom controls for HONEYCOMB+
			webView.getSettings().setDisplayZoomControls(false);
		}
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		

		/* image hilight-off */
		tabMenu1.setImageResource(R.drawable.tab1_off);
		tabMenu2.setImageResource(R.drawable.tab2_off);
		tabMenu3.setImageResource(R.drawable.tab3_off);
		tabMenu4.setImageResource(R.drawable.tab4_off);
		tabMenu5.setImageResource(R.drawable.tab5_off);

		/* image hilight-on */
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
	 * Sends strNo, not strLink, under the key strLink, plus strTab; this screen is not finished,
	 * so Back from the player lands here.
	 */
	protected void pdfPlay() {
		 
		    Intent i = new Intent(ContentPdfView.this, ContentPdfViewPlayer.class);
		    i.putExtra("strLink", strNo);
		    i.putExtra("strTab", strTab);
		    startActivity(i);
		   
		}

	@Override
	public void onClick(View arg0) {
		// Each tab case starts its target with NEW_TASK and CLEAR_TOP, clearing activities above
		// an existing instance, then finishes this screen.
		switch (arg0.getId()) {

		case R.id.text_left_menu:
			finish();
			break;

		case R.id.tab_menu1:
			Intent tab1 = new Intent(ContentPdfView.this, MainActivity.class);
			tab1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(tab1);
			finish();
			break;

		case R.id.tab_menu2:
			Intent tab2 = new Intent(ContentPdfView.this, CateListView.class);
			tab2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tab2.putExtra("strUrl", getString(R.string.tab2_url));
			tab2.putExtra("strTitle", getString(R.string.tab2_name));
			tab2.putExtra("strTab", "2");
			startActivity(tab2);
			finish();
			break;

		case R.id.tab_menu3:
			Intent tab3 = new Intent(ContentPdfView.this, CateListView.class);
			tab3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tab3.putExtra("strUrl", getString(R.string.tab3_url));
			tab3.putExtra("strTitle", getString(R.string.tab3_name));
			tab3.putExtra("strTab", "3");
			startActivity(tab3);
			finish();
			break;

		// Tab 4 is the only one that goes to MediaListView2, and it puts its URL resource under
		// strNo where the CateListView tabs use strUrl.
		case R.id.tab_menu4:
			Intent tab4 = new Intent(ContentPdfView.this, MediaListView2.class);
			tab4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tab4.putExtra("strNo", getString(R.string.tab4_url));
			tab4.putExtra("strTitle", getString(R.string.tab4_name));
			tab4.putExtra("strTab", "4");
			startActivity(tab4);
			finish();
			break;

		case R.id.tab_menu5:
			Intent tab5 = new Intent(ContentPdfView.this, CateListView.class);
			tab5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tab5.putExtra("strUrl", getString(R.string.tab5_url));
			tab5.putExtra("strTitle", getString(R.string.tab5_name));
			tab5.putExtra("strTab", "5");
			startActivity(tab5);
			finish();
			break;
			
		// Unlike the tabs, the player is opened without finish, keeping this screen on the back
		// stack.
		case R.id.media_button:
				pdfPlay();
			break;

		default:
			break;
		}

		// Runs for every click, including ids the switch ignores, so each start or finish above
		// fades.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
}
