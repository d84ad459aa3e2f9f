// Stand-in for the rewarded video ads, which are not rebuilt: it owns no ad and shows none.
package yo.app.view.ads;

import yo.app.AppController;

public class RewardedVideoOwner {
    public RewardedVideoOwner(AppController app) {
    }

    public void dispose() {
    }
}
