/*
 * Binds AnsweredQuestionnaire entries from the caller's Vector to QuestionnaireEtvaLogView rows,
 * reusing a recycled row when one is given. Each row gets a number, the answer date, the
 * answerer's name, the answer value and the questionnaire title. clearAdapter empties that shared
 * Vector and drops the reference to it. After that call, getCount and getView must not be called.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ralmetix.Questionnaires.model.AnsweredQuestionnaire;
import ralmetix.Questionnaires.widgets.QuestionnaireEtvaLogView;

import java.util.Vector;

public class QuestionnaireEtvaLogAdapter extends BaseAdapter 
{
	private Context context;
	private Vector<AnsweredQuestionnaire> answeredQuestionnaires;
	
	private String timezoneID;
	
	public QuestionnaireEtvaLogAdapter(Context ctx, Vector<AnsweredQuestionnaire> qLogInfo, String timeZoneID)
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
		QuestionnaireEtvaLogView qView = null;
		
		if(convertView == null)
		{
			qView = new QuestionnaireEtvaLogView(context);
		}
		else
		{
			qView = (QuestionnaireEtvaLogView) convertView;
		}
		
		// Rows are numbered from 1, so position 0 shows 1.
		qView.setPosition(position + 1);
		
		// Dates are shown in the time zone given to the constructor. If neither user nor employee
		// below has text, the name is emptied, so a reused view does not keep its earlier name.
		qView.setAnsweredOn(qInfo.getDateAnswered(), timezoneID);

		// prefer the user's name, fall back to the employee's
		if(qInfo.getUser() != null && !TextUtils.isEmpty(qInfo.getUser().getText())) {
			qView.setAnsweredBy(qInfo.getUser().getText());
		} else if(qInfo.getEmployee() != null && !TextUtils.isEmpty(qInfo.getEmployee().getText())) {
			qView.setAnsweredBy(qInfo.getEmployee().getText());
		} else {
			qView.setAnsweredBy("");
		}

		// The answer value from the model is shown in the row's last-measurement field.
		qView.setLastMeasureMent(qInfo.getAnswerValue());

		qView.setQuestionnaireName(qInfo.getQuestionnaireTitle());

		return qView;
	}
	
	
	public void clearAdapter()
	{
		try
		{
			if(this.answeredQuestionnaires != null)
			{
				// Clearing empties the caller's own Vector too, because the adapter holds that
				// same object.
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
