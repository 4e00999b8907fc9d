/*
 * Holds one price option of a payment gateway: amounts and labels as strings, plus the period
 * length in days. Plan parses value and specialValue as floats and uses periodInDays and
 * getPeriodInMonth to filter and normalise them.
 */
package ua.lormelor.common.models.plans;

public class Price {

    public final int id;
    /**
     * The price amount kept as text; Plan parses it with Float.parseFloat and skips null or empty
     * values.
     */
    public String value;
    /**
     * The discounted amount as text, null or empty when there is none; Plan also reads the value 1
     * as a special-offer marker.
     */
    public String specialValue;
    public String currencyCode;
    public String currencyDisplay;
    public final String periodDisplay;
    public final String periodDisplayShort;
    public final String description;
    public final String pgPriceId;
    private final boolean isTopSales;
    /**
     * Period length in days; Plan ignores prices under 28 days when it computes its minimums.
     */
    private final int periodInDays;

    public Price(int id, String value, String specialValue, String currencyCode, String currencyDisplay, String periodDisplay, String periodDisplayShort, String description, String pgPriceId, int periodInDays, boolean isTopSales) {
        this.id = id;
        this.value = value;
        this.specialValue = specialValue;
        this.currencyCode = currencyCode;
        this.currencyDisplay = currencyDisplay;
        this.periodDisplay = periodDisplay;
        this.periodDisplayShort = periodDisplayShort;
        this.description = description;
        this.pgPriceId = pgPriceId;
        this.periodInDays = periodInDays;
        this.isTopSales = isTopSales;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencyDisplay() {
        return currencyDisplay;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public boolean getIsTop() {
        return false;
    }

    public boolean getIsTopSales() {
        return isTopSales;
    }

    public String getPeriodDisplay() {
        return periodDisplay;
    }

    public String getPeriodDisplayShort() {
        return periodDisplayShort;
    }

    public int getPeriodInDays() {
        return periodInDays;
    }

    /**
     * Integer division by 30 drops the remainder: 365 days gives 12, 90 gives 3, and anything
     * under 30 days, including 28, gives 0.
     */
    public int getPeriodInMonth() {
        return periodInDays / 30;
    }

    public String getPgPriceId() {
        return pgPriceId;
    }

    public String getSpecialValue() {
        return specialValue;
    }

    public String getValue() {
        return value;
    }
}
