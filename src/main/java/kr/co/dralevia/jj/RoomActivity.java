/*
 * Runs a video chat room of four slots. Slot 0 shows the user's own mirrored camera preview, and
 * slots 1 to 3 show other participants, identified by server fds. Camera frames from CameraView
 * are throttled, JPEG-compressed and sent through the shared SocketClient; captured audio is sent
 * only while a wired headset is plugged in. Incoming packets reach onReceived and are dispatched
 * by a command byte to join, leave, video and audio handlers. Audio from the remote slots goes to
 * AudioMerge, whose merged output plays through audioPlay[1]. The exiting flag makes the leave
 * request go out once, whichever of the exit button, back key or onStop comes first.
 */
package kr.co.dralevia.jj;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import kr.co.dralevia.jj.audio.AudioCapture;
import kr.co.dralevia.jj.audio.AudioMerge;
import kr.co.dralevia.jj.audio.AudioPlay;
import kr.co.dralevia.jj.socket.PacketBuffer;
import kr.co.dralevia.jj.socket.PacketGenerator;
import kr.co.dralevia.jj.socket.SocketClient;
import kr.co.dralevia.jj.socket.SocketClientListener;

public class RoomActivity extends Activity implements
        SocketClientListener, View.OnClickListener, CameraView.CameraViewListener,
        AudioCapture.AudioCaptureListener, AudioMerge.AudioMergeListener {

    /**
     * Index 0 is the local user and is set true in onCreate, so findEmptyPart never hands it out.
     */
    private boolean[] join = new boolean[4];	// 유저가 들왔는지 안들어왔는지 true or false 배열
    private ImageView[] videoView = new ImageView[4];	// 이미지바디를 그려주는 영역
    /**
     * Maps a server fd in the range 0 to 999 to its video slot; 0 means the fd holds no slot,
     * since slot 0 belongs to the local user.
     */
    private int[] fd2index = new int[1000];
    /**
     * Set by the first of onClick, onStop or onBackPressed, so the leave packet is sent only once.
     */
    private boolean exiting = false;
    private int viewWidth, viewHeight;
    private ImageView ivHeadset;
    private TextView titleText;
    private Button exitButton;
    private CameraView cameraView;
    private LinearLayout mVideoFrame;	// 동영상 프레임 전체 붙힘
    private RelativeLayout previewLayout;	// 자기 화면만 표시되는 레이아웃

    private long lastCaptureTime = 0;
    /**
     * Receive buffers reused for every packet: rawBytes holds one body and rawShorts its 16-bit
     * samples, so a body must fit in 65535 bytes.
     */
    private byte[] rawBytes = new byte[65535];
    private short[] rawShorts = new short[65535];
    private byte[] packetBytes = new byte[65535];
    Matrix sideInversion = new Matrix();

    private AudioCapture audioCapture = new AudioCapture();
    private AudioPlay[] audioPlay = new AudioPlay[4];
    // AudioMerge
    private AudioMerge audioMerge = null;

    /**
     * onResume overwrites this from AudioManager before capture starts, and AudioCaptured checks
     * it on every buffer.
     */
    private boolean isHeadsetPlug = true;

    private SocketClient client;

    private MusicIntentReceiver myReceiver;
    GlobalApplication myApp;

    private String strPassword = "";

    /**
     * opts is used for decoding the local preview; on Honeycomb and later its inBitmap is set to
     * the previous frame so the next decode can reuse that bitmap.
     */
    BitmapFactory.Options opts = new BitmapFactory.Options();
    BitmapFactory.Options opts2 = new BitmapFactory.Options();


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myApp = (GlobalApplication)this.getApplication();
        myReceiver = new MusicIntentReceiver();
        opts.inSampleSize = 1;
        opts2.inSampleSize = 1;

        // 폰의 화면이 어두워지는 것을 막기 위함
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.roomactivity);

        // Horizontal mirror applied to the own preview in onNewBuffer and to received frames in
        // parseVideoData.
        sideInversion.setScale(-1, 1);
        client = SocketClient.getInstance();
        fd2index[0] = 0;
        join[0] = true; join[1] = false; join[2] = false; join[3] = false;


        // 각종 뷰 초기화 (화면 뷰 레이아웃 초기화)
        mVideoFrame = (LinearLayout)findViewById(R.id.room_video_frame);
        previewLayout = (RelativeLayout) findViewById(R.id.room_layout_preview);
        ivHeadset = (ImageView) findViewById(R.id.room_image_headset);
        titleText = (TextView) findViewById(R.id.room_text_title);
        videoView[0] = (ImageView) findViewById(R.id.room_image_video0);
        videoView[1] = (ImageView) findViewById(R.id.room_image_video1);
        videoView[2] = (ImageView) findViewById(R.id.room_image_video2);
        videoView[3] = (ImageView) findViewById(R.id.room_image_video3);
        exitButton = (Button) findViewById(R.id.room_btn_exit);
        exitButton.setOnClickListener(this);


        // Sizes are read in a one-shot pre-draw listener because the frame has no measured size
        // until layout has run.
        ViewTreeObserver vto = mVideoFrame.getViewTreeObserver();	// 디스플레이 상 표시되어질 전체 화면
        // OnPreDrawListener 리스너를 불러서 스크린에 표시하기 전에 결과를 받아올 수 있는 상태
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                mVideoFrame.getViewTreeObserver().removeOnPreDrawListener(this);	// 리스너를 빨리 지워주지 않으면 계속 돎
                viewHeight = mVideoFrame.getMeasuredHeight();
                viewWidth = mVideoFrame.getMeasuredWidth();
                setVideoSize();		// 비디오 섬네일 크기 조절
                return true;
            }
        });

        // 인텐트로 받은 값 처리
        int usercount = getIntent().getIntExtra("usercount", 0);
        int[] useridx = getIntent().getIntArrayExtra("useridx");
        String title = getIntent().getStringExtra("title");	// putExtra에 담은 값 가져오기
        strPassword = getIntent().getStringExtra("password");

        titleText.setText(title);

        // usercount and useridx come from the launching intent; useridx must hold at least
        // usercount fds, and each fd takes the next free slot.
        for(int i = 0; i < usercount; i++)
            insertFd(useridx[i]);	// 비디오 영상 화면에 대입

        // Runs after the inserts, so joined slots get a cleared image and free slots get the white
        // waiting picture.
        setVideoBackground();	// 기본 화면 + 비디오 스크린


        // CameraView calls back onNewBuffer with each preview frame and is shown inside the local
        // user's preview layout.
        cameraView = new CameraView(this, this);	// 프리뷰 화면 카메라 영상
        cameraView.setInfoType(1);
        previewLayout.addView(cameraView);

        audioCapture.setListener(this);
        audioPlay[1] = new AudioPlay();
        // Start AudioMerge
        audioMerge = new AudioMerge(this);
        // AudioMerge was given this activity as its listener, so merged audio comes back through
        // onAudioMerged.
        audioMerge.start();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setVideoSize() {
        // Each tile is half the frame height, with a 4:3 width. viewHeight / 2 is integer
        // division, so an 801-pixel frame gives tiles of 400 by 533.
        double height = viewHeight / 2 ;
        double width = 320.0 * height / 240.0;

        for(int i = 0; i < 4; i++) {
            ViewGroup.LayoutParams params = videoView[i].getLayoutParams();
            params.width = (int)width;
            params.height = (int)height;
            videoView[i].setLayoutParams(params);
        }
    }

    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.room_btn_exit : {
                // Sends the leave packet and closes at once; the flag keeps onStop from sending it
                // again.
                if (!exiting) {
                    exiting = true;
                    requestLeaveRoom();
                    finish();
                }

                break;
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The headset state is read from AudioManager before the plug receiver is registered, so
        // audio sending starts with the right value.
        if (audio.isWiredHeadsetOn()) {
            setHeadsetStatus(true);
        } else {
            setHeadsetStatus(false);
        }

        // 헤드셋 연결감지 (resume & pause 상에서)
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registered here and unregistered in onPause, so plug events are handled only while the
        // room is in the foreground.
        registerReceiver(myReceiver, filter);

        // Routes socket callbacks, such as received packets and disconnects, to this activity.
        client.setListener(this);

        // Without a connection the screen closes before capture and playback start.
        if (!client.isConnected()) {
            finish();
            return;
        }
        // Capture is started only when it is not already recording, because onResume runs again
        // after every pause.
        if (!audioCapture.isRecording()) {
            audioCapture.start();
        }

        audioPlay[1].start();
    }

    public void onPause() {
        // 헤드셋 연결감지 중단 (resume & pause 상에서)
        unregisterReceiver(myReceiver);

        super.onPause();
    }

    public void onStop() {
        // Leaving the foreground also leaves the room and closes it, unless an exit is already in
        // progress.
        if (!exiting) {
            exiting = true;
            requestLeaveRoom();
            finish();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The back key only sends the leave request and does not call super. The screen stays
        // until the server's leave reply, command 85, reaches parseLeaveRoom, which closes it.
        if (!exiting) {
            exiting = true;
            requestLeaveRoom();
        }

    }


// 헤드셋 기능추가
    public void setHeadsetStatus(boolean plug) {
        isHeadsetPlug = plug;
        if (isHeadsetPlug) {
            ivHeadset.setBackgroundResource(R.drawable.on);
        } else {
            ivHeadset.setBackgroundResource(R.drawable.off);
        }

    }

    @Override
    public void AudioCaptured(byte[] buf, int size) {
        // Without a headset, captured audio is dropped rather than sent. The packet buffer allows
        // 30 bytes beyond the samples for PacketGenerator.
        if (isHeadsetPlug) {
            // 헤드셋 사용할 때에만 보낸다
            byte[] packetBuf = new byte[size + 30];
            int len = PacketGenerator.audioData(packetBuf, buf, size);
            client.send(packetBuf, len);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onNewBuffer(byte[] buf) // buffer for camera preview
    {
        long current = System.currentTimeMillis();
        // Frames within 125 ms of the last sent one are dropped, capping output near 8 per second;
        // with a 30 fps preview, about 33 ms apart, roughly every fourth frame is kept.
        if (current - lastCaptureTime > 125) {
            lastCaptureTime = current;

            YuvImage im = new YuvImage(buf, ImageFormat.NV21,
                    CCUtil.video_width, CCUtil.video_height, null);
            Rect r = new Rect(0, 0, CCUtil.video_width, CCUtil.video_height);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // JPEG로 압축
            im.compressToJpeg(r, CCUtil.video_quality, baos);
            byte[] jpgBytes = baos.toByteArray();


            // 프리뷰 화면 좌우 전환
            Bitmap bMap = null;
            // On Honeycomb and later the decoded bitmap becomes opts.inBitmap, so the next preview
            // decode may reuse its memory.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                bMap = BitmapFactory.decodeByteArray(jpgBytes, 0, jpgBytes.length, opts);
                opts.inBitmap = bMap;
            }
            else {
                bMap = BitmapFactory.decodeByteArray(jpgBytes, 0, jpgBytes.length);
            }

            // 비트맵을 좌우 반전해 화면 표시
            Bitmap sideInversionImg = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), sideInversion, false);
            // Only the on-screen copy is mirrored; the JPEG sent to the server stays unmirrored.
            videoView[0].setImageBitmap(sideInversionImg);


            // 서버로 업로드할 패킷 버퍼 할당
            byte[] packetBuf = new byte[jpgBytes.length + 50];

            // 서버에 보내기 위해 패킷 만들기
            int len = PacketGenerator.videoData(packetBuf, jpgBytes, jpgBytes.length);
            client.send(packetBuf, len);
        }

    }

    /**
     * Paints free slots white with the waiting image and clears the image of joined slots; join[0]
     * is set in onCreate and nothing here clears it, so slot 0 is cleared.
     */
    public void setVideoBackground() {
        for(int i = 0; i < 4; i++) {
            if(join[i] == false) {
                videoView[i].setBackgroundColor(Color.WHITE);
                videoView[i].setImageResource(R.drawable.bg_wait);
            } else {
                videoView[i].setImageBitmap(null);
            }
        }
    }

    /**
     * Gives fd the lowest free slot among 1 to 3. Returns false when fd is outside 0 to 999 or all
     * three slots are taken, e.g. for a fourth remote participant.
     */
    public boolean insertFd(int fd) {
        if(!isValidFd(fd))
            return false;
        int emptyPart = findEmptyPart();
        if(emptyPart < 0)	// 들어갈수 있는 자리가 없으면
            return false;		// 못넣음
        fd2index[fd] = emptyPart;
        join[emptyPart] = true;
        videoView[emptyPart].setBackgroundColor(Color.BLACK);	// 참가자 화면은 검은 배경으로
        videoView[emptyPart].setImageBitmap(null);

        return true;
    }

    /**
     * Frees fd's slot and shows the waiting image there. Returns false for an out-of-range fd or
     * for one mapped to 0, which means it holds no slot.
     */
    public boolean deleteFd(int fd) {
        if(!isValidFd(fd))
            return false;
        int nowPart = fd2index[fd];
        if(nowPart == 0)	// 자리가 없는 참가자
            return false;
        fd2index[fd] = 0;
        join[nowPart] = false;
        videoView[nowPart].setBackgroundColor(Color.WHITE);
        videoView[nowPart].setImageResource(R.drawable.bg_wait);

        return true;
    }

    private boolean isValidFd(int fd) {
        return fd >= 0 && fd < fd2index.length;
    }

    /**
     * A body length must be non-negative, below 65530 and fit in rawBytes, so a bad length from
     * the wire is rejected before any copying.
     */
    private boolean isValidDataLen(int dataLen) {
        return dataLen >= 0 && dataLen < 65530 && dataLen <= rawBytes.length;
    }

    // 4명을 초과해서 들어올 수 없도록 만듬 (0번은 자기 자리)
    public int findEmptyPart() {
        // Returns the lowest free slot, so two joins into an empty room take slots 1 and 2.
        for(int i = 1; i < 4; i++) {
            if(join[i] == false)
                return i;
        }
        return -1;
    }

    public void requestLeaveRoom() {
        Log.i("TovFace", "\ub098\uac00\uae30 \uc694\uccad");

        byte[] b = new byte[256];
        // PacketGenerator writes the leave packet into the 256-byte buffer and returns how many
        // bytes to send.
        int len = PacketGenerator.leaveRoom(b);
        client.send(b, len);
    }

    // 소켓 관련 함수

    @Override
    public void onConnectFailure() {

    }

    @Override
    public void onDisconnectFailure() {
        finish();
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {
        Log.i("TovFace", "onDisconnected!");
        // Capture, playback and merging are all stopped before the screen closes, so audio work
        // ends with the connection.
        if (audioCapture.isRecording()) {
            audioCapture.stop();
        }
        audioPlay[1].stop();

        audioMerge.stopMerging();

        Toast.makeText(this, "\uc11c\ubc84 \uc811\uc18d\uc774 \ub04a\uacbc\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onReceived(byte[] buf, int len) {
        // Byte 5 of each packet holds the command type, read unsigned. The handlers read their
        // fields from offset 6, and unknown types are ignored.
        int cmdtype = buf[5] & 0xff;
        switch(cmdtype) {
            case 32 :	// 영상 데이터
                parseVideoData(buf, len);
                break;
            case 33 :	// 음성 데이터
                parseAudioData(buf, len);
                break;
            case 16 :	// 입장
                personIn(buf, len);
                break;
            case 17 :	// 퇴장
                personOut(buf, len);
                break;
            case 85 :	// 방 나가기
                parseLeaveRoom(buf, len);
                break;
        }

    }


    private void personOut(byte[] buf, int len) {
        PacketBuffer pb = new PacketBuffer();
        // Join and leave packets carry one int fd at offset 6; deleteFd and insertFd ignore
        // out-of-range values.
        pb.setBuffer(buf, 6);
        int fd = pb.readInt();

        Log.i("TovFace", "\ubc29\uc5d0\uc11c \ub098\uac11\ub2c8\ub2e4 fd:" + fd);
        deleteFd(fd);
    }

    private void personIn( byte[] buf, int len) {
        PacketBuffer pb = new PacketBuffer();
        pb.setBuffer(buf, 6);
        int fd = pb.readInt();
        Log.i("TovFace", "\ubc29\uc5d0 \ub4e4\uc5b4\uc635\ub2c8\ub2e4 fd:" + fd);
        insertFd(fd);
    }

    // 패킷 형식 : fd, length, body...
    private void parseAudioData(byte[] buf, int len) {
        PacketBuffer pb = new PacketBuffer();
        pb.setBuffer(buf, 6);
        int fd = pb.readInt();
        int dataLen = pb.readInt();
        if(!isValidFd(fd) || !isValidDataLen(dataLen)) {
            return;
        }
        // The body goes into the shared rawBytes and is then turned into little-endian 16-bit
        // samples; a dataLen of 640 gives 320 samples, and an odd length drops its last byte.
        pb.readBytes(rawBytes, dataLen);

        bytes2shorts(rawBytes, dataLen, rawShorts);

        // Only fds holding a remote slot from 1 to 3 are merged; an fd without a slot maps to 0
        // and is skipped.
        if(fd2index[fd] > 0 && fd2index[fd] < 4)
            audioMerge.put(fd2index[fd], rawShorts, dataLen/2);
    }

    // 패킷 형식 : fd, length, body...
    private void parseVideoData(byte[] buf, int len) {
        PacketBuffer pb = new PacketBuffer();
        pb.setBuffer(buf, 6);
        int fd = pb.readInt();
        int dataLen = pb.readInt();
        // The length is checked before the fd, so a bad length is logged while a bad fd is dropped
        // silently.
        if(!isValidDataLen(dataLen)) {
            Log.i("TovFace", "\ube44\ub514\uc624\ub370\uc774\ud130 \uc774\uc0c1\ud568");
            return;
        }
        if(!isValidFd(fd)) {
            return;
        }

        pb.readBytes(rawBytes, dataLen);

        // decodeByteArray yields null when the data is not a decodable image, and such a frame is
        // skipped.
        Bitmap bMap = BitmapFactory.decodeByteArray(rawBytes, 0, dataLen);	// 이미지 비트맵 객체

        if(bMap != null) {
            // 비트맵을 좌우 반전해 화면 표시
            Bitmap sideInversionImg = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), sideInversion, false);

            // Frames from fds without a remote slot are decoded but not shown.
            if(fd2index[fd] > 0 && fd2index[fd] < 4)
                videoView[fd2index[fd]].setImageBitmap(sideInversionImg);
        }
    }

    class SocketClientReceiver extends Thread {

        private Camera camera = null;

        public SocketClientReceiver(Camera _camera) {
            camera = _camera;
        }

        @Override
        public void run() {
        }

    }

    // 헤드셋 연결 감지
    private class MusicIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

                // A missing state extra defaults to -1 and falls to the default branch, which
                // leaves the headset status unchanged.
                int state = intent.getIntExtra("state", -1);

                switch (state) {

                    case 0:

                        setHeadsetStatus(false);
                        Log.d("TovFace", "Headset is unplugged");
                        break;

                    case 1:

                        setHeadsetStatus(true);
                        Log.d("TovFace", "Headset is plugged");
                        break;

                    default:

                        Log.d("TovFace", "I have no idea what the headset state is");
                }
            }
        }
    }


    // LEAVE_ROOM
    private void parseLeaveRoom(byte[] buf, int len) {
        Log.i("TovFace", "parseLeaveRoom!");

        // 오디오 관련
        if (audioCapture.isRecording()) {
            audioCapture.stop();
        }
        audioPlay[1].stop();

        // AudioMerge (stopMerging())

        audioMerge.stopMerging();
        // Calls Activity's own back behaviour directly and bypasses this class's override, which
        // would only resend the leave request, so the screen actually closes.
        super.onBackPressed();
    }

    @Override
    public void onAudioMerged(short[] data, int length) {
        // All remote slots are mixed into one stream, so the single player audioPlay[1] plays
        // everyone.
        audioPlay[1].putAudioData(data, length);
    }

    private void bytes2shorts(byte[] byteBuffer, int byteCount, short[] shortBuffer) {
        for (int i = 0; i + 1 < byteCount && i + 1 < byteBuffer.length && i / 2 < shortBuffer.length; i = i + 2) {
            // Combines each byte pair little-endian, e.g. 0x34 then 0x12 gives 0x1234. The loop
            // stops at whichever of byteCount, the byte buffer or the short buffer runs out first.
            shortBuffer[i / 2] = (short) ((byteBuffer[i] & 0xff) | ((byteBuffer[i + 1] & 0xff) << 8));
        }
    }
}
