/*
 * Shows one work-order task's details and lets the user answer it with a questionnaire. onCreate
 * reads the task and a view-only flag from the launching intent and fills the header views. It
 * then starts GetTicketInfo, which loads the linked ticket in the background and either fills the
 * history list or hides the ticket fields. The answer button runs startTaskActions, which starts
 * QuestionnaireFetcher; its result either opens one questionnaire directly or shows a picker
 * dialog. The questionnaire screen then calls the submit and save overrides here, which stamp the
 * task's location on the answers and mark the task done.
 */
package ralmetix.Merchandizer.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.widgets.FilterableAdapter;
import ralmetix.Merchandizer.CommandGPSGetCurrentLocation;
import ralmetix.Merchandizer.CommandReceiver;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.adapters.TicketHistoryAdapter;
import ralmetix.Merchandizer.events.RefreshTasksEvent;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.model.TicketActionInfo;
import ralmetix.Merchandizer.model.TicketInfo;
import ralmetix.Merchandizer.tasks.TaskType;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.QuestionnaireActivity;
import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.BaseAnswerSet;
import ralmetix.Questionnaires.model.PhotoAnswer;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;
import ralmetix.Questionnaires.ui.ScreenQuestionnaireLogDetails;
import ralmetix.Questionnaires.ui.ScreenQuestionnaireManager;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.lang3.time.DateUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Serves both as the questionnaire host, through the QuestionnaireActivity overrides, and as the
 * click listener for ticket history rows.
 */
public class ScreenTaskInfo extends QuestionnaireActivity implements FilterableAdapter.OnItemClickListener
{
	private Button btnAnswer;
    /**
     * Formats day/month/year with a 24-hour hours:minutes time, in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private TextView fullPathName;
    private TextView taskTitle;
    private TextView taskDescription;
    private TextView taskDateCreated;
    private TextView ticketNumberTitle;
    private TextView taskPriority;
    private TextView ticketCreatorTitle;
    private TextView ticketCreator;
    /**
     * Intent keys callers must use: this one carries a Parcelable TaskInfo, the next one a
     * boolean.
     */
    public static final String EXTRA_TASK_INFO = "EXTRA_TASK_INFO";
    public static final String EXTRA_ONLY_INFO = "EXTRA_ONLY_INFO";
    /**
     * IDs for managed dialogs built in onCreateDialog; they only need to differ from each other.
     */
    private static final int DIALOG_ID_GET_SURVEYS = 234;
    private static final int SELECT_QUESTIONNAIRE_DIALOG_ID = 4234;
    /**
     * Set once from the intent, then read by the display, fetch, submit and survey-opening code.
     */
    private TaskInfo taskInfo;
    private boolean isOnlyInfo;
    private TextView ticketNumber;
    private RecyclerView recyclerView;
    private TicketHistoryAdapter ticketHistoryAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private CustomTitleView customTitleView;
    /**
     * Kept so onDestroy can cancel the lookup and dismiss its progress dialog.
     */
    private GetTicketInfo getTicketInfoTask;

