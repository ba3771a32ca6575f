/*
 * Handles the reply of a packages load for RechargeCardsActivity. It ends the progress dialog and
 * the pull indicator, stops with a toast on a failed request, an error code or unreadable data,
 * and otherwise merges the page into the activity's shown records and hands them to the list
 * adapter, creating it on first use.
 */
package unnamed;

import com.obtezo.zuoyeshenqi.afanti.activity.RechargeCardsActivity;
import com.obtezo.zuoyeshenqi.afanti.pojo.WhiteboardPackageRecords;

/**
 * Shows a loaded page of tutoring packages: replaces the list in mode 0, appends in mode 1.
 */
public class RecordsCallback {
    private final RechargeCardsActivity activity;

    public RecordsCallback(RechargeCardsActivity activity) {
        this.activity = activity;
    }

    /** @param reply the server's raw reply, or null when the request failed */
    public void onRecordsLoaded(String reply) {
        // A reply arriving while the activity closes changes no UI.
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissProgress();
        // Ended before the checks below so every outcome stops the pull animation.
        RechargeCardsActivity.getPullToRefreshList(activity).onRefreshComplete();
        if (reply == null) {
            ToastUtil.showToast("请检查网络!");
            return;
        }
        ResponseResult result = ResponseParser.parseResult(reply);
        if (result == null || result.getCode() != 0) {
            ToastUtil.showToast(result == null ? "获取数据错误!" : result.getMessage());
            return;
        }
        WhiteboardPackageRecords page = WhiteboardPackageRecords.parse(result.getData());
        if (page == null) {
            ToastUtil.showToast("获取数据错误!");
            return;
        }
        WhiteboardPackageRecords shown = RechargeCardsActivity.getPackageRecords(activity);
        // Appends only in mode 1 with a list already shown; a mode-1 reply with nothing shown yet
        // replaces instead.
        if (RechargeCardsActivity.getMode(activity) == 1 && shown != null) {
            shown.records.addAll(page.records);
            shown.hasMore = page.hasMore;
        } else {
            shown = RechargeCardsActivity.setPackageRecords(activity, page);
        }
        RechargeAdapter adapter = RechargeCardsActivity.getAdapter(activity);
        // The first successful load creates the adapter and attaches it to the list view; later
        // loads reuse it.
        if (adapter == null) {
            adapter = RechargeCardsActivity.setAdapter(activity, new RechargeAdapter(activity, shown));
            RechargeCardsActivity.getListView(activity).setAdapter(adapter);
        } else {
            adapter.setRecords(shown);
        }
    }
}
