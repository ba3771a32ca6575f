/*
 * Lets a tester point the app's API at another server. The current scheme, host, port, IP-format
 * flag, UAT flag and channel are loaded from shared preferences, with resource values as
 * fallbacks, and the matching radio buttons are preselected. On confirm, the new settings are
 * stored through ObtezoUtils.saveApiConfig. onCreate must run the load methods before the select
 * methods, because those read the loaded fields and the bound views. Custom host:port entries are
 * kept as a most-recent-first list of at most three, stored in a JSON array preference and offered
 * as tap-to-fill shortcuts. Applying a change clears user state, cancels notifications and closes
 * the screen; when a user is logged in, a commit through ApiClient comes first.
 */
package com.obtezo.zuoyeshenqi.afanti.testutil;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ApiClient;
import unnamed.ContextHolder;
import unnamed.ResponseListener;
import unnamed.ToastUtil;
import unnamed.UserAgentManager;

public class AlterPortActivity extends BackActionBarActivity implements View.OnClickListener {

    /**
     * Adds nothing beyond passing the context to ContextHolder's constructor.
     */
    static class AlterPortBase extends ContextHolder {

        public AlterPortBase(Context context) {
            super(context);
        }

    }

    /**
     * Only compared against msg.what in the handler below.
     */
    private static final int MSG_PORT_CHANGED = 35191;

    public int mode = -1;

    SharedPreferences preferences;

    /**
     * Channel as loaded at start: the saved override, or ObtezoUtils.getChannel() when none is
     * saved. onClick falls back to it when the channel field is empty, and compares against it to
     * decide whether anything changed.
     */
    private String defaultChannel;

    /**
     * Settings in effect when the screen opened; onClick compares them with the new* fields so
     * that an unchanged form just closes.
     */
    private String scheme;
    private String host;
    private String port;
    private boolean ipFormat;
    private boolean uat;
    private String channel;
    /**
     * At most three custom addresses, most recent first, mirrored in the alter_port_history
     * preference as a JSON array of strings.
     */
    private ArrayList<String> history = new ArrayList<String>();

    /**
     * Candidate settings filled in by onClick. They start as copies of the loaded values, so any
     * choice onClick does not match leaves them as they were.
     */
    private String newScheme;
    private String newHost;
    private String newPort;
    private boolean newIpFormat;
    private boolean newUat;

