/*
 * Stand-in for the video chat server, which cannot be had: a small working TCP server on loopback
 * that speaks the app's packets (0xCC, 4-byte big-endian body length, command byte, body), gives
 * each connection an fd, keeps rooms and their members, and relays video and audio between them.
 * Its replies to login, list, create and join are laid out in LobbyActivity's comment.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {
    /** SocketClient.port. */
    public static final int PORT = 6000;
    /** RoomItem.maxuser. */
    static final int MAX_USERS = 4;
    // answers to create and join
    static final int ACCEPTED = 1, WRONG_PASSWORD = 0, FULL = 2, NO_ROOM = 3;

    static class Room {
        int idx;
        String title, password, type, user;
        List<Member> members = new ArrayList<>();
    }

    static class Member {
        int fd;
        Room room;
        OutputStream out;

        synchronized void send(int cmd, byte[] body) {
            try {
                DataOutputStream d = new DataOutputStream(out);
                d.writeByte(0xCC);
                d.writeInt(body.length + 1);
                d.writeByte(cmd);
                d.write(body);
                d.flush();
            } catch (IOException e) {
                // the reading side notices the lost connection
            }
        }
    }

    private static final Object lock = new Object();
    private static final Member[] byFd = new Member[1000];
    private static final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private static int nextRoom = 1;
    private static ServerSocket server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("chat server on port " + PORT);
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "chat-server");
        t.setDaemon(true);
        t.start();
    }

    static void serve(Socket socket) {
        Member me = new Member();
        synchronized (lock) {
            for (int fd = 1; fd < byFd.length && me.fd == 0; fd++) {
                if (byFd[fd] == null) {
                    me.fd = fd;
                    byFd[fd] = me;
                }
            }
        }
        try (Socket s = socket) {
            if (me.fd == 0) return;
            me.out = s.getOutputStream();
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                if (in.readUnsignedByte() != 0xCC) return;
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                handle(me, body);
            }
        } catch (IOException e) {
            // connection lost
        } finally {
            synchronized (lock) {
                leave(me);
                if (me.fd != 0) byFd[me.fd] = null;
            }
        }
    }

    static void handle(Member me, byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body, 1, body.length - 1));
        synchronized (lock) {
            switch (body[0] & 0xff) {
                case 0x51:
                    me.send(0x51, ints(me.fd));
                    break;
                case 0x52:
                    me.send(0x52, roomList());
                    break;
                case 0x53: {
                    Room room = new Room();
                    room.idx = nextRoom++;
                    room.title = string(in);
                    room.password = string(in);
                    room.type = string(in);
                    room.user = "user" + me.fd;
                    rooms.put(room.idx, room);
                    enter(me, room, 0x53);
                    break;
                }
                case 0x54: {
                    Room room = rooms.get(in.readInt());
                    String password = string(in);
                    if (room == null) me.send(0x54, ints(NO_ROOM));
                    else if (!room.password.equals(password)) me.send(0x54, ints(WRONG_PASSWORD));
                    else if (room.members.size() >= MAX_USERS) me.send(0x54, ints(FULL));
                    else enter(me, room, 0x54);
                    break;
                }
                case 0x55:
                    leave(me);
                    me.send(85, ints(1));
                    break;
                case 0x61:
                case 0x62:
                    relay(me, (body[0] & 0xff) == 0x61 ? 32 : 33, in);
                    break;
            }
        }
    }

    /** Accepted: room idx, title, the other members' fds; they hear 16 with the newcomer's fd. */
    static void enter(Member me, Room room, int cmd) throws IOException {
        leave(me);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(ACCEPTED);
        d.writeInt(room.idx);
        writeString(d, room.title);
        d.writeInt(room.members.size());
        for (Member other : room.members) {
            d.writeInt(other.fd);
            other.send(16, ints(me.fd));
        }
        room.members.add(me);
        me.room = room;
        me.send(cmd, b.toByteArray());
    }

    /** The others hear 17 with the fd; an empty room is closed. */
    static void leave(Member me) {
        Room room = me.room;
        if (room == null) return;
        room.members.remove(me);
        me.room = null;
        for (Member other : room.members) other.send(17, ints(me.fd));
        if (room.members.isEmpty()) rooms.remove(room.idx);
    }

    /** Frames go to the other members of the room as fd, length, bytes. */
    static void relay(Member me, int cmd, DataInputStream in) throws IOException {
        if (me.room == null) return;
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(me.fd);
        d.writeInt(data.length);
        d.write(data);
        for (Member other : me.room.members) {
            if (other != me) other.send(cmd, b.toByteArray());
        }
    }

    static byte[] roomList() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(rooms.size());
        for (Room room : rooms.values()) {
            d.writeInt(room.idx);
            writeString(d, room.title);
            writeString(d, room.user);
            d.writeInt(room.password.isEmpty() ? 0 : 1);
            d.writeInt(room.members.size());
            d.writeInt(MAX_USERS);
        }
        return b.toByteArray();
    }

    static byte[] ints(int... values) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        try {
            for (int v : values) d.writeInt(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }

    static String string(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static void writeString(DataOutputStream d, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        d.writeInt(bytes.length);
        d.write(bytes);
    }
}
