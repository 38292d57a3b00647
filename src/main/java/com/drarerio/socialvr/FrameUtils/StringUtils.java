/*
 * Holds the preferences file name, the server endpoints built on one base address, and the helpers
 * that turn server timestamp text into relative-time text. The base address is read once, when the
 * class loads, so changing the system property afterwards has no effect.
 */
package com.drarerio.socialvr.FrameUtils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared constants and date helpers. Every server URL comes from the system property
 * "socialvr.server" (default http://localhost:8080), the machine where the stub server runs.
 */
public class StringUtils {
    public static final String PREFS_NAME = "MyPrefs";

    private static final String SERVER = System.getProperty("socialvr.server", "http://localhost:8080");

    /**
     * BASE_URL, NEW_BASE_URL and DRARERIO_BASE_URL are the same address. Images and videos sit
     * under fixed sub-paths: SERVER, then /images/, then the file name.
     */
    public static final String BASE_URL = SERVER;
    public static final String NEW_BASE_URL = SERVER;
    public static final String DRARERIO_BASE_URL = SERVER;
    public static final String IMAGE_BASE_URL = SERVER + "/images/";
    public static final String sendVid_base_url = SERVER + "/videos/";

    /**
     * Returns null when the text is null or does not match the pattern (ad rows pass "").
     */
    public static Date ConvertToDate(String dateString, String pattern) {
        try {
            // A new SimpleDateFormat is made on every call because instances are not thread-safe.
            // Locale.US makes month and day names parse the same whatever the device locale.
            return new SimpleDateFormat(pattern, Locale.US).parse(dateString);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A relative time such as "5 minutes ago", measured from now; "" when either date is missing.
     */
    public static String getFormattedRelativeTime(Date post, Date now) {
        if (post == null || now == null) {
            return "";
        }
        // With MINUTE_IN_MILLIS as the minimum resolution, no span is ever reported in seconds. A
        // post date later than now gives future wording such as "in 5 minutes".
        return DateUtils.getRelativeTimeSpanString(post.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
