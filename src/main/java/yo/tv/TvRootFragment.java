package yo.tv;

import yo.activity.RootFragment;

/**
 * The root fragment on a TV.
 */
public class TvRootFragment extends RootFragment {
}
