/*
 * Drives the wrong-question notebook screens under Robolectric against the backend that
 * BackendTestBase provides. Each step is checked on screen and again in the notes QuestionApi
 * stores. Screens are chained by taking the intent a screen started and building the expected
 * activity from it, so each click must start exactly the screen the next call expects. clickText
 * and find click the nearest clickable owner of a visible label. pickPicture answers the album
 * pick with a registered content URI, and rowText inflates a list row to read one field. The list
 * screen is made to reload by pausing and resuming its controller after each change.
 */
package com.obtezo.zuoyeshenqi.afanti.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.AddNewFavoriteActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.NewFavoriteGuideActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.NewFavoriteListActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ShowNewFavoriteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;

import backend.QuestionApi;
import backend.Store;

/** The wrong-question notebook: guide, list, add with a picture, upload, view and delete. */
public class NotebookTest extends BackendTestBase {

    /**
     * Returns the controller rather than the activity, so callers can later pause and resume that
     * screen to make it reload.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        return StudyClockTest.next(from, expected);
    }

    /** Clicks the text shown on the screen (e.g. an action bar item) the way a finger would. */
    static void clickText(Activity activity, String text) {
        // Searches depth-first from the window's decor view, so when several shown views carry the
        // same text, the first one in child order wins.
        View view = find(activity.getWindow().getDecorView(), text);
        // The matched TextView is often only a label inside a clickable item, so the walk climbs
        // parents until one has a click listener. It ends with null at a parent that is not a
        // View, such as the view root.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // Fails with the text in the message when nothing matched, when no ancestor was clickable,
        // or when performClick reports that no listener handled the click.
        assertTrue("no clickable " + text, view != null && view.performClick());
    }

    private static View find(View view, String text) {
        // Needs an exact match on the whole text and isShown, which is false if this view or any
        // ancestor is not visible, so hidden views never match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Counts picks across every call in the class, so each pick gets a fresh content URI (media/1,
     * media/2, ...) and no stream registration reuses an earlier URI.
     */
    private static int pictures;

