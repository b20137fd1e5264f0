/*
 * Renders the answers recorded for one questionnaire as a list, with one row per question. Each
 * row is a reused or new QuestionnaireLogDetailsView. getView clears the row and fills it with the
 * section title, the question title and then its answers. Item-based answers go through
 * setItemWithAnswer as "item: value" lines. Other answers go through setSimpleAnswer, which shows
 * text, numbers, dates, yes/no, choices, images or file icons by question type. The fromLog flag
 * is fixed at construction and changes how images and file uploads are shown.
 */
package ralmetix.Questionnaires.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.Info;
import ralmetix.Questionnaires.model.QuestionnaireLogDetailsInfo;
import ralmetix.Questionnaires.widgets.QuestionnaireLogDetailsView;

import java.text.SimpleDateFormat;
import java.util.UUID;
import java.util.Vector;

public class QuestionnaireLogDetailsAdapter extends BaseAdapter
{
	
	/**
	 * Used to create row views, read the YES/NO strings and read the scan delimiter preference.
	 */
	private Context context;
	/**
	 * Holds the caller's Vector itself rather than a copy, so clearAdapter empties the caller's
	 * collection too.
	 */
	private Vector<QuestionnaireLogDetailsInfo> qLogDetailInfos;
	/**
	 * When true, addPhoto gets false as its second argument, and file-upload answers without
	 * binary data get placeholder output.
	 */
	private boolean fromLog;

	/**
	 * These shared formatters are used only by setItemWithAnswer; setSimpleAnswer builds its own
	 * local formatter per call.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	
  public QuestionnaireLogDetailsAdapter(Context context, Vector<QuestionnaireLogDetailsInfo> qLogDetailsInfo, boolean fromLog)
  {
    super();
    
    this.context = context;
    this.qLogDetailInfos = qLogDetailsInfo;
    this.fromLog = fromLog;
  }

  /**
   * The null check matters after clearAdapter, which sets the list to null so the count becomes 0.
   */
  public int getCount()
  {
    // Return the size of the underlying data source.
  	return (qLogDetailInfos != null) ? qLogDetailInfos.size() : 0;
  }

  public Object getItem(int position)
  {
    // Return the data item associated with the specified position
    // in the data source.
    return qLogDetailInfos.elementAt(position);
  }

  public long getItemId(int position)
  {
    return 0;
  }

  /**
   * Rows are recycled through convertView, which is safe because setSectionsAndAnswers first
   * removes the answers and photo left by the previous row.
   */
  public View getView(int position, View convertView, ViewGroup parent)
  {
  	QuestionnaireLogDetailsInfo qInfo = qLogDetailInfos.elementAt(position);

  	QuestionnaireLogDetailsView detailView; 
  	
  	if (convertView == null) 
    { 
  	  detailView = new QuestionnaireLogDetailsView(context); 

    } 
    else 
  	  detailView = (QuestionnaireLogDetailsView)convertView;
  	
  	setSectionsAndAnswers(qInfo, detailView);
  	
  	return detailView;
  }
  
  /**
   * Empties the shared list, drops the reference and asks for garbage collection; any exception is
   * printed and swallowed.
   */
  public void clearAdapter()
  {
  	  try 
  	  { 
  	  	if (qLogDetailInfos != null)
  	  	{
  	  		qLogDetailInfos.clear();
  	  		qLogDetailInfos = null;
  	  	}
  	  	
  	  	System.gc();
  	  } 
  	  catch (Exception ex)
  	  	{ ex.printStackTrace(); }
  } 
  
