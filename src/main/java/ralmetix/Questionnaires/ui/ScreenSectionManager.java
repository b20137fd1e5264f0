/*
 * Drives the answering of one questionnaire section. It takes the section from the launching
 * intent, walks its questions forward or backward, and launches a child screen for each single
 * question or for each run of consecutive questions that share a group number. The shared
 * SectionWithQuestion state holds the answers array, indexed like the section's question array,
 * plus two position markers that bound the run last shown. SectionQuestionFetcher computes the
 * next run from those markers, and its onPostExecute picks the child screen; onActivityResult
 * stores the returned answers, records timing, and either fetches again or finishes with a
 * SectionAnswer. The state object is retained across configuration changes.
 */
package ralmetix.Questionnaires.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import ralmetix.AndroidHelper.lang.TimeDuration;
import ralmetix.Questionnaires.GlobalVariables;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.SectionType;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionItemAnswers;
import ralmetix.Questionnaires.model.QuestionnaireAnswer;
import ralmetix.Questionnaires.model.Section;
import ralmetix.Questionnaires.model.SectionAnswer;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.util.Date;
import java.util.Vector;

/** 
 * 
 * Activity that is the section Manager. Sends questions one by one (or grouped)
 * to the section screen activities to display them.
 *
 */
public class ScreenSectionManager extends BaseConnectionIndicatorActivity
{

	/**
	 * Integer representing ID to identify a Sub Activity 
	 */
	private static final int REQUEST_CODE_SHOW_SECTION_QUESTION = 1;
	/**
	 * Integer representing ID to identify a Sub Activity 
	 */
	private static final int REQUEST_CODE_SHOW_SECTION_MULTIPLE_QUESTIONS = 2;
	
	/**
	 * String that identifies whether the section starts from its last question
	 */
	public static final String EXTRA_START_FROM_END = "ralmetix.fieldservice.extra.startfromend";
	/**
	 * String that identifies the current section
	 */
	public static final String EXTRA_SECTION = "ralmetix.fieldservice.extra.section";
	/**
	 * String that identifies the current section position
	 */
	public static final String EXTRA_SECTION_QUESTION_POSITION = "ralmetix.fieldservice.extra.sectionQuestionPosition";
	/**
	 * String that identifies merchandizing list size and position in list
	 */	
	public static final String EXTRA_MERCHANDIZING_PROPERTIES_FOR_SECTION = "ralmetix.fieldservice.extra.limited.merchandizing.info";
	/**
	 * String that identifies return values
	 */
	public static final String RETURN_EXTRA_SECTION_ANSWER = "ralmetix.fieldservice.extra.sectionanswers"; 
	/**
	 * String that identifies the screen section with no items
	 */
	public static final String EXTRA_SECTION_WITH_NO_ITEMS="EXTRA_SECTION_WITH_NO_ITEMS"; 
	/**
	 * String Constant to pass the survey title through
	 */
	public static final String EXTRA_SURVEY_TITLE = "EXTRA_SURVEY_TITLE"; 
	/**
	 * String Constant to pass the section type through
	 */
	public static final String EXTRA_SECTION_TYPE = "EXTRA_SECTION_TYPE";
	
	/**
	 * Whether the section is started from its last question
	 */
	private boolean startFromEnd = false; 
	/**
	 * Sets value for Section with No Items
	 */
	private boolean sectionNoItems=false;
	/**
	 * Holds the Section Type ID
	 */
	private int sectionTypeID = 0;

	/**
	 * Container for the section state
	 */
	public class SectionWithQuestion
	{
		/**
		 * Holds the current section
		 */
		public Section currentSection;
		/**
		 * Holds an array of answers from sections
		 */
		public QuestionItemAnswers[] questionItemAnswers;
		/**
		 * Holds the index of the current question
		 */
		public int currentQuestionPosition = -1;
		
		/**
		 *  Holds the index of the last question
		 */
		public int lastQuestionPosition = -1;
		
		/**
		 *  Whether a child screen was started and its result is still pending
		 */
		public boolean childScreenOpen = false;
		
	}
	/**
	 * Holds section attributes
	 */
	private SectionWithQuestion sectionedQuestion;
	/**
	 * Holds the Selected Position
	 */
	private Integer selectedPosition;
	/**
	 * Holds the Survey Title
	 */
	private String surveyTitle;
	/**
	 * Holds the information for the merchandising section
	 */
	private MerchandizingInfo[] merchInfo;
	/**
	 * Custom title view bar
	 */
	private CustomTitleView customTitleView;
	/**
	 * Boolean representing that the section is summary editing
	 */
	private boolean isSummary;
	
