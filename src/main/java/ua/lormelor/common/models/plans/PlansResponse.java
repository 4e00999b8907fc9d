/*
 * Wraps the list of plans that Gson reads from the JSON key data; the getter returns that same
 * list rather than a copy.
 */
package ua.lormelor.common.models.plans;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class PlansResponse {

    @SerializedName("data")
    private ArrayList<Plan> plans;

    public PlansResponse(ArrayList<Plan> plans) {
        this.plans = plans;
    }

    public ArrayList<Plan> getPlans() {
        return plans;
    }
}
