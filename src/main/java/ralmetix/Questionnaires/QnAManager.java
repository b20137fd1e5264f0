/*
 * Holds process-wide questionnaire state in static fields and routes questionnaire work to
 * pluggable collaborators. Configuration is read lazily: the database name and version come from
 * preferences on first use and are then cached, the application folder must be set before it is
 * read, and the submit listener is either set directly (QuestionnaireActivity does so in onResume)
 * or taken from a Context that implements it. Fetch and log methods call through the cache
 * manager, which must be set first, and turn its arrays into Vectors, returning null when nothing
 * comes back. The validate methods check typed answer text against a Question's limits and
 * compulsory flag.
 */
package ralmetix.Questionnaires;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Questionnaires.db.QuestionnairesDatabase;
import ralmetix.Questionnaires.model.AnswerSetItem;
import ralmetix.Questionnaires.model.AnswerValidationResult;
import ralmetix.Questionnaires.model.AnsweredQuestionnaire;
import ralmetix.Questionnaires.model.BaseAnswerSet;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireAnswer;
import ralmetix.Questionnaires.model.QuestionnaireItem;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

public class QnAManager {

	/**
	 * Null until setApplicationFolder is called; getApplicationFolder throws while it is empty.
	 */
	private static String APPLICATION_FOLDER = null;
	/**
	 * Filled from preferences on the first getDatabaseName call and reused afterwards, so later
	 * preference changes are not seen.
	 */
	private static String DATABASE_NAME = null;
	/**
	 * Null means not yet read; getDatabaseVersion fills it once.
	 */
	private static Integer DATABASE_VERSION = null;
	/**
	 * Shared by every caller; once set, getSubmitListener ignores the Context it is given.
	 */
	private static IQuestionnaireSubmitListener submitListener;
	/**
	 * Cleared in place, not set to null, by ResetInitialQuestionnaire, together with
	 * questionnaireDuration and questionCurrentNumber.
	 */
	public static Vector<QuestionnaireItem> InitiallyFetchedQuestionnaire;
	public static long questionnaireDuration = 0;
	public static QuestionnairesDatabase questionnairesDatabase;
	public static final String PREFERENCE_LAST_QUESTIONNAIRE_ID = "PREFERENCE_LAST_QUESTIONNAIRE_ID";
	/**
	 * Preference keys read by getDatabaseName and getDatabaseVersion.
	 */
	public static final String PREFERENCE_DATABASE_NAME = "aldabex.application.database.name";
	public static final String PREFERENCE_DATABASE_VERSION = "aldabex.application.database.version";

	public static int questionCurrentNumber = 0;
	public static UUID locationID, routeID, answersetid;
	public static Date startedDate = null;
	public static int lastPageNumber = 0;
	public static boolean inEditBranchMode = false;
	public static final int QUESTIONNAIRE_ANSWERS_TYPE = 96969;
	public static final int PHOTO_ANSWER_TYPE = 96967;
	public static final int UPDATE_ASNWER_SET_ANSWER =  96966;
	public static boolean isForTask = false, taskQuestionnaire = false;

	
	private static IQuestionnaireCacheManager questionnaireCacheManager;
	private static HashMap<Integer, QuestionnaireAnswer> editedAnswers;// Map for answers to be edited
	private static HashMap<Integer, Integer> editedBreadcrumbList;// Map for editing the breadcrumb
	private static HashMap<Integer, Integer> breadcrumbList;// Map for creating the breadcrumb over the questionnaire
	private static Questionnaire currentQuestionnaire;
	private static UUID questionnaireEditRootID;// holds the ID of the questionnaire to be edited

	public static String PAGED_SURVEY_FOLDER;
	
	public static class SurveyDisplayMode {
		public static final int NATIVE_MODE = 0;
		public static final int HTML_MODE = 1;
	}
	
	/**
	 * Returns the cached name, else reads it from preferences and caches it; throws
	 * QuestionnaireException when both are empty, so the name must be stored under
	 * PREFERENCE_DATABASE_NAME before first use.
	 */
	public static String getDatabaseName(Context context) {
		if (TextUtils.isEmpty(DATABASE_NAME)) {
			String dbName = PreferenceHelper.getPreferenceStringValue(context, PREFERENCE_DATABASE_NAME);
			if (TextUtils.isEmpty(dbName)) {
				throw new QuestionnaireException("You must set the DATABASE NAME");
			} else {
				DATABASE_NAME = dbName;
			}
		}
		return DATABASE_NAME;
	}
	
