/*
 * Traces the route to a host one hop at a time. Each PingTask sends a single ping with the current
 * TTL and parses the replying address and a time into a PingResult; when it finishes, the next
 * task starts with the TTL raised by one. The chain stops in one of three cases: the replying
 * address equals the address parsed from the first round's header, the TTL reaches MAX_TTL, or a
 * round yields no output. Only the first case logs the collected results. The fields ttl,
 * resolvedHost, lastTime and results are shared across all rounds.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Traces the route to a host by pinging it with an increasing TTL.
 */
public class PingTool {

    private static final String PING_PREFIX = "PING";
    private static final String FROM_UPPER = "From";
    private static final String FROM_LOWER = "from";
    private static final String OPEN_PAREN = "(";
    private static final String CLOSE_PAREN = ")";
    private static final String TIME_PREFIX = "time=";
    private static final String EXCEED_TEXT = "exceed";
    private static final String LOSS_100 = "100%";

    private final int MAX_TTL = 30;

    private String host;
    private String logKey;
    private int ttl = 1;
    /**
     * Milliseconds from starting ping to reading a line containing From or from, in the latest
     * round.
     */
    private float lastTime;
    private String resolvedHost;
    private List<PingResult> results = new ArrayList<>();

    public PingTool(String host, String logKey) {
        this.host = host;
        this.logKey = logKey;
    }

    public void start() {
        NetworkDiagnostic.logEvent(logKey);
        // The task's own ttl field is the hop limit, not the TTL that gets sent.
        new PingTask(MAX_TTL, host).execute(new Void[0]);
    }

    private String parseTime(String result) {
        String time = "";
        if (result.contains(TIME_PREFIX)) {
            // Skips the five characters of time= and keeps the text up to the next space, so
            // "time=12.3 ms" gives "12.3". Output without time= gives the empty string.
            time = result.substring(result.indexOf(TIME_PREFIX) + 5);
            int cut = time.indexOf(" ");
            if (cut >= 0) {
                time = time.substring(0, cut);
            }
        }
        return time;
    }

    private String parseFrom(String result) {
        String from = "";
        if (result.contains(FROM_UPPER) && result.length() >= 5) {
            // Skips "From" and the space after it. If parentheses follow, the text between the
            // first ( and the first ) is kept. Otherwise the first line is cut at ':', or else at
            // a space, e.g. "From gw: icmp_seq=1 Time to live exceeded" gives "gw".
            from = result.substring(result.indexOf(FROM_UPPER) + 5);

            if (from.contains(OPEN_PAREN)) {
                int o = from.indexOf(OPEN_PAREN);
                int c = from.indexOf(CLOSE_PAREN);
                if (c > o) {
                    from = from.substring(o + 1, c);
                }
            } else {
                int p = from.indexOf("\n");
                if (p >= 0) {
                    from = from.substring(0, p);

                    int tp;
                    if (from.contains(":")) {
                        tp = from.indexOf(":");
                    } else {
                        tp = from.indexOf(" ");
                    }
                    if (tp >= 0) {
                        from = from.substring(0, tp);
                    }
                }
            }
        } else if (result.contains(FROM_LOWER)) {
            // For lowercase from, the first parenthesized text anywhere in the output is taken.
            int o = result.indexOf(OPEN_PAREN);
            int c = result.indexOf(CLOSE_PAREN);
            if (o >= 0 && c > o) {
                from = result.substring(o + 1, c);
            }
        }
        return from;
    }

    private void writeResults() {
        StringBuilder sb = new StringBuilder();
        for (PingResult pr : results) {
            sb.append(pr.toString());
            sb.append("\n");
        }
        NetworkDiagnostic.logEncoded(logKey, sb.toString());
    }

