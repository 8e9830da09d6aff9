/*
 * Drives MainActivity, LobbyActivity and RoomActivity in Robolectric against the chat server
 * started by AppTest, with Peer connections acting as the other members. Each test points the
 * shared SocketClient at 127.0.0.1. After each test, the peers are closed and the client is
 * disconnected and waited on, so the next test starts with no connection. lobby, tapRoom and enter
 * connect, list rooms and open a room. Tests then check the extras handed to RoomActivity, the
 * slots, the camera and audio packets, and how the screens close when the connection is lost.
 */
package kr.co.dralevia.jj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import host.AudioTrackShadow;
import host.YuvImageShadow;
import kr.co.dralevia.jj.audio.AudioCapture;
import kr.co.dralevia.jj.socket.PacketGenerator;
import kr.co.dralevia.jj.socket.SocketClient;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {YuvImageShadow.class, AudioTrackShadow.class})
public class ChatTest extends AppTest {
    final List<Peer> peers = new ArrayList<>();
    // The same singleton the activities use, so a connect or disconnect here is seen by the
    // screens.
    final SocketClient client = SocketClient.getInstance();

    @Before
    public void chatServerHere() {
        client.ip = "127.0.0.1";
    }

    @After
    public void close() throws Exception {
        for (Peer p : peers) p.close();
        client.disconnect();
        // Waiting here keeps the next test's connect from finding the old connection still open.
        waitFor(() -> !client.isConnected());
    }

    Peer peer() throws Exception {
        Peer p = new Peer();
        peers.add(p);
        return p;
    }

    ActivityController<LobbyActivity> lobbyScreen;
    ActivityController<RoomActivity> roomScreen;

    // The test connects before it builds the lobby, because onResume finishes the lobby at once
    // when there is no connection.
    LobbyActivity lobby() throws Exception {
        client.connect();
        waitFor(client::isConnected);
        lobbyScreen = Robolectric.buildActivity(LobbyActivity.class).setup();
        return lobbyScreen.get();
    }