  /**
   * Fills one row in a fixed order: section title, question title, clearing old content, then
   * answers. Any exception stops filling and leaves the row partly populated.
   */
  private void setSectionsAndAnswers(QuestionnaireLogDetailsInfo qInfo, QuestionnaireLogDetailsView answerView)
  {
  	try
		{
  		// The section area is made visible in both branches; a missing section shows an empty
  		// title.
  		if (qInfo.getSection() != null)
      {
    	  answerView.setSectionVisibility(true);
    	  answerView.setSectionTitle(qInfo.getSection().getText());
      }
      else
      {
      	answerView.setSectionVisibility(true);
      	answerView.setSectionTitle("");
      }
    		
      answerView.setQuestionTitle(qInfo.getQuestion().getText());
      
      // These must run before any add call, because a recycled view still holds the previous row's
      // answers and photo.
      answerView.removeAnswers();
      answerView.removePhoto();
      
      // A null items array means a plain question, and only the first answer is shown.
      if (qInfo.getItems() == null) // it is a "none-items" question
      {	
      	setSimpleAnswer(answerView, qInfo.getAnswers()[0]);
      }
      else
      {
      	if (qInfo.getItems().length > 0)
      	{
	        // Answers are matched to items by comparing ID strings case-insensitively. Every
	        // matching answer is added, so an item with two answers gets two lines.
	        for (Info<UUID> item : qInfo.getItems()) 
	      	{
	        	if (qInfo.getAnswers() != null)
	          	for (AnswerSetAnswer answer : qInfo.getAnswers()) 
	          		if (answer.getItemID().toString().equalsIgnoreCase(item.getiD().toString()))
	          		{	
	          			setItemWithAnswer(answerView, item, answer);
	          		}
	      	}
      	}
      	else // survey questions not related to items
      	{
      		// With an empty items array, only answers whose question ID matches this row's
      		// question are shown, and each one goes through setSimpleAnswer.
      		if (qInfo.getAnswers() != null)
        		for (AnswerSetAnswer answer : qInfo.getAnswers()) 
        		{
        			if (answer.getQuestion().getiD().toString().equalsIgnoreCase(qInfo.getQuestion().getiD().toString()))
	          	setSimpleAnswer(answerView, answer);
        		}
      	}
        
        // This runs only on the item branches; the null-items path leaves indicator handling to
        // setSimpleAnswer.
        answerView.removeMultiPhotoIndicator();
      }
		}
		catch (Exception ex)
			{ ex.printStackTrace(); }
  }
  
  /**
   * Turns one answer into a single "item: value" line, or into a multiple-choice line when choices
   * exist. Only the first non-null field is used, and an answer with every field null adds
   * nothing.
   */
  private void setItemWithAnswer(QuestionnaireLogDetailsView answerView, Info<UUID> item, AnswerSetAnswer answer)
  {
  	String[] multipleValueAnswer = null;
  	String answerValue = null;
  	
  	try
  	{
	  	// The order decides which field wins: text, then numeric, then date, then boolean, then
	  	// multiple choices.
	  	if (answer.getTextValue() != null)	
	  		answerValue = answer.getTextValue();
	  	else if (answer.getNumericValue() != null)
	  		if (QuestionnaireHelper.isInteger(answer.getNumericValue()))
	  			answerValue = String.valueOf(answer.getNumericValue().intValue());
	  		else
	  			answerValue = String.valueOf(answer.getNumericValue());
	  	else if (answer.getDateValue() != null)
	  	{
				// TIME shows only HH:mm, DATE_TIME shows day/month/year plus HH:mm, and every
				// other type falls back to day/month/year.
				if (answer.getQuestion().getQuestionType() == QType.TIME)
					answerValue = timeFormatter.format(answer.getDateValue());
				else if (answer.getQuestion().getQuestionType() == QType.DATE_TIME)
					answerValue = dateTimeFormatter.format(answer.getDateValue());
				else
					answerValue = sdf.format(answer.getDateValue());
	  	}
	  	else if (answer.getBooleanValue() != null)
	  	{
	  		if (answer.getBooleanValue())
	  			answerValue = context.getString(R.string.YES);
	  		else
	  			answerValue = context.getString(R.string.NO);
	  	}
	  	else if (answer.getMultipleChoices() != null)
	    {
	    	// The choices are copied into a new array of the same length before being handed to
	    	// the view.
	    	multipleValueAnswer = new String[answer.getMultipleChoices().length];
	    	
	      for (int i=0; i<answer.getMultipleChoices().length; i++)
	      	multipleValueAnswer[i] = answer.getMultipleChoices()[i];
	    }
	  	
	  	// Multiple choices take precedence in the view call; answerValue is only used when no
	  	// choices were found.
	  	if (multipleValueAnswer != null)
	  		answerView.addMultipleItemWithAnswer(item.getText(), multipleValueAnswer);
	  	else
		  	if (answerValue != null)
		  		answerView.addItemWithAnswer(item.getText(), answerValue);
  	}
  	catch (Exception ex)
  		{ ex.printStackTrace(); }
  }
  
