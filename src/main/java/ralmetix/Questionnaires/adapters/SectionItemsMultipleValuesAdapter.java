/*
 * Binds each ItemWithMultipleValues to a SectionItemMultipleValuesView row and writes the values
 * the user picks back into that item. getView builds a row, tags it with its item, then pushes the
 * item's values and name into it. The row reports a choice through onItemValueSelected, which
 * finds the item again through that tag. When merchandizing info was passed in, each new row also
 * gets the title IDs and only the entries whose section item ID matches its item, found by
 * getMatchingItem.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ralmetix.Questionnaires.QuestionPropertiesWithID;
import ralmetix.Questionnaires.model.ItemWithMultipleValues;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.widgets.IOnItemValueSelectedListener;
import ralmetix.Questionnaires.widgets.ISectionItemMultipleValuesView;
import ralmetix.Questionnaires.widgets.SectionItemMultipleValuesView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SectionItemsMultipleValuesAdapter extends ArrayAdapter<ItemWithMultipleValues> implements IOnItemValueSelectedListener {
	private QuestionPropertiesWithID[] questionProperties;
	private MerchandizingInfo[] merchInfo;
	private List<UUID> qTitleIDs;
	/**
	 * Leaves merchInfo and qTitleIDs null, so getView builds its rows without merchandizing info.
	 */
	public SectionItemsMultipleValuesAdapter(Context context, ItemWithMultipleValues[] objects, QuestionPropertiesWithID[] questionProperties){
		super(context, 0, 0, objects);
		this.questionProperties = questionProperties;
	}
	public SectionItemsMultipleValuesAdapter(Context context, List<ItemWithMultipleValues> objects, QuestionPropertiesWithID[] questionProperties, MerchandizingInfo[] merchInfo, List<UUID> qTitleIDs){
		super(context, 0, 0, objects);
		this.questionProperties = questionProperties;
		this.merchInfo = merchInfo;
		this.qTitleIDs = qTitleIDs;
	}
	public SectionItemsMultipleValuesAdapter(Context context, List<ItemWithMultipleValues> objects, QuestionPropertiesWithID[] questionProperties){
		super(context, 0, 0, objects);
		this.questionProperties = questionProperties;
	}
	public SectionItemsMultipleValuesAdapter(Context context, int[] questionTypes, Integer[] topN){
		super(context, 0, 0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemWithMultipleValues item = getItem(position);
		// Merchandizing entries are picked only when a row is first built, so a row reused for
		// another item would keep the entries of the item it was built for.
		if(convertView == null){
			if(merchInfo != null)
				convertView = new SectionItemMultipleValuesView(getContext(), this, questionProperties, getMatchingItem(item.getiD()), qTitleIDs);
			else
				convertView = new SectionItemMultipleValuesView(getContext(), this, questionProperties);
		}
		// onItemValueSelected reads this tag to find which item a changed value belongs to.
		convertView.setTag(getItem(position));
		ISectionItemMultipleValuesView siv = (ISectionItemMultipleValuesView) convertView;
		siv.setValues(getItem(position).getValues());
		siv.setItemName(getItem(position).getText());
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		 // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not keep these rows for reuse
		 // and each row keeps its own merchandizing entries.
		 return -1;
	}

	@Override
	public void onItemValueSelected(Object value, View v) {
	}

	@Override
	public void onItemValueSelected(Object value, View v, int valuePosition) {
		// Writes the picked value into slot valuePosition of the item tagged on the row in
		// getView.
		ItemWithMultipleValues item = (ItemWithMultipleValues) v.getTag();
		item.setValueAt(value, valuePosition);
	}

	// Collects the merchandizing info entries that belong to the given section item
	private MerchandizingInfo[] getMatchingItem(UUID itemID){
		List<MerchandizingInfo> matching = new ArrayList<MerchandizingInfo>();
		for(int i = 0; i < merchInfo.length; i++){
			// IDs are compared by their string form; with no match the result is an empty array,
			// not null.
			if(merchInfo[i].getSectionItemID().toString().equals(itemID.toString()))
				matching.add(merchInfo[i]);
		}
		return matching.toArray(new MerchandizingInfo[matching.size()]);
	}
}
