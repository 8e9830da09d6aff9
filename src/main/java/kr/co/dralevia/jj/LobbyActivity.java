/*
 * Runs the video chat lobby on top of the shared SocketClient: onCreate builds the room list and
 * its tap handling, and onResume makes this activity the socket listener, logs in and asks for the
 * room list. Every server reply comes back through onReceived, which picks its work by the command
 * byte. A tap or the create dialog sends a join or create request and records the room and
 * password in pendingRoom and pendingPassword. An accepted answer later reads that password back
 * and opens RoomActivity. A lost connection, or one already gone when the screen returns, finishes
 * the lobby.
 */
package kr.co.dralevia.jj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.dralevia.jj.socket.PacketBuffer;
import kr.co.dralevia.jj.socket.PacketGenerator;
import kr.co.dralevia.jj.socket.SocketClient;
import kr.co.dralevia.jj.socket.SocketClientListener;

/**
 * Video chat lobby: lists the server's rooms, creates one or joins one, and opens RoomActivity
 * once the server accepts.
 *
 * The server's replies (command byte at offset 5, body from offset 6, ints big-endian, a string as
 * an int byte length and its UTF-8 bytes):
 * 0x51 login: own fd.
 * 0x52 room list: count, then per room idx, title, user, isLock, usercount, maxuser.
 * 0x53 create / 0x54 join: result (1 accepted, 0 wrong password, 2 full, 3 no such room); when
 * accepted, room idx, title, the count of the other members and their fds.
 */
