/*
 * Shows one tab's list of media items loaded from the server, and sends taps to the matching
 * content screen. It mirrors MediaListView3 but has five sub-menu buttons. onCreate copies the
 * launching extras into fields, then executes MediaTask. MediaTask fetches and parses a media.php
 * list into arrayMedia in the background and binds it to the ListView in onPostExecute.
 * ListViewItemClickListener reads the same arrayMedia by position to pick a detail screen.
 * Navigation in onClick always starts a new screen with fresh extras rather than reloading this
 * one.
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

public class MediaListView4 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bottom tabs; only the one matching strTab gets its on image.
     */
    private ImageButton tabMenu1, tabMenu2, tabMenu3, tabMenu4, tabMenu5;
    /**
     * Five sub-menu buttons; each relaunches this class with a fixed code from "5" to "9".
     */
    private ImageButton m3_1, m3_2, m3_3, m3_4, m3_5;

    Intent intent;
    /**
     * strUrl is the "strNo" extra sent to media.php as code. strTab is the tab number used for
     * highlighting and forwarded on item taps.
     */
    String strTitle, strUrl, strTab;

    private ListView listview;
    MediaListViewAdapter adapter;
    /**
     * Filled by MediaTask's background step and read on the UI thread by onPostExecute and
     * onItemClick. A new list replaces the old one on every load.
     */
    ArrayList<DataCenter> arrayMedia;
    String strKeyword;
    ParsingMedia xmlParser;
    private TextView textLeft;
    private TextView textCenter;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list4);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        listview = (ListView) this.findViewById(R.id.listview_media);

        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);

        tabMenu1 = (ImageButton) findViewById(R.id.tab_menu1);
        tabMenu2 = (ImageButton) findViewById(R.id.tab_menu2);
        tabMenu3 = (ImageButton) findViewById(R.id.tab_menu3);
        tabMenu4 = (ImageButton) findViewById(R.id.tab_menu4);
        tabMenu5 = (ImageButton) findViewById(R.id.tab_menu5);

        m3_1 = (ImageButton) findViewById(R.id.m_menu3_1);
        m3_2 = (ImageButton) findViewById(R.id.m_menu3_2);
        m3_3 = (ImageButton) findViewById(R.id.m_menu3_3);
        m3_4 = (ImageButton) findViewById(R.id.m_menu3_4);
        m3_5 = (ImageButton) findViewById(R.id.m_menu3_5);

        // 메인 상단 액션바 클릭
        textLeft.setOnClickListener(this);
        // 탭 버튼
        tabMenu1.setOnClickListener(this);
        tabMenu2.setOnClickListener(this);
        tabMenu3.setOnClickListener(this);
        tabMenu4.setOnClickListener(this);
        tabMenu5.setOnClickListener(this);
        // 2뎁스 메뉴
        m3_1.setOnClickListener(this);
        m3_2.setOnClickListener(this);
        m3_3.setOnClickListener(this);
        m3_4.setOnClickListener(this);
        m3_5.setOnClickListener(this);

        // 인텐트 값
        intent = getIntent();
        // Read before the task is executed below, because doInBackground uses strUrl and
        // strKeyword from these fields. A non-empty strNo wins, and strKeyword is then unused.
        strUrl = intent.getStringExtra("strNo");
        strTitle = intent.getStringExtra("strTitle");
        strTab = intent.getStringExtra("strTab");
        strKeyword = intent.getStringExtra("strKeyword");

        textCenter.setText(strTitle);

        // 미디어 셀들 처리
        xmlParser = new ParsingMedia();
        // Non-cancelable, so the dialog stays until onPostExecute dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);

        // execute() runs onPreExecute synchronously here, so the dialog is already shown when the
        // list listener is attached.
        new MediaTask(progress).execute();

        listview.setOnItemClickListener(new ListViewItemClickListener());

        // 탭 버튼 설정
        tabMenu1.setImageResource(R.drawable.tab1_off);
        tabMenu2.setImageResource(R.drawable.tab2_off);
        tabMenu3.setImageResource(R.drawable.tab3_off);
        tabMenu4.setImageResource(R.drawable.tab4_off);
        tabMenu5.setImageResource(R.drawable.tab5_off);

        // After the reset above, at most one tab is lit. For example, strTab "5" turns on
        // tabMenu5, and an unknown value leaves every tab off.
        if (strTab.equals("1")) {

            tabMenu1.setImageResource(R.drawable.tab1_on);

        }
        else if (strTab.equals("2")) {

            tabMenu2.setImageResource(R.drawable.tab2_on);

        }
        else if (strTab.equals("3")) {

            tabMenu3.setImageResource(R.drawable.tab3_on);

        }
        else if (strTab.equals("4")) {

            tabMenu4.setImageResource(R.drawable.tab4_on);

        }
        else if (strTab.equals("5")) {

            tabMenu5.setImageResource(R.drawable.tab5_on);

        }

    }

    /**
     * The local intent hides the field that keeps the launching intent.
     */
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {

            // The back text in the action bar just closes this screen.
            case R.id.text_left_menu:
                finish();
                break;

            case R.id.tab_menu1:
                // MainActivity gets no extras. Each tab case starts its target with NEW_TASK and
                // CLEAR_TOP and then finishes this screen.
                intent =
                        new Intent(MediaListView4.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case R.id.tab_menu2:
                intent =
                        new Intent(MediaListView4.this, MediaListView1.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strNo", getString(R.string.tab2_url));
                intent.putExtra("strTitle", getString(R.string.tab2_name));
                intent.putExtra("strTab", "2");
                startActivity(intent);
                finish();
                break;

            case R.id.tab_menu3:
                intent =
                        new Intent(MediaListView4.this, MediaListView2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strNo", getString(R.string.tab3_url));
                intent.putExtra("strTitle", getString(R.string.tab3_name));
                intent.putExtra("strTab", "3");
                startActivity(intent);
                finish();
                break;

            case R.id.tab_menu4:
                // Tab 4 goes to MediaListView3, the sibling list screen, with that tab's default
                // code and title.
                intent =
                        new Intent(MediaListView4.this, MediaListView3.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strNo", getString(R.string.tab4_url));
                intent.putExtra("strTitle", getString(R.string.tab4_name));
                intent.putExtra("strTab", "4");
                startActivity(intent);
                finish();
                break;

            case R.id.tab_menu5:
                // The tab for this screen relaunches this class with the tab's default code and
                // title. A sub-menu code or keyword is not forwarded and so is lost.
                intent =
                        new Intent(MediaListView4.this, MediaListView4.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strNo", getString(R.string.tab5_url));
                intent.putExtra("strTitle", getString(R.string.tab5_name));
                intent.putExtra("strTab", "5");
                startActivity(intent);
                finish();
                break;

            case R.id.m_menu3_1:
                // Sub-menu launches keep strTab "5", so tabMenu5 stays lit on the new screen; only
                // strNo and, for some cases, the title resource differ. This screen is not
                // finished here.
                intent =
                        new Intent(getApplicationContext(), MediaListView4.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strNo", "5");
                intent.putExtra("strTitle", getString(R.string.menu5_name));
                intent.putExtra("strTab", "5");
                startActivity(intent);

                break;

            case R.id.m_menu3_2:
                intent =
                        new Intent(getApplicationContext(), MediaListView4.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strNo", "6");
                intent.putExtra("strTitle", getString(R.string.menu5_name));
                intent.putExtra("strTab", "5");
                startActivity(intent);

                break;

            case R.id.m_menu3_3:
                intent =
                        new Intent(getApplicationContext(), MediaListView4.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strNo", "7");
                intent.putExtra("strTitle", getString(R.string.menu5_name));
                intent.putExtra("strTab", "5");
                startActivity(intent);

                break;

            case R.id.m_menu3_4:
                intent =
                        new Intent(getApplicationContext(), MediaListView4.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strNo", "8");
                intent.putExtra("strTitle", getString(R.string.menu4_name));
                intent.putExtra("strTab", "5");
                startActivity(intent);

                break;

            case R.id.m_menu3_5:
                intent =
                        new Intent(getApplicationContext(), MediaListView4.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strNo", "9");
                intent.putExtra("strTitle", getString(R.string.menu4_name));
                intent.putExtra("strTab", "5");
                startActivity(intent);

                break;
        }

        // Reached by every case, including the finish-only back case, to use a fade instead of the
        // system transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Positions map straight into arrayMedia because the adapter was built from that list.
         * Types "v", "f" and "p" open the video, PDF and photo screens; anything else, such as
         * "x", opens ContentMediaView.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent;

            // 타입 구분 처리
            if (arrayMedia.get(position).getType().equals("v")) {

                intent = new Intent(MediaListView4.this, ContentVideoView.class);

            }
            else if (arrayMedia.get(position).getType().equals("f")) {

                intent = new Intent(MediaListView4.this, ContentPdfView.class);

            }
            else if (arrayMedia.get(position).getType().equals("p")) {

                intent = new Intent(MediaListView4.this, ContentPhotoView.class);

            }
            else {

                intent = new Intent(MediaListView4.this, ContentMediaView.class);

            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Every target gets the same five item fields plus this screen's strTab.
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
        // progress is assigned in onCreate before the task starts, so it is set whenever onDestroy
        // runs.
        progress.dismiss();
    }

    // 미디어 데이터 셋팅
    public class MediaTask extends AsyncTask<Void, Void, Void> {

        /**
         * The same dialog object as the activity's progress field.
         */
        private ProgressDialog progress;
        public MediaTask(ProgressDialog progress) { this.progress = progress; }

        public void onPreExecute() { progress.show(); }

        /**
         * Executes on a background thread so the network read in parsingData stays off the UI
         * thread. The result is passed through arrayMedia, not the Void return.
         */
        public Void doInBackground(Void... unused) {

            // 서브 컨텐츠 구분하기위함 ( media.php?code=200 or 201 ...)
            if (!strUrl.equals("")) {

                // For example, strNo "7" yields server_address + "/media.php?code=7". The code is
                // appended as is, without encoding.
                arrayMedia =
                        xmlParser.parsingData(getString(R.string.server_address) + "/media.php?code=" + strUrl, "media");

            }
            else {

                // An empty code means a keyword search. strKeyword is appended URL-encoded.
                arrayMedia =
                        xmlParser.parsingData(getString(R.string.server_address) + "/media.php?keyword=" + Uri.encode(strKeyword), "media");

            }

            return null;
        }

        /**
         * Called on the UI thread once the fetch has finished. It builds a new adapter over the
         * current arrayMedia each time.
         */
        public void onPostExecute(Void unused) {

            adapter =
                    new MediaListViewAdapter(getBaseContext(), R.layout.row_media, arrayMedia);
            listview.setAdapter(adapter);

            // A zero-length result is still bound, leaving the list empty, and a short toast tells
            // the user there is no content.
            if (arrayMedia.size() == 0) {

                Toast.makeText(getBaseContext(), "등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();

            }
            // Dismissed only after binding, so the list cannot be tapped before its data is in
            // place.
            progress.dismiss();

        }

    }

}
