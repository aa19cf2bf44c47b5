package utils;

import com.ralnevio.facesdk.SdkCore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The whole content of the file, or null when it cannot be read.
     */
    public static byte[] readBytes(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            SdkCore.getInstance().logger.error(e);
            return null;
        }
    }
}
