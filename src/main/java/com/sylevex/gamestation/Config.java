package com.sylevex.gamestation;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings of the game corner's content server and the relative time of its publish dates.
 */
public class Config {

    /** Base URL of the content server; by default the stand-in on this machine (stubs/). */
    public static String SERVER_URL = "http://localhost:8642/";
    /** Base of the content images; an item's image name is appended to it. */
    public static String CONTENT_IMG_URL = SERVER_URL + "images/";

    /**
     * Sets both bases together, since CONTENT_IMG_URL is only derived from SERVER_URL once, when
     * the class loads. Pass a url that ends in "/", because "images/" and "api/content" are
     * appended to it as they are.
     */
    public static void setServerUrl(String url) {
        SERVER_URL = url;
        CONTENT_IMG_URL = url + "images/";
    }

    /**
     * The server's publish date ("yyyy-MM-dd HH:mm:ss", local time) as relative time, such as
     * "5 minutes ago"; a date that does not parse is returned as it is.
     */
    public static String TimeAgo(String date) {
        // A null date gives null here and is returned as null. With a ParsePosition, parse returns
        // null instead of throwing, and text after the seconds is ignored.
        Date published = date == null ? null
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date, new ParsePosition(0));
        if (published == null) return date;
        // A date in the future gives negative seconds, which shows as "just now".
        long seconds = (System.currentTimeMillis() - published.getTime()) / 1000;
        if (seconds < 60) return "just now";
        long minutes = seconds / 60;
        if (minutes < 60) return ago(minutes, "minute");
        long hours = minutes / 60;
        if (hours < 24) return ago(hours, "hour");
        long days = hours / 24;
        if (days < 30) return ago(days, "day");
        // A month counts as 30 days and a year as 365, so 45 days is "1 month ago" and 400 days is
        // "1 year ago".
        if (days < 365) return ago(days / 30, "month");
        return ago(days / 365, "year");
    }

    private static String ago(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
