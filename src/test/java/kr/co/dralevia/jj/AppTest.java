/*
 * Serves as the base for app tests: it starts the content and chat servers once per class, and
 * puts the device on a connected Wi-Fi network before each test. After each test it releases any
 * held answers and clears the registration failure flag. hold, network, waitFor and nextStarted
 * are the helpers that subclasses use to hold back answers, change connectivity and poll the main
 * looper.
 */
package kr.co.dralevia.jj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import host.HostRunner;
import stubs.ChatServer;
import stubs.ContentServer;

/** Starts the stand-in servers, puts the device on Wi-Fi and waits for the app's background work. */
@RunWith(HostRunner.class)
public abstract class AppTest {
    static final String SERVER = "http://localhost:8080";

    @BeforeClass
    public static void servers() throws Exception {
        ContentServer.start();
        ChatServer.start();
    }

    @Before
    public void wifi() {
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void serverAsUsual() {
        // Opening the leftover latches lets held requests finish, so that they don't block the
        // next test.
        for (CountDownLatch latch : ContentServer.held.values()) latch.countDown();
        ContentServer.held.clear();
        ContentServer.registrationDown = false;
    }

    /** Holds the server's answers on these paths until the latch is opened. */
    static CountDownLatch hold(String... paths) {
        CountDownLatch latch = new CountDownLatch(1);
        // All the paths share one latch, so a single countDown releases every one of them.
        for (String path : paths) ContentServer.held.put(path, latch);
        return latch;
    }

    /** type null: no connection. */
    static void network(Integer type) {
        Context context = RuntimeEnvironment.getApplication();
        // A null type clears the active network, so NetworkUtil reports "not".
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of idling and 20 ms sleeps give roughly ten seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static Intent nextStarted(Activity activity) throws Exception {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