    public ScreenTaskInfo(){

    }

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_task_info);
        setUpToolbar();
        customTitleView =(CustomTitleView) findViewById(R.id.customTitle);
        CommonHelper.registerOfflineListener(customTitleView);
        btnAnswer = (Button) findViewById(R.id.btnAnswer);

        recyclerView =(RecyclerView) findViewById(R.id.history_detail);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);//disable nested scroll and make scroll with parents

        fullPathName = (TextView) findViewById(R.id.locationfullpath);
        taskTitle = (TextView) findViewById(R.id.taskTitle);
        taskDescription = (TextView) findViewById(R.id.taskDescription);
        taskPriority = (TextView) findViewById(R.id.taskPriority);
        taskDateCreated = (TextView) findViewById(R.id.taskDateCreated);
        ticketNumberTitle =(TextView) findViewById(R.id.ticketNumberTitle);
        ticketNumber=(TextView) findViewById(R.id.ticketNumber);
        ticketCreatorTitle=(TextView) findViewById(R.id.ticketCreatorTitle);
        ticketCreator=(TextView) findViewById(R.id.ticketCreator);

        // If the extra is absent, taskInfo stays null; setTaskInformation skips a null task.
        if (getIntent().hasExtra(EXTRA_TASK_INFO))
            taskInfo = getIntent().getParcelableExtra(EXTRA_TASK_INFO);

        // Defaults to false, so the answer button stays visible unless the caller asks otherwise.
        if (getIntent().hasExtra(EXTRA_ONLY_INFO))
            isOnlyInfo = getIntent().getBooleanExtra(EXTRA_ONLY_INFO , false);

        setTaskInformation(taskInfo);

        setViewOnly(isOnlyInfo);

        // The task's reference GUID is passed as the ticket ID for the cache lookup; one lookup
        // runs each time the activity is created.
        getTicketInfoTask = new GetTicketInfo(taskInfo.getReferenceGUID());
        getTicketInfoTask.execute();
    }

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ID_GET_SURVEYS:
                dialog = DisplayablesHelper.createProgressDialog(this, getString(R.string.WAIT_PROMPT), getString(R.string.survey_fetching), true);
                break;
            case SELECT_QUESTIONNAIRE_DIALOG_ID:
                try {
                    Parcelable[] temp = args.getParcelableArray("EXTRA_QUESTIONNAIRES");
                    final Questionnaire[] finalQuestionnaires = new Questionnaire[temp.length];
                    if (temp != null) {
                        System.arraycopy(temp, 0, finalQuestionnaires, 0, finalQuestionnaires.length);
                        String[] questionnaireNames = new String[finalQuestionnaires.length];
                        for (int i = 0; i < finalQuestionnaires.length; i++)
                            questionnaireNames[i] = finalQuestionnaires[i].getTitle();

                        AlertDialog.Builder qbuilder = new AlertDialog.Builder(this);
                        qbuilder.setTitle(getString(R.string.DIALOG_SELECT_QUESTIONNAIRE));
                        qbuilder.setItems(questionnaireNames, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {
                                openSurvey(finalQuestionnaires[position], taskInfo);
                                // dismissDialog keeps the built dialog cached under its ID, so a
                                // later showDialog with this ID reuses this list rather than
                                // rebuilding it from new args.
                                dismissDialog(SELECT_QUESTIONNAIRE_DIALOG_ID);
                            }
                        });

                        // This break leaves the switch, so the null assignment below is skipped.
                        dialog = qbuilder.create();
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Reached only when the picker could not be built.
                dialog = null;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }


    @Override
    public void setTitle(CharSequence title) {
        if (customTitleView != null)
            customTitleView.setTitle(title);
    }

    /**
     * Only ever hides the button; passing false leaves the layout's visibility unchanged.
     */
    private void setViewOnly(boolean isOnlyInfo){
        if (isOnlyInfo){
            btnAnswer.setVisibility(View.GONE);
        }
    }

    private void setTaskInformation(TaskInfo taskInfo){
        if (taskInfo!=null){
            // Produces the work-order label, then " @ ", then the location title; with an empty
            // location title the text ends in " @ ".
            setTitle(getString(R.string.work_order) + " @ " + (!TextUtils.isEmpty(taskInfo.getLocationTitle()) ? taskInfo.getLocationTitle() : ""));

            fullPathName.setText(taskInfo.getLocationFullPathTitle());
            taskTitle.setText(taskInfo.getTitle());
            // The description is rendered as HTML; if that throws, the raw text is shown instead.
            try {
                taskDescription.setText(Html.fromHtml(taskInfo.getDescription()));
            }
            catch (Exception ex){
                taskDescription.setText(taskInfo.getDescription());
                ex.printStackTrace();
            }
            taskDateCreated.setText(dateFormat.format(taskInfo.getCreate()));

            setPriority(taskInfo);
        }
    }


    /**
     * Maps priority 0 to critical, 1 to high, 2 to normal and 3 to low, each with its own left
     * icon; any other value leaves the text and icon as the layout set them.
     */
    private void setPriority(TaskInfo taskInfo){
        switch (taskInfo.getPriority()) {
            case 0:
                taskPriority.setText(getString(R.string.critical));
                taskPriority.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(),R.drawable.warning, null), null, null, null);
                break;
            case 1:
                taskPriority.setText(getString(R.string.high));
                taskPriority.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(),R.drawable.priority_high_32, null), null, null, null);
                break;
            case 2:
                taskPriority.setText(getString(R.string.normal));
                taskPriority.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(),R.drawable.priority_medium_32, null), null, null, null);
                break;
            case 3:
                taskPriority.setText(getString(R.string.low));
                taskPriority.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(),R.drawable.priority_low_32, null), null, null, null);
                break;
        }
    }
    /**
     * For a finished task this only shows a toast. Only the Open_Questionnaire task type does
     * anything; other types are ignored.
     */
    private void startTaskActions(){
        if (taskInfo!=null){

            if (taskInfo.isDone()){
                //Task is completed
                Toast.makeText(getApplicationContext(), getString(R.string.task_completed), Toast.LENGTH_SHORT).show();
                return;
            }

            switch (taskInfo.getTaskTypeID()) {

                case TaskType.Open_Questionnaire:
                    // A specific questionnaire ID takes precedence; without one, questionnaires
                    // are looked up by the task's location type.
                    if (taskInfo.getQuestionnaireID() != null) {
                        fetchQuestionnaires(taskInfo.getQuestionnaireID(), null, taskInfo);
                    }
                    else{
                        fetchQuestionnaires(null, taskInfo.getLocationTypeID(), taskInfo);
                    }
                    break;
            }
        }
    }


    /**
     * One of the two IDs is passed as null; the fetcher checks questionnaireID first.
     */
    private void fetchQuestionnaires(UUID questionnaireID, Integer locationtypeid, TaskInfo taskInfo){
        QuestionnaireFetcher questionnaireFetcher = new QuestionnaireFetcher(questionnaireID, locationtypeid, taskInfo);
        questionnaireFetcher.execute();
    }

    @Override
    public void submitQuestionnaire(QuestionnaireAnswers answers) {

        // Location and route are set on the answers only when the task has a location.
        if (taskInfo.getLocationID() != null) {
            answers.setRouteID(UUID.fromString("00000000-0000-0000-0000-000000000000"));
            answers.setLocationID(taskInfo.getLocationID());
        }
        switch (answers.getTicketAction()){
            case 0:
                taskInfo.setTicketResultAction(0);
                break;
            case 1:
                taskInfo.setTicketResultAction(1);
                break;
        }

        taskInfo.setDone(true);
        taskInfo.setLocalStatus(1);
        try{
            CommonHelper.getDBManager().getTaskInfoDao().createOrUpdate(taskInfo);
        }catch (SQLException e){
            e.printStackTrace();
        }
        answers.setTaskID(taskInfo.getID());
        CommonHelper.submitQuestionnaire(answers);

        EventBus.getDefault().post( new RefreshTasksEvent() );
    }

    @Override
    public void submitPhotoAnswer(PhotoAnswer photoItem) {
        CommonHelper.submitPhotoAnswer(photoItem);
    }

    @Override
    public void submitUpdatedAnswer(AnswerSetAnswer answerSetItem) {
        CommonHelper.submitUpdatedAnswer(answerSetItem);
    }

    @Override
    public BaseAnswerSet saveAnswerSetToDatabase(Context context, Questionnaire questionnaire) {
        Bundle params = new Bundle();

        if (taskInfo.getLocationID() != null) {
            params.putSerializable("LocationID", taskInfo.getLocationID());
        }
        params.putSerializable("RouteID", UUID.fromString("00000000-0000-0000-0000-000000000000"));
        return CommonHelper.saveAnswerSetToDatabase(context, questionnaire, params);
    }

    @Override
    public BaseAnswerSet getSavedAnswerSet(UUID answerSetID) {
        return null;
    }

    @Override
    public void onMenuClick(int itemID) {

    }

    @Override
    public void preSubmitActions() {
        if (PreferenceHelper.getPreferenceBooleanValue(this, "eventTriggeredTrackingEnabled") ) {

            CommandGPSGetCurrentLocation gpsCommand = new CommandGPSGetCurrentLocation();
            gpsCommand.setID(UUID.randomUUID());
            gpsCommand.setEventType(6);
            gpsCommand.setCommandType(CommonHelper.CommandType.COMMAND_MOBILE_GENERATED);


            CommandReceiver.getInstance().onCommandsReceived(new Command[]{gpsCommand});
        }
    }

    /**
     * Takes a View so it can serve as a button click handler.
     */
    public void answer(View v)
	{
        startTaskActions();
	}

	@Override
	protected void onDestroy() 
	{
		// cancel(false) lets a background read that is already running finish, but onPostExecute
		// is then skipped; dismissing the dialog keeps it from outliving the activity.
		if (getTicketInfoTask != null) {
			getTicketInfoTask.cancel(false);
			getTicketInfoTask.dialog.dismiss();
		}
		super.onDestroy();
		
		// Clears QnAManager's submit listener so it no longer points at this activity.
		QnAManager.setSubmitListener(null);
	}

    @Override
    public void onItemClick(Object item) {
        if (item!=null){
            if (item instanceof TicketActionInfo){
                TicketActionInfo ticketActionInfo = (TicketActionInfo)item;
                if (ticketActionInfo.getAnswerSetID()!=null) {
                    openSurveyDetails(ticketActionInfo);
                }
            }
        }
    }

    /**
     * The questionnaire reaches the next screen through QnAManager's static fields, not the
     * intent; the intent carries only the location, the route and flags.
     */
    private void openSurvey(Questionnaire selectedQue, TaskInfo task) {
        QnAManager.setCurrentQuestionnaire(selectedQue);
        // Copies the questionnaire's items into a new Vector stored on QnAManager.
        QnAManager.InitiallyFetchedQuestionnaire = new Vector<>(Arrays.asList(selectedQue.getQuestionnaireItems()));

        Intent questionnaireIntent = new Intent(this, ScreenQuestionnaireManager.class);
        if (taskInfo.getLocationID() != null) {
            questionnaireIntent.putExtra("EXTRA_LOCATION_ID", taskInfo.getLocationID());
        }
        questionnaireIntent.putExtra("EXTRA_ROUTE_ID", UUID.fromString("00000000-0000-0000-0000-000000000000"));
        questionnaireIntent.putExtra("EXTRA_IS_INCOMPLETE_QUESTIONNAIRE", false);
        questionnaireIntent.putExtra("EXTRA_IS_FROM_TASK", true);
        questionnaireIntent.putExtra("EXTRA_IS_FOR_TICKET", true);
        startActivityForResult(questionnaireIntent, 3);

    }

    /**
     * Keeps only questionnaires whose comma-separated tags include the exact token TicketResponse.
     * Adding commas at both ends makes the match whole-token: tags "A,TicketResponse" become
     * ",A,TicketResponse," and match, while "TicketResponses" does not. If nothing matches, the
     * input array is returned unchanged, nulls included.
     */
    private Questionnaire[] filterSurveys(Questionnaire[] questionnaires){
        List<Questionnaire> surveys = new ArrayList<>();
        for (Questionnaire questionnaire: questionnaires) {
            if (questionnaire!=null && !TextUtils.isEmpty(questionnaire.getTags())){
                if (("," + questionnaire.getTags() + ",").contains(",TicketResponse" + ",")){
                    surveys.add(questionnaire);
                }
            }
        }
        return surveys.size()>0 ? surveys.toArray(new Questionnaire[0]) : questionnaires;
    }

    /**
     * Used when no ticket could be loaded.
     */
    private void hideTicketLayout(){
        ticketNumber.setVisibility(View.GONE);
        ticketNumberTitle.setVisibility(View.GONE);
        ticketCreator.setVisibility(View.GONE);
        ticketCreatorTitle.setVisibility(View.GONE);
    }
    /**
     * Shows the ticket fields; the ticket number and creator texts are replaced only when the
     * ticket has non-empty values, otherwise the layout's text remains.
     */
    private void showTicketLayout(TicketInfo ticketInfo){
        ticketNumber.setVisibility(View.VISIBLE);
        ticketNumberTitle.setVisibility(View.VISIBLE);
        ticketCreator.setVisibility(View.VISIBLE);
        ticketCreatorTitle.setVisibility(View.VISIBLE);
        if (ticketInfo!=null) {
            if (!TextUtils.isEmpty(ticketInfo.getTicketNo()))
                ticketNumber.setText(ticketInfo.getTicketNo());
            if (!TextUtils.isEmpty(ticketInfo.getTicketUserName()))
                ticketCreator.setText(ticketInfo.getTicketUserName());
        }
    }

    /**
     * Opens the stored answers for a history entry. tz starts as null, so it becomes the device's
     * default zone. The completion date is the action's creation time passed through
     * adjustDateToUTC and then moved forward by the zone's raw offset, which excludes daylight
     * saving; a UTC+2 zone adds 7,200,000 ms.
     */
    private void openSurveyDetails(TicketActionInfo ticketActionInfo){
        TimeZone tz = null;
        if (tz != null)
            tz = TimeZone.getTimeZone(tz.getID());
        else
            tz = TimeZone.getDefault();

        Intent answerDetailsIntent = new Intent(this, ScreenQuestionnaireLogDetails.class);
        answerDetailsIntent.putExtra("EXTRA_APPLICATION_FOLDER", "NFC Field Service");
        answerDetailsIntent.putExtra("EXTRA_ANSWERSET_ID", ticketActionInfo.getAnswerSetID());
        answerDetailsIntent.putExtra("EXTRA_COMPLETION_DATE", tz != null ? DateUtils.addMilliseconds(QuestionnaireHelper.adjustDateToUTC(ticketActionInfo.getCreate()), tz.getRawOffset()) : ticketActionInfo.getCreate());
        answerDetailsIntent.putExtra("EXTRA_EMPLOYEE_NAME", "");
        answerDetailsIntent.putExtra("EXTRA_BY_OLD_QUESTIONNAIRES", true);
        startActivity(answerDetailsIntent);
    }

    /**
     * Loads the task's ticket from the cache manager off the main thread. The progress dialog is
     * created in the constructor, so onDestroy can dismiss it at any point.
     */
    private class GetTicketInfo extends AsyncTask<Void, Void, TicketInfo>{
        private ProgressDialog dialog;
        private UUID ticketID = null;
        public GetTicketInfo(UUID ticketID){
            this.ticketID = ticketID;
            dialog = DisplayablesHelper.createProgressDialog(ScreenTaskInfo.this, ScreenTaskInfo.this.getApplicationContext().getString(R.string.WAIT_PROMPT), ScreenTaskInfo.this.getApplicationContext().getString(R.string.PROGRESS_DIALOG_TICKET_ACTION_FETCH), true);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        /**
         * Returns the ticket, or null when it is missing or the lookup throws; a null result hides
         * the ticket section.
         */
        @Override
        protected TicketInfo doInBackground(Void... voids) {
            TicketInfo ticketInfo = null;
            try{
                ticketInfo = CommonHelper.getCacheManager().getTicketInfo(CommonHelper.getCompanyName(), this.ticketID);
                if (ticketInfo!=null)
                    return ticketInfo;
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(TicketInfo ticketInfo) {
            super.onPostExecute(ticketInfo);
            dialog.dismiss();
            if (ticketInfo!=null) {
                // History rows come from the ticket's actions array; the activity is passed as the
                // row click listener, so taps reach onItemClick.
                ticketHistoryAdapter = new TicketHistoryAdapter(getApplicationContext(), Arrays.asList(ticketInfo.getTicketActions()), ScreenTaskInfo.this);
                recyclerView.setAdapter(ticketHistoryAdapter);
                showTicketLayout(ticketInfo);
            }
            else{
                hideTicketLayout();
            }
        }
    }

    /**
     * Fetches candidate questionnaires for the task in the background while the managed progress
     * dialog is shown.
     */
    private class QuestionnaireFetcher extends AsyncTask<Void, Void, Questionnaire[]>{
        UUID questionnaireID;
        Integer locationtypeid;
        TaskInfo task;
        public QuestionnaireFetcher(UUID questionnaireID, Integer locationtypeid, TaskInfo task){
            this.questionnaireID=questionnaireID;
            this.locationtypeid = locationtypeid;
            this.task=task;
        }

        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_ID_GET_SURVEYS);
            super.onPreExecute();
        }

        @Override
        protected Questionnaire[] doInBackground(Void... params) {
            Questionnaire[] fetchedSurveys = null;
            try {
                // With an ID, one questionnaire is read from the cache; otherwise QnAManager lists
                // the questionnaires for the location type. When neither value is set or nothing
                // is found, the result is null.
                if (this.questionnaireID != null) {
                    Questionnaire questionnaire = CommonHelper.getCacheManager().getQuestionnaireByID(taskInfo.getQuestionnaireID());
                    if (questionnaire != null) {
                        fetchedSurveys = new Questionnaire[]{questionnaire};
                        return fetchedSurveys;
                    }
                }
                else if (this.locationtypeid!=null){
                    fetchedSurveys = QnAManager.GetLocationQuestionnaires(this.locationtypeid, null, null, false);
                    return fetchedSurveys;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Questionnaire[] result) {
            // removeDialog discards the progress dialog instead of keeping it cached.
            removeDialog(DIALOG_ID_GET_SURVEYS);
            // One result opens at once. Several are filtered to TicketResponse-tagged ones: if
            // exactly one remains it opens, otherwise a picker is shown. With three results and
            // one tagged, that one opens; with three and none tagged, all three are listed.
            if (result!=null && result.length>0) {
                if (result.length == 1) {
                    Questionnaire selectedQue = result[0];
                    openSurvey(selectedQue ,task);
                } else {
                    result = filterSurveys(result);
                    if (result.length == 1) {
                        openSurvey(result[0] ,task);
                    } else {
                        Bundle args = new Bundle();
                        args.putParcelableArray("EXTRA_QUESTIONNAIRES", result);
                        showDialog(SELECT_QUESTIONNAIRE_DIALOG_ID, args);
                    }
                }
            }
            else{
                Toast.makeText(ScreenTaskInfo.this, getString(R.string.NO_QUESTIONNAIRES_RETRIEVED), Toast.LENGTH_LONG).show();
            }

        }

    }

}
