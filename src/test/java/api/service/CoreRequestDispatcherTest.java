/*
 * Drives a CoreRequestDispatcher through one call of each kind and checks the order and content of
 * what the handlers hear. The dispatcher is wired to a session that points at a local
 * FaceWebService. Each handler made by handler() records a line in heard, and on success it also
 * adds the result to results. After each call the test waits until heard reaches the next count,
 * so the calls run strictly one after another. The last call is expected to send nothing, which
 * the service's request count confirms.
 */
package api.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import attachment.ImageData;
import callback.ResultHandler;
import service.FaceWebService;
import utils.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class CoreRequestDispatcherTest {
    /**
     * One entry per callback, in arrival order, tagged with the call's name; the final assertion
     * compares the whole list.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Only successes add here, so after the tag refusal the indexes lag heard by one: the range
     * answer is results.get(4), the reset answer results.get(5).
     */
    private final List<Object> results = new ArrayList<>();

    private ResultHandler handler(String name) {
        return new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                // Both callbacks must run on the main looper; an answer delivered on a worker
                // thread fails the test inside the callback itself.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                heard.add(name + " ok");
                results.add(result);
            }

            @Override
            public void onError(String message) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                heard.add(name + " error: " + message);
            }
        };
    }

    private void awaitHeard(int count) throws InterruptedException {
        // Goes through SessionConfigTest.await, which idles the main looper so that posted
        // callbacks can run at all.
        SessionConfigTest.await(() -> heard.size() == count);
    }

    @Test
    public void eachCallReachesTheServiceAndItsHandlerHearsTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the context are set before the session is built, since the requests
        // check both when they are sent.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ContextHolder.setContext(app);
        try (FaceWebService service = new FaceWebService()) {
            CoreRequestDispatcher dispatcher = new CoreRequestDispatcher();
            dispatcher.setCore(SessionFactory.createSession(service.url(), null, null));

            // Stores a config, then reads it back on the same channel.
            dispatcher.sendConfig("theme", new JSONObject().put("color", "blue"), handler("config"));
            awaitHeard(1);
            dispatcher.sendMode("theme", handler("mode"));
            awaitHeard(2);
            // results.get(1) is the mode answer; the colour stored by the config call comes back
            // under "params".
            assertEquals("blue", ((JSONObject) results.get(1)).getJSONObject("params").getString("color"));

            // An image goes with a request; its channel hands the image back.
            byte[] png = Base64.getDecoder().decode(SessionConfigTest.png(5));
            dispatcher.sendImage("face", new ImageData(png), handler("image"));
            awaitHeard(3);
            // png(5) draws a 40-pixel-wide image, so a width of 40 shows that the bitmap was
            // decoded from the bytes that were sent.
            assertEquals(40, ((Bitmap) results.get(2)).getWidth());

            // A direct call hears null on success.
            dispatcher.sendCheck("face", handler("check"));
            awaitHeard(4);
            assertNull(results.get(3));

            // A refusal, with the service's text.
            dispatcher.sendTag("unknown", handler("tag"));
            awaitHeard(5);

            // Requests without a name are kept under their type: the range is stored, then read back.
            dispatcher.sendRange(5, 6, handler("range"));
            awaitHeard(6);
            // The range is stored as {5, 6}, and reset is expected to answer that same stored
            // range.
            assertArrayEquals(new int[]{5, 6}, (int[]) results.get(4));
            dispatcher.sendReset(handler("reset"));
            awaitHeard(7);
            assertArrayEquals(new int[]{5, 6}, (int[]) results.get(5));

            dispatcher.sendPayload(null, handler("payload"));
            // No awaitHeard before this check: the null payload must not reach the service, so the
            // count stays at 7, and heard must still hold exactly the seven earlier lines.
            assertEquals(7, service.requests());
            assertEquals(List.of("config ok", "mode ok", "image ok", "check ok",
                    "tag error: Nothing is stored under 'unknown'", "range ok", "reset ok"), heard);
        }
    }
}
