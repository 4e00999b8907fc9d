/*
 * Holds a subscription record read with Gson. The capitalized JSON keys, such as SubscriptionId
 * and State, map onto the fields through @SerializedName. Price, period and granted stay as text.
 * userHasIt is not bound to any of those keys; it starts false and callers set it through
 * setUserHasIt, while the other fields are final once constructed.
 */
package ua.lormelor.common.models.plans;

import com.google.gson.annotations.SerializedName;

public class Subscription {

    @SerializedName("SubscriptionId")
    private final String id;
    /**
     * A numeric state code kept as is; this class gives its values no meaning.
     */
    @SerializedName("State")
    private final int state;
    @SerializedName("Comment")
    private final String comment;
    @SerializedName("Name")
    private final String name;
    @SerializedName("Price")
    private final String price;
    @SerializedName("Period")
    private final String period;
    @SerializedName("Granted")
    private final String granted;
    private boolean userHasIt;


    public Subscription(String id, int state, String comment, String name, String price, String period, String granted) {
        this.id = id;
        this.state = state;
        this.comment = comment;
        this.name = name;
        this.price = price;
        this.period = period;
        this.granted = granted;
    }

    public String getComment() {
        return comment;
    }

    public String getGranted() {
        return granted;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPeriod() {
        return period;
    }

    public String getPrice() {
        return price;
    }

    public int getState() {
        return state;
    }

    public boolean getUserHasIt() {
        return userHasIt;
    }

    public void setUserHasIt(boolean userHasIt) {
        this.userHasIt = userHasIt;
    }
}
