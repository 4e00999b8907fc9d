package timeformat;

import t7.c_2;

/**
 * Every text field starts as an empty string, so toString never prints null for a value that was
 * not set. No setter shown here changes roundingTolerance, so it stays 50.
 */
public class SimpleTimeFormat implements c_2 {
    private String pattern = "";
    private String futurePrefix = "";
    private String futureSuffix = "";
    private String pastPrefix = "";
    private String pastSuffix = "";
    private int roundingTolerance = 50;

    /**
     * The four prefix and suffix setters trim their argument, so passing null throws
     * NullPointerException.
     */
    public SimpleTimeFormat setFuturePrefix(String value) {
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

    /**
     * Unlike the prefix and suffix setters, this stores the pattern untrimmed, and null is
     * accepted as is.
     */
    public SimpleTimeFormat setPattern(String value) {
        this.pattern = value;
        return this;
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
