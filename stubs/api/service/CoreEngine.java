/*
 * STAND-IN for the core engine, the SDK's native face library, which these machines lack. It keeps
 * one session in memory and answers each command from what it is given:
 * - SetLicense always refuses (FACER_NO_LICENSE). Without a licence every other command answers
 *   that error too; only a test's or a try's own call to setLicensedForTrial lifts the check.
 * - StartNewSession: two ovals (normal, near) centred on the axes that the capture screens map them
 *   by: the frame's own for a rotation of 90 degrees either way (portrait), swapped for 0 or 180
 *   (landscape); and 8 sectors for the liveness scenarios (modes 1 and 3, config "scenario" 0 and
 *   2), 0 for the others.
 * - Process, per frame (its luma plane, or all its bytes when shorter): darker on average than
 *   config "minBrightness" (default 40) is low brightness; no pixels brighter than that mean + 32,
 *   or a mean difference above 8 from the previous frame, is fit the face (follow the arrow in
 *   the near stage); else hold still, until "messageQueueSize" (default 3) frames held finish a
 *   step. Face capture is then done; liveness moves to the near stage with a target sector (the
 *   mean brightness mod 8), then a second one on the other side, then is done. Past
 *   "normalTimeoutMs" (default 30 s; on the Android clock) from its start, the session times
 *   out; params {"abortSession": true} abort it. The box around the bright pixels, on the ovals'
 *   axes, is the face's "bounds".
 * - AddDataToPackage keeps the data under its "dataName"; FinalizePackage answers a zip of the
 *   start params, the last frame and the data kept, with the last frame's luma plane as a Base64 PNG image.
 */