	/**
	 * Reads the version preference only while the cache is null; whatever the first read returns
	 * is kept for the rest of the process.
	 */
	public static int getDatabaseVersion(Context context) {
		if (DATABASE_VERSION == null) {
			DATABASE_VERSION = PreferenceHelper.getPreferenceIntegerValue(context, PREFERENCE_DATABASE_VERSION);
		}
		return DATABASE_VERSION;
	}
	
	/**
	 * The context is not used; the folder comes only from setApplicationFolder.
	 */
	public static String getApplicationFolder(Context context) {
      if (TextUtils.isEmpty(APPLICATION_FOLDER)) {
			throw new QuestionnaireException("You must set an application folder");
		}
		
		return APPLICATION_FOLDER;
	}
	
	public static void setApplicationFolder(String filesFolder) {
		APPLICATION_FOLDER = filesFolder;
	}
	
	/**
	 * Returns the stored listener; if none is stored, a non-null Context that implements
	 * IQuestionnaireSubmitListener is stored and returned, otherwise QuestionnaireException is
	 * thrown.
	 */
	public static IQuestionnaireSubmitListener getSubmitListener(Context context) {
		if (submitListener == null) {
			if (context != null && context instanceof IQuestionnaireSubmitListener) {
				submitListener = (IQuestionnaireSubmitListener) context;
			} else 
				throw new QuestionnaireException("You must set submitQuestionnaire listener");
		}
		
		return submitListener;
	}

	/**
	 * Sets the listener used to save submitted questionnaires.
	 * @param listener - The submit listener
	 */
	public static void setSubmitListener(IQuestionnaireSubmitListener listener) {
		submitListener = listener;
	}
		
	/**
	 * Returns whatever setQuestionnaireCacheManager stored, possibly null; every fetch method
	 * below calls through it, so it must be set first.
	 */
	public static IQuestionnaireCacheManager getQuestionnaireCacheManager() {
			if (questionnaireCacheManager == null) {
			}
			return questionnaireCacheManager;
		}
		
	public static void setQuestionnaireCacheManager(IQuestionnaireCacheManager qManager) {
			questionnaireCacheManager = qManager;
	}

	/**
	 * @return The database object from which we take connections and manage data
	 */
	public static QuestionnairesDatabase getQuestionnairesDatabase() {
			return questionnairesDatabase;
	}

	/**
	 * The context is ignored; returns the questionnaire last stored by setCurrentQuestionnaire or
	 * GetNewQuestionnaire.
	 */
	public static Questionnaire getCurrentQuestionnaire(Context context) {
		return currentQuestionnaire;
	}
	
	public static void setCurrentQuestionnaire(Questionnaire currentQuestionnaire) {
		QnAManager.currentQuestionnaire = currentQuestionnaire;
	}

	public static UUID getQuestionnaireEditRootID() {
		return questionnaireEditRootID;
	}

	public static void setQuestionnaireEditRootID(UUID questionnaireEditRootID) {
		QnAManager.questionnaireEditRootID = questionnaireEditRootID;
	}

	/**
	 * Created empty on first access, so callers can put into it without a null check;
	 * getBreadcrumbList does the same.
	 */
	public static HashMap<Integer, QuestionnaireAnswer> getEditedAnswers() {
        if (editedAnswers == null) {
            editedAnswers = new HashMap<>();
        }
		return editedAnswers;
	}

	public static void setEditedAnswers(HashMap<Integer, QuestionnaireAnswer> editedAnswers) {
		QnAManager.editedAnswers = editedAnswers;
	}

	public static HashMap<Integer, Integer> getBreadcrumbList() {
        if (breadcrumbList == null) {
            breadcrumbList = new HashMap<>();
        }
		return breadcrumbList;
	}

	public static void setBreadcrumbList(HashMap<Integer, Integer> breadcrumbList) {
		QnAManager.breadcrumbList = breadcrumbList;
	}

	/**
	 * Unlike the two getters above, this one creates no map and returns null until
	 * setEditedBreadcrumbList is called.
	 */
	public static HashMap<Integer, Integer> getEditedBreadcrumbList() {
		return editedBreadcrumbList;
	}

