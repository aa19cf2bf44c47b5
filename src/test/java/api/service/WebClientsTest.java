package api.service;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.images.ImageInput;
import enums.RequestErrorCode;
import errors.RequestException;
import params.DetectFacesRequest;
import service.FaceWebService;
import utils.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // errorRules shows that without this permission nothing is sent and code 6 comes back.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // The capture screen sets it in the program.
        ContextHolder.setContext(app);
    }

    private static DetectClient detectClient(String url) {
        PendingRequest config = new PendingRequest(url);
        config.setOptions(new SessionSettings());
        return new DetectClient(config, 0);
    }

    private static MatchClient matchClient(String url) {
        RequestHolder config = new RequestHolder(url);
        config.options = new SessionSettings();
        return new MatchClient(config, 0);
    }

    @Test
    public void transactionUploadReachesServiceTellsListenerAndDeletesFile() throws Exception {
        try (FaceWebService service = new FaceWebService()) {
            File video = File.createTempFile("video", ".mp4");
            Files.write(video.toPath(), new byte[]{1, 2, 3, 4, 5});
            BlockingQueue<String> calls = new LinkedBlockingQueue<>();
            FaceSessionBuilder builder = new FaceSessionBuilder(service.url());
            builder.setListener((transactionId, success) -> calls.add(transactionId + " " + success));
            LivenessVideoUploader uploader = builder.build();

            // The missing file is queued first, so if it were sent or reported, it would show up
            // before tx1.
            uploader.upload(new File(video.getParent(), "missing.mp4"), 0, true, "tx0", null, 1);
            uploader.upload(video, 0, true, "tx1", null, 1);

            // The upload reports from another thread, so poll waits up to 10 seconds for it.
            assertEquals("tx1 true", calls.poll(10, SECONDS));
            assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, service.upload("tx1"));
            // After a successful upload the local file is gone.
            assertFalse(video.exists());
            // The missing file sent nothing and told nobody.
            assertEquals(1, service.requests());
            // A short wait that must find no second report.
            assertNull(calls.poll(300, MILLISECONDS));
        }
    }

    @Test
    public void errorRules() throws Exception {
        String url;
        DetectClient detect;
        try (FaceWebService service = new FaceWebService()) {
            url = service.url();
            detect = detectClient(url);
            MatchClient match = matchClient(url);

            // 1: unreadable JSON, an error only when errors are checked.
            assertEquals(1, detect.parseResponse(200, "not json", true).getCode());
            // With checking off, the same unreadable body gives null instead of an error.
            assertNull(detect.parseResponse(200, "not json", false));
            // 3: an empty body, whatever the status.
            assertEquals(3, detect.parseResponse(204, "", true).getCode());
            // 7: no "code", checked before any service error; the message is the whole answer.
            CodedException format = match.parseResponse(400, "{\"message\":\"x\"}", true);
            assertEquals(7, format.getCode());
            assertEquals("{\"message\":\"x\"}", format.getMessage());
            // 2: a match answer without results is error 11; a nonzero code replaces it.
            CodedException noResults = match.parseResponse(200, "{\"code\":0}", true);
            assertEquals(2, noResults.getCode());
            // The outer code 2 wraps a MatchServiceException whose own code, 11, marks the missing
            // results.
            assertEquals(11, ((MatchServiceException) noResults.getInnerException()).getErrorCode());
            // Through match(), the coded error arrives as the cause of the result's exception.
            CodedException refused = (CodedException) match.match(new ImageInput(Collections.singletonList("eA==")))
                    .getException().getCause();
            assertEquals(2, refused.getCode());
            assertEquals(2, ((MatchServiceException) refused.getInnerException()).getErrorCode());
            // 2 through the detect client: the service cannot read the image.
            CodedException unreadable = (CodedException) detect.detect(new DetectFacesRequest("eA==", null, null, null))
                    .getException().getCause();
            assertEquals(2, unreadable.getCode());
            assertTrue(unreadable.getInnerException() instanceof RequestException);
            // 4: any other status, the body as message.
            ServiceResponse notFound = detect.sendRequest("GET", url + "/api/none", Collections.emptyMap(), null, true);
            assertEquals(4, notFound.error.getCode());
            assertEquals(404, notFound.statusCode);
            assertEquals(notFound.body, notFound.error.getMessage());

            // 6: without the INTERNET permission nothing is sent.
            int sent = service.requests();
            shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
            ServiceResponse denied = detect.sendRequest("POST", url + "/api/detect", Collections.emptyMap(), new byte[1], true);
            assertEquals(6, denied.error.getCode());
            assertNull(denied.body);
            assertEquals(sent, service.requests());
            // Granted again so the call after the service closes fails in transport, not on the
            // permission.
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        }
        // 5: the service is gone; the transport failure is kept as the inner exception.
        ServiceResponse down = detect.sendRequest("POST", url + "/api/detect", Collections.emptyMap(), new byte[1], true);
        assertEquals(5, down.error.getCode());
        // No HTTP answer was received, so the status stays 0.
        assertEquals(0, down.statusCode);
        assertTrue(down.error.getInnerException() instanceof HttpRequest.HttpRequestException);
    }

    @Test
    public void requestThatCannotBeWrittenComesBackWithoutBeingSent() throws Exception {
        try (FaceWebService service = new FaceWebService()) {
            // A null request cannot be written: detect yields REQUEST_FAILED, match yields an
            // exception, and the service counts no request.
            assertEquals(RequestErrorCode.REQUEST_FAILED,
                    detectClient(service.url()).detect(null).getException().getErrorCode());
            assertTrue(matchClient(service.url()).match(null).getException() != null);
            assertEquals(0, service.requests());
        }
    }
}
