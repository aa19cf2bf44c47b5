/*
 * Runs SessionConfig and the mode-chosen CoreCallback against a local FaceWebService. It checks
 * detection, matching, a liveness transaction with its verdicts, stored remote requests, and
 * offline mode. Each setUp grants INTERNET, sets the context and starts a fresh service, which
 * tearDown closes. Answers come through callbacks on the main looper, so each check sends a
 * request and then calls await until the callback has stored its value. The static await and png
 * helpers are also used by CoreRequestDispatcherTest.
 */
package api.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.images.ImageInput;
import api.recognition.RecognitionResult;
import config.ModeConfig;
import detectresponse.DetectFacesResponse;
import enums.LivenessErrorCode;
import enums.LivenessStatus;
import enums.LivenessType;
import errors.FailureReason;
import com.ralnevio.facesdk.R;
import model.ProcessingMode;
import params.DetectFacesRequest;
import service.FaceWebService;
import utils.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class SessionConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FaceWebService service;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ContextHolder.setContext(app);
        service = new FaceWebService();
    }

    @After
    public void tearDown() {
        service.close();
    }

    /** Runs the caller's looper until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. Sleeping gives worker threads time to
        // finish, and idling runs what they posted to the main looper. The final assertion fails
        // the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String png(int squareLeft) throws Exception {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        // A 10x20 white square on black, spanning x from squareLeft to squareLeft+9 and y from 10
        // to 29; with squareLeft 5 the face is expected at Rect(5, 10, 15, 30).
        for (int y = 10; y < 30; y++) for (int x = squareLeft; x < squareLeft + 10; x++) image.setRGB(x, y, 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * Builds an upload shaped like a finished capture: a zip holding session.json, which names the
     * transaction, and a 3-byte frame, plus the transaction, the tag and a PNG.
     */
    static RequestPayload capture(String transactionId, String tag, int frameSpread) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("session.json"));
            out.write(("{\"transactionId\":\"" + transactionId + "\"}").getBytes());
            out.putNextEntry(new ZipEntry("frame"));
            // The middle byte is 10 + frameSpread, cast to byte, so 200 wraps to -46; the tests
            // send 200 for a passing verdict and 5 for a refused one.
            out.write(new byte[]{10, (byte) (10 + frameSpread), 20});
        }
        RequestPayload payload = new RequestPayload();
        payload.data = zip.toByteArray();
        payload.contentType = "application/zip";
        payload.transactionId = transactionId;
        payload.tag = tag;
        payload.name = png(5);
        return payload;
    }

    @Test
    public void detectAndMatchAnswerOnCallersLooper() throws Exception {
        SessionConfig session = SessionFactory.createSession(service.url(), null, null);
        AtomicReference<DetectFacesResponse> detected = new AtomicReference<>();
        session.startLivenessCheck(new DetectFacesRequest(png(5), null, null, null), detected::set);
        await(() -> detected.get() != null);
        // The single face found matches the white square drawn by png(5).
        assertEquals(List.of(new Rect(5, 10, 15, 30)), detected.get().getFaces());

        AtomicReference<RecognitionResult> matched = new AtomicReference<>();
        // Three images, two of them the same: the first result is expected to score exactly 1.0
        // and the second, against the shifted square, less.
        session.onSessionResult(new ImageInput(List.of(png(5), png(5), png(25))), matched::set);
        await(() -> matched.get() != null);
        assertEquals(1.0, matched.get().getResults().get(0).getSimilarity(), 1e-9);
        assertTrue(matched.get().getResults().get(1).getSimilarity() < 1.0);

        // Service errors come back inside the answers.
        detected.set(null);
        // An image the service cannot read: the error comes back inside the response object, not
        // as a throw.
        session.startLivenessCheck(new DetectFacesRequest("bm8=", null, null, null), detected::set);
        await(() -> detected.get() != null);
        assertNotNull(detected.get().getException());
        matched.set(null);
        // A lone image also comes back carrying an exception.
        session.onSessionResult(new ImageInput(List.of(png(5))), matched::set);
        await(() -> matched.get() != null);
        assertNotNull(matched.get().getException());
    }

    @Test
    public void livenessTransactionStartsAndItsResultGetsTheVerdict() throws Exception {
        AtomicReference<TransactionResponse> started = new AtomicReference<>();
        ProcessCallback onStart = started::set;
        // The session holds the start callback only weakly; the local onStart keeps it reachable
        // for the whole test.
        SessionConfig session = SessionFactory.createSession(service.url(), null, new WeakReference<>(onStart));
        session.startRequest("tag1", LivenessType.ACTIVE, 35, 1);
        await(() -> started.get() != null);
        String transactionId = started.get().transactionId;
        assertEquals("tx1", transactionId);
        assertEquals("tag1", started.get().tag);

        AtomicReference<FrameResult> results = new AtomicReference<>();
        LivenessListener owner = results::set;
        // Held weakly as well; owner stays in scope until the end of the test.
        session.setOwner(new WeakReference<>(owner));
        session.startDecode(app, capture(transactionId, "tag1", 200));
        await(() -> results.get() != null);
        assertEquals(LivenessStatus.PASSED, results.get().getResult().getStatus());
        assertEquals(transactionId, results.get().getResult().getSessionId());
        assertEquals(1, results.get().getResult().getImages().length);
        assertTrue(results.get().isComplete());
        assertNull(results.get().getFeedbackFlags());

        // A refused verdict leaves room for a retry, with the hints for its reason.
        results.set(null);
        session.startDecode(app, capture(transactionId, "tag1", 5));
        await(() -> results.get() != null);
        assertEquals(LivenessStatus.UNKNOWN, results.get().getResult().getStatus());
        assertEquals(LivenessErrorCode.NOT_PASSED, results.get().getResult().getError().getErrorCode());
        assertEquals(FailureReason.LOW_QUALITY, results.get().getResult().getError().getDetails().getReason());
        assertFalse(results.get().isComplete());
        assertArrayEquals(new int[]{R.string.feedback_capture}, results.get().getFeedbackFlags());

        // The service refuses an unknown transaction: the check is over.
        results.set(null);
        session.startDecode(app, capture("tx9", "tag1", 200));
        await(() -> results.get() != null);
        assertEquals(LivenessErrorCode.API_CALL_FAILED, results.get().getResult().getError().getErrorCode());
        assertEquals(Integer.valueOf(4), results.get().getResult().getCode());
        assertTrue(results.get().isComplete());

        // After clearReferences nothing is delivered.
        results.set(null);
        session.clearReferences();
        session.startDecode(app, capture(transactionId, "tag1", 200));
        // Waits until the service has counted 5 requests (the start plus four decodes), then idles
        // once more so that a late delivery would show.
        await(() -> service.requests() == 5);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(results.get());
    }

    @Test
    public void remoteRequestsStoreAndReadBackOrCarryTheRefusal() throws Exception {
        CoreCallback session = SessionFactory.createSessionForMode(service.url(), new ModeConfig(ProcessingMode.ONLINE), null);
        AtomicReference<ResultMessage> answer = new AtomicReference<>();
        CoreRequest request = new CoreRequest();
        request.name = "greeting";
        // With no body, nothing is stored under the name; the answer carries the service's refusal
        // text and is not dismissable.
        session.onSessionError(request, answer::set);
        await(() -> answer.get() != null);
        assertFalse(answer.get().dismissable);
        assertEquals("Nothing is stored under 'greeting'", answer.get().getMessage());

        answer.set(null);
        // With a body, the request stores it and the answer is dismissable.
        request.body = "{\"text\":\"hi\"}";
        session.onSessionError(request, answer::set);
        await(() -> answer.get() != null);
        assertTrue(answer.get().dismissable);
    }

    @Test
    public void offlineModeAnswersNothingFromTheService() throws Exception {
        CoreCallback local = SessionFactory.createSessionForMode(service.url(), new ModeConfig(ProcessingMode.OFFLINE), null);
        // The OFFLINE mode yields a LocalRecognizer rather than a service-backed session.
        assertTrue(local instanceof LocalRecognizer);
        // called becomes true only if detection answers null, and the error callback would set it
        // back to false; the result must still be true after the extra idle, and the service must
        // have seen no request.
        AtomicReference<Boolean> called = new AtomicReference<>(false);
        ((LocalRecognizer) local).startLivenessCheck(new DetectFacesRequest(png(5), null, null, null), result -> called.set(result == null));
        local.onSessionError(new CoreRequest(), message -> called.set(false));
        await(called::get);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(called.get());
        assertEquals(0, service.requests());
    }
}
