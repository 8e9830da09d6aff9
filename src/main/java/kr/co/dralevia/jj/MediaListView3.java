/*
 * Shows one tab's list of media items loaded from the server, and sends taps to the matching
 * content screen. onCreate copies the launching extras into fields and then starts MediaTask.
 * MediaTask's background step builds a media.php URL from strUrl or strKeyword and stores the
 * parsed list in arrayMedia. Its onPostExecute binds that list to the ListView through
 * MediaListViewAdapter. ListViewItemClickListener later reads the same arrayMedia by position.
 * onClick never reloads in place: it starts this or a sibling screen with new extras. The
 * ProgressDialog field is shared by the task and onDestroy.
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

public class MediaListView3 extends AppCompatActivity implements View.OnClickListener {

    /**
     * The five bottom tabs; onCreate resets all of them to their off image and then lights the one
     * named by strTab.
     */
    private ImageButton tabMenu1, tabMenu2, tabMenu3, tabMenu4, tabMenu5;
    /**
     * Sub-menu buttons; each relaunches this same class with its own fixed code in "strNo".
     */
    private ImageButton m2_1, m2_2, m2_3, m2_4;

    Intent intent;
    /**
     * strUrl holds the "strNo" extra, the code sent to media.php. strTab holds the tab number,
     * which is used for highlighting and passed on to detail screens.
     */
    String strTitle, strUrl, strTab;

    private ListView listview;
    MediaListViewAdapter adapter;
    /**
     * Set by MediaTask on a background thread and read on the UI thread in onPostExecute and
     * onItemClick. Each load replaces the whole list instead of appending to it.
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
        setContentView(R.layout.media_list3);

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

        m2_1 = (ImageButton) findViewById(R.id.m_menu2_1);
        m2_2 = (ImageButton) findViewById(R.id.m_menu2_2);
        m2_3 = (ImageButton) findViewById(R.id.m_menu2_3);
        m2_4 = (ImageButton) findViewById(R.id.m_menu2_4);

        // 메인 상단 액션바 클릭
        textLeft.setOnClickListener(this);
        // 탭 버튼
        tabMenu1.setOnClickListener(this);
        tabMenu2.setOnClickListener(this);
        tabMenu3.setOnClickListener(this);
        tabMenu4.setOnClickListener(this);
        tabMenu5.setOnClickListener(this);
        // 2뎁스 메뉴
        m2_1.setOnClickListener(this);
        m2_2.setOnClickListener(this);
        m2_3.setOnClickListener(this);
        m2_4.setOnClickListener(this);

        // 인텐트 값
        intent = getIntent();
        // These fields must be filled before MediaTask is executed below, because doInBackground
        // reads strUrl and strKeyword from them. An empty strNo selects the keyword query;
        // otherwise the keyword is ignored.
        strUrl = intent.getStringExtra("strNo");
        strTitle = intent.getStringExtra("strTitle");
        strTab = intent.getStringExtra("strTab");
        strKeyword = intent.getStringExtra("strKeyword");

        textCenter.setText(strTitle);

        // 미디어 셀들 처리
        xmlParser = new ParsingMedia();
        // Not cancelable, so the back key cannot close it; it stays up until onPostExecute
        // dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);

        // execute() calls onPreExecute on this thread before returning, so the dialog is showing
        // before the item listener below is attached.
        new MediaTask(progress).execute();

        listview.setOnItemClickListener(new ListViewItemClickListener());

        // 탭 버튼 설정
        tabMenu1.setImageResource(R.drawable.tab1_off);
        tabMenu2.setImageResource(R.drawable.tab2_off);
        tabMenu3.setImageResource(R.drawable.tab3_off);
        tabMenu4.setImageResource(R.drawable.tab4_off);
        tabMenu5.setImageResource(R.drawable.tab5_off);

        // All tabs were just set to off, so at most one turns on. For example, strTab "4" lights
        // only tabMenu4, and a value outside "1" to "5" leaves all five off.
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
     * The local intent hides the field of the same name, which still holds the launching intent.
     */
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {

            // The back text in the custom action bar closes this screen with no new launch.
            case R.id.text_left_menu:
                finish();
                break;

            case R.id.tab_menu1:
                // MainActivity is started with no extras. Like every tab case, it finishes this
                // screen afterwards so it does not stay under the new one.
                intent =
                        new Intent(MediaListView3.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case R.id.tab_menu2:
                intent =
                        new Intent(MediaListView3.this, MediaListView1.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strNo", getString(R.string.tab2_url));
                intent.putExtra("strTitle", getString(R.string.tab2_name));
                intent.putExtra("strTab", "2");
                startActivity(intent);
                finish();
                break;

            case R.id.tab_menu3:
                intent =
                        new Intent(MediaListView3.this, MediaListView2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strNo", getString(R.string.tab3_url));
                intent.putExtra("strTitle", getString(R.string.tab3_name));
                intent.putExtra("strTab", "3");
                startActivity(intent);
                finish();
                break;

            case R.id.tab_menu4:
                intent =
                        new Intent(MediaListView3.this, MediaListView3.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strNo", getString(R.string.tab4_url));
                intent.putExtra("strTitle", getString(R.string.tab4_name));
                intent.putExtra("strTab", "4");
                startActivity(intent);
                finish();
                break;

            case R.id.tab_menu5:
                intent =
                        new Intent(MediaListView3.this, MediaListView4.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strNo", getString(R.string.tab5_url));
                intent.putExtra("strTitle", getString(R.string.tab5_name));
                intent.putExtra("strTab", "5");
                startActivity(intent);
                finish();
                break;

            case R.id.m_menu2_1:
                intent =
                        new Intent(getApplicationContext(), MediaListView3.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strNo", "200");
                intent.putExtra("strTitle", getString(R.string.menu4_name));
                intent.putExtra("strTab", "4");
                startActivity(intent);

                break;

            case R.id.m_menu2_2:
                intent =
                        new Intent(getApplicationContext(), MediaListView3.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strNo", "201");
                intent.putExtra("strTitle", getString(R.string.menu4_name));
                intent.putExtra("strTab", "4");
                startActivity(intent);

                break;

            case R.id.m_menu2_3:
                intent =
                        new Intent(getApplicationContext(), MediaListView3.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strNo", "202");
                intent.putExtra("strTitle", getString(R.string.menu4_name));
                intent.putExtra("strTab", "4");
                startActivity(intent);

                break;

            case R.id.m_menu2_4:
                intent =
                        new Intent(getApplicationContext(), MediaListView3.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strNo", "203");
                intent.putExtra("strTitle", getString(R.string.menu4_name));
                intent.putExtra("strTab", "4");
                startActivity(intent);

                break;
        }

        // Runs after every case, including the finish-only back case, and replaces the system
        // transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * The position indexes arrayMedia directly, which matches the rows because onPostExecute
         * builds the adapter from that same list. Type "v" opens ContentVideoView, "f"
         * ContentPdfView and "p" ContentPhotoView; any other value, such as "x", falls through to
         * ContentMediaView.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent;

            // 타입 구분 처리
            if (arrayMedia.get(position).getType().equals("v")) {

                intent = new Intent(MediaListView3.this, ContentVideoView.class);

            }
            else if (arrayMedia.get(position).getType().equals("f")) {

                intent = new Intent(MediaListView3.this, ContentPdfView.class);

            }
            else if (arrayMedia.get(position).getType().equals("p")) {

                intent = new Intent(MediaListView3.this, ContentPhotoView.class);

            }
            else {

                intent = new Intent(MediaListView3.this, ContentMediaView.class);

            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Each target receives the same five item fields plus strTab, so the detail screen is
            // handed this screen's tab number.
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

    // 미디어 데이터 셋팅
    public class MediaTask extends AsyncTask<Void, Void, Void> {

        /**
         * This is the same dialog object as the activity's progress field, passed in through the
         * constructor.
         */
        private ProgressDialog progress;
        public MediaTask(ProgressDialog progress) { this.progress = progress; }

        public void onPreExecute() { progress.show(); }

        /**
         * Runs off the UI thread, so the network fetch inside parsingData does not block the
         * screen. Its only output is the arrayMedia assignment; the null return satisfies the Void
         * result type.
         */
        public Void doInBackground(Void... unused) {

            // 서브 컨텐츠 구분하기위함 ( media.php?code=200 or 201 ...)
            if (strUrl.equals("")) {

                // An empty code means a keyword search. strKeyword is appended URL-encoded.
                arrayMedia =
                        xmlParser.parsingData(getString(R.string.server_address) + "/media.php?keyword=" + Uri.encode(strKeyword), "media");

            }
            else {

                // The code is appended without encoding. For example, strNo "200" gives
                // server_address + "/media.php?code=200".
                arrayMedia =
                        xmlParser.parsingData(getString(R.string.server_address) + "/media.php?code=" + strUrl, "media");

            }

            return null;
        }

        public void onPostExecute(Void unused) {

            // Runs on the UI thread after the fetch and builds a new adapter over the newly
            // fetched list on each load.
            adapter =
                    new MediaListViewAdapter(getBaseContext(), R.layout.row_media, arrayMedia);
            listview.setAdapter(adapter);

            // An empty result still gets its adapter, so the list is shown empty and a short toast
            // explains it.
            if (arrayMedia.size() == 0) {

                Toast.makeText(getBaseContext(), "등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();

            }
            // Dismissed last, after the list is bound, so taps can only reach rows whose data is
            // already in arrayMedia.
            progress.dismiss();

        }

    }

}
