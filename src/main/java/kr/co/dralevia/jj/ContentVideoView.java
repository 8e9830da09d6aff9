/*
 * Shows the detail screen for one video item: title, date, a thumbnail, a server-rendered
 * description in a WebView and a play button. onCreate copies the launching intent's extras into
 * fields, fills the views and highlights the current tab. The play button calls videoPlay, which
 * may ask for confirmation on a mobile connection before starting ContentVideoViewPlayer with
 * strLink. The back label and five tab buttons go through the same onClick, which ends every click
 * with a fade transition.
 */
package kr.co.dralevia.jj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ContentVideoView extends AppCompatActivity implements View.OnClickListener {
	Intent intent;
	
	/**
	 * Holds the strImage extra, the thumbnail address, despite its name.
	 */
	String strUrl;
	String strNo;
	String strTab;

	String strTitle;
	String strDate;
	/**
	 * The only video address this screen has; videoPlay forwards it to the player.
	 */
	String strLink;
	
	private Button buttonPlay;
	
	private TextView mediaTitle;
	private TextView mediaDate;
	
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
		setContentView(R.layout.contentvideoview);
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_sub);
		buttonPlay = (Button) findViewById(R.id.media_button);
		
		webView = (WebView) findViewById(R.id.webView);

		mediaTitle = (TextView) findViewById(R.id.media_title);
		mediaDate = (TextView) findViewById(R.id.media_date);
	
		textLeft =  (TextView) findViewById(R.id.text_left_menu);
		textCenter =  (TextView) findViewById(R.id.text_center);
		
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
		strUrl = intent.getStringExtra("strImage");
		strLink = intent.getStringExtra("strLink");
		strTab = intent.getStringExtra("strTab");
		
		mediaTitle.setText(strTitle);
		mediaDate.setText(strDate);
		
		// The thumbnail address is handed to DownloadImage with the media_image view as its
		// target.
		new DownloadImage((ImageView) findViewById(R.id.media_image)).execute(strUrl);
		
		textCenter.setText("Video");
		
		webView.setWebViewClient(new WebViewClient());// 새창열기 없이 웹뷰 내에서 다시 열기
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// The description page is server_address plus /content.php?no= plus strNo; for strNo 15
		// that is server_address/content.php?no=15, and a missing extra is appended as null.
		webView.loadUrl(getString(R.string.server_address) + "/content.php?no=" + strNo);
		
		webSettings = webView.getSettings();
		// setDisplayZoomControls needs API 11 or later; with the calls below, pinch zoom works and
		// the on-screen buttons stay hidden.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false);
	    }
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		
		tabMenu1.setImageResource(R.drawable.tab1_off);
		tabMenu2.setImageResource(R.drawable.tab2_off);
		tabMenu3.setImageResource(R.drawable.tab3_off);
		tabMenu4.setImageResource(R.drawable.tab4_off);
		tabMenu5.setImageResource(R.drawable.tab5_off);
		
		// strTab must be non-null since equals is called on it; after the reset above, 2 lights
		// only tab2 and any value outside 1 to 5 leaves every tab off.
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
	/**
	 * The getIsLte flag from GlobalApplication and the NetworkUtil status string decide the path:
	 * when both the flag is true and the status is lte, the user must confirm first; otherwise
	 * playback starts immediately.
	 */
	protected void videoPlay(){
		GlobalApplication globalApplication = ((GlobalApplication)ContentVideoView.this.getApplication());
		String status = NetworkUtil.getConnectivityStatusString(ContentVideoView.this);
		
		if(globalApplication.getIsLte() && status.equals("lte")){
			AlertDialog.Builder dialog = new AlertDialog.Builder(ContentVideoView.this);
			dialog.setTitle("안내");
			dialog.setMessage(getString(R.string.lte_message));
			// With cancelable off, the dialog closes only through one of its two buttons; the
			// negative one has no listener, so choosing it just closes the dialog.
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Matches the intent built in the else branch, with fixed strRtsp false and
					// strNo v extras; keep the two in step.
					Intent intent = new Intent(ContentVideoView.this, ContentVideoViewPlayer.class);
					intent.putExtra("strLink", strLink);
					intent.putExtra("strLink2", strLink);
					intent.putExtra("strRtsp", "false");
					intent.putExtra("strNo", "v");
					startActivity(intent);
				}
			}).setNegativeButton("취소", null);
			dialog.show();
		}
		else{
			Intent intent = new Intent(ContentVideoView.this, ContentVideoViewPlayer.class);
			intent.putExtra("strLink", strLink);
			intent.putExtra("strLink2", strLink);
			intent.putExtra("strRtsp", "false");
			intent.putExtra("strNo", "v");
			startActivity(intent);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.text_left_menu:
			ContentVideoView.this.finish();
			break;
		case R.id.tab_menu1:
			Intent intent1 = new Intent(ContentVideoView.this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and removes
			// the screens above it rather than creating another.
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			ContentVideoView.this.finish();
			break;
		case R.id.tab_menu2:
			Intent intent2 = new Intent(ContentVideoView.this, CateListView.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent2.putExtra("strUrl", getString(R.string.tab2_url));
			intent2.putExtra("strTitle", getString(R.string.tab2_name));
			intent2.putExtra("strTab", "2");
			startActivity(intent2);
			ContentVideoView.this.finish();
			break;
		case R.id.tab_menu3:
			Intent intent3 = new Intent(ContentVideoView.this, CateListView.class);
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent3.putExtra("strUrl", getString(R.string.tab3_url));
			intent3.putExtra("strTitle", getString(R.string.tab3_name));
			intent3.putExtra("strTab", "3");
			startActivity(intent3);
			ContentVideoView.this.finish();
			break;
		case R.id.tab_menu4:
			// Tab 4 opens MediaListView2 and sends its tab4_url string under the key strNo rather
			// than strUrl.
			Intent intent4 = new Intent(ContentVideoView.this, MediaListView2.class);
			intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent4.putExtra("strNo", getString(R.string.tab4_url));
			intent4.putExtra("strTitle", getString(R.string.tab4_name));
			intent4.putExtra("strTab", "4");
			startActivity(intent4);
			ContentVideoView.this.finish();
			break;
		case R.id.tab_menu5:
			Intent intent5 = new Intent(ContentVideoView.this, CateListView.class);
			intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent5.putExtra("strUrl", getString(R.string.tab5_url));
			intent5.putExtra("strTitle", getString(R.string.tab5_name));
			intent5.putExtra("strTab", "5");
			startActivity(intent5);
			ContentVideoView.this.finish();
			break;
		case R.id.media_button:
			videoPlay();
			break;
		}
		// Runs after every branch, so starting the player also uses the fade.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

}
