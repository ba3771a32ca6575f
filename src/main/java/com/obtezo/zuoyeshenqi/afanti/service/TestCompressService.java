/*
 * Runs a batch recognition test as a background service. Every start command reloads the items
 * from get50recognize.ids in the storage directory, resets the index to zero and starts a
 * RecognizeThread on the first item's zip. startTest stops the service once the index runs past
 * the loaded items, and also when nothing was loaded. writeResult copies one line of the data
 * file, prefixed with a result number, to the same line position in output.ids.
 */
package com.obtezo.zuoyeshenqi.afanti.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import unnamed.AppLog;
import com.obtezo.zuoyeshenqi.afanti.utils.FileStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class TestCompressService extends Service{

    String testId;
    String testName;
    private ArrayList<TestItem> testItems;

    int currentIndex;

    Handler handler = new TestHandler(this);

    private String extractTestId(String croppedName){
        String name = null;
        // A null name logs an error and returns null, and so does a name lacking "_" or "/".
        // Example: "dir/abc_1.jpg" gives the text between the last "/" and the last "_", "abc".
        if(croppedName == null) AppLog.error("TestCompressService", "cropped name is null");
        else if(croppedName.contains("_") && croppedName.contains("/")){
            name = croppedName.substring(croppedName.lastIndexOf("/")+1, croppedName.lastIndexOf("_"));
        }
        return name;
    }

    private void loadTestData(){
        try {
            testItems = new ArrayList<>();
            File sdcard = new File(FileStorage.getStorageDir(getApplicationContext())+"/get50recognize.ids");
            BufferedReader reader = new BufferedReader(new FileReader(sdcard));
            String line = reader.readLine();
            while(line != null) {
                // Only lines that still contain a space after trimming become items, so blank and
                // single-token lines are skipped.
                if(line.trim().contains(" ")) {
                    TestItem item = new TestItem(this, line);
                    testItems.add(item);
                    AppLog.debug("TestCompressService", "adding data id is " + item.id);
                }
                line = reader.readLine();
            }
            reader.close();
        } catch (Exception e) {
            AppLog.error("TestCompressService", "initing test data error: "+e.toString());
        }
    }

    void startTest(int index){
        // Running past the last item is how a test run ends: the service stops itself.
        if (testItems != null && testItems.size()>index) {
            (new RecognizeThread(this,testItems.get(index).zip)).start();
        }
        else{
            AppLog.debug("TestCompressService", "exiting, index is " + index);
            this.stopSelf();
        }
    }

    final void writeResult(int lineNum, int result){
        try{
            File dataFile = new File(FileStorage.getStorageDir(getApplicationContext())+"/get50recognize.ids");
            File resultFile = new File(FileStorage.getStorageDir(getApplicationContext())+"/output.ids");
            RandomAccessFile dataR = new RandomAccessFile(dataFile, "rw");
            RandomAccessFile resR = new RandomAccessFile(resultFile, "rw");
            AppLog.debug("TestCompressService", "Writing "+ result + " into file");
            dataR.seek(0);
            resR.seek(0);
            // Both files are advanced by the same number of lines, so the result lands at the
            // matching line. Example: lineNum 2 skips two lines and writes "result " plus the
            // third data line at the current position in output.ids, overwriting any bytes already
            // there.
            for(int i=0;i< lineNum; i++){
                resR.readLine();
                dataR.readLine();
            }
            resR.write((result+" ").getBytes());
            resR.write((dataR.readLine()+"\n").getBytes());
            dataR.close();
            resR.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTesting(Intent intent){
        currentIndex = 0;
        loadTestData();
        startTest(currentIndex);
        AppLog.debug("TestCompressService", "TestCompressService started");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTesting(intent);
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which startTesting does not read.
        return START_STICKY;
    }
}
