/*
 * Runs the question-code lookup end to end. A notification target opens the search screen, and an
 * empty code is refused with a toast. A known code opens a detail screen whose WebView data holds
 * the question and answer, while an unknown code shows the error view. The help screen's sample
 * codes open their own details, and each next screen is built from the intent the previous one
 * started.
 */
package com.obtezo.zuoyeshenqi.afanti.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.afanda.AfandamaActivity;
import com.obtezo.zuoyeshenqi.afanti.afanda.AfandamaDetailActivity;
import com.obtezo.zuoyeshenqi.afanti.afanda.AfandamaHelpActivity;
import com.obtezo.zuoyeshenqi.afanti.view.SearchBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.MessageRouter;

/** Looking a question up by its question code (阿凡题码). */
public class QuestionCodeTest extends BackendTestBase {

    /**
     * Returns the HTML last passed to loadData on the detail's WebView. It returns an empty string
     * while the WebView is hidden or has loaded nothing, so the contains checks stay false instead
     * of failing on null.
     */
    private static String shown(Activity detail) {
        WebView page = detail.findViewById(R.id.wbv);
        return page.getVisibility() == View.VISIBLE && shadowOf(page).getLastLoadData() != null
                ? shadowOf(page).getLastLoadData().data : "";
    }

    @Test
    public void aCodeOpensItsQuestionAndAnswerAndTheHelpSamplesWork() throws Exception {
        // A notification's target 48 opens the code search.
        Application app = RuntimeEnvironment.getApplication();
        MessageRouter.startTargetActivity(app, 48, new Bundle());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AfandamaActivity.class.getName(), opened.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(AfandamaActivity.class, opened).setup().get();
        SearchBar bar = search.findViewById(R.id.search_bar);

        search.findViewById(R.id.btn_search).performClick();
        assertEquals("阿凡题码不能为空!", ShadowToast.getTextOfLatestToast());
        // An empty code starts no screen at all.
        assertNull(shadowOf(search).getNextStartedActivity());

        bar.getEditText().setText("M7Q4K9");
        search.findViewById(R.id.btn_search).performClick();
        // Detail screens are built by hand from the started intent, because the shadow only
        // records the start.
        Activity detail = Robolectric.buildActivity(AfandamaDetailActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        waitFor(() -> shown(detail).contains("一个三角形的内角和是多少度？"));
        assertTrue(shown(detail).contains("答案：180°"));

        // A code nobody gave shows the error view; searching again from the detail's own bar finds the next.
        SearchBar detailBar = detail.findViewById(R.id.search_bar);
        detailBar.getEditText().setText("ZZZZZZ");
        // The detail's own bar searches on the IME search action rather than a button, and the
        // result lands in the same detail screen.
        detailBar.getEditText().onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> detail.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        // The WebView is hidden at the same moment, so shown returns an empty string from here on.
        assertEquals(View.GONE, detail.findViewById(R.id.wbv).getVisibility());

        // The help page's sample codes open their questions.
        search.findViewById(R.id.tv_help).performClick();
        Activity help = Robolectric.buildActivity(AfandamaHelpActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        // The sample is found by exact text among the help screen's visible text views.
        View sample = Texts.findText(help.getWindow().getDecorView(), "A1B2C3");
        sample.performClick();
        Activity sampleDetail = Robolectric.buildActivity(AfandamaDetailActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        waitFor(() -> shown(sampleDetail).contains("答案：x = 5"));
    }
}
