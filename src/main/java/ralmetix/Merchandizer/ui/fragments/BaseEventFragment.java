/*
 * Registers each subclass instance with the default EventBus from onCreate to onDestroy and wraps
 * that span in three abstract hooks. afterCreate runs once registered, beforeDestroy runs before
 * super.onDestroy, and afterDestroy runs after unregistering.
 */
package ralmetix.Merchandizer.ui.fragments;

import android.os.Bundle;

import ralmetix.Merchandizer.events.DefaultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseEventFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        afterCreate();
    }

    @Override
    public void onDestroy() {

        beforeDestroy();

        super.onDestroy();

        EventBus.getDefault().unregister(this);
        afterDestroy();
    }

    public abstract void afterCreate();
    public abstract void afterDestroy();
    public abstract void beforeDestroy();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DefaultEvent event) {
    }

}
