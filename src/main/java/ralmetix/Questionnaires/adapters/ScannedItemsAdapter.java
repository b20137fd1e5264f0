/*
 * Lists scanned tag codes, each row with a remove icon that reports the row's position to an
 * IRemoveScanItemListener. The adapter acts as the click listener for every row's remove icon.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.widgets.ScanItemView;

import java.util.List;

public class ScannedItemsAdapter extends ArrayAdapter<String> implements View.OnClickListener
{
	private IRemoveScanItemListener listener;
	private List<String> items;
	
	public ScannedItemsAdapter(Context context, List<String> items, IRemoveScanItemListener listener)
	{
		// No list is handed to ArrayAdapter here; getView and getCount read the separate items
		// field instead.
		super(context, 0); 
		
		this.listener = listener;
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String item = items.get(position);

    if (convertView == null)
    	convertView = new ScanItemView(getContext());
 	
    ((ScanItemView)convertView).setTagCode(item);

    // The tag is reset on every bind, so a recycled row reports its current position when clicked.
    ImageView imageRemove = (ImageView)convertView.findViewById(R.id.imageRemove);
    imageRemove.setTag(position);
    imageRemove.setOnClickListener(this);

		return convertView;
	}
	
	@Override
	public int getCount()
		{ return (items != null) ? items.size() : 0; }
	
	@Override
	public void onClick(View v) 
	{
		// Clicks are ignored when there is no listener, so removal is left entirely to the
		// listener.
		if (v.getId() == R.id.imageRemove && listener != null)
		{
			Integer position = (Integer)v.getTag();
			listener.removeItem(position);
		}	
	}

	public interface IRemoveScanItemListener
	{
		public void removeItem(int position);
	}
}
