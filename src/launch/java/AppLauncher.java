/*
 * Starts the app for a person to watch; not a test. It starts the stub back end (stubs/server)
 * on HttpAPI.HOST's port, launches MainActivity under Robolectric, which plays the device, plays
 * the page finishing its load, and prints what the app did (the server prints each request).
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welverel.yuemimi.MainActivity;
import com.welverel.yuemimi.R;
import com.welverel.yuemimi.SplashActivity;
import com.welverel.yuemimi.api.HttpAPI;
import com.welverel.yuemimi.util.PrefrenceUtils;
import com.welverel.yuemimi.widget.MWebView;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        HttpServer server = StubServer.start(URI.create(HttpAPI.HOST).getPort());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MWebView webView = main.findViewById(R.id.webview);
            String splashName = shadowOf(main).getNextStartedActivity().getComponent().getClassName();
            System.out.println("[app] screen started: " + splashName);
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("[app] web view loads: " + shadowOf(webView).getLastLoadedUrl());
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("[app] page finished loading");
            shadowOf(webView).getWebViewClient().onPageFinished(webView, HttpAPI.HOST);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            System.out.println("[app] splash closed: " + splash.isFinishing());
            System.out.println("[app] splash_timestamp: " + PrefrenceUtils.get(main, "splash_timestamp", "")
                    + ", web_version: " + PrefrenceUtils.get(main, "web_version", 0));
        } finally {
            server.stop(0);
        }
    }
}
