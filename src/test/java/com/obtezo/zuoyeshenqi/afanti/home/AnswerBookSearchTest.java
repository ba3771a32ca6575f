/*
 * Walks through the answer-book search screens against the backend's HomeApi data.
 * HomeworkSearchMainActivity searches by bar code, HomeworkManualSearchActivity by grade, subject
 * and book name, and HomeworkSearchResultActivity shows results, paged loading, a search failure
 * or, when opened from the history button, the books opened before. Each search screen is checked
 * by the intent it starts, which is then built as a results screen with results. Results arrive
 * from the server after the screen opens, so the tests call Texts.tick on the window inside
 * waitFor conditions until the expected rows appear.
 */
package com.obtezo.zuoyeshenqi.afanti.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.HomeworkManualSearchActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.HomeworkSearchMainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.HomeworkSearchResultActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.HomeApi;

/** Answer-book search by bar code and by grade/subject/book, the results and the history they keep. */
public class AnswerBookSearchTest extends BackendTestBase {

    /**
     * Builds a results screen from the intent that a search screen started.
     */
    private Activity results(Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(HomeworkSearchResultActivity.class, intent).setup().get();
        return screen;
    }

    /**
     * The PullToRefreshListView wraps a plain ListView, which holds the rows and any header views.
     */
    private static ListView list(Activity results) {
        return ((PullToRefreshListView) results.findViewById(R.id.lv_homework)).getRefreshableView();
    }

    @Test
    public void barCodeSearchShowsTheBooksAndATappedBookGoesIntoTheHistory() throws Exception {
        Activity search = Robolectric.buildActivity(HomeworkSearchMainActivity.class).setup().get();
        EditText code = search.findViewById(R.id.et_bar_code);
        Button go = search.findViewById(R.id.bt_search);
        // A code with a wrong check digit is refused on the spot.
        code.setText("9787107176358");
        // The code is checked as it is typed: the toast appears and the search button stays
        // disabled without any click.
        assertEquals("条形码有误,请检查!", ShadowToast.getTextOfLatestToast());
        assertFalse(go.isEnabled());
        // Only the last digit differs from the rejected code; this one passes the check and
        // enables the button.
        code.setText("9787107176357");
        assertTrue(go.isEnabled());
        go.performClick();
        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals("9787107176357", found.getStringExtra("bar_code"));
        // The search is expected to record one homework action on the server;
        // Integer.valueOf(1).equals also copes with a null count before any is recorded.
        waitFor(() -> Integer.valueOf(1).equals(HomeApi.of(backend).actions.get("homework")));

        Activity results = results(found);
        ListView list = list(results);
        View root = results.getWindow().getDecorView();
        // Rows arrive after the server's reply, so the tree is ticked on each try of the
        // condition.
        waitFor(() -> {
            Texts.tick(root);
            return Texts.of(list).contains("数学 七年级上册 练习册");
        });
        // The result list also holds a row with this title-and-bar text, which the history list
        // must not show, and the bar-code search must bring no 语文 row.
        assertTrue(Texts.of(list).contains("数学 七年级上册|"));
        assertFalse(Texts.of(list).contains("语文"));
        // A tap on a book opens its answer pages; a page opens in the picture viewer.
        Texts.find(list, "练习册").performClick();
        // After the tap the list is laid out again and the row is looked up afresh, since a
        // ListView may rebind its row views during layout.
        Texts.layout(root);
        ViewGroup pages = Texts.find(list, "练习册").findViewById(R.id.ll_homework_answers);
        // The opened book shows four answer pages; child 1, the second page, opens the picture
        // viewer with a URL ending in 303_2.png.
        assertEquals(4, pages.getChildCount());
        pages.getChildAt(1).performClick();
        Intent page = shadowOf(results).getNextStartedActivity();
        assertEquals(QuestionImageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("QUESTION_PHOTO_URL").endsWith("/homework/303_2.png"));

        // The history lists the book opened.
        search.findViewById(R.id.iv_homework_history).performClick();
        // The history button starts another results screen, which is built the same way.
        Activity history = results(shadowOf(search).getNextStartedActivity());
        Texts.layout(history.getWindow().getDecorView());
        assertTrue(Texts.of(list(history)).contains("数学 七年级上册 练习册"));
        assertFalse(Texts.of(list(history)).contains("数学 七年级上册|"));
    }

    @Test
    public void manualSearchNeedsGradeAndSubjectAndPagesThroughTheResults() throws Exception {
        Activity manual = Robolectric.buildActivity(HomeworkManualSearchActivity.class).setup().get();
        ViewGroup filter = manual.findViewById(R.id.filter_view);
        // Searching before a grade is chosen shows the grade toast and starts nothing.
        manual.findViewById(R.id.bt_homework_manual_search).performClick();
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(manual).getNextStartedActivity() == null);
        ((Spinner) filter.getChildAt(filter.getChildCount() - 2)).setSelection(5); // 小学五年级
        ((Spinner) filter.getChildAt(filter.getChildCount() - 1)).setSelection(2); // 数学
        ((EditText) manual.findViewById(R.id.et_book_name)).setText("同步练习");
        // The last two children of the filter view are the grade and subject spinners; once both
        // are set and a book name is typed, the search starts with the grade text as an extra.
        manual.findViewById(R.id.bt_homework_manual_search).performClick();
        Intent found = shadowOf(manual).getNextStartedActivity();
        assertEquals("小学五年级", found.getStringExtra("grade"));

        Activity results = results(found);
        PullToRefreshListView pull = results.findViewById(R.id.lv_homework);
        View root = results.getWindow().getDecorView();
        waitFor(() -> {
            Texts.tick(root);
            // The adapter count includes the list's header views, so a first page of at least ten
            // books is counted on top of them.
            return list(results).getAdapter().getCount() >= 10 + pull.getRefreshableView().getHeaderViewsCount();
        });
        // Pulling at the end loads the next page: 12 books in all.
        pull.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> {
            Texts.tick(root);
            // HeaderViewListAdapter wraps the result adapter; its wrapped count leaves out the
            // headers, so 12 counts only the books from both pages.
            return ((android.widget.HeaderViewListAdapter) list(results).getAdapter()).getWrappedAdapter().getCount() == 12;
        });
    }

    @Test
    public void aBookCodeNoBookHasShowsTheFailureAndOffersManualSearch() throws Exception {
        // Opens the results screen directly as a bar-code search (search_type 1) for a code that
        // matches no book on the backend.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomeworkSearchResultActivity.class)
                .putExtra("bar_code", "9787111000006").putExtra("search_type", 1)
                .putExtra(HomeworkSearchResultActivity.EXTRA_ACTIVITY_TYPE, HomeworkSearchResultActivity.TYPE_SEARCH);
        Activity results = results(intent);
        View failure = results.findViewById(R.id.ll_homework_search_failure);
        // The failure layout becomes visible once the empty reply arrives; its message is
        // clickable and leads to manual search.
        waitFor(() -> failure.getVisibility() == View.VISIBLE);
        results.findViewById(R.id.tv_homework_search_failure_msg).performClick();
        assertEquals(HomeworkManualSearchActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }
}
