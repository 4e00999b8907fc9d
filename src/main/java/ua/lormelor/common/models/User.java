/*
 * Gson fills the fields from the JSON keys named in the annotations. A key absent from the answer
 * leaves its field at the Java default: 0 for the id, null for the contract, false for both flags.
 */
package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user: contract number, and whether the account has money and a tariff.
 */
public class User {

    @SerializedName("id")
    private int id;
    @SerializedName("contract")
    private String contract;
    @SerializedName("has_money")
    private boolean hasMoney;
    @SerializedName("has_tarif")
    private boolean hasTarif;

    public int getId() {
        return id;
    }

    public String getContract() {
        return contract;
    }

    public boolean hasMoney() {
        return hasMoney;
    }

    public boolean hasTarif() {
        return hasTarif;
    }
}
