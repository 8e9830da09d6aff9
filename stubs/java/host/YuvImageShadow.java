/*
 * The Robolectric host's part for the camera: Robolectric has no JPEG encoder behind
 * YuvImage.compressToJpeg, which a device has. This shadow converts the NV21 frame to RGB and
 * compresses it with the host's Bitmap (under native graphics), as the device would.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class YuvImageShadow {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        if (real.getYuvFormat() != ImageFormat.NV21) return false;
        byte[] yuv = real.getYuvData();
        int w = real.getWidth(), h = real.getHeight();
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = yuv[y * w + x] & 0xff;
                int uv = w * h + (y / 2) * w + (x / 2) * 2;
                int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
                argb[y * w + x] = 0xff000000 | clamp(lum + 1.402f * v) << 16
                        | clamp(lum - 0.344f * u - 0.714f * v) << 8 | clamp(lum + 1.772f * u);
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        Bitmap part = Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height());
        return part.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float c) {
        return Math.max(0, Math.min(255, Math.round(c)));
    }
}
