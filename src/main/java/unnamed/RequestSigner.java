/*
 * Builds request signatures by passing a timestamp, the stored install id, a fixed channel and the
 * app version string to one shared Code instance, using getA, getB or getC for zero, one or two
 * extra parameters.
 */
package unnamed;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.Code;

/***
 *
 * 生成请求签名
 */
public class RequestSigner {
    private static Code code = new Code();

    private static String getInstallId() {
        // Null when no install id has been stored; the value is passed on as it is.
        return ConfigManager2.getInstance().getString("INSTALL_ID", null);
    }

    //获取签名,无额外参数
    public static String sign(long timestamp) {
        return code.getA(timestamp,
                getInstallId(),
                getChannel(),
                getVersion());
    }

    //获取签名,一个参数
    public static String sign(long timestamp, String param) {
        return code.getB(timestamp,
                getInstallId(),
                getChannel(),
                getVersion(),
                param);
    }

    //获取签名,两个参数
    public static String sign(
            long timestamp,
            String param1,
            String param2) {
        return code.getC(timestamp,
                getInstallId(),
                getChannel(),
                getVersion(),
                param1,
                param2);
    }

    private static String getVersion() {
        // Read from the app's string resources through the global application context on each
        // call.
        return LeshangxueApplication.getGlobalContext().getResources().getString(R.string.version);
    }

    private static String getChannel() {
        // Channel is the constant a, the same letter that fetchLoadingPage sends as platform.
        return "a";
    }
}
