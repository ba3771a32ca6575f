/*
 * Lets the user pick phone contacts from a checkable list, optionally narrowed by a name-prefix
 * search, then invites the checked ones or opens the share screen, depending on the share type
 * taken from the intent. onCreate wires the views, shows a blocking spinner and loads every
 * contact on a worker thread. The main-thread handler then copies the loaded list into the visible
 * one. visibleContacts and checkedStates are parallel lists: position i of one belongs to position
 * i of the other, so every refill rebuilds both and then calls notifyDataSetChanged. The search
 * button enters search mode and the back key leaves it.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Contact;
import unnamed.AppLog;
import com.obtezo.zuoyeshenqi.afanti.utils.ShareSource;

import java.util.ArrayList;

/**
 * 通讯录选择器，用于选择需要邀请的联系人
 */
public class ChooseContactActivity extends BaseActivity {
    private static String logTag = "ChooseContactActivity";
    private static String defaultTitle = "邀请联系人";
    private ListView listView;
    boolean contactsLoaded = true;//通讯录加载成功
    Context context;
    com.obtezo.zuoyeshenqi.afanti.adapter.ContactAdapter adapter;  //通讯录adapter
    ArrayList<Contact> visibleContacts;  //当前显示联系人列表
    ArrayList<Contact> allContacts;      //原始联系人列表
    /**
     * Kept the same length as visibleContacts; the item click handler and the invite button both
     * index it with a list position.
     */
    ArrayList<Boolean> checkedStates;  //当前显示联系人的选择状态
    private ArrayList<Boolean> pendingChecks;
    ImageView failedImage; //如果失败，显示失败的图片
    private Button inviteButton; //联系人选择确认按钮
    RelativeLayout actionBarSearchGroup; //action bar搜索框
    EditText searchEditText;  //搜索框
    private ImageButton clearSearchButton; //清除搜索内容按钮
    TextView titleView; //actionbar title view
    ImageButton searchButton; //搜索按钮
    ProgressDialog progressDialog;

    boolean inSearchMode = false;
    String shareContent;
    com.obtezo.zuoyeshenqi.afanti.utils.ShareSource shareType;

