/*
 * Gives list screens a ListView field that each subclass assigns in setListView, plus helpers that
 * set and read its adapter; setListView must run before those helpers, since they dereference the
 * field.
 */
package ralmetix.Merchandizer.ui;

import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class BaseConnectionIndicatorListActivity extends BaseConnectionIndicatorActivity {
    protected ListView listView;

    protected void setListAdapter(final ArrayAdapter adapter) {
        listView.setAdapter(adapter);
    }

    protected ListView getListView() {
        return listView;
    }

    protected ListAdapter getListAdapter() {
        return listView.getAdapter();
    }

    protected abstract void setListView();
}
