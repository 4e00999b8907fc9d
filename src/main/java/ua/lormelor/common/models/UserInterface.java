/*
 * Carries the interface branding settings: a logo, a splash pattern, primary and secondary colors,
 * and whether a powered-by mark is shown.
 */
package ua.lormelor.common.models;

public class UserInterface {

    public static final String DEFAULT_LOGO = "DEFAULT_LOGO";

    private String logo;
    private String primaryColor;
    private String secondaryColor;
    private boolean showPoweredBy;
    private String splashPattern;

    /**
     * The argument order differs from the field order: splashPattern comes second, before the two
     * colors, so callers must pass it in that position.
     */
    public UserInterface(String logo, String splashPattern, String primaryColor, String secondaryColor, boolean showPoweredBy) {
        this.logo = logo;
        this.splashPattern = splashPattern;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.showPoweredBy = showPoweredBy;
    }

    public String getLogo() {
        return logo;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getSplashPattern() {
        return splashPattern;
    }

    public boolean isShowPoweredBy() {
        return showPoweredBy;
    }

    @Override
    public String toString() {
        // Only logo, primaryColor and showPoweredBy appear in the text, each on its own line;
        // secondaryColor and splashPattern are left out.
        return "logo: " + logo +
                "\n primaryColor: " + primaryColor +
                "\n showPowereBy: " + showPoweredBy;
    }
}
