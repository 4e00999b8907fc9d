/*
 * Gson model filled by reflection; a missing status reads as 0 and a missing message as null.
 */
package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed API call: the server's message and its HTTP-like status code.
 */
public class APIError {

    @SerializedName("message")
    private String message;
    @SerializedName("status")
    private int status;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
