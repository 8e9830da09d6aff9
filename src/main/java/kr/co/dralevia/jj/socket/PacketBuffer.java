/*
 * Reads and writes bytes, big-endian ints, raw byte runs and UTF-8 strings at a single cursor
 * inside a caller-supplied array, with no bounds checks beyond those array access throws. A
 * generator points it past a header gap, writes the body, measures it with getSize, then rewinds
 * to position 0 to fill in the header.
 */
package kr.co.dralevia.jj.socket;

import java.io.UnsupportedEncodingException;

public class PacketBuffer {
	private byte[] buffer = null;
	/**
	 * Current cursor position; reads and writes both advance it, so it is a position, not a byte
	 * count.
	 */
	private int length;
	/**
	 * Start position that getSize subtracts from the cursor.
	 */
	private int offset = 0;
	public PacketBuffer() {
	}
	public boolean setBuffer(byte[] buf) {
		buffer = buf;
		length = 0;
		return true;
	}
	/**
	 * Starts the cursor at os, for example 5 to leave room for a frame header, and remembers os as
	 * the base for getSize.
	 */
	public boolean setBuffer(byte[] buf, int os) {
		buffer = buf;
		offset = os;
		length = os;
		return true;
	}
	
	public boolean writeByte(byte b) {
		if(buffer == null)
			return false;
		buffer[length] = b;
		length += 1;
		return true;
	}
	public byte readByte() {
		if(buffer == null)
			return 0;
		byte b = buffer[length];
		length += 1;
		return b;
	}
	
	// big-endian
	public boolean writeInt(int i) {
		if(buffer == null)
			return false;
		buffer[length] = (byte) ((i & 0xFF000000) >> 24);
		length += 1;
		buffer[length] = (byte) ((i & 0x00FF0000) >> 16);
		length += 1;
		buffer[length] = (byte) ((i & 0x0000FF00) >>  8);
		length += 1;
		buffer[length] = (byte) ((i & 0x000000FF));
		length += 1;
		return true;
	}
	/**
	 * The shift sign-extends each byte and the mask then removes the extra bits, so bytes 0x00
	 * 0x00 0x0C 0x33 give 3123.
	 */
	public int readInt() {
		int i = 0;
		if(buffer == null)
			return 0;
		i |= ((buffer[length] << 24) & 0xFF000000);
		length += 1;
		i |= ((buffer[length] << 16) & 0x00FF0000);
		length += 1;
		i |= ((buffer[length] <<  8) & 0x0000FF00);
		length += 1;
		i |= (buffer[length] & 0x000000FF);
		length += 1;
		return i;
	}
	
	public boolean writeBytes(byte[] ba , int size) {
		if(buffer == null)
			return false;
		System.arraycopy(ba, 0, buffer, length, size);
		length += size;
		return true;
	}
	public boolean readBytes(byte[] buf, int size) {
		if(buffer == null)
			return false;
		System.arraycopy(buffer, length, buf, 0, size);
		length += size;
		return true;
	}
	/**
	 * Decodes bytesize bytes from the cursor as UTF-8; the cursor moves only if decoding succeeds.
	 */
	public String readString(int bytesize) {
		if(buffer == null)
			return null;
		byte[] buf = new byte[bytesize];
		System.arraycopy(buffer, length, buf, 0, bytesize);
		String retstr = null;
		try {
			retstr = new String(buf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		length += bytesize;
		return retstr;
	}
	public int getSize() {
		return (length-offset);
	}
}
