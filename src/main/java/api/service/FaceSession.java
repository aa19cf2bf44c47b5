/*
 * Drives one session with the core engine singleton: startNewSession sends a JSON config built
 * from the transaction response and device settings, processFrame feeds camera frames, abort asks
 * the engine to stop, and addDataToPackage and finalizePackage work on the result package. Each
 * engine call is skipped when LicenseManager reports the engine missing, and the method then
 * returns null. Responses from start, frame and abort pass through updateStatus, which refreshes
 * the failed and resultAvailable flags that isFailed and hasResult read. The package calls and
 * close leave those flags alone. Logged responses are cut to their first 3000 characters.
 */
package api.service;

import java.nio.ByteBuffer;

import metadata.MetadataWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session with the core engine: starts it, processes frames and builds the result package.
 */
public final class FaceSession implements FaceSessionApi {
    /**
     * Recomputed from each non-null start, frame or abort response; true only while the last such
     * response maps to code 5.
     */
    private boolean failed;
    /**
     * True after a frame or abort response maps to 1 or 3; startNewSession resets it to false
     * unless its parameters fail to build.
     */
    private boolean resultAvailable;
    /**
     * Only close sets this, and within this class only isClosed reads it.
     */
    private boolean closed;

    /**
     * A null response keeps both flags as they were.
     */
    private void updateStatus(CoreResponse result) {
        if (result == null) {
            return;
        }
        int statusCode = StatusMapper.mapStatus(result.status);
        // Both flags come from the same mapped code, so a code of 5 also clears resultAvailable,
        // and a code of 1 or 3 also clears failed.
        failed = statusCode == 5;
        resultAvailable = statusCode == 1 || statusCode == 3;
    }

