/*
 * Shows the settings screen, with two check boxes for push and LTE under a custom title bar and
 * above a five-button tab bar. onCreate reads the saved string flags from the "pref" preferences
 * and sets each box's state and label. It attaches the change listener only after that, so startup
 * does not write preferences or show a toast. onCheckedChanged copies each change into
 * GlobalApplication, relabels the box and writes "true" or "false" back under the same key.
 * onClick closes the screen or jumps to one of the tab screens, and finishes this one each time.
 */
package kr.co.dralevia.jj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class SettingView extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener  {

    //UI변수
    private TextView textCenter;
    private TextView textLeft;

    /**
     * Its checked state is kept in step with the "isPush" preference string and with
     * GlobalApplication.setIsPush.
     */
    private CheckBox checkPush;
    /**
     * Works like checkPush, but for the "isLte" key and setIsLte.
     */
    private CheckBox checkLte;

    /**
     * All five tab buttons route to onClick, where each one starts its target screen and finishes
     * this one.
     */
    private ImageButton tabMenu1;
    private ImageButton tabMenu2;
    private ImageButton tabMenu3;
    private ImageButton tabMenu4;
    private ImageButton tabMenu5;

    /**
     * Taken from getApplication at the end of onCreate; onCheckedChanged writes the new flags into
     * it.
     */
    private GlobalApplication globalApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        //툴바 설정
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);


        //UI 변수 설정
        textCenter = (TextView)findViewById(R.id.text_center);
        textLeft = (TextView)findViewById(R.id.text_left_menu);

        checkPush = (CheckBox)findViewById(R.id.setting_push);
        checkLte = (CheckBox)findViewById(R.id.setting_lte);

        tabMenu1 = (ImageButton)findViewById(R.id.tab_menu1);
        tabMenu2 = (ImageButton)findViewById(R.id.tab_menu2);
        tabMenu3 = (ImageButton)findViewById(R.id.tab_menu3);
        tabMenu4 = (ImageButton)findViewById(R.id.tab_menu4);
        tabMenu5 = (ImageButton)findViewById(R.id.tab_menu5);

        tabMenu1.setOnClickListener(this);
        tabMenu2.setOnClickListener(this);
        tabMenu3.setOnClickListener(this);
        tabMenu4.setOnClickListener(this);
        tabMenu5.setOnClickListener(this);

        textLeft.setOnClickListener(this);

        textCenter.setText("설정");


        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        //preference 설정값 받아오기
        if(pref.getString("isPush", "").equals("false")) {
            // Only the exact string "false" turns the option off. A missing key reads as "", so
            // the box starts checked, as it does for any other stored value.
            checkPush.setChecked(false);
            checkPush.setText(getString(R.string.push_no));
        } else {
            checkPush.setChecked(true);
            checkPush.setText(getString(R.string.push_ok));
        }

        if(pref.getString("isLte", "").equals("false")) {
            // The LTE box follows the same rule: "false" unchecks it, and anything else, including
            // no saved value, checks it.
            checkLte.setChecked(false);
            checkLte.setText(getString(R.string.lte_no));
        } else {
            checkLte.setChecked(true);
            checkLte.setText(getString(R.string.lte_ok));
        }

        // The listeners go on after the initial setChecked calls. Attached earlier, those calls
        // would fire onCheckedChanged, rewrite the preferences and show the toast on every open.
        checkPush.setOnCheckedChangeListener(this);
        checkLte.setOnCheckedChangeListener(this);

        //전역변수 설정
        globalApplication = (GlobalApplication)getApplication();
    }


    /**
     * Handles the back label and the tab bar. Tab 1 sends no extras. Tabs 2, 3 and 5 open
     * CateListView with "strUrl", "strTitle" and "strTab". Tab 4 opens MediaListView2 and puts its
     * URL string under "strNo" instead. For example, tapping tab 3 sends strTab "3" with the
     * tab3_url and tab3_name strings.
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
                // With NEW_TASK and CLEAR_TOP, a MainActivity already in the back stack has the
                // activities above it cleared instead of gaining another copy on top; finish then
                // drops this screen.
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

        // Runs after every branch, the default one included, so any click that reaches here asks
        // for a fade transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Both check boxes share this listener and are told apart by view id. Each branch sets the
     * global flag, swaps the label between the _ok and _no strings and saves "true" or "false", so
     * the next onCreate restores the same state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(buttonView.getId()) {
            case R.id.setting_push : {
                if(isChecked) {
                    globalApplication.setIsPush(true);
                    checkPush.setText(getString(R.string.push_ok));
                    SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit(); // Storing data
                    editor.putString("isPush", "true");
                    // commit writes synchronously on this thread and returns whether the write
                    // succeeded.
                    editor.commit(); // commit changes
                } else {
                    globalApplication.setIsPush(false);
                    checkPush.setText(getString(R.string.push_no));
                    SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit(); // Storing data
                    editor.putString("isPush", "false");
                    editor.commit(); // commit changes
                }
            }
            break;

            case R.id.setting_lte : {
                if(isChecked) {
                    globalApplication.setIsLte(true);
                    checkLte.setText(getString(R.string.lte_ok));
                    SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit(); // Storing data
                    editor.putString("isLte", "true");
                    editor.commit(); // commit changes
                } else {
                    globalApplication.setIsLte(false);
                    checkLte.setText(getString(R.string.lte_no));
                    SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit(); // Storing data
                    editor.putString("isLte", "false");
                    editor.commit(); // commit changes
                }
            }
            break;

            // The toast after the switch shows for every change, even one whose id matches neither
            // box.
            default: {
            }
            break;
        }

        //메세지 표시
        Toast.makeText(getApplicationContext(),"설정되었습니다.", Toast.LENGTH_LONG).show();
    }

}
