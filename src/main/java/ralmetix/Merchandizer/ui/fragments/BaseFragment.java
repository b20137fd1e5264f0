package ralmetix.Merchandizer.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class BaseFragment extends Fragment {
    private boolean pendingVisible;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Pager adapters such as FragmentPagerAdapter call this with true for the current page.
        // Calls that arrive before the fragment is resumed are deferred to onResume.
        if (menuVisible && isResumed()) {
            onVisibleFromTab();
        }
        pendingVisible = menuVisible && !isResumed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingVisible) {
            pendingVisible = false;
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
