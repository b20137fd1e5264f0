/*
 * Handles send-my-location tasks by dispatching a GPS location command and recording the task as
 * succeeded. A task already done and not marked for redo only shows the done toast. Both the GPS
 * and network providers must be enabled; otherwise CommonHelper.checkGPSEnabled is called with the
 * activity and no result is recorded.
 */
package ralmetix.Merchandizer.tasks;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.Merchandizer.CommandGPSTaskSendLocation;
import ralmetix.Merchandizer.CommandReceiver;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.DeviceGeoInfo;
import ralmetix.Merchandizer.model.TaskInfo;

import java.util.Date;
import java.util.UUID;

public class SendLocationTaskProcessor extends BaseTaskProcessor implements TaskProcess{

    LocationManager locationManager;

    public SendLocationTaskProcessor(Activity activity,UUID routeID, UUID contactID) {
        super(activity, routeID,  contactID);
        locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
    /**
     * Uses the given listener in place of the one the base class may have taken from activity.
     */
    public SendLocationTaskProcessor(OnFinishTaskListener listener,Activity activity,UUID routeID, UUID contactID) {
        super(activity,routeID, contactID);
        locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        this.listener=listener;
    }

    @Override
    public void handleTask(TaskInfo task) {
        this.taskInfo=task;
        if(taskInfo.isDone() && !taskInfo.isRedo()){
            showDoneMessage();
        }else {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                CommandGPSTaskSendLocation locationCmd = new CommandGPSTaskSendLocation();
                locationCmd.setID(UUID.randomUUID());
                locationCmd.setCommandType(CommonHelper.CommandType.COMMAND_MOBILE_GENERATED);
                locationCmd.setEventType(9);
                // The command carries a new DeviceGeoInfo with a fresh ID, and that same ID
                // becomes the result's reference ID. This links the submitted task result to this
                // location record.
                DeviceGeoInfo geoInfo = new DeviceGeoInfo();
                geoInfo.setDeviceGeoInfoID(UUID.randomUUID());
                locationCmd.setGeoInfo(geoInfo);
                CommandReceiver.getInstance().onCommandsReceived(new Command[]{locationCmd});
                TaskResult taskResult = new TaskResult();
                taskResult.setReferenceID(geoInfo.getDeviceGeoInfoID());
                // The result is recorded as SUCCESS with the current time as soon as the command
                // is handed to CommandReceiver. Through setTaskResult, this also marks the task
                // done.
                taskResult.setResult(TaskResult.SUCCESS);
                taskResult.setDateCompleted(new Date());
                setResult(taskResult);
            } else {
                CommonHelper.checkGPSEnabled(activity, locationManager);
            }
        }
    }

    @Override
    public boolean canHandleTask(TaskInfo task) {
        return task.getTaskType() == TaskType.Send_my_location;
    }

    @Override
    public void setResult(TaskResult result) {
        setTaskResult(result);
    }
}