	public static void setEditedBreadcrumbList(HashMap<Integer, Integer> editedBreadcrumbList) {
		QnAManager.editedBreadcrumbList = editedBreadcrumbList;
	}

	/**
	 * Takes the first questionnaire the cache manager returns for the location type, questionnaire
	 * type and asset type, makes it the current questionnaire, and returns its items in a new
	 * Vector. Returns null, leaving the current questionnaire untouched, when the array is null or
	 * empty; if body[0] is null the current questionnaire becomes null. Exceptions reach the
	 * caller unchanged.
	 */
	public Vector<QuestionnaireItem> GetNewQuestionnaire(int locationTypeID, Integer questionnaireType, Integer assetTypeID, boolean forceUpdate) throws Exception{
		try
		{
			Questionnaire[] body;
			body = getQuestionnaireCacheManager().getQuestionnaire(locationTypeID, questionnaireType, assetTypeID, forceUpdate);
			if (body!=null && body.length>0) {
				currentQuestionnaire = body[0];
				if (currentQuestionnaire != null)	{
					QuestionnaireItem[] i = currentQuestionnaire.getQuestionnaireItems();
					return new Vector<QuestionnaireItem>(Arrays.asList(i));
				}
			}
			return null;
		}
		catch (Exception ex){
			throw ex;
		}
	}
	
	/**
	 * Exceptions from the cache manager are printed and turned into a null result, so null means
	 * either nothing found or a failure.
	 */
	public static Questionnaire[] GetLocationQuestionnaires(Integer locationTypeID, Integer questionnaireType, Integer assetTypeID, boolean forceUpdate) {
		try{
		return getQuestionnaireCacheManager().getQuestionnaire(locationTypeID, questionnaireType, assetTypeID, forceUpdate);			
		}
		catch (Exception ex){
            ex.printStackTrace();	
		}
		return null;
	}
	
	/**
	 * QuestionnaireException passes through to the caller; any other exception is printed and
	 * yields null.
	 */
	public static Questionnaire[] GetLocationQuestionnaires(Bundle extras) {
        try {
            return getQuestionnaireCacheManager().getQuestionnaires(extras);
        } catch (Exception ex) {
        	if (ex instanceof QuestionnaireException) throw ex;
        	else {
        	    ex.printStackTrace();
        	}        		 	
        }
		return null;
		
	}
	
	
	/**
	 * Get questionnaire from db by its id
	 * @param questionnaireID
	 * @return The questionnaire
	 */
	public static Questionnaire GetQuestionnaireByID(UUID questionnaireID){
		// A QuestionnaireException is replaced by a new one carrying only the method name, so the
		// first message is lost; other exceptions are printed and give null.
		try {
			return getQuestionnaireCacheManager().getQuestionnaireByID(questionnaireID);
		} catch (Exception ex) {
            if (ex instanceof QuestionnaireException) throw new QuestionnaireException("GetQuestionnaireByID");
            else ex.printStackTrace();			
		}
		return null;
	}	
	
	/**
	 * Here we save the answer set that has been built by the user
	 * @param context The current activity
	 * @param questionnaire The current questionnaire. Used to map/build the answerset
	 */
	public void saveAnswerSetToDatabase(Context context, Questionnaire questionnaire){
		// The submit listener builds and stores the answer set; a non-null result becomes the
		// helper's current answer set. Every failure, including a null result or no listener, is
		// printed and rethrown as QuestionnaireException with a fixed message.
		try {
			BaseAnswerSet answerSet = QnAManager.getSubmitListener(context).saveAnswerSetToDatabase(context, questionnaire);
			if (answerSet == null) throw new QuestionnaireException("QuestionnaireHelper.currentAnswerSet is null.");
			else QuestionnaireHelper.setCurrentAnswerSet(answerSet, context);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new QuestionnaireException("saveAnswerSetToDatabase exception");
		}
	}
	
	/**
	 * Fetches an answered survey list for a specified location
	 * @param userLocationID - the id of the location to fetch surveys for
	 * @param numberToReturn - the number of questionnaires to return
	 * @return A vector with surveys for the specified location
	 */

