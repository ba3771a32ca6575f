/*
 * Builds and caches a comma-separated description of the device, app build, network, carrier,
 * runtime, user type, location and channel, and serves it Base64-encoded as a user agent.
 * buildUserAgent assembles sixteen comma-separated fields. Values read from the device and system
 * have commas replaced with underscores so the fields stay separable. The plain and encoded forms
 * live in static fields until reset clears and rebuilds them. Network and carrier text are cached
 * separately and survive reset.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.nio.charset.Charset;

/**
 * Format:
 * <p/>
 * Field Sequence as below
 * 1 platform                 : android
 * 2 OS Version Number
 * 3 Unique Identifier
 * 4 application version
 * 5 device brand
 * 6 device model
 * 7 Rom version
 * 8 Network type
 * 9 Carrier name
 * 10 JVM Name
 * 11 JVM Version
 * 12 zhuoyue or afanti
 * 13 user latitude
 * 14 user longitude
 * 15 Packer Channel
 * 16 Internal Version
 * UA string = Base64(xx,xx,xx,..)
 */
public class UserAgentManager {

    private final static String TAG = "UAManager";
    /**
     * Both getters write the plain and encoded forms together, so a non-null encodedUserAgent
     * always matches userAgent.
     */
    private static String userAgent = null;
    /**
     * Cached after the first successful lookup; it stays null when the lookup throws, so the next
     * call tries again.
     */
    private static String networkInfo;
    private static String carrier;
    private static String encodedUserAgent = null;

