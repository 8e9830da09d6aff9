/*
 * Activity that shows an alert with the title and message from its intent, even over the lock
 * screen, turning the screen on and dismissing the keyguard. The close button just finishes it.
 * The other button cancels the notification posted under NOTIFICATION_ID, opens MainActivity and
 * finishes. onNewIntent reads the new extras and shows another alert while the activity is already
 * running.
 */
package kr.co.dralevia.jj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class GcmMessage extends Activity {
    /**
     * NotificationManager.cancel removes only a notification posted under this same id.
     */
    public final static int NOTIFICATION_ID = 0x1111;
    String msg;
    String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags must be added before the window is shown, which is why this runs in onCreate
        // ahead of alert().
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED // 기기가 잠금상태에도 액티비티를 실행 함.
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON                 // 기기가 잠금상태에도 TURN_SCREEN_ON 가 실행되어 화면이 켜짐.
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);              // 기기 잠금 상태 해제.

        Bundle bun = getIntent().getExtras();
        title = bun.getString("title");
        msg = bun.getString("msg");
        alert();
    }

    public void alert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("실행", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(NOTIFICATION_ID);

                Intent intent = new Intent(GcmMessage.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extras are read from the new intent directly, because getIntent() keeps returning
        // the original one when setIntent is not called.
        title=intent.getStringExtra("title");
        msg=intent.getStringExtra("msg");
        alert();
    }
}
