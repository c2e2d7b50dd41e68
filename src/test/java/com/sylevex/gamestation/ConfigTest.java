/*
 * Checks Config.TimeAgo against times built relative to the current clock and formatted as the
 * server sends them, and against inputs that cannot be parsed. Each offset carries a margin (20
 * seconds, a minute, an hour, some days), which keeps every case clear of the boundary between two
 * units.
 */
package com.sylevex.gamestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Config.TimeAgo: the server's publish date as relative time. */
public class ConfigTest {

    /**
     * Units in milliseconds. Months and years are built from days, for example 40 days is expected
     * as "1 month ago".
     */
    private static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    /** The server's form of the time that lies the given milliseconds before now. */
    private static String ago(long millis) {
        // Locale.US keeps the digits ASCII whatever the machine's locale. The format uses the
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void eachUnitSingularAndPlural() {
        assertEquals("just now", Config.TimeAgo(ago(20_000)));
        assertEquals("1 minute ago", Config.TimeAgo(ago(MIN + 20_000)));
        assertEquals("5 minutes ago", Config.TimeAgo(ago(5 * MIN + 20_000)));
        assertEquals("1 hour ago", Config.TimeAgo(ago(HOUR + MIN)));
        assertEquals("3 hours ago", Config.TimeAgo(ago(3 * HOUR + MIN)));
        assertEquals("1 day ago", Config.TimeAgo(ago(DAY + HOUR)));
        assertEquals("2 days ago", Config.TimeAgo(ago(2 * DAY + HOUR)));
        assertEquals("1 month ago", Config.TimeAgo(ago(40 * DAY)));
        assertEquals("2 months ago", Config.TimeAgo(ago(70 * DAY)));
        assertEquals("1 year ago", Config.TimeAgo(ago(400 * DAY)));
        assertEquals("3 years ago", Config.TimeAgo(ago(3 * 365 * DAY + 10 * DAY)));
    }

    @Test
    public void unparsableDateIsShownAsItIs() {
        // Text that does not parse, including the empty string, comes back unchanged, and null
        // gives null.
        assertEquals("tomorrow-ish", Config.TimeAgo("tomorrow-ish"));
        assertEquals("", Config.TimeAgo(""));
        assertNull(Config.TimeAgo(null));
    }
}
