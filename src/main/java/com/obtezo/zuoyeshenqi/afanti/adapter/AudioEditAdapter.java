/*
 * Records one voice note about the picture with MediaRecorder into an AMR file under the cache's
 * audio folder, and keeps at most one recording at a time in audioPath and audioDurationMs. Touch
 * down on the record button starts a recording, and lifting or cancelling the touch stops it.
 * stopRecording keeps or discards the file by its length, then calls notifyDataSetChanged, so
 * getView rebinds the record row to show either record or play/delete. Playback goes through the
 * shared AudioPlayer singleton and is matched to this recording by its local path. The owning
 * screen calls release when it goes away.
 */
package com.obtezo.zuoyeshenqi.afanti.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.audio.AudioManager;
import com.obtezo.zuoyeshenqi.afanti.audio.AudioPlayer;

import java.io.File;

import unnamed.Log2;
import unnamed.ToastUtil;

/**
 * The controls under the picture of AudioEditActivity: a voice row (hold to record a note about
 * the picture, then play or delete it), shown only when audio is supported, and a row that
 * closes the screen. "完成" returns RESULT_OK with COMPRESSED_PATH (the picture), AUDIO_PATH
 * (the recorded file, or null) and DURATION (its length in seconds, 0 without a recording).
 */
public class AudioEditAdapter extends BaseAdapter {
    private static final String TAG = "AudioEditAdapter";
    /**
     * The view type values stay within 0 to getViewTypeCount() - 1, as the adapter contract
     * requires.
     */
    private static final int TYPE_RECORD = 0;
    private static final int TYPE_DONE = 1;
    /** Recordings stop by themselves after this many ms. */
    private static final int MAX_DURATION_MS = 60 * 1000;
    /** Shorter recordings are thrown away. */
    private static final int MIN_DURATION_MS = 1000;

    private final Activity activity;
    private final String compressedPath;
    private final boolean audioSupported;

    /**
     * This is non-null only between a successful start and stopRecording or release, so it serves
     * as the "recording in progress" flag.
     */
    private MediaRecorder recorder;
    private File recordingFile;
    /**
     * Taken from elapsedRealtime, so changes to the wall clock do not distort the measured length.
     */
    private long recordStart;
    /** The kept recording and its length in ms; null while there is none. */
    private String audioPath;
    private int audioDurationMs;

    public AudioEditAdapter(Activity activity, String compressedPath, boolean audioSupported) {
        this.activity = activity;
        this.compressedPath = compressedPath;
        this.audioSupported = audioSupported;
    }

