/*
 * Shows the tasks for one route, route location, location or asset, chosen from the optional UUID
 * extras in the launching intent. onCreate clears the shared TaskProcessor singleton, registers
 * message, questionnaire and send-location processors bound to this screen, then starts
 * TaskFetcher. TaskFetcher queries the local task table in the background, sorts by priority and
 * builds the adapter. A tap hands a task to the singleton, and a long press on a done task opens a
 * menu to run it again. The refresh handler runs TaskUpdater against the cache manager and then
 * TaskFetcher again, while questionnaire outcomes return through onActivityResult and static
 * QnAManager fields.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.adapters.TaskListAdapter;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.tasks.OnFinishTaskListener;
import ralmetix.Merchandizer.tasks.OpenQuestionnaireTaskProcessor;
import ralmetix.Merchandizer.tasks.SendLocationTaskProcessor;
import ralmetix.Merchandizer.tasks.ShowMessageTaskProcessor;
import ralmetix.Merchandizer.tasks.TaskProcessor;
import ralmetix.Merchandizer.tasks.TaskResult;
import ralmetix.Merchandizer.tasks.TaskType;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionnaireActivity;
import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.BaseAnswerSet;
import ralmetix.Questionnaires.model.PhotoAnswer;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ScreenTaskList extends QuestionnaireActivity implements OnFinishTaskListener {

    public static final String EXTRA_ROUTE_ID = "EXTRA_ROUTE_ID";
    public static final String EXTRA_ROUTELOCATION_ID = "EXTRA_ROUTELOCATION_ID";
    public static final String EXTRA_ASSET_ID = "EXTRA_ASSET_ID";
    public static final String EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID";
    public static final String EXTRA_ROUTE_COMPLETE_ID = "EXTRA_ROUTE_COMPLETE_ID";
    /**
     * Dialog ids for showDialog and onCreateDialog, one per task type that offers a repeat menu
     * after completion.
     */
    private static final int SHOW_TASK_MESSAGE_MENU = 325;
    private static final int SHOW_TASK_QUESTIONNAIRE_MENU = 326;
    private static final int SHOW_TASK_SEND_LOCATION_MENU = 327;
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_TASK = "EXTRA_TASK";
    private RecyclerView rv;
    private RecyclerView.LayoutManager mLayoutManager;
    private TaskListAdapter adapter;
    private UUID locationID;
    private UUID routeID;
    private UUID assetID;
    private UUID routeLocationID;
    private UUID routeCompleteID;
    private ShowMessageTaskProcessor showMessageTaskProcessor;
    private OpenQuestionnaireTaskProcessor questionnaireTaskProcessor;
    private SendLocationTaskProcessor sendLocationTaskProcessor;
    private TextView title, lastSyncDate;
    /**
     * Turns the current time into the text handed to the adapter's filter for the Active view; the
     * All view passes the literal "All" instead.
     */
    private SimpleDateFormat format = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z");
    private RadioGroup filters;

    /**
     * Sorts ascending by priority using subtraction, so priorities 1 and 3 compare as -2 and the
     * priority-1 task is listed first.
     */
    private static Comparator<TaskInfo> COMPARATOR = new Comparator<TaskInfo>() {
        @Override
        public int compare(TaskInfo o1, TaskInfo o2) {
            return o1.getPriority() - o2.getPriority();
        }
    };

    /**
     * Takes a View so it can act as a click handler. It reads the route id and date range held
     * statically in CommonHelper, not this screen's routeID field.
     */
    public void refreshTasks(View v) {
        new TaskUpdater(CommonHelper.CURRENT_ROUTE_ID, CommonHelper.CURRENT_ROUTE_START_DATE, CommonHelper.CURRENT_ROUTE_END_DATE).execute();
    }

    /**
     * Whether the registry still holds showMessageTaskProcessor tells if the processors registered
     * in onCreate are still the active set.
     */
    @Override
    protected void onDestroy() {
        // Another screen may have registered its own processors since; those stay.
        if (TaskProcessor.getInstance().getProccesors() != null
                && TaskProcessor.getInstance().getProccesors().contains(showMessageTaskProcessor))
            TaskProcessor.getInstance().removeAllProccessors();
        super.onDestroy();
    }

    /**
     * The Bundle carries the long-pressed TaskInfo under EXTRA_TASK. In each menu only item 0 does
     * anything: it flags the task and gives it back to the matching processor. Then removeDialog
     * drops the cached dialog, so a later showDialog builds a new one with fresh args.
     */
    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = null;
        switch (id) {
            case SHOW_TASK_MESSAGE_MENU:
                builder.setTitle(R.string.pick_action).setItems(R.array.message_task_message_actions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                TaskInfo task = (TaskInfo) args.getParcelable(EXTRA_TASK);
                                // Message tasks are marked undone, whereas questionnaire and
                                // send-location tasks below are marked for redo.
                                task.setUndone(true);
                                showMessageTaskProcessor.handleTask(task);
                                removeDialog(SHOW_TASK_MESSAGE_MENU);
                                break;
                        }
                    }
                });
                dialog = builder.create();

                break;
            case SHOW_TASK_QUESTIONNAIRE_MENU:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.pick_action).setItems(R.array.message_task_questtionaire_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                TaskInfo task = (TaskInfo) args.getParcelable(EXTRA_TASK);
                                task.setRedo(true);
                                questionnaireTaskProcessor.handleTask(task);
                                removeDialog(SHOW_TASK_QUESTIONNAIRE_MENU);
                                break;
                        }
                    }
                });
                dialog = builder.create();
                break;
            case SHOW_TASK_SEND_LOCATION_MENU:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.pick_action).setItems(R.array.message_task_send_location_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                TaskInfo task = (TaskInfo) args.getParcelable(EXTRA_TASK);
                                task.setRedo(true);
                                sendLocationTaskProcessor.handleTask(task);
                                removeDialog(SHOW_TASK_SEND_LOCATION_MENU);
                                break;
                        }
                    }
                });
                dialog = builder.create();
                break;
            default:
                // Ids not handled here fall back to the base implementation, which does not
                // receive args.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasklist_layout);
        filters = findViewById(R.id.filters);
        lastSyncDate = findViewById(R.id.lastSyncDate);
        // The default selection is set before the listener is attached, so no filter runs here
        // while adapter is still null.
        filters.check(R.id.active);
        filters.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.active) {
                    // adapter stays null until a fetch returns at least one task, so these calls
                    // can fail if the filter is switched before then; the catch only prints the
                    // error.
                    try {
                        adapter.getFilter().filter(format.format(getDateNow()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (checkedId == R.id.all_task) {
                    //all task setup
                    try {
                        adapter.getFilter().filter("All");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


            }
        });

        /* ===================================================
         * Populate the UI
         * ===================================================
         */
        rv = findViewById(R.id.tasklist);
        title = findViewById(R.id.txtTitleTaskList);
        mLayoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mLayoutManager);

        // Each extra is optional and leaves its field null when absent. A value that is not a
        // valid UUID string makes UUID.fromString throw IllegalArgumentException.
        if (getIntent().hasExtra(EXTRA_TITLE))
            title.setText(getIntent().getStringExtra(EXTRA_TITLE));

        if (getIntent().hasExtra(EXTRA_ROUTE_ID))
            routeID = UUID.fromString(getIntent().getStringExtra(EXTRA_ROUTE_ID));

        if (getIntent().hasExtra(EXTRA_ASSET_ID))
            assetID = UUID.fromString(getIntent().getStringExtra(EXTRA_ASSET_ID));

        if (getIntent().hasExtra(EXTRA_ROUTELOCATION_ID))
            routeLocationID = UUID.fromString(getIntent().getStringExtra(EXTRA_ROUTELOCATION_ID));

        if (getIntent().hasExtra(EXTRA_LOCATION_ID))
            locationID = UUID.fromString(getIntent().getStringExtra(EXTRA_LOCATION_ID));

        if (getIntent().hasExtra(EXTRA_ROUTE_COMPLETE_ID))
            routeCompleteID = UUID.fromString(getIntent().getStringExtra(EXTRA_ROUTE_COMPLETE_ID));

        // The singleton is reset before registration so that only this screen's three processors
        // receive handled tasks. It gets the application context because it outlives this
        // activity.
        TaskProcessor.getInstance().removeAllProccessors();
        TaskProcessor.getInstance().setContext(getApplicationContext());
        // Each processor is built with this activity, routeCompleteID (null if that extra was
        // absent) and the current user id.
        questionnaireTaskProcessor = new OpenQuestionnaireTaskProcessor(this, routeCompleteID, CommonHelper.getUserId());
        showMessageTaskProcessor = new ShowMessageTaskProcessor(this, routeCompleteID, CommonHelper.getUserId());
        sendLocationTaskProcessor = new SendLocationTaskProcessor(this, routeCompleteID, CommonHelper.getUserId());

        TaskProcessor.getInstance().addTaskProcessor(questionnaireTaskProcessor);
        TaskProcessor.getInstance().addTaskProcessor(showMessageTaskProcessor);
        TaskProcessor.getInstance().addTaskProcessor(sendLocationTaskProcessor);

        // Initial load from the local database, with the ids read above.
        new TaskFetcher(routeID, routeLocationID, locationID, assetID).execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 is handled, and its result goes to the questionnaire processor. The
        // answer set id and completion time are attached only when QnAManager.isForTask is set,
        // and the reference id repeats the answer set id.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                TaskResult result = new TaskResult();
                result.setResult(TaskResult.SUCCESS);
                if (QnAManager.isForTask) {
                    result.setAnswersetid(QnAManager.answersetid);
                    result.setDateCompleted(new Date());
                    result.setReferenceID(result.getAnswersetid());
                }
                questionnaireTaskProcessor.setResult(result);
            }
            // The static QnAManager fields are cleared for any result code, so a cancelled run
            // leaves nothing behind for the next one.
            QnAManager.answersetid = null;
            QnAManager.isForTask = false;
        }
    }

    @Override
    public void onFinish(TaskResult result, TaskInfo taskinfo) {
        // Redraws the rows from the adapter's current list without querying the database again.
        adapter.notifyDataSetChanged();
    }


    /**
     * The submit callbacks required by QuestionnaireActivity pass straight through to
     * CommonHelper.
     */
    @Override
    public void submitQuestionnaire(QuestionnaireAnswers answers) {
        CommonHelper.submitQuestionnaire(answers);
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
        // Tags the new answer set with this screen's location, route and asset ids under fixed
        // keys. Any of them may be null, depending on which extras were supplied.
        Bundle params = new Bundle();
        params.putSerializable("LocationID", locationID);
        params.putSerializable("RouteID", routeID);
        params.putSerializable("AssetID", assetID);
        return CommonHelper.saveAnswerSetToDatabase(context, questionnaire, params);
    }

    @Override
    public BaseAnswerSet getSavedAnswerSet(UUID answerSetID) {
        // Always returns null, so no stored answer set is provided through this screen.
        return null;
    }

    /**
     * Created on the UI thread, because its constructor builds the progress dialog.
     */
    private class TaskUpdater extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        private UUID routeid;
        private Date routeStartDate;
        private Date routeEndDate;

        public TaskUpdater(UUID routeID, Date routeStartDate, Date routeEndDate) {
            routeid = routeID;

            this.routeStartDate = routeStartDate;
            this.routeEndDate = routeEndDate;
            dialog = DisplayablesHelper.createProgressDialog(ScreenTaskList.this, getString(R.string.WAIT_PROMPT),
                    getString(R.string.PROGRESS_DIALOG_TASK_FETCH), true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Failures are only printed, so onPostExecute still runs and reloads the list from
                // the database. locationID here is the activity's field.
                CommonHelper.getCacheManager().getTasks(CommonHelper.getCompanyName(), null, routeid, false, routeStartDate, routeEndDate, locationID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // Reloads with the activity's ids, not the route id passed to this updater.
            new TaskFetcher(routeID, routeLocationID, locationID, assetID).execute();
        }
    }

    /* ===================================================
     * Populate the task list on separate thread
     * ===================================================
     */
    private class TaskFetcher extends AsyncTask<Void, Void, List<TaskInfo>> {

        /**
         * These fields copy the constructor arguments and shadow the activity fields with the same
         * names.
         */
        private UUID routeID;
        private UUID routeLocationID;
        private UUID locationID;
        private UUID assetID;
        private ProgressDialog dialog;

        public TaskFetcher(UUID routeID, UUID routeLocationID, UUID locationID, UUID assetID) {
            this.routeID = routeID;
            this.routeLocationID = routeLocationID;
            this.locationID = locationID;
            this.assetID = assetID;
            dialog = DisplayablesHelper.createProgressDialog(ScreenTaskList.this, getString(R.string.WAIT_PROMPT),
                    getString(R.string.PROGRESS_DIALOG_TASK_FETCH), true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected List<TaskInfo> doInBackground(Void... params) {

            // routeID takes precedence over the other ids. For example, routeID null with
            // routeLocationID and locationID both set runs the OR query. routeLocationID set with
            // locationID null matches no branch, so result stays null.
            List<TaskInfo> result = null;
            List<TaskInfo> results = new ArrayList<>();
            try {
                if (routeID != null) {
                    // Query results are then narrowed to route-level tasks: no route location,
                    // location or asset id, and a location type id of 0.
                    result = CommonHelper.getDBManager(getApplicationContext()).getTaskInfoDao().queryBuilder().where().eq("RouteID", routeID).query();
                    // keep only route-level tasks not bound to a location or asset
                    if (result != null) {
                        for (TaskInfo taskInfo : result) {
                            if (taskInfo.getRouteLocationID() == null && taskInfo.getLocationID() == null && taskInfo.getAssetID() == null
                                    && taskInfo.getLocationTypeID() == 0) {
                                results.add(taskInfo);
                            }
                        }
                        // The route branch sorts and returns here, so it may return an empty list.
                        // It reaches the shared sort below only when the query returns null.
                        Collections.sort(results, COMPARATOR);
                        return results;
                    }
                } else if (routeID == null && routeLocationID != null && locationID != null) {
                    // Matches tasks tied either to the route location or to the location itself.
                    result = CommonHelper.getDBManager(getApplicationContext()).getTaskInfoDao().queryBuilder()
                            .where().eq("RouteLocationID", routeLocationID)
                            .or()
                            .eq("LocationID", locationID)
                            .query();
                } else if (routeID == null && routeLocationID == null && locationID != null) {
                    result = CommonHelper.getDBManager(getApplicationContext()).getTaskInfoDao().queryBuilder()
                            .where().eq("LocationID", locationID)
                            .query();
                } else if (routeID == null && routeLocationID == null && locationID == null && assetID != null) {
                    result = CommonHelper.getDBManager(getApplicationContext()).getTaskInfoDao().queryBuilder()
                            .where().eq("AssetID", assetID)
                            .query();
                }
                if (result != null)
                    Collections.sort(result, COMPARATOR);
            } catch (Exception e) {
                e.printStackTrace();
                // Any query failure produces null, which onPostExecute treats like an empty
                // result.
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<TaskInfo> taskInfos) {
            super.onPostExecute(taskInfos);
            // The last-sync text is updated even when no tasks are found.
            lastSyncDate.setText(PreferenceHelper.getPreferenceStringValue(getApplicationContext(), "PREFERENCE_LAST_SYNC_TASKS"));
            // A null or empty result builds no adapter, so any adapter from an earlier fetch stays
            // on screen.
            if (taskInfos != null && taskInfos.size() > 0) {
                adapter = new TaskListAdapter(getApplicationContext(), taskInfos, new TaskListAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(TaskInfo item) {
                        // The singleton passes the task on to the processors registered in
                        // onCreate.
                        TaskProcessor.getInstance().handleTask(item);
                    }

                }, new TaskListAdapter.OnLongClickListener() {

                    @Override
                    public void onItemLongClick(TaskInfo item) {
                        // Only completed tasks open a menu. removeDialog runs before showDialog
                        // because a cached dialog's listener would still hold the args from an
                        // earlier press.
                        if (item.isDone()) {
                            final Bundle args = new Bundle();
                            args.putParcelable(EXTRA_TASK, item);
                            switch (item.getTaskType()) {
                                case TaskType.ShowMessage:
                                    removeDialog(SHOW_TASK_MESSAGE_MENU);
                                    showDialog(SHOW_TASK_MESSAGE_MENU, args);
                                    break;
                                case TaskType.Open_Questionnaire:
                                    removeDialog(SHOW_TASK_QUESTIONNAIRE_MENU);
                                    showDialog(SHOW_TASK_QUESTIONNAIRE_MENU, args);
                                    break;
                                case TaskType.Send_my_location:
                                    removeDialog(SHOW_TASK_SEND_LOCATION_MENU);
                                    showDialog(SHOW_TASK_SEND_LOCATION_MENU, args);
                                    break;

                            }

                        }
                    }

                });
                rv.setAdapter(adapter);
                // A new adapter always starts on the Active filter, which matches the default
                // radio selection.
                adapter.getFilter().filter(format.format(getDateNow()));
            }
            // Dismissed on every path, including when no adapter is built.
            dialog.dismiss();
        }
    }

    private Date getDateNow() {
        return new Date();
    }


    /**
     * Menu clicks and the pre-submit hook need no action on this screen.
     */
    @Override
    public void onMenuClick(int itemID) {
    }

    @Override
    public void preSubmitActions() {
    }
}