    //通讯录读取处理
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed for both outcomes so the non-cancelable spinner never stays up.
            progressDialog.dismiss();
            if (msg.what == 0) {
                //获取数据失败，显示叹号图片
                failedImage.setVisibility(View.VISIBLE);
            } else if (msg.what == 1) {  //成功
                visibleContacts.clear();
                visibleContacts.ensureCapacity(allContacts.size());
                // Adds one unchecked state per contact, so the first screen shows everyone with no
                // box ticked.
                for (int i = 0; i < allContacts.size(); i++) {
                    visibleContacts.add(allContacts.get(i));
                    checkedStates.add(false);
                }
                visibleContacts.trimToSize();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 为 true 时显示全部联系人并重置选择状态，否则清空列表
     *
     * @param checked
     */
    private void setAllSelected(boolean checked) {
        // Both lists are rebuilt together to keep their positions aligned, so any earlier ticks
        // are lost in either branch.
        if (checked) {
            this.visibleContacts.clear();
            this.visibleContacts.ensureCapacity(this.allContacts.size());
            checkedStates.clear();
            checkedStates.ensureCapacity(allContacts.size());
            for (int i = 0; i < this.allContacts.size(); i++) {
                this.visibleContacts.add(this.allContacts.get(i));
                checkedStates.add(false);
            }
        } else {
            this.visibleContacts.clear();
            checkedStates.clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据搜索关键词更新显示联系人列表
     */
    final void filterContacts() {
        // Rebuilds from allContacts on every call, so narrowing or widening the query works and
        // earlier ticks are dropped; clearing first means an empty query leaves an empty list
        // rather than the full one.
        visibleContacts.clear();
        checkedStates.clear();
        if (searchEditText.getText().toString().equals("")) {
            adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < allContacts.size(); i++) {
                // Case-sensitive prefix match from String.startsWith: with the query "Li", "Lily"
                // is kept but "lily" and "Ali" are not.
                if (allContacts.get(i).getName().startsWith(searchEditText.getText().toString())) {
                    visibleContacts.add(allContacts.get(i));
                }
            }
            // One false per kept contact, so checkedStates ends the same length as
            // visibleContacts.
            for (int i = 0; i < visibleContacts.size(); i++) {
                checkedStates.add(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 进入搜索状态：显示搜索框并清空列表
     */
    final void hideSearchBar() {
        // Despite its name, this shows the search group and hides the search button. setText("")
        // fires afterTextChanged, which runs filterContacts and already empties the list;
        // setAllSelected(false) then empties it again.
        titleView.setText("");
        actionBarSearchGroup.setVisibility(View.VISIBLE);
        searchEditText.setText("");
        searchButton.setVisibility(View.GONE);
        setAllSelected(false);
    }

    /**
     * 退出搜索状态：恢复标题并显示全部联系人
     */
    private void showSearchBar() {
        // Called from the back key in search mode. It hides the search group and restores every
        // contact, all unchecked; the field keeps its text until the next search clears it.
        titleView.setText(defaultTitle);
        actionBarSearchGroup.setVisibility(View.INVISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        setAllSelected(true);
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The custom view must be set before the findViewById calls below, because the title,
        // search field and buttons are looked up after it.
        actionBar.setCustomView(R.layout.actionbar_choose_contact);
        titleView = (TextView) findViewById(android.R.id.text1);
        searchEditText = (EditText) findViewById(R.id.etActionBarContactSearch);
        // Every edit re-filters the list, including programmatic setText calls.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterContacts();
            }
        });
        //actionbar 清空搜索框按钮
        clearSearchButton = (ImageButton) findViewById(R.id.ibActionbarClearSearch);
        clearSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field triggers filterContacts, which shows an empty list.
                searchEditText.setText("");
            }
        });
        titleView.setText(defaultTitle);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchButton = (ImageButton) findViewById(R.id.btnActionBarContactSearch);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller sets inSearchMode afterwards; onKeyDown relies on that flag to leave
                // search mode.
                hideSearchBar();
                inSearchMode = true;
            }
        });
    }

    /**
     * 根据分享类型确定分享内容
     */
    final void resolveShareContent() {
        // Any type other than SHARE, including INVITING_FRIEND, gets the inviting text.
        if (this.shareType == ShareSource.SHARE) {
            this.shareContent = this.getResources().getString(R.string.umeng_share_content_for_share);
        } else {
            this.shareContent = this.getResources().getString(R.string.umeng_share_content_for_inviting);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_contact);

        initActionBar();

        // Missing extras or a value that is not a ShareSource throw, and the type falls back to
        // INVITING_FRIEND.
        try {
            this.shareType = (ShareSource) this.getIntent().getExtras().get("TYPE");
        } catch (Exception e) {
            this.shareType = ShareSource.INVITING_FRIEND;
        }
        AppLog.d("ChooseContactAction", "now share type:" + this.shareType.toString());

        this.context = this;
        // The lists exist before the adapter and the loader thread use them. Later code changes
        // them in place and calls notifyDataSetChanged instead of building a new adapter.
        visibleContacts = new ArrayList<>();
        checkedStates = new ArrayList<>();
        pendingChecks = new ArrayList<>();
        actionBarSearchGroup = (RelativeLayout) this.findViewById(R.id.lActionbarSearchGroup);
        listView = (ListView) findViewById(R.id.lv_contact_list);
        failedImage = (ImageView) this.findViewById(R.id.ivChooseContactFailed);
        //联系人选择确认按钮
        inviteButton = (Button) findViewById(R.id.btnChooseContactInvite);
        inviteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only contacts shown right now can be invited. With visible [A, B, C] and states
                // [false, true, true], B and C are invited. With nothing ticked, invite still runs
                // with an empty list.
                if (shareType == ShareSource.INVITING_FRIEND) {
                    ArrayList<Contact> inviteContacts = new ArrayList<>();
                    for (int i = 0; i < checkedStates.size(); i++) {
                        if (checkedStates.get(i)) {
                            inviteContacts.add(visibleContacts.get(i));
                        }
                    }
                    (new ContactInviter(ChooseContactActivity.this, inviteContacts)).invite();

                } else if (shareType == ShareSource.SHARE) {
                    //直接查询社交分享
                    com.obtezo.zuoyeshenqi.afanti.utils.ShareQueryManager.getInstance().showShare(ChooseContactActivity.this, v, com.obtezo.zuoyeshenqi.afanti.utils.ShareScene.ONLY_SHARE_INTERFACE, com.obtezo.zuoyeshenqi.afanti.utils.ShareQueryManager.DEFAULT_OPTIONS, null);
                }
            }
        });
        adapter = new com.obtezo.zuoyeshenqi.afanti.adapter.ContactAdapter(visibleContacts, context, checkedStates);  //有效联系人adapter
        adapter.setCheckMode(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the row's own checkbox, then stores the new value at the same position
                // so the invite button sees it.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbContactChecked);
                checkBox.setChecked(!checkBox.isChecked());
                AppLog.d(logTag, "checkbox is checked:" + checkBox.isChecked());
                checkedStates.set(position, checkBox.isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        /**
         * 加载通讯录数据
         */
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);//设置不可以触屏以及后退键取消
        progressDialog.setMessage("正在获取通讯录信息");
        // Not cancelable, so the list can't be used until the handler dismisses the spinner.
        progressDialog.show();
        // Contacts load off the main thread; results reach the UI only through handler messages,
        // because views must be touched on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                contactsLoaded = false;
                allContacts = com.obtezo.zuoyeshenqi.afanti.basicclass.ContactLoader.loadContacts(ChooseContactActivity.this);
                allContacts.trimToSize();
                contactsLoaded = true;
                // A null or empty result sends 0, which shows the failure image instead of the
                // list.
                if (allContacts == null || allContacts.size() <= 0) {
                    AppLog.e(logTag, "load contact failed!");
                    handler.sendEmptyMessage(0);
                } else {
                    AppLog.d(logTag, "total contact:" + allContacts.size());
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In search mode, back restores the full list and is consumed. Otherwise default handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && inSearchMode) {
            showSearchBar();
            inSearchMode = false;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