    private String parsePingHost(String result) {
        String res = "";
        // Takes the text in the first parentheses of the output, which on the PING header line
        // holds the resolved target.
        if (result.contains(PING_PREFIX)) {
            int o = result.indexOf(OPEN_PAREN);
            int c = result.indexOf(CLOSE_PAREN);

            if (o >= 0 && c > o) {
                res = result.substring(o + 1, c);
            }
        }
        return res;
    }

    class PingTask extends AsyncTask {

        private int ttl;
        private String target;

        public PingTask(int ttl, String target) {
            super();
            this.ttl = ttl;
            this.target = target;
        }

        private String runPing(String target) throws IOException, IllegalArgumentException {

            // -c 1 sends one probe and -t sets its TTL from the outer counter, not from this
            // task's limit.
            String pingCmd = String.format("ping -c 1 -t %d ", PingTool.this.ttl);
            String d = "";
            long start = System.nanoTime();
            Process p = Runtime.getRuntime().exec(pingCmd + target);

            try {
                // Output is read only after the process has ended, so lastTime in effect covers
                // the whole probe.
                p.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            BufferedReader stdInput = new BufferedReader(new
                    InputStreamReader(p.getInputStream()));

            String s;

            while ((s = stdInput.readLine()) != null) {
                d += s + "\n";
                if (s.contains(FROM_UPPER) || s.contains(FROM_LOWER)) {
                    lastTime = (System.nanoTime() - start) / 1000000F;
                }
            }

            p.destroy();

            // Empty output is signalled as IllegalArgumentException. executeRound turns it into an
            // empty result, which stops the chain.
            if (d.equals("")) {
                throw new IllegalArgumentException();
            }

            // Only the first round stores the target address that later hops are compared against.
            if (PingTool.this.ttl == 1) {
                resolvedHost = parsePingHost(d);
            }

            return d;
        }

        protected String executeRound(Void... voids) {
            Log2.error("ccc", "doInBackground .. ttl=" + ttl);
            String d = "";
            try {
                d = runPing(target);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                // No ping output
                return d;
            }
            PingResult pr;
            // 100% loss with no exceed text means no hop replied, so the measured lastTime is
            // recorded. Otherwise the parsed time= value is used only when the outer TTL equals
            // this task's limit and a value was found.
            if (d.contains(LOSS_100) && !d.contains(EXCEED_TEXT)) {
                pr = new PingResult(PingTool.this.ttl, parseFrom(d), lastTime);
            } else {
                String t = parseTime(d);
                pr = new PingResult(PingTool.this.ttl, parseFrom(d),
                        PingTool.this.ttl == ttl && !TextUtils.isEmpty(t) ? Float.parseFloat(t) : lastTime);
            }
            results.add(pr);
            return d;
        }

        protected void handleResult(String result) {
            if (TextUtils.isEmpty(result)) {
                return;
            }

            PingResult lastResult = results.get(results.size() - 1);
            // Reaching the resolved target ends the trace and logs the results. Otherwise the next
            // round is chained while the TTL is still below the limit of 30.
            if (lastResult.getHost().equals(resolvedHost)) {
                writeResults();

            } else if (PingTool.this.ttl < ttl) {
                PingTool.this.ttl++;
                new PingTask(ttl, target).execute(new Void[0]);
            }

            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return executeRound((Void[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }
    }

    public static class PingResult {
        private int ttl;
        private String host;
        private String note;
        private float time;

        public PingResult(int ttl, String host, float time) {
            this.ttl = ttl;
            this.host = host;
            this.time = time;
        }

        public String getHost() {
            return host;
        }

        public void setNote(String note) {
            this.note = note;
        }

        @Override
        public String toString() {
            StringBuffer builder = new StringBuffer();
            // Formats as TTL, two spaces, host, an optional note in parentheses, then the time,
            // e.g. "3  gw 12.5ms".
            builder.append(ttl);
            builder.append("  ");
            builder.append(host);
            if (note != null) {
                builder.append('(').append(note).append(')');
            }
            builder.append(' ').append(time).append("ms");
            return builder.toString();
        }
    }
}
