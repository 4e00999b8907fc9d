/*
 * Immutable Gson model that can also be built in code. toString joins type and message and leaves
 * details out, e.g. TOKEN_EXPIRED with "x" gives "TOKEN_EXPIRED: x".
 */
package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * Error of a CAS play request. The type decides how playback reacts; the message is shown as is.
 */
public class CasError {

    @SerializedName("type")
    public final ErrorType type;
    @SerializedName("message")
    public final String message;
    @SerializedName("details")
    public final String details;

    public CasError(ErrorType type, String message, String details) {
        this.type = type;
        this.message = message;
        this.details = details;
    }

    @Override
    public String toString() {
        return type + ": " + message;
    }

    /**
     * Gson matches these constants by name; a type not listed reads as null.
     */
    public enum ErrorType {
        TOO_MANY_DEVICES,
        TOKEN_EXPIRED,
        AUTH_FOR_TRIAL,
        TRIAL_ENDED,
        SIMPLE_TEXT
    }
}
