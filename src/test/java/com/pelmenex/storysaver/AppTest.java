/*
 * Serves a fixed set of accounts, pictures and stories from a local HTTP server, which the static
 * initializer starts once per JVM, and sets the app's API base URL through a system property.
 * Subclasses run under Robolectric and use the helpers to sign in, make chosen API paths fail,
 * click as on an older SDK, capture printed output and run the main looper until background work
 * lands. The @After method clears per-test state (extra server contexts and recorded crashes), so
 * one test's failures never reach the next.
 */
package com.pelmenex.storysaver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.pelmenex.storysaver.WebUtility.WebService;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the stand-in API server once, on a free port, with data of its own, and points
 * storysaver.api at it before the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Base URL of the served media folder, ending in a slash, so tests build file URLs by
     * appending a name such as a1.png.
     */
    protected static final String MEDIA;
    private static final HttpServer SERVER;
    private static final List<String> BODILESS = new ArrayList<>();
    /** What background threads threw and nothing caught: each would end the app. */
    protected static final List<Throwable> CRASHES = new CopyOnWriteArrayList<>();

    static {
        try {
            Path folder = Files.createTempDirectory("api");
            // Account 1 is the signed-in user with session s1 and follows 2, 3 and 4; accounts 2
            // and 3 have stories and account 4 has none, which tests rely on when they count tray
            // rows.
            Files.writeString(folder.resolve("accounts.properties"), String.join("\n",
                    "1.username=me", "1.full_name=Me Myself", "1.session=s1", "1.follows=2,3,4", "1.picture=me.png",
                    "2.username=anna", "2.full_name=Anna Berg", "2.picture=anna.png", "2.stories=a1.png,a2.mp4",
                    "3.username=bob", "3.full_name=Bob Stone", "3.picture=bob.png", "3.stories=b1.png",
                    "4.username=carl", "4.full_name=No Stories", "4.picture=carl.png"));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            for (String name : new String[]{"me.png", "anna.png", "bob.png", "a1.png", "b1.png"}) {
                Files.write(folder.resolve(name), png.toByteArray());
            }
            Files.write(folder.resolve("a2.mp4"), new byte[]{0, 0, 0, 24});
            // Port 0 has the system pick a free port, which the next line reads back.
            SERVER = instagram.ApiServer.start(0, folder);
            int port = SERVER.getAddress().getPort();
            MEDIA = "http://127.0.0.1:" + port + "/media/";
            System.setProperty("storysaver.api", "http://127.0.0.1:" + port + "/api/v1/");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        // Exceptions escaping background threads, such as AsyncTask workers, are recorded here so
        // tests can assert that none happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> CRASHES.add(e));
    }

    /** Has the server answer these API paths with 503 and no body, until the test ends. */
    protected static void answerWithoutBody(String... paths) {
        for (String path : paths) {
            // HttpServer sends a request to the longest matching context path, so this exact path
            // takes precedence over a shorter prefix; registering the same path twice throws
            // IllegalArgumentException, which is why the paths are removed after each test.
            SERVER.createContext("/api/v1/" + path, exchange -> {
                // A length of -1 sends the status with no response body at all.
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            });
            BODILESS.add("/api/v1/" + path);
        }
    }

    @After
    public void answerAllPathsAgain() {
        BODILESS.forEach(SERVER::removeContext);
        BODILESS.clear();
        CRASHES.clear();
    }

    /** Clicks the view as on a device below API 21. */
    protected static void clickBelowApi21(View view) {
        int sdk = Build.VERSION.SDK_INT;
        // Code that branches on SDK_INT sees 19 during the click; the finally block restores the
        // real value even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            view.performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void signIn(String sessionId) {
        // commit writes synchronously, so an activity built next already sees the session; user 1
        // is the account whose session is s1.
        context().getSharedPreferences(WebService.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("SESSION_ID", sessionId).putString("USER_ID", "1").commit();
    }

    /** What the action prints to standard output. */
    protected static String printedBy(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            // Restored in finally so that a failing assertion inside the action doesn't leave
            // System.out redirected for later tests.
            System.setOut(out);
        }
        return printed.toString();
    }

    /** Waits until the AsyncTasks started so far have finished, their onPostExecute included. */
    protected static void finishTasks() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // execute runs tasks one at a time on the serial executor, so this empty task's
        // onPostExecute comes only after the earlier tasks have finished and posted their own
        // results.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done.set(true);
            }
        }.execute();
        waitFor(done::get);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            // Idling runs everything already posted to the main looper, including results from
            // background threads, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // Callers assert the result, so a timeout fails the test instead of hanging it.
        return false;
    }
}
