// Stand-in for Play billing, which is not rebuilt: the user has no subscription, unless a test's
// own call says otherwise.
package yo.host.model;

public class LicenseManager {
    private boolean subscribed;

    public boolean hasSubscription() {
        return subscribed;
    }

    public void setSubscribedForTest(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
