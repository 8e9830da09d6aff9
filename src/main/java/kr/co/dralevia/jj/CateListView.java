/*
 * Shows a list of categories loaded from the server for one tab. onCreate reads the strUrl,
 * strTitle and strTab extras and starts CateTask. That task parses server_address plus strUrl
 * through ParsingMedia on a background thread, then fills the list with CateListViewAdapter.
 * Tapping a row opens MediaListView2 for that row's number and title, first asking for the row's
 * password when it has a non-empty one. The bottom tab bar highlights strTab and replaces this
 * screen with the other tab screens. arrayMedia is written by the task and read by the row click
 * handler.
 */
package kr.co.dralevia.jj;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CateListView  extends AppCompatActivity implements View.OnClickListener {

    private ListView listview;
    CateListViewAdapter adapter;
    /**
     * Null until CateTask's doInBackground assigns it; rows exist only after onPostExecute sets
     * the adapter, so row clicks always come after the load.
     */
    ArrayList<DataCenter> arrayMedia;

    private TextView textLeft;
    private TextView textCenter;

    // 탭
    private ImageButton tabMenu1;
    private ImageButton tabMenu2;
    private ImageButton tabMenu3;
    private ImageButton tabMenu4;
    private ImageButton tabMenu5;

    ParsingMedia xmlParser;
    private ProgressDialog progress;
    private Intent intent;

    private String strUrl;
    private String strTitle;
    /**
     * One of "1" to "5"; chooses the highlighted tab and is passed on to the item screens. It is
     * dereferenced in onCreate, so every caller must supply it.
     */
    private String strTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cate_list);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        listview = (ListView) findViewById(R.id.listview_cate);

        textLeft = (TextView) findViewById(R.id.text_left_menu); // 이전으로
        textCenter = (TextView) findViewById(R.id.text_center);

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
        strUrl = intent.getStringExtra("strUrl");
        strTitle = intent.getStringExtra("strTitle");
        strTab = intent.getStringExtra("strTab");
        textCenter.setText(strTitle);

        xmlParser = new ParsingMedia();

        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog

        // execute runs onPreExecute at once on this thread, so the dialog is showing before the
        // rest of onCreate runs.
        new CateTask(progress).execute();

        listview.setOnItemClickListener(new ListViewItemClickListener()); // 리스트뷰 클릭시, 이벤트 발생하도록 하려면,,

        // Every tab is first set off and at most one is turned on; a strTab outside "1" to "5"
        // leaves all five off.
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

    @Override
    public void onClick(View v) {
        // The back label only finishes. Tab 1 goes to MainActivity; tabs 2, 3 and 5 open this
        // class again with that tab's url, name and number; tab 4 opens MediaListView2 with its
        // url string passed as strNo. Each tab finishes this screen. The fade transition is
        // applied after every click, whichever branch ran.
        switch (v.getId()){
            case R.id.text_left_menu:

                finish();
                break;

            case R.id.tab_menu1: {
                Intent intent = new Intent(this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of the
                // target in the task, so the tab bar does not pile up screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }

            case R.id.tab_menu2: {
                // A new launch is needed to show another tab, because the url, title and tab are
                // read from the intent only in onCreate.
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

        }
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    private class ListViewItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            // A row with an empty password opens at once; any other value goes through the
            // password dialog below.
            if(arrayMedia.get(position).getPw().equals("")){

                Intent intent = new Intent(CateListView.this, MediaListView2.class);
                // Unlike the tab buttons, the row launches do not finish this screen, so going
                // back from the media list returns here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strNo", arrayMedia.get(position).getNo());
                intent.putExtra("strTitle", arrayMedia.get(position).getTitle());
                intent.putExtra("strKeyword", "");
                intent.putExtra("strTab", strTab);
                startActivity(intent);

                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                return;
            }


            AlertDialog.Builder alert = new AlertDialog.Builder(CateListView.this);

            alert.setMessage("비밀번호를 입력하세요");

            final EditText input = new EditText(CateListView.this);

            input.setGravity(Gravity.CENTER);

            alert.setView(input);

            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                    // Compares the typed text with the row's password using equals, so an exact,
                    // case-sensitive match is required. position is captured as final, and the row
                    // is read again from arrayMedia when OK is pressed.
                    String value = input.getText().toString();

                    if (arrayMedia.get(position).getPw().equals(value)) {
                        Intent intent = new Intent(CateListView.this, MediaListView2.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("strNo", arrayMedia.get(position).getNo());
                        intent.putExtra("strTitle", arrayMedia.get(position).getTitle());
                        intent.putExtra("strKeyword", "");
                        intent.putExtra("strTab", strTab);
                        startActivity(intent);
                    }else {

                        // On a mismatch it only shows a non-cancelable notice; to try again, the
                        // user taps the row again.
                        AlertDialog.Builder alert = new AlertDialog.Builder(CateListView.this);

                        alert.setMessage("비밀번호가 일치하지 않습니다.");

                        alert.setCancelable(false);

                        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alert.show();
                    }
                }

            });

            alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                    // Canceled.

                }

            });
            alert.show();
        }
    }

    // A load still running when the screen goes would leave its dialog on a dead window.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progress.dismiss();
    }

    /**
     * Runs the category load in the three numbered AsyncTask steps: show the dialog on the UI
     * thread, parse on a worker thread, then bind the list and close the dialog on the UI thread.
     * It keeps its own reference to the activity's progress dialog.
     */
    public class CateTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress;

        public CateTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onPreExecute() { // 1.
            progress.show(); // display progress dialog
        }

        @Override
        public Void doInBackground(Void... params) { // 2.
            // The request address is the server_address string with strUrl appended; the "cate"
            // argument is passed to the parser as it stands.
            arrayMedia = xmlParser.parsingData(getString(R.string.server_address) + strUrl, "cate"); // Parsing 수행

            return null;
        }

        @Override
        public void onPostExecute(Void result) { // 3.
            // The adapter is built only here, after parsing, so the list stays empty while the
            // dialog is up.
            adapter = new CateListViewAdapter(getBaseContext(), R.layout.row_cate, arrayMedia);
            listview.setAdapter(adapter);

            if(arrayMedia.size() == 0){ // 등록된 컨텐츠가 없습니다.
                Toast.makeText(getBaseContext(), "등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();
            }
            // Dismissed last, so the dialog covers the screen until the list is bound or the empty
            // notice is shown.
            progress.dismiss(); // close progress dialog
        }
    }
}
