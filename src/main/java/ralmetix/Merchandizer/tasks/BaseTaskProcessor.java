/*
 * Shared base for task handlers. It keeps the activity, route and contact a task runs under, and
 * turns a subclass's TaskResult into a saved task row, a queued upload and a listener callback.
 * Subclasses set taskInfo, usually in handleTask, before calling setTaskResult, which reads it
 * throughout.
 */
package ralmetix.Merchandizer.tasks;

import android.app.Activity;
import android.widget.Toast;

import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.webservice.GsonUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

public abstract class BaseTaskProcessor {

    protected Activity activity;
    protected UUID routeID, contactID;
    protected OnFinishTaskListener listener;
    protected TaskInfo taskInfo;

    public BaseTaskProcessor(Activity activity, UUID routeID, UUID contactID) {
        super();
        this.activity = activity;
        this.routeID = routeID;
        this.contactID = contactID;
        // The listener defaults to the activity only when it implements OnFinishTaskListener;
        // subclasses may replace it afterwards.
        if (this.activity instanceof OnFinishTaskListener) {
            listener = (OnFinishTaskListener) activity;
        }
    }


    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    /**
     * Requires taskInfo and listener to be non-null, since both are dereferenced without checks.
     */
    protected void setTaskResult(TaskResult result) {

        TaskResultInfo taskResultInfo = new TaskResultInfo(taskInfo.getID(), true, result.getResult(), routeID,
                contactID, result.getReferenceID(), result.getDateCompleted());
        if (taskInfo.getRouteID() == null) {
            taskInfo.setRouteID(routeID);
        }
        // SUCCESS marks the task done, and UNDO clears done on both the task and the outgoing
        // result. Any other result code leaves the stored done flag unchanged, while the result
        // info still reports done as true.
        if (result.getResult() == TaskResult.SUCCESS) {
            taskInfo.setDone(true);
        } else if (result.getResult() == TaskResult.UNDO) {
            taskInfo.setDone(false);
            taskResultInfo.setDone(false);
        }
        // A database failure is only printed; the result is still queued and the listener is still
        // notified.
        try {
            CommonHelper.getDBManager(activity).getTaskInfoDao().createOrUpdate(taskInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (result.getAnswersetid() != null) {
            taskResultInfo.setAnswerSetID(result.getAnswersetid());
        }
        String taskResultInfoString = GsonUtils.createGson().toJson(taskResultInfo);
        QueueItem queueItem = new QueueItem(CommonHelper.getCompanyName(), taskResultInfoString, 50, new Date(), null, MerchandizerQueueManager.SUBMIT_TASK_RESULT, false);
        // add result to queue
        CommonHelper.queueManager.addToQueue(queueItem);
        listener.onFinish(result, taskInfo);
    }

    protected void showDoneMessage() {
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.task_done), Toast.LENGTH_LONG).show();
    }
}