    /** The phone's album answers the pick with a picture file. */
    static void pickPicture(Activity activity, int buttonId) throws Exception {
        // Registers a gallery activity for ACTION_PICK on the external images URI, so the package
        // manager resolves that pick intent instead of finding no handler.
        ResolveInfo album = new ResolveInfo();
        album.activityInfo = new ActivityInfo();
        album.activityInfo.packageName = "com.android.gallery";
        album.activityInfo.name = "Gallery";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), album);
        activity.findViewById(buttonId).performClick();
        // The button must start its pick for a result. This takes the pick off the
        // started-for-result queue, and the same intent is handed back below so the result answers
        // that request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Reports external storage as mounted before the result arrives, for any check made while
        // the picture is handled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri picture = Uri.parse("content://media/external/images/media/" + (++pictures));
        // The content resolver serves this short byte stream for the URI, so the screen can open
        // and read the picked picture.
        shadowOf(activity.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6}));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    }

    static String rowText(ListView rows, int position, int id) {
        // Passes a null convertView, so the adapter inflates a new row for that position; the row
        // is used only to read its text.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    @Test
    public void notesAreWrittenUploadedListedAndDeleted() throws Exception {
        // Walks one notebook from the first-visit guide through two saves, an edit and a delete,
        // then checks that a later visit skips the guide.
        Store.User me = signIn("13700000001");
        QuestionApi api = QuestionApi.of(backend);
        NewFavoriteGuideActivity guide = Robolectric.buildActivity(NewFavoriteGuideActivity.class).setup().get();
        guide.findViewById(R.id.btGuide).performClick();
        ActivityController<NewFavoriteListActivity> listScreen = next(guide, NewFavoriteListActivity.class);
        NewFavoriteListActivity list = listScreen.get();
        // With no notes yet, the list shows its empty-state text.
        assertEquals(View.VISIBLE, list.findViewById(R.id.favoriteEmptyText).getVisibility());

        clickText(list, "添加");
        AddNewFavoriteActivity add = next(list, AddNewFavoriteActivity.class).get();
        ((EditText) add.findViewById(R.id.addFavoriteQuestionText)).setText("3x+5=11，求x");
        ((EditText) add.findViewById(R.id.addFavoriteAnswerText)).setText("x=2");
        pickPicture(add, R.id.addFavoriteQuestionPick);
        // The question's picture label counts the one attached picture.
        assertEquals("1张图片", ((TextView) add.findViewById(R.id.addFavoriteQuestionImages)).getText().toString());
        clickText(add, "保存");
        // Saving is asynchronous and the add screen finishes once the save is done, so the toast
        // is checked only after that.
        waitFor(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The same list activity and controller are reused for the whole test; pausing and
        // resuming brings the list back in front before the next add.
        listScreen.pause().resume();
        clickText(list, "添加");
        AddNewFavoriteActivity second = next(list, AddNewFavoriteActivity.class).get();
        ((EditText) second.findViewById(R.id.addFavoriteSummaryText)).setText("移项要变号");
        clickText(second, "保存");
        waitFor(second::isFinishing);

        List<QuestionApi.Note> notes = api.notesOf(me.id);
        assertEquals(2, notes.size());
        // Index 0 of the backend's notes is the first-saved note, and its question picture was
        // uploaded: the stored image URL is a key of api.images.
        assertEquals("x=2", notes.get(0).fields.get("note_answer_description"));
        assertTrue(api.images.containsKey(notes.get(0).fields.get("note_question_image_urls")));
        listScreen.pause().resume();
        ListView rows = list.findViewById(R.id.favoriteListView);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 of the list holds the first note, the one with the question text.
        assertEquals("3x+5=11，求x", rowText(rows, 1, R.id.favoriteItemContent));

        rows.performItemClick(null, 1, 1);
        ShowNewFavoriteActivity show = next(list, ShowNewFavoriteActivity.class).get();
        show.findViewById(R.id.ivEdit).performClick();
        // Peeks at the edit intent instead of taking it, so next() below can still take it and the
        // same intent can be handed back to the viewer as the request the result answers.
        Intent editIntent = shadowOf(show).peekNextStartedActivity();
        AddNewFavoriteActivity edit = next(show, AddNewFavoriteActivity.class).get();
        assertEquals("x=2", ((EditText) edit.findViewById(R.id.addFavoriteAnswerText)).getText().toString());
        ((EditText) edit.findViewById(R.id.addFavoriteAnswerText)).setText("x=2（验算：3×2+5=11）");
        clickText(edit, "保存");
        waitFor(edit::isFinishing);
        // The viewer learns of the edit only when it receives the editor's result code and data,
        // which are delivered here by hand as Android would on return.
        shadowOf(show).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The count stays at two, so the edit updated the note instead of adding one.
        assertEquals(2, api.notesOf(me.id).size());
        // Reads the list fetched before the edit, so this passes only if the edit changed that
        // same stored note's fields. The next check confirms that the edit kept the question
        // picture's URL.
        assertEquals("x=2（验算：3×2+5=11）", notes.get(0).fields.get("note_answer_description"));
        assertEquals(notes.get(0).fields.get("note_question_image_urls"), api.notesOf(me.id).get(0).fields.get("note_question_image_urls"));

        // Deleting asks for confirmation. The dialog's positive button confirms it, and the viewer
        // closes once the delete is done.
        show.findViewById(R.id.ivDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(show::isFinishing);
        assertEquals(1, api.notesOf(me.id).size());
        // The note left is the summary-only one, so the delete removed the note being viewed.
        assertEquals("移项要变号", api.notesOf(me.id).get(0).fields.get("note_summary_description"));
        listScreen.pause().resume();
        // rows is still the list's own ListView, so after the resume its adapter reflects the
        // delete.
        assertEquals(1, rows.getAdapter().getCount());

        NewFavoriteGuideActivity secondVisit = Robolectric.buildActivity(NewFavoriteGuideActivity.class).setup().get();
        // On a later visit the guide finishes at once and forwards to the list.
        assertTrue(secondVisit.isFinishing());
        assertEquals(NewFavoriteListActivity.class.getName(),
                shadowOf(secondVisit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyNoteIsRefusedAndAFailedUploadIsSyncedLater() throws Exception {
        // Checks three things: a blank note is refused, a save the server rejects stays on the
        // phone marked as not uploaded, and syncing after signing in again uploads it.
        Store.User me = signIn("13700000002");
        QuestionApi api = QuestionApi.of(backend);
        ActivityController<NewFavoriteListActivity> listScreen =
                Robolectric.buildActivity(NewFavoriteListActivity.class).setup();
        NewFavoriteListActivity list = listScreen.get();
        clickText(list, "添加");
        AddNewFavoriteActivity add = next(list, AddNewFavoriteActivity.class).get();
        ((EditText) add.findViewById(R.id.addFavoriteQuestionText)).setText("   ");
        // A question made only of spaces counts as empty and is refused with a toast.
        clickText(add, "保存");
        assertEquals("请填写笔记内容", ShadowToast.getTextOfLatestToast());

        // Ending this user's session in the backend's store makes the following upload fail.
        backend.store.signOut(me);
        ((EditText) add.findViewById(R.id.addFavoriteQuestionText)).setText("鸡兔同笼");
        clickText(add, "保存");
        // The failure message says the note was kept, while the backend holds nothing for this
        // user.
        waitFor(() -> "上传失败，笔记已保存，可稍后同步".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(api.notesOf(me.id).isEmpty());
        listScreen.pause().resume();
        ListView rows = list.findViewById(R.id.favoriteListView);
        // A note that exists only on the phone gets a " 未上传" suffix on its row's time field.
        assertTrue(rowText(rows, 0, R.id.favoriteItemTime).endsWith(" 未上传"));

        // Signing in again issues a new token, which the app uses only after it is saved as its
        // login info.
        String token = backend.store.signIn(me);
        com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication.getGlobalContext()
                .saveLoginInfo(String.valueOf(me.id), token, "aishangxue");
        // Sync uploads the pending note; once it completes, the button text reports that
        // everything is synced.
        list.findViewById(R.id.favoriteSyncButton).performClick();
        waitFor(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("鸡兔同笼", api.notesOf(me.id).get(0).fields.get("note_question_description"));
        assertEquals("已全部同步", ((TextView) list.findViewById(R.id.favoriteSyncButton)).getText().toString());
    }
}
