/*
 * Shows one row per question that has no items, builds a view that fits the question's type code,
 * and stores the answer the row reports back on the question object. getView picks the view class
 * when a row is first built, then tags it with its question and sets the name, the current value
 * and any merchandizing info. Rows call back into onItemValueSelected with their view, and the tag
 * leads back to the question.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QuestionPropertiesWithMerchInfo;
import ralmetix.Questionnaires.model.ItemWithValue;
import ralmetix.Questionnaires.widgets.IOnItemValueSelectedListener;
import ralmetix.Questionnaires.widgets.ISectionItemView;
import ralmetix.Questionnaires.widgets.SectionBooleanQuestionView;
import ralmetix.Questionnaires.widgets.SectionDateQuestionView;
import ralmetix.Questionnaires.widgets.SectionItemMultipleView;
import ralmetix.Questionnaires.widgets.SectionItemTextView;
import ralmetix.Questionnaires.widgets.SectionNumericQuestionView;
import ralmetix.Questionnaires.widgets.SectionRankingQuestionView;
import ralmetix.Questionnaires.widgets.SectionTextQuestionView;

public class SectionNoItemsAdapter extends ArrayAdapter<QuestionPropertiesWithMerchInfo<?>> implements IOnItemValueSelectedListener {
	/**
	 * When set, replaces the default counts of 3 and 5 for TOP_3 and TOP_5 questions; TOP_N
	 * questions use their own count.
	 */
	private Integer topN;
	private QuestionPropertiesWithMerchInfo<?>[] questions;
	public SectionNoItemsAdapter(Context context, QuestionPropertiesWithMerchInfo<?>[] objects) {
		super(context, 0, 0, objects);
		questions = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// picks the view by question type code
			switch(getItem(position).getQuestionType()){
			case QType.TEXT:
				convertView = new SectionTextQuestionView(getContext(), this, getItem(position).getQuestion());
				break;
			case QType.NUMBER:
			case QType.NUMBER_INTEGER:
				convertView = new SectionNumericQuestionView(getContext(), this, getItem(position).getQuestion());
				break;
			case QType.MULTIPLE:
				convertView = new SectionItemMultipleView(getContext(), this, getItem(position).isAccesptsMultiple(),getItem(position).getOptionalValues(), getItem(position).getQuestion());
				break;
			case QType.DATE:
			case QType.DATE_TIME:
			case QType.TIME:
				// The type code is passed on so one view class can serve date, date-time and time
				// questions.
				convertView = new SectionDateQuestionView(getContext(), this, getItem(position).getQuestionType(), getItem(position).getQuestion());
				break;
			case QType.BOOLEAN:
				convertView = new SectionBooleanQuestionView(getContext(), this, getItem(position).getQuestion());
				break;
			case QType.TOP_3:
				// Example: with topN null the ranking view asks for 3 entries; with topN 4 it asks
				// for 4.
				convertView = new SectionRankingQuestionView(getContext(), this, topN == null ? 3 : topN, getItem(position).getQuestion());
				break;
			case QType.TOP_5:
				convertView = new SectionRankingQuestionView(getContext(), this, topN == null ? 5 : topN, getItem(position).getQuestion());
				break;
			case QType.TOP_N:
				convertView = new SectionRankingQuestionView(getContext(), this, getItem(position).getTopN(), getItem(position).getQuestion());
				break;
			default:
				// Unknown type codes fall back to a plain text row that is given no question text.
				convertView = new SectionItemTextView(getContext(), this);
			}
		}
		convertView.setTag(getItem(position));
		ISectionItemView siv = (ISectionItemView) convertView;
		siv.setItemName(getItem(position).getText());
		siv.setValue(getItem(position).getValue());
		// setMerchandizingInfo is called only for a non-null, non-empty list.
		if(getItem(position).getMerchandizingInfo() != null && getItem(position).getMerchandizingInfo().size() > 0)
			siv.setMerchandizingInfo(getItem(position).getMerchandizingInfo());
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		 // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not hand a view built for one
		 // question type to a row of another type.
		 return -1;
	}

	@Override
	public void onItemValueSelected(Object value, View v) {
		// The tag is the row's QuestionPropertiesWithMerchInfo, so this cast needs that type to be
		// an ItemWithValue; the new value replaces the question's stored answer.
		ItemWithValue item = (ItemWithValue) v.getTag();
		item.setValue(value);
	}

	@Override
	public void onItemValueSelected(Object value, View v, int valuePosition) {
	}
}
