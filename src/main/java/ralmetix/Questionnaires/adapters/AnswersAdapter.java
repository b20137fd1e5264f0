package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ralmetix.Questionnaires.model.OptionalAnswer;
import ralmetix.Questionnaires.widgets.AnswerView;

public class AnswersAdapter extends ArrayAdapter<OptionalAnswer>
{
	int inflateResource;
	
	public AnswersAdapter(Context context, OptionalAnswer[] answers, int resourceID)
	{
		// Resource 0 is passed because getView builds every row itself and never lets ArrayAdapter
		// inflate one.
		super(context, 0, answers);
		inflateResource = resourceID;
	}

	/**
	 * Get the view for every option of one-multi choice
	 * question
	 */
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		AnswerView av = null;
		
		try 
		{	
			//check if the row item view is already cached
			if(convertView == null)
			{
				av = new AnswerView(getContext(), inflateResource);
			}
			else
			{
				av = (AnswerView)convertView;
			}
			
			//get the model from list and fill with data
			OptionalAnswer answer = getItem(position);
			
			av.setAnswerTitle(answer.getTitle());
			
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		// Returns null if the AnswerView could not be built, since failures are only logged.
		return av;
	}
}
