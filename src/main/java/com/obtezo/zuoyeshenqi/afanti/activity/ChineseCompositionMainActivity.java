/*
 * Lists compositions from the API host and opens one when it is tapped. On open it loads the hot
 * list; a search loads the keyword results instead. Both go through request, which passes the
 * reply to showResult. showResult parses the data array into Composition objects, refills the
 * compositions list that CompositionAdapter reads and toggles the empty text. isEnglish chooses
 * between the two sets of paths and the title, and a subclass overrides it. A tapped row opens its
 * url in BrowserNewActivity with its title as SHARE_TITLE.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.ResponseParser;
import unnamed.ResponseResult;
import unnamed.ToastUtil;

/**
 * Chinese composition (essay) tool from the home tab: shows the hot compositions
 * (/composition/hot/) and searches by keyword (/composition/search/?keyword=). A tap opens the
 * composition page in the in-app browser. EnglishCompositionMainActivity is the same screen on the
 * English (lang=en) paths.
 */
public class ChineseCompositionMainActivity extends BackActionBarActivity {
    private EditText keywordInput;
    private TextView listTitle;
    private TextView emptyText;
    private final List<Composition> compositions = new ArrayList<>();
    private CompositionAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_composition_main;
    }

    /** Whether this screen works on the English compositions. */
    protected boolean isEnglish() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title follows isEnglish, so the subclass gets its own heading from this same
        // onCreate.
        setActionBarAsBack(getString(isEnglish() ? R.string.home_english_composition : R.string.home_chinese_composition));
        keywordInput = (EditText) findViewById(R.id.et_composition_keyword);
        listTitle = (TextView) findViewById(R.id.tv_composition_list_title);
        emptyText = (TextView) findViewById(R.id.tv_composition_empty);
        ListView listView = (ListView) findViewById(R.id.lv_composition);
        adapter = new CompositionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openComposition(compositions.get(position));
            }
        });
        // Connects the keyword box and the search button to search.
        ListScreens.onSearch(keywordInput, findViewById(R.id.btn_composition_search), this::search);
        loadHot();
    }

    private void loadHot() {
        listTitle.setText(R.string.composition_hot);
        String path = isEnglish() ? ObtezoUtils.API_COMPOSITION_HOT_EN : ObtezoUtils.API_COMPOSITION_HOT;
        request(ObtezoUtils.sApiHost + path);
    }

    private void search() {
        String keyword = keywordInput.getText().toString().trim();
        // An empty keyword returns to the hot list and resets the list title, instead of searching
        // for nothing.
        if (TextUtils.isEmpty(keyword)) {
            loadHot();
            return;
        }
        listTitle.setText(getString(R.string.composition_results, keyword));
        // The English path already carries "?lang=en", so its parameters continue with "&".
        String path = isEnglish() ? ObtezoUtils.API_COMPOSITION_SEARCH_EN + "&" : ObtezoUtils.API_COMPOSITION_SEARCH + "?";
        // The keyword is URL-encoded, e.g. "my mother" is sent as keyword=my+mother, because
        // URLEncoder turns spaces into +.
        request(ObtezoUtils.sApiHost + path + "keyword=" + encode(keyword));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this catch only satisfies the
            // checked exception.
            return text;
        }
    }

    private void request(String url) {
        ListScreens.get(this, url, this::showResult);
    }

    private void showResult(String response) {
        ResponseResult result = ResponseParser.parseResult(response);
        // A reply that cannot be parsed, or that has a non-zero status, leaves the current list
        // unchanged and shows the server's message, or the generic network text when the message
        // is empty.
        if (result == null || result.getStatus() != 0) {
            ToastUtil.show(result == null || TextUtils.isEmpty(result.getMessage())
                    ? getString(R.string.network_error_retry) : result.getMessage());
            return;
        }
        // Missing data and data that is not a JSON list of compositions both leave list null,
        // which empties the list below rather than failing.
        List<Composition> list = null;
        String data = ResponseParser.getData(response);
        if (!TextUtils.isEmpty(data)) {
            try {
                list = new Gson().fromJson(data, new TypeToken<List<Composition>>() {
                }.getType());
            } catch (JsonParseException e) {
                list = null;
            }
        }
        // Cleared in place because the adapter reads this same list; notifyDataSetChanged then
        // redraws it.
        compositions.clear();
        if (list != null) {
            compositions.addAll(list);
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(compositions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openComposition(Composition composition) {
        // Rows without a url do nothing when tapped.
        if (composition == null || TextUtils.isEmpty(composition.url)) {
            return;
        }
        Intent intent = new Intent(this, BrowserNewActivity.class);
        intent.putExtra("TARGET_URL", composition.url);
        intent.putExtra("SHARE_TITLE", composition.title);
        startActivity(intent);
    }

    /** One composition of a list reply. */
    static class Composition {
        /**
         * The server's composition_id fills id, which getItemId returns as the row id.
         */
        @SerializedName("composition_id")
        long id;
        String title;
        String summary;
        /** Page of the whole composition. */
        String url;
    }

    class CompositionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return compositions.size();
        }

        @Override
        public Composition getItem(int position) {
            return compositions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return compositions.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given; the title, the summary and the summary's
            // visibility are all set below, so no old values remain.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_line, parent, false);
            Composition composition = getItem(position);
            ((TextView) view.findViewById(R.id.tv_item_title)).setText(composition.title);
            TextView summary = (TextView) view.findViewById(R.id.tv_item_subtitle);
            summary.setText(composition.summary);
            // An empty summary hides the second line; setting the visibility each time also resets
            // a recycled row.
            summary.setVisibility(TextUtils.isEmpty(composition.summary) ? View.GONE : View.VISIBLE);
            return view;
        }
    }
}
