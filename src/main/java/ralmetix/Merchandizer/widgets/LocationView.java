/*
 * Shows one route location as a list row. The constructor inflates locationinfoview and caches the
 * child views. The setters for name, type, state and street keep the raw String in a field for the
 * getters and write it to the view, showing null as empty text. Code, state and street views are
 * set to GONE when they are empty, and setDateFrom hides the time view when no date is given.
 * setVisited and setIncomplete both drive the locationVisited icon, and getLocationAnswerSetsCount
 * parses back the label that setLocationAnswerSetsCount wrote.
 */
package ralmetix.Merchandizer.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralmetix.Merchandizer.R;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class LocationView extends RelativeLayout {

	/**
	 * Fields.
	 */
	private String locationName = null;
	private TextView locationNameField = null;
	private TextView locationTypeField = null;
	private String locationType = null;
	private TextView locationCodeField = null;
	private ImageView locationVisitedView = null;
	private String locationCountry = null;
	private TextView locationPositionField = null;
	private String locationState = null;
	private TextView locationStateField = null;
	private TextView locationStreetField = null;
	private String locationPrefecture = null;
	private String locationCity = null;
	private String locationArea = null;
	private String locationStreet = null;
	private String locationStreetNumber = null;
	/**
	 * Only stored and returned; the strike-through and icon come from setVisited, not from this
	 * flag.
	 */
	private boolean locationVisited = false;
	private TextView locationAnswerSets = null;
	private View showLocationOnMapButton = null;
	private TextView DateFrom;
	private ImageView imageTask;

	/**
	 * Constructor.
	 */
	public LocationView(Context context) {
		super(context);

		// Inflate the Layout file.
		inflate(context, R.layout.locationinfoview, this);

		// Init location information.
		initLocationInfo();
	}

	/**
	 * Method used to obtain the information views.
	 */
	private void initLocationInfo() {
		// Each lookup depends on the layout already being inflated by the constructor.
		this.locationPositionField = (TextView) findViewById(R.id.listPosition);
		this.locationCodeField = (TextView) findViewById(R.id.locationCode);
		this.locationNameField = (TextView) findViewById(R.id.locationName);
		this.locationTypeField = (TextView) findViewById(R.id.locationType);
		this.locationStateField = (TextView) findViewById(R.id.locationState);
		this.locationStreetField = (TextView) findViewById(R.id.locationStreet);
		this.showLocationOnMapButton = (View) findViewById(R.id.locationShowOnMap);
		this.locationVisitedView = (ImageView) findViewById(R.id.locationVisited);
		this.locationAnswerSets = (TextView) findViewById(R.id.txtAnswerSets);
		this.imageTask = (ImageView) findViewById(R.id.imgTask);
		this.DateFrom = (TextView) findViewById(R.id.DateFrom);
	}

	//
	// Accessors.
	//
	public String getLocationName() {
		return this.locationName;
	}

	/**
	 * Method called to set the location name. A null name is shown as empty text.
	 */
	public void setLocationName(String locationName) {
		this.locationName = locationName;
        this.locationNameField.setText(locationName == null ? "" : locationName);
	}


	/**
	 * A non-null date is shown as hours and minutes in 24-hour form, for example 14:05; null sets
	 * the view to GONE.
	 */
	public void setDateFrom(Date dateFrom){
		if (dateFrom != null){
			this.DateFrom.setVisibility(VISIBLE);
			this.DateFrom.setText(DateFormatUtils.format(dateFrom, "HH:mm"));
		}else{
			this.DateFrom.setVisibility(GONE);
		}

	}
	/**
	 * Method used to set the location code.
	 */
	public void setLocationCode(String locationCode) {
		// Null becomes empty text, and the view is hidden when the code is null or blank after
		// trimming, so "  " hides it.
		this.locationCodeField.setText(locationCode != null ? locationCode : "");
		this.locationCodeField.setVisibility(locationCode != null && !locationCode.trim().equalsIgnoreCase("")? VISIBLE : GONE);
	}

	public String getLocationType() {
		return this.locationType;
	}

    /**
	 * Method called to set the location type.
	 */
	public void setLocationType(String locationType) {
		this.locationType = locationType;
        this.locationTypeField.setText(locationType == null ? "" : locationType);
	}



	public boolean isLocationVisited() {
		return this.locationVisited;
	}

	public void setLocationVisited(boolean locationVisited) {

		this.locationVisited = locationVisited;
	}

	public String getLocationCountry() {
		return this.locationCountry;
	}


	public String getLocationState() {
		return this.locationState;
	}

	/**
	 * The state is not trimmed here, so a whitespace-only value stays visible; only null or ""
	 * hides the view.
	 */
	public void setLocationState(String locationState) {
		this.locationState = locationState;
		this.locationStateField.setText(locationState != null ? locationState : "");

		if (locationState != null && !locationState.equalsIgnoreCase("")) {
			this.locationStateField.setVisibility(VISIBLE);
		}else{
			this.locationStateField.setVisibility(GONE);
		}
	}

	public String getLocationStreet() {
		return this.locationStreet;
	}

	/**
	 * As with the state, only null or "" hides the street view; whitespace is not trimmed.
	 */
	public void setLocationStreet(String locationStreet) {
		this.locationStreet = locationStreet;
		this.locationStreetField.setText(locationStreet != null ? locationStreet : "");

		if (locationStreet != null && !locationStreet.equalsIgnoreCase("")) {
			this.locationStreetField.setVisibility(VISIBLE);
		}else{
			this.locationStreetField.setVisibility(GONE);
		}
	}


	/**
	 * Method to set the listener for Show location on map button,
	 */
	public void setShowOnMapClickListener(OnClickListener listener) {
		this.showLocationOnMapButton.setOnClickListener(listener);
	}

	/**
	 * Method to set the displayed position.
	 */
	public void setPosition(int position) {
		this.locationPositionField.setText(String.valueOf(position));
	}

	/**
	 * Parses the label back to an int. An empty label, which setLocationAnswerSetsCount writes for
	 * counts of zero or less, gives 0.
	 */
	public int getLocationAnswerSetsCount() {
		String txtCount = this.locationAnswerSets.getText().toString();
		return txtCount != null && !txtCount.equalsIgnoreCase("") ? Integer.parseInt(txtCount) : 0;
	}

	/**
	 * Only positive counts are written; 0 or below clears the label, which the getter then reads
	 * as 0.
	 */
	public void setLocationAnswerSetsCount(int count) {
		if (count > 0) {
			this.locationAnswerSets.setText(String.valueOf(count));
		}else{
			this.locationAnswerSets.setText("");
		}
	}

	/**
	 * Only a true value has an effect: the icon is shown with the incomplete drawable. False
	 * leaves the icon unchanged.
	 */
	public void setIncomplete(boolean incompleteQuestionnaire) {
		if (incompleteQuestionnaire) {
			this.locationVisitedView.setVisibility(VISIBLE);
			this.locationVisitedView.setImageResource(R.drawable.incompleteq);
		}
	}

	/**
	 * Sets or clears strike-through on all six text fields, then writes each Paint's flags back
	 * with setPaintFlags. Visited shows the tick icon. Unvisited detaches the current drawable,
	 * clears the image and sets the icon to GONE. Any exception in the whole sequence is caught
	 * and printed.
	 */
	public void setVisited(boolean visited){
		try {


			Paint locationPositionFieldPaint =
					this.locationPositionField.getPaint();
			Paint locationCodeFieldPaint =
					this.locationCodeField.getPaint();
			Paint locationNameFieldPaint =
					this.locationNameField.getPaint();
			Paint locationTypeFieldPaint =
					this.locationTypeField.getPaint();
			Paint locationStateFieldPaint =
					this.locationStateField.getPaint();
			Paint locationStreetFieldPaint =
					this.locationStreetField.getPaint();

        if (visited) {
			locationPositionFieldPaint.setStrikeThruText(true);
			locationCodeFieldPaint.setStrikeThruText(true);
			locationNameFieldPaint.setStrikeThruText(true);
			locationTypeFieldPaint.setStrikeThruText(true);
			locationStateFieldPaint.setStrikeThruText(true);
			locationStreetFieldPaint.setStrikeThruText(true);

			if (this.locationVisitedView!= null) {
				this.locationVisitedView.setVisibility(VISIBLE);
				this.locationVisitedView.setImageResource(R.drawable.tick);
			}
        } else {
			locationPositionFieldPaint.setStrikeThruText(false);
			locationCodeFieldPaint.setStrikeThruText(false);
			locationNameFieldPaint.setStrikeThruText(false);
			locationTypeFieldPaint.setStrikeThruText(false);
			locationStateFieldPaint.setStrikeThruText(false);
			locationStreetFieldPaint.setStrikeThruText(false);

			if (this.locationVisitedView!= null) {

				if (this.locationVisitedView.getDrawable() != null){
					// The drawable's callback is cleared before the image is removed, so it is no
					// longer linked to this view.
					this.locationVisitedView.getDrawable().setCallback(null);
					this.locationVisitedView.setImageDrawable(null);
				}

				this.locationVisitedView.setVisibility(GONE);

			}
        }
		// Writes each Paint's updated flags back through the TextView's own setPaintFlags.
		this.locationPositionField.setPaintFlags(locationPositionFieldPaint.getFlags());
		this.locationCodeField.setPaintFlags(locationCodeFieldPaint.getFlags());
		this.locationNameField.setPaintFlags(locationNameFieldPaint.getFlags());
		this.locationTypeField.setPaintFlags(locationTypeFieldPaint.getFlags());
		this.locationStateField.setPaintFlags(locationStateFieldPaint.getFlags());
		this.locationStreetField.setPaintFlags(locationStreetFieldPaint.getFlags());
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * True shows the task icon; false sets it to GONE.
	 */
	public void setImageTask(boolean hasTask) {
		this.imageTask.setVisibility(hasTask ? View.VISIBLE : View.GONE);
	}

}