    // Polls until a row with that title appears, and returns the last matching index.
    static int row(LobbyActivity lobby, String title) throws Exception {
        ListView list = lobby.findViewById(R.id.lobby_list);
        int[] found = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((RoomItem) list.getAdapter().getItem(i)).title.equals(title)) found[0] = i;
            }
            return found[0] >= 0;
        });
        return found[0];
    }

    static Intent tapRoom(LobbyActivity lobby, String title) throws Exception {
        // A refresh comes first, so rooms that peers created since the last list are shown.
        lobby.findViewById(R.id.lobby_btn_refresh).performClick();
        int i = row(lobby, title);
        ((ListView) lobby.findViewById(R.id.lobby_list)).performItemClick(null, i, i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Returns null while the answer is still on its way, or when the tap was refused or opened
        // the password dialog, so callers fall back to nextStarted.
        return shadowOf(lobby).getNextStartedActivity();
    }

    @Test
    public void theMainScreenConnectsToTheLobbyWhichListsAndRefreshesRooms() throws Exception {
        peer().create("Alpha", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a second tap while the first waits in the task queue opens no second connection
        CountDownLatch queue = new CountDownLatch(1);
        // Blocks the serial executor until both clicks have been made; countDown then lets the
        // queued work run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                queue.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        main.findViewById(R.id.main_chat).performClick();
        main.findViewById(R.id.main_chat).performClick();
        queue.countDown();
        Intent open = nextStarted(main);
        assertEquals(LobbyActivity.class.getName(), open.getComponent().getClassName());
        // The sleep and idle give a second connection time to start a second lobby; the null
        // proves that none was started.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class, open).setup().get();
        ListView list = lobby.findViewById(R.id.lobby_list);
        RoomItem alpha = (RoomItem) list.getAdapter().getItem(row(lobby, "Alpha"));
        // Only the peer that created Alpha is in it.
        assertEquals(1, alpha.usercount);
        assertEquals(0, alpha.isLock);

        // The same first peer creates a second room, which appears only after a refresh.
        peers.get(0).create("Beta", "");
        lobby.findViewById(R.id.lobby_btn_refresh).performClick();
        row(lobby, "Beta");
        // Disconnecting reaches onDisconnected, which finishes the lobby.
        client.disconnect();
        waitFor(lobby::isFinishing);
    }

    @Test
    public void roomsAreCreatedJoinedAndRefusedWhenLockedOrFull() throws Exception {
        LobbyActivity lobby = lobby();
        lobby.findViewById(R.id.lobby_btn_create).performClick();
        // Idling lets the dialog fragment show, so getLatestDialog finds it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.createroom_edit_title)).setText("Gamma");
        ((EditText) create.findViewById(R.id.createroom_edit_password)).setText("pw");
        ((RadioButton) create.findViewById(R.id.createroom_radio2)).setChecked(true);
        ((android.app.AlertDialog) create).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent room = nextStarted(lobby);
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("Gamma", room.getStringExtra("title"));
        assertEquals("pw", room.getStringExtra("password"));
        // The creator is alone, so the list of other members is empty.
        assertEquals(0, room.getIntExtra("usercount", -1));

        Peer owner = peer();
        owner.create("Open", "");
        Intent joined = tapRoom(lobby, "Open");
        joined = joined != null ? joined : nextStarted(lobby);
        assertEquals(1, joined.getIntExtra("usercount", -1));
        // The member list holds only the owner's fd.
        assertArrayEquals(new int[]{owner.fd}, joined.getIntArrayExtra("useridx"));

        peer().create("Locked", "1234");
        String[] tries = {"0000", "1234"};
        for (String password : tries) {
            // A locked room opens the password dialog instead of a join, so nothing has started
            // yet.
            assertNull(tapRoom(lobby, "Locked"));
            Dialog ask = ShadowDialog.getLatestDialog();
            ((EditText) ask.findViewById(R.id.getpassword_edit_password)).setText(password);
            ((android.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The test waits for the wrong-password toast before it tries the right password.
            if (password.equals("0000")) {
                waitFor(() -> "비밀번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        assertEquals("1234", nextStarted(lobby).getStringExtra("password"));

        // create returns the room idx, and three more peers join it, so the next list shows the
        // room full and the tap is refused with the full message.
        int full = peer().create("Full", "");
        for (int i = 0; i < 3; i++) peer().join(full, "");
        assertNull(tapRoom(lobby, "Full"));
        assertEquals("방이 가득 찼습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** Joins the peer's room through the lobby and opens it, with a front camera and a microphone. */
    RoomActivity enter(String title) throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing before the room opens.
        ShadowCamera.addCameraInfo(0, front);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                // Fills the buffer with a fixed pattern and sleeps 40 ms per read to pace the
                // microphone. An interrupt returns 0 bytes.
                for (int i = offset; i < offset + size; i++) buf[i] = (byte) (i * 7);
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        LobbyActivity lobby = lobby();
        Intent join = tapRoom(lobby, title);
        // the manifest holds the room in landscape, which Robolectric does not turn to by itself
        RuntimeEnvironment.setQualifiers("+land");
        // Uses the intent from tapRoom, or waits for it when the join answer came later.
        roomScreen = Robolectric.buildActivity(RoomActivity.class, join != null ? join : nextStarted(lobby)).setup();
        return roomScreen.get();
    }

    static boolean shows(RoomActivity room, int slot, int drawable) {
        ImageView view = room.findViewById(slot);
        // True when the slot's drawable came from the given resource and is not a BitmapDrawable
        // without a bitmap.
        return view.getDrawable() != null && !(view.getDrawable() instanceof BitmapDrawable && !showsFrame(room, slot))
                && shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
    }

    static boolean showsFrame(RoomActivity room, int slot) {
        ImageView view = room.findViewById(slot);
        // True only for a BitmapDrawable that actually holds a bitmap.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    @Test
    public void theRoomExchangesCameraFramesAndAudioWithItsMembers() throws Exception {
        Peer a = peer();
        int idx = a.create("Video", "");
        List<short[]> played = new ArrayList<>();
        // Decodes each written block as little-endian 16-bit samples. Access to played is
        // synchronized because the listener and the waitFor check both use the list.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            synchronized (played) {
                ByteBuffer b = ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                short[] samples = new short[data.length / 2];
                b.asShortBuffer().get(samples);
                played.add(samples);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            RoomActivity room = enter("Video");
            assertEquals("Video", ((android.widget.TextView) room.findViewById(R.id.room_text_title)).getText());
            assertTrue(shows(room, R.id.room_image_video2, R.drawable.bg_wait));
            // in the landscape that the manifest asks for, all four slots lie whole on the screen
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getPackageManager()
                    .getActivityInfo(new ComponentName(room, RoomActivity.class), 0).screenOrientation);
            for (int slot : new int[]{R.id.room_image_video0, R.id.room_image_video1, R.id.room_image_video2, R.id.room_image_video3}) {
                View tile = room.findViewById(slot);
                Rect seen = new Rect();
                assertTrue(tile.getGlobalVisibleRect(seen));
                // The visible area equals the tile's full area, so no slot is cut off.
                assertEquals(tile.getWidth() * tile.getHeight(), seen.width() * seen.height());
            }
            // The first int of peer a's 16 packet is used as this client's own fd, which later
            // packets are compared against.
            int me = a.expect(16).getInt();

            // the own camera: shown mirrored in slot 0 and sent to the other member as JPEG
            CameraView camera = (CameraView) ((RelativeLayout) room.findViewById(R.id.room_layout_preview)).getChildAt(0);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(camera).getFakeSurfaceHolder();
            // The callbacks are copied before they are called. surfaceCreated and surfaceChanged
            // at the video size start the camera.
            for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
                c.surfaceCreated(holder);
                c.surfaceChanged(holder, ImageFormat.NV21, CCUtil.video_width, CCUtil.video_height);
            }
            // NV21 takes width*height*3/2 bytes: 320*240 gives 76800 luma bytes, set to i % 251,
            // followed by 38400 chroma bytes set to 128.
            byte[] nv21 = new byte[CCUtil.video_width * CCUtil.video_height * 3 / 2];
            for (int i = 0; i < nv21.length; i++) nv21[i] = (byte) (i < nv21.length * 2 / 3 ? i % 251 : 128);
            // Hands the frame straight to the preview callback of the camera held in mCamera.
            shadowOf((Camera) ReflectionHelpers.getField(camera, "mCamera")).invokePreviewCallback(nv21);
            assertTrue(showsFrame(room, R.id.room_image_video0));
            // the camera comes back with its surface
            for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceDestroyed(holder);
            // After its surface is destroyed, the camera view is still registered with the holder,
            // so a new surface restarts it.
            assertTrue(holder.getCallbacks().contains(camera));
            // A 32 packet carries the sender's fd, a length and then the JPEG. 0xFF 0xD8 is the
            // JPEG start-of-image marker.
            ByteBuffer frame = a.expect(32);
            assertEquals(me, frame.getInt());
            byte[] jpeg = new byte[frame.getInt()];
            frame.get(jpeg);
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);

            // the other member's frames and audio
            a.send(b -> PacketGenerator.videoData(b, jpeg, jpeg.length));
            waitFor(() -> showsFrame(room, R.id.room_image_video1));
            byte[] pcm = new byte[640];
            // 640 bytes make 320 samples. Their high bytes alternate between 0x30 and 0xD0 every
            // 10 samples, which gives ±12288 and passes the 5000 check once played.
            for (int i = 0; i < pcm.length; i += 2) pcm[i + 1] = (byte) (i % 40 < 20 ? 0x30 : 0xD0);
            a.send(b -> PacketGenerator.audioData(b, pcm, pcm.length));
            waitFor(() -> {
                synchronized (played) {
                    for (short[] block : played) for (short v : block) if (Math.abs(v) > 5000) return true;
                }
                return false;
            });

            // the own microphone reaches the other member only with a headset plugged
            Thread.sleep(300);
            // Packets sent before the second window are cleared; no packet with command 33 may
            // arrive during it while no headset is plugged in.
            a.bodies.clear();
            Thread.sleep(300);
            assertTrue(a.bodies.stream().noneMatch(b -> (b[0] & 0xff) == 33));
            assertEquals(R.drawable.off, shadowOf(room.findViewById(R.id.room_image_headset).getBackground()).getCreatedFromResId());
            // A headset plug broadcast with state 1 switches the icon on and starts sending this
            // client's audio as 33.
            room.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(R.drawable.on, shadowOf(room.findViewById(R.id.room_image_headset).getBackground()).getCreatedFromResId());
            assertEquals(me, a.expect(33).getInt());

            // a member who joins takes a slot, one who leaves gives it back
            Peer b = peer();
            b.join(idx, "");
            // The new member gets slot 2 as a BitmapDrawable that holds no frame yet.
            waitFor(() -> ((ImageView) room.findViewById(R.id.room_image_video2)).getDrawable() instanceof BitmapDrawable
                    && !showsFrame(room, R.id.room_image_video2));
            // When a leaves, slot 1 goes back to the waiting image.
            a.send(PacketGenerator::leaveRoom);
            waitFor(() -> shows(room, R.id.room_image_video1, R.drawable.bg_wait));

            room.findViewById(R.id.room_btn_exit).performClick();
            assertTrue(room.isFinishing());
            // Skips 17 packets until one names this client, since b can also hear other members
            // leave.
            while (b.expect(17).getInt() != me) { }
            waitFor(() -> !((kr.co.dralevia.jj.audio.AudioMerge) ReflectionHelpers.getField(room, "audioMerge")).isMerging());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    @Test
    public void backLeavesWhenTheServerAnswersAndALostConnectionClosesTheRoomAndTheLobby() throws Exception {
        Peer a = peer();
        a.create("Leave", "");
        RoomActivity room = enter("Leave");
        // The first 16 that a receives names this client.
        int me = a.expect(16).getInt();
        room.onBackPressed();
        // Back sends a leave; the room finishes only after the server's 17 names this client.
        assertEquals(me, a.expect(17).getInt());
        waitFor(room::isFinishing);

        a.create("Lost", "");
        RoomActivity lost = enter("Lost");
        // The lobby is paused, as it would be behind an open room, so that it can be resumed at
        // the end.
        lobbyScreen.pause();
        assertFalse(lost.isFinishing());
        client.disconnect();
        waitFor(lost::isFinishing);
        assertEquals("\uc11c\ubc84 \uc811\uc18d\uc774 \ub04a\uacbc\uc2b5\ub2c8\ub2e4.", ShadowToast.getTextOfLatestToast());
        // shown again without a connection, the room starts no microphone
        roomScreen.pause().resume();
        // After the pause and resume with no connection, the microphone capture stays off.
        assertFalse(((AudioCapture) ReflectionHelpers.getField(lost, "audioCapture")).isRecording());
        // the lobby behind the room has nothing left to list and goes back to the main screen
        assertTrue(lobbyScreen.resume().get().isFinishing());
    }
}
