/*
 * Shows route locations as LocationView rows and filters them by a text search over each
 * location's name and code. The rows come from a working list that is the same list object given
 * to ArrayAdapter. A separate copy keeps every location, so a search can be widened again. Each
 * row also gets a listener that opens the location's coordinates in a map app.
 */
package ralmetix.Merchandizer.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ralmetix.Merchandizer.model.Address;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.widgets.LocationView;

import java.util.ArrayList;
import java.util.List;

public class LocationsArrayAdapter extends ArrayAdapter<RouteLocationInfo> {
	/**
	 * The list the adapter displays. In the filtering constructor it is the very list passed to
	 * ArrayAdapter, so edits made by filter change what getItem returns.
	 */
	private List<RouteLocationInfo> shownLocations = null;

	/**
	 * A snapshot of all locations taken at construction. filter reads from it and never changes
	 * it.
	 */
	private ArrayList<RouteLocationInfo> arraylist;

	public LocationsArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public LocationsArrayAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public LocationsArrayAdapter(Context context, int resource,
			int textViewResourceId, List<RouteLocationInfo> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public LocationsArrayAdapter(Context context, int resource,
			int textViewResourceId, RouteLocationInfo[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	/**
	 * Only this constructor sets both lists. filter and the getOriginal methods rely on
	 * them.
	 */
	public LocationsArrayAdapter(Context context, int textViewResourceId,
			List<RouteLocationInfo> objects) {
		super(context, textViewResourceId, objects);
		this.shownLocations = objects;
		this.arraylist = new ArrayList<RouteLocationInfo>();
		this.arraylist.addAll(shownLocations);
	}

	public LocationsArrayAdapter(Context context, int textViewResourceId,
			RouteLocationInfo[] objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Rebuilds shownLocations in place. An empty query restores every location; otherwise only
	 * locations whose name-plus-code text contains the query, ignoring case, are kept. For
	 * example, name "Main Store" and code "A12" give "Main StoreA12", which matches "storea1"
	 * across the join.
	 */
	public void filter(String charText) {

		shownLocations.clear();
		if (charText.length() == 0) {
			shownLocations.addAll(arraylist);
		} else {
			for (RouteLocationInfo routeLocation : arraylist) {
				if (getFullText(routeLocation.getLocation()).toLowerCase()
						.contains(charText.toLowerCase())) {
					shownLocations.add(routeLocation);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends the text and then the code with nothing between them, skipping null or empty parts.
	 * An exception from either part, such as one caused by a null location, is printed and that
	 * part is skipped. The result can then be empty, and an empty result matches no non-empty
	 * query.
	 */
	private String getFullText(LocationInfo locationInfo) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			if (!TextUtils.isEmpty(locationInfo.getText()))
				stringBuilder.append(locationInfo.getText());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (!TextUtils.isEmpty(locationInfo.getCode()))
				stringBuilder.append(locationInfo.getCode());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return stringBuilder.toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem reads the adapter's list at this position, which after filter is shownLocations.
		RouteLocationInfo routeLocation = getItem(position);
		if (convertView == null) {
			convertView = new LocationView(getContext());
		}

		// The location is held in a final variable so the map click listener can read its
		// coordinates later.
		final LocationInfo location = routeLocation.getLocation();
		((LocationView) convertView).setTag(null);
		((LocationView) convertView).setVisited(routeLocation.getIsVisited());
		((LocationView) convertView).setIncomplete(routeLocation
				.isIncompleteQuestionnaire());
		((LocationView) convertView).setPosition(position + 1);
		((LocationView) convertView).setLocationName(location.getText());
		((LocationView) convertView).setLocationType(location
				.getLocationTypeTitle());
		((LocationView) convertView).setLocationAnswerSetsCount(routeLocation
				.getAnswerSetsCount());
		((LocationView) convertView).setLocationCode(location.getCode());
		((LocationView) convertView).setImageTask(routeLocation.isHasTask());
		((LocationView) convertView).setDateFrom(routeLocation.getSchedArrivalTime());
		// A row without an address gets an empty street, so a recycled view does not show the
		// previous location's street.
		Address address = location.getAddress();
		if (address != null) {
			((LocationView) convertView).setLocationStreet(address.toString());
		} else {
			((LocationView) convertView).setLocationStreet("");
		}
		((LocationView) convertView)
				.setShowOnMapClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Create a Uri from an intent string. Use the result to
						// create an Intent.

						if (location.getLatitude() == null || location.getLongitude() == null)
							return;

						// Builds a geo URI that searches for the coordinates at zoom 23: latitude
						// 37.5 and longitude 23.7 give geo:0,0?z=23&q=37.5,23.7. Clicks on a
						// location missing either coordinate return above without reaching this
						// line.
						Uri gmmIntentUri = Uri.parse("geo:0,0?z=23&q="+location.getLatitude()+","+location.getLongitude());

						// Create an Intent from gmmIntentUri. Set the action to
						// ACTION_VIEW
						Intent mapIntent = new Intent(Intent.ACTION_VIEW,
								gmmIntentUri);
						// Keeps the map screen out of the recent tasks list and out of the back
						// stack.
						mapIntent.addFlags(
								Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						mapIntent.addFlags(
								Intent.FLAG_ACTIVITY_NO_HISTORY);
						// Attempt to start an activity that can handle the Intent
						try {
							// If no app handles geo URIs, the ActivityNotFoundException is printed
							// and nothing opens.
							getContext().startActivity(mapIntent);
						} catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
						}

					}
				});
		((LocationView) convertView).setTag(getItem(position));
		// The tag is cleared at the start of binding and set to the row's item only just before
		// the view is returned, after every field has been filled.
		return convertView;
	}

	/**
	 * Uses the filtered list's size when one is set, otherwise ArrayAdapter's own count.
	 */
	public int getCount() {
		return shownLocations == null ? super.getCount() : shownLocations.size();
	}

	/**
	 * Returns the internal snapshot list itself, so changes to it alter what filter restores.
	 */
	public ArrayList<RouteLocationInfo> getOriginalList() {
		return arraylist;
	}

	public int getOriginalCount() {
		return arraylist.size();
	}
}
