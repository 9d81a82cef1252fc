/*
 * Shared base for the Robolectric tests. Before each test it writes hosts text without the app's
 * marker into the system hosts file, deletes the other three hosts files, and makes background
 * tasks run in the calling thread. After each test it stops any local update server and clears the
 * Configuration singleton. The helpers serve a fixed update-site response on the loopback
 * interface, drain the main looper, fetch the latest alert, and read or write files as UTF-8.
 */
package mobi.rallebex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Each test starts as a fresh process would, on the rooted-device stand-in laid out by
 * stubs/rooted-device.sh: /system/etc/hosts not written by the app, no hosts_orig, hosts_clean or
 * hosts_bak; background tasks run inside the call that starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String FOREIGN_HOSTS = "127.0.0.1 localhost\n";

    protected final Application app = RuntimeEnvironment.getApplication();
    protected int requests;
    private HttpServer server;

    @Before
    public void layOutDevice() throws IOException {
        write(Configuration.HOSTS_SYSTEM, FOREIGN_HOSTS);
        Configuration.HOSTS_ORIGINAL.delete();
        Configuration.HOSTS_CLEAN.delete();
        Configuration.HOSTS_BAK.delete();
        // With this executor each AsyncTask finishes inside execute, so a test can check results
        // right after the click that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void endProcess() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        // Cleared through reflection so that the next test's getInstance builds a new
        // Configuration instead of reusing this test's one.
        Field instance = Configuration.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Serves body with the status on 127.0.0.1 and makes it the update site. */
    protected String serveUpdateSite(int status, String body) throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back below to build the
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counts every request so that a test can check how often the site was fetched.
            requests++;
            byte[] bytes = body.getBytes(UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hosts";
        // commit writes synchronously, so the site is saved before the caller goes on.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PrefKeys.KEY_UPDATE_SITE, url).commit();
        return url;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ShadowAlertDialog latestAlert() {
        // Dialogs posted to the main looper appear only once the looper is idled, so this runs
        // first.
        idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    protected static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(UTF_8));
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }
}
