package kr.co.dralevia.jj;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.ToIntFunction;

import kr.co.dralevia.jj.socket.PacketGenerator;

/** A second chat member: a plain socket sending the packets of the app's PacketGenerator. */
class Peer implements AutoCloseable {
    final Socket socket;
    final OutputStream out;
    final LinkedBlockingQueue<byte[]> bodies = new LinkedBlockingQueue<>();
    final int fd;

    Peer() throws Exception {
        socket = new Socket("127.0.0.1", 6000);
        out = socket.getOutputStream();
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
        send(PacketGenerator::login);
        fd = expect(0x51).getInt();
    }

    /** Sends the packet that the generator writes into a buffer and sizes. */
    void send(ToIntFunction<byte[]> packet) throws IOException {
        byte[] b = new byte[64 * 1024];
        int size = packet.applyAsInt(b);
        synchronized (out) {
            out.write(b, 0, size);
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
        send(b -> PacketGenerator.createRoom(b, title, password, "1"));
        ByteBuffer reply = expect(0x53);
        reply.getInt();
        return reply.getInt();
    }

    void join(int room, String password) throws Exception {
        send(b -> PacketGenerator.joinRoom(b, room, password));
        expect(0x54);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
