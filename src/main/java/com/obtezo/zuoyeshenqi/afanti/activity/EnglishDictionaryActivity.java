/*
 * Looks up English words and keeps a local copy of server results. search first matches the typed
 * text as a prefix in the local SQLite words table, and asks the server only when that finds
 * nothing. Server results are then written into the same table, so later searches find them
 * locally. Both paths end in showWords, which refills the words list that WordAdapter reads. The
 * database is opened in onCreate and closed in onDestroy; when opening fails it stays null, every
 * local step is skipped and each search goes to the server. Tapping a row flips the word's
 * collected flag on the server and, after a successful reply, locally.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.entity.EnglishWordEntity;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ResponseParser;
import unnamed.ResponseResult;
import unnamed.ToastUtil;

/**
 * English dictionary from the home tab. A word is looked up in the local dictionary.db first
 * (the home tab copies it from the assets when it ships with the app); words not found there are
 * searched on the server (/en_words/search/?word=) and kept in dictionary.db. A tap on a word adds
 * it to or removes it from the user's word book (/en_words/collect/, needs login).
 */
public class EnglishDictionaryActivity extends BackActionBarActivity {
    /**
     * File name resolved through getDatabasePath when the database is opened.
     */
    public static final String DB_NAME = "dictionary.db";
    /** Table of dictionary.db: word_id, words (the word), brief (its short explanation). */
    private static final String TABLE_WORDS = "words";
    /**
     * Caps only the local query; a server list is shown at whatever length it arrives.
     */
    private static final int MAX_RESULTS = 50;

