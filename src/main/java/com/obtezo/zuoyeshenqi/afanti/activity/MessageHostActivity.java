/*
 * Shows the message screen: a SystemMessageTypesFragment fills realContent, and the action bar's
 * right item opens a popup to mark all messages read or delete all. Each choice is first checked
 * against the database, then confirmed in a dialog, then run by MessageActionTask, which changes
 * the database in doInBackground and updates and recounts the fragment in onPostExecute on the
 * main thread. While the activity lives, the local broadcast "MESSAGEUTIL_HAS_NEW_MESSAGE"
 * triggers the same refresh. On new messages and on destroy the "LITTLE_POINT_MESSAGE" red point
 * is set read.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.ArrayList;

import unnamed.ActionPopupWindow;
import unnamed.MessageFragment;
import unnamed.MessageUtil;
import unnamed.DatabaseHelper;
import unnamed.RedPointManager;
import unnamed.Log2;
import unnamed.AlertDialogBuilder;
import unnamed.ToastUtil;

public class MessageHostActivity extends BackActionBarActivity {
    private MessageFragment.SystemMessageTypesFragment messageFragment;
    private TextView moreButton;
    private NewMessageReceiver newMessageReceiver;

    /**
     * Item order fixes the positions: 0 is mark read and 1 is delete, passed on as action ids 1
     * and 2, which MessageActionTask reads.
     */
    private void showMoreMenu(View clickView) {
        ArrayList<ActionPopupWindow.Item> items = new ArrayList<>();
        ActionPopupWindow.Item item = new ActionPopupWindow.Item();
        item.setIcon(R.drawable.message_all_read);
        item.setText("全部已读");
        items.add(item);
        item = new ActionPopupWindow.Item();
        item.setIcon(R.drawable.message_all_delete);
        item.setText("全部删除");
        items.add(item);
        ActionPopupWindow popup = new ActionPopupWindow(this);
        popup.setItems(items);
        popup.setOnItemClickListener(new ActionPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ActionPopupWindow.Item item) {
                if (position == 0) {
                    // No unread messages shows a toast instead of the confirm dialog.
                    if (DatabaseHelper.open(getApplicationContext(),
                            getResources().getString(R.string.db_name), UserInfo.getInstance().getUserId()).getUnreadCount() == 0) {
                        ToastUtil.showShort("暂无未读消息");
                    } else {
                        confirmAction("将消息全部标为已读", 1);
                    }
                } else if (position == 1) {
                    // Here the count comes from getInstance() rather than a fresh open call; zero
                    // messages shows a toast.
                    if (DatabaseHelper.getInstance().getMessageCount() == 0) {
                        ToastUtil.showShort("暂无消息");
                    } else {
                        confirmAction("将消息全部删除", 2);
                    }
                }
            }
        });
        // With a null anchor the popup is built but never shown.
        if (clickView != null) {
            popup.showAsDropDown(clickView);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void addMoreButton() {
        // Acts as the drop-down anchor for the popup, placed at the right of realContent.
        moreButton = new TextView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ObtezoUtils.dpToPx(1),
                ObtezoUtils.dpToPx(2));
        params.rightMargin = ObtezoUtils.dpToPx(4);
        params.gravity = Gravity.RIGHT;
        moreButton.setLayoutParams(params);

        View view = findViewById(R.id.realContent);
        // The anchor is attached only when realContent is a FrameLayout.
        if (view instanceof FrameLayout) {
            ((FrameLayout) view).addView(moreButton);
        }
    }

    private void refreshUnread() {
        // Null until onCreate builds the fragment; counts are refreshed before the list.
        if (messageFragment != null) {
            messageFragment.refreshCounts();
            messageFragment.refresh();
        }
    }

    private void registerNewMessageReceiver() {
        IntentFilter filter = new IntentFilter("MESSAGEUTIL_HAS_NEW_MESSAGE");
        newMessageReceiver = new NewMessageReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessageReceiver, filter);
    }

    public void markAllRead() {
        // Called from MessageActionTask on a background thread; opens the "video_storage" database
        // for the current user.
        DatabaseHelper.open(getApplicationContext(),
                "video_storage", UserInfo.getInstance().userID).markAllRead();
    }

    public void confirmAction(String action, final int actionId) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        // Example: action "将消息全部删除" gives the title "  将消息全部删除，包括：".
        String title = "  " + action + "，包括：";
        builder.setTitle(title);
        String msg = "答题提醒、龙宝评论、新粉丝提醒";
        builder.setMessage(msg);
        builder.setNegativeButton("取消", new AlertDialogBuilder.ButtonClickListener() {

            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new AlertDialogBuilder.ButtonClickListener() {

            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                MessageActionTask task = new MessageActionTask();
                // actionId is 1 for mark read and 2 for delete; any other value does no database
                // work but still refreshes.
                task.execute(actionId);
            }
        });
        // The buttons are set before the dialog is created, so the shown dialog has them.
        AlertDialog dialog = builder.create();
        // Only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    public void deleteAllMessages() {
        // Runs on a background thread like markAllRead, against the same database.
        DatabaseHelper.open(getApplicationContext(),
                "video_storage", UserInfo.getInstance().userID).deleteAll();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_container;
    }

    @Override
    protected void onActionBarRightItemClick() {
        showMoreMenu(moreButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("消息");
        setActionBarRightResId(R.drawable.message_more);
        addMoreButton();

        // Pending notifications are cleared as soon as the screen opens.
        MessageUtil.clearNotifications(this);
        messageFragment = new MessageFragment.SystemMessageTypesFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commitAllowingStateLoss lets the commit go through even after the state has been saved.
        ft.replace(R.id.realContent, messageFragment).commitAllowingStateLoss();
        registerNewMessageReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if onCreate did not reach registerNewMessageReceiver.
        if (newMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
        }
        RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setRead(true);
    }

    class MessageActionTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and dismissed in onPostExecute.
            showProgressDialog("处理中...");
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Only the first parameter is read.
            int actionId = params[0];
            if (actionId == 1) {
                markAllRead();
            } else if (actionId == 2) {
                deleteAllMessages();
            }
            return actionId;
        }

        @Override
        protected void onPostExecute(Integer actionId) {
            super.onPostExecute(actionId);
            dismissProgress();
            // Updates the fragment's in-memory list to match the database change, then recounts.
            if (messageFragment != null) {
                if (actionId == 1) {
                    messageFragment.markAllRead();
                } else if (actionId == 2) {
                    messageFragment.clearMessages();
                }
            }
            refreshUnread();
        }
    }

    class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log2.debug("MessageActivity", "has new message");
            // Refreshes counts and list, then marks the red point read because the user is already
            // on this screen.
            refreshUnread();
            RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setRead(true);
        }
    }

}
