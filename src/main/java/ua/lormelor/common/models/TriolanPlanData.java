/*
 * Gson fills both lists from the pay and free keys. A key missing from the answer leaves its
 * getter returning null, not an empty list.
 */
package ua.lormelor.common.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * Paid and free plans.
 */
public class TriolanPlanData {

    @SerializedName("pay")
    private ArrayList<TriolanPlan> pay;
    @SerializedName("free")
    private ArrayList<TriolanPlan> free;

    public ArrayList<TriolanPlan> getPay() {
        return pay;
    }

    public ArrayList<TriolanPlan> getFree() {
        return free;
    }
}
