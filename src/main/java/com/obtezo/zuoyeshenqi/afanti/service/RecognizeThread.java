package com.obtezo.zuoyeshenqi.afanti.service;

import android.os.Message;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.AppLog;
import unnamed.ResponseParser;

/**
 * Uploads one test image to the photo search and reports to the service's handler whether an
 * answer came back (TestHandler.MSG_RESULT with arg1 1 = recognised, 0 = not).
 */
class RecognizeThread extends Thread {
    private final TestCompressService service;
    private final String imagePath;

    RecognizeThread(TestCompressService service, String imagePath) {
        this.service = service;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        int result = 0;
        if (new File(imagePath).isFile()) {
            Map<String, String> params = new HashMap<>();
            params.put("image_name", new File(imagePath).getName());
            String reply = ApiClient.getInstance().uploadImage("image", imagePath, params);
            result = reply != null && ResponseParser.getStatus(reply) == 0 ? 1 : 0;
        } else {
            AppLog.error("RecognizeThread", "no such image " + imagePath);
        }
        Message msg = service.handler.obtainMessage(TestHandler.MSG_RESULT, result, 0);
        service.handler.sendMessage(msg);
    }
}
