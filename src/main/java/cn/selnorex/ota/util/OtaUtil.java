package cn.selnorex.ota.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads what the band needs to know about a firmware image before an update.
 */
public class OtaUtil {

    /**
     * Flash sector size of the band.
     */
    private static final int SECTOR_SIZE = 4096;

    /**
     * The image's load address (its first four bytes, little-endian, as the image holds it) and
     * the number of flash sectors it fills, in five bytes: address[0..3], sectors[4]. A file that
     * cannot be read gives an empty array.
     */
    public static byte[] getAddressSectorCount(String path) {
        File file = new File(path);
        byte[] result = new byte[5];
        try (FileInputStream in = new FileInputStream(file)) {
            if (in.read(result, 0, 4) != 4) {
                return new byte[0];
            }
        } catch (IOException e) {
            return new byte[0];
        }
        result[4] = (byte) ((file.length() + SECTOR_SIZE - 1) / SECTOR_SIZE);
        return result;
    }
}
