/*
 * Shows the questionnaire's map of section headers and questions as list rows built from
 * QuestionnaireItemView. Each row is styled from whether its item carries section info, a
 * question, or both.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ralmetix.Questionnaires.model.QuestionnaireMapItem;
import ralmetix.Questionnaires.widgets.QuestionnaireItemView;

import java.util.List;

public class QuestionnaireMapAdapter extends ArrayAdapter<QuestionnaireMapItem>
{
	public QuestionnaireMapAdapter(Context context, int textViewResourceId, List<QuestionnaireMapItem> objects)
	{
		super(context, textViewResourceId, objects);	
	}
	
	/**
	 * An item with only a question is a top-level question, and one with only a section is a
	 * header with highlighted text. One with both is a question inside a section. An item with
	 * neither gets only its position set.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		QuestionnaireItemView qView = null;
		
		try
		{
			QuestionnaireMapItem qItem = this.getItem(position);
			
			if (convertView == null) 
  		{ 
		  	  qView = new QuestionnaireItemView(getContext()); 
		
		  } 
		  else 
		  	qView = (QuestionnaireItemView) convertView;
			
			// The position is set before the branches, so every row carries it whatever its kind.
			qView.setQuestionPosition(qItem.getPosition());
			
			if (qItem.getSectionInfo() == null && qItem.getQuestion() != null)
			{
				qView.setQuestionTitle(qItem.getQuestion().getTitle());
				qView.setQuestionInSection(false);
				qView.setTextColor(false);
			}
			else if (qItem.getSectionInfo() != null && qItem.getQuestion() == null)
			{
				qView.setQuestionTitle(qItem.getSectionInfo().getText());
				qView.setQuestionInSection(false);
				qView.setTextColor(true);
			}
			else if (qItem.getSectionInfo() != null && qItem.getQuestion() != null)
			{
				qView.setQuestionTitle(qItem.getQuestion().getTitle());
				qView.setQuestionInSection(true);
				qView.setTextColor(false);
			}
		}
		catch (Exception ex)
			{ ex.printStackTrace(); }
		
		return qView;
	}

	
}
