/*
 * Shows a list of media items fetched from the server, either for the code passed in the launching
 * intent or for a keyword search when that code is empty, under a five-tab bar and four sub-menu
 * buttons. onCreate copies the intent extras into fields, builds a non-cancelable progress dialog
 * and starts MediaTask. The task's background step fills arrayMedia through ParsingMedia, and its
 * UI-thread step binds that list to an adapter and closes the dialog. Tapping a row opens a detail
 * screen chosen by the item's type letter. onClick handles the back label, tab switches that
 * finish this screen, and sub-menu buttons that relaunch this activity with a fixed code.
 */
package kr.co.dralevia.jj;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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

/**
 * One listener instance, the activity itself, serves the back label, the five tabs and the four
 * sub-menu buttons; onClick tells them apart by view id.
 */
public class MediaListView1 extends AppCompatActivity implements View.OnClickListener {
    private TextView textLeft, textCenter;
    private ImageButton tabMenu1, tabMenu2, tabMenu3, tabMenu4, tabMenu5;
    private ListView listview;
    /**
     * Sub-menu buttons; each one relaunches this same class with its own fixed code.
     */
    private ImageButton m1_1, m1_2, m1_3, m1_4;

    /**
     * Filled from the intent in onCreate: strUrl holds the "strNo" extra and is read as a code,
     * strKeyword is used only when strUrl is empty, and strTab picks the highlighted tab; equals
     * is called on strTab and strUrl directly, so callers are expected to pass both.
     */
    String strUrl, strTitle, strTab, strKeyword;

