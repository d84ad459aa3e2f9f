/*
 * Hooks a hosted fragment can override; each default does nothing, and onBackPressed returns false
 * so the back press stays with the activity.
 */
package yo.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * The fragment in MainActivity's dock; the activity hands it these calls.
 */
public class RootFragment extends Fragment {
    public void onNewIntent(Intent intent) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onPostResume() {
    }

    /**
     * @return true when the fragment took the back press
     */
    public boolean onBackPressed() {
        return false;
    }
}
