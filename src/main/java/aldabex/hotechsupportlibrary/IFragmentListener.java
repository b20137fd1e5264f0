/*
 * Declares one callback that receives a support Fragment to treat as current.
 */
package aldabex.hotechsupportlibrary;

import android.support.v4.app.Fragment;

public interface IFragmentListener {
    void setCurrentFragment(Fragment fragment);
}
