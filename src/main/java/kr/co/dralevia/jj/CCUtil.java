package kr.co.dralevia.jj;

import java.nio.charset.Charset;

public class CCUtil {
    // camera preview size and the JPEG quality of the frames sent to the room
    public static int video_width = 320;
    public static int video_height = 240;
    public static int video_quality = 50;

    // the server reads strings as UTF-8, like PacketBuffer.readString
    public static byte[] stringToBytes(String s) {
        return s.getBytes(Charset.forName("UTF-8"));
    }
}
