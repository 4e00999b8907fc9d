package api;

import android.os.Build;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Values sent with every API request. App.onCreate sets them once; the interceptors read them.
 * Every getter that feeds a header gives a non-null ASCII value, as OkHttp accepts no other.
 */
public class ApiHeaders {

    private static String appName;
    private static String versionCode;
    private static String versionName;
    private static String platform;
    private static String accept;
    private static String deviceId;
    private static String client;
    private static String build;
    private static String screenSize;
    private static String packageName;
    private static String ip;
    private static String language;
    private static Map<String, String> extraHeaders;

    public static void setAppName(String value) {
        appName = value;
    }

    public static void setVersionCode(String value) {
        versionCode = value;
    }

    public static void setVersionName(String value) {
        versionName = value;
    }

    public static void setPlatform(String value) {
        platform = value;
    }

    public static void setAccept(String value) {
        accept = value;
    }

    public static void setDeviceId(String value) {
        deviceId = value;
    }

    public static void setClient(String value) {
        client = value;
    }

    public static void setBuild(String value) {
        build = value;
    }

    public static void setScreenSize(String value) {
        screenSize = value;
    }

    public static void setPackageName(String value) {
        packageName = value;
    }

    public static void setExtraHeaders(Map<String, String> headers) {
        extraHeaders = headers;
    }

    public static void setIp(String value) {
        ip = value;
    }

    /**
     * A null language makes Accept-Language follow the locale passed to getAcceptLanguage.
     */
    public static void setLanguage(String value) {
        language = value;
    }

    public static String getAppName() {
        return ascii(appName);
    }

    /**
     * A name-based UUID of the device id, so the same device always sends the same value. A
     * missing device id is taken as empty.
     */
    public static String getDeviceUuid() {
        String id = deviceId != null ? deviceId : "";
        return UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String getApplicationId() {
        return ascii(packageName);
    }

    /**
     * Empty until the IP is known.
     */
    public static String getClientIp() {
        return ascii(ip);
    }

    public static Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }

    /**
     * For example "IPTV/1.0 (TV; tv; Android 15; 1920x1080; build QP1A; 12)".
     */
    public static String getUserAgent() {
        return ascii(appName) + "/" + ascii(versionName)
                + " (" + ascii(platform) + "; " + ascii(client)
                + "; Android " + ascii(Build.VERSION.RELEASE)
                + "; " + ascii(screenSize)
                + "; build " + ascii(build)
                + "; " + ascii(versionCode) + ")";
    }

    public static String getAcceptLanguage(Locale locale) {
        if (language != null && !language.isEmpty()) {
            return ascii(language);
        }
        return ascii(locale.getLanguage());
    }

    /**
     * The hardware address of the named interface as "aa:bb:cc:dd:ee:ff", or null when the
     * interface is missing or reports none.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            if (networkInterface == null) return null;
            byte[] address = networkInterface.getHardwareAddress();
            if (address == null || address.length == 0) return null;
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) sb.append(':');
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null becomes "", and any character OkHttp refuses in a header value becomes '?'.
     */
    private static String ascii(String value) {
        if (value == null) return "";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            sb.append((c == '\t' || (c >= 0x20 && c < 0x7f)) ? c : '?');
        }
        return sb.toString();
    }
}