package api.service;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import enums.FaceCoreError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class CoreEngine {
    private static final CoreEngine INSTANCE = new CoreEngine();
    private static boolean missing;
    private static boolean licensed;
    /**
     * The session's time limit when its config gives no "normalTimeoutMs".
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;

    private JSONObject config;
    private String startParams;
    private long startTime;
    private String state;
    /**
     * Whether the ovals and face boxes stand on the frame's axes swapped (landscape).
     */
    private boolean swapped;
    private int stage;
    private int held;
    private int passed;
    private int targetSector;
    private byte[] lastFrame;
    private final Map<String, byte[]> packageData = new LinkedHashMap<>();

    /**
     * Null when the engine is missing.
     */
    public static CoreEngine getInstance() {
        return missing ? null : INSTANCE;
    }

    /**
     * For tests and tries: true makes the engine missing, as when its library does not load.
     */
    public static void setMissing(boolean value) {
        missing = value;
    }

    /**
     * For tests and tries only: marks the engine licensed (or not) without a licence.
     */
    public static void setLicensedForTrial(boolean value) {
        licensed = value;
    }

    public synchronized CoreResponse process(Context context, CoreCommand command, byte[] data, String params) {
        try {
            if (command == CoreCommand.SetLicense) {
                JSONObject header = new JSONObject(params);
                return error(FaceCoreError.FACER_NO_LICENSE, "License refused for " + header.getJSONObject("systemInfo").optString("deviceModel"));
            }
            if (!licensed) {
                return error(FaceCoreError.FACER_NO_LICENSE, "No license");
            }
            if (command == CoreCommand.StartNewSession) {
                return start(params);
            }
            if (config == null) {
                return error(FaceCoreError.FACER_IS_NOT_INITIALIZED, "No session");
            }
            if (command == CoreCommand.AddDataToPackage) {
                JSONObject json = new JSONObject(params);
                byte[] bytes = data != null ? data : new byte[0];
                if (json.getInt("sizeBytes") != bytes.length) {
                    return error(FaceCoreError.FACER_COMMAND_PARAMS_READ_ERROR, "sizeBytes is not the data's size");
                }
                packageData.put(json.getString("dataName"), bytes);
                return answer("Ok", new JSONObject().put("status", "Ok"), null);
            }
            if (command == CoreCommand.FinalizePackage) {
                return finalizePackage();
            }
            if (params != null && new JSONObject(params).optBoolean("abortSession")) {
                state = "Aborted";
            } else if (data == null) {
                return error(FaceCoreError.FACER_COMMAND_PARAMS_READ_ERROR, "No frame");
            } else if (state.equals("InProgress")) {
                return frame(data);
            }
            return answer(state, new JSONObject().put("status", state), null);
        } catch (JSONException | IOException e) {
            return error(FaceCoreError.FACER_COMMAND_PARAMS_READ_ERROR, e.getMessage());
        }
    }

    private CoreResponse start(String params) throws JSONException {
        JSONObject json = new JSONObject(params);
        config = json.getJSONObject("config");
        startParams = params;
        startTime = SystemClock.elapsedRealtime();
        state = "InProgress";
        stage = held = passed = targetSector = 0;
        lastFrame = null;
        packageData.clear();
        swapped = Math.abs(config.optInt("rotationAngle")) != 90;
        int width = swapped ? config.getInt("frameHeight") : config.getInt("frameWidth");
        int height = swapped ? config.getInt("frameWidth") : config.getInt("frameHeight");
        JSONArray ovals = new JSONArray();
        for (double scale : new double[]{1, 1.5}) {
            ovals.put(new JSONObject()
                    .put("center", new JSONObject().put("x", width / 2.0).put("y", height / 2.0))
                    .put("size", new JSONObject().put("x", width * 0.2 * scale).put("y", height * 0.15 * scale)));
        }
        return answer("Ok", new JSONObject().put("ovals", ovals).put("sectors", isLiveness() ? 8 : 0), null);
    }

    private boolean isLiveness() {
        int scenario = config.optInt("scenario");
        return scenario == 0 || scenario == 2;
    }

    private CoreResponse frame(byte[] frame) throws JSONException {
        byte[] previous = lastFrame;
        lastFrame = frame;
        int timeout = config.optInt("normalTimeoutMs", DEFAULT_TIMEOUT_MS);
        if (timeout > 0 && SystemClock.elapsedRealtime() - startTime > timeout) {
            state = "Timeout";
            return answer(state, new JSONObject().put("status", state), null);
        }
        int width = config.optInt("frameWidth");
        int height = config.optInt("frameHeight");
        boolean plane = width * height > 0 && width * height <= frame.length;
        int n = plane ? width * height : frame.length;
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += frame[i] & 0xFF;
        }
        int brightness = n == 0 ? 0 : (int) (sum / n);
        JSONObject bounds = plane ? brightArea(frame, width, height, brightness + 32, swapped) : null;
        long difference = 0;
        if (previous != null && previous.length == frame.length) {
            for (int i = 0; i < n; i++) {
                difference += Math.abs((previous[i] & 0xFF) - (frame[i] & 0xFF));
            }
        }
        boolean moving = previous == null || previous.length != frame.length || difference > 8L * n;
        int needed = config.optInt("messageQueueSize", 3);
        FaceMessage message;
        if (brightness < config.optDouble("minBrightness", 40)) {
            held = 0;
            message = FaceMessage.eFL_Message_lowBrightness;
        } else if (bounds == null || moving) {
            held = 0;
            message = stage == 0 ? FaceMessage.eFL_Message_FitFaceIntoOval : FaceMessage.eFL_Message_FollowTheArrow;
        } else if (++held < needed) {
            message = FaceMessage.eFL_Message_HoldStill;
        } else {
            held = 0;
            if (!isLiveness() || (stage == 1 && ++passed == 2)) {
                state = "Ok";
                message = FaceMessage.eFL_Message_Processing;
            } else {
                targetSector = stage == 0 ? brightness % 8 : (targetSector + 4) % 8;
                stage = 1;
                message = FaceMessage.eFL_Message_FollowTheArrow;
            }
        }
        JSONObject body = new JSONObject().put("status", state).put("stage", stage)
                .put("sectorIndex", targetSector).put("message", message.ordinal())
                .put("score", (double) held / needed).put("count", targetSector).put("bounds", bounds);
        if (stage == 1) {
            body.put("sectors", new JSONArray().put(new JSONObject().put("index", targetSector)));
        }
        return answer(state, body, null);
    }

    /**
     * The box around the luma pixels brighter than the threshold, or null when none is; x and y
     * change places when swapped.
     */
    private static JSONObject brightArea(byte[] frame, int width, int height, int threshold, boolean swapped) throws JSONException {
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((frame[y * width + x] & 0xFF) > threshold) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        return right < 0 ? null : new JSONObject().put(swapped ? "top" : "left", left).put(swapped ? "left" : "top", top)
                .put(swapped ? "bottom" : "right", right).put(swapped ? "right" : "bottom", bottom);
    }

    private CoreResponse finalizePackage() throws JSONException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("session.json"));
            zip.write(startParams.getBytes("UTF-8"));
            if (lastFrame != null) {
                zip.putNextEntry(new ZipEntry("frame"));
                zip.write(lastFrame);
            }
            for (Map.Entry<String, byte[]> entry : packageData.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        }
        JSONObject body = new JSONObject().put("status", "Ok").put("contentType", "application/zip");
        if (lastFrame != null) {
            body.put("images", new JSONArray().put(Base64.encodeToString(image(lastFrame), Base64.NO_WRAP)));
        }
        return answer("Ok", body, bytes.toByteArray());
    }

    /**
     * The frame's luma plane as a grey PNG; the frame's own bytes when its size is unknown.
     */
    private byte[] image(byte[] frame) throws IOException {
        int width = config.optInt("frameWidth");
        int height = config.optInt("frameHeight");
        if (width * height == 0 || width * height > frame.length) {
            return frame;
        }
        BufferedImage grey = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        grey.getRaster().setDataElements(0, 0, width, height, java.util.Arrays.copyOf(frame, width * height));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(grey, "png", png);
        return png.toByteArray();
    }

    private static CoreResponse answer(String status, JSONObject body, byte[] image) {
        return new CoreResponse(status, 0, body.toString(), image);
    }

    private static CoreResponse error(FaceCoreError error, String message) {
        String body;
        try {
            body = new JSONObject().put("status", "Error").put("error", message).toString();
        } catch (JSONException e) {
            body = null;
        }
        return new CoreResponse("Error", error.ordinal(), body, null);
    }
}
