/*
 * Formats a prettytime Duration as text. The pattern is filled with a sign and the absolute
 * quantity, and the result is then wrapped in either the past or the future prefix and suffix. The
 * setters return the same instance, so calls can be chained. format and formatUnrounded differ
 * only in whether the quantity is rounded with roundingTolerance.
 */
package timeformat;

import org.ocpsoft.prettytime.Duration;
import org.ocpsoft.prettytime.TimeFormat;

public class SimpleTimeFormat implements TimeFormat {
    private String pattern = "";
    private String futurePrefix = "";
    private String futureSuffix = "";
    private String pastPrefix = "";
    private String pastSuffix = "";
    /**
     * Passed to getQuantityRounded by the rounded path. No setter changes it, so it stays 50.
     */
    private int roundingTolerance = 50;

    public SimpleTimeFormat setFuturePrefix(String value) {
        // Trimmed because decorate supplies its own separating spaces. A null value throws
        // NullPointerException here.
        this.futurePrefix = value.trim();
        return this;
    }

    public SimpleTimeFormat setFutureSuffix(String value) {
        this.futureSuffix = value.trim();
        return this;
    }

    public SimpleTimeFormat setPastPrefix(String value) {
        this.pastPrefix = value.trim();
        return this;
    }

    public SimpleTimeFormat setPastSuffix(String value) {
        this.pastSuffix = value.trim();
        return this;
    }

    public SimpleTimeFormat setPattern(String value) {
        this.pattern = value;
        return this;
    }

    @Override
    public String format(Duration duration) {
        return format(duration, true);
    }

    @Override
    public String formatUnrounded(Duration duration) {
        return format(duration, false);
    }

    @Override
    public String decorate(Duration duration, String time) {
        String result;
        if (duration.isInPast()) {
            result = pastPrefix + " " + time + " " + pastSuffix;
        } else {
            result = futurePrefix + " " + time + " " + futureSuffix;
        }
        // Whitespace runs collapse to one space and the ends are trimmed, so empty affixes leave
        // no gaps. Example: empty prefix, time "5", suffix "ago" gives " 5 ago", which becomes "5
        // ago".
        return result.replaceAll("\\s+", " ").trim();
    }

    @Override
    public String decorateUnrounded(Duration duration, String time) {
        return decorate(duration, time);
    }

    /**
     * Fills the pattern: %s is the sign, %n the quantity and %u the unit name. No unit names are
     * held, so %u is left empty.
     */
    private String format(Duration duration, boolean round) {
        String sign = duration.getQuantity() < 0 ? "-" : "";
        // The sign is carried separately in %s, so %n always gets a magnitude. Example: quantity
        // -3 with pattern "%s%n" gives "-3".
        long quantity = Math.abs(round ? duration.getQuantityRounded(roundingTolerance) : duration.getQuantity());
        return pattern.replace("%s", sign).replace("%n", String.valueOf(quantity)).replace("%u", "");
    }

    @Override
    public String toString() {
        return "SimpleTimeFormat [pattern=" + pattern + ", futurePrefix=" + futurePrefix + ", futureSuffix=" + futureSuffix
                + ", pastPrefix=" + pastPrefix + ", pastSuffix=" + pastSuffix + ", roundingTolerance="
                + roundingTolerance + "]";
    }

    // The following setters ignore their argument.
    public SimpleTimeFormat b(String value) {
        return this;
    }

    public SimpleTimeFormat d(String value) {
        return this;
    }

    public SimpleTimeFormat f(String value) {
        return this;
    }

    public SimpleTimeFormat h(String value) {
        return this;
    }

    public SimpleTimeFormat k(String value) {
        return this;
    }

    public SimpleTimeFormat l(String value) {
        return this;
    }
}
