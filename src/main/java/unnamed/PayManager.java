/*
 * Tracks WeChat payments in flight by prepay id and routes each payment response to a single
 * pending callback.
 */
package unnamed;

import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.HashMap;
import java.util.Map;

public class PayManager {

    private Map<String, WechatPayInfo> payInfoMap;
    private PayCallback callback;

    private PayManager() {
    }

    /**
     * Lazy, thread-safe singleton through the holder class, created on the first getInstance call.
     */
    public static PayManager getInstance() {
        return SingletonHolder.instance;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public void addPayInfo(WechatPayInfo payInfo) {
        if (payInfoMap == null) {
            payInfoMap = new HashMap<>();
        }

        // A second entry with the same prepay id replaces the first.
        payInfoMap.put(payInfo.getPrepayId(), payInfo);
    }

    /**
     * Responses with an unknown prepay id are ignored. A match records the error code, notifies
     * the callback, drops the entry and clears the callback, so setCallback must be called again
     * before the next payment.
     */
    public void onPayResponse(PayResp resp) {
        if (payInfoMap != null) {
            WechatPayInfo info = payInfoMap.get(resp.prepayId);
            if (info != null) {
                info.setErrCode(resp.errCode);
                if (callback != null) {
                    callback.onPayResult(info);
                }

                payInfoMap.remove(resp.prepayId);
                callback = null;
            }
        }
    }

    static class SingletonHolder {
        static PayManager instance = new PayManager();
    }

    public interface PayCallback {
        void onPayResult(WechatPayInfo payInfo);
    }
}
