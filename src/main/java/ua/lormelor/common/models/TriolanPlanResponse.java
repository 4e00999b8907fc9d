/*
 * Outer layer of the plan answer; callers go through getData to reach the pay and free lists.
 */
package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper for the plan data under "data".
 */
public class TriolanPlanResponse {

    @SerializedName("data")
    private TriolanPlanData data;

    public TriolanPlanData getData() {
        return data;
    }
}
