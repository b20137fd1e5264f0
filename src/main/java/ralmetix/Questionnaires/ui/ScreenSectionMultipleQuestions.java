/*
 * Shows one section of a questionnaire as a grid where each Item is a row and each Question in the
 * group is a column, and returns the edited answers to the screen that started it. onCreate reads
 * questions, items and any earlier answers from the Intent, builds one QuestionPropertiesWithID
 * per question and one ItemWithMultipleValues per item, and fills each row's slot i from the
 * answers to question i. The header is built from the question titles, with extra last-measurement
 * columns placed by a stored preference, and SectionItemsMultipleValuesAdapter draws the rows.
 * Every exit path (next, previous, summary save or cancel, question map) goes through
 * computeAnswers, which turns the adapter's rows back into one QuestionItemAnswers per question
 * and attaches them to the result Intent along with the starting extras. The static flags and
 * skippedColumns are reset by each onCreate and by each header rebuild, so they hold the values of
 * the most recent instance.
 */
package ralmetix.Questionnaires.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Questionnaires.GlobalVariables;
import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionPropertiesWithID;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.SimpleGestureDetector;
import ralmetix.Questionnaires.SimpleSwipeInterface;
import ralmetix.Questionnaires.adapters.SectionItemsMultipleValuesAdapter;
import ralmetix.Questionnaires.model.Answer;
import ralmetix.Questionnaires.model.Item;
import ralmetix.Questionnaires.model.ItemWithMultipleValues;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.Question;
import ralmetix.Questionnaires.model.QuestionItemAnswers;
import ralmetix.Questionnaires.widgets.CustomTitleView;
import ralmetix.Questionnaires.widgets.SectionItemMultipleQuestionsHeaderView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

public class ScreenSectionMultipleQuestions extends BaseConnectionIndicatorListActivity implements SimpleSwipeInterface {

    /**
     * Keys for the Intent extras the caller supplies: the Question and Item parcelable arrays, the
     * earlier QuestionItemAnswers, and this question's index within its section.
     */
    public static final String EXTRA_QUESTIONS = "ralmetix.fieldservice.extra.questions";
    public static final String EXTRA_ITEMS = "ralmetix.fieldservice.extra.items";
    public static final String EXTRA_QUESTION_ANSWERS = "ralmetix.fieldservice.extra.questionanswers";
    public static final String EXTRA_CURRENT_POSITION_WITHIN_SECTION = "ralmetix.fieldservice.extra.current_position_in_section";

    /**
     * Key under which the array built by computeAnswers is returned to the caller in every result
     * that carries answers.
     */
    public static final String RETURN_EXTRA_ANSWERS = "ralmetix.fieldservice.extra.returnanswers";
    public static final String EXTRA_SECTION_POSITION = "ralmetix.fieldservice.extra.sectionposition";
    public static final String EXTRA_SECTION_NAME = "ralmetix.fieldservice.extra.sectionname";
    public static final String EXTRA_SURVEY_TITLE = "EXTRA_SURVEY_TITLE";
    /**
     * Request code for the question map screen; onActivityResult acts only on results that carry
     * this code.
     */
    public static final int REQUEST_SHOW_QUESTIONNAIRE_MAP = 55;

    private ViewGroup rootView;
    /**
     * Index within the section, or -1 when the extra is absent; together with
     * currentSectionPosition it decides whether going back asks to leave the questionnaire.
     */
    private int positionWithinSection;
    private String surveyTitle;
    private CustomTitleView customTitleView;
    /**
     * Section number from the extras, shown before the section name and compared with 1 to detect
     * the first section; it is 0 when the extra is missing.
     */
    private int currentSectionPosition;
    private LinearLayout editButtonRow;
    private LinearLayout questionTitleLayout;

    private LinearLayout buttonRow;

    /**
     * Id passed to showDialog, matched in onCreateDialog and released with removeDialog.
     */
    public static final int EXIT_QUESTIONNAIRE_DIALOG_ID = 99;

    /**
     * Static flags set in onCreate from merchInfo and read in onPrepareOptionsMenu to show or hide
     * the promotion and last-measurement menu entries.
     */
    public static boolean hasPromotion = false;
    public static boolean hasLastMeasurement = false;

    private SimpleGestureDetector detector;

    private Question[] groupQuestions;
    private Item[] items;

    /**
     * Distinct question ids that have last-measurement info, used to insert extra header columns
     * and passed to the adapter; null when there is no such info.
     */
    public List<UUID> qTitlesIDs = null;
    private List<String> questionNamesList = null;
    /**
     * Header column indexes that hold a measurement title rather than a question; a new list is
     * assigned on every sortQuestionNames call.
     */
    public static List<Integer> skippedColumns = null;

    /**
     * Stays null unless the optional merchandizing extra is present with at least one element.
     */
    MerchandizingInfo[] merchInfo;

