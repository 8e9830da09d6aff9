/*
 * Builds complete client frames in a caller's array: a 5-byte header of marker 0xCC and a
 * big-endian body length, then a body that starts with a one-byte opcode. Each builder first
 * writes the body at offset 5 through a PacketBuffer and takes its size. It then rewinds to 0,
 * writes the header, and returns header plus body length as the number of bytes to send. The
 * caller's array must be large enough, since nothing here checks capacity.
 */
package kr.co.dralevia.jj.socket;

import kr.co.dralevia.jj.CCUtil;

public class PacketGenerator {
	// header: 0xCC marker followed by the body length as a big-endian int
	public static byte[] encode_header(int body_length) {
		byte[] buffer = new byte[5];
		buffer[0] = (byte) 0xCC;
		buffer[1] = (byte) ((body_length & 0xFF000000) >> 24);
		buffer[2] = (byte) ((body_length & 0x00FF0000) >> 16);
		buffer[3] = (byte) ((body_length & 0x0000FF00) >>  8);
		buffer[4] = (byte) ((body_length & 0x000000FF));
		return buffer;
	}
	/**
	 * Rebuilds the length from bytes 1 to 4 and ignores byte 0, so the caller must check the
	 * marker itself; the masks undo the sign extension of each byte.
	 */
	public static int decode_header(byte[] head) {
		int r = 0;
		r |= ((head[1] << 24) & 0xFF000000);
		r |= ((head[2] << 16) & 0x00FF0000);
		r |= ((head[3] <<  8) & 0x0000FF00);
		r |= (head[4] & 0x000000FF);
		return r;
	}
	/**
	 * The body is opcode 0x50 plus the int 1, so getSize gives 5, the header says 5, and 10 is
	 * returned.
	 */
	public static int pong(byte[] buf) {
		PacketBuffer pb = new PacketBuffer();
		pb.setBuffer(buf, 5);
		pb.writeByte((byte) 0x50);
		pb.writeInt(1);
		int len = pb.getSize();
		pb.setBuffer(buf);
		byte[] header = PacketGenerator.encode_header(len);
		pb.writeBytes(header, 5);
		return len+5;
	}
	public static int login(byte[] buf) {
		PacketBuffer pb = new PacketBuffer();
		pb.setBuffer(buf, 5);
		pb.writeByte((byte) 0x51);
		pb.writeInt(3123);
		int len = pb.getSize();
		pb.setBuffer(buf);
		byte[] header = PacketGenerator.encode_header(len);
		pb.writeBytes(header, 5);
		return len+5;
	}
	public static int getRoomList(byte[] buf) {
		PacketBuffer pb = new PacketBuffer();
		pb.setBuffer(buf, 5);
		pb.writeByte((byte) 0x52);
		pb.writeInt(1);
		int len = pb.getSize();
		pb.setBuffer(buf);
		byte[] header = PacketGenerator.encode_header(len);
		pb.writeBytes(header, 5);
		return len+5;
	}
	/**
	 * Each string goes out as a big-endian byte count followed by its bytes, in the order title,
	 * password, no.
	 */
	public static int createRoom(byte[] buf, String title, String password, String no) {
		PacketBuffer pb = new PacketBuffer();
		pb.setBuffer(buf, 5);
		pb.writeByte((byte) 0x53);
		byte[] tbyte = CCUtil.stringToBytes(title);
		pb.writeInt(tbyte.length);
		pb.writeBytes(tbyte, tbyte.length);
		byte[] pbyte = CCUtil.stringToBytes(password);
		pb.writeInt(pbyte.length);
		pb.writeBytes(pbyte, pbyte.length);
		byte[] nbyte = CCUtil.stringToBytes(no);
		pb.writeInt(nbyte.length);
		pb.writeBytes(nbyte, nbyte.length);
		
		int len = pb.getSize();
		pb.setBuffer(buf);
		byte[] header = PacketGenerator.encode_header(len);
		pb.writeBytes(header, 5);
		return len+5;
	}
	/**
	 * The body is opcode 0x54, the room index, then the password as a count plus its bytes.
	 */
	public static int joinRoom(byte[] buf, int roomidx, String password) {
		PacketBuffer pb = new PacketBuffer();
		pb.setBuffer(buf, 5);
		pb.writeByte((byte) 0x54);
		pb.writeInt(roomidx);
		byte[] tbyte = CCUtil.stringToBytes(password);
		pb.writeInt(tbyte.length);
		pb.writeBytes(tbyte, tbyte.length);
		int len = pb.getSize();
		pb.setBuffer(buf);
		byte[] header = PacketGenerator.encode_header(len);
		pb.writeBytes(header, 5);
		return len+5;
	}
	public static int leaveRoom(byte[] buf) {
		PacketBuffer pb = new PacketBuffer();
		pb.setBuffer(buf, 5);
		pb.writeByte((byte) 0x55);
		pb.writeInt(1);
		int len = pb.getSize();
		pb.setBuffer(buf);
		byte[] header = PacketGenerator.encode_header(len);
		pb.writeBytes(header, 5);
		return len+5;
	}
	/**
	 * Copies the first dataSize bytes of data after opcode 0x61 and a size prefix, so the whole
	 * frame takes dataSize plus 10 bytes.
	 */
	public static int videoData(byte[] buf, byte[] data, int dataSize) {
		PacketBuffer pb = new PacketBuffer();
		pb.setBuffer(buf, 5);
		pb.writeByte((byte) 0x61);
		pb.writeInt(dataSize);
		pb.writeBytes(data, dataSize);
		int len = pb.getSize();
		pb.setBuffer(buf);
		byte[] header = PacketGenerator.encode_header(len);
		pb.writeBytes(header, 5);
		return len+5;
	}
	/**
	 * Same layout as videoData, with opcode 0x62.
	 */
	public static int audioData(byte[] buf, byte[] data, int dataSize) {
		PacketBuffer pb = new PacketBuffer();
		pb.setBuffer(buf, 5);
		pb.writeByte((byte) 0x62);
		pb.writeInt(dataSize);
		pb.writeBytes(data, dataSize);
		int len = pb.getSize();
		pb.setBuffer(buf);
		byte[] header = PacketGenerator.encode_header(len);
		pb.writeBytes(header, 5);
		return len+5;
	}
}
