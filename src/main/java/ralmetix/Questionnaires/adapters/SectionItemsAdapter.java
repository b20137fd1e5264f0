/*
 * Binds a list of items to per-item answer views chosen by one question type shared by the whole
 * list. It builds a text, choice, date, number, yes/no or ranking view for each row. Each view
 * reports changes back through this adapter as its IOnItemValueSelectedListener. The row's
 * ItemWithValue is kept as the view's tag, so a reported value is written straight into that item.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QuestionProperties;
import ralmetix.Questionnaires.model.ItemWithValue;
import ralmetix.Questionnaires.widgets.IOnItemValueSelectedListener;
import ralmetix.Questionnaires.widgets.ISectionItemView;
import ralmetix.Questionnaires.widgets.SectionItemBooleanView;
import ralmetix.Questionnaires.widgets.SectionItemDateView;
import ralmetix.Questionnaires.widgets.SectionItemMultipleView;
import ralmetix.Questionnaires.widgets.SectionItemNumericView;
import ralmetix.Questionnaires.widgets.SectionItemRankingView;
import ralmetix.Questionnaires.widgets.SectionItemTextView;

import java.util.List;

public class SectionItemsAdapter extends ArrayAdapter<ItemWithValue<?>> implements IOnItemValueSelectedListener
{
	private int questionType;
	private Integer topN;
	private boolean acceptsMultiple;
	
	private QuestionProperties questionProperties;
	
	/**
	 * Only this constructor sets acceptsMultiple and questionProperties; the others leave them
	 * false and null, which reach the multiple-choice and numeric views.
	 */
	public SectionItemsAdapter(Context context, List<ItemWithValue<?>> objects, int questionType, Integer topN, boolean acceptsMultiple, QuestionProperties questionProperties)
	{
		super(context, 0, 0, objects);
		
		this.questionType = questionType;
		this.topN = topN;
		this.acceptsMultiple = acceptsMultiple;
		this.questionProperties = questionProperties;
	}
	
	public SectionItemsAdapter(Context context, ItemWithValue<?>[] objects, int questionType, Integer topN)
	{
		super(context, 0, 0, objects);
		
		this.questionType = questionType;
		this.topN = topN;
	}
	
	public SectionItemsAdapter(Context context, List<ItemWithValue<?>> objects, int questionType, Integer topN)
	{
		super(context, 0, 0, objects);
		
		this.questionType = questionType;
		this.topN = topN;
	}
	
	public SectionItemsAdapter(Context context, int questionType, Integer topN)
	{
		super(context, 0, 0);
		
		this.questionType = questionType;
		this.topN = topN;
	}
	
	/**
	 * A type of -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle these rows
	 * and each view keeps its own input state.
	 */
	@Override
	public int getItemViewType(int position)
		{ return -1; }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
    	// The view class is picked only when a new view is made, and unknown types fall back to a
    	// text view.
    	switch (questionType)
    	{
    		case QType.TEXT:
    			convertView = new SectionItemTextView(getContext(), this);
    			break;
    		
    		case QType.MULTIPLE:
    			convertView = new SectionItemMultipleView(getContext(), this, acceptsMultiple, questionProperties);
    			break;
    			
    		case QType.DATE_TIME:
    		case QType.DATE:
    		case QType.TIME:
    			convertView = new SectionItemDateView(getContext(), this, questionType);
    			break;
    			
    		case QType.NUMBER:
  				convertView = new SectionItemNumericView(getContext(), this, questionProperties);
  				break;
  				
  			case QType.BOOLEAN:
  				convertView = new SectionItemBooleanView(getContext(), this);
  				break;
  				
  			// TOP_3 and TOP_5 use topN when given and otherwise default to 3 and 5; TOP_N passes
  			// topN unchanged.
  			case QType.TOP_3:
  				convertView = new SectionItemRankingView(getContext(), this, (topN == null) ? 3 : topN);
  				break;
  				
  			case QType.TOP_5:
  				convertView = new SectionItemRankingView(getContext(), this, (topN == null) ? 5 : topN);
  				break;
  				
  			case QType.TOP_N:
  				convertView = new SectionItemRankingView(getContext(), this, topN);
  				break;
    			
  			default: 
  				convertView = new SectionItemTextView(getContext(), this);
  				break;
    	}
		}
    
  	// The tag links the view to its item, so onItemValueSelected can find which item to update.
  	convertView.setTag(this.getItem(position));

  	ISectionItemView siv = (ISectionItemView)convertView;
  		
		siv.setValue(this.getItem(position).getValue());
		siv.setItemName(this.getItem(position).getText());
		
			// Merchandizing info is passed only when the list is non-empty.
			if (this.getItem(position).getMerchandizingInfo() != null && this.getItem(position).getMerchandizingInfo().size() > 0)
				siv.setMerchandizingInfo(this.getItem(position).getMerchandizingInfo());
		
  	return convertView;
  }

	/**
	 * Single-value rows report through the two-argument overload, so this overload does nothing.
	 */
	@Override
	public void onItemValueSelected(Object value, View v, int valuePosition) {}

	@Override
	public void onItemValueSelected(Object value, View v) 
	{
		// Writes the chosen value into the item held as the view's tag, which is where the answers
		// are collected.
		ItemWithValue item = (ItemWithValue)v.getTag();
		item.setValue(value);
	}
}