    private static String base64Encode( String original ) {
        // NO_WRAP gives a single-line encoding without line terminators.
        return Base64.encodeToString(original.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Drops both cached forms and rebuilds at once, so later reads reflect current values such as
     * location and user type. The cached network and carrier text are kept.
     */
    public static void reset() {
        userAgent = null;
        encodedUserAgent = null;
        getEncodedUserAgent();
    }

    /**
     * Null or empty values append nothing. Otherwise the trimmed value is appended with commas
     * turned into underscores, or UNKNOWN if any character is outside printable ASCII; for
     * example, " Nexus, 5 " becomes Nexus_ 5.
     */
    private static void appendSafe(final StringBuilder ua, String s) {
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
            if( isPrintableAscii(s) ){
                ua.append(s.replace(",", "_"));
            }else{
                ua.append("UNKNOWN");
            }
        }
    }

    @Deprecated
    public static String getUserAgent() {
        if( userAgent != null ) {
            return userAgent;
        }

        userAgent = buildUserAgent();
        encodedUserAgent = base64Encode(userAgent);
        return userAgent;
    }

    /**
     * True only for a non-empty string whose characters all lie from 0x20 to 0x7E; tabs, newlines
     * and non-ASCII letters fail.
     */
    private static boolean isPrintableAscii(String s) {
        boolean valid = false;
        if( !TextUtils.isEmpty(s) ) {
            valid = true;
            for( int i=0; i<s.length(); i++ ){
                int c = s.charAt(i);
                if( c < 0x20 || c >= 0x7F ){
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }

    public static String getEncodedUserAgent() {
        if (encodedUserAgent != null) {
            return encodedUserAgent;
        }
        userAgent = buildUserAgent();
        encodedUserAgent = base64Encode(userAgent);
        return encodedUserAgent;
    }

    public static String getNetworkInfo(){
        try {
            if( networkInfo == null ){
                StringBuilder ni = new StringBuilder();
                ConnectivityManager cm = (ConnectivityManager) LeshangxueApplication.getGlobalContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wan = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Gives mobile type, subtype and state, then Wi-Fi type and state, joined by
                // underscores, as in MOBILE_LTE_CONNECTED_WIFI_DISCONNECTED. Underscores inside
                // the names become $ so the separator stays unambiguous.
                ni.append(wan.getTypeName().replaceAll("_","\\$")).append("_").append(wan.getSubtypeName().replaceAll("_","\\$")).append("_").append(wan.getState())
                        .append("_").append(wifi.getTypeName().replaceAll("_","\\$")).append("_").append(wifi.getState());
                networkInfo = new String(ni);
            }
        } catch (Exception e) {
            networkInfo = null;
            Log2.verbose(TAG, "getting system property, error: " + e.toString());
        }
        return networkInfo;
    }

    private static String buildUserAgent() {
        final StringBuilder ua = new StringBuilder();
        //platform
        ua.append("android");
        ua.append(",");
        //Android version
        if (Build.VERSION.RELEASE != null && Build.VERSION.RELEASE.length() > 0) {
            ua.append(Build.VERSION.RELEASE.replaceAll(",", "_"));
        } else {
            // default to "1.5" if there isn't a release version
            ua.append("1.5");
        }
        // Unique id
        ua.append(",");
        // Fields 3 and 4 are the install id and the version string resource, appended as is.
        ua.append(UserInfo.getInstance().getInstallId());
        ua.append(",");
        ua.append(LeshangxueApplication.getGlobalContext().getResources().getString(R.string.version));
        ua.append(",");
        // build brand
        appendSafe(ua, Build.BRAND);
        ua.append(",");
        // model
        appendSafe(ua, Build.MODEL);
        ua.append(",");
        // ROM display id
        appendSafe(ua, Build.DISPLAY);
        ua.append(",");
        //network info
        String ni = getNetworkInfo();
        if (ni != null) {
            ua.append(ni.replaceAll(",", "_"));
        }
        ua.append(",");
        // carrier Name
        String carrierName = getCarrierName();
        if (carrierName != null) {
            ua.append(carrierName.replaceAll(",", "_"));
        }
        //java vm info
        ua.append(",");
        // Runtime name and version are read separately, so a failure in one still leaves the
        // other; either becomes an empty field when absent.
        try {
            String moreJvmInfo = System.getProperty("java.vm.name");
            if (moreJvmInfo != null) {
                ua.append(moreJvmInfo.replaceAll(",", "_"));
            }
        } catch (Exception e) {
            Log2.verbose(TAG, "getting system property, error: " + e.toString());
        }

        ua.append(",");
        try {
            String jvmVer = System.getProperty("java.vm.version");
            if (jvmVer != null) {
                ua.append(jvmVer.replaceAll(",", "_"));
            }
        } catch (Exception e) {
            Log2.verbose(TAG, "getting system property, error: " + e.toString());
        }

        ua.append(",");
        // Field 12 is one of two fixed labels chosen by user type.
        if( UserTypeUtils.isTeacherType() ) {
            ua.append("zhuoyue");
        }else {
            ua.append("afanti");
        }

        // user latitude & longitude
        ua.append(",");
        // Coordinates come from stored configuration as text and are appended without comma
        // replacement; a missing value leaves the field empty.
        String latitude = ConfigManager2.getInstance().getString("LATITUDE", null);
        if(latitude != null) {
            ua.append(latitude);
        }
        ua.append(",");
        String longitude = ConfigManager2.getInstance().getString("LONGITUDE", null);
        if(longitude != null) {
            ua.append(longitude);
        }

        //Packer channel
        ua.append(",");
        String packerChannel = ObtezoUtils.getChannel();
        if(packerChannel != null ) {
            ua.append(packerChannel.replaceAll(",", "_"));
        }

        //Internal Version
        ua.append(",");
        Resources res = LeshangxueApplication.getGlobalContext().getResources();
        // The internal version is an integer resource, so it needs no escaping.
        ua.append(res.getInteger(R.integer.internal_version));

        return new String(ua);
    }

    /**
     * Returns the cached operator name. An empty name reports UNKNOWN, and a printable ASCII name
     * is used as is. Other names are matched against three known native-script prefixes and mapped
     * to fixed ASCII labels, or to UNKNOWN. Exceptions leave whatever is cached.
     */
    private static String getCarrierName() {
        try{
            if( carrier == null ){
                TelephonyManager tm = (TelephonyManager)LeshangxueApplication.getGlobalContext().getSystemService(Context.TELEPHONY_SERVICE);
                carrier = tm.getNetworkOperatorName();
                Log2.debug(TAG, "Original carrier: " + carrier);
                if( TextUtils.isEmpty(carrier) ){
                    return "UNKNOWN";
                }
                if( isPrintableAscii(carrier) ){
                    return carrier;
                }
                if( carrier.trim().startsWith("中国移动") ){
                    carrier = "CHINA_MOBILE";
                }else if( carrier.trim().startsWith("中国联通") ){
                    carrier = "CHINA_UNICOM";
                }else if( carrier.trim().startsWith("中国电信") ){
                    carrier = "CHINA_TELECOM";
                }else{
                    carrier = "UNKNOWN";
                }
                Log2.debug(TAG, "carrier is " + carrier);
            }
        }catch (Throwable t) {
            Log2.verbose(TAG, "getting carrier, error: " + t.toString());
        }
        return carrier;
    }
}