	@Override
	public void setTitle(CharSequence title)
	{
		// Titles set before onCreate has found the title view are dropped; super.setTitle is not
		// called, so only the custom view ever shows the title.
		if(this.customTitleView != null)
			this.customTitleView.setTitle(title);
	}
	
	/** 
	* Called when the activity is first created. 
	*/
	@Override  
    protected void onCreate(Bundle savedInstanceState)
	{  
        super.onCreate(savedInstanceState);
        // The layout must be set before the title view is looked up by the following lines.
        setContentView(R.layout.questionmanagerwaitscreen);
        
        this.setUpToolbar();
        this.customTitleView = (CustomTitleView)this.findViewById(R.id.customTitle);
        
        // Paired with the unregister call in onDestroy.
        QuestionnaireHelper.registerOfflineListener(customTitleView);

        try
        {
            getPackageManager().getPackageInfo(getPackageName(),0);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }

        if(getIntent().hasExtra(EXTRA_SURVEY_TITLE))
        {
        	this.surveyTitle = getIntent().getStringExtra(EXTRA_SURVEY_TITLE);

        	// A null or empty title leaves the toolbar title unchanged.
        	if(!TextUtils.isEmpty(this.surveyTitle))
        	{
        		this.setTitle(surveyTitle);
        	}
        }
        
        if(getIntent().hasExtra(EXTRA_SECTION_TYPE))
        {
        	// Defaults to 0 when the extra is missing; it is only forwarded to the no-items
        	// screen.
        	this.sectionTypeID = getIntent().getIntExtra(EXTRA_SECTION_TYPE, 0);
        }
        
        // A fresh launch builds the state from the intent, and a recreated activity reuses the
        // retained state instead. If neither applies, sectionedQuestion stays null and no fetch
        // starts.
        if(savedInstanceState == null)
        {
        	this.sectionedQuestion = new SectionWithQuestion();
	        // The section extra is required: its question array is read below without a null
	        // check.
	        this.sectionedQuestion.currentSection = (Section)getIntent().getParcelableExtra(EXTRA_SECTION);
	        try {
	        	this.startFromEnd = getIntent().getBooleanExtra(EXTRA_START_FROM_END, false);
	        	this.isSummary = getIntent().getBooleanExtra("EXTRA_IS_SUMMARY_EDIT", false);
	        	// Null when the extra is absent; a non-null value makes the first fetch jump
	        	// straight to that question index.
	        	this.selectedPosition = (Integer)getIntent().getSerializableExtra(EXTRA_SECTION_QUESTION_POSITION);
	        	
	        	if(getIntent().hasExtra(EXTRA_MERCHANDIZING_PROPERTIES_FOR_SECTION))
	        	{
	        		Parcelable[] temp = getIntent().getParcelableArrayExtra(EXTRA_MERCHANDIZING_PROPERTIES_FOR_SECTION);
	        		
	        		if(temp != null && temp.length > 0)
	        		{
	        			this.merchInfo = new MerchandizingInfo[temp.length];
	        			// arraycopy checks each element's runtime type, so an element that is not
	        			// a MerchandizingInfo throws ArrayStoreException, which is caught below.
	        			System.arraycopy(temp, 0, this.merchInfo, 0, temp.length);
	        		}
	        	}
	        }
	        catch(Exception ex)
	        {
	        	ex.printStackTrace();
	        }
	        
	        // One slot per question, so slot i always holds the answer for question i; slots stay
	        // null until answered.
	        sectionedQuestion.questionItemAnswers = 
	        	new QuestionItemAnswers[sectionedQuestion.currentSection.getQuestions().length];
	        
	        Question[] questions = sectionedQuestion.currentSection.getQuestions();
	        QuestionnaireAnswer answer = sectionedQuestion.currentSection.getAnswerOfQuestion();
	        
	        // Prefills the slots from a previously saved answer, matching by question ID compared
	        // as text, ignoring case. Null entries are skipped, and if two saved answers share an
	        // ID the later one wins.
	        if (   answer != null
	        	&& answer instanceof SectionAnswer)
	    	{
	        	SectionAnswer answers = (SectionAnswer)sectionedQuestion.currentSection.getAnswerOfQuestion();
		        QuestionItemAnswers[] temp = answers.getAnswers();
		        
	        	for(int i = 0, max = questions.length; i < max; i++)
		        {
		        	Question question = questions[i];
		        	
					for(QuestionItemAnswers questionItemAnswer : temp)
					{
						if(   questionItemAnswer != null
						   && questionItemAnswer.getQuestionID().toString().equalsIgnoreCase(question.getiD().toString()))
						{
							sectionedQuestion.questionItemAnswers[i] = questionItemAnswer;
						}
					}
		        }
	    	}
	        
	        if(this.startFromEnd)
	        {
	        	// Both markers start one past the last index so the backward fetch lands on the
	        	// last question: with 5 questions both are 5, min(5,5) is 5, and the step back
	        	// gives position 4.
	        	sectionedQuestion.currentQuestionPosition = sectionedQuestion.currentSection.getQuestions().length;
	        	sectionedQuestion.lastQuestionPosition = sectionedQuestion.currentSection.getQuestions().length;
	        	new SectionQuestionFetcher().execute(false);
	        }
	        else
	        {
	        	// Both markers start at -1, so the forward step gives position 0.
	        	new SectionQuestionFetcher().execute(true);
	        }
        }
        else if(this.getLastSectionWithQuestion() != null)
        {
        	// After a configuration change, the retained state is restored, and a forward fetch
        	// continues from its markers unless a child screen is still open.
        	sectionedQuestion = this.getLastSectionWithQuestion();
        	
	        try {
	        	// Reread because the flag is not part of the retained state.
	        	this.startFromEnd = getIntent().getBooleanExtra(EXTRA_START_FROM_END, false);
	        } catch(Exception ex) { }
	        
	        if(!sectionedQuestion.childScreenOpen)
	        	new SectionQuestionFetcher().execute(true);
        }
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Reapplied on every resume.
		QuestionnaireHelper.setOrientation(this);
	}