    // True when the host consists only of digits and dots, i.e. looks like an IP address.
    private static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c == '.') || ((c >= '0') && (c <= '9'))) {
                continue;
            }
            return false;
        }
        return true;
    }

    private void loadChannel() {
        // A channel saved by an earlier apply takes precedence over the build's channel.
        defaultChannel = preferences.getString("channel", ObtezoUtils.getChannel());
        channel = defaultChannel;
    }

    private void loadHistory() {
        // A missing preference reads as an empty array. If the stored text is not valid JSON, the
        // constructor throws before clear(), so the list keeps its current contents, which are
        // empty on a fresh activity.
        String h = preferences.getString("alter_port_history", "[]");
        try {
            JSONArray arr = new JSONArray(h);
            history.clear();
            for (int i = 0; i < arr.length(); i++) {
                String item = arr.getString(i);
                // Empty entries are dropped so they never show as blank shortcut rows.
                if (!TextUtils.isEmpty(item)) {
                    history.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadServerConfig() {
        // Resource values are the build defaults; any of them can be overridden by the same
        // preference file that onCreate opens.
        String defaultScheme = LeshangxueApplication.getGlobalContext().getResources()
                .getString(R.string.api_scheme);
        String defaultBase = LeshangxueApplication.getGlobalContext().getResources()
                .getString(R.string.api_host_base);
        String defaultPort = LeshangxueApplication.getGlobalContext().getResources()
                .getString(R.string.api_port);
        boolean defaultFormatIp = LeshangxueApplication.getGlobalContext().getResources()
                .getBoolean(R.bool.api_format_ip);
        boolean defaultIsUat = LeshangxueApplication.getGlobalContext().getResources()
                .getBoolean(R.bool.api_is_uat);
        SharedPreferences appPreferences = LeshangxueApplication.getGlobalContext()
                .getSharedPreferences("FIRST_PREFERENCES_2_0_0", MODE_PRIVATE);
        scheme = appPreferences.getString("api_scheme", defaultScheme);
        host = appPreferences.getString("api_host_base", defaultBase);
        port = appPreferences.getString("api_port", defaultPort);
        ipFormat = appPreferences.getBoolean("api_format_ip", defaultFormatIp);
        uat = appPreferences.getBoolean("api_is_uat", defaultIsUat);
        // Starting the new* fields equal to the current values is what lets an untouched form
        // compare as unchanged in onClick.
        newScheme = scheme;
        newHost = host;
        newPort = port;
        newIpFormat = ipFormat;
        newUat = uat;
    }

    private void refreshHistoryViews() {
        // Shows one row per stored entry, up to three. For example, two entries show rows 1 and 2
        // and hide row 3, while an empty list hides the whole block.
        if (history.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            historyItem1.setText(history.get(0));
            if (history.size() >= 2) {
                historyItem2.setVisibility(View.VISIBLE);
                historyItem2.setText(history.get(1));
            } else {
                historyItem2.setVisibility(View.GONE);
            }
            if (history.size() >= 3) {
                historyItem3.setVisibility(View.VISIBLE);
                historyItem3.setText(history.get(2));
            } else {
                historyItem3.setVisibility(View.GONE);
            }
        }
    }

    private void selectSchemeRadio() {
        // A scheme other than exactly "http" or "https" leaves the group's selection untouched.
        if (scheme.compareTo("http") == 0) {
            schemeRadioGroup.check(R.id.scheme_http);
        } else if (scheme.compareTo("https") == 0) {
            schemeRadioGroup.check(R.id.scheme_https);
        }
    }

    private void selectPortRadio() {
        // Maps the stored settings back to a radio choice. The first fixed host with no port
        // selects UAT or production, depending on the uat flag. The second fixed host with no port
        // selects the SIT option. An explicit port, or any other host, selects the custom input;
        // that includes the empty host that the preset options save.
        if (host.compareTo("afanti100.com") == 0) {
            if (TextUtils.isEmpty(port)) {
                if (uat) {
                    portRadioGroup.check(R.id.alter_port_uat);
                } else {
                    portRadioGroup.check(R.id.alter_port_prd);
                }
            } else {
                portRadioGroup.check(R.id.alter_port_input);
            }
        } else if (host.compareTo("obtezo.cn") == 0) {
            if (TextUtils.isEmpty(port)) {
                portRadioGroup.check(R.id.alter_port_sit);
            } else {
                portRadioGroup.check(R.id.alter_port_input);
            }
        } else {
            portRadioGroup.check(R.id.alter_port_input);
        }
        // The text fields are filled in every case, so switching to the custom option shows the
        // currently stored address.
        hostInput.setText(host);
        portInput.setText(port);
    }

    private void resetAppState() {
        // Clears the cached user, user info and login state so nothing from the old server carries
        // over, and records the server switch in the application.
        LeshangxueApplication.getGlobalContext().clearUserCache();
        LeshangxueApplication.getGlobalContext().resetUserInfo();
        LeshangxueApplication.getGlobalContext().setServerChanged(true);
        LeshangxueApplication.getGlobalContext().setLoginStatus(ObtezoUtils.LoginStatus.ANONYMOUS_USER_S);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    public void applyAndExit() {
        resetAppState();
        ToastUtil.show("" + ObtezoUtils.sBaseUrl);
        // The channel preference is only written with a non-empty value, so clearing the field
        // keeps whatever channel was saved before.
        if (!TextUtils.isEmpty(channelInput.getText().toString())) {
            preferences.edit().putString("channel",
                    channelInput.getText().toString()).apply();
        }
        UserAgentManager.reset();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alter_port_history_item1:
            case R.id.alter_port_history_item2:
            case R.id.alter_port_history_item3: {
                // History entries are stored as "host" or "host:port".
                TextView view = (TextView) v;
                String item = view.getText().toString();
                int index = item.indexOf(':');
                if (index < 0) {
                    hostInput.setText(item);
                    portInput.setText("");
                    break;
                } else if (index == 0 || index == item.length() - 1) {
                    hostInput.setText(item);
                    portInput.setText("");
                    break;
                } else {
                    String host = item.substring(0, index);
                    String port = item.substring(index + 1, item.length());
                    hostInput.setText(host);
                    portInput.setText(port);
                    break;
                }
            }
            case R.id.alterport_sure:
                // If neither scheme radio is checked, newScheme keeps its previous value.
                if (schemeRadioGroup.getCheckedRadioButtonId() == R.id.scheme_http) {
                    newScheme = "http";
                } else if (schemeRadioGroup.getCheckedRadioButtonId() == R.id.scheme_https) {
                    newScheme = "https";
                }
                // Every preset option clears the port and IP-format flag. Only the UAT option sets
                // newUat, and SIT pins its fixed host. An id not listed here leaves all new*
                // fields unchanged.
                switch (portRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.alter_port_1v1:
                        newHost = "";
                        newPort = "";
                        newIpFormat = false;
                        newUat = false;
                        break;
                    case R.id.alter_port_prd:
                        newHost = "";
                        newPort = "";
                        newIpFormat = false;
                        newUat = false;
                        break;
                    case R.id.alter_port_uat:
                        newHost = "";
                        newPort = "";
                        newIpFormat = false;
                        newUat = true;
                        break;
                    case R.id.alter_port_sit:
                        newHost = "obtezo.cn";
                        newPort = "";
                        newIpFormat = false;
                        newUat = false;
                        break;
                    case R.id.alter_port_input:
                        newHost = hostInput.getText().toString();
                        newPort = portInput.getText().toString();
                        // IP format is derived from the typed host: a host made only of digits and
                        // dots counts as an IP, and so does an empty host.
                        newIpFormat = isNumeric(newHost);
                        newUat = false;
                        break;
                }
                // An empty channel field counts as the default channel, so it never registers as a
                // change.
                channel = channelInput.getText().toString();
                if (TextUtils.isEmpty(channel)) {
                    channel = defaultChannel;
                }

                // Nothing changed: just close.
                if (scheme.compareTo(newScheme) == 0
                        && host.compareTo(newHost) == 0
                        && port.compareTo(newPort) == 0
                        && ipFormat == newIpFormat
                        && defaultChannel.compareTo(channel) == 0
                        && uat == newUat) {
                    finish();
                    return;
                }

                // Saved before the history update and the login check, so the new settings are
                // stored however the network commit below ends.
                ObtezoUtils.saveApiConfig(newScheme, newHost, newPort, newIpFormat, newUat);

                // Only custom addresses enter the history. An address already in the list keeps
                // its position rather than moving to the front. Adding a fourth entry drops the
                // one at index 3, so the list holds at most three.
                if (portRadioGroup.getCheckedRadioButtonId() == R.id.alter_port_input) {
                    String address = newHost;
                    if (!TextUtils.isEmpty(newPort)) {
                        address = address + ":" + newPort;
                    }
                    int index = history.indexOf(address);
                    if (index < 0) {
                        history.add(0, address);
                    }
                    if (history.size() > 3) {
                        history.remove(3);
                    }

                    // Builds the JSON array text by hand, quoting each non-empty item. A comma is
                    // added only once something follows the opening bracket. For example, entries
                    // a and b become ["a","b"], the format loadHistory parses back.
                    StringBuilder builder = new StringBuilder();
                    builder.append('[');
                    for (int i = 0; i < history.size(); i++) {
                        String item = history.get(i);
                        if (!TextUtils.isEmpty(item)) {
                            if (builder.length() > 1) {
                                builder.append(',');
                            }
                            builder.append('\"');
                            builder.append(item);
                            builder.append('\"');
                        }
                    }

                    builder.append(']');
                    String h = builder.toString();
                    // commit() writes synchronously, so the history is stored before applyAndExit
                    // finishes the activity.
                    preferences.edit().putString("alter_port_history", h).commit();
                }
                // For a logged-in user, ApiClient.commit runs behind a spinner. Both the success
                // and the error callback dismiss it and call applyAndExit, so a failed request
                // does not block the switch.
                if (LeshangxueApplication.getGlobalContext().getLoginStatus() != ObtezoUtils.LoginStatus.ANONYMOUS_USER_S) {
                    progressDialog3.setMessage("");
                    progressDialog3.show();
                    ApiClient.getInstance().commit(new ResponseListener() {

                        @Override
                        public void onError(VolleyError error) {
                            progressDialog3.dismiss();
                            applyAndExit();
                        }

                        @Override
                        public void onSuccess(Object response) {
                            progressDialog3.dismiss();
                            applyAndExit();
                        }
                    });

                } else {
                    applyAndExit();
                }
        }
    }

    ProgressDialog progressDialog3;
    /**
     * On MSG_PORT_CHANGED, dismisses the shared spinner and calls applyAndExit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PORT_CHANGED:
                    progressDialog3.dismiss();
                    try {
                        if (mode == 0){
                            applyAndExit();
                        }else{
                            applyAndExit();
                        }
                    } catch (Exception ex) {
                    }
                    applyAndExit();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_alterport_old;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("FIRST_PREFERENCES_2_0_0", MODE_PRIVATE);
        setActionBarAsBack("");
        loadChannel();
        loadServerConfig();
        loadHistory();
        schemeRadioGroup = (RadioGroup) findViewById(R.id.alter_port_scheme_group);
        portRadioGroup = (RadioGroup) findViewById(R.id.alterport_radiogroup);
        sureButton = (Button) findViewById(R.id.alterport_sure);
        portInput = (EditText) findViewById(R.id.alterport_port);
        hostInput = (EditText) findViewById(R.id.alterport_others);
        channelInput = (EditText) findViewById(R.id.alterport_channel);
        otherLayout = (LinearLayout) findViewById(R.id.alter_port_other_layout);
        historyLayout = (ViewGroup) findViewById(R.id.alter_port_history_layout);
        historyItem1 = (TextView) findViewById(R.id.alter_port_history_item1);
        historyItem2 = (TextView) findViewById(R.id.alter_port_history_item2);
        historyItem3 = (TextView) findViewById(R.id.alter_port_history_item3);
        currentPortText = (TextView) findViewById(R.id.alterport_curport);
        currentPortText.setText(
                "" + ObtezoUtils.sBaseUrl + "" +
                        ObtezoUtils.sApiHost + "" +
                        ObtezoUtils.sSseHost + "" +
                        ObtezoUtils.sStatHost + "" +
                        ObtezoUtils.sWhiteboardHost + "" +
                        (ObtezoUtils.PushConfig.sPushApiKey.equals(getString(R.string.baidu_push_api_key)) ?
                                "" : ""));

        // Pre-fills the loaded channel, so an untouched field compares equal to defaultChannel.
        channelInput.setText(defaultChannel);
        sureButton.setOnClickListener(this);
        historyItem1.setOnClickListener(this);
        historyItem2.setOnClickListener(this);
        historyItem3.setOnClickListener(this);

        // Created once and reused by onClick and the handler. Touches outside do not dismiss it,
        // so it stays up until a callback dismisses it.
        progressDialog3 = new ProgressDialog(AlterPortActivity.this);
        progressDialog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog3.setCanceledOnTouchOutside(false);


        // Host/port inputs and history are only shown for the custom address option.
        portRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // refreshHistoryViews runs on every switch to the custom option, because any other
                // option hides the history block.
                if (checkedId == R.id.alter_port_input) {
                    otherLayout.setVisibility(View.VISIBLE);
                    refreshHistoryViews();
                } else {
                    otherLayout.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });

        // Runs after the listener is attached, so a preselected custom option immediately reveals
        // its inputs and history rows.
        selectSchemeRadio();
        selectPortRadio();
    }


    RadioGroup portRadioGroup, schemeRadioGroup;

    TextView currentPortText;

    TextView historyItem1, historyItem2, historyItem3;

    Button sureButton;

    EditText portInput, hostInput;

    EditText channelInput;

    LinearLayout otherLayout;

    ViewGroup historyLayout;

}
