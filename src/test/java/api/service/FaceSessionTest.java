/*
 * Tests FaceSession against CoreEngine, whose license and presence are switched by static flags.
 * The @Before method turns the trial license on and the @After method clears both flags, so each
 * test starts licensed with the engine present. A session is started with a scenario and a small
 * DetectionRequest, then fed NV21 frames through processFrame. Answers are read with
 * ResponseParser, and the result, package and failure flags are checked on the session. Further
 * tests cover licensing through LicenseManager, frame padding, a scenario that throws, and how an
 * unlicensed start maps through CoreResponseParser.
 */
package api.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.provider.Settings;
import android.util.Base64;

import api.license.LicenseInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class FaceSessionTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own session.
     */
    private final FaceSession session = ClientFactory.create();

    @Before
    public void licenseForTest() {
        CoreEngine.setLicensedForTrial(true);
    }

    @After
    public void reset() {
        CoreEngine.setMissing(false);
        CoreEngine.setLicensedForTrial(false);
    }

    /** An 8x8 NV21 frame: grey with a bright 4x4 square in the middle. */
    private static ByteBuffer face() {
        // 96 bytes is the 64-byte 8x8 luma plane plus the 32-byte interleaved chroma plane that
        // NV21 needs (8*8/2).
        byte[] frame = new byte[96];
        Arrays.fill(frame, (byte) 60);
        for (int y = 2; y < 6; y++) {
            // Rows 2 to 5, columns 2 to 5 of the luma plane; for example, row 2 fills bytes 18 to
            // 21.
            Arrays.fill(frame, y * 8 + 2, y * 8 + 6, (byte) 200);
        }
        return ByteBuffer.wrap(frame);
    }

    private static DetectionRequest request() {
        DetectionRequest request = new DetectionRequest();
        request.setPreviewWidth(8);
        request.setPreviewHeight(8);
        request.setMessageQueueSize(2);
        return request;
    }

    private CoreResponse start(int scenario) {
        return session.startNewSession(null, scenario, request());
    }

    @Test
    public void startAnswersTheOvalsOfTheTurnedFrame() {
        DetectionRequest request = request();
        request.setPreviewWidth(640);
        request.setPreviewHeight(480);
        // With the rotation set, the test expects the first oval centred at 320,240, the middle of
        // the 640x480 preview, with size 128x72, and the second oval 192 wide.
        request.setRotation(90);
        CoreResponse response = session.startNewSession(null, 1, request);
        assertEquals(1, StatusMapper.mapStatus(response.status));
        DetectionResult result = ResponseParser.parseDetection(response.body);
        assertEquals(8, result.sectors);
        assertEquals(new PointF(320, 240), result.ovals.get(0).center);
        assertEquals(new PointF(128, 72), result.ovals.get(0).size);
        assertEquals(192f, result.ovals.get(1).size.x, 0.01f);
        assertFalse(session.hasResult());
    }

    @Test
    public void livenessFramesGoThroughBothStagesUntilAResult() {
        start(1);
        List<String> seen = new ArrayList<>();
        // An all-zero frame is dark, so the first answer is the low-brightness message, kept by
        // its name.
        seen.add(ResponseParser.parseResponse(session.processFrame(ByteBuffer.wrap(new byte[96]), "{}").body).message.name());
        while (!session.hasResult()) {
            ParsedResponse response = ResponseParser.parseResponse(session.processFrame(face(), "{}").body);
            // Each entry is the code, the stage ordinal, the sector index and the message ordinal,
            // so the expected list reads stage by stage.
            seen.add(response.code + " " + response.stage.ordinal() + " " + response.sectorIndex + " " + response.message.ordinal());
        }
        // FitFace, HoldStill, then Near with target 7 (brightness 95 % 8), then target 3, then done.
        assertEquals(Arrays.asList("eFL_Message_lowBrightness", "2 0 0 1", "2 0 0 6", "2 1 7 2", "2 1 7 6",
                "2 1 3 2", "2 1 3 6", "1 1 3 5"), seen);
        assertFalse(session.isFailed());
    }

    @Test
    public void packageHoldsTheFrameAndTheAddedData() throws Exception {
        start(2);
        // Scenario 2 is expected to reach a result within these three face frames, which the next
        // line asserts.
        for (int i = 0; i < 3; i++) {
            session.processFrame(face(), "{}");
        }
        assertTrue(session.hasResult());
        assertEquals("Ok", session.addDataToPackage(new byte[]{7, 8}).status);
        CoreResponse response = session.finalizePackage();
        ParsedResponse parsed = ResponseParser.parseResponse(response.body);
        assertEquals("application/zip", parsed.contentType);
        byte[] png = Base64.decode(parsed.images[0], Base64.DEFAULT);
        // The first image decodes to a PNG 8 pixels wide, the preview width set in request().
        assertEquals(8, android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        List<String> entries = new ArrayList<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.image));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            entries.add(entry.getName());
        }
        // Entry names are compared in the zip's own order.
        assertEquals(Arrays.asList("session.json", "frame", "processingVideo"), entries);
    }

    @Test
    public void abortFailsTheSessionAndCloseMarksIt() {
        start(2);
        CoreResponse response = session.abort();
        // abort answers with code 5 and leaves the session failed.
        assertEquals(5, ResponseParser.parseResponse(response.body).code);
        assertTrue(session.isFailed());
        session.close();
        assertTrue(session.isClosed());
    }

    @Test
    public void withoutEngineEveryCallAnswersNullAndFlagsStay() {
        start(2);
        session.abort();
        // From here the engine is missing: every call returns null, and the failed flag set by the
        // abort above stays true.
        CoreEngine.setMissing(true);
        assertNull(start(2));
        assertNull(session.processFrame(face(), "{}"));
        assertNull(session.addDataToPackage(new byte[1]));
        assertNull(session.finalizePackage());
        assertNull(session.abort());
        assertTrue(session.isFailed());
    }

    @Test
    public void licenceIsRefusedAndNotSentWithoutLicenceOrEngine() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Gives the device a known ANDROID_ID before LicenseManager runs.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device");
        // A one-byte license the engine refuses: the status maps to 4 and the code is 5.
        CoreResponse response = LicenseManager.setLicense(context, new LicenseInfo(new byte[]{1}, true), new byte[4]);
        assertEquals(4, StatusMapper.mapStatus(response.status));
        assertEquals(5, response.code);
        // A null license returns null rather than a response.
        assertNull(LicenseManager.setLicense(context, null, new byte[4]));
        CoreEngine.setMissing(true);
        assertNull(LicenseManager.setLicense(context, new LicenseInfo(new byte[]{1}, true), new byte[4]));
    }

    @Test
    public void frameReachesTheEnginePaddedToAMultipleOf4() {
        start(2);
        // Ten bytes are padded with two zeros to 12, the next multiple of 4; the package's first
        // image holds the bytes as the engine got them.
        session.processFrame(ByteBuffer.wrap(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}), "{}");
        String image = ResponseParser.parseResponse(session.finalizePackage().body).images[0];
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 0}, Base64.decode(image, Base64.DEFAULT));
    }

    @Test
    public void scenario0ThrowsBeforeTheEngineIsCalled() {
        start(2);
        session.processFrame(face(), "{}");
        // start(0) must throw before it replaces the running scenario-2 session.
        assertThrows(NullPointerException.class, () -> start(0));
        // A new session would have dropped the frame.
        assertEquals(1, ResponseParser.parseResponse(session.finalizePackage().body).images.length);
    }

    @Test
    public void unlicensedEngineAnswersTheNoLicenceError() {
        // Overrides the trial license turned on in the @Before method, so the engine answers its
        // no-license error.
        CoreEngine.setLicensedForTrial(false);
        CoreResponse response = start(2);
        assertEquals(5, response.code);
        // parseError is protected, so an anonymous subclass replaces it; the test expects the
        // parsed error for the engine's code 5 to carry code 8.
        CoreResponseParser parser = new CoreResponseParser() {
            @Override
            protected Exception parseError(JSONObject errorResponseBody) {
                return null;
            }
        };
        assertEquals(8, parser.parseCoreResponse(response.toString()).error.getCode());
    }
}
