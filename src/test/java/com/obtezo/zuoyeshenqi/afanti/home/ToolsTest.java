/*
 * Opens launcher tools from the Home tab and uses them. The dictionary looks words up, stores the
 * found words in its SQLite file and adds a word to the signed-in user's word book. Chinese
 * compositions list hot entries, filter by keyword and open a browser page. English compositions
 * are built directly and checked to list only English titles.
 */
package com.obtezo.zuoyeshenqi.afanti.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.StartApp;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChineseCompositionMainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.EnglishCompositionMainActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.EnglishDictionaryActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.HomeApi;
import backend.Store;

/** The tools of the home launcher: English dictionary, Chinese and English compositions. */
public class ToolsTest extends BackendTestBase {

    /** Opens the tool behind a launcher entry of the Home tab. */
    private static Activity openTool(int entry, Class<? extends Activity> expected) throws Exception {
        // Each call launches the app afresh, clicks the launcher entry, checks which activity it
        // starts and builds that activity from the intent.
        Activity main = StartApp.launch();
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void theDictionaryLooksWordsUpKeepsThemAndPutsOneInTheWordBook() throws Exception {
        // The ll_composition entry is the one that starts the dictionary.
        Activity dictionary = openTool(R.id.ll_composition, EnglishDictionaryActivity.class);
        View root = dictionary.getWindow().getDecorView();
        ListView words = dictionary.findViewById(R.id.lv_dictionary);
        EditText input = dictionary.findViewById(R.id.et_dictionary_word);
        input.setText("boo");
        dictionary.findViewById(R.id.btn_dictionary_search).performClick();
        waitFor(() -> {
            Texts.tick(root);
            return Texts.of(words).contains("bookcase");
        });
        // Meanings show in their own text views, and apple, which lacks the input, is not listed.
        assertTrue(Texts.of(words).contains("n. 书|"));
        assertFalse(Texts.of(words).contains("apple"));
        // The words found are kept in the local dictionary.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dictionary.getDatabasePath(EnglishDictionaryActivity.DB_NAME).getPath(), null, 0);
             Cursor c = db.rawQuery("SELECT words FROM words ORDER BY words", null)) {
            // Opens the activity's database file directly and counts its rows; after this one
            // search it holds two words.
            assertEquals(2, c.getCount());
        }
        // A word nobody knows.
        input.setText("zzz");
        dictionary.findViewById(R.id.btn_dictionary_search).performClick();
        waitFor(() -> dictionary.findViewById(R.id.tv_dictionary_empty).getVisibility() == View.VISIBLE);

        // The word book needs an account.
        input.setText("book");
        dictionary.findViewById(R.id.btn_dictionary_search).performClick();
        // One tick lets the results lay out, because clickItem finds only rows that exist as
        // ListView children.
        Texts.tick(root);
        Texts.clickItem(words, "bookcase");
        // Without an account, the row click starts registration instead of saving the word.
        assertEquals(RegisterActivity.class.getName(), shadowOf(dictionary).getNextStartedActivity().getComponent().getClassName());
        Store.User me = signIn("13700000001");
        Texts.clickItem(words, "bookcase");
        // getOrDefault covers a user with no word book yet, so the check is false rather than
        // throwing.
        waitFor(() -> HomeApi.of(backend).wordBooks.getOrDefault(me.id, java.util.Collections.<String>emptySet()).contains("bookcase"));
    }

    @Test
    public void compositionsShowTheHotOnesSearchAndOpen() throws Exception {
        Activity chinese = openTool(R.id.ll_chinese_composition, ChineseCompositionMainActivity.class);
        View root = chinese.getWindow().getDecorView();
        ListView list = chinese.findViewById(R.id.lv_composition);
        waitFor(() -> {
            Texts.tick(root);
            // Three hot compositions load first, and the keyword search then cuts the list to one
            // row.
            return list.getChildCount() == 3;
        });
        assertTrue(Texts.of(list).contains("难忘的一天"));
        ((EditText) chinese.findViewById(R.id.et_composition_keyword)).setText("朋友");
        chinese.findViewById(R.id.btn_composition_search).performClick();
        waitFor(() -> {
            Texts.tick(root);
            return list.getChildCount() == 1;
        });
        Texts.clickItem(list, "我的好朋友");
        Intent page = shadowOf(chinese).getNextStartedActivity();
        assertEquals(BrowserNewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL ends with the composition's id, which is 3 for this title.
        assertTrue(page.getStringExtra("TARGET_URL").endsWith("/composition/detail/?id=3"));

        // The English list is built directly, not from the launcher. Its two rows hold English
        // titles and none of the Chinese ones.
        Activity english = Robolectric.buildActivity(EnglishCompositionMainActivity.class).setup().get();
        ListView englishList = english.findViewById(R.id.lv_composition);
        waitFor(() -> {
            Texts.tick(english.getWindow().getDecorView());
            return englishList.getChildCount() == 2;
        });
        assertTrue(Texts.of(englishList).contains("My Best Friend"));
        assertFalse(Texts.of(englishList).contains("我的妈妈"));
    }
}
