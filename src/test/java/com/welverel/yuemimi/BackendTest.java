/*
 * Base class for Robolectric tests that need the back end. Before each test a MockWebServer starts
 * on HttpAPI.HOST's port and a local receiver collects the "callback" extra of each DO_CALLBACK
 * broadcast. Tests set answers with answer, start screens with start, wait for the app's calls
 * with request and drive the page with page; afterwards every started screen still alive is
 * destroyed and the server shut down.
 */
package com.welverel.yuemimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lzy.okgo.OkGo;
import com.welverel.yuemimi.api.HttpAPI;
import com.welverel.yuemimi.widget.MWebView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The back end at HttpAPI.HOST, played by MockWebServer: each path answers what the test set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> answers = new HashMap<>();
    private final List<ActivityController<?>> started = new ArrayList<>();
    /** The callbacks that the screens send to the page when they close. */
    protected final List<String> callbacks = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Keyed by encoded path alone, so query strings are ignored; a path with no answer
                // gets a 404.
                MockResponse answer = answers.get(request.getRequestUrl().encodedPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        // With the default host this is port 8080, so the app's requests reach this server.
        server.start(URI.create(HttpAPI.HOST).getPort());
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callbacks.add(intent.getStringExtra("callback"));
            }
        }, new IntentFilter(MainActivity.DO_CALLBACK));
    }

    @After
    public void stop() throws Exception {
        try {
            for (ActivityController<?> controller : started) {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
        } finally {
            // In finally so the port is freed even if destroying a screen throws.
            server.shutdown();
        }
    }

    protected void answer(String path, String body) {
        answers.put(path, new MockResponse().setBody(body));
    }

    protected void answer(String path, MockResponse response) {
        answers.put(path, response);
    }

    protected <T extends Activity> T start(ActivityController<T> controller) {
        started.add(controller);
        // Recorded before setup so stop can tear the screen down; setup takes it through create,
        // start and resume.
        return controller.setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(Robolectric.buildActivity(type));
    }

    /**
     * Waits for the app's request to the path, running the main thread meanwhile, then lets its
     * callback run there.
     */
    protected RecordedRequest request(String path) throws InterruptedException {
        // At most 50 polls of 100 ms, about five seconds; a request to another path is taken and
        // dropped.
        for (int i = 0; i < 50; i++) {
            RecordedRequest request = server.takeRequest(100, TimeUnit.MILLISECONDS);
            boolean found = request != null && request.getRequestUrl().encodedPath().equals(path);
            // Settling on an empty poll too keeps the main thread running, so a request the app
            // makes only after a posted step can still be sent.
            if (request == null || found) {
                settle();
            }
            if (found) {
                return request;
            }
        }
        // Null means no request to the path arrived in time.
        return null;
    }

    /** Calls the page's bridge object as the page's script would. */
    protected static void page(MWebView webView, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("YmmApp");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // All arguments are strings, so the argument count picks the method, e.g. jsReady with
        // none; setAccessible is needed because YmmApp is a private class.
        java.lang.reflect.Method call = bridge.getClass().getMethod(method, types);
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
        // Idling runs what the call posted, such as a callPage script.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastUrl(MWebView webView) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Waits until no request is on its way, then runs what the main thread has.
     */
    protected static void settle() throws InterruptedException {
        // Polls every 20 ms for at most 250 rounds, about five seconds, until OkGo's client has no
        // call running.
        for (int i = 0; i < 250 && OkGo.getClient().dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
