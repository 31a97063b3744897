/*
 * Stand-in for the share SDK's PlatformDb (cn.sharesdk.framework), compiled with the app.
 * Holds the id of the account signed in on one platform: set by showUser(), cleared by
 * removeAccount().
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void removeAccount() {
        userId = null;
    }

    void putUserId(String userId) {
        this.userId = userId;
    }
}
