/*
 * Shows the detail screen for one video item: title, date, a thumbnail, a server-rendered
 * description in a WebView, and two buttons, one that plays the video and one that opens a second
 * link in another app. onCreate copies the launching intent's extras into fields that the click
 * handlers read later. videoPlay decides whether to ask for confirmation on a mobile connection
 * before starting ContentVideoViewPlayer. onClick routes the back label, the five tab buttons and
 * both media buttons, and ends every click with a fade transition.
 */
package kr.co.dralevia.jj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class ContentVideoProductView extends AppCompatActivity implements View.OnClickListener {
	Intent intent;
	
	/**
	 * Holds the strImage extra, the thumbnail address handed to DownloadImage, not a page address.
	 */
	String strUrl;
	String strNo;
	String strTab;

	String strTitle;
	String strDate;
	/**
	 * Video address that videoPlay forwards to the player.
	 */
	String strLink;
	/**
	 * Address that media_button2 opens through ACTION_VIEW.
	 */
	String strLink2;
	
	private Button buttonPlay;
	private Button buttonPlay2;
	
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
		setContentView(R.layout.contentvideoproductview);
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_sub);
		buttonPlay = (Button) findViewById(R.id.media_button);
		buttonPlay2 = (Button) findViewById(R.id.media_button2);
		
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
		strUrl = intent.getStringExtra("strImage");
		strLink = intent.getStringExtra("strLink");
		strLink2 = intent.getStringExtra("strLink2");
		strTab = intent.getStringExtra("strTab");
		
		mediaTitle.setText(strTitle);
		mediaDate.setText(strDate);
		
		// The thumbnail address goes to DownloadImage with the media_image view as its target.
		new DownloadImage((ImageView) findViewById(R.id.media_image)).execute(strUrl);
		
		textCenter.setText("Video");
		
		// Unlike ContentPhotoViewPlayer, no loading dialog is tied to page loads here.
		webView.setWebViewClient(new WebViewClient());// 새창열기 없이 웹뷰 내에서 다시 열기
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// The description page is server_address plus /content.php?no= plus strNo; a strNo of 7
		// requests server_address/content.php?no=7, and a missing extra is appended as the text
		// null.
		webView.loadUrl(getString(R.string.server_address) + "/content.php?no=" + strNo);
		
		webSettings = webView.getSettings();
		
		// setDisplayZoomControls exists only from API 11; with the calls below, pinch zoom stays
		// on while the on-screen zoom buttons are hidden.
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
		
		// strTab must be non-null because equals is called on it; all icons were reset to off just
		// above, so 4 lights only tab4 and a value outside 1 to 5 lights none.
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
	 * Reads the app-wide getIsLte flag from GlobalApplication and the connectivity status string
	 * from NetworkUtil; only when the flag is true and the status equals lte does a confirmation
	 * dialog come first, otherwise the player starts at once.
	 */
	protected void videoPlay(){
		GlobalApplication globalApplication = ((GlobalApplication)ContentVideoProductView.this.getApplication());
		String status = NetworkUtil.getConnectivityStatusString(ContentVideoProductView.this);
		
		if(globalApplication.getIsLte() && status.equals("lte")){
			AlertDialog.Builder dialog = new AlertDialog.Builder(ContentVideoProductView.this);
			dialog.setTitle("안내");
			dialog.setMessage(getString(R.string.lte_message));
			// Back or an outside touch cannot close the dialog; only the positive button starts
			// the player, and the negative button, with a null listener, just closes it.
			dialog.setCancelable(false);
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Builds the same player intent as the else branch below, with strLink and
					// fixed strRtsp false and strNo v extras, so a change to one must be copied to
					// the other.
					Intent intent = new Intent(ContentVideoProductView.this, ContentVideoViewPlayer.class);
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
			Intent intent = new Intent(ContentVideoProductView.this, ContentVideoViewPlayer.class);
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
			ContentVideoProductView.this.finish();
			break;
		case R.id.tab_menu1:
			Intent intent1 = new Intent(ContentVideoProductView.this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes the
			// screens above it instead of stacking a new copy; this screen is then finished.
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			ContentVideoProductView.this.finish();
			break;
		case R.id.tab_menu2:
			Intent intent2 = new Intent(ContentVideoProductView.this, CateListView.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent2.putExtra("strUrl", getString(R.string.tab2_url));
			intent2.putExtra("strTitle", getString(R.string.tab2_name));
			intent2.putExtra("strTab", "2");
			startActivity(intent2);
			ContentVideoProductView.this.finish();
			break;
		case R.id.tab_menu3:
			Intent intent3 = new Intent(ContentVideoProductView.this, CateListView.class);
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent3.putExtra("strUrl", getString(R.string.tab3_url));
			intent3.putExtra("strTitle", getString(R.string.tab3_name));
			intent3.putExtra("strTab", "3");
			startActivity(intent3);
			ContentVideoProductView.this.finish();
			break;
		case R.id.tab_menu4:
			Intent intent4 = new Intent(ContentVideoProductView.this, MediaListView2.class);
			intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Tab 4 targets MediaListView2 and sends its tab4_url string under the key strNo, not
			// strUrl as the CateListView tabs do.
			intent4.putExtra("strNo", getString(R.string.tab4_url));
			intent4.putExtra("strTitle", getString(R.string.tab4_name));
			intent4.putExtra("strTab", "4");
			startActivity(intent4);
			ContentVideoProductView.this.finish();
			break;
		case R.id.tab_menu5:
			Intent intent5 = new Intent(ContentVideoProductView.this, CateListView.class);
			intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent5.putExtra("strUrl", getString(R.string.tab5_url));
			intent5.putExtra("strTitle", getString(R.string.tab5_name));
			intent5.putExtra("strTab", "5");
			startActivity(intent5);
			ContentVideoProductView.this.finish();
			break;
		case R.id.media_button:
			videoPlay();
			break;
		case R.id.media_button2:
			// strLink2 comes straight from the launching intent; if no installed app can handle
			// the parsed URI, startActivity throws ActivityNotFoundException, which is not caught
			// here.
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( strLink2 ) );
			startActivity( browse );
			break;
		}
		// Runs after every branch, so the player and the external app also open with the fade.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

}
