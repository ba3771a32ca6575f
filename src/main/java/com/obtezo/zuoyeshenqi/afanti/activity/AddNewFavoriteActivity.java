/*
 * Lets the user write a new note or edit an existing one, all held in the `collection` field.
 * onCreate fills the grade and subject spinners and the three text/picture groups from that note.
 * Each group's pick button records `pickingGroup` and opens the album. onActivityResult copies the
 * picked picture to a local file and appends it to that group. save writes the texts and spinner
 * choices into the note, refuses a note with no content, and hands pictures, texts, note and a
 * progress dialog to FavoriteUploader; its UploadCallback returns to the UI thread to toast and,
 * on success, finish with the saved note.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Collection;
import com.obtezo.zuoyeshenqi.afanti.basicclass.UploadableImage;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppLog;
import unnamed.FavoriteUploader;
import unnamed.FileIO;
import unnamed.ImageGenerator;
import unnamed.ToastUtil;

/**
 * Writes a new note of the wrong-question notebook, or edits one (extra COLLECTION). A note has a
 * grade and subject and three parts (question, answer, summary), each with text and pictures
 * from the album. "保存" uploads it; the result is RESULT_OK with the saved note as COLLECTION.
 */
public class AddNewFavoriteActivity extends BackActionBarActivity {
    private static final String TAG = "AddNewFavoriteActivity";

    /**
     * Outcome of one note upload; may be called on a worker thread.
     */
    public interface UploadCallback {
        void onFailure();

        /**
         * Receives the note as the uploader returns it; this screen passes that object, not its
         * own `collection`, back to the caller.
         */
        void onSuccess(Collection collection);
    }

    /**
     * The uploaded URLs of a picture group as the server takes them: separated by commas.
     */
    public static String buildImageUrls(ArrayList<UploadableImage> images) {
        // Images whose URL is null or empty are skipped, and a comma goes only between kept
        // entries: URLs "a", null, "b" give "a,b", while a null list or one with nothing uploaded
        // gives "".
        StringBuilder builder = new StringBuilder();
        if (images != null) {
            for (UploadableImage image : images) {
                if (!TextUtils.isEmpty(image.getUrl())) {
                    if (builder.length() > 0) {
                        builder.append(',');
                    }
                    builder.append(image.getUrl());
                }
            }
        }
        return builder.toString();
    }