    /**
     * Asks the core engine to abort the current session.
     *
     * @return the core response, or null if the engine is missing
     */
    public final CoreResponse abort() {
        com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("abort session");
        // Abort sends no frame; it reuses the ordinary Process command with an abortSession flag
        // in its JSON parameters.
        String params = "{\"abortSession\": true}";
        CoreResponse result = null;
        if (!LicenseManager.isEngineMissing()) {
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("params: %s", params));
            long start = System.currentTimeMillis();
            result = CoreEngine.getInstance().process(null, CoreCommand.Process, null, params);
            long processTime = System.currentTimeMillis() - start;
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("Core process time %s ms", processTime));
            // A response whose text exceeds 3000 characters is logged truncated to that length;
            // shorter ones are logged whole.
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("Result abort session: %s",
                    result != null && result.toString().length() > 3000
                            ? result.toString().substring(0, 3000) : result));
        }
        // Runs even when the engine is missing; with a null result it changes nothing.
        updateStatus(result);
        return result;
    }


    /**
     * Processes a single video frame.
     *
     * @param frame     byte buffer containing the frame image
     * @param frameParams string containing a JSON object with frame properties
     * @return the core response, or null if the engine is missing
     */
    public final CoreResponse processFrame(ByteBuffer frame, String frameParams) {
        // The whole backing array is sent, regardless of the buffer's position and limit.
        byte[] frameBuffer = frame.array();
        CoreResponse result = null;
        if (!LicenseManager.isEngineMissing()) {

            // Pads a local copy with trailing zero bytes up to the next multiple of 4, e.g. 10
            // bytes: 10 % 4 = 2, so 2 zero bytes are added for 12. The caller's buffer is left as
            // it was.
            if (frameBuffer != null && frameBuffer.length % 4 != 0) {
                com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("Frame buffer length is not a multiple of 4");
                ByteBuffer buff = ByteBuffer.wrap(new byte[frameBuffer.length + (4 - frameBuffer.length % 4)]);
                buff.put(frameBuffer);
                frameBuffer = buff.array();
            }

            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("Frame params: %s", frameParams));
            long startTime = System.currentTimeMillis();
            // The frame parameters go to the engine unchanged as its JSON parameter string.
            result = CoreEngine.getInstance().process(null, CoreCommand.Process, frameBuffer, frameParams);
            long coreProcessTime = System.currentTimeMillis() - startTime;
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("Performance: Core process time %s ms", coreProcessTime));
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("Result: %s", result != null && result.toString().length() > 3000 ? result.toString().substring(0, 3000) : result));
        }
        // Afterwards hasResult and isFailed reflect this frame's response, or the last non-null
        // one if this call got null.
        updateStatus(result);
        return result;
    }

    /**
     * Starts a new session.
     *
     * @param startModel    response from create session request
     * @param scenario      scenario id; 0 is not valid
     * @param deviceConfig  frame, camera and timeout settings for the session
     * @return the core response, or null if the engine is missing or the parameters cannot be built
     */
    public final CoreResponse startNewSession(TransactionResponse startModel, int scenario, DetectionRequest deviceConfig) {
        CoreResponse result = null;
        if (!LicenseManager.isEngineMissing()) {
            JSONObject params = new JSONObject();
            try {
                // Without a start model the parameters begin as an empty object; with one, its
                // response text must parse as a JSON object or the catch below ends the start.
                if (startModel != null)
                    params = new JSONObject(startModel.response);
                // Config and metadata objects already in the response are kept and extended; keys
                // set here overwrite same-named keys from the response.
                JSONObject config = params.optJSONObject("config");
                if (config == null) {
                    config = new JSONObject();
                    params.put("config", config);
                }
                // The engine gets a zero-based index, e.g. scenario 3 becomes 2. A scenario of 0
                // makes toIndex throw NullPointerException, which this catch does not handle, so
                // it leaves the method.
                config.put("scenario", ScenarioUtils.toIndex(scenario));
                config.put("frameWidth", deviceConfig.getPreviewWidth());
                config.put("frameHeight", deviceConfig.getPreviewHeight());
                config.put("fov", deviceConfig.getFov());
                config.put("focalLength", deviceConfig.getFocalLength());
                // Channel count and debug output are fixed values, not taken from the device
                // config.
                config.put("numChannels", 3);
                config.put("rotationAngle", deviceConfig.getRotation());
                config.put("debugOutput", true);
                // Optional settings are written only when set, so any value the start model
                // already carries for them stays.
                if (deviceConfig.getMinBrightness() != null)
                    config.put("minBrightness", deviceConfig.getMinBrightness());
                if (deviceConfig.getMinHoldStillFraction() != null)
                    config.put("minHoldStillFraction", deviceConfig.getMinHoldStillFraction());
                if (deviceConfig.getMessageQueueSize() != null)
                    config.put("messageQueueSize", deviceConfig.getMessageQueueSize());
                // Timeouts are scaled by 1000 and truncated to int for the millisecond keys, e.g.
                // a value of 2.5 becomes 2500.
                if (deviceConfig.getHoldStillTimeout() != null)
                    config.put("holdStillNormalTimeoutMs", (int) (deviceConfig.getHoldStillTimeout() * 1000));
                if (deviceConfig.getNormalTimeout() != null)
                    config.put("normalTimeoutMs", (int) (deviceConfig.getNormalTimeout() * 1000));
                JSONObject metadata = params.optJSONObject("metadata");
                if (metadata == null) {
                    metadata = new JSONObject();
                    params.put("metadata", metadata);
                }
                // The metadata object is already attached to params, so whatever MetadataWriter
                // writes into it goes out with the request.
                int mode = com.ralnevio.facesdk.SdkCore.getInstance().mode;
                MetadataWriter.fill(deviceConfig.getDeviceInfo(), deviceConfig.getAppVersion(), metadata, mode);
            } catch (JSONException e) {
                com.ralnevio.facesdk.SdkCore.getInstance().logger.error(e);
                // No session starts without its parameters; the caller sees the start fail.
                return null;
            }

            String paramsStr = params.toString();
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("Start new session with: " + paramsStr);
            // Sent with the StartNewSession command and no frame data, after the full parameter
            // string, metadata included, has been logged.
            result = CoreEngine.getInstance().process(null, CoreCommand.StartNewSession, null, paramsStr);
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("Start new session result: " + result);
        }
        updateStatus(result);
        // failed follows the start response, but resultAvailable is forced false here, so a fresh
        // session reports no result until a later frame or abort response.
        resultAvailable = false;
        return result;
    }

    /**
     * Sends the data as the package entry named processingVideo with its byte length, 0 for null
     * data; unlike start, frame and abort, the response does not update the status flags.
     */
    public final CoreResponse addDataToPackage(byte[] data) {
        com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("core add data to package");
        CoreResponse result = null;
        if (!LicenseManager.isEngineMissing()) {
            JSONObject params = new JSONObject();
            try {
                params.put("dataName", "processingVideo");
                params.put("sizeBytes", data != null ? data.length : 0);
            } catch (JSONException e) {
                com.ralnevio.facesdk.SdkCore.getInstance().logger.error(e);
            }
            long startTime = System.currentTimeMillis();
            result = CoreEngine.getInstance().process(null, CoreCommand.AddDataToPackage, data, params.toString());
            long coreProcessTime = System.currentTimeMillis() - startTime;
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("Core process time %s ms", coreProcessTime));
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("Result add data to package: %s", result != null && result.toString().length() > 3000 ? result.toString().substring(0, 3000) : result));
        }

        return result;
    }

    /**
     * Sends FinalizePackage with neither data nor parameters and returns the engine's response
     * without touching the status flags.
     */
    public final CoreResponse finalizePackage() {
        com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("core finalize package");
        CoreResponse result = null;
        if (!LicenseManager.isEngineMissing()) {
            long startTime = System.currentTimeMillis();
            result = CoreEngine.getInstance().process(null, CoreCommand.FinalizePackage, null, null);
            long coreProcessTime = System.currentTimeMillis() - startTime;
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("Core process time %s ms", coreProcessTime));
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug(String.format("Result finalize package: %s", result != null && result.toString().length() > 3000 ? result.toString().substring(0, 3000) : result));
        }
        return result;
    }

    public final boolean isFailed() {
        return failed;
    }

    public final boolean hasResult() {
        return resultAvailable;
    }

    public final boolean isClosed() {
        return closed;
    }

    /**
     * Marks the session as closed.
     */
    public final void close() {
        // Only sets the flag read by isClosed; the engine calls in this class do not check it and
        // still run after close.
        closed = true;
    }
}
