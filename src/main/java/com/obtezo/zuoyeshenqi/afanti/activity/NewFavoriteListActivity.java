/*
 * Lists the notes kept in CollectionStore and rebuilds that list from the store on every resume
 * and after every upload run ends. The sync button passes the store's not-uploaded notes to the
 * shared FavoriteUploadQueue singleton. The queue reports back through the UploadProgressListener
 * registered in onCreate and cleared in onDestroy, and each callback moves to the UI thread before
 * it touches views. The button shows the remaining count while an upload runs and the pending
 * count when the queue is idle.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Collection;

import java.util.ArrayList;

import unnamed.CollectionStore;
import unnamed.FavoriteUploadQueue;
import unnamed.ToastUtil;

/**
 * The wrong-question notebook: the user's notes, newest first. A note opens its detail screen;
 * "添加" writes a new note; "同步" uploads the notes whose upload did not finish.
 */
public class NewFavoriteListActivity extends BackActionBarActivity {
    /**
     * These request codes tell the detail and add screens apart. When either screen returns, the
     * list is rebuilt by onResume and not by a result handler.
     */
    private static final int REQUEST_SHOW = 1;
    private static final int REQUEST_ADD = 2;

    /**
     * Progress of the notebook upload queue.
     */
    public interface UploadProgressListener {
        /**
         * Receives the number of notes still waiting. The implementation in onCreate writes it
         * into the sync button label.
         */
        void onRemainingChanged(int remaining);

        /**
         * Ends an upload run with an error. The implementation shows a toast and then rebuilds the
         * list and label.
         */
        void onUploadFailed();

        /**
         * Ends an upload run with every note sent. The implementation shows a toast and then
         * rebuilds the list and label.
         */
        void onAllUploaded();
    }

    /**
     * Holds the copy of CollectionStore.getAll() that reload fills. The adapter indexes it
     * directly, so any change to it must be followed by notifyDataSetChanged.
     */
    private final ArrayList<Collection> collections = new ArrayList<Collection>();
    private NoteAdapter adapter;
    private TextView emptyText;
    private Button syncButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_favorite_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("错题本");
        setActionBarRightText("添加");
        ListView listView = (ListView) findViewById(R.id.favoriteListView);
        emptyText = (TextView) findViewById(R.id.favoriteEmptyText);
        syncButton = (Button) findViewById(R.id.favoriteSyncButton);
        adapter = new NoteAdapter();
        listView.setAdapter(adapter);
        // The list has no header views, so the clicked position indexes collections directly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivityForResult(new Intent(NewFavoriteListActivity.this, ShowNewFavoriteActivity.class)
                        .putExtra(ShowNewFavoriteActivity.EXTRA_COLLECTION, collections.get(position)), REQUEST_SHOW);
            }
        });
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSync();
            }
        });
        // The queue is a singleton holding one listener, so this registration replaces any earlier
        // one until onDestroy clears it.
        FavoriteUploadQueue.getInstance().setListener(new UploadProgressListener() {
            @Override
            public void onRemainingChanged(final int remaining) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This label stays in place because reload, called with false, leaves the
                        // button text alone while the queue reports isUploading.
                        syncButton.setText("正在同步，剩余" + remaining + "条");
                    }
                });
            }

            @Override
            public void onUploadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort("同步失败，请重试");
                        // Passing true makes reload write the idle label even though the queue may
                        // still report that it is uploading.
                        reload(true);
                    }
                });
            }

            @Override
            public void onAllUploaded() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort("同步完成");
                        reload(true);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the detail or add screen lands here, so the list always reflects the
        // store. Passing false keeps a running upload's progress label.
        reload(false);
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops queue callbacks from reaching the views of a destroyed
        // screen.
        FavoriteUploadQueue.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    protected void onActionBarRightItemClick() {
        startActivityForResult(new Intent(this, AddNewFavoriteActivity.class), REQUEST_ADD);
    }

    /**
     * Does nothing while an upload is already running, so repeated taps do not restart the queue.
     */
    private void startSync() {
        FavoriteUploadQueue queue = FavoriteUploadQueue.getInstance();
        if (queue.isUploading()) {
            return;
        }
        ArrayList<Collection> pending = CollectionStore.getInstance().getNotUploaded();
        if (pending.isEmpty()) {
            ToastUtil.showShort("笔记都已同步");
            return;
        }
        // The pending list must be handed over before startUpload.
        queue.setCollections(pending);
        queue.startUpload();
    }

    /**
     * queueDone: called from the queue's last callback, which comes before the queue marks itself idle.
     */
    private void reload(boolean queueDone) {
        // Clearing and re-adding keeps the adapter's list object the same while replacing its
        // contents.
        collections.clear();
        collections.addAll(CollectionStore.getInstance().getAll());
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(collections.isEmpty() ? View.VISIBLE : View.GONE);
        int pending = CollectionStore.getInstance().getNotUploaded().size();
        // Example: with 3 pending notes and an idle queue, the button reads "同步（3条未上传）"; with 0 it
        // reads "已全部同步". During an upload with queueDone false, the progress text is left as is.
        if (queueDone || !FavoriteUploadQueue.getInstance().isUploading()) {
            syncButton.setText(pending > 0 ? "同步（" + pending + "条未上传）" : "已全部同步");
        }
    }

    private class NoteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return collections.size();
        }

        @Override
        public Collection getItem(int position) {
            return collections.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A note's local creation time serves as its row id.
            return getItem(position).getLocalCreateTime();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every text view is set again below. Otherwise a row
            // could keep another note's text.
            if (convertView == null) {
                convertView = LayoutInflater.from(NewFavoriteListActivity.this).inflate(R.layout.item_new_favorite, parent, false);
            }
            Collection c = getItem(position);
            // A null grade or subject becomes an empty string. An empty question description shows
            // "[图片]".
            String description = c.getDescription(Collection.GROUP_QUESTION);
            ((TextView) convertView.findViewById(R.id.favoriteItemTitle)).setText(
                    (c.getGrade() == null ? "" : c.getGrade()) + " " + (c.getSubject() == null ? "" : c.getSubject()));
            ((TextView) convertView.findViewById(R.id.favoriteItemContent)).setText(
                    TextUtils.isEmpty(description) ? "[图片]" : description);
            // An uploaded note gets no suffix, an uploading note gets " 上传中", and any other status
            // gets " 未上传".
            String state = c.getStatus() == Collection.STATUS_UPLOADED ? "" : (c.getStatus() == Collection.STATUS_UPLOADING ? " 上传中" : " 未上传");
            ((TextView) convertView.findViewById(R.id.favoriteItemTime)).setText(c.getDisplayTime() + state);
            return convertView;
        }
    }
}
