/*
 * Screen that lists live items under a five-button tab bar. onCreate reads the title, tab and
 * "strNo" extras and starts MediaTask. That task shows a loading dialog, parses the live list from
 * the server's live.php on a worker thread into arrayMedia, then binds it to the ListView on the
 * UI thread. Tapping an item opens ContentVideoViewPlayer flagged as live. The tab buttons replace
 * this screen with a top-level screen, and the left text closes it.
 */
package kr.co.dralevia.jj;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class LiveListView extends AppCompatActivity implements View.OnClickListener {

    //Layout View
    private ListView listview;
    private TextView textLeft;
    private TextView textCenter;

    private ImageButton tabMenu1;
    private ImageButton tabMenu2;
    private ImageButton tabMenu3;
    private ImageButton tabMenu4;
    private ImageButton tabMenu5;

    //XmlParsing Class
    ParsingMedia xmlParser;
    /**
     * Starts as an empty list so that onPostExecute and item clicks have a list even when parsing
     * is skipped. The task replaces it rather than adding to it.
     */
    ArrayList<DataCenter> arrayMedia = new ArrayList<DataCenter>();
    MediaListViewAdapter adapter;

    //진행상태 ProgressDialog
    private ProgressDialog progress;

    //Intent
    Intent intent;

    //mediaList String
    String strTitle;
    String strKeyword;
    /**
     * Filled from the "strNo" extra and only tested for emptiness, since the fetch address is
     * fixed in doInBackground.
     */
    String strUrl;
    /**
     * Selects the highlighted tab and is forwarded unchanged to the player.
     */
    String strTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list2);

        //Actionbar setting
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        listview = (ListView) findViewById(R.id.listview_media);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);

        //Tab Menu Info
        tabMenu1 = (ImageButton)findViewById(R.id.tab_menu1);
        tabMenu2 = (ImageButton)findViewById(R.id.tab_menu2);
        tabMenu3 = (ImageButton)findViewById(R.id.tab_menu3);
        tabMenu4 = (ImageButton)findViewById(R.id.tab_menu4);
        tabMenu5 = (ImageButton)findViewById(R.id.tab_menu5);

        //View Listener
        textLeft.setOnClickListener(this);
        tabMenu1.setOnClickListener(this);
        tabMenu2.setOnClickListener(this);
        tabMenu3.setOnClickListener(this);
        tabMenu4.setOnClickListener(this);
        tabMenu5.setOnClickListener(this);

        //Get Intent For mediaList
        intent = getIntent();
        strUrl = intent.getStringExtra("strNo");
        strTitle = intent.getStringExtra("strTitle");
        strTab = intent.getStringExtra("strTab");
        strKeyword = intent.getStringExtra("strKeyword");
        textCenter.setText(strTitle);

        //XmlParsing
        xmlParser = new ParsingMedia();
        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);
        // The task runs asynchronously, so the click listener and tab images below are set before
        // the list data arrives.
        new MediaTask(progress).execute();

        //ListView Intent
        listview.setOnItemClickListener(new ListViewItemClickListener());

        //Tab
        tabMenu1.setImageResource(R.drawable.tab1_off);
        tabMenu2.setImageResource(R.drawable.tab2_off);
        tabMenu3.setImageResource(R.drawable.tab3_off);
        tabMenu4.setImageResource(R.drawable.tab4_off);
        tabMenu5.setImageResource(R.drawable.tab5_off);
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
    public void onClick(View arg) {
        switch (arg.getId()) {
            case R.id.text_left_menu:
                finish();
                break;

            case R.id.tab_menu1:
                Intent intent0 = new Intent(LiveListView.this, MainActivity.class);
                // With NEW_TASK and CLEAR_TOP, an existing target instance in the task has the
                // activities above it cleared. This screen also calls finish() itself.
                intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent0);
                finish();
                break;

            // Tabs 2, 3 and 5 all open CateListView and differ only in their URL and title
            // resources. Tab 4 instead opens MediaListView2 and passes its URL under "strNo".
            case R.id.tab_menu2:
                Intent intent1 = new Intent(LiveListView.this, CateListView.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("strUrl", getString(R.string.tab2_url));
                intent1.putExtra("strTitle", getString(R.string.tab2_name));
                intent1.putExtra("strTab", "2");
                startActivity(intent1);
                finish();
                break;

            case R.id.tab_menu3:
                Intent intent2 = new Intent(LiveListView.this, CateListView.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("strUrl", getString(R.string.tab3_url));
                intent2.putExtra("strTitle", getString(R.string.tab3_name));
                intent2.putExtra("strTab", "3");
                startActivity(intent2);
                finish();
                break;

            case R.id.tab_menu4:
                Intent intent3 = new Intent(LiveListView.this, MediaListView2.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("strNo", getString(R.string.tab4_url));
                intent3.putExtra("strTitle", getString(R.string.tab4_name));
                intent3.putExtra("strTab", "4");
                startActivity(intent3);
                finish();
                break;

            case R.id.tab_menu5:
                Intent intent4 = new Intent(LiveListView.this, CateListView.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent4.putExtra("strUrl", getString(R.string.tab5_url));
                intent4.putExtra("strTitle", getString(R.string.tab5_name));
                intent4.putExtra("strTab", "5");
                startActivity(intent4);
                finish();
                break;

            default:
                break;
        }

        // This runs after every click, including unmatched ids, so each transition out of this
        // screen fades.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Items are read by position from arrayMedia, the same list the adapter was built from, so
     * list rows and positions match.
     */
    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = null;

            intent = new Intent(LiveListView.this, ContentVideoViewPlayer.class);
            // CLEAR_TOP closes any player instance already in this task and starts a new one,
            // instead of stacking a second player.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("strNo", "l");
            intent.putExtra("strTitle", arrayMedia.get(position).getTitle());
            intent.putExtra("strDate", arrayMedia.get(position).getDate());
            intent.putExtra("strImage", arrayMedia.get(position).getImage());
            intent.putExtra("strLink", arrayMedia.get(position).getLink());
            intent.putExtra("strLink2", arrayMedia.get(position).getLink2());
            // "true" together with "strNo" "l" makes the player stop once prepared and relaunch
            // itself on strLink.
            intent.putExtra("strRtsp", "true");
            intent.putExtra("strTab", strTab);

            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    // A load still running when the screen goes would leave its dialog on a dead window.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progress.dismiss();
    }

    public class MediaTask extends AsyncTask<Void, Void, Void> {

        /**
         * The same dialog instance the activity holds, so the task and onDestroy both dismiss the
         * one dialog.
         */
        private ProgressDialog progress;

        public MediaTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onPreExecute() {
            progress.show();
        }

        @Override
        public Void doInBackground(Void... arg0) {

            // When strUrl is empty, parsing is skipped and arrayMedia keeps whatever it held
            // before, at first an empty list.
            if(!strUrl.equals("")) {
                // This runs on the worker thread, and the parser's result replaces the list
                // wholesale.
                arrayMedia = xmlParser.parsingData(getString(R.string.server_address) + "/live.php", "media");
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            // onPostExecute runs on the UI thread after doInBackground, so the ListView can be
            // touched here.
            adapter = new MediaListViewAdapter(getBaseContext(), R.layout.row_media, arrayMedia);

            listview.setAdapter(adapter);

            // An empty list shows a no-content toast, whether the parse returned nothing or was
            // skipped because strUrl was empty.
            if (arrayMedia.size() == 0) {
                Toast.makeText(getBaseContext(), "등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();
            }

            progress.dismiss();
        }
    }
}