    ParsingMedia xmlParser;
    /**
     * Written on the background thread in doInBackground and read on the UI thread in
     * onPostExecute and in row clicks; no rows exist until onPostExecute sets the adapter, so
     * clicks only ever see the filled list.
     */
    ArrayList<DataCenter> arrayMedia;
    MediaListViewAdapter adapter;
    private ProgressDialog progress;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list1);

        // Only the custom view is shown in the action bar, replacing the default title and icon.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        listview = (ListView) findViewById(R.id.listview_media);

        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);

        tabMenu1 = (ImageButton) findViewById(R.id.tab_menu1);
        tabMenu2 = (ImageButton) findViewById(R.id.tab_menu2);
        tabMenu3 = (ImageButton) findViewById(R.id.tab_menu3);
        tabMenu4 = (ImageButton) findViewById(R.id.tab_menu4);
        tabMenu5 = (ImageButton) findViewById(R.id.tab_menu5);

        m1_1 = (ImageButton) findViewById(R.id.m_menu1_1);
        m1_2 = (ImageButton) findViewById(R.id.m_menu1_2);
        m1_3 = (ImageButton) findViewById(R.id.m_menu1_3);
        m1_4 = (ImageButton) findViewById(R.id.m_menu1_4);

        textLeft.setOnClickListener(this);

        tabMenu1.setOnClickListener(this);
        tabMenu2.setOnClickListener(this);
        tabMenu3.setOnClickListener(this);
        tabMenu4.setOnClickListener(this);
        tabMenu5.setOnClickListener(this);

        m1_1.setOnClickListener(this);
        m1_2.setOnClickListener(this);
        m1_3.setOnClickListener(this);
        m1_4.setOnClickListener(this);

        intent = this.getIntent();

        strUrl = intent.getStringExtra("strNo");
        strTitle = intent.getStringExtra("strTitle");
        strTab = intent.getStringExtra("strTab");
        strKeyword = intent.getStringExtra("strKeyword");

        textCenter.setText(strTitle);

        xmlParser = new ParsingMedia();
        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        // Not cancelable, so the user cannot close it mid-load; it is closed in onPostExecute, or
        // in onDestroy if the screen goes first.
        progress.setCancelable(false);

        // onPostExecute is delivered through the main thread's message queue, so it cannot run
        // before onCreate has finished, including attaching the row click listener below.
        new MediaTask(progress).execute();

        listview.setOnItemClickListener(new ListViewItemClickListener());

        // All five tabs are reset to off, then the one matching strTab is switched on; a value
        // outside "1" to "5" leaves every tab off.
        tabMenu1.setImageResource(R.drawable.tab1_off);
        tabMenu2.setImageResource(R.drawable.tab2_off);
        tabMenu3.setImageResource(R.drawable.tab3_off);
        tabMenu4.setImageResource(R.drawable.tab4_off);
        tabMenu5.setImageResource(R.drawable.tab5_off);
        if(strTab.equals("1"))
            tabMenu1.setImageResource(R.drawable.tab1_on);
        else if(strTab.equals("2"))
            tabMenu2.setImageResource(R.drawable.tab2_on);
        else if(strTab.equals("3"))
            tabMenu3.setImageResource(R.drawable.tab3_on);
        else if(strTab.equals("4"))
            tabMenu4.setImageResource(R.drawable.tab4_on);
        else if(strTab.equals("5"))
            tabMenu5.setImageResource(R.drawable.tab5_on);
    }

    @Override
    public void onClick(View arg) {
        // The back label and the tab cases finish this screen; the sub-menu cases do not call
        // finish because CLEAR_TOP, without SINGLE_TOP, finishes a standard-mode instance of the
        // target class already in the task and starts a new one carrying the new extras.
        switch(arg.getId()) {
            case R.id.text_left_menu:
                finish();
                break;
            case R.id.tab_menu1:
                // Tab 1 goes to MainActivity with no extras.
                Intent intent1 = new Intent(MediaListView1.this, MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                finish();
                break;
            case R.id.tab_menu2:
                // Tab 2 reloads this class with the tab-2 code; tabs 3 to 5 open MediaListView2, 3
                // and 4, each with its own code, title and tab number.
                Intent intent2 = new Intent(MediaListView1.this, MediaListView1.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("strNo", getString(R.string.tab2_url));
                intent2.putExtra("strTitle", getString(R.string.tab2_name));
                intent2.putExtra("strTab", "2");
                startActivity(intent2);
                finish();
                break;
            case R.id.tab_menu3:
                Intent intent3 = new Intent(MediaListView1.this, MediaListView2.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent3.putExtra("strNo", getString(R.string.tab3_url));
                intent3.putExtra("strTitle", getString(R.string.tab3_name));
                intent3.putExtra("strTab", "3");
                startActivity(intent3);
                finish();
                break;
            case R.id.tab_menu4:
                Intent intent4 = new Intent(MediaListView1.this, MediaListView3.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent4.putExtra("strNo", getString(R.string.tab4_url));
                intent4.putExtra("strTitle", getString(R.string.tab4_name));
                intent4.putExtra("strTab", "4");
                startActivity(intent4);
                finish();
                break;
            case R.id.tab_menu5:
                Intent intent5 = new Intent(MediaListView1.this, MediaListView4.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent5.putExtra("strNo", getString(R.string.tab5_url));
                intent5.putExtra("strTitle", getString(R.string.tab5_name));
                intent5.putExtra("strTab", "5");
                startActivity(intent5);
                finish();
                break;
            // The four sub-menu cases differ only in the fixed code they pass; all share the
            // menu2_name title, highlight tab 2, and suppress the launch animation.
            case R.id.m_menu1_1:
                Intent intent_menu1_1 = new Intent(getApplicationContext(), MediaListView1.class);
                intent_menu1_1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_menu1_1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent_menu1_1.putExtra("strNo", "100");
                intent_menu1_1.putExtra("strTitle", getString(R.string.menu2_name));
                intent_menu1_1.putExtra("strTab", "2");
                startActivity(intent_menu1_1);
                break;
            case R.id.m_menu1_2:
                Intent intent_menu1_2 = new Intent(getApplicationContext(), MediaListView1.class);
                intent_menu1_2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_menu1_2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent_menu1_2.putExtra("strNo", "101");
                intent_menu1_2.putExtra("strTitle", getString(R.string.menu2_name));
                intent_menu1_2.putExtra("strTab", "2");
                startActivity(intent_menu1_2);
                break;
            case R.id.m_menu1_3:
                Intent intent_menu1_3 = new Intent(getApplicationContext(), MediaListView1.class);
                intent_menu1_3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_menu1_3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent_menu1_3.putExtra("strNo", "102");
                intent_menu1_3.putExtra("strTitle", getString(R.string.menu2_name));
                intent_menu1_3.putExtra("strTab", "2");
                startActivity(intent_menu1_3);
                break;
            case R.id.m_menu1_4:
                Intent intent_menu1_4 = new Intent(getApplicationContext(), MediaListView1.class);
                intent_menu1_4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_menu1_4.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent_menu1_4.putExtra("strNo", "103");
                intent_menu1_4.putExtra("strTitle", getString(R.string.menu2_name));
                intent_menu1_4.putExtra("strTab", "2");
                startActivity(intent_menu1_4);
                break;
        }
        // Runs after every case, including the back label, so each exit or launch gets the fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens the detail screen for the tapped row, reading the item at that position from
     * arrayMedia.
     */
    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            Intent intent;

            // Type "v", "f" and "p" each pick their own screen; any other type letter, including
            // an empty one, falls through to ContentMediaView.
            if(arrayMedia.get(position).getType().equals("v"))
                intent = new Intent(MediaListView1.this, ContentVideoView.class);
            else if(arrayMedia.get(position).getType().equals("f"))
                intent = new Intent(MediaListView1.this, ContentPdfView.class);
            else if(arrayMedia.get(position).getType().equals("p"))
                intent = new Intent(MediaListView1.this, ContentPhotoView.class);
            else
                intent = new Intent(MediaListView1.this, ContentMediaView.class);

            // The row's number, title, date, image and link are passed on as extras, and strTab is
            // forwarded unchanged.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("strNo", arrayMedia.get(position).getNo());
            intent.putExtra("strTitle", arrayMedia.get(position).getTitle());
            intent.putExtra("strDate", arrayMedia.get(position).getDate());
            intent.putExtra("strImage", arrayMedia.get(position).getImage());
            intent.putExtra("strLink", arrayMedia.get(position).getLink());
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

    /**
     * A non-static inner class: it reads the outer strUrl, strKeyword and xmlParser and writes the
     * outer arrayMedia, and it holds the same dialog instance that onCreate created.
     */
    public class MediaTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress;
        public MediaTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before the request
            // starts.
            progress.show();
        }

        /**
         * With strUrl "100" it requests server_address + "/media.php?code=100"; with strUrl "" and
         * keyword "a b" it requests "/media.php?keyword=a%20b", since Uri.encode escapes the
         * space. The list the parser returns replaces arrayMedia.
         */
        @Override
        public Void doInBackground(Void... unused) {
            // Load by code when one was passed, otherwise search by keyword
            if(!strUrl.equals(""))
                arrayMedia = xmlParser.parsingData(getString(R.string.server_address)+"/media.php?code="+strUrl, "media");
            else
                arrayMedia = xmlParser.parsingData(getString(R.string.server_address)+"/media.php?keyword="+Uri.encode(strKeyword), "media");

            // The result travels through the arrayMedia field rather than through the task's
            // result type.
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            // A new adapter is built on each load, using the row_media layout and the list parsed
            // in the background step.
            adapter = new MediaListViewAdapter(getBaseContext(), R.layout.row_media, arrayMedia);
            listview.setAdapter(adapter);

            // An empty result still sets the adapter, leaving an empty list, and shows a short
            // toast.
            if(arrayMedia.size() == 0)
                Toast.makeText(getBaseContext(), "등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();

            // Dismissed last, after the list and any toast are in place.
            progress.dismiss();
        }
    }
}
