package cn.selnorex.bluetoothsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Pictures for the band's screen.
 */
public class BitmapUtil {

    /**
     * The picture at path, scaled to width x height.
     */
    public static Bitmap load(String path, int width, int height) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The pixels row by row as RGB565, two bytes little-endian each.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[pixels.length * 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int rgb565 = ((p >> 8) & 0xF800) | ((p >> 5) & 0x07E0) | ((p >> 3) & 0x001F);
            bytes[2 * i] = (byte) rgb565;
            bytes[2 * i + 1] = (byte) (rgb565 >> 8);
        }
        return bytes;
    }
}
