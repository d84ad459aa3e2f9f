/*
 * AppController for MainFragment that keeps the fragment as host and forwards permission requests,
 * the permission listener and events to it. A single RewardedVideoOwner is created on first
 * request and disposed together with the controller.
 */
package yo.activity;

import yo.app.AppController;
import yo.app.PermissionListener;
import yo.app.view.ads.RewardedVideoOwner;

public class RewardedAppController extends AppController {
	private RewardedVideoOwner rewardedVideoOwner;

	public RewardedAppController(MainFragment fragment) {
		super(fragment.getActivity(), "app");
		// host must be a MainFragment, because the forwarding methods cast it.
		this.host = fragment;
	}

	@Override
	protected void init() {
	}

	@Override
	public void dispose() {
		// After dispose host is null, so the forwarding methods must not be called.
		super.dispose();
		this.host = null;
		if (this.rewardedVideoOwner != null) {
			this.rewardedVideoOwner.dispose();
			this.rewardedVideoOwner = null;
		}
	}

	@Override
	public void requestPermissions(String[] permissions, PermissionListener listener) {
		((MainFragment) this.host).requestPermissions(permissions, listener);
	}

	@Override
	public void setListener(PermissionListener listener) {
		((MainFragment) this.host).setListener(listener);
	}

	@Override
	public void notifyEvent(int event) {
		((MainFragment) this.host).notifyEvent(event);
	}

	public RewardedVideoOwner getRewardedVideoOwner() {
		if (this.rewardedVideoOwner == null) {
			this.rewardedVideoOwner = new RewardedVideoOwner(this);
		}
		return this.rewardedVideoOwner;
	}
}
