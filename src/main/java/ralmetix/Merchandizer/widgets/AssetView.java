/*
 * Shows one asset as a list row. The constructor inflates asset_info_view into this LinearLayout
 * and caches its child views, and callers then push values in through the setters. Position, code,
 * serial, type, answer-set, tag, task and visited views are always looked up. The consumption,
 * measure, comment and category views are bound only inside the two flavor checks and otherwise
 * stay null. Most text setters wrap the update in a try/catch that prints the stack trace, so a
 * view that was not bound does not throw to the caller. setVisited and setIncomplete both drive
 * imgVisited, so the icon shown depends on which call ran last.
 */
package ralmetix.Merchandizer.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralmetix.Merchandizer.R;

/**
 * Row widget for a single asset; build it with a Context, then call the setters that match the
 * values to show.
 */
public class AssetView extends LinearLayout {

	private TextView txtAssetPosition;
	private TextView txtAssetCode;
	private TextView txtAssetSerial;
	private TextView txtAssetType;
	private TextView txtAnswerSets;
	private ImageView imgVisited;
	private TextView txtHasTag;
	private ImageView imageTask;
	private TextView txtAssetConsumption;
	private TextView txtAssetPreviousMeasure;
	private TextView txtAssetPreviousConsumption;
	private TextView txtAssetAverage;
	private TextView txtAssetLastMeasureDate;
	private TextView txtAssetComments;
	private TextView txtAssetCategory;

	public AssetView(Context context) {
		super(context);
		// Inflating attaches the layout's children to this view, and every findViewById below
		// depends on it, so it must run first.
		inflate(context, R.layout.asset_info_view, this);

		txtAssetPosition = (TextView) findViewById(R.id.txtAssetPosition);
		txtAssetCode = (TextView) findViewById(R.id.txtAssetCode);
		txtAssetSerial = (TextView) findViewById(R.id.txtAssetSerial);
		txtAssetType = (TextView) findViewById(R.id.txtAssetType);
		txtAnswerSets = (TextView) findViewById(R.id.txtAnswerSets);
		imgVisited = (ImageView) findViewById(R.id.imgVisited);
		txtHasTag = (TextView) findViewById(R.id.txtHasTag);
		imageTask = (ImageView) findViewById(R.id.imgTask);
		// Flavor-specific fields
		if ("fieldservice".equals("etva")){
			// These five views are bound only when the two literals compare equal; otherwise they
			// stay null and the consumption, measure and date setters end up in their catch
			// blocks.
			txtAssetConsumption = (TextView) findViewById(R.id.txtAssetConsumption);
			txtAssetPreviousMeasure = (TextView) findViewById(R.id.txtAssetPreviousMeasure);
			txtAssetPreviousConsumption = (TextView) findViewById(R.id.txtAssetPreviousConsumption);
			txtAssetAverage = (TextView) findViewById(R.id.txtAssetAverage);
			txtAssetLastMeasureDate = (TextView) findViewById(R.id.txtAssetPreviousMeasureDate);
		}
		if ("fieldservice".equals("sfsigns")){
			// Comment and category views are bound only when the two literals compare equal;
			// otherwise setTxtAssetComments and setTxtAssetCategory hit their catch blocks.
			txtAssetComments= (TextView) findViewById(R.id.txtAssetComments);
			txtAssetCategory = (TextView) findViewById(R.id.txtAssetCategory);
		}
	}

	/**
	 * Writes to the view bound as txtAssetPreviousMeasureDate; if that view is null, the exception
	 * is caught and printed instead of thrown.
	 */
	public void setAssetLastConsumptionDate(String LastConsumptionDate ){
		try {
			txtAssetLastMeasureDate.setText( LastConsumptionDate );
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	public void setAssetConsumption(String txtAssetConsumption ){
		try {
			this.txtAssetConsumption.setText( txtAssetConsumption );
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public void setAssetPreviousMeasure(String txtAssetPreviousMeasure ){
		try {
			this.txtAssetPreviousMeasure.setText( txtAssetPreviousMeasure );
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public void setAssetPreviousConsumption(String txtAssetPreviousConsumption ){
		try {
			this.txtAssetPreviousConsumption.setText( txtAssetPreviousConsumption );
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public void setAssetAverage(String txtAssetAverage ){
		try {
			this.txtAssetAverage.setText( txtAssetAverage );
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * True shows the task icon and false sets it to GONE, so the row takes no space for it.
	 */
	public void setImageTask(boolean hasTask) {
		imageTask.setVisibility(hasTask ? VISIBLE : GONE);
	}

	/**
	 * The int is shown as its decimal string, for example 3 shows as "3".
	 */
	public void setAssetPosition(int position) {
		try {
			txtAssetPosition.setText(String.valueOf(position));
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public void setAssetCode(String code) {
		try {
			txtAssetCode.setText(code);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public void setAssetSerial(String name) {
		try {
			txtAssetSerial.setText(name);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public void setAssetType(String type) {
		try {
			txtAssetType.setText(type);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Only a true value changes anything: it shows imgVisited with the incomplete drawable. False
	 * leaves the icon as an earlier setVisited call set it.
	 */
	public void setIncomplete(boolean incompleteQuestionnaire) {
		if (incompleteQuestionnaire) {
			imgVisited.setVisibility(VISIBLE);
			imgVisited.setImageResource(R.drawable.incompleteq);
		}
	}

	/**
	 * Counts of zero or less clear the text, so only positive counts appear; for example 2 shows
	 * "2" and 0 shows nothing.
	 */
	public void setAnswerSetCount(int count) {
		if (count > 0) {
			txtAnswerSets.setText(String.valueOf(count));
		} else {
			txtAnswerSets.setText("");
		}
	}

	public void setHasTag(boolean hasTag) {
		if (hasTag) {
			txtHasTag.setVisibility(VISIBLE);
		} else {
			txtHasTag.setVisibility(GONE);
		}
	}
	/**
	 * The comments are written whether or not the string is empty; if the view was not bound, the
	 * exception is caught and printed.
	 */
	public void setTxtAssetComments(String comments) {
		try {
			if (!TextUtils.isEmpty(comments)) {
				txtAssetComments.setText(comments);
			} else {
				txtAssetComments.setText(comments);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	public void setTxtAssetCategory(String assetCategory) {
		try {
			if (!TextUtils.isEmpty(assetCategory)) {
				txtAssetCategory.setText(assetCategory);
			} else {
				txtAssetCategory.setText(assetCategory);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Visited rows get strike-through on code, serial and type and show the tick icon; unvisited
	 * rows lose the strike-through and have the icon set to GONE. The flag is set on the Paint
	 * that each TextView returns from getPaint.
	 */
	public void setVisited(boolean visited) {

		Paint txtAssetCodePaint = txtAssetCode.getPaint();
		Paint txtAssetSerialPaint = txtAssetSerial.getPaint();
		Paint txtAssetTypePaint = txtAssetType.getPaint();

		if (visited) {
			txtAssetCodePaint.setStrikeThruText(true);
			txtAssetSerialPaint.setStrikeThruText(true);
			txtAssetTypePaint.setStrikeThruText(true);

			imgVisited.setImageResource(R.drawable.tick);
			imgVisited.setVisibility(VISIBLE);
		} else {
			txtAssetCodePaint.setStrikeThruText(false);
			txtAssetSerialPaint.setStrikeThruText(false);
			txtAssetTypePaint.setStrikeThruText(false);
			imgVisited.setVisibility(GONE);
		}
	}
}