	@Override
	public SectionWithQuestion onRetainCustomNonConfigurationInstance()
	{
		// Hands the same state object to the recreated activity, so answers and markers carry
		// over.
		return sectionedQuestion;
	}
	
	private SectionWithQuestion getLastSectionWithQuestion()
	{
		// Null on a first launch or when nothing was retained.
		return (SectionWithQuestion)getLastCustomNonConfigurationInstance();
	}
	
	
	
	/**
	 * After the Activity is finished executing, updates the timestamps and stores the returned answers
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data); 
		
		// Clearing the jump target makes it apply only to the first fetch.
		this.selectedPosition = null;
		// Lets a later configuration change fetch again, since no child result is pending anymore.
		sectionedQuestion.childScreenOpen = false;
		// Runs before the answers are stored and reads the current position, so time is attributed
		// to the question the child was opened for.
		updateQuestionTimeStamps(data);
		
	    switch(requestCode)
	    {
		    case REQUEST_CODE_SHOW_SECTION_QUESTION:
		    {
			    
				if(data != null)
			    {
					QuestionItemAnswers questionAnswers = (QuestionItemAnswers)data.getParcelableExtra("ralmetix.fieldservice.extra.returnanswers");
					// The single-question screen covers exactly one position, so its answer
					// replaces the slot at the current position.
					sectionedQuestion.questionItemAnswers[sectionedQuestion.currentQuestionPosition] = questionAnswers;
		        }
		    	
		    	// OK moves forward, CANCELED moves back, and the other listed codes end this
		    	// screen; a code not listed neither fetches nor finishes.
		    	switch(resultCode)
		    	{
			    	case Activity.RESULT_OK:
			    	{
			    		new SectionQuestionFetcher().execute(true);
			    		break;
			    	}
			    	case Activity.RESULT_CANCELED:
			    	{
			    		new SectionQuestionFetcher().execute(false);
				    	
			    		break;
			    	}
			    	case 1:
			    	// Result code 1 and the save-and-exit code are passed up without answer data.
			    	case ScreenQuestionnaireManager.RESULT_CODE_SAVE_AND_EXIT:
			    	{
		    			this.setResult(resultCode);
		    			this.finish();
			    		break;
			    	}
			    	case ScreenQuestionnaireManager.RESULT_CODE_SUMMARY_EDIT:
			    	case ScreenQuestionnaireManager.RESULT_CODE_CANCEL_SUM_EDIT:
			    	{
			    		// These codes are passed up together with the section's answers.
			    		this.setResultAndFinish(resultCode);
			    		break;
			    	}
			    	case ScreenQuestionnaireMap.RESULT_QUESTION_SELECTED:
			    	{
			    		// Packs the collected answers into the child's returned intent, so the
			    		// caller gets both the child's extras and the section answer; data must be
			    		// non-null here.
			    		SectionAnswer answer = new SectionAnswer();
			    		answer.setSectionID(sectionedQuestion.currentSection.getiD());
			    		answer.setAnswers(sectionedQuestion.questionItemAnswers);
			    		
			    		
			    		data.putExtra("ralmetix.fieldservice.extras.answer", answer);
			    		
			    		this.setResult(resultCode, data);
			    		this.finish(); 
			    		break;
			    	}
		    	}
		    	break;
		    }
		    case REQUEST_CODE_SHOW_SECTION_MULTIPLE_QUESTIONS:
		    {
		    	
		    	// Stays null when no intent came back.
		    	Parcelable[] parcelableExtra = null; 
		    	if (data!=null)
		    		parcelableExtra = data
		    	 				.getParcelableArrayExtra("ralmetix.fieldservice.extra.returnanswers");
		    	
				if(parcelableExtra != null)
			    {
					// A type-checked copy into the model array, as with the merchandizing info.
					QuestionItemAnswers[] questionMultipleAnswers = new QuestionItemAnswers[parcelableExtra.length];
					System.arraycopy(parcelableExtra, 0, questionMultipleAnswers, 0, parcelableExtra.length);
					// A group screen returns several answers, so each one is placed by matching
					// its question ID to a position in the section; answers whose ID matches no
					// question are dropped.
					for (QuestionItemAnswers questionItemAnswers : questionMultipleAnswers) {

					   	for(int i = 0, max = sectionedQuestion.currentSection.getQuestions().length; i < max; i++)
						{
						    Question question = sectionedQuestion.currentSection.getQuestions()[i];
						    		if(question.getiD().toString().equalsIgnoreCase(questionItemAnswers.getQuestionID().toString()))
									{
						    			sectionedQuestion.questionItemAnswers[i] = questionItemAnswers;
									}
						}
				    }
	            
		        
		    	
			    	// Forward navigation and the 11/12 exits are handled only when the screen returned
			    	// an answers array. Going back is also handled without one.
			    	switch(resultCode)
			    	{
				    	case Activity.RESULT_CANCELED:
				    	{
				    		new SectionQuestionFetcher().execute(false);
				    		break;
				    	}
				    	case Activity.RESULT_OK:
				    	{
				    		new SectionQuestionFetcher().execute(true);
					    	
				    		break;
				    	}
				    	case ScreenQuestionnaireManager.RESULT_CODE_SUMMARY_EDIT:
				    	case ScreenQuestionnaireManager.RESULT_CODE_CANCEL_SUM_EDIT:
				    	{
				    		this.setResultAndFinish(resultCode);
				    		break;
				    	}
				    }
					
			    }
			    else if(resultCode == Activity.RESULT_CANCELED)
			    {
			    	new SectionQuestionFetcher().execute(false);
			    }
			   // These exits run whether or not an answers array came back.
			   if (resultCode==1)
			   {
				    this.setResult(resultCode);
				    this.finish(); 
			   }
			   else if (resultCode==ScreenQuestionnaireMap.RESULT_QUESTION_SELECTED)
			    {
			    		SectionAnswer answer = new SectionAnswer();
			    		answer.setSectionID(sectionedQuestion.currentSection.getiD());
			    		answer.setAnswers(sectionedQuestion.questionItemAnswers);
			    		
			    		
			    		// As in the single-question case, data must be non-null.
			    		data.putExtra("ralmetix.fieldservice.extras.answer", answer);
			    		
			    		this.setResult(resultCode, data);
			    		this.finish(); 
			    	
	             }
			   else if (resultCode == ScreenQuestionnaireManager.RESULT_CODE_SAVE_AND_EXIT)
			   {
				    this.setResult(resultCode);
				    this.finish(); 
			   }
		    	
		    }
		}

	}

	/**
	 * Back navigation is disabled on this screen.
	 */
	@Override
	public void onBackPressed()
	{		
	}
	
