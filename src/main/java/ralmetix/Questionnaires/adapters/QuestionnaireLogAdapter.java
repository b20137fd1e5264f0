/*
 * Binds AnsweredQuestionnaire entries from the caller's Vector to QuestionnaireLogView rows,
 * reusing a recycled row when one is given. Each row shows a 1-based number, the questionnaire
 * title, the answer date in the constructor's time zone, and the employee's name. clearAdapter
 * empties the shared Vector and drops the reference, so the adapter must not be asked for its
 * count or views afterwards.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ralmetix.Questionnaires.model.AnsweredQuestionnaire;
import ralmetix.Questionnaires.widgets.QuestionnaireLogView;

import java.util.Vector;

public class QuestionnaireLogAdapter extends BaseAdapter 
{
	private Context context;
	private Vector<AnsweredQuestionnaire> answeredQuestionnaires;
	
	private String timezoneID;
	
	public QuestionnaireLogAdapter(Context ctx, Vector<AnsweredQuestionnaire> qLogInfo, String timeZoneID)
	{
		this.context = ctx;
		this.answeredQuestionnaires = qLogInfo;
		this.timezoneID = timeZoneID;
	}
	
	
	@Override
	public int getCount() 
	{
		return answeredQuestionnaires.size();
	}



	@Override
	public AnsweredQuestionnaire getItem(int position) 
	{
		return answeredQuestionnaires.elementAt(position);
	}



	@Override
	public long getItemId(int position) 
	{
		// Item ids are not used, so every position returns 0.
		return 0;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		AnsweredQuestionnaire qInfo = answeredQuestionnaires.elementAt(position);
		QuestionnaireLogView qView = null;
		
		if(convertView == null)
		{
			qView = new QuestionnaireLogView(context);
		}
		else
		{
			qView = (QuestionnaireLogView) convertView;
		}
		
		// Rows are numbered from 1, so position 0 shows 1.
		qView.setPosition(position + 1);
		qView.setQuestionnaireName(qInfo.getQuestionnaireTitle());
		qView.setAnsweredOn(qInfo.getDateAnswered(), timezoneID);
		// getEmployee() is dereferenced directly, so every entry must have an employee.
		qView.setAnsweredBy(qInfo.getEmployee().getText());
		return qView;
	}


	public void clearAdapter()
	{
		try
		{
			if(this.answeredQuestionnaires != null)
			{
				// Clearing also empties the caller's Vector, because the adapter holds that same
				// object.
				this.answeredQuestionnaires.clear();
				this.answeredQuestionnaires = null;
			}
			
			System.gc();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
