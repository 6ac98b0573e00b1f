/*
 * Turns a millisecond duration into English phrases such as "5 minutes ago" or "about an hour from
 * now". formatRelative picks a prefix and suffix from the sign, buckets the magnitude into a
 * phrase, and join glues the three parts together. timeAgo treats its argument as an
 * epoch-millisecond time and formats its distance from now.
 */
package com.selrezo.zallanex.utilities;

public class RelativeTimeFormatter {

    /**
     * Both prefixes are null, which join skips, so by default only the suffixes appear.
     */
    private String pastPrefix = null;
    private String futurePrefix = null;
    private String pastSuffix = "ago";
    private String futureSuffix = "from now";

    private String lessThanMinute = "less than a minute";
    private String aboutMinute = "about a minute";
    private String minutesSuffix = " minutes";
    private String aboutHour = "about an hour";
    private String hoursSuffix = " hours";
    private String aDay = "a day";
    private String daysSuffix = " days";
    private String aboutMonth = "about a month";
    private String monthsSuffix = " months";
    private String year = "a year";
    private String yearsSuffix = " years";

    /**
     * Null or empty parts are dropped together with their separating space; for example,
     * join(null, "a day", "ago") gives "a day ago".
     */
    public String join(String prefix, String subject, String postfix) {
        StringBuilder sb = new StringBuilder();
        if (prefix != null && prefix.length() > 0) {
            sb.append(prefix).append(' ');
        }
        sb.append(subject);
        if (postfix != null && postfix.length() > 0) {
            sb.append(' ').append(postfix);
        }
        return sb.toString();
    }

    public String formatRelative(long duration, boolean allowFuture) {

        String prefix;
        String suffix;
        // A negative duration counts as future only when allowFuture is true. Otherwise it stays
        // negative and falls into the first bucket: -5000 ms gives -5 seconds, which is under 45,
        // so the result is "less than a minute ago".
        if (allowFuture && duration < 0) {
            duration = Math.abs(duration);
            prefix = futurePrefix;
            suffix = futureSuffix;
        } else {
            prefix = pastPrefix;
            suffix = pastSuffix;
        }

        // duration / 1000 is integer long division done before widening to double, so seconds are
        // whole; 89,999 ms gives 89 seconds, which is "about a minute".
        double seconds = duration / 1000;
        double minutes = seconds / 60;
        double hours = minutes / 60;
        double days = hours / 24;
        double years = days / 365;

        String words;
        if (seconds < 45) {
            words = lessThanMinute;
        } else if (seconds < 90) {
            words = aboutMinute;
        } else if (minutes < 45) {
            // Minutes are rounded, not floored: 2690 s is 44.83 minutes, which gives "45 minutes".
            words = (Math.round(minutes) + minutesSuffix);
        } else if (minutes < 90) {
            words = aboutHour;
        } else if (hours < 24) {
            words = (Math.round(hours) + hoursSuffix);
        } else if (hours < 48) {
            words = aDay;
        } else if (days < 30) {
            // Days are floored: 29.9 days gives "29 days". Months are floor(days / 30), so 200
            // days gives "6 months".
            words = (Math.round(Math.floor(days)) + daysSuffix);
        } else if (days < 60) {
            words = aboutMonth;
        } else if (days < 365) {
            words = (Math.round(Math.floor(days / 30)) + monthsSuffix);
        } else if (years < 2) {
            words = year;
        } else {
            words = (Math.round(Math.floor(years)) + yearsSuffix);
        }

        return join(prefix, words, suffix);
    }

    public String timeAgo(long duration) {
        return formatRelative(System.currentTimeMillis() - duration, false);
    }
}
