package kr.co.dralevia.jj;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second chat member: a plain socket speaking the packet protocol. */
class Peer implements AutoCloseable {
    final Socket socket;
    final DataOutputStream out;
    final LinkedBlockingQueue<byte[]> bodies = new LinkedBlockingQueue<>();
    final int fd;

    Peer() throws Exception {
        socket = new Socket("127.0.0.1", 6000);
        out = new DataOutputStream(socket.getOutputStream());
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (in.readUnsignedByte() == 0xCC) {
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    bodies.add(body);
                }
            } catch (IOException e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        send(0x51, ints(3123));
        fd = expect(0x51).getInt();
    }

    void send(int cmd, byte[] body) throws IOException {
        synchronized (out) {
            out.writeByte(0xCC);
            out.writeInt(body.length + 1);
            out.writeByte(cmd);
            out.write(body);
            out.flush();
        }
    }

    /** The body after the command byte of the next packet with this command; others are dropped. */
    ByteBuffer expect(int cmd) throws InterruptedException {
        for (;;) {
            byte[] body = bodies.poll(10, TimeUnit.SECONDS);
            if (body == null) throw new AssertionError("no packet " + cmd);
            if ((body[0] & 0xff) == cmd) return ByteBuffer.wrap(body, 1, body.length - 1).slice();
        }
    }

    /** Creates a room or joins one and returns the room index. */
    int create(String title, String password) throws Exception {
        send(0x53, strings(title, password, "1"));
        ByteBuffer reply = expect(0x53);
        reply.getInt();
        return reply.getInt();
    }

    void join(int room, String password) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(ints(room));
        b.write(strings(password));
        send(0x54, b.toByteArray());
        expect(0x54);
    }

    static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    static byte[] strings(String... values) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String v : values) {
            byte[] s = v.getBytes(StandardCharsets.UTF_8);
            b.write(ints(s.length));
            b.write(s);
        }
        return b.toByteArray();
    }

    /** A length-prefixed payload, as video and audio packets carry. */
    static byte[] data(byte[] payload) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(ints(payload.length));
        b.write(payload);
        return b.toByteArray();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
