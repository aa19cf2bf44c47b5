package video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.facesdk.SdkCore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records a capture's preview frames. It writes each frame it is fed, as it comes (NV21), to a
 * file in its folder, and reports that file when stopped.
 */
public final class VideoEncoder {
    /**
     * Hears that a recording ended: how many frames it holds and where it is.
     */
    public interface OnEncodedListener {
        void onEncoded(int frames, String path);
    }

    private final boolean synchronous;
    private final File folder;
    private OnEncodedListener listener;
    private OutputStream output;
    private File file;
    private int frames;
    private int state;

    /**
     * @param synchronous true to report the file within stop(), false to report it afterwards on
     *                    the main thread
     * @param folder      where the recordings go
     */
    public VideoEncoder(Context context, boolean synchronous, String folder) {
        this.synchronous = synchronous;
        this.folder = new File(folder);
    }

    /**
     * How the capture stood when the recording ended: 0 running or done, 1 closed by the user, 2
     * timed out, 3 interrupted.
     */
    public int getState() {
        return state;
    }

    /**
     * Opens a new file; frames fed from now on go to it.
     */
    public void start(OnEncodedListener listener) {
        this.listener = listener;
        folder.mkdirs();
        file = new File(folder, "video_" + System.currentTimeMillis() + ".nv21");
        try {
            output = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            SdkCore.getInstance().logger.error(e);
        }
    }

    public void addFrame(byte[] frame) {
        if (output == null) {
            return;
        }
        try {
            output.write(frame);
            frames++;
        } catch (IOException e) {
            SdkCore.getInstance().logger.error(e);
        }
    }

    /**
     * Closes the file and reports it, keeping the capture's state; a second call does nothing.
     */
    public void stop(int state) {
        if (output == null) {
            return;
        }
        this.state = state;
        try {
            output.close();
        } catch (IOException e) {
            SdkCore.getInstance().logger.error(e);
        }
        output = null;
        final int count = frames;
        final String path = file.getPath();
        if (synchronous) {
            listener.onEncoded(count, path);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> listener.onEncoded(count, path));
        }
    }

    /**
     * Closes the file and deletes it, reporting nothing.
     */
    public void cancel() {
        if (output == null) {
            return;
        }
        try {
            output.close();
        } catch (IOException e) {
            SdkCore.getInstance().logger.error(e);
        }
        output = null;
        file.delete();
    }
}
