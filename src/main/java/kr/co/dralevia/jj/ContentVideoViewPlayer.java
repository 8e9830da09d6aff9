/*
 * Full-screen activity that plays a video from its intent extras in a VideoView with a
 * MediaController, showing a buffering dialog that cannot be cancelled until the player is
 * prepared. The played URI always comes from "strLink2". When the player is prepared for a live
 * item ("strNo" "l") flagged "strRtsp" "true", it stops and the activity relaunches itself with
 * "strLink" in both link extras and "strRtsp" "false", so the new instance plays that link
 * directly. On a playback error it shows a toast chosen by the type, hides the dialog and closes.
 */
package kr.co.dralevia.jj;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class ContentVideoViewPlayer extends AppCompatActivity {

    //Layout View
    VideoView videoView;

    /**
     * Used only to build the relaunch intent in onPrepared; videoURL2 is the one handed to the
     * VideoView.
     */
    String videoURL;
    String videoURL2;
    /**
     * The value "l" marks a live item: it selects the error toast and, together with videoRtsp,
     * the relaunch branch.
     */
    String videoType;
    String videoRtsp;

    //진행Dialog
    ProgressDialog progressDialog;

    //Intent
    Intent intent;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentvideoviewplayer);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        // Hide Actionbar and hide statusbar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().hide();
        }

        videoView = (VideoView) findViewById(R.id.videoView);

        //진행Dialog Create
        progressDialog = new ProgressDialog(ContentVideoViewPlayer.this);
        progressDialog.setMessage("Buffering..");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        //Get Intent
        intent = getIntent();
        videoURL = intent.getStringExtra("strLink");
        videoURL2 = intent.getStringExtra("strLink2");
        videoType = intent.getStringExtra("strNo");
        videoRtsp = intent.getStringExtra("strRtsp");

        MediaController mediacontroller = new MediaController(ContentVideoViewPlayer.this);
        try {
            mediacontroller.setAnchorView(videoView);
            Uri video = Uri.parse(videoURL2);
            videoView.setMediaController(mediacontroller);
            // Preparation starts asynchronously here, and the listeners registered below receive
            // its outcome.
            videoView.setVideoURI(video);
        }
        catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        videoView.requestFocus();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(videoType.equals("l")){
                    Toast.makeText(getBaseContext(), "생방송 중이 아닙니다.", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getBaseContext(), "영상을 재생할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
                // Only hidden here; the finish() that follows leads to onDestroy, which dismisses
                // it.
                progressDialog.hide();
                finish();
                // Returning true tells MediaPlayer the error was handled, so no completion
                // callback follows it.
                return true;
            }
        });

        //Hide ProgressBar When the Video is Ready to Play
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();

                Log.d("+++++++++", videoRtsp);

                // Example: the live list launches with strRtsp "true" and strNo "l", so this
                // branch stops playback and starts a new instance with strRtsp "false". That
                // second instance fails this test and reaches videoView.start().
                if(videoRtsp.equals("true") && videoType.equals("l")){
                    mp.stop();

                    Intent intent = new Intent(ContentVideoViewPlayer.this, ContentVideoViewPlayer.class);
                    intent.putExtra("strLink", videoURL);
                    intent.putExtra("strLink2", videoURL);
                    intent.putExtra("strRtsp", "false");
                    intent.putExtra("strNo", "l");

                    startActivity(intent);
                    finish();
                }else {
                    videoView.start();
                }
            }
        });

        // The listener is empty, so the end of playback neither closes the activity nor restarts
        // the video.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
    }
}
