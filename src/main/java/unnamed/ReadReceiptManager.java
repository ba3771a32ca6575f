/*
 * Stores the ids of read messages in a persisted config string, each id followed by ';', and
 * uploads that string through ApiClient. LOCK serializes each read-modify-write of the string. The
 * loading flag makes uploadReadIds return early while a request is pending. After a successful
 * response, the prefix that was sent is cut off, so ids added during the request are kept.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * 消息已读回执
 */

public class ReadReceiptManager {
    /**
     * Zero-length array used only as a monitor.
     */
    private static final byte[] LOCK = new byte[0];
    private boolean loading = false;//标记是否正在上传已读记录

    private ReadReceiptManager() {
        init();
    }

    private void init() {

    }

    static class SingletonHolder {
        private static ReadReceiptManager INSTANCE = new ReadReceiptManager();

        private SingletonHolder() {
        }
    }

    public static ReadReceiptManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 标记已读信息
     */
    public void markRead(long messageId) {
        // Appends without removing duplicates, e.g. stored "5;" plus markRead(7) gives "5;7;".
        synchronized (LOCK) {
            String readIds = ConfigManager2.getInstance().getString("MSG_READED", "");
            StringBuilder sb = new StringBuilder(readIds);
            sb.append(messageId).append(';');
            ConfigManager2.getInstance().putString("MSG_READED", sb.toString()).commit();
        }
    }


    /**
     * 批量标记已读信息
     */
    public void markReadList(ArrayList<Long> ids) {
        synchronized (LOCK) {

            String readIds = ConfigManager2.getInstance().getString("MSG_READED", "");

            StringBuilder sb = new StringBuilder(readIds);
            for (int i = 0; i < ids.size(); i++) {
                sb.append(ids.get(i)).append(';');
            }
            ConfigManager2.getInstance().putString("MSG_READED", sb.toString()).commit();
        }
    }

    public void uploadReadIds() {

        if (loading) {
            return;
        }
        String readIds;
        synchronized (LOCK) {
            readIds = ConfigManager2.getInstance().getString("MSG_READED", "");
            Log2.debug("MSG_READED", "" + readIds);
            // Nothing stored means no request is sent.
            if (readIds.equals("")) return;
        }

        if (!loading) {
            loading = true;
            ApiClient.getInstance().postReadIds(readIds, new ResponseListener<String>(){
                @Override
                public void onResponse(String response) {
                    // loading is cleared before the result check, so a failed result code still
                    // lets a later call retry.
                    loading = false;
                    if (!TextUtils.isEmpty(response) && ResponseParser.getResultCode(response) == 0) {
                        synchronized (LOCK) {
                            // 去掉已上传的部分，保留上传期间新增的记录
                            String currentIds = ConfigManager2.getInstance().getString("MSG_READED", "");
                            if (!TextUtils.isEmpty(currentIds)) {
                                // Removes the length of what was sent from the front. For example,
                                // sent "5;7;" and now "5;7;9;" leaves "9;". A shorter current
                                // string is reset to empty.
                                if (currentIds.length() < readIds.length()) {
                                    ConfigManager2.getInstance().putString("MSG_READED", "").commit();
                                } else {
                                    String remaining = currentIds.substring(readIds.length());
                                    ConfigManager2.getInstance().putString("MSG_READED", remaining).commit();
                                }
                            }
                        }
                    }
                }
                @Override
                public void onError(VolleyError error) {
                    // On error the stored ids stay as they are, so the next call sends them again.
                    loading = false;
                }
            });
        }
    }
}
