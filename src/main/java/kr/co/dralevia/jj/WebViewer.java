/*
 * An activity that loads a server page into a WebView under a custom title bar and the shared
 * five-button tab bar. onCreate reads "strUrl", "strTitle" and "strTab" from the intent, appends
 * strUrl to the server_address string and loads it. It then sets zoom options and lights the tab
 * named by strTab. WebViewClientClass keeps every link inside the WebView and shows a blocking
 * progress dialog from page start to page finish. WebChromeClientClass replaces JavaScript alert,
 * confirm and prompt with native dialogs, and back steps through the web history before closing.
 */
package kr.co.dralevia.jj;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class WebViewer extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    Intent intent;
    String strUrl;
    String strTitle;
    String strTab;

    /**
     * Created in onCreate, shown and hidden by WebViewClientClass for each page, and dismissed in
     * onDestroy.
     */
    private ProgressDialog progress;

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
        textLeft = (TextView)findViewById(R.id.text_left_menu);
        textCenter = (TextView)findViewById(R.id.text_center);

        webView = (WebView)findViewById(R.id.webView);

        tabMenu1 = (ImageButton)findViewById(R.id.tab_menu1);
        tabMenu2 = (ImageButton)findViewById(R.id.tab_menu2);
        tabMenu3 = (ImageButton)findViewById(R.id.tab_menu3);
        tabMenu4 = (ImageButton)findViewById(R.id.tab_menu4);
        tabMenu5 = (ImageButton)findViewById(R.id.tab_menu5);

        textLeft.setOnClickListener(this);
        tabMenu1.setOnClickListener(this);
        tabMenu2.setOnClickListener(this);
        tabMenu3.setOnClickListener(this);
        tabMenu4.setOnClickListener(this);
        tabMenu5.setOnClickListener(this);


        //인텐트 스트링 데이터 전달받기
        intent = getIntent();
        strUrl = intent.getStringExtra("strUrl");
        strTitle = intent.getStringExtra("strTitle");
        // strTab must be present, because onCreate calls equals on it to pick the lit tab.
        strTab = intent.getStringExtra("strTab");

        //얻어온 스트링 데이터를 title Text에 설정한다.
        textCenter.setText(strTitle);

        //WebViewClient 지정
        webView.setWebChromeClient(new WebChromeClientClass());
        // Both clients are set before loadUrl, so the first page's start, finish and script
        // dialogs already go through them.
        webView.setWebViewClient(new WebViewClientClass());

        //자바스크립트 허용
        webView.getSettings().setJavaScriptEnabled(true);

        // The two strings are joined with no separator added, so whichever of them carries the
        // slash decides the final address.
        webView.loadUrl(getString(R.string.server_address) + strUrl);

        //웹뷰 설정
        WebSettings webSettings = webView.getSettings();
        // setDisplayZoomControls exists only from Honeycomb (API 11), so older devices skip the
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        // With built-in zoom on and its on-screen buttons hidden above, zooming works by pinch
        // only.
        webSettings.setBuiltInZoomControls(true); //with this, we can zoom with two fingers
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //로딩바
        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        // The dialog is not cancelable, so back cannot close it while a page loads; only
        // onPageFinished or onDestroy removes it.
        progress.setCancelable(false);

        //탭선택 이미지
        tabMenu1.setImageResource(R.drawable.tab1_off);
        tabMenu2.setImageResource(R.drawable.tab2_off);
        tabMenu3.setImageResource(R.drawable.tab3_off);
        tabMenu4.setImageResource(R.drawable.tab4_off);
        tabMenu5.setImageResource(R.drawable.tab5_off);
        // All five tabs are set to off first, so exactly one is lit for "1" to "5"; any other
        // value leaves them all off.
        if(strTab.equals("1")) {
            tabMenu1.setImageResource(R.drawable.tab1_on);
        } else if(strTab.equals("2")) {
            tabMenu2.setImageResource(R.drawable.tab2_on);
        } else if(strTab.equals("3")) {
            tabMenu3.setImageResource(R.drawable.tab3_on);
        } else if(strTab.equals("4")) {
            tabMenu4.setImageResource(R.drawable.tab4_on);
        } else if(strTab.equals("5")) {
            tabMenu5.setImageResource(R.drawable.tab5_on);
        }
    }



    /**
     * Routes the same way as the settings screen. The left label closes the screen and tab 1 goes
     * to MainActivity with no extras. Tabs 2, 3 and 5 open CateListView, and tab 4 opens
     * MediaListView2 with its URL under "strNo".
     */
    @Override
    public void onClick(View arg) {
        switch(arg.getId()) {
            case R.id.text_left_menu : {
                finish();
            }
            break;

            case R.id.tab_menu1 : {
                Intent intent = new Intent(this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            break;

            case R.id.tab_menu2 : {
                Intent intent = new Intent(this,CateListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strUrl",getString(R.string.tab2_url));
                intent.putExtra("strTitle",getString(R.string.tab2_name));
                intent.putExtra("strTab","2");
                startActivity(intent);
                finish();
            }
            break;

            case R.id.tab_menu3 : {
                Intent intent = new Intent(this,CateListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strUrl",getString(R.string.tab3_url));
                intent.putExtra("strTitle",getString(R.string.tab3_name));
                intent.putExtra("strTab","3");
                startActivity(intent);
                finish();
            }
            break;

            case R.id.tab_menu4 : {
                Intent intent = new Intent(this,MediaListView2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strNo",getString(R.string.tab4_url));
                intent.putExtra("strTitle",getString(R.string.tab4_name));
                intent.putExtra("strTab","4");
                startActivity(intent);
                finish();
            }
            break;

            case R.id.tab_menu5 : {
                Intent intent = new Intent(this,CateListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strUrl",getString(R.string.tab5_url));
                intent.putExtra("strTitle",getString(R.string.tab5_name));
                intent.putExtra("strTab","5");
                startActivity(intent);
                finish();
            }
            break;

            default: {
            }
            break;
        }

        // Applied after every click that reaches the end, including ids that match no case.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * dismiss removes the dialog, so it is not left attached to this activity's window after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progress.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only on ACTION_DOWN and is always consumed there; other keys go to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }  else {
                        // With no history left, the activity is finished and the WebView destroyed
                        // right after. finish only schedules the close, so the view is torn down
                        // before onDestroy runs.
                        finish();
                        webView.destroy();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    //WebView client 설정 클래스
    private class WebViewClientClass extends WebViewClient {
        /**
         * Every link loads in this same WebView, and returning true stops the default handling, so
         * no external browser opens.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown on each page start, so a redirect shows it again. onPageFinished hides it
            // without dismissing it, so the same dialog is reused.
            progress.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progress.hide();
        }
    }

    //WebChrome client 설정 클래스
    private class WebChromeClientClass extends WebChromeClient {
        //alert
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            // Returning true means the page's JavaScript waits on result. The page stays paused
            // until confirm or cancel is called.
            AlertDialog.Builder alert = new android.app.AlertDialog.Builder(WebViewer.this);
            alert.setMessage(message);
            // The positive button both answers the alert for the page and closes the dialog.
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm() ;
                    dialog.dismiss();
                }
            });
            // Back closes the alert too, and then the page goes on as after a cancel.
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            alert.show();
            return true;
        }

        //prompt
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            // The field's text starts empty; the page's defaultValue is not put into it.
            final EditText input = new EditText(WebViewer.this) ;
            input.setGravity(Gravity.CENTER) ; //가운데 정렬
            new AlertDialog.Builder(WebViewer.this)
                    .setMessage(message)
                    .setView(input)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The typed text is trimmed before it goes back to the page, so "  abc
                            // " comes back as "abc".
                            result.confirm(input.getText().toString().trim()) ;
                        }
                    }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel() ;
                }
            }).setCancelable(false)
                    .create()
                    .show() ;
            // With setCancelable(false), the dialog closes only through one of its two buttons,
            // and each button answers result.
            return true;
        }

        /**
         * Works like onJsPrompt without the text field: the first button confirms, the second
         * cancels, and the dialog is not cancelable, so those buttons are the only way to close
         * it.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(WebViewer.this)
                    .setMessage(message)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm() ;
                        }
                    }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel() ;
                }
            }).setCancelable(false)
                    .create()
                    .show() ;
            return true;
        }
    }

}
