/*
 * Holds string key names for questionnaire and merchandising settings. Because they are static
 * final String constants, the compiler inlines them into callers, so changing a value means
 * recompiling every class that uses it.
 */
package ralmetix.Questionnaires;

public class Preferences {
    public static final String PREFERENCES_SHOW_MERCHANDIZING_INFO = "showPromotion";
    public static final String PREFERENCES_SHOW_LASTMESUREMENTS = "showLastMeasurement";

    public static final String PREFERENCE_APPLICATION_FOLDER = "aldabex_application_folder";
    public static final String PREFERENCE_PROMOTION_SETTINGS = "promotion_spot";
    public static final String PREFERENCE_LAST_MEASUREMENT_POSITION = "last_measurement_spot";

    /**
     * This group covers survey flow: swiping, editing answers, the submit and summary screens, the
     * history count and the answer-set password.
     */
    public static final String PREFERENCE_SWIPE_ON_QUESTION = "swipeOnQuestion";
    public static final String PREFERENCE_ALLOW_EDIT_ANSWER = "allowEditAnswers";
    public static final String PREFERENCE_SHOW_SURVEY_SUBMIT_PAGE = "showSubmitSurveyScreen";
    public static final String PREFERENCE_SHOW_SURVEY_SUMMARY = "showSurveySummary";
    public static final String PREFERENCE_ANSWERSET_COUNT = "answersetHistoryCount";
    public static final String PREFERENCE_ANSWERSET_PASSWORD = "answerSetPassword";

}
