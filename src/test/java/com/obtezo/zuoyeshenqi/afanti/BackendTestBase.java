package com.obtezo.zuoyeshenqi.afanti;

import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Base of the tests that go through the app's network layer: starts the backend stand-in on a free
 * port of 127.0.0.1 and points the app at it through its own server setting, as AlterPortActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0).start();
        ObtezoUtils.saveApiConfig("http", "127.0.0.1", String.valueOf(backend.port()), true, false);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, where replies arrive, until the condition holds; fails after 10 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
