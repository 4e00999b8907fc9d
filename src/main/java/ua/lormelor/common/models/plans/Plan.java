/*
 * Describes one subscription plan. It holds catalogue fields set once by the constructor, state
 * that callers attach later (channel categories, subscription, videos, add/change button flags)
 * and price summaries derived from its payment gateways. setMinValue, setMinSpecialValue and
 * setSpecialOffer walk paymentGateways and their prices and parse the string amounts. They store
 * the results in fields that the matching getters only read, so those getters return 0 or false
 * until the setter has run. Several getters replace a null count or splash with an empty string so
 * callers can show the result directly.
 */
package ua.lormelor.common.models.plans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.vod.PlanVod;
import ua.lormelor.common.models.vod.Video;

import logging.Logger;

public class Plan {

    public final int id;
    public String name;
    public final String subtitle;
    public final String description;
    public final boolean canBuy;
    public final String button;
    public ArrayList<ChannelGroup> channels;
    public ArrayList<PaymentGateway> paymentGateways;
    public final String footer;
    /**
     * Plan category code; isMain treats 1 as the main plan, and getType exposes the raw number.
     */
    private final int type;
    private final String topSalesLabel;
    private final String discount;
    private final String numberOfAllChannels;
    private final String numberOfHdChannels;
    private final String numberOfMovies;
    private final String splash;
    private final PlanVod vod;
    private final String benefits;
    private Map<String, ArrayList<Channel>> channelCats;
    private Subscription subscription;
    private boolean hasAddButton = false;
    private boolean hasChangeButton = false;
    /**
     * Lowest whole-number price, of 28 days or longer, across web and Android gateways, with 0
     * meaning none was found; filled by setMinValue.
     */
    private int minValue = 0;
    /**
     * Lowest special price per month over web gateways, with 0 meaning none was found; filled by
     * setMinSpecialValue.
     */
    private int minSpecialValue = 0;
    /**
     * Set by setSpecialOffer when some special value equals exactly 1; that case also sets
     * hasSale.
     */
    private boolean hasSpecialOffer = false;
    /**
     * Set by setSpecialOffer when some special value is 1 or more.
     */
    private boolean hasSale = false;
    private List<Video> videos;

