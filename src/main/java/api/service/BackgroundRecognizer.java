/*
 * Runs face detection, matching, remote fetching, image decoding and transactions off the calling
 * thread, then hands each result back through a Handler. Every request builds its worker from a
 * subclass factory, makes a new single-thread executor, and posts the result to the caller's
 * looper, or to the main looper when the caller has none. Detection, matching and fetching report
 * to a listener passed with the call. Decoding and transactions report to the livenessCallback and
 * processCallback fields, read at delivery time.
 */
package api.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.facesdk.SdkCore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.images.ImageInput;
import api.recognition.RecognitionResult;
import detectresponse.DetectFacesResponse;
import enums.LivenessType;
import params.DetectFacesRequest;

abstract class BackgroundRecognizer implements CoreCallback {


    /**
     * Read on the handler thread when a transaction response arrives; if it is null then, the
     * response is dropped without logging.
     */
    @Nullable
    protected ProcessCallback processCallback;

    /**
     * Runs on the handler's looper, so a listener set after startDecode but before delivery still
     * gets the result; a null listener only logs a warning.
     */
    private void deliverLivenessResult(@NonNull final FrameResult result) {
        final LivenessListener callback = livenessCallback;
        if (callback == null) {
            SdkCore.getInstance().logger.warn("Cannot return livenessApiCallback to null");
            return;
        }
        callback.onLivenessResult(result);
    }

    @MainThread
    private void deliverProcessResult(@NonNull final TransactionResponse response) {
        // Copying the field to a local makes the null check and the call see the same listener.
        final ProcessCallback callback = this.processCallback;
        if (callback == null) return;

        callback.onProcessResult(response);
    }

    /**
     * Runs on the worker thread: detect blocks there, and only the finished response crosses to
     * the handler.
     */
    private static void detectAndDeliver(@NonNull final DetectContract detector, @NonNull final DetectFacesRequest request, @NonNull final Handler handler, @Nullable final DetectCallback callback) {
        final DetectFacesResponse result = detector.detect(request);

        handler.post(() -> notifyDetectResult(callback, result));
    }


    private void decodeAndDeliver(@NonNull final RequestPayload payload, @NonNull final FaceParser client, @NonNull final Context context, @NonNull final Handler handler) {
        // A bitmap is decoded only when the payload has a name; the result then carries a
        // one-element array, otherwise null.
        final Bitmap bitmap = payload.name != null
                ? BitmapDecoder.decode(payload.name)
                : null;

        // The package is sent whether or not decoding produced a bitmap.
        final ProcessingOutput output = client.sendPackage(payload);
        final FrameResult result = new FrameResult(payload, output, bitmap != null ? new Bitmap[]{bitmap} : null, output.getCode());
        handler.post(() -> deliverLivenessResult(result));
    }


    /**
     * Listeners are optional here, so a null callback simply discards the result.
     */
    private static void notifyDetectResult(@Nullable final DetectCallback callback, @NonNull final DetectFacesResponse result) {
        if (callback != null) callback.onResult(result);
    }
    private static void notifyResult(ResultCallback callback, RecognitionResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private static void notifyResponse(MessageCallback callback, ResultMessage result) {
        if (callback != null) {
            callback.onMessage(result);
        }
    }

    @Override
    public void onSessionResult(ImageInput image, ResultCallback listener) {
        // The matcher is created on the calling thread before the worker starts.
        MatchContract matcher = createMatcher();
        Looper looper = Looper.myLooper();
        // myLooper is null on threads that never prepared a looper, so those callers get their
        // results on the main thread.
        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        Handler handler = new Handler(looper);
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            RecognitionResult result = matcher.match(image);
            handler.post(() -> notifyResult(listener, result));
        });
        // shutdown stops new submissions but lets the queued match finish, after which the
        // executor's thread ends.
        executor.shutdown();
    }

    @Override
    public void onSessionError(CoreRequest request, MessageCallback listener) {
        Marker fetcher = createRemoteService();
        // With no remote service, the listener is never called.
        if (fetcher == null) {
            return;
        }

        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        Handler handler = new Handler(looper);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // The marker must be a RemoteFetcher; otherwise the cast throws on the worker thread
            // and no message is posted.
            ResultMessage result = ((RemoteFetcher) fetcher).fetch(request);
            handler.post(() -> notifyResponse(listener, result));
        });
        executor.shutdown();
    }


    /**
     * Receives decoded frame results from startDecode.
     */
    @Nullable
    protected LivenessListener livenessCallback;


    /**
     * Each factory is called once per request, on the calling thread.
     */
    @NonNull
    abstract DetectContract createDetector();
    @NonNull
    abstract MatchContract createMatcher();
    @Nullable
    abstract Marker createRemoteService();
    @NonNull
    abstract FaceParser createTransactionClient();

    public void startDecode(@NonNull final Context context, @NonNull final RequestPayload payload) {
        final FaceParser client = createTransactionClient();


        final Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> decodeAndDeliver(payload, client, context, handler));
        executor.shutdown();
    }

    private void processAndDeliver(@NonNull final FaceParser client, @NonNull final String tag, @NonNull final LivenessType livenessType, final int deviceInfo, final int appVersion, @NonNull final Handler handler) {
        TransactionResponse response = client.startTransaction(tag, livenessType, deviceInfo, appVersion);
        handler.post(() -> deliverProcessResult(response));
    }


    /**
     * Unlike the other entry points, this one always delivers on the main looper, whatever thread
     * calls it.
     */
    public void startRequest(@NonNull final String tag, @NonNull final LivenessType livenessType, final int deviceInfo, final int appVersion) {


        final FaceParser client = createTransactionClient();

        Handler handler = new Handler(Looper.getMainLooper());
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> processAndDeliver(client, tag, livenessType, deviceInfo, appVersion, handler));
        executor.shutdown();
    }

    /**
     * The callback may be null, in which case detection still runs and its response is discarded.
     */
    public void startLivenessCheck(@NonNull final DetectFacesRequest request, @Nullable final DetectCallback callback) {


        final DetectContract detector = createDetector();
        final Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> detectAndDeliver(detector, request, handler, callback));
        executor.shutdown();
    }
}