    @Override
    public int getCount() {
        // With audio there are two rows: the record row at 0 and the done row at 1. Without audio,
        // the done row is the only row.
        return audioSupported ? 2 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return audioSupported && position == 0 ? TYPE_RECORD : TYPE_DONE;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's view type, boxed; no data object stands behind a row.
        return getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows do not react as list items; only the buttons inside them take touches.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_RECORD) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_audio_edit_record, parent, false);
            }
            bindRecordRow(convertView);
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_audio_edit_done, parent, false);
            }
            bindDoneRow(convertView);
        }
        return convertView;
    }

    private void bindRecordRow(View row) {
        Button recordButton = (Button) row.findViewById(R.id.btAudioRecord);
        Button playButton = (Button) row.findViewById(R.id.btAudioPlay);
        Button deleteButton = (Button) row.findViewById(R.id.btAudioDelete);
        // The record button shows only while no recording is kept; play and delete show only while
        // one is.
        boolean hasAudio = audioPath != null;
        recordButton.setVisibility(hasAudio ? View.GONE : View.VISIBLE);
        playButton.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
        // Milliseconds are rounded to whole seconds, e.g. 2600 ms becomes 2.6, which rounds to 3.
        playButton.setText("播放 " + Math.round(audioDurationMs / 1000f) + "″");

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming DOWN makes this view receive the rest of the gesture, so UP or CANCEL
                // arrives and stops the recording.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((Button) v).setText("松开 结束");
                        // This may return without recording (no permission, or no folder). The
                        // later stopRecording then sees no recorder and does nothing.
                        startRecording();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((Button) v).setText("按住 说话");
                        stopRecording();
                        return true;
                    default:
                        return false;
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops before the file is deleted, so the player does not keep playing a
                // removed file.
                stopPlayback();
                deleteFile(audioPath);
                audioPath = null;
                audioDurationMs = 0;
                // Rebinding brings the record button back.
                notifyDataSetChanged();
            }
        });
    }

    private void bindDoneRow(View row) {
        row.findViewById(R.id.btAudioCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        row.findViewById(R.id.btAudioDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A recording still running when this is tapped is ended here, and it is included
                // if it lasted at least one second.
                stopRecording();
                stopPlayback();
                Intent data = new Intent();
                data.putExtra("COMPRESSED_PATH", compressedPath);
                data.putExtra("AUDIO_PATH", audioPath);
                data.putExtra("DURATION", audioPath == null ? 0 : Math.round(audioDurationMs / 1000f));
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }

    private void startRecording() {
        // A second DOWN during a recording is ignored.
        if (recorder != null) {
            return;
        }
        // Without the permission, this press only asks for it and records nothing; a later press
        // records once permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        stopPlayback();
        File dir = new File(activity.getCacheDir(), "audio");
        if (!dir.exists() && !dir.mkdirs()) {
            ToastUtil.showShort("无法录音");
            return;
        }
        // The timestamp in the name gives each recording its own file.
        recordingFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recordingFile.getAbsolutePath());
            // At 60 s the recorder reports MAX_DURATION_REACHED, and the listener below calls
            // stopRecording, which keeps the clip.
            mediaRecorder.setMaxDuration(MAX_DURATION_MS);
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording();
                    }
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Log2.error(TAG, "cannot record: " + e);
            mediaRecorder.release();
            deleteFile(recordingFile.getAbsolutePath());
            recordingFile = null;
            ToastUtil.showShort("无法录音，请检查录音权限");
            return;
        }
        // Assigned only after start succeeded, so a non-null recorder always means a running
        // recording.
        recorder = mediaRecorder;
        recordStart = SystemClock.elapsedRealtime();
    }

    /** Ends a running recording and keeps it when it is long enough. */
    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        // The length is clamped to the maximum, e.g. 60350 ms measured after the limit fired
        // counts as 60000.
        int duration = (int) Math.min(SystemClock.elapsedRealtime() - recordStart, MAX_DURATION_MS);
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet.
            ok = false;
        }
        recorder.release();
        recorder = null;
        // A 700 ms press is deleted with a toast, while a 1000 ms one is kept.
        if (ok && duration >= MIN_DURATION_MS) {
            audioPath = recordingFile.getAbsolutePath();
            audioDurationMs = duration;
        } else {
            deleteFile(recordingFile.getAbsolutePath());
            ToastUtil.showShort("录音时间太短");
        }
        recordingFile = null;
        notifyDataSetChanged();
    }

    private void togglePlayback() {
        AudioPlayer player = AudioPlayer.getInstance();
        AudioManager current = player.getCurrentAudio();
        // Tapping while this same file is playing stops it; otherwise a new clip with only the
        // local path and the length in ms is played.
        if (current != null && audioPath != null && audioPath.equals(current.getLocalPath())
                && player.getState() == AudioPlayer.PlayState.Started) {
            player.stop();
            return;
        }
        player.play(new AudioManager(null, null, audioPath, audioDurationMs), null);
    }

    private void stopPlayback() {
        AudioManager current = AudioPlayer.getInstance().getCurrentAudio();
        // Only playback of this adapter's own recording is stopped, so other audio in the shared
        // player is left alone.
        if (current != null && audioPath != null && audioPath.equals(current.getLocalPath())) {
            AudioPlayer.getInstance().stop();
        }
    }

    private static void deleteFile(String path) {
        if (path != null) {
            // The result of delete is ignored.
            new File(path).delete();
        }
    }

    /** Stops recording and playback; called when the screen goes away. */
    public void release() {
        // Unlike stopRecording, this discards an unfinished recording without a length check, a
        // toast or a redraw.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log2.error(TAG, "stop on release: " + e);
            }
            recorder.release();
            recorder = null;
            if (recordingFile != null) {
                deleteFile(recordingFile.getAbsolutePath());
                recordingFile = null;
            }
        }
        stopPlayback();
    }
}
