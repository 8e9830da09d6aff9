/*
 * Displays one photo page from the server in a WebView, under a custom action bar with a back
 * label and a five-button tab bar. onCreate reads the launching intent's extras, loads the page,
 * sets up zoom, builds the loading dialog and highlights the current tab. The inner
 * WebViewClientClass keeps navigation in the same WebView and drives the shared progress dialog.
 * onClick either closes this screen or jumps to a tab screen, then applies a fade.
 */
package kr.co.dralevia.jj;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

public class ContentPhotoViewPlayer extends AppCompatActivity implements View.OnClickListener {
	Intent intent;

	/**
	 * Holds the strLink extra, which becomes the no query parameter of the photo page address.
	 */
	String strUrl;
	String strTab;
	String strTitle;
	
	/**
	 * Built in onCreate after the first loadUrl call; the WebView callbacks that show it run on
	 * the UI thread, so none can fire before onCreate returns.
	 */
	private ProgressDialog progress;

	private WebView webView;
	
	private TextView textLeft;
	private TextView textCenter;
	
	private ImageButton tabMenu1;
	private ImageButton tabMenu2;
	private ImageButton tabMenu3;
	private ImageButton tabMenu4;
	private ImageButton tabMenu5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_sub);
		
		webView = (WebView) findViewById(R.id.webView);
		
		textLeft =  (TextView) findViewById(R.id.text_left_menu);
		textCenter =  (TextView) findViewById(R.id.text_center);
		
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
		
		strUrl = intent.getStringExtra("strLink");
		strTitle = intent.getStringExtra("strTitle");
		strTab = intent.getStringExtra("strTab");
		
		textCenter.setText("Photo");

		webView.setWebViewClient(new WebViewClientClass());// 새창열기 없이 웹뷰 내에서 다시 열기
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// The address is the server_address resource plus /content_photo.php?no= plus strLink, so
		// a strLink of 42 requests server_address/content_photo.php?no=42; a missing extra is
		// appended as the text null.
		webView.loadUrl(getString(R.string.server_address) + "/content_photo.php?no=" + strUrl);
		
		webSettings = webView.getSettings();
		
		// setDisplayZoomControls exists only from API 11, hence the check; with the two calls
		// below, pinch zoom works while the on-screen zoom buttons stay hidden.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false);
	    }
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		
		progress = new ProgressDialog(this);
		progress.setMessage("Loading..");
		progress.setCancelable(false);
		
		
		// Every icon is reset to off first, so afterwards at most one tab shows as on.
		tabMenu1.setImageResource(R.drawable.tab1_off);
		tabMenu2.setImageResource(R.drawable.tab2_off);
		tabMenu3.setImageResource(R.drawable.tab3_off);
		tabMenu4.setImageResource(R.drawable.tab4_off);
		tabMenu5.setImageResource(R.drawable.tab5_off);
		
		// strTab must be non-null since equals is called on it; 3 lights tab3, and any value
		// outside 1 to 5 leaves all five off.
		if(strTab.equals("1")){
			tabMenu1.setImageResource(R.drawable.tab1_on);
		}
		else if(strTab.equals("2")){
			tabMenu2.setImageResource(R.drawable.tab2_on);
		}
		else if(strTab.equals("3")){
			tabMenu3.setImageResource(R.drawable.tab3_on);
		}
		else if(strTab.equals("4")){
			tabMenu4.setImageResource(R.drawable.tab4_on);
		}
		else if(strTab.equals("5")){
			tabMenu5.setImageResource(R.drawable.tab5_on);
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Dismisses the dialog so it is not left attached to the destroyed activity's window.
		progress.dismiss();
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.text_left_menu:
			ContentPhotoViewPlayer.this.finish();
			break;
		case R.id.tab_menu1:
			Intent intent1 = new Intent(ContentPhotoViewPlayer.this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and removes
			// the screens above it instead of stacking a new copy.
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			ContentPhotoViewPlayer.this.finish();
			break;
		case R.id.tab_menu2:
			Intent intent2 = new Intent(ContentPhotoViewPlayer.this, CateListView.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent2.putExtra("strUrl", getString(R.string.tab2_url));
			intent2.putExtra("strTitle", getString(R.string.tab2_name));
			intent2.putExtra("strTab", "2");
			startActivity(intent2);
			ContentPhotoViewPlayer.this.finish();
			break;
		case R.id.tab_menu3:
			Intent intent3 = new Intent(ContentPhotoViewPlayer.this, CateListView.class);
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent3.putExtra("strUrl", getString(R.string.tab3_url));
			intent3.putExtra("strTitle", getString(R.string.tab3_name));
			intent3.putExtra("strTab", "3");
			startActivity(intent3);
			ContentPhotoViewPlayer.this.finish();
			break;
		case R.id.tab_menu4:
			Intent intent4 = new Intent(ContentPhotoViewPlayer.this, MediaListView2.class);
			intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent4.putExtra("strNo", getString(R.string.tab4_url));
			intent4.putExtra("strTitle", getString(R.string.tab4_name));
			intent4.putExtra("strTab", "4");
			startActivity(intent4);
			ContentPhotoViewPlayer.this.finish();
			break;
		case R.id.tab_menu5:
			Intent intent5 = new Intent(ContentPhotoViewPlayer.this, CateListView.class);
			intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent5.putExtra("strUrl", getString(R.string.tab5_url));
			intent5.putExtra("strTitle", getString(R.string.tab5_name));
			intent5.putExtra("strTab", "5");
			startActivity(intent5);
			ContentPhotoViewPlayer.this.finish();
			break;
		}
		// Runs after every branch, even for an id that matches no case.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	

	
	private class WebViewClientClass extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	        // Shown on every page start, including redirects and followed links, and only hidden,
	        // not dismissed, in onPageFinished so it can be shown again.
	        progress.show();

	    }
	    @Override
        public void onPageFinished(WebView view, String url) {
	    	progress.hide();
        }
	}

	
}