	public static Vector<AnsweredQuestionnaire> GetQuestionnaireLogForLocation(UUID userLocationID, int numberToReturn){
		try {
			// A null array gives null, an empty one an empty Vector; errors are handled as in
			// GetQuestionnaireByID.
			AnsweredQuestionnaire[] aq = getQuestionnaireCacheManager().getAnsweredQuestionnaires(userLocationID, numberToReturn);
			if (aq != null) {
                return new Vector<>(Arrays.asList(aq));
			}
        } catch (Exception ex) {
            if (ex instanceof QuestionnaireException)
                throw new QuestionnaireException("GetQuestionnaireLogForLocation");
            else
                ex.printStackTrace();
		}
		return null;

	}
	
	
	/**
	 * Fetches an answered survey list for a specified asset
	 * @param assetID - the id of the asset to fetch surveys for
	 * @param numberToReturn - the number of questionnaires to return
	 * @return A vector with surveys for the specified asset
	 */
	public static Vector<AnsweredQuestionnaire> GetQuestionnaireLogForAsset(UUID assetID, int numberToReturn){
		try {
			AnsweredQuestionnaire[] aq = getQuestionnaireCacheManager().getAssetAnsweredQuestionnaires(assetID, numberToReturn);
			if (aq != null) {
                return new Vector<>(Arrays.asList(aq));
			}
		} catch (Exception ex) {
            // Every exception here, QuestionnaireException included, is printed and gives null.
            ex.printStackTrace();
		}
		return null;
	}

	
	
	/**
	 * Fetches an answerSetItem array for an answer set specified by its id 
	 * @param answerSetID - The id of the answerSet for which to return the answers
	 * @return
	 * @throws QuestionnaireHelper.WebServiceException 
	 */
	public static Vector<AnswerSetItem> GetQuestionnaireLogDetails(UUID answerSetID) throws QuestionnaireHelper.WebServiceException{
		try {
			AnswerSetItem[] asi = getQuestionnaireCacheManager().getAnswerSetAnswers(answerSetID);
			if (asi != null) {
                return new Vector<>(Arrays.asList(asi));
			}
		} catch (Exception ex) {
			// Unlike the other log methods, any failure is rethrown as WebServiceException keeping
			// the first message.
			ex.printStackTrace();
			throw new QuestionnaireHelper.WebServiceException(ex.getMessage());
		}
		return null;
	}


	/**
	 * Empties the fetched item Vector in place, so other holders of the same Vector see it empty,
	 * and zeroes the duration and question counter; the other static state is left as is.
	 */
	public static void ResetInitialQuestionnaire (){
		if (QnAManager.InitiallyFetchedQuestionnaire!=null)	QnAManager.InitiallyFetchedQuestionnaire.removeAllElements();
		QnAManager.questionnaireDuration=0;
		QnAManager.questionCurrentNumber=0;
	}
	
	
	/**
	 * Keeps only the date part for date questions (50) and only the hour/min for time questions (52)
	 * @param date
	 * @return
	 */
	public static Date computeDateAnswer (Date date, int QuestionTypeID){
		// Other question types get the same Date object back; date must be non-null for DATE and
		// TIME.
		Date toRet = date;
		switch (QuestionTypeID){
			case QType.DATE:
				// The deprecated constructor and getters share the year-since-1900 and zero-based
				// month, so the 15th at 14:30 becomes the 15th at 00:00 of the same month and
				// year, in the default time zone.
				toRet = new Date(date.getYear(), date.getMonth(), date.getDate());
				break;
			case QType.TIME:
				// Starts from the epoch instant and overwrites only hours and minutes in the
				// default time zone, so two answers with the same clock time compare equal
				// whatever day they were given.
				toRet = new Date(0);
				toRet.setHours(date.getHours());
				toRet.setMinutes(date.getMinutes());
				break;
		}
		return toRet;
	}
	