    public Plan(int id,
                String name,
                String subtitle,
                String description,
                boolean canBuy,
                String button,
                ArrayList<ChannelGroup> channels,
                ArrayList<PaymentGateway> paymentGateways,
                String footer,
                int type,
                String topSalesLabel,
                String discount,
                String numberOfAllChannels,
                String numberOfHdChannels,
                String numberOfMovies,
                String splash,
                PlanVod vod,
                String benefits) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.description = description;
        this.canBuy = canBuy;
        this.button = button;
        this.channels = channels;
        this.paymentGateways = paymentGateways;
        this.footer = footer;
        this.type = type;
        this.topSalesLabel = topSalesLabel;
        this.discount = discount;
        this.numberOfAllChannels = numberOfAllChannels;
        this.numberOfHdChannels = numberOfHdChannels;
        this.numberOfMovies = numberOfMovies;
        this.splash = splash;
        this.vod = vod;
        this.benefits = benefits;
    }

    public String getBenefits() {
        return benefits;
    }

    public boolean hasAddButton() {
        return hasAddButton;
    }

    public boolean hasChangeButton() {
        return hasChangeButton;
    }

    public String getButton() {
        return button;
    }

    public boolean isMain() {
        return type == 1;
    }

    public Map<String, ArrayList<Channel>> getChannelCats() {
        return channelCats;
    }

    public ArrayList<ChannelGroup> getChannels() {
        return channels;
    }

    /**
     * The three count getters return the stored text as is, or an empty string when it is null, so
     * they never return null.
     */
    public String getChannelsCount() {
        return numberOfAllChannels == null ? "" : numberOfAllChannels;
    }

    public String getChannelsHdCount() {
        return numberOfHdChannels == null ? "" : numberOfHdChannels;
    }

    public String getDescription() {
        return description;
    }

    public String getDiscount() {
        return discount;
    }

    public String getFooter() {
        return footer;
    }

    public boolean getHasSale() {
        return hasSale;
    }

    public boolean getHasSpecialOffer() {
        return hasSpecialOffer;
    }

    public int getId() {
        return id;
    }

    public int getMinSpecialVal() {
        return minSpecialValue;
    }

    public int getMinVal() {
        return minValue;
    }

    public String getName() {
        return name;
    }

    public ArrayList<PaymentGateway> getPaymentGateways() {
        return paymentGateways;
    }

    public String getSplash() {
        return splash == null ? "" : splash;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTopSalesLabel() {
        return topSalesLabel;
    }

    public int getType() {
        return type;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public String getVideosCount() {
        return numberOfMovies == null ? "" : numberOfMovies;
    }

    public String getVideosHint() {
        if (vod != null && vod.getDescription() != null) {
            return vod.getDescription();
        } else {
            return "";
        }
    }

    /**
     * Falls back to an empty string both when there is no vod block and when it has no splash, so
     * the result is never null.
     */
    public String getVodSplash() {
        if (vod == null) {
            return "";
        }

        if (vod.getSplash() == null) {
            return "";
        }

        return vod.getSplash();
    }

    public boolean isCanBuy() {
        return canBuy;
    }

    /**
     * Id 0 marks the free plan; any other id counts as paid.
     */
    public boolean isFree() {
        return id == 0;
    }

    public void setChannelCats(Map<String, ArrayList<Channel>> channelCats) {
        this.channelCats = channelCats;
    }

    public void setHasAddButton(boolean canAddPlan) {
        this.hasAddButton = canAddPlan;
    }

    public void setHasChangeButton(boolean hasChangeButton) {
        this.hasChangeButton = hasChangeButton;
    }

    /**
     * Scans web gateways only. Among prices of 28 days or longer with a non-empty special value,
     * it keeps the smallest special price per month. With no gateways it returns without touching
     * minSpecialValue, so an earlier result stays.
     */
    public void setMinSpecialValue() {
        if (paymentGateways == null) {
            return;
        }
        // Reset so a repeated call recomputes from scratch instead of keeping an older, smaller
        // value.
        minSpecialValue = 0;
        for (PaymentGateway gateway : paymentGateways) {
            if (gateway.type != PaymentGateway.Type.WEB) {
                continue;
            }
            if (gateway.prices == null) {
                continue;
            }
            for (Price price : gateway.prices) {
                if (price.getPeriodInDays() < 28) {
                    continue;
                }
                if (price.getSpecialValue() == null || price.getSpecialValue().isEmpty()) {
                    continue;
                }
                try {
                    // The cast applies to the parsed float before the division, so the division is
                    // on ints: "299.9" over 90 days gives 3 months, and 299 / 3 = 99. A 28- or
                    // 29-day period gives 0 months, so the division throws ArithmeticException and
                    // the catch skips that price.
                    int val = (int) Float.parseFloat(price.getSpecialValue()) / price.getPeriodInMonth();
                    // 0 doubles as "nothing yet", so the first valid value always wins and later
                    // ones replace it only when smaller. A computed 0 is therefore replaced by the
                    // next valid price.
                    if (minSpecialValue == 0 || minSpecialValue > val) {
                        minSpecialValue = val;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }
        Logger.log("setMinSpecialValue %s %s", name, minSpecialValue);
    }

    /**
     * For each web or Android gateway, takes the first price of 28 days or longer with a non-empty
     * value, truncates it to an int and keeps the smallest of these full-period amounts. Unlike
     * setMinSpecialValue it does not divide by months, and it does not reset minValue, so a
     * repeated call keeps any smaller earlier result.
     */
    public void setMinValue() {
        if (paymentGateways == null) {
            return;
        }
        Logger.log("setMinValue");
        for (PaymentGateway gateway : paymentGateways) {
            // Apple gateways are skipped, so their prices never affect minValue.
            if (gateway.type == PaymentGateway.Type.WEB
                    || gateway.type == PaymentGateway.Type.ANDROID) {
                if (gateway.prices == null) {
                    continue;
                }

                // only the first monthly-or-longer price of each gateway is considered
                for (Price price : gateway.prices) {
                    if (price.getPeriodInDays() < 28) {
                        continue;
                    }

                    if (price.getValue() == null || price.getValue().isEmpty()) {
                        continue;
                    }
                    try {
                        // Truncates toward zero, so "149.99" becomes 149. A value that does not
                        // parse is printed, and because the break follows the try, it still ends
                        // the scan of that gateway.
                        int val = (int) Float.parseFloat(price.getValue());
                        if (minValue == 0 || minValue > val) {
                            minValue = val;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        Logger.log("setMinValue %s %s", name, minValue);
    }

    /**
     * Sets hasSale and hasSpecialOffer from the special values of every price in every gateway,
     * whatever the gateway type or period. The flags are only ever set to true here, never
     * cleared, and a special value below 1, such as "0.5", sets neither.
     */
    public void setSpecialOffer() {
        for (PaymentGateway gateway : paymentGateways) {
            for (Price price : gateway.prices) {
                if (price.specialValue == null || price.specialValue.isEmpty()) {
                    continue;
                }

                try {
                    float val = Float.parseFloat(price.getSpecialValue());
                    // Exactly 1 is the special-offer marker: "1.0" parses to 1 and sets both
                    // flags, while "2" sets only hasSale.
                    if (val == 1) {
                        hasSpecialOffer = true;
                        hasSale = true;
                    } else if (val > 1) {
                        hasSale = true;
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }
}
