/*
 * Runs network checks on background threads and reports every outcome as an analytics event whose
 * name carries the result. runAllChecks starts five threads: three run the system ping binary and
 * two test reachability through InetAddress. It then starts a route trace that steps the TTL. Each
 * check logs its key before it runs and a suffixed key after it finishes. Text output travels
 * Base64-encoded inside the event name through logEncoded.
 */
package unnamed;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkDiagnostic {

    private static final String BEIJING_HOST = "203.0.113.10";
    private static final String SHENZHEN_HOST = "203.0.113.20";
    private static final String BAIDU_HOST = "baidu.com";

    private NetworkDiagnostic() {

    }

    /**
     * Holder is loaded on the first call, which gives one lazily created instance without locking.
     */
    public static NetworkDiagnostic getInstance() {
        return Holder.INSTANCE;
    }

    public static void logEvent(String event) {
        Log2.info("SIP", event);
        Analytics.onEvent(event, null);
    }

    public static void logEncoded(String tag, String raw) {
        // A null or empty text, or a null tag, sends nothing.
        if (raw == null || raw.length() == 0 || tag == null) {
            return;
        }
        try {
            // URL_SAFE uses '-' and '_' in place of '+' and '/' in the encoded part of the event
            // name.
            String d = Base64.encodeToString(raw.getBytes(), Base64.URL_SAFE);
            Analytics.onEvent(tag + "_" + d, null);
        } catch (Exception e) {
            Log2.verbose("SIP", "WBComplexLog exception=" + e);
        }
    }

    private void pingHost(String host, String logKey) {
        String cmd = "/system/bin/ping -c 4 " + host;
        runPing(cmd, logKey);
    }

    private void runPing(String cmd, String logKey) {
        try {
            Process p = Runtime.getRuntime().exec(cmd);
            // Waits for ping to exit before reading its output. Exit code 0 gives the suffix
            // success and anything else gives failed, e.g. WBCheck_PingBeijing_3 becomes
            // WBCheck_PingBeijing_3_success.
            int code = p.waitFor();

            StringBuilder sb = new StringBuilder();
            String resultKey = logKey + "_" + (code == 0 ? "success" : "failed");
            BufferedReader stdInput = new BufferedReader(new
                    InputStreamReader(p.getInputStream()));

            String s;

            while ((s = stdInput.readLine()) != null) {
                sb.append(s + "\n");
            }
            logEncoded(resultKey, sb.toString());

        } catch (IOException e) {
            logEncoded(logKey + "_Exception", e.toString());
        } catch (InterruptedException e) {
            logEncoded(logKey + "_Exception", e.toString());
        }
    }

    private void checkReachable(String host, String key) {
        try {
            // Waits at most 5000 ms; the event sent is the key plus _true or _false.
            boolean result = InetAddress.getByName(host).isReachable(5000);
            logEvent(key + "_" + result);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            logEncoded(key + "_Exception", e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            logEncoded(key + "_Exception", e.toString());
        }
    }

    public void traceRoute(int runid) {
        new PingTool(BEIJING_HOST, "WBCheck_TracrouteBeijing_" + runid).start();
    }

    /**
     * Each check runs on its own thread, so the checks overlap and their events can arrive in any
     * order. runid goes into every key so that the results of separate runs can be told apart.
     */
    public void runAllChecks(int runid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = "WBCheck_PingBeijing_" + runid;
                logEvent(key);
                pingHost(BEIJING_HOST, key);
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = "WBCheck_PingShenzhen_" + runid;
                logEvent(key);
                pingHost(SHENZHEN_HOST, key);
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = "WBCheck_PingBaidu_" + runid;
                logEvent(key);
                pingHost(BAIDU_HOST, key);
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = "WBCheck_ReachableBeijing_" + runid;
                logEvent(key);
                checkReachable(BEIJING_HOST, key);
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = "WBCheck_ReachableShenzhen_" + runid;
                logEvent(key);
                checkReachable(SHENZHEN_HOST, key);
            }
        }).start();

        traceRoute(runid);
    }

    static class Holder {
        private static NetworkDiagnostic INSTANCE = new NetworkDiagnostic();

        private Holder() {}
    }
}
