/*
 * Runs on the main looper, so result handling and the start of the next test happen on one thread.
 * Each MSG_RESULT records arg1 for the current index, then advances currentIndex and starts the
 * next test.
 */
package com.obtezo.zuoyeshenqi.afanti.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of TestCompressService: writes each recognition result to output.ids and
 * starts the next item.
 */
class TestHandler extends Handler {
    static final int MSG_RESULT = 1;
    /**
     * The weak reference lets the service be collected; a message arriving after that is dropped.
     */
    private final WeakReference<TestCompressService> service;

    TestHandler(TestCompressService service) {
        super(Looper.getMainLooper());
        this.service = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        TestCompressService s = service.get();
        if (s == null || msg.what != MSG_RESULT) {
            return;
        }
        s.writeResult(s.currentIndex, msg.arg1);
        s.currentIndex++;
        s.startTest(s.currentIndex);
    }
}
