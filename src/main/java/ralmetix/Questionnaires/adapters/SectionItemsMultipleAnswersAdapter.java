/*
 * Binds items that each hold several answers, one SectionItemMultipleAnswersView per row
 * configured by an array of QuestionProperties. Views report edits with a value position, and the
 * adapter writes each value into that slot of the item stored as the view's tag.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ralmetix.Questionnaires.QuestionProperties;
import ralmetix.Questionnaires.model.ItemWithMultipleValues;
import ralmetix.Questionnaires.widgets.IOnItemValueSelectedListener;
import ralmetix.Questionnaires.widgets.ISectionItemMultipleValuesView;
import ralmetix.Questionnaires.widgets.SectionItemMultipleAnswersView;

import java.util.List;

public class SectionItemsMultipleAnswersAdapter extends ArrayAdapter<ItemWithMultipleValues> implements IOnItemValueSelectedListener
{
	private QuestionProperties[] questionProperties;
	
	public SectionItemsMultipleAnswersAdapter(Context context, ItemWithMultipleValues[] objects, QuestionProperties[] questionProperties)
	{
		super(context, 0, 0, objects);	
		
		this.questionProperties = questionProperties;
	}
	
	public SectionItemsMultipleAnswersAdapter(Context context, List<ItemWithMultipleValues> objects, QuestionProperties[] questionProperties)
	{
		super(context, 0, 0, objects);
		
		this.questionProperties = questionProperties;
	}

	/**
	 * The arguments are not stored: questionProperties stays null and the adapter starts with no
	 * items.
	 */
	public SectionItemsMultipleAnswersAdapter(Context context, int[] multipleQuestionType, Integer[] topN)
	{
		super(context, 0, 0);
	}
	
	/**
	 * Returning -1 (ITEM_VIEW_TYPE_IGNORE) keeps the list from recycling these rows.
	 */
	@Override
	public int getItemViewType(int position)
		{ return -1; }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = new SectionItemMultipleAnswersView(getContext(), this, questionProperties);
			
		}
    
  	// The item is stored as the tag so that value callbacks can reach it from the view.
  	convertView.setTag(this.getItem(position));          
		
  	ISectionItemMultipleValuesView siv = (ISectionItemMultipleValuesView)convertView;
  		
		siv.setValues(this.getItem(position).getValues());
		siv.setItemName(this.getItem(position).getText());
		
  	return convertView;
  }

	/**
	 * Rows report through the positional overload, so this one has no effect.
	 */
	@Override
	public void onItemValueSelected(Object value, View v) {}

	@Override
	public void onItemValueSelected(Object value, View v, int valuePosition) 
	{
		ItemWithMultipleValues item = (ItemWithMultipleValues)v.getTag();
		// valuePosition selects which of the item's values is replaced.
		item.setValueAt(value, valuePosition);
	}
}