  /**
   * Adds the display for one non-item answer. An if/else chain handles text, photo count, binary
   * data, number, date, boolean and file-upload placeholders, taking only the first case that
   * matches. Multiple choices are then added independently of that chain, and the photo and
   * multi-photo areas are cleared for types that don't use them. Exceptions are logged and
   * swallowed.
   */
  private void setSimpleAnswer(QuestionnaireLogDetailsView answerView, AnswerSetAnswer answer)
  {
  	try
  	{
	  	if (answer.getTextValue() != null)
	  	{
	  		// Scanned answers store several tag codes in one text joined by a delimiter kept in
	  		// preferences.
	  		if (answer.getQuestion().getQuestionType() == QType.NFC_TAG_SCAN || answer.getQuestion().getQuestionType() == QType.BARCODE_SCAN)
	  		{
	  			StringBuilder builder = new StringBuilder();

		  		String delimiter = PreferenceHelper.getPreferenceStringValue(context, "scanTagCodedelimiter");
	  	  	
	  	  	// String.split treats the delimiter as a regular expression. With ";" the text "A;B"
	  	  	// gives "A\nB\n", one code per line.
	  	  	String tagCodes[]  = answer.getTextValue().split(delimiter);
		  		
	  	  	// one scanned tag code per line
	  	  	for (int i=0; i<tagCodes.length; i++)
	  	  		builder.append(tagCodes[i] + "\n");
	  			
	  			answerView.addAnswer(builder.toString());
				}
	  		else
	  		{
	  			// MULTIPLE answers skip the plain text here, because their text is shown later as
	  			// the "other" answer beside the choices.
	  			if (answer.getQuestion().getQuestionType() != QType.MULTIPLE)
	  				answerView.addAnswer(answer.getTextValue());	
	  		}
	  	}	
	  	else if (answer.getNumberOfPhotos() != null && answer.getNumberOfPhotos() > 0 && answer.getBinaryValue() == null)
	     	answerView.showMultiPhotoIndicator(answer.getNumberOfPhotos());
	  	else if (answer.getBinaryValue() != null)
	  	{
	  		// Image-like types show the stored bytes; other types with binary data fall through
	  		// the switch and add nothing here.
	  		switch (answer.getQuestion().getQuestionType()) 
	  		{
		  	  case QType.PHOTO:
		  		case QType.DRAWING:
		  		case QType.SIGNATURE:
		  		case QType.PHOTO_DRAWING:
		  			answerView.addPhoto(answer.getBinaryValue(), (fromLog ? false : true));
		  			break;
		  		
		  		case QType.FileUpload:
		  			// A non-zero icon resource means the file is shown by name and a type icon
		  			// instead of its raw bytes.
		  			if (answer.getIconResourceID() != 0)
		  			{
		  				answerView.setFileName(answer.getFileName());
		  				answerView.addPhoto(answer.getIconResourceID(), (fromLog ? false : true));
		  			}
		  			else
		  				answerView.addPhoto(answer.getBinaryValue(), (fromLog ? false : true));

		  			break;
	  		}
	  	}
	  	else if (answer.getNumericValue() != null && answer.getQuestion().getQuestionType() != QType.FileUpload && answer.getQuestion().getQuestionType() != QType.MultipleFilesUpload)
	  	{
	  		// Numeric values on file-upload types are excluded by the condition above. The integer
	  		// check prints 3.0 as "3".
	  		if (QuestionnaireHelper.isInteger(answer.getNumericValue()))
	  			answerView.addAnswer(String.valueOf(answer.getNumericValue().intValue()));
	  		else
	  			answerView.addAnswer(String.valueOf(answer.getNumericValue()));
	  	}
	  	else if (answer.getDateValue() != null)
	  	{
	  		// This local formatter hides the sdf field. Only the DATE, DATE_TIME and TIME types
	  		// produce output, and any other type leaves it null so nothing is added.
	  		SimpleDateFormat sdf = null;
	  		
	  		switch (answer.getQuestion().getQuestionType()) 
		  	{
		  		case QType.DATE:
		  			sdf = new SimpleDateFormat("dd/MM/yyyy");
		  			break;
		  		
		  		case QType.DATE_TIME:
		  			sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		  			break;
		  			
		  		case QType.TIME:
		  			sdf = new SimpleDateFormat("HH:mm");
		  			break;
		  	}
	  		
	  		if (sdf != null)
		  		answerView.addAnswer(sdf.format(answer.getDateValue()));
	  	}
	  	else if (answer.getBooleanValue() != null)
	  	{
	  		String boolAnswer;
	  		
	  		// YES and NO come from string resources, so their text follows the app's locale.
	  		if (answer.getBooleanValue())
	  			boolAnswer = context.getString(R.string.YES);
	  		else
	  			boolAnswer = context.getString(R.string.NO);

	  		answerView.addAnswer(boolAnswer);
	  	}
	  	else if (fromLog && answer.getBinaryValue() == null && answer.getQuestion() != null && answer.getQuestion().getQuestionType() == QType.FileUpload)
			{
				// Reached only when fromLog is true, so the second argument evaluates to false; a
				// logged file upload without bytes shows a generic file icon.
				answerView.addPhoto(R.drawable.file, (fromLog ? false : true));
			}
	  	else if (fromLog && answer.getBinaryValue() == null && answer.getQuestion() != null && answer.getQuestion().getQuestionType() == QType.MultipleFilesUpload)
      	answerView.showMultiPhotoIndicator(answer.getNumericValue());
	  	
	  	// Runs after the if/else chain, so choices are added even when an earlier branch has
	  	// already added output.
	  	if (answer.getMultipleChoices() != null && answer.getMultipleChoices().length > 0)
	  	{
	    	for (int i=0; i<answer.getMultipleChoices().length; i++)
	    	{
	    		// Rankings are used only when their count equals the choice count. A ranking of
	    		// 2.0 for "Red" shows as "2 - Red", and the int cast drops any fraction.
	    		if (answer.getRankings() != null && answer.getRankings().length == answer.getMultipleChoices().length)
	    			answerView.addAnswer(String.valueOf((int)answer.getRankings()[i]) + " - " + answer.getMultipleChoices()[i]);
	    		else
	    			answerView.addAnswer(answer.getMultipleChoices()[i]);
	    	}
	  	
	    	// Free text entered beside the choices is shown separately as an "other" answer.
	    	if (!TextUtils.isEmpty(answer.getTextValue()))
  			{
  				answerView.addTextOtherAnswer(answer.getTextValue());
  			}
	  	}
	  	
	  	// The photo area is cleared for every type that cannot show an image or file icon.
	  	if (answer.getQuestion().getQuestionType() != QType.PHOTO && answer.getQuestion().getQuestionType() != QType.SIGNATURE
	  			&& answer.getQuestion().getQuestionType() != QType.DRAWING && answer.getQuestion().getQuestionType() != QType.PHOTO_DRAWING
	  			&& answer.getQuestion().getQuestionType() != QType.FileUpload)
	  		answerView.removePhoto();
	  	
	  	// The multi-photo indicator is kept only for MULTIPLE_PHOTO and MultipleFilesUpload.
	  	if (answer.getQuestion().getQuestionType() != QType.MULTIPLE_PHOTO && answer.getQuestion().getQuestionType() != QType.MultipleFilesUpload)
	  		answerView.removeMultiPhotoIndicator();
  	}
  	catch (Exception ex)
  	{
  		// The error is logged under this tag, and the row keeps whatever was added before the
  		// failure.
  		ex.printStackTrace();
  		Log.e("QUESTIONNAIRE_LOG_DETAILS_ADAPTER", "Error on setting simple answer - non-itemed.");	
  	}
  }
	
}
