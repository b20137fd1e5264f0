/*
 * Adds list handling to the connection-indicator activity base. Subclasses must assign listView in
 * setListView before any of these helpers run, because each helper uses the field without a null
 * check.
 */
package ralmetix.Questionnaires.ui;

import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class BaseConnectionIndicatorListActivity extends BaseConnectionIndicatorActivity
{
	protected ListView listView;
	protected abstract void setListView();
	
	protected void setListAdapter(ArrayAdapter adapter)
	{
		listView.setAdapter(adapter);  
	}
	
	protected ListView getListView()
	{
		return listView;  
	}
	
	protected ListAdapter getListAdapter()
	{
		return listView.getAdapter();
	}
}