    /**
     * The note being edited; never null after onCreate. Group indexes 0, 1 and 2 are question,
     * answer and summary, in the order of the id arrays in onCreate.
     */
    private Collection collection;
    private Spinner gradeSpinner;
    private Spinner subjectSpinner;
    /**
     * Indexed by group 0..2, the same index used for the note's descriptions and image lists.
     */
    private final EditText[] descriptionEdits = new EditText[3];
    private final TextView[] imageCountTexts = new TextView[3];
    private List<String> grades;
    private List<String> subjects;
    /**
     * Group whose pick button was pressed last; it stays -1 until then, so an album result that
     * arrives before any press is ignored.
     */
    private int pickingGroup = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_new_favorite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collection = getIntent().getParcelableExtra("COLLECTION");
        // The title is chosen before a missing note is replaced below, since after that
        // `collection` is never null.
        setActionBarAsBack(collection == null ? "添加笔记" : "编辑笔记");
        setActionBarRightText("保存");
        if (collection == null) {
            collection = new Collection();
        }
        grades = Arrays.asList(getResources().getStringArray(R.array.question_detail_grade_array));
        subjects = Arrays.asList(getResources().getStringArray(R.array.question_detail_subject_array));
        gradeSpinner = (Spinner) findViewById(R.id.addFavoriteGrade);
        subjectSpinner = (Spinner) findViewById(R.id.addFavoriteSubject);
        gradeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, grades));
        subjectSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, subjects));
        // A note with no grade falls back to the user's grade. The subject has no fallback, so the
        // spinner keeps its first item.
        select(gradeSpinner, grades, collection.getGrade() != null ? collection.getGrade() : UserInfo.getInstance().getGrade());
        select(subjectSpinner, subjects, collection.getSubject());

        int[] editIds = {R.id.addFavoriteQuestionText, R.id.addFavoriteAnswerText, R.id.addFavoriteSummaryText};
        int[] countIds = {R.id.addFavoriteQuestionImages, R.id.addFavoriteAnswerImages, R.id.addFavoriteSummaryImages};
        int[] buttonIds = {R.id.addFavoriteQuestionPick, R.id.addFavoriteAnswerPick, R.id.addFavoriteSummaryPick};
        for (int g = 0; g < 3; g++) {
            // A final copy per pass, so each listener captures its own group index rather than the
            // loop variable.
            final int group = g;
            descriptionEdits[g] = (EditText) findViewById(editIds[g]);
            descriptionEdits[g].setText(collection.getDescription(g));
            imageCountTexts[g] = (TextView) findViewById(countIds[g]);
            ((Button) findViewById(buttonIds[g])).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickingGroup = group;
                    ImageGenerator.pickFromAlbum(AddNewFavoriteActivity.this);
                }
            });
        }
        // For an edited note this shows the counts of the pictures it already holds; for a new one
        // every count starts at 0.
        showImageCounts();
    }

    private static void select(Spinner spinner, List<String> items, String value) {
        // A null value, or one not in the list (indexOf gives -1), leaves the spinner on its
        // current selection.
        int index = value == null ? -1 : items.indexOf(value);
        if (index >= 0) {
            spinner.setSelection(index);
        }
    }

    private void showImageCounts() {
        for (int g = 0; g < 3; g++) {
            // For example, two pictures in the answer group show "2张图片" on its count line.
            imageCountTexts[g].setText(collection.getImages(g).size() + "张图片");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only album results that carry a content URI and a group chosen by a pick button are
        // handled; others fall through silently.
        if (requestCode == ImageGenerator.REQUEST_CODE_ALBUM && resultCode == RESULT_OK && data != null
                && data.getData() != null && pickingGroup >= 0) {
            String path = copyToLocalFile(data.getData());
            if (path != null) {
                // Stores the local copy's path, not the content URI, so the file can still be read
                // when the upload runs.
                collection.getImages(pickingGroup).add(new UploadableImage(path, null, null));
                showImageCounts();
            } else {
                ToastUtil.showShort("图片读取失败");
            }
        }
    }

    /**
     * Copies a picked picture into the app's picture folder, so it can be uploaded later.
     */
    private String copyToLocalFile(Uri uri) {
        String path = ObtezoUtils.createCroppedImagePath();
        // When no target path can be created, the caller gets null and shows the read-failure
        // toast.
        if (path == null) {
            return null;
        }
        try {
            // A false copy result and an IOException thrown by openInputStream or the copy both
            // end as null.
            return FileIO.copy(getContentResolver().openInputStream(uri), new File(path)) ? path : null;
        } catch (IOException e) {
            AppLog.warn(TAG, "copy failed: " + e);
            return null;
        }
    }

    @Override
    protected void onActionBarRightItemClick() {
        save();
    }

    private void save() {
        boolean empty = true;
        // The trimmed texts are written into the note before the emptiness check. A refused save
        // still leaves them in `collection`.
        for (int g = 0; g < 3; g++) {
            String text = descriptionEdits[g].getText().toString().trim();
            collection.setDescription(g, text);
            // The note counts as empty only when all three groups have neither text nor pictures;
            // one picture alone is enough to continue.
            if (!text.isEmpty() || !collection.getImages(g).isEmpty()) {
                empty = false;
            }
        }
        if (empty) {
            ToastUtil.showShort("请填写笔记内容");
            return;
        }
        collection.setGrade((String) gradeSpinner.getSelectedItem());
        collection.setSubject((String) subjectSpinner.getSelectedItem());
        collection.setUser(UserInfo.getInstance());
        // Bumped on each save that passes the emptiness check, before the login check below.
        collection.setLocalVersion(collection.getLocalVersion() + 1);
        // If checkLogin returns false, the method stops here: no dialog is built and no upload
        // starts.
        if (!ObtezoUtils.checkLogin(this)) {
            return;
        }
        // The dialog is only built here and handed to FavoriteUploader; this method neither shows
        // nor dismisses it.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在上传...");
        dialog.setCancelable(false);
        new FavoriteUploader(Collection.getImagesFromCollection(collection),
                Collection.getDescriptionFromCollection(collection), collection, dialog,
                new UploadCallback() {
                    @Override
                    public void onFailure() {
                        // The callback may arrive on a worker thread, so the toast (and on success
                        // the result and finish) are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen stays open with its contents, so saving can be tried
                                // again.
                                ToastUtil.showShort("上传失败，笔记已保存，可稍后同步");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final Collection saved) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort("保存成功");
                                // The result uses the same extra key, COLLECTION, that this screen
                                // reads its input note from.
                                setResult(RESULT_OK, new Intent().putExtra("COLLECTION", saved));
                                finish();
                            }
                        });
                    }
                }).start2();
    }
}
