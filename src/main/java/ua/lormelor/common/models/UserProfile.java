/*
 * An immutable pair whose final fields are set once here and read directly, with no getters.
 */
package ua.lormelor.common.models;

/**
 * A stored profile: the user and the token it signs in with.
 */
public class UserProfile {

    public final User user;
    public final String jwt;

    public UserProfile(User user, String jwt) {
        this.user = user;
        this.jwt = jwt;
    }
}