    /**
     * One entry per question, in the same order as groupQuestions, so index i describes column i
     * of every row.
     */
    private QuestionPropertiesWithID[] questionProperties;
    private QuestionItemAnswers[] questionAnswers;

    /**
     * One row per Item in the order the items arrived; the adapter works on this same Vector.
     */
    Vector<ItemWithMultipleValues> valuedItems;

    SectionItemsMultipleValuesAdapter cAdapter;

    /**
     * Routes titles to the custom title view; a call made before customTitleView is assigned is
     * dropped, so the survey title is set only after the view lookup in onCreate.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (customTitleView != null) {
            customTitleView.setTitle(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored language is applied before setContentView so the layout and strings inflate
        // in that locale; a missing or empty preference keeps the device locale.
        String selectedLocale = PreferenceHelper.getPreferenceStringValue(this.getApplicationContext(), "language");
        if (selectedLocale != null && !selectedLocale.equalsIgnoreCase("")) {
            Configuration newCFG = new Configuration();
            newCFG.locale = new Locale(selectedLocale);
            this.getApplicationContext().getResources().updateConfiguration(newCFG, null);

        }
        setContentView(R.layout.section_multiple_questions_screen);

        // setListView must run before the adapter is attached further down, because it assigns
        // listView.
        setUpToolbar();
        setListView();

        rootView = (ViewGroup) findViewById(android.R.id.content).getRootView();
        customTitleView = (CustomTitleView) findViewById(R.id.customTitle);

        // The same customTitleView is unregistered in onDestroy, so the two calls stay paired.
        QuestionnaireHelper.registerOfflineListener(customTitleView);
        // start phone info service
        QuestionnaireHelper.initializePhoneInfoCollector(getApplicationContext()).startListening();

        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        editButtonRow = (LinearLayout) findViewById(R.id.editButtonsRow);
        buttonRow = (LinearLayout) findViewById(R.id.buttonsRow);

        Chronometer chrono = (Chronometer) findViewById(R.id.chronoCurrentQuestion);
        // The base is moved back by the time already spent on the questionnaire, so the clock
        // continues from there rather than starting at zero; with 90000 ms (the unit of
        // elapsedRealtime) it starts at 01:30.
        chrono.setBase(SystemClock.elapsedRealtime() - QnAManager.questionnaireDuration);

        // The extra arrives as a Parcelable[], so its elements are copied into a typed
        // MerchandizingInfo array instead of casting the array itself.
        if (getIntent().hasExtra("ralmetix.fieldservice.extra.limited.merchandizing.info")) {
            Parcelable[] temp = getIntent()
                    .getParcelableArrayExtra("ralmetix.fieldservice.extra.limited.merchandizing.info");
            if (temp != null && temp.length > 0) {
                merchInfo = new MerchandizingInfo[temp.length];
                System.arraycopy(temp, 0, merchInfo, 0, temp.length);
            }
        }

        // Both checks read merchInfo and must run after it is filled; each returns false when
        // merchInfo is null.
        hasLastMeasurement = checkLastMeasument();
        hasPromotion = checkPromotion();

        // <editor-fold defaultstate="collapsed" desc="Setting Questions,
        // Answers and Items">
        Parcelable[] tempQuestions = getIntent().getParcelableArrayExtra(EXTRA_QUESTIONS);
        positionWithinSection = getIntent().getIntExtra(EXTRA_CURRENT_POSITION_WITHIN_SECTION, -1);
        // EXTRA_QUESTIONS and EXTRA_ITEMS are required: the loops below read groupQuestions.length
        // and items.length with no null check.
        if (tempQuestions != null) {
            groupQuestions = new Question[tempQuestions.length];
            System.arraycopy(tempQuestions, 0, groupQuestions, 0, tempQuestions.length);
        }

        Parcelable[] temp = getIntent().getParcelableArrayExtra(EXTRA_ITEMS);
        if (temp != null) {
            items = new Item[temp.length];
            System.arraycopy(temp, 0, items, 0, temp.length);
        }

        // Earlier answers are optional; when absent, questionAnswers stays null and every row
        // starts empty.
        Parcelable[] questionAnswersTemp = getIntent().getParcelableArrayExtra(EXTRA_QUESTION_ANSWERS);
        if (questionAnswersTemp != null) {
            questionAnswers = new QuestionItemAnswers[questionAnswersTemp.length];
            System.arraycopy(questionAnswersTemp, 0, questionAnswers, 0, questionAnswersTemp.length);
        }

        if (getIntent().hasExtra(EXTRA_SURVEY_TITLE)) {
            surveyTitle = getIntent().getStringExtra(EXTRA_SURVEY_TITLE);
            if (!TextUtils.isEmpty(surveyTitle)) {
                setTitle(surveyTitle);
            }
        }

        // getInt returns 0 when the extra is absent.
        currentSectionPosition = getIntent().getExtras().getInt(EXTRA_SECTION_POSITION);

        // The extra present and true shows the summary-edit buttons; present but false leaves both
        // rows as the layout declares them; absent shows the normal navigation row.
        if (getIntent().hasExtra("EXTRA_IS_SUMMARY_EDIT")) {
            if (getIntent().getExtras().getBoolean("EXTRA_IS_SUMMARY_EDIT")) {
                editButtonRow.setVisibility(View.VISIBLE);
                buttonRow.setVisibility(View.GONE);
            }
        } else {
            editButtonRow.setVisibility(View.GONE);
            buttonRow.setVisibility(View.VISIBLE);
        }

        TextView sectioName = (TextView) findViewById(R.id.sectionTitle);
        // Produces a heading such as "3. Shelf" from the section number and the section name
        // extra.
        sectioName.setText(String.valueOf(currentSectionPosition) + ". "
                + getIntent().getStringExtra(EXTRA_SECTION_NAME));

        // </editor-fold>

        valuedItems = new Vector<ItemWithMultipleValues>();

        // <editor-fold defaultstate="collapsed" desc="Adding Values in
        // ItemWithMultipleValues Vector">
        questionProperties = new QuestionPropertiesWithID[groupQuestions.length];
        // MULTIPLE questions get their optional answers and the multiple-answer flag; TOP_3 and
        // TOP_5 get a fixed N of 3 or 5; every other type takes getTopN from the question itself.
        for (int i = 0; i < groupQuestions.length; i++) {
            questionProperties[i] = new QuestionPropertiesWithID(groupQuestions[i].getQuestionTypeID(), null,
                    groupQuestions[i]);
            switch (questionProperties[i].getQuestionType()) {

                case QType.MULTIPLE:
                    // getting optional answers values
                    if (groupQuestions[i].getAcceptsMultipleAnswers()) {
                        questionProperties[i].setAcceptsMultiple(true);
                    }
                    questionProperties[i].setPossibleValues(groupQuestions[i].getOptionalAnswers());
                    break;
                case QType.TOP_3:
                    questionProperties[i].setTopN(3);
                    break;
                case QType.TOP_5:
                    questionProperties[i].setTopN(5);
                    break;
                default:
                    questionProperties[i].setTopN(groupQuestions[i].getTopN());
                    break;
            }
        }
        // </editor-fold>

        for (int k = 0; k < items.length; k++) {
            // Each row gets one slot per question; a slot is filled only when an earlier answer
            // matches both that question's id and this item's id.
            Item item = items[k];
            ItemWithMultipleValues valuedItem = new ItemWithMultipleValues(questionProperties.length, item.getiD(),
                    item.getText());

            if (questionAnswers != null) {
                for (int i = 0; i < groupQuestions.length; i++) {
                    Question question = groupQuestions[i];
                    question.getiD();
                    for (int j = 0; j < questionAnswers.length; j++) {
                        QuestionItemAnswers questionItemAnswers = questionAnswers[j];
                        // Ids are compared as strings ignoring case, so the same UUID held in
                        // different objects or letter cases still matches; null entries in the
                        // answers array are skipped.
                        if (questionItemAnswers != null && questionItemAnswers.getQuestionID().toString()
                                .equalsIgnoreCase(question.getiD().toString())) {
                            Answer[] answers = questionItemAnswers.getAnswers();
                            for (int z = 0; z < answers.length; z++) {
                                Answer answer = answers[z];

                                if (answer.getItemID().toString().equalsIgnoreCase(item.getiD().toString())) {
                                    // The value stored depends on the question type: a String for
                                    // TEXT, the numeric value for NUMBER and the TOP types, the
                                    // option id array for MULTIPLE, a Date for the date and time
                                    // types and a Boolean for BOOLEAN. computeBasicQuestionsAnswer
                                    // casts the slots back to these same types, and types not
                                    // listed leave the slot unset.
                                    switch (question.getQuestionTypeID()) {
                                        case QType.TEXT:
                                            valuedItem.setValueAt(answer.getTextValue(), i);
                                            break;
                                        case QType.NUMBER:
                                            valuedItem.setValueAt(answer.getNumericValue(), i);
                                            break;
                                        case QType.TOP_3:
                                            valuedItem.setValueAt(answer.getNumericValue(), i);
                                            break;
                                        case QType.TOP_5:
                                            valuedItem.setValueAt(answer.getNumericValue(), i);
                                            break;
                                        case QType.TOP_N:
                                            valuedItem.setValueAt(answer.getNumericValue(), i);
                                            break;
                                        case QType.MULTIPLE:
                                            valuedItem.setValueAt(answer.getOptionalAnswersIDs(), i);
                                            break;
                                        case QType.DATE:
                                            valuedItem.setValueAt(answer.getDateValue(), i);
                                            break;
                                        case QType.DATE_TIME:
                                            valuedItem.setValueAt(answer.getDateValue(), i);
                                            break;
                                        case QType.TIME:
                                            valuedItem.setValueAt(answer.getDateValue(), i);
                                            break;
                                        case QType.BOOLEAN:
                                            valuedItem.setValueAt(answer.getBooleanValue(), i);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Rows are added in the order of items, so adapter row k is items[k].
            valuedItems.add(valuedItem);

        }

        // Titles follow question order, so title i names column i before any measurement columns
        // are inserted.
        questionNamesList = new ArrayList<String>();
        for (int i = 0; i < groupQuestions.length; i++) {
            questionNamesList.add(groupQuestions[i].getTitle());
        }

        // Gathers each last-measurement question id once; containsID drops duplicates, so two
        // last-measurement entries for the same question add one id and one extra column.
        if (hasLastMeasurement) {
            qTitlesIDs = new ArrayList<UUID>();
            for (int i = 0; i < merchInfo.length; i++) {
                if (merchInfo[i].getType() == MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT && !containsID(merchInfo[i].getQuestionID())) {
                    qTitlesIDs.add(merchInfo[i].getQuestionID());
                }
            }
        } else {
            qTitlesIDs = null;
        }

        // The stored spot picks where measurement columns go: 0 places each one left of its
        // question, 1 to its right, 2 at the end.
        String[] questionNames = sortQuestionNames(PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(),
                "last_measurement_spot"));
        chrono.start();

        questionTitleLayout = (LinearLayout) findViewById(R.id.questionTitlePlaceHolder);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The header gets the possibly longer title array, which can hold more columns than there
        // are questions.
        questionTitleLayout.addView(new SectionItemMultipleQuestionsHeaderView(ScreenSectionMultipleQuestions.this,
                questionNames), layoutParams);

        // The adapter variant that also receives merchInfo and qTitlesIDs is used only when
        // merchandizing data arrived.
        if (merchInfo != null) {
            cAdapter = new SectionItemsMultipleValuesAdapter(ScreenSectionMultipleQuestions.this, valuedItems,
                    questionProperties, merchInfo, qTitlesIDs);
        } else {
            cAdapter = new SectionItemsMultipleValuesAdapter(ScreenSectionMultipleQuestions.this, valuedItems,
                    questionProperties);
        }

        listView.setAdapter(cAdapter);

        try {

            // The detector reports swipes back to this activity through onSwipe.
            detector = new SimpleGestureDetector(this, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every touch is given to the swipe detector before normal dispatch, so a swipe is seen even
     * when it starts over list rows that consume the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        this.detector.onTouchEvent(event);

        return super.dispatchTouchEvent(event);
    }

    /**
     * Linear scan comparing ids as strings ignoring case; returns false for a null id, a null
     * entry, or a null or empty qTitlesIDs.
     */
    private boolean containsID(UUID qID) {

        if (qTitlesIDs != null && qTitlesIDs.size() > 0) {
            for (UUID tItem : qTitlesIDs) {
                if (qID != null && tItem != null && tItem.toString().equalsIgnoreCase(qID.toString())) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Builds the header titles and records in skippedColumns which columns hold measurement
     * titles. With questions A, B, C and a measurement for B, spot 0 gives [mB, ... ] as [A, mB,
     * B, C] with skipped [1], spot 1 gives [A, B, mB, C] with skipped [2], and spot 2 gives [A, B,
     * C, mB] with skipped [3].
     */
    private String[] sortQuestionNames(int preference) {
        String[] questionNamesArray = null;

        // A fresh list replaces the static one, so readers of skippedColumns see only the columns
        // of the latest header.
        skippedColumns = new ArrayList<Integer>();
        skippedColumns.clear();

        if (!hasLastMeasurement) {
            questionNamesArray = questionNamesList.toArray(new String[questionNamesList.size()]);
        } else {
            // One slot per question plus one per distinct measurement question; for 3 questions
            // and 1 measurement the array has 4 entries.
            questionNamesArray = new String[questionNamesList.size()
                    + (qTitlesIDs != null ? qTitlesIDs.size() : 0)];
            switch (preference) {
                case 0: // Add measurement to the left
                    int i = 0;
                    int j = 0;
                    // j runs ahead of i by the number of measurement columns inserted so far, and
                    // the measurement title is written before its question's title.
                    while (i < groupQuestions.length) {
                        if (containsID(groupQuestions[i].getiD())) {
                            skippedColumns.add(j);
                            questionNamesArray[j++] = getMerchTitle(groupQuestions[i].getiD());

                        }
                        questionNamesArray[j++] = questionNamesList.get(i++);

                    }
                    break;

                case 1: // Add measurement to the right
                    i = 0;
                    j = 0;
                    while (i < groupQuestions.length) {
                        questionNamesArray[j++] = questionNamesList.get(i++);
                        // i was already advanced when the title was copied, so i - 1 is the
                        // question just written.
                        if (containsID(groupQuestions[i - 1].getiD())) {
                            questionNamesArray[j] = getMerchTitle(groupQuestions[i - 1].getiD());
                            skippedColumns.add(j);
                            j++;
                        }
                    }
                    break;

                case 2: // Add measurement at the end of list

                    // Measurement titles are collected in question order and then appended after
                    // all question titles; this needs every id in qTitlesIDs to belong to a
                    // question of this group, so that merchTitles is as long as qTitlesIDs.
                    List<String> merchTitles = new ArrayList<String>();
                    merchTitles.clear();

                    i = 0;
                    while (i < groupQuestions.length) {
                        questionNamesArray[i] = questionNamesList.get(i);
                        if (containsID(groupQuestions[i].getiD())) {
                            merchTitles.add(getMerchTitle(groupQuestions[i].getiD()));
                        }
                        i++;
                    }
                    if (qTitlesIDs != null) {
                        for (j = 0; j < qTitlesIDs.size(); j++) {
                            questionNamesArray[j + groupQuestions.length] = merchTitles.get(j);
                            skippedColumns.add(j + groupQuestions.length);
                        }
                    }

                    break;
            }

        }

        return questionNamesArray;
    }

    /**
     * Returns the label of the first merchandizing entry whose question id matches, whatever its
     * type, or an empty string when none matches or merchInfo is null.
     */
    private String getMerchTitle(UUID qID) {
        if (merchInfo != null) {
            for (MerchandizingInfo temp : merchInfo) {
                if (temp.getQuestionID() != null && temp.getQuestionID().toString().equalsIgnoreCase(qID.toString())) {
                    return temp.getLabel();
                }
            }
        }
        return "";
    }

    /**
     * True when at least one entry is of promotion type and has a non-empty value; entries with a
     * null type or value are skipped.
     */
    private boolean checkPromotion() {
        if (merchInfo != null) {
            for (int i = 0; i < merchInfo.length; i++) {
                if (merchInfo[i].getType() != null && merchInfo[i].getValue() != null
                        && merchInfo[i].getType() == MerchandizingInfo.TYPE_VALUE_PROMOTION && !merchInfo[i].getValue().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test as checkPromotion but for last-measurement entries; note that qTitlesIDs later
     * collects last-measurement ids without checking their values.
     */
    private boolean checkLastMeasument() {
        if (merchInfo != null) {
            for (int i = 0; i < merchInfo.length; i++) {
                if (merchInfo[i].getType() != null && merchInfo[i].getValue() != null
                        && merchInfo[i].getType() == MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT && !merchInfo[i].getValue().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The adapter is notified on both sides of the superclass call so rows are redrawn for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // forces the re rendering of the items, will call getView()
        cAdapter.notifyDataSetChanged();

        super.onConfigurationChanged(newConfig);

        cAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // The orientation setting is applied each time the screen returns to the foreground,
        // before the superclass resume runs.
        QuestionnaireHelper.setOrientation(this);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(getApplicationContext());
        inflater.inflate(R.menu.menu_formquestion, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // In summary-edit mode, cancelling the poll and jumping through the question map are
            // hidden.
            if (getIntent().getBooleanExtra("EXTRA_IS_SUMMARY_EDIT", false)) {
                menu.findItem(R.id.mnu_cancelPoll).setVisible(false);
                menu.findItem(R.id.mnu_select_question).setVisible(false);
            }

            menu.findItem(R.id.mnu_delete_photo).setVisible(false);

            if (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "showPromotion")) {
                menu.findItem(R.id.mnu_promo_notification).setVisible(true);
            } else {
                menu.findItem(R.id.mnu_promo_notification).setVisible(false);
            }
            // This check runs after the one above and sets the final visibility: the promotion
            // entry shows only when a promotion exists and the showPromotion preference is on.
            if (ScreenSectionMultipleQuestions.hasPromotion
                    && PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "showPromotion")) {
                menu.findItem(R.id.mnu_promo_notification).setVisible(true);
            } else {
                menu.findItem(R.id.mnu_promo_notification).setVisible(false);
            }

            if (ScreenSectionMultipleQuestions.hasLastMeasurement) {
                menu.findItem(R.id.mnu_last_measure_position).setVisible(true);
            } else {
                menu.findItem(R.id.mnu_last_measure_position).setVisible(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu id handled here reports true; other ids go to the superclass.
        boolean handled = true;
        if (item.getItemId() == R.id.mnu_cancelPoll) {
            showDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
        } else if (item.getItemId() == R.id.mnu_select_question) {
            showQuestionsMap();
        } else if (item.getItemId() == R.id.mnu_notifications) {
            QnAManager.getSubmitListener(getApplicationContext()).onMenuClick(item.getItemId());
        } else if (item.getItemId() == R.id.mnu_save_and_exit) {
            // Save and exit returns only a result code; no answers are attached to this result.
            setResult(ScreenQuestionnaireManager.RESULT_CODE_SAVE_AND_EXIT);
            finish();
        } else if (item.getItemId() == R.id.mnu_changeOrientation) {
            QuestionnaireHelper.showAndSetOrientation(this);
        } else if (item.getItemId() == R.id.mnu_promo_notification) {
            showPromoSettings();
        } else if (item.getItemId() == R.id.mnu_last_measure_position) {
            showLastMeasureSettings();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * This checks if returned result should end the activity or not.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the question map returns RESULT_OK, the current answers are forwarded with
        // RESULT_QUESTION_SELECTED and this screen closes; any other result leaves the screen
        // open.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHOW_QUESTIONNAIRE_MAP) {
            if (resultCode == RESULT_OK) {
                // All extras of the starting Intent are copied into the reply, so the caller gets
                // back the questions, items and positions it sent.
                data.putExtras(getIntent());
                data.putExtra(RETURN_EXTRA_ANSWERS, computeAnswers());
                // The closing time is sent as epoch milliseconds taken from
                // GlobalVariables.GetCurrentDBTime.
                data.putExtra("closingDate", GlobalVariables.GetCurrentDBTime().getTime());

                setResult(ScreenQuestionnaireMap.RESULT_QUESTION_SELECTED, data);
                finish();
            }
        }
    }

    /**
     * Only the exit id produces a dialog; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;
        switch (id) {

            case EXIT_QUESTIONNAIRE_DIALOG_ID:
                builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.DIALOG_EXIT_QUESTIONNAIRE_TITLE)
                        .setMessage(R.string.DIALOG_EXIT_QUESTIONNAIRE_PROMPT);
                builder.setPositiveButton(android.R.string.ok, exitDialogClickListener)
                        .setNegativeButton(android.R.string.cancel, exitDialogClickListener);
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    /**
     * Lets the user pick the promotion spot; the current choice is pre-checked from
     * promotion_spot, the new one is stored, and the rows are redrawn.
     */
    private void showPromoSettings() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setIcon(android.R.drawable.ic_dialog_alert);
        builderSingle.setTitle(getString(R.string.PREFERENCE_PROMOTION_CATEGORY));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.PROMOTION_BACKGROUND));
        arrayAdapter.add(getString(R.string.PROMOTION_RIGHT));

        builderSingle.setSingleChoiceItems(arrayAdapter,
                PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(),
                        "promotion_spot"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is stored as a string and read back with
                        // getPreferenceIntegerValue.
                        PreferenceHelper.editPreference(getApplicationContext(),
                                "promotion_spot", "" + which);
                        cAdapter.notifyDataSetChanged();
                        dialog.cancel();
                    }
                });

        builderSingle.show();
    }

    /**
     * The three options are added in the order 0 left, 1 right, 2 end, matching the cases in
     * sortQuestionNames.
     */
    private void showLastMeasureSettings() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setIcon(android.R.drawable.ic_dialog_alert);
        builderSingle.setTitle(getString(R.string.PREFERENCE_LAST_MEASUREMENT_CATEGORY));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.LAST_MEASURE_LEFT));
        arrayAdapter.add(getString(R.string.LAST_MEASURE_RIGHT));
        arrayAdapter.add(getString(R.string.LAST_MEASURE_END));

        builderSingle.setSingleChoiceItems(arrayAdapter,
                PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(),
                        "last_measurement_spot"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceHelper.editPreference(getApplicationContext(),
                                "last_measurement_spot", "" + which);
                        // The header and skippedColumns are rebuilt from the new spot; the old
                        // header view is removed first so only one header is shown.
                        String[] questionNames = sortQuestionNames(PreferenceHelper.getPreferenceIntegerValue(
                                getApplicationContext(), "last_measurement_spot"));
                        questionTitleLayout.removeAllViews();

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        questionTitleLayout.addView(
                                new SectionItemMultipleQuestionsHeaderView(ScreenSectionMultipleQuestions.this,
                                        questionNames), layoutParams);
                        cAdapter.notifyDataSetChanged();
                        dialog.cancel();
                    }
                });

        builderSingle.show();
    }

    /**
     * Opens the question map; its reply is handled in onActivityResult under
     * REQUEST_SHOW_QUESTIONNAIRE_MAP.
     */
    private void showQuestionsMap() {
        try {
            Intent qMapIntent = new Intent(ScreenSectionMultipleQuestions.this, ScreenQuestionnaireMap.class);
            startActivityForResult(qMapIntent, REQUEST_SHOW_QUESTIONNAIRE_MAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every navigation button ends here: the answers are computed from the adapter at this moment
     * and returned with the starting extras and a closing time.
     */
    private void setResultAndFinish(int result, Intent dataReturn) {

        dataReturn.putExtras(getIntent());
        dataReturn.putExtra(RETURN_EXTRA_ANSWERS, computeAnswers());
        dataReturn.putExtra("closingDate", GlobalVariables.GetCurrentDBTime().getTime());

        setResult(result, dataReturn);
        finish();
    }

    public void goToPreviousQuestion(View v) {
        // on the first question of the first section, ask before leaving the questionnaire
        if (currentSectionPosition == 1 && positionWithinSection == 0) {
            showDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
        } else {
            Intent data = new Intent();
            // The answers are still attached.
            setResultAndFinish(RESULT_CANCELED, data);
        }
    }

    /**
     * Moving forward returns RESULT_OK with the current answers.
     */
    public void submitAnswers(View v) {
        Intent data = new Intent();
        setResultAndFinish(RESULT_OK, data);
    }

    /**
     * Assigns the inherited listView that onCreate later gives its adapter.
     */
    @Override
    protected void setListView() {
        listView = (ListView) findViewById(R.id.listview);

    }

    /**
     * Saving a summary edit returns the answers under RESULT_CODE_SUMMARY_EDIT.
     */
    public void saveEdit(View v) {
        Intent data = new Intent();
        setResultAndFinish(ScreenQuestionnaireManager.RESULT_CODE_SUMMARY_EDIT, data);
    }

    /**
     * Cancelling a summary edit still attaches the answers, but under RESULT_CODE_CANCEL_SUM_EDIT.
     */
    public void cancelEdit(View v) {
        Intent data = new Intent();
        setResultAndFinish(ScreenQuestionnaireManager.RESULT_CODE_CANCEL_SUM_EDIT, data);
    }

    /**
     * A visible edit row means summary-edit mode, where back cancels the edit; otherwise back acts
     * like the previous button.
     */
    @Override
    public void onBackPressed() {
        if (editButtonRow.getVisibility() == View.VISIBLE) {
            cancelEdit(null);
        } else {
            goToPreviousQuestion(null);
        }
    }

    /**
     * OK returns result code 1 with an empty Intent and no answers; both buttons remove the dialog
     * so the next showDialog builds a new one.
     */
    DialogInterface.OnClickListener exitDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent data = new Intent();
                    setResult(1, data);
                    finish();
                    removeDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    removeDialog(EXIT_QUESTIONNAIRE_DIALOG_ID);
                    break;
            }

        }
    };

    /**
     * Builds one QuestionItemAnswers per question, in groupQuestions order, from the rows
     * currently held by the list's adapter.
     */
    private QuestionItemAnswers[] computeAnswers() {
        SectionItemsMultipleValuesAdapter adapter = (SectionItemsMultipleValuesAdapter) getListAdapter();
        int i, itemsCount = adapter.getCount();

        Vector<ItemWithMultipleValues> items = new Vector<ItemWithMultipleValues>();
        for (i = 0; i < itemsCount; i++) {
            items.add(adapter.getItem(i));
        }

        QuestionItemAnswers[] questionsAnswers = new QuestionItemAnswers[groupQuestions.length];

        for (i = 0; i < groupQuestions.length; i++) {
            QuestionItemAnswers answer = new QuestionItemAnswers();
            answer.setQuestionID(groupQuestions[i].getiD());
            // A zero-length array is passed to toArray only for its type; toArray allocates an
            // Answer array of the right size.
            Answer[] answers = new Answer[0];

            answer.setAnswers(computeBasicQuestionsAnswer(groupQuestions[i].getiD(),
                    groupQuestions[i].getQuestionTypeID(), items, i).toArray(answers));
            questionsAnswers[i] = answer;

        }

        return questionsAnswers;
    }

    /**
     * Makes one Answer per row for the question at questionPosition; rows whose slot is empty are
     * skipped with continue, so with 5 items and 2 filled slots the list has 2 entries.
     */
    private List<Answer> computeBasicQuestionsAnswer(UUID questionID, int questionType,
                                                     List<ItemWithMultipleValues> items, int questionPosition) {
        List<Answer> answers = new Vector<Answer>();

        for (ItemWithMultipleValues itemWithMultipleValues : items) {
            Answer ans = new Answer();
            ans.setQuestionID(questionID);
            ans.setItemID(itemWithMultipleValues.getiD());

            switch (questionType) {
                case QType.TEXT:
                    String tempTextValue = (String) itemWithMultipleValues.getValueAt(questionPosition);
                    if (tempTextValue == null || tempTextValue.equalsIgnoreCase("")) {
                        continue;
                    }
                    ans.setTextValue(tempTextValue);
                    break;

                case QType.NUMBER:
                case QType.TOP_3:
                case QType.TOP_5:
                case QType.TOP_N:
                    // String.valueOf turns a null slot into the text "null", which the check below
                    // catches; it never returns null itself.
                    String numericValue = String.valueOf(itemWithMultipleValues.getValueAt(questionPosition));
                    if (numericValue == null || numericValue.equalsIgnoreCase("null")) {
                        ans.setNumericValue(null);
                        continue;
                    }
                    try {
                        // If parsing fails the error is printed and the Answer is still added,
                        // with no numeric value set.
                        ans.setNumericValue(Double.valueOf(numericValue));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case QType.MULTIPLE:
                    // A MULTIPLE slot may hold an option id array or a single option id; a single
                    // id is wrapped in a one-element array and anything else is skipped.
                    if (itemWithMultipleValues.getValueAt(questionPosition) != null
                            && itemWithMultipleValues.getValueAt(questionPosition) instanceof UUID[]) {
                        ans.setOptionalAnswersIDs((UUID[]) itemWithMultipleValues
                                .getValueAt(questionPosition));
                    } else if (itemWithMultipleValues.getValueAt(questionPosition) != null
                            && itemWithMultipleValues.getValueAt(questionPosition) instanceof UUID) {
                        UUID[] answ = {(UUID) itemWithMultipleValues.getValueAt(questionPosition)};
                        if (answ[0] == null) {
                            continue;
                        }
                        ans.setOptionalAnswersIDs(answ);
                    } else {
                        continue;
                    }
                    break;

                case QType.DATE:
                case QType.DATE_TIME:
                case QType.TIME:
                    Date dateValue = (Date) itemWithMultipleValues.getValueAt(questionPosition);
                    if (dateValue == null) {
                        continue;
                    } else {
                        // The date is passed through QnAManager.computeDateAnswer with the
                        // question type before it is stored.
                        Date dateAnswer = QnAManager.computeDateAnswer(dateValue, questionType);
                        ans.setDateValue(dateAnswer);
                    }
                    break;

                case QType.BOOLEAN:

                    Boolean tempValue = (Boolean) itemWithMultipleValues.getValueAt(questionPosition);
                    if (tempValue == null) {
                        continue;
                    }
                    // A false value is stored as null, so only true is saved as a boolean, yet the
                    // Answer for that item is still added.
                    if (!tempValue) {
                        ans.setBooleanValue(null);
                    } else {
                        ans.setBooleanValue(tempValue);
                    }
                    break;

                // Unlisted types still produce an Answer carrying only the question and item ids.
                default:
                    break;
            }

            answers.add(ans);
        }
        return answers;
    }

    /**
     * Drops references to data, views and the listener; each cleanup block has its own catch so a
     * failure in one does not stop the rest.
     */
    @Override
    protected void onDestroy() {
        try {
            if (valuedItems != null && valuedItems.size() > 0) {
                valuedItems.clear();
            }

            valuedItems = null;

            items = null;
            groupQuestions = null;
            questionProperties = null;
            questionAnswers = null;

            editButtonRow = null;
            buttonRow = null;

            exitDialogClickListener = null;

            listView.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Clearing the drawable callbacks and backgrounds detaches the button backgrounds from
        // their views.
        try {
            // unbinding drawables for buttons
            if (((Button) findViewById(R.id.btnNextQuestion)).getBackground() != null) {
                ((Button) findViewById(R.id.btnNextQuestion)).getBackground().setCallback(null);
                ((Button) findViewById(R.id.btnNextQuestion)).setBackgroundDrawable(null);
            }
            if (((Button) findViewById(R.id.btnPreviousQuestion)).getBackground() != null) {
                ((Button) findViewById(R.id.btnPreviousQuestion)).getBackground().setCallback(null);
                ((Button) findViewById(R.id.btnPreviousQuestion)).setBackgroundDrawable(null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // unregister the offline listener
        QuestionnaireHelper.unregisterOfflineListener(customTitleView);

        // release the title view and the root view
        if (customTitleView != null) {
            customTitleView = null;
        }
        // The root view's children are removed before the reference is dropped.
        if (rootView != null) {
            rootView.removeAllViews();
            rootView = null;
        }

        System.gc();
        super.onDestroy();
    }

    /**
     * Swipes act only when the swipeOnQuestion preference is on: a right swipe goes back and a
     * left swipe submits the answers.
     */
    @Override
    public void onSwipe(int direction) {
        switch (direction) {
            case SimpleGestureDetector.SWIPE_RIGHT:
                if (PreferenceHelper.getPreferenceBooleanValue(ScreenSectionMultipleQuestions.this.getApplicationContext(),
                        "swipeOnQuestion")) {
                    goToPreviousQuestion(null);
                }
                break;
            case SimpleGestureDetector.SWIPE_LEFT:
                if (PreferenceHelper.getPreferenceBooleanValue(ScreenSectionMultipleQuestions.this.getApplicationContext(),
                        "swipeOnQuestion")) {
                    submitAnswers(null);
                }
                break;

        }

    }

    /**
     * Double taps are reported by the detector but ignored here.
     */
    @Override
    public void onDoubleTap() {

    }

}
