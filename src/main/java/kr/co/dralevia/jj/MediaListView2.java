/*
 * Shows a list of media items fetched from the server for a category passed in the launching
 * intent, or for a keyword search when that value is empty, under a five-tab bar. onCreate copies
 * the extras into fields, builds a non-cancelable progress dialog and starts MediaTask; the task's
 * background step fills arrayMedia through ParsingMedia, and its UI-thread step binds the adapter
 * and closes the dialog. A row tap picks a detail screen by the item's type letter, choosing the
 * product screen of each type when strTab is "5". Tabs 2, 3 and 5 go to CateListView, while tab 4
 * reloads this class.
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

public class MediaListView2 extends AppCompatActivity implements View.OnClickListener {
    private TextView textLeft, textCenter;
    private ImageButton tabMenu1, tabMenu2, tabMenu3, tabMenu4, tabMenu5;
    private ListView listview;

    /**
     * strUrl holds the "strNo" extra and is read as a category; strKeyword is used only when
     * strUrl is empty, and equals is called on strUrl and strTab directly, so callers are expected
     * to pass both.
     */
    String strUrl, strTitle, strTab, strKeyword;

    ParsingMedia xmlParser;
    /**
     * Written in the background step and read on the UI thread; rows only exist once onPostExecute
     * has set the adapter.
     */
    ArrayList<DataCenter> arrayMedia;
    MediaListViewAdapter adapter;
    private ProgressDialog progress;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list2);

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

        textLeft.setOnClickListener(this);

        tabMenu1.setOnClickListener(this);
        tabMenu2.setOnClickListener(this);
        tabMenu3.setOnClickListener(this);
        tabMenu4.setOnClickListener(this);
        tabMenu5.setOnClickListener(this);

        intent = this.getIntent();

        strUrl = intent.getStringExtra("strNo");
        strTitle = intent.getStringExtra("strTitle");
        strTab = intent.getStringExtra("strTab");
        strKeyword = intent.getStringExtra("strKeyword");

        textCenter.setText(strTitle);

        xmlParser = new ParsingMedia();
        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        // Not cancelable; it is closed in onPostExecute, or in onDestroy if the screen goes first.
        progress.setCancelable(false);

        // onPostExecute arrives through the main thread's message queue, so it runs only after
        // onCreate has attached the row listener.
        new MediaTask(progress).execute();

        listview.setOnItemClickListener(new ListViewItemClickListener());

        tabMenu1.setImageResource(R.drawable.tab1_off);
        tabMenu2.setImageResource(R.drawable.tab2_off);
        tabMenu3.setImageResource(R.drawable.tab3_off);
        tabMenu4.setImageResource(R.drawable.tab4_off);
        tabMenu5.setImageResource(R.drawable.tab5_off);
        // All tabs start off, then the one matching strTab is switched on; any other value leaves
        // every tab off.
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
        // Each tab case finishes this screen after launching; the back label only finishes it.
        switch(arg.getId()) {
            case R.id.text_left_menu:
                finish();
                break;
            case R.id.tab_menu1:
                // Tab 1 goes to MainActivity with no extras.
                Intent intent = new Intent(MediaListView2.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.tab_menu2:
                // CateListView receives its address under the key "strUrl", while this class reads
                // "strNo"; the key must match whichever screen is the target.
                Intent intent1 = new Intent(MediaListView2.this, CateListView.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("strUrl", getString(R.string.tab2_url));
                intent1.putExtra("strTitle", getString(R.string.tab2_name));
                intent1.putExtra("strTab", "2");
                startActivity(intent1);
                finish();
                break;
            case R.id.tab_menu3:
                Intent intent2 = new Intent(MediaListView2.this, CateListView.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("strUrl", getString(R.string.tab3_url));
                intent2.putExtra("strTitle", getString(R.string.tab3_name));
                intent2.putExtra("strTab", "3");
                startActivity(intent2);
                finish();
                break;
            case R.id.tab_menu4:
                // Tab 4 reloads this same class, so the tab-4 address is read as a category by
                // MediaTask.
                Intent intent3 = new Intent(MediaListView2.this, MediaListView2.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent3.putExtra("strNo", getString(R.string.tab4_url));
                intent3.putExtra("strTitle", getString(R.string.tab4_name));
                intent3.putExtra("strTab", "4");
                startActivity(intent3);
                finish();
                break;
            case R.id.tab_menu5:
                Intent intent4 = new Intent(MediaListView2.this, CateListView.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent4.putExtra("strUrl", getString(R.string.tab5_url));
                intent4.putExtra("strTitle", getString(R.string.tab5_name));
                intent4.putExtra("strTab", "5");
                startActivity(intent4);
                finish();
                break;
        }
        // Runs after every case, including the back label, so each exit or launch gets the fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            // Each of the four type branches picks between a product screen and a plain screen in
            // the same way; any type other than "v", "f" or "p" lands in the media pair.
            Intent intent;

            // Tab 5 opens the product variants of the content views
            if(arrayMedia.get(position).getType().equals("v")) {
                if(strTab.equals("5"))
                    intent = new Intent(MediaListView2.this, ContentVideoProductView.class);
                else
                    intent = new Intent(MediaListView2.this, ContentVideoView.class);
            }else if(arrayMedia.get(position).getType().equals("f")) {
                if(strTab.equals("5"))
                    intent = new Intent(MediaListView2.this, ContentPdfProductView.class);
                else
                    intent = new Intent(MediaListView2.this, ContentPdfView.class);
            }else if(arrayMedia.get(position).getType().equals("p")) {
                if(strTab.equals("5"))
                    intent = new Intent(MediaListView2.this, ContentPhotoProductView.class);
                else
                    intent = new Intent(MediaListView2.this, ContentPhotoView.class);
            }else {
                if(strTab.equals("5"))
                    intent = new Intent(MediaListView2.this, ContentMediaProductView.class);
                else
                    intent = new Intent(MediaListView2.this, ContentMediaView.class);
            }

            // Besides the fields the other list passes on, this one also forwards the item's
            // second link as "strLink2", together with the unchanged strTab.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("strNo", arrayMedia.get(position).getNo());
            intent.putExtra("strTitle", arrayMedia.get(position).getTitle());
            intent.putExtra("strDate", arrayMedia.get(position).getDate());
            intent.putExtra("strImage", arrayMedia.get(position).getImage());
            intent.putExtra("strLink", arrayMedia.get(position).getLink());
            intent.putExtra("strLink2", arrayMedia.get(position).getLink2());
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
     * A non-static inner class that reads the outer strUrl, strKeyword and xmlParser, writes the
     * outer arrayMedia, and shares the dialog created in onCreate.
     */
    public class MediaTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress;
        public MediaTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog shows before the request
            // starts.
            progress.show();
        }

        /**
         * With strUrl "12" it requests server_address + "/media.php?cate=12"; with strUrl "" and
         * keyword "a b" it requests "/media.php?keyword=a%20b". The parsed list replaces
         * arrayMedia.
         */
        @Override
        public Void doInBackground(Void... unused) {
            // Load by category when one was passed, otherwise search by keyword
            if(!strUrl.equals(""))
                arrayMedia = xmlParser.parsingData(getString(R.string.server_address)+"/media.php?cate="+strUrl, "media");
            else
                arrayMedia = xmlParser.parsingData(getString(R.string.server_address)+"/media.php?keyword="+Uri.encode(strKeyword), "media");

            return null;
        }

        /**
         * Runs on the UI thread after the background step, so the list built there can be bound to
         * the view.
         */
        @Override
        public void onPostExecute(Void unused) {
            // A new adapter is made on each load, using the row_media layout.
            adapter = new MediaListViewAdapter(getBaseContext(), R.layout.row_media, arrayMedia);
            listview.setAdapter(adapter);

            // An empty result still sets the adapter, leaving an empty list, and shows a short
            // toast.
            if(arrayMedia.size() == 0)
                Toast.makeText(getBaseContext(), "등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();

            // Dismissed last, once the list and any toast are in place.
            progress.dismiss();
        }
    }
}
