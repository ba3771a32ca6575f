/*
 * Shows a full-screen picture loaded from a compressed image path passed in the intent, above a
 * list driven by an AudioEditAdapter built from that same path and an audio-support flag. onCreate
 * runs loadPicture before loadList because the adapter reads compressedPath, which loadPicture
 * sets. The adapter is released in onDestroy.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.adapter.AudioEditAdapter;

import unnamed.ImageCache;
import unnamed.Log2;

public class AudioEditActivity extends BackActionBarActivity {
    private static final String TAG = "AudioEditActivity";

    private ImageView pictureView;
    private Bitmap bitmap;
    private String compressedPath;

    private ListView listView;
    private AudioEditAdapter adapter;

    private boolean audioSupported;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_audio_edit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen plus a hidden base action bar leaves the picture and list as the only
        // visible content.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideActionBar();
        // A missing extra counts as supported.
        audioSupported = getIntent().getBooleanExtra("IS_AUDIO_SUPPORTED",true);
        loadPicture();
        loadList();
    }

    @Override
    public void onDestroy() {
        // The adapter is null only if onCreate failed before loadList ran.
        if(adapter!=null)
            adapter.release();
        super.onDestroy();
    }

    private void loadPicture(){
        // Assumes the intent carries extras; getExtras() returns null otherwise.
        compressedPath = getIntent().getExtras().getString("COMPRESSED_PATH");
        pictureView = (ImageView) findViewById(R.id.ivPicture);
        Log2.debug("BitmapTracer", TAG+" " +compressedPath);
        bitmap = ImageCache.loadBitmap("file://" +compressedPath);
        pictureView.setImageBitmap(bitmap);
    }

    private void loadList(){
        listView = (ListView) findViewById(R.id.audioEditContainer);

        // Needs compressedPath and audioSupported, so it must run after loadPicture and the flag
        // read.
        adapter = new AudioEditAdapter(this,compressedPath,audioSupported);
        listView.setAdapter(adapter);
    }

}
