/*
 * Renders an array of RouteInfo as RouteView rows. Each row gets the route's start and end dates
 * with its Olson time zone ID, then its text as the title.
 */
package ralmetix.Merchandizer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.widgets.RouteView;


public class RouteAdapter extends ArrayAdapter<RouteInfo> {

	public final static boolean ShowDuration = false;


	/**
	 * The resource id 0 is never used to build rows, because getView below always creates its own
	 * RouteView.
	 */
	public RouteAdapter(Context context, RouteInfo[] items) {
		super(context, 0, items);
	}

	public RouteAdapter(Context context, int resource, RouteInfo[] items) {
		super(context, resource, items);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = new RouteView(getContext());
		}

		RouteView rv = (RouteView)convertView;

		// Unlike the notification list, the position is passed zero-based.
		rv.setPosition(position);

		// The view receives the time zone ID with both dates, so it can show them in the route's
		// own zone instead of the device's.
		rv.setDateFrom(getItem(position).getStartDate(), getItem(position).getEndDate(),getItem(position).getTimeZoneOlsonID());

		rv.setTitle((getItem(position).getText()));


		return rv;
	}

}