	/**
	 * Delete a file used for this questionnaire
	 * @param toDelete The filename in the local storage
	 */
	public static void deleteFile(String toDelete)
	{
		// A missing file is skipped, the boolean from delete is not checked, and exceptions are
		// only printed, so the caller learns nothing of the outcome.
		File file = null;
		try {
			file = new File(toDelete);
			if (file.exists()) file.delete();
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally{
			if (file!=null) file=null;
		}
	}
	
	public static Vector<QuestionnaireItem> getInitiallyFetchedQuestionnaire(Context context)
	{
		return InitiallyFetchedQuestionnaire;
	}

	/**
	 * Blank text and a lone "." or "," are accepted as partial numeric input. For NUMBER and
	 * NUMBER_INTEGER questions the text is parsed and compared with limitLow and limitHigh, each
	 * only when non-null; other types are accepted. With low 5 and high 10, "3" fails with the low
	 * message and "12" with the high one; a value inside the range calls no setter, so the result
	 * keeps AnswerValidationResult's default.
	 */
	public static AnswerValidationResult validateAnswer(Context ctx, String value, Question question) {
		AnswerValidationResult result = new AnswerValidationResult();
		if (TextUtils.isEmpty(value) || value.equalsIgnoreCase(".") || value.equalsIgnoreCase(",")) {
			result.setValid(true);
		} else {
			//validate limits for numeric questions (types 20 and 21)
			if (question.getQuestionTypeID() == QType.NUMBER
					|| question.getQuestionTypeID() == QType.NUMBER_INTEGER) {
				// Text that Double.parseDouble rejects, such as "-" while typing, counts as valid.
				Double valueNr;
				try {
					valueNr = Double.parseDouble(value);
				} catch (NumberFormatException e) {
					result.setValid(true);
					return result;
				}
				if (question.getLimitLow() != null && valueNr < question.getLimitLow()) {
					result.setValid(false);
					result.setErrorMessage(ctx.getString(R.string.answer_limit_low_error) + "(" + question.getLimitLow() + ")");
				}
				
				// If low were above high and both checks failed, this message would replace the
				// low one.
				if (question.getLimitHigh() != null && valueNr > question.getLimitHigh()) {
					result.setErrorMessage(ctx.getString(R.string.answer_limit_high_error) + "(" + question.getLimitHigh() + ")");
					result.setValid(false);
				}
			} else {
				result.setValid(true);
			}
		}
		return result;
	}
	
	/**
	 * Same steps as validateAnswer but against correctLow and correctHigh; the error texts reuse
	 * the limit messages with the correct bound appended.
	 */
	public static AnswerValidationResult validateCorrectLowHigh(Context ctx, String value, Question question) {
		AnswerValidationResult result = new AnswerValidationResult();
		if (TextUtils.isEmpty(value) || value.equalsIgnoreCase(".") || value.equalsIgnoreCase(",")) {
			result.setValid(true);
		} else {
			if (question.getQuestionTypeID() == QType.NUMBER
					|| question.getQuestionTypeID() == QType.NUMBER_INTEGER) {
				double valueNr;
				try {
					valueNr = Double.parseDouble(value);
				} catch (NumberFormatException e) {
					result.setValid(true);
					return result;
				}
				if (question.getCorrectLow() != null && valueNr < question.getCorrectLow()) {
					result.setValid(false);
					result.setErrorMessage(ctx.getString(R.string.answer_limit_low_error) + "(" + question.getCorrectLow() + ")");
				}
				
				if (question.getCorrectHigh() != null && valueNr > question.getCorrectHigh()) {
					result.setErrorMessage(ctx.getString(R.string.answer_limit_high_error) + "(" + question.getCorrectHigh() + ")");
					result.setValid(false);
				}
			} else {
				result.setValid(true);
			}
		}
		return result;
	}
	
	/**
	 * Only compulsory questions are checked; for others the result is returned with no setter
	 * called. A null answer fails for every compulsory question.
	 */
	public static AnswerValidationResult validateRequiredFields(Context ctx, Object answerValue, Question question) {
		AnswerValidationResult result = new AnswerValidationResult();
		if (question.getIsCompulsory()) {
			if (answerValue == null) {
				result.setErrorMessage(ctx.getString(R.string.answer_all_required_questions));
				result.setValid(false);
			} else {
				//validate required for bool questions (type 60)
				if (question.getQuestionTypeID() == QType.BOOLEAN) {
					// For BOOLEAN questions only a Boolean false fails; a value of another type
					// passes without checks.
					if (answerValue instanceof Boolean) {
						Boolean valueBool = (Boolean) answerValue;
						if (!valueBool) {
							result.setValid(false);
							result.setErrorMessage(ctx.getString(R.string.answer_all_required_questions));
						}
					}
				} else {
					// validate required on empty string values
					if (TextUtils.isEmpty(answerValue.toString())) {
						result.setValid(false);
						result.setErrorMessage(ctx.getString(R.string.answer_all_required_questions));
					}
				}
			}
		} 
		return result;
	}


}
