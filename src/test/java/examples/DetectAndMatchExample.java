/*
 * Encodes each image named in the "images" system property as Base64, asks a session on a local
 * FaceWebService to detect faces in each one, then matches all of them together and prints every
 * answer. Each call resets done, its callback sets it, and waitForAnswer blocks until then, so the
 * calls run one after another.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.images.ImageInput;
import api.recognition.ComparedPair;
import api.service.SessionConfig;
import api.service.SessionFactory;
import params.DetectFacesRequest;
import service.FaceWebService;
import utils.ContextHolder;

/**
 * What a caller does: detect the faces in two images and match them, against the stand-in face
 * service. Run: mvn -q test -Dtest=DetectAndMatchExample -Dimages=first.png,second.png
 */
@RunWith(RobolectricTestRunner.class)
public class DetectAndMatchExample {
    /**
     * Set by each callback; it is read only by waitForAnswer.
     */
    private boolean done;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ContextHolder.setContext(app);
        List<String> images = new ArrayList<>();
        // The property is a comma-separated list of file paths.
        for (String path : System.getProperty("images", "").split(",")) {
            images.add(Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(path))));
        }

        // Try-with-resources stops the local server once the matching is done.
        try (FaceWebService service = new FaceWebService()) {
            SessionConfig session = SessionFactory.createSession(service.url(), null, null);
            for (String image : images) {
                done = false;
                session.startLivenessCheck(new DetectFacesRequest(image, null, null, null), result -> {
                    System.out.println("faces: " + result.getFaces() + ", error: " + result.getException());
                    done = true;
                });
                waitForAnswer();
            }
            done = false;
            // Pairs come back holding the encoded strings, so indexOf plus one gives each image's
            // position from 1; duplicate images all get the first position.
            session.onSessionResult(new ImageInput(images), result -> {
                if (result.getException() != null) System.out.println("match error: " + result.getException().getMessage());
                else for (ComparedPair pair : result.getResults())
                    System.out.println("similarity of images " + (images.indexOf(pair.getFirst()) + 1) + " and "
                            + (images.indexOf(pair.getSecond()) + 1) + ": " + pair.getSimilarity());
                done = true;
            });
            waitForAnswer();
        }
    }

    /**
     * Polls every 10 ms and idles the main looper each time, so work queued there can run; there
     * is no time limit.
     */
    private void waitForAnswer() throws InterruptedException {
        while (!done) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