    private EditText wordInput;
    private TextView emptyText;
    private final List<EnglishWordEntity> words = new ArrayList<>();
    private WordAdapter adapter;
    /**
     * Null when opening failed or after onDestroy; findLocal, storeLocal and onDestroy all check
     * it before use.
     */
    private SQLiteDatabase database;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_english_dictionary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack(getString(R.string.home_dictionary));
        wordInput = (EditText) findViewById(R.id.et_dictionary_word);
        emptyText = (TextView) findViewById(R.id.tv_dictionary_empty);
        ListView listView = (ListView) findViewById(R.id.lv_dictionary);
        adapter = new WordAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleCollect(words.get(position));
            }
        });
        ListScreens.onSearch(wordInput, findViewById(R.id.btn_dictionary_search), this::search);
        // Opened after the views are bound; a failure leaves database null, and the screen still
        // works against the server.
        openDatabase();
    }

    @Override
    protected void onDestroy() {
        // Setting the field to null makes a server reply that arrives later skip storeLocal
        // instead of using a closed database.
        super.onDestroy();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private void openDatabase() {
        try {
            // openOrCreateDatabase keeps an existing file, and CREATE TABLE IF NOT EXISTS adds an
            // empty table only when there is none. With words as the primary key, each word is
            // stored once.
            database = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(DB_NAME), null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WORDS
                    + " (word_id INTEGER, words TEXT PRIMARY KEY, brief TEXT)");
        } catch (SQLiteException e) {
            database = null;
        }
    }

    private void search() {
        String word = wordInput.getText().toString().trim();
        // An empty box does nothing and leaves the previous results on screen.
        if (TextUtils.isEmpty(word)) {
            return;
        }
        List<EnglishWordEntity> local = findLocal(word);
        // Any local match, even a single one, skips the server, e.g. typing "app" with "apple"
        // stored lists only the stored words that start with "app".
        if (!local.isEmpty()) {
            showWords(local);
        } else {
            searchOnline(word);
        }
    }

    /** Words of dictionary.db that start with the given text, in alphabetical order. */
    private List<EnglishWordEntity> findLocal(String prefix) {
        List<EnglishWordEntity> result = new ArrayList<>();
        if (database == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            // % and _ are removed from the input, so the only wildcard is the trailing % and the
            // query is a pure prefix match, e.g. "ap_" becomes "ap%". SQLite's LIKE ignores ASCII
            // case.
            cursor = database.rawQuery("SELECT words, brief FROM " + TABLE_WORDS
                            + " WHERE words LIKE ? ORDER BY words LIMIT " + MAX_RESULTS,
                    new String[]{prefix.replace("%", "").replace("_", "") + "%"});
            // Column 0 is words and column 1 is brief, in the order of the SELECT.
            while (cursor.moveToNext()) {
                result.add(new EnglishWordEntity(cursor.getString(0), cursor.getString(1)));
            }
        } catch (SQLiteException e) {
            // A dictionary of another layout is treated as empty; the server answers instead.
            result.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Writes each server word into the table so that the same search is answered locally next
     * time.
     */
    private void storeLocal(List<EnglishWordEntity> list) {
        if (database == null) {
            return;
        }
        try {
            for (EnglishWordEntity entity : list) {
                // A word that is empty or missing is skipped, because words is the key column.
                if (TextUtils.isEmpty(entity.getWord())) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("word_id", entity.getId());
                values.put("words", entity.getWord());
                values.put("brief", entity.getExplain());
                // CONFLICT_REPLACE overwrites a row with the same word, so a repeated server
                // result refreshes its word_id and brief instead of failing on the key.
                database.insertWithOnConflict(TABLE_WORDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (SQLiteException e) {
            // Keeping a copy is optional; the words are shown anyway.
        }
    }

    private void searchOnline(String word) {
        String url;
        try {
            // The word is URL-encoded, e.g. "ice cream" is sent as word=ice+cream.
            url = ObtezoUtils.sApiHost + ObtezoUtils.API_EN_WORDS_SEARCH + "?word=" + URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch only satisfies the
            // checked exception.
            return;
        }
        ListScreens.get(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<EnglishWordEntity> list = parseWords(response);
                // Null means a failed or unparsable reply; an empty list is a success and shows
                // the empty text.
                if (list == null) {
                    ToastUtil.show(getString(R.string.network_error_retry));
                    return;
                }
                // Stored before being shown, so the next identical search is answered locally.
                storeLocal(list);
                showWords(list);
            }
        });
    }

    /** The word list of a reply; null when the reply is not a success. */
    private static List<EnglishWordEntity> parseWords(String response) {
        ResponseResult result = ResponseParser.parseResult(response);
        // A reply that cannot be parsed, or a non-zero status, is reported as null.
        if (result == null || result.getStatus() != 0) {
            return null;
        }
        String data = ResponseParser.getData(response);
        List<EnglishWordEntity> list = new ArrayList<>();
        // A success without data counts as no words found, not as a failure.
        if (TextUtils.isEmpty(data)) {
            return list;
        }
        try {
            List<EnglishWordEntity> parsed = new Gson().fromJson(data, new TypeToken<List<EnglishWordEntity>>() {
            }.getType());
            if (parsed != null) {
                list.addAll(parsed);
            }
        } catch (JsonParseException e) {
            // Malformed data counts as a failure, unlike missing data, which gives an empty list.
            return null;
        }
        return list;
    }

    private void showWords(List<EnglishWordEntity> list) {
        words.clear();
        words.addAll(list);
        adapter.notifyDataSetChanged();
        // The empty text appears whenever the shown list is empty, from either source.
        emptyText.setVisibility(words.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Adds the word to the word book, or removes it when it is there; the user must be logged in. */
    private void toggleCollect(final EnglishWordEntity word) {
        // Nothing is sent when checkLogin returns false.
        if (!checkLogin()) {
            return;
        }
        // The action sent is the opposite of the current flag: 1 adds, 0 removes, e.g. collected 0
        // sends action 1.
        final int collect = word.getCollected() == 1 ? 0 : 1;
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_EN_WORDS_COLLECT).usePost().setNeedLogin()
                .addParam("word_id", word.getId()).addParam("words", word.getWord())
                .addParam("action", collect);
        builder.setListener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseResult result = ResponseParser.parseResult(response);
                if (result == null || result.getStatus() != 0) {
                    ToastUtil.show(getString(R.string.dictionary_collect_failed));
                    return;
                }
                // The local flag changes only after a successful reply, so a failure leaves the
                // star as it was.
                word.setCollected(collect);
                adapter.notifyDataSetChanged();
            }
        });
        builder.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(getString(R.string.dictionary_collect_failed));
            }
        });
        HttpManager.getInstance().addRequest(builder.build());
    }

    class WordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public EnglishWordEntity getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The entity's id serves as the row id.
            return words.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given; both text lines are set below, so no old
            // text remains.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_line, parent, false);
            EnglishWordEntity word = getItem(position);
            String title = word.getWord();
            // Collected words get a trailing star after two spaces; other words show the plain
            // word.
            if (word.getCollected() == 1) {
                title = title + "  \u2605";
            }
            ((TextView) view.findViewById(R.id.tv_item_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_item_subtitle)).setText(word.getExplain());
            return view;
        }
    }
}
