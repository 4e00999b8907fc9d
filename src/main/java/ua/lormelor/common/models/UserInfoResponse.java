/*
 * Wraps the user object that Gson reads from the JSON key data.
 */
package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {

    @SerializedName("data")
    private User user;

    public UserInfoResponse(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
