package ralmetix.Merchandizer.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class BaseFragment extends Fragment {
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Pager adapters such as FragmentPagerAdapter call this with true for the current page.
        // The isResumed check skips calls that arrive before the fragment is resumed.
        if (menuVisible && isResumed()) {
            onVisibleFromTab();
        }
    }

    public abstract void onVisibleFromTab();

    protected void addToBackStack(FragmentManager fragmentManager, Fragment fragment,
                                  int containderID, String TAG) {
        fragmentManager.beginTransaction().
                add(containderID, fragment, TAG).addToBackStack(TAG).
                replace(containderID, fragment).commit();
    }
}
