/*
 * A support-library Fragment whose onResume only calls the superclass.
 */
package aldabex.hotechsupportlibrary;

import android.support.v4.app.Fragment;

public class SupportFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
    }
}