	/**
	 * Sets the Activity Result and Finishes it
	 * @param result - Result data: -1 when OK, 0 when Canceled
	 */
	private void setResultAndFinish(int result)
	{
		// Unanswered questions travel as null slots in the array. Summary-edit codes are also
		// routed through here and passed up unchanged.
		SectionAnswer answer = new SectionAnswer();
		answer.setSectionID(sectionedQuestion.currentSection.getiD());
		answer.setAnswers(sectionedQuestion.questionItemAnswers);
		
		Intent dataReturn = new Intent();
		dataReturn.putExtra("ralmetix.fieldservice.extras.answer", answer);
		this.setResult(result, dataReturn);
		this.finish();
	}
	
	/**
	 * Updates the timestamps in a question after it has been answered
	 * @param dataReturn - The intent with the timestamp data of the question opening and closing times
	 */
	private void updateQuestionTimeStamps(Intent dataReturn)
	{
		// Each stays 0 when its matching extra is absent.
		long openingIntentMillis = 0;
		long closingIntentMillis = 0;

		try
		{
			// True for any non-null element. A null data intent or an out-of-range position throws
			// and is caught below, leaving the timing unchanged.
			if(sectionedQuestion.currentSection.getQuestions()[sectionedQuestion.currentQuestionPosition] instanceof Question)
			{
				if(dataReturn.hasExtra("openingDate"))
				{
					openingIntentMillis = dataReturn.getLongExtra("openingDate",GlobalVariables.GetCurrentDBTime().getTime());
					Date openingIntentDate = new Date(openingIntentMillis);
					Date openingCurrentDate = sectionedQuestion.currentSection.getQuestions()[sectionedQuestion.currentQuestionPosition].getFirstSighting();
					
					// Keeps the earliest sighting: later openings never overwrite it, while the
					// last sighting is replaced on each return.
					if(openingCurrentDate == null)
					{
						sectionedQuestion.currentSection.getQuestions()[sectionedQuestion.currentQuestionPosition].setFirstSighting(openingIntentDate);
						
					}
				}
		
				if(dataReturn.hasExtra("closingDate"))
				{
					closingIntentMillis = dataReturn.getLongExtra("closingDate", GlobalVariables.GetCurrentDBTime().getTime());
					Date closingIntentDate = new Date(closingIntentMillis);
					sectionedQuestion.currentSection.getQuestions()[sectionedQuestion.currentQuestionPosition].setLastSighting(closingIntentDate);
				}
		
				// For group screens the timing lands only on the question at the current position.
				// That is the lowest index after a forward fetch and the highest after a backward
				// one.
				long currentDuration = sectionedQuestion.currentSection.getQuestions()[sectionedQuestion.currentQuestionPosition].getSightingDuration();
				long timeDifferenceMillis = closingIntentMillis - openingIntentMillis;
				// The static total grows in milliseconds while the question stores seconds. For
				// example, opening 10,000 and closing 25,000 add 15,000 ms to the total, and that
				// span converted to seconds is added to the question's running duration.
				QnAManager.questionnaireDuration += timeDifferenceMillis;
				TimeDuration td = new TimeDuration(timeDifferenceMillis);			
				long timeDiffSeconds = td.getDurationInSeconds();		
				sectionedQuestion.currentSection.getQuestions()[sectionedQuestion.currentQuestionPosition].setSightingDuration(currentDuration + timeDiffSeconds);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
	
	/**
	 * Called when the Activity is closed, releases held references
	 */
	@Override
	protected void onDestroy()
	{
		try
		{	
			// The retained state was already handed to the framework before onDestroy, so clearing
			// this field does not take it away from the recreated activity.
			sectionedQuestion = null;
			selectedPosition = null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Unregisters the listener added in onCreate before the view reference is cleared.
		QuestionnaireHelper.unregisterOfflineListener(customTitleView);

		if(this.customTitleView != null)
		{
			this.customTitleView = null;
		}
		
		// Only a request; the VM may ignore it.
		System.gc();
	
		super.onDestroy();
	}
	
	/**
     * fetches the next or last question based on position
     * (passed in boolean). returns an array of questions
     * belonging to the same group.
     *
     */
    private class SectionQuestionFetcher extends AsyncTask<Boolean, Void, Question[]>
    {
	    /**
	     * Collects the questions of the next or previous group
	     */
	    @Override
	    protected Question[] doInBackground(Boolean... next)
		{
		    // Highest valid question index; -1 for an empty section.
		    int questionCount = sectionedQuestion.currentSection.getQuestions().length - 1; 
		    if(next[0])
		    {
		    	// Forward continues after the far end of the last run. After a forward run over
		    	// 2..4 the markers are 2 and 4, so the maximum 4 is taken and the step gives 5.
		    	sectionedQuestion.currentQuestionPosition = sectionedQuestion.lastQuestionPosition > 
		    												sectionedQuestion.currentQuestionPosition 
														  ? sectionedQuestion.lastQuestionPosition 
														  : sectionedQuestion.currentQuestionPosition;
		    }
		    else
		    {
		    	// Backward continues before the near end. After a forward run over 2..4 the
		    	// minimum 2 gives position 1; after a backward run that started at 7 and reached
		    	// 5, the minimum 5 gives 4.
		    	sectionedQuestion.currentQuestionPosition = sectionedQuestion.lastQuestionPosition < 
		    												sectionedQuestion.currentQuestionPosition 
														  ? sectionedQuestion.lastQuestionPosition 
														  : sectionedQuestion.currentQuestionPosition;
		    }
		    
			int position = next[0] 
					? sectionedQuestion.currentQuestionPosition + 1 
					: sectionedQuestion.currentQuestionPosition - 1;
			
			if(selectedPosition != null)
			{
				// The jump target replaces the computed step.
				position = selectedPosition;
			}	
			// Stored before the range check so onPostExecute can tell which end was passed.
			sectionedQuestion.currentQuestionPosition = position;
			
			Question[] questions = null;
			
			// Off either end there is nothing to show: stepping back from 0 leaves -1, stepping
			// forward past the last index leaves a value above it, and lastQuestionPosition keeps
			// its old value. An empty section ends here on its first fetch.
			if(position < 0 || position > questionCount)
			{
				return null;
			}
			
			Question[] sectionQuestions = sectionedQuestion.currentSection.getQuestions();
			Vector<Integer> sameGroupQuestionsPositions = new Vector<Integer>();
			sameGroupQuestionsPositions.add(position);
			// The run is built around this question's group number, which may be null.
			Integer firstQuestionGroupID = sectionQuestions[position].getGroupNumber();
			
			if(next[0])
			{ 
				for(int i = position + 1, max = sectionQuestions.length; i < max; i++)
			    {
					// Reference equality first catches two null group numbers and identical boxed
					// values, and equals then catches equal numbers held in different objects. A
					// null start group joins only following nulls; a non-null one stops at a null
					// or a different number. For example, groups 1,1,2,null,null give positions 0
					// and 1 when starting at 0, and 3 and 4 when starting at 3.
					if(firstQuestionGroupID == sectionQuestions[i].getGroupNumber())
					{
						sameGroupQuestionsPositions.add(i);
					}
					else
					{
						if(firstQuestionGroupID != null)
						{
							if(firstQuestionGroupID.equals(sectionQuestions[i].getGroupNumber()))
							{
								sameGroupQuestionsPositions.add(i);
							}
							else
							{
								break; 
							}
						}
						else
						{
							break; 
						}
					}
			    }
				
				// Positions were collected in ascending order, so the array follows section order.
				questions = new Question[sameGroupQuestionsPositions.size()];
				
				for(int i = 0; i < sameGroupQuestionsPositions.size(); i++)
			    {
					questions[i] = sectionQuestions[sameGroupQuestionsPositions.get(i)];
			    }
				
				// The run's highest index; currentQuestionPosition keeps its lowest.
				sectionedQuestion.lastQuestionPosition = sameGroupQuestionsPositions.lastElement();
				
				return questions;
			}
			else
			{
				// Same run rule as the forward walk, but collecting positions downward from the
				// start.
				for(int i = position - 1; i > -1; i--)
			    {
					if(firstQuestionGroupID == sectionQuestions[i].getGroupNumber())
					{
						sameGroupQuestionsPositions.add(i);
					}
					else
					{
						if(firstQuestionGroupID != null)
						{
							if(firstQuestionGroupID.equals(sectionQuestions[i].getGroupNumber()))
							{
								sameGroupQuestionsPositions.add(i);
							}
							else
							{
								break; 
							}
						}
						else
						{
							break; 
						}
					}
			    }
				
				questions = new Question[sameGroupQuestionsPositions.size()];
				
				for(int i = 0; i < sameGroupQuestionsPositions.size(); i++)
			    {
					// Reversed so the array is still in section order: starting at 4 with a run
					// down to 2, the vector holds 4,3,2 and the array holds q2,q3,q4.
					questions[i] = sectionQuestions[sameGroupQuestionsPositions.get(sameGroupQuestionsPositions.size() - 1 - i)];
			    }
				
				// The run's lowest index, while currentQuestionPosition keeps its highest, so the
				// markers are swapped relative to a forward run.
				sectionedQuestion.lastQuestionPosition = sameGroupQuestionsPositions.lastElement();
				
				return questions;
			}
		}
	    
	    /**
	     * Starts the Activity to show the previous or next set of questions 
	     */
	    @Override
	    protected void onPostExecute(Question[] result)
		{
			if(result != null)
			{
				// Set before the child starts so a configuration change does not fetch again while
				// its result is pending.
				sectionedQuestion.childScreenOpen = true;
				// Runs of more than one question go to a group screen: the no-items screen when
				// the intent flag is set, otherwise the multiple-questions screen. Both report
				// under the multiple-questions request code.
				if(result.length > 1)
				{   if (getIntent().hasExtra(EXTRA_SECTION_WITH_NO_ITEMS) && getIntent().getBooleanExtra(EXTRA_SECTION_WITH_NO_ITEMS,false))
					{
					Intent intent = new Intent(ScreenSectionManager.this, ScreenSectionNoItems.class);
					intent.putExtra("openingDate", GlobalVariables.GetCurrentDBTime().getTime());
					intent.putExtra("ralmetix.fieldservice.extra.questions", result);
					intent.putExtra(EXTRA_SECTION_TYPE, sectionTypeID);
					intent.putExtra("ralmetix.fieldservice.extra.questions", result);
					try{
						intent.putExtra(EXTRA_SURVEY_TITLE, surveyTitle );
					}catch(Exception ex){ex.printStackTrace();}
					
					intent.putExtra("ralmetix.fieldservice.extra.items", sectionedQuestion.currentSection.getItems());
					intent.putExtra("ralmetix.fieldservice.extra.sectionname", sectionedQuestion.currentSection.getTitle());
					intent.putExtra("ralmetix.fieldservice.extra.sectionposition", sectionedQuestion.currentSection.getPosition());
					// The whole answers array is sent, so the child must locate its own slots from
					// the position sent next.
					intent.putExtra("ralmetix.fieldservice.extra.questionanswers", sectionedQuestion.questionItemAnswers);
					// The minimum of the markers is the run's first index in either direction: 2
					// for a forward run 2..4 (markers 2 and 4), and also 2 for a backward one
					// (markers 4 and 2).
					intent.putExtra("ralmetix.fieldservice.extra.current_position_in_section", Math.min(sectionedQuestion.currentQuestionPosition, 
				    		sectionedQuestion.lastQuestionPosition));
					intent.putExtra("EXTRA_IS_SUMMARY_EDIT", isSummary);
					if(ScreenSectionManager.this.merchInfo != null)
						intent.putExtra(EXTRA_MERCHANDIZING_PROPERTIES_FOR_SECTION, (Parcelable[])ScreenSectionManager.this.merchInfo);
					intent.setAction("android.intent.action.VIEW");
					startActivityForResult(intent, REQUEST_CODE_SHOW_SECTION_MULTIPLE_QUESTIONS);
					}
					else {
						
						Intent intent = new Intent(ScreenSectionManager.this, ScreenSectionMultipleQuestions.class);
						intent.putExtra("openingDate", GlobalVariables.GetCurrentDBTime().getTime());
						intent.putExtra("ralmetix.fieldservice.extra.questions", result);
						
						intent.putExtra("ralmetix.fieldservice.extra.items", sectionedQuestion.currentSection.getItems());
						intent.putExtra("ralmetix.fieldservice.extra.sectionname", sectionedQuestion.currentSection.getTitle());
						intent.putExtra("ralmetix.fieldservice.extra.sectionposition", sectionedQuestion.currentSection.getPosition());
						intent.putExtra("ralmetix.fieldservice.extra.questionanswers", sectionedQuestion.questionItemAnswers);
						intent.putExtra("ralmetix.fieldservice.extra.current_position_in_section", Math.min(sectionedQuestion.currentQuestionPosition, 
						    		sectionedQuestion.lastQuestionPosition));
						intent.putExtra("EXTRA_IS_SUMMARY_EDIT", isSummary);
						try{
						intent.putExtra(EXTRA_SURVEY_TITLE, surveyTitle );
						}catch(Exception ex){ex.printStackTrace();}
						if(ScreenSectionManager.this.merchInfo != null)
							intent.putExtra(EXTRA_MERCHANDIZING_PROPERTIES_FOR_SECTION, (Parcelable[])ScreenSectionManager.this.merchInfo);
						intent.setAction("android.intent.action.VIEW");
						startActivityForResult(intent, REQUEST_CODE_SHOW_SECTION_MULTIPLE_QUESTIONS);
					}
					
				}
				else if(sectionedQuestion.currentSection.getSectionTypeID() == SectionType.MatrixSingleChoice || sectionedQuestion.currentSection.getSectionTypeID() == SectionType.MatrixMultipleChoice)
				{
					Intent intent = new Intent(ScreenSectionManager.this, ScreenSectionMultipleAnswers.class);
					intent.putExtra("openingDate", GlobalVariables.GetCurrentDBTime().getTime());
					intent.putExtra("ralmetix.fieldservice.extra.questions", result);
					
					intent.putExtra("ralmetix.fieldservice.extra.items", sectionedQuestion.currentSection.getItems());
					intent.putExtra("ralmetix.fieldservice.extra.sectionname", sectionedQuestion.currentSection.getTitle());
					intent.putExtra("ralmetix.fieldservice.extra.sectionposition", sectionedQuestion.currentSection.getPosition());
					intent.putExtra("ralmetix.fieldservice.extra.questionanswers", sectionedQuestion.questionItemAnswers);
					intent.putExtra("ralmetix.fieldservice.extra.current_position_in_section", Math.min(sectionedQuestion.currentQuestionPosition, 
					    		sectionedQuestion.lastQuestionPosition));
					intent.putExtra("EXTRA_IS_SUMMARY_EDIT", isSummary);
					try{
						intent.putExtra(EXTRA_SURVEY_TITLE, surveyTitle );
					}catch(Exception ex){ex.printStackTrace();}
					if(ScreenSectionManager.this.merchInfo != null)
						intent.putExtra(EXTRA_MERCHANDIZING_PROPERTIES_FOR_SECTION, (Parcelable[])ScreenSectionManager.this.merchInfo);
					intent.setAction("android.intent.action.VIEW");
					startActivityForResult(intent, REQUEST_CODE_SHOW_SECTION_MULTIPLE_QUESTIONS);
					
				}
				else 
				{
					// Any other single question shows on its own screen with only its own answer
					// slot, and its result is stored by position under the single-question code.
					Intent intent = new Intent(ScreenSectionManager.this, ScreenSection.class);
					intent.putExtra("openingDate", GlobalVariables.GetCurrentDBTime().getTime());
					intent.putExtra("ralmetix.fieldservice.extra.question", result[0]);
					intent.putExtra("ralmetix.fieldservice.extra.items", sectionedQuestion.currentSection.getItems());
					intent.putExtra("ralmetix.fieldservice.extra.sectionname", sectionedQuestion.currentSection.getTitle());
					intent.putExtra("ralmetix.fieldservice.extra.sectionposition", sectionedQuestion.currentSection.getPosition());
					// The current position equals the only question's index here, since a
					// one-question run puts both markers on it.
					intent.putExtra("ralmetix.fieldservice.extra.questionanswers", sectionedQuestion.questionItemAnswers[sectionedQuestion.currentQuestionPosition]);
					intent.putExtra("ralmetix.fieldservice.extra.current_question_position", sectionedQuestion.currentQuestionPosition);
					intent.putExtra("EXTRA_IS_SUMMARY_EDIT", isSummary);
					try{
						intent.putExtra(EXTRA_SURVEY_TITLE, surveyTitle );
					}catch(Exception ex){ex.printStackTrace();}
					if(ScreenSectionManager.this.merchInfo != null)
						intent.putExtra(EXTRA_MERCHANDIZING_PROPERTIES_FOR_SECTION, (Parcelable[])ScreenSectionManager.this.merchInfo);
					intent.setAction("android.intent.action.VIEW");
					startActivityForResult(intent, REQUEST_CODE_SHOW_SECTION_QUESTION);
				}		
			}
			else if(sectionedQuestion.currentQuestionPosition < 0)
			{
				setResultAndFinish(Activity.RESULT_CANCELED);
			}
			else
	    	{
				// Also reached on the first forward fetch of an empty section.
				setResultAndFinish(Activity.RESULT_OK);
	    	}
	    }
    }
}
