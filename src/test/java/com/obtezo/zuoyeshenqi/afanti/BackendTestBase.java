package com.obtezo.zuoyeshenqi.afanti;

import android.view.View;
import android.view.WindowManagerGlobal;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;
import unnamed.HttpManager;
import unnamed.ReadReceiptManager;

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
    public void stopBackend() throws Exception {
        // requests still under way would answer screens of this test after its application is gone
        Field queue = HttpManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(HttpManager.getInstance())).cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        // a read-receipt upload cancelled above never answers, and the app sends no other while it waits
        Field uploading = ReadReceiptManager.class.getDeclaredField("loading");
        uploading.setAccessible(true);
        uploading.setBoolean(ReadReceiptManager.getInstance(), false);
        ImageLoader.getInstance().stop();
        backend.stop();
        // replies still on their way reach the screens while this test's application is alive
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // a late reply would lay out this test's windows while the next test's application is made
        for (View window : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
            WindowManagerGlobal.getInstance().removeView(window, true);
        }
    }

    /**
     * A signed-in account, as the app keeps one after a successful sign-in: the stand-in gets the
     * account and its session, the app its id, token and login status.
     */
    protected Store.User signIn(String phone) {
        Store.User user = backend.store.addUser(phone);
        String token = backend.store.signIn(user);
        LeshangxueApplication app = LeshangxueApplication.getGlobalContext();
        app.saveLoginInfo(String.valueOf(user.id), token, "aishangxue");
        app.setLoginStatus(ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S);
        return user;
    }

    /** Runs the main looper, where replies arrive, until the condition holds; fails after 10 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    /** The same, failing after the given time. */
    protected void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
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
