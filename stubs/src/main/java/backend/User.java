// Stand-in for the app's backend: one account as the backend stand-in keeps it in memory.
package backend;

/**
 * A user account of the backend stand-in. Fields are plain so a test may read or change them
 * directly (e.g. status 0 for a suspended account, or a new token to end a session).
 */
public final class User {

    public final int id;

    /** Country code, a space, then the number, the form the app sends: "972 501234567". */
    public volatile String mobile;
    /** Null for an account made by social login, which has no password. */
    public volatile String password;
    public volatile String firstName;
    public volatile String lastName;
    public volatile String email;
    /** The auth-token the app sends back in the "auth-token" header. */
    public volatile String token;
    /** "en", "iw" or "ar" as registered. */
    public volatile String language = "";
    public volatile String deviceToken = "";
    public volatile String deviceType = "";
    /** True for an account made through sociallogin; providers then names "Google" or "Facebook". */
    public volatile boolean social;
    public volatile String providers = "";
    /** 1 active, 0 suspended (the app reads 0 from login and profile as a suspended account). */
    public volatile int status = 1;
    /** Read by check_user_paid_status; "0" and "0" mean the user has not paid. */
    public volatile String isFree = "0";
    public volatile String subscriptionStatus = "0";

    User(int id) {
        this.id = id;
    }
}