public class LobbyActivity extends AppCompatActivity implements SocketClientListener,
        CreateRoomDialog.CreateRoomDialogListener, GetPasswordDialog.GetPasswordDialogListener,
        View.OnClickListener {

    /**
     * The shared singleton. onResume registers this activity as its listener again each time the
     * screen comes back, so that the replies below reach onReceived.
     */
    private SocketClient client;
    /**
     * Holds the rooms from the last 0x52 reply. That handler clears and refills it on each reply.
     */
    private ArrayAdapter<RoomItem> adapter;
    // the room and password of the join or create that waits for the server's answer
    private int pendingRoom;
    /**
     * Starts empty, so a join to an unlocked room hands "" on to RoomActivity; a create overwrites
     * it with the dialog's password.
     */
    private String pendingPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lobby);
        client = SocketClient.getInstance();

        findViewById(R.id.lobby_btn_create).setOnClickListener(this);
        findViewById(R.id.lobby_btn_refresh).setOnClickListener(this);

        // The adapter gets resource 0 because getView inflates row_room itself and reuses
        // convertView when the list hands back a recycled row.
        adapter = new ArrayAdapter<RoomItem>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.row_room, parent, false);
                }
                // The info line is user, then usercount/maxuser, plus the lock label when isLock
                // is 1; for example user "host" with 2 of 4 in a locked room shows "host · 2/4 ·
                // 비밀방".
                RoomItem room = getItem(position);
                ((TextView) convertView.findViewById(R.id.room_row_title)).setText(room.title);
                ((TextView) convertView.findViewById(R.id.room_row_info)).setText(room.user + " · "
                        + room.usercount + "/" + room.maxuser + (room.isLock == 1 ? " · 비밀방" : ""));
                return convertView;
            }
        };
        ListView list = (ListView) findViewById(R.id.lobby_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RoomItem room = adapter.getItem(position);
                // Checked against the counts from the last list, so a room that filled since then
                // is still refused by the server's own result 2.
                if (room.usercount >= room.maxuser) {
                    Toast.makeText(LobbyActivity.this, "방이 가득 찼습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before the password dialog opens, because onGetPasswordPositiveClick reaches
                // requestJoin later and joins whatever room is stored here.
                pendingRoom = room.idx;
                // Only isLock 1 asks for a password; any other value joins at once with an empty
                // one.
                if (room.isLock == 1) {
                    new GetPasswordDialog().show(getSupportFragmentManager(), "password");
                } else {
                    requestJoin("");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // a connection lost while a room was open leaves nothing to list: back to the main screen
        if (!client.isConnected()) {
            finish();
            // Returning here keeps the login and list requests off a closed connection.
            return;
        }
        client.setListener(this);
        // Each request is built in a fresh buffer, and send gets that buffer plus the value the
        // generator returns for it.
        byte[] b = new byte[256];
        // Login goes out on every resume, before the list request. Its 0x51 answer only logs the
        // own fd.
        client.send(b, PacketGenerator.login(b));
        requestRoomList();
    }

    @Override
    public void onBackPressed() {
        // leaving the lobby ends the connection, so the main screen can connect again
        client.disconnect();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lobby_btn_create:
                new CreateRoomDialog().show(getSupportFragmentManager(), "create");
                break;
            case R.id.lobby_btn_refresh:
                requestRoomList();
                break;
        }
    }

    private void requestRoomList() {
        byte[] b = new byte[256];
        client.send(b, PacketGenerator.getRoomList(b));
    }

    /**
     * The password is kept until the answer arrives, so that an accepted join can pass it to the
     * room. The larger buffer leaves room for the password string.
     */
    private void requestJoin(String password) {
        pendingPassword = password;
        byte[] b = new byte[1024];
        client.send(b, PacketGenerator.joinRoom(b, pendingRoom, password));
    }

    @Override
    public void onCreateRoomPositiveClick(String title, String password, String type) {
        // A create records its password the same way, because its 0x53 answer goes through the
        // same code as a join.
        pendingPassword = password;
        byte[] b = new byte[1024];
        client.send(b, PacketGenerator.createRoom(b, title, password, type));
    }

    @Override
    public void onGetPasswordPositiveClick(String password) {
        // This dialog opens only for locked rooms, and the tap has already set pendingRoom.
        requestJoin(password);
    }

    @Override
    public void onReceived(byte[] buf, int size) {
        PacketBuffer pb = new PacketBuffer();
        // Reading starts at offset 6, just past the command byte at 5. The & 0xff turns the signed
        // byte into 0..255 so that it matches the case values.
        pb.setBuffer(buf, 6);
        switch (buf[5] & 0xff) {
            case 0x51:
                Log.i("TovFace", "Lobby: login fd:" + pb.readInt());
                break;
            case 0x52: {
                // Clearing first makes a refresh replace the rows instead of appending to them.
                adapter.clear();
                int count = pb.readInt();
                for (int i = 0; i < count; i++) {
                    RoomItem room = new RoomItem();
                    room.idx = pb.readInt();
                    // Title and user are each an int length followed by that many bytes. The reads
                    // must follow the server's order exactly, because each one advances the same
                    // position.
                    room.title = pb.readString(pb.readInt());
                    room.user = pb.readString(pb.readInt());
                    room.isLock = pb.readInt();
                    room.usercount = pb.readInt();
                    room.maxuser = pb.readInt();
                    adapter.add(room);
                }
                break;
            }
            case 0x53:
            case 0x54: {
                int result = pb.readInt();
                if (result != 1) {
                    String message = result == 0 ? "비밀번호가 일치하지 않습니다."
                            : result == 2 ? "방이 가득 찼습니다." : "방이 없습니다.";
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    // After a refusal the list is asked for again, so the rows show the server's
                    // current counts.
                    requestRoomList();
                    break;
                }
                // The room idx is read and dropped only to move on to the title.
                pb.readInt();
                String title = pb.readString(pb.readInt());
                // The array is sized by the member count. A room the user has just created has no
                // other members, so it gets length 0.
                int[] useridx = new int[pb.readInt()];
                for (int i = 0; i < useridx.length; i++) {
                    useridx[i] = pb.readInt();
                }
                Intent intent = new Intent(this, RoomActivity.class);
                intent.putExtra("usercount", useridx.length);
                intent.putExtra("useridx", useridx);
                intent.putExtra("title", title);
                intent.putExtra("password", pendingPassword);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
        // Finishing here also covers the case where a room was open: the lobby is already gone
        // when the user comes back.
        Toast.makeText(this, "서버 접속이 끊겼습니다.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onConnectFailure() {
    }

    @Override
    public void onDisconnectFailure() {
    }
}
