/*
 * Handles questionnaire tasks. A task already done and not marked for redo only shows the done
 * toast; otherwise QuestionnaireFetcher loads the questionnaire named by the task off the main
 * thread while a progress dialog is shown. When the fetched questionnaire has items and its ID
 * matches the task's, an answer set is saved with the location and route, the questionnaire
 * becomes current in QnAManager, and ScreenQuestionnaireManager is started for a result. Each
 * failure case ends in its own toast instead. setResult is the way back in once the questionnaire
 * finishes, and it records the outcome through setTaskResult.
 */
package ralmetix.Merchandizer.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.CommandGPSGetCurrentLocation;
import ralmetix.Merchandizer.CommandReceiver;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.ui.ScreenQuestionnaireManager;

import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;

public class OpenQuestionnaireTaskProcessor extends BaseTaskProcessor implements TaskProcess {

    /**
     * When non-null, context must be an Activity, since the fetcher casts it to check isFinishing.
     * The long constructor sets it; the short one leaves it null, and the fetcher then falls back
     * to activity.
     */
    Context context;
    UUID locationID;


    /**
     * The given listener replaces any listener the base class took from activity.
     */
    public OpenQuestionnaireTaskProcessor(OnFinishTaskListener listener, Context context, Activity activity, UUID currentRouteID, UUID contactID, UUID locationID) {
        super(activity, currentRouteID, contactID);
        this.listener = listener;
        this.context = context;
        this.locationID = locationID;
    }

    public OpenQuestionnaireTaskProcessor(Activity activity, UUID currentRouteID, UUID contactID) {
        super(activity, currentRouteID, contactID);
    }


    @Override
    public void handleTask(TaskInfo task) {
        this.taskInfo = task;
        if (taskInfo.isDone() && !taskInfo.isRedo()) {
            showDoneMessage();
        } else {
            QuestionnaireFetcher questionnaireFetcher = new QuestionnaireFetcher(task);
            questionnaireFetcher.execute();
        }
    }

    @Override
    public boolean canHandleTask(TaskInfo task) {
        return task.getTaskType() == TaskType.Open_Questionnaire;
    }

    @Override
    public void setResult(TaskResult result) {
        setTaskResult(result);
    }


    /**
     * Runs one lookup per execution. The dialog is built in the constructor on the calling thread,
     * the lookup runs in doInBackground, and all UI work happens in onPostExecute.
     */
    private class QuestionnaireFetcher extends AsyncTask<Void, Void, Questionnaire> {

        private ProgressDialog dialog;
        private TaskInfo taskInfo;
        /**
         * Set in the background when the task has no questionnaire ID. Both that case and a failed
         * lookup yield a null result, so this flag lets onPostExecute tell them apart.
         */
        private boolean emptyQuestionnaireID = false;


        public QuestionnaireFetcher(TaskInfo taskInfo) {
            this.taskInfo = taskInfo;
            if (context != null) {
                dialog = DisplayablesHelper.createProgressDialog(
                        context,
                        activity.getString(R.string.WAIT_PROMPT),
                        activity.getString(R.string.PROGRESS_DIALOG_GET_QUESTIONNAIRE_PROMPT),
                        true
                );
            } else {
                dialog = DisplayablesHelper.createProgressDialog(
                        activity,
                        activity.getString(R.string.WAIT_PROMPT),
                        activity.getString(R.string.PROGRESS_DIALOG_GET_QUESTIONNAIRE_PROMPT),
                        true
                );
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown, and later dismissed, only while the owning activity is not
            // finishing.
            if (context != null) {
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } else {
                if (activity != null && !activity.isFinishing()) {
                    dialog.show();
                }
            }
        }

        @Override
        protected Questionnaire doInBackground(Void... params) {
            Questionnaire currentQuestionnaire = null;
            try {
                if (taskInfo.getQuestionnaireID() == null) {
                    emptyQuestionnaireID = true;
                } else {
                    currentQuestionnaire = QnAManager.
                            GetQuestionnaireByID(taskInfo.getQuestionnaireID());
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return currentQuestionnaire;
        }


        @Override
        protected void onPostExecute(Questionnaire questionnaireResult) {
            if (context != null) {
                if (!((Activity) context).isFinishing()) {
                    dialog.dismiss();
                }
            } else {
                if (activity != null && !activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
            boolean isEqual = false;
            if (questionnaireResult != null) {
                if (questionnaireResult.getQuestionnaireItems() != null) {
                    // The questionnaire is started only if its ID matches the task's ID as text,
                    // with case ignored. A mismatch falls through to the not-retrieved toast.
                    if (questionnaireResult.getID().toString().toLowerCase().equalsIgnoreCase(taskInfo.getQuestionnaireID().toString().toLowerCase())) {
                        Bundle extras = new Bundle();

                        if (locationID != null) {
                            extras.putSerializable("LocationID", locationID);
                        }
                        if (routeID != null) {
                            extras.putSerializable("RouteID", routeID);
                        }
                        // The answer set is saved first. Then the questionnaire becomes current
                        // and its items are copied into InitiallyFetchedQuestionnaire, and only
                        // after all of that does the screen open.
                        CommonHelper.saveAnswerSetToDatabase(context, questionnaireResult, extras);
                        isEqual = true;
                        QnAManager.setCurrentQuestionnaire(questionnaireResult);
                        QnAManager.InitiallyFetchedQuestionnaire = new Vector<>(Arrays.asList(questionnaireResult.getQuestionnaireItems()));
                        startQuestionnaire(false);
                    }
                    if (!isEqual) {
                        showToast(activity.getString(R.string.NO_QUESTIONNAIRES_RETRIEVED_FOR_TASK));
                    }
                } else {
                    showToast(activity.getString(R.string.NO_QUESTIONS_FOUND));
                }
            } else {
                if (!emptyQuestionnaireID) {
                    showToast(activity.getString(R.string.NO_QUESTIONNAIRES_RETRIEVED_FOR_TASK));
                } else {
                    showToast(activity.getString(R.string.NO_QUESTIONNAIRES_SET_FOR_TASK));
                }
            }
        }

        private void showToast(String Message) {
            Toast.makeText(activity.getApplicationContext(), Message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When event-triggered tracking is on in preferences, a mobile-generated GPS location command
     * with a fresh ID is sent before the questionnaire screen opens. The screen gets the route,
     * the incomplete flag (always false when called from onPostExecute) and a from-task marker.
     * Its result comes back to activity under request code 3.
     */
    private void startQuestionnaire(boolean isIncompleteQuestionnaire) {
        boolean isTriggerEventGpsEnabled = PreferenceHelper.getPreferenceBooleanValue(activity, "eventTriggeredTrackingEnabled");
        if (isTriggerEventGpsEnabled) {
            CommandGPSGetCurrentLocation command = new CommandGPSGetCurrentLocation();
            command.setID(UUID.randomUUID());
            command.setEventType(6);
            command.setCommandType(CommonHelper.CommandType.COMMAND_MOBILE_GENERATED);
            CommandReceiver.getInstance().onCommandsReceived(new Command[]{command});
        }
        Intent intent = new Intent(activity, ScreenQuestionnaireManager.class);
        intent.putExtra("EXTRA_ROUTE_ID", this.routeID);
        intent.putExtra("EXTRA_IS_INCOMPLETE_QUESTIONNAIRE", isIncompleteQuestionnaire);
        intent.putExtra("EXTRA_IS_FROM_TASK", true);
        activity.startActivityForResult(intent, 3);
    }
}
