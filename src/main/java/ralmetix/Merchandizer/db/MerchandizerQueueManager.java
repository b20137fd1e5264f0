/*
 * Turns stored queue items into server calls: processItem reads an item's type code, parses its
 * JSON content with Gson into the matching model, and passes it to a submit method on the cache
 * manager. On success the item is deleted from the queue database, the app is marked online, and
 * resetIntervals drops the queue monitor's check interval back to five seconds. On a failed run
 * that was not explicit, setNewInterval moves the monitor one step up a ladder of wait times, and
 * after the top step it stops the queue. Most branches also send the device status when the
 * "sendDeviceInfo" preference is set. Caught exceptions decide whether the app is marked offline,
 * and each one is reported.
 */
package ralmetix.Merchandizer.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import ralmetix.AndroidHelper.firebase.notifications.PushNotificationInfo;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.IQueueDatabaseHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.AndroidHelper.queue.QueueManager;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.DeviceGeoInfo;
import ralmetix.Merchandizer.model.AlertStatus;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.CheckInOutInfo;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.LoginData;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.tasks.TaskResultInfo;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.Merchandizer.webservice.MerchandizerCacheManager;
import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.PhotoAnswer;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Vector;

import org.apache.http.client.HttpResponseException;

/**
 * Queue manager that holds the per-type submission logic and the backoff state, which the queue
 * monitor in CommonHelper reads and changes.
 */
public class MerchandizerQueueManager extends QueueManager {
    /**
     * The context is kept for preference reads and writes and for database access in the login
     * branch.
     */
    public MerchandizerQueueManager(IQueueDatabaseHelper<?> dbaseHelper, Object logLockObj, Context context) {
        super(dbaseHelper, logLockObj, false);
        this.context = context;
        // Backoff ladder in seconds: 30 s, 1 min, 5, 10, 15, 30, 40 and 60 min. Each instance
        // fills its own list, so a new manager starts with these eight steps.
        for (long interv : new long[]{30, 60, 5 * 60, 10 * 60, 15 * 60, 30 * 60, 40 * 60, 60 * 60}) {
            INTERVALS.add(interv);
        }
    }

    /**
     * Type codes stored on each QueueItem and matched by processItem's switch. The numbers are not
     * contiguous, and each must stay unique because stored items keep the code they were saved
     * with.
     */
    public static final int LOGIN_TYPE = 0,
            QUESTIONNAIRE_ANSWERS_TYPE = 1,
            LOCATION_COMMENTS_AND_STATUS_TYPE = 2,
            CHECK_IN_ACTION_TYPE = 3,
            CHECK_OUT_ACTION_TYPE = 4,
            ROUTE_LOCATION_COMS_AND_STATUS_TYPE = 5,
            ASSIGN_LOCATION_TAG_TYPE = 6,
            ERROR_LOGGER_TYPE = 7,
            ALERT_STATUS_TYPE = 8,
            PHOTO_ANSWER_TYPE = 9,
            ASSIGN_ASSET_TAG_TYPE = 10,
            ASSIGN_ASSET_TO_LOCATION_TYPE = 11,
            DEASSIGN_ASSET_FROM_LOCATION_TYPE = 12,
            GEO_LOCATION_TYPE = 13,
            COMMAND_RESPONSE_TYPE = 14,
            SUBMIT_DATA_CHANGE_LOG = 30,
            SUBMIT_PUSH_NOTIFICATION_INFO = 20,
            UPDATE_ASNWER_SET_ANSWER = 18,
            SUBMIT_TASK_RESULT = 19;
    private Context context;
    /**
     * Ascending wait times in seconds. setNewInterval depends on this order and on an exact match
     * with the monitor's current interval.
     */
    private Vector<Long> INTERVALS = new Vector<Long>();
    /**
     * Counts failed runs made while already at the top step (60 min). On the fourth such failure
     * the queue is stopped. Only resetIntervals sets it back to 0.
     */
    private int numberOfAttempts = 0;

    /**
     * Returns true only when the item was submitted and deleted, or dropped on purpose. A false
     * result leaves the item in the database and, for runs that are not explicit, lengthens the
     * check interval.
     */
    @Override
    public boolean processItem(QueueItem itemForSubmission, boolean isExplicit) {
        // Holds the server answer for the current branch. It stays false when a branch skips its
        // call, for example when a tag code is null, and that leads to the backoff step at the
        // end.
        boolean result = false;
        try {
            // An unknown type code reaches the empty default, so the item stays queued and the
            // interval grows.
            switch (itemForSubmission.getItemType()) {
                case LOGIN_TYPE:
                    // try to submit phone status
                    try {
                        // The device status is sent both before and after the login attempt.
                        // Failures of either send are swallowed, so they never change the login
                        // result.
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                    }
                    Gson gson = GsonUtils.createGson();

                    String content = itemForSubmission.getContent();
                    // Malformed content throws JsonSyntaxException, which the handler below treats
                    // as a failure that does not mean offline.
                    LoginData data = gson.fromJson(content, LoginData.class);
                    // Login counts as successful when the cache manager returns any non-null
                    // value.
                    result = CommonHelper.getCacheManager().login(
                            data.getCompanyName(), data.getUserName(), data.getPassword(), data.getAppVersion()) != null;
                    try {
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                    }
                    if (result) {
                        CommonHelper.setIsOffline(false);
                        // The current item is deleted first. Then all login items returned by
                        // getQueueItemsLimited are removed, so queued duplicate logins are not
                        // replayed once one login succeeds.
                        dbHelper.deleteQueueItem(itemForSubmission);
                        resetIntervals();
                        //delete login items from queue as well
                        try {
                            Vector<QueueItem> items = CommonHelper.getDBManager(context).getQueueItemsLimited(LOGIN_TYPE);
                            if (items != null)
                                CommonHelper.getDBManager(context).getQueueItemDao().delete(items);
                        } catch (Exception queueExc) {
                            // A failure while clearing the other login items is only printed, and
                            // the method still returns true.
                            queueExc.printStackTrace();
                        }
                        return true;
                    }
                    break;
                case QUESTIONNAIRE_ANSWERS_TYPE:
                    QuestionnaireAnswers answers = GsonUtils.createGson().
                            fromJson(itemForSubmission.getContent(), QuestionnaireAnswers.class);
                    try {
                        // Besides the whole answers object, the employee, location and route IDs
                        // are passed separately, all taken from the parsed answers.
                        result = CommonHelper.getCacheManager().submitAnswers(itemForSubmission.getCompanyName(),
                                answers.getEmployeeID(), answers.getLocationID(), answers.getRouteID(), answers);
                    } catch (MerchandizerCacheManager.SubmissionFailedException srve) {
                        // Any other error code leaves result false. The exception is not rethrown,
                        // so the item stays queued and the backoff applies.
                        switch (srve.getErrorCode()) {
                            // error code 8 counts as a successful submission
                            case 8:
                                result = true;
                                break;
                        }
                    }
                    try {
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                    }
                    if (result) {
                        CommonHelper.setIsOffline(false);
                        // The local "<answers ID>.txt" file is removed before the queue item. null
                        // is passed as the second argument, whereas the photo branch passes a
                        // path.
                        CommonHelper.deleteFile(answers.getID().toString() + ".txt", null);
                        dbHelper.deleteQueueItem(itemForSubmission);
                        // Asks the VM for a garbage collection once the submitted answers are no
                        // longer needed.
                        System.gc();
                        resetIntervals();
                        return true;
                    }
                    break;
                case LOCATION_COMMENTS_AND_STATUS_TYPE:
                    LocationInfo locInfo = GsonUtils.createGson().fromJson(
                            itemForSubmission.getContent(), LocationInfo.class);
                    // Only the location ID, its comments and its custom status ID are sent, not
                    // the whole LocationInfo.
                    result = CommonHelper.getCacheManager().submitLocationCommentAndStatus(
                            itemForSubmission.getCompanyName(), locInfo.getID(),
                            locInfo.getComments(), locInfo.getCustomStatusID());
                    try {
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                    }
                    if (result) {
                        CommonHelper.setIsOffline(false);
                        dbHelper.deleteQueueItem(itemForSubmission);
                        resetIntervals();
                        return true;
                    }
                    break;
                case CHECK_IN_ACTION_TYPE:
                    CheckInOutInfo checkInInfo = GsonUtils.createGson().fromJson(
                            itemForSubmission.getContent(), CheckInOutInfo.class);
                    // Check-in and check-out use the same CheckInOutInfo fields: route, location,
                    // date and tag code. Only the cache manager method differs.
                    result = CommonHelper.getCacheManager().submitLocationCheckIn(
                            itemForSubmission.getCompanyName(), checkInInfo.getRouteID(), checkInInfo.getLocationID(),
                            checkInInfo.getCheckDate(), checkInInfo.getTagCode());
                    try {
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                    }
                    if (result) {
                        CommonHelper.setIsOffline(false);
                        dbHelper.deleteQueueItem(itemForSubmission);
                        resetIntervals();
                        return true;
                    }
                    break;
                case CHECK_OUT_ACTION_TYPE:
                    // Reuses the checkInInfo variable declared in the check-in case, because all
                    // cases share one switch scope.
                    checkInInfo = GsonUtils.createGson().fromJson(
                            itemForSubmission.getContent(), CheckInOutInfo.class);
                    result = CommonHelper.getCacheManager().submitLocationCheckOut(
                            itemForSubmission.getCompanyName(), checkInInfo.getRouteID(), checkInInfo.getLocationID(),
                            checkInInfo.getCheckDate(), checkInInfo.getTagCode());
                    try {
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                    }
                    if (result) {
                        CommonHelper.setIsOffline(false);
                        dbHelper.deleteQueueItem(itemForSubmission);
                        resetIntervals();
                        return true;
                    }
                    break;
                case ROUTE_LOCATION_COMS_AND_STATUS_TYPE:
                    RouteLocationInfo routLocInfo = GsonUtils.createGson().fromJson(
                            itemForSubmission.getContent(), RouteLocationInfo.class);
                    // Unlike the plain location case, the whole RouteLocationInfo object is
                    // passed.
                    result = CommonHelper.getCacheManager().submitRouteLocationCommentsAndStatus(
                            itemForSubmission.getCompanyName(), routLocInfo);
                    try {
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                    }
                    if (result) {
                        CommonHelper.setIsOffline(false);
                        dbHelper.deleteQueueItem(itemForSubmission);
                        resetIntervals();
                        return true;
                    }
                    break;
                case ALERT_STATUS_TYPE:
                    AlertStatus alertStatus = GsonUtils.createGson().fromJson(
                            itemForSubmission.getContent(), AlertStatus.class);
                    // Only the location ID and the alert flag are sent. A null location here
                    // throws NullPointerException, which the generic handler turns into an offline
                    // state.
                    result = CommonHelper.getCacheManager().sendAlertStatus(
                            itemForSubmission.getCompanyName(), alertStatus.getLocation().getID(),
                            alertStatus.isAlertOn());
                    try {
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                    }
                    if (result) {
                        CommonHelper.setIsOffline(false);
                        dbHelper.deleteQueueItem(itemForSubmission);
                        resetIntervals();
                        return true;
                    }
                    break;
                case GEO_LOCATION_TYPE:
                    DeviceGeoInfo geo = GsonUtils.createGson().fromJson(
                            itemForSubmission.getContent(), DeviceGeoInfo.class);
                    // The user ID is read from the geo info and passed next to the full object.
                    result = CommonHelper.getCacheManager().submitGeoPosition(itemForSubmission.getCompanyName(), geo.getUserID(), geo);
                    try {
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                    }
                    if (result) {
                        CommonHelper.setIsOffline(false);
                        dbHelper.deleteQueueItem(itemForSubmission);
                        resetIntervals();
                        return true;
                    }
                    break;
                case ERROR_LOGGER_TYPE:
                    // Nothing is sent for this type; the item is dropped so it cannot hold up the queue.
                    dbHelper.deleteQueueItem(itemForSubmission);
                    // Returns true without calling resetIntervals, so a dropped item leaves the
                    // current interval unchanged.
                    return true;
                case PHOTO_ANSWER_TYPE:
                    PhotoAnswer photoAnswer = GsonUtils.createGson().fromJson(
                            itemForSubmission.getContent(), PhotoAnswer.class);
                    // Starts as the stored photo path. It is the path used in the error report and
                    // for deleting the file after a successful upload.
                    String fullPathToUse = photoAnswer.getFullPath();

                    try {
                        List<PhotoAnswer> existingPhoto = null;
                        if (existingPhoto != null && existingPhoto.size() > 0)
                            fullPathToUse = existingPhoto.get(0).getFullPath();

                        // The last argument is the parsed full path. It is null when the stored
                        // answer has none.
                        result = CommonHelper.getCacheManager().submitPhotoAnswer(
                                itemForSubmission.getCompanyName(),
                                photoAnswer.getAnswerSetID(),
                                photoAnswer.getQuestionID(),
                                photoAnswer.getCreateDate(),
                                photoAnswer.getFileName(),
                                photoAnswer.getFullPath() != null ? photoAnswer.getFullPath() : null);

                    } catch (MerchandizerCacheManager.SubmissionFailedException sfex) {
                        // try once, if fails, it fails
                        sfex.printStackTrace();
                        // When the upload fails, the item is reported with its path and question
                        // ID, flagged processed and updated in place, not deleted. result stays
                        // false, so the method still returns false and backs off.
                        CommonHelper.sendErrorReport((Exception) sfex.getCause(), "Fullpath param:" + fullPathToUse, "QuestionID:" + photoAnswer.getQuestionID().toString());
                        itemForSubmission.setProcessed(true);
                        dbHelper.updateQueueItem(itemForSubmission);
                    }

                    try {
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                    }
                    if (result) {
                        CommonHelper.setIsOffline(false);
                        try {
                            // The queue item is deleted before the photo file. Any exception here
                            // is swallowed, so a missing file cannot turn a successful upload into
                            // a failure. If the deletion itself throws, the file is left in place.
                            dbHelper.deleteQueueItem(itemForSubmission);
                            CommonHelper.deleteFile(photoAnswer.getFileName(), fullPathToUse);
                        } catch (Exception ex) {
                        }
                        System.gc();
                        resetIntervals();
                        return true;
                    }
                    break;
                case ASSIGN_ASSET_TAG_TYPE:
                    AssetInfo assInfo = GsonUtils.createGson().fromJson(
                            itemForSubmission.getContent(), AssetInfo.class);
                    // If the content parses to null or has no tag code, the call is skipped. The
                    // item then stays queued and the backoff applies.
                    if (assInfo != null && assInfo.getTagCode() != null) {
                        result = CommonHelper.getCacheManager().assignAssetTagCode(
                                itemForSubmission.getCompanyName(), assInfo.getID(),
                                assInfo.getTagCode(), assInfo.getLat(), assInfo.getLng(), assInfo.getAccuracy(), assInfo.getTagType());
                        try {
                            boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                            if (sent) {
                                CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                        CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                            }
                        } catch (Exception se) {
                        }
                        if (result) {
                            CommonHelper.setIsOffline(false);
                            dbHelper.deleteQueueItem(itemForSubmission);
                            resetIntervals();
                            return true;
                        }
                    }
                    break;
                case ASSIGN_ASSET_TO_LOCATION_TYPE:
                    assInfo = GsonUtils.createGson().fromJson(
                            itemForSubmission.getContent(), AssetInfo.class);
                    // The whole AssetInfo is handed over, and the same holds for the deassign case
                    // below.
                    result = CommonHelper.getCacheManager().assignAssetToLocation(
                            itemForSubmission.getCompanyName(), assInfo);
                    try {
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                    }
                    if (result) {
                        CommonHelper.setIsOffline(false);
                        dbHelper.deleteQueueItem(itemForSubmission);
                        resetIntervals();
                        return true;
                    }
                    break;
                case DEASSIGN_ASSET_FROM_LOCATION_TYPE:
                    assInfo = GsonUtils.createGson().fromJson(
                            itemForSubmission.getContent(), AssetInfo.class);
                    result = CommonHelper.getCacheManager().deassignAssetFromLocation(
                            itemForSubmission.getCompanyName(), assInfo);
                    try {
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                    }
                    if (result) {
                        CommonHelper.setIsOffline(false);
                        dbHelper.deleteQueueItem(itemForSubmission);
                        resetIntervals();
                        return true;
                    }

                    break;
                case ASSIGN_LOCATION_TAG_TYPE:
                    LocationInfo locInfoAssignment = GsonUtils.createGson().fromJson(
                            itemForSubmission.getContent(), LocationInfo.class);
                    // A null parse result or a missing tag code skips the call, just as in the
                    // asset tag case.
                    if (locInfoAssignment != null && locInfoAssignment.getTagCode() != null) {
                        result = CommonHelper.getCacheManager().assignLocationTagCode(
                                itemForSubmission.getCompanyName(), locInfoAssignment.getID(),
                                locInfoAssignment.getTagCode(), String.valueOf(locInfoAssignment.getLatitude()),
                                String.valueOf(locInfoAssignment.getLongitude()), locInfoAssignment.getTagType());
                        try {
                            boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                            if (sent) {
                                CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                        CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                            }
                        } catch (Exception se) {
                        }
                        if (result) {
                            CommonHelper.setIsOffline(false);
                            dbHelper.deleteQueueItem(itemForSubmission);
                            resetIntervals();
                            return true;
                        }
                    }
                    break;
                case SUBMIT_DATA_CHANGE_LOG:
                    // Like error logger items, these are dropped without being sent.
                    dbHelper.deleteQueueItem(itemForSubmission);
                    return true;
                case UPDATE_ASNWER_SET_ANSWER:
                    AnswerSetAnswer ans = GsonUtils.createGson().fromJson(
                            itemForSubmission.getContent(), AnswerSetAnswer.class);
                    // This branch and the task result branch send no device status.
                    if (ans != null) {
                        result = CommonHelper.getCacheManager().updateAnswerSetAnswer(itemForSubmission.getCompanyName(), new AnswerSetAnswer[]{ans});
                        if (result) {
                            CommonHelper.setIsOffline(false);
                            dbHelper.deleteQueueItem(itemForSubmission);
                            resetIntervals();
                            return true;
                        }
                    }
                    break;
                case SUBMIT_TASK_RESULT:

                    TaskResultInfo submittTask = GsonUtils.createGson().fromJson(itemForSubmission.getContent(), TaskResultInfo.class);
                    if (submittTask != null) {
                        // Uses CommonHelper.getCompanyName() rather than the company name stored
                        // on the queue item.
                        result = CommonHelper.getCacheManager().submitTaskResult(CommonHelper.getCompanyName(), submittTask);
                        if (result) {
                            CommonHelper.setIsOffline(false);
                            dbHelper.deleteQueueItem(itemForSubmission);
                            resetIntervals();
                            return true;
                        }
                    }
                    break;
                case SUBMIT_PUSH_NOTIFICATION_INFO:

                    PushNotificationInfo not = GsonUtils.createGson().fromJson(itemForSubmission.getContent(), PushNotificationInfo.class);
                    result = CommonHelper.getCacheManager().sendPushNotificationInfo(itemForSubmission.getCompanyName(), not);
                    // Here the device status is sent only after a successful submit, and its
                    // errors are printed instead of silently ignored.
                    if (result) {
                        CommonHelper.setIsOffline(false);
                        dbHelper.deleteQueueItem(itemForSubmission);
                        resetIntervals();
                        // submit device status
                        try {
                            boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                            if (sent) {
                                CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                        CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                            }
                        } catch (Exception se) {
                            se.printStackTrace();
                        }
                        return true;
                    }
                    break;
                case COMMAND_RESPONSE_TYPE:
                    CommandResponseQueueWrapper commandResp = GsonUtils.createGson().fromJson(itemForSubmission.getContent(), CommandResponseQueueWrapper.class);
                    // The employee ID, command ID and response text come from the
                    // CommandResponseQueueWrapper stored as the item's content.
                    result = CommonHelper.getCacheManager().submitCommandResponse(itemForSubmission.getCompanyName(),
                            commandResp.getEmployeeID(), commandResp.getCommandID(), commandResp.getCommandResponse());
                    try {
                        boolean sent = PreferenceHelper.getPreferenceBooleanValue(context, "sendDeviceInfo");
                        if (sent) {
                            CommonHelper.getCacheManager().submitDeviceStatus(itemForSubmission.getCompanyName(),
                                    CommonHelper.getPhoneInfoCollector().getLocalDeviceStatus());
                        }
                    } catch (Exception se) {
                        se.printStackTrace();
                    }

                    if (result) {
                        CommonHelper.setIsOffline(false);
                        dbHelper.deleteQueueItem(itemForSubmission);
                        resetIntervals();
                        return true;
                    }
                    break;
                default:

            }
        } catch (JsonSyntaxException jex) {
            // Bad JSON cannot be fixed by retrying the connection, so the app is marked online.
            // The item stays queued.
            jex.printStackTrace();
            CommonHelper.sendErrorReport(jex, null, null);
            CommonHelper.setIsOffline(false);
        } catch (HttpResponseException hrx) {
            // HTTP error responses show that the server was reached, so the app is kept online.
            CommonHelper.setIsOffline(false);
            hrx.printStackTrace();
            CommonHelper.sendErrorReport(hrx, null, null);
        } catch (URISyntaxException usx) {
            CommonHelper.setIsOffline(false);
            usx.printStackTrace();
            CommonHelper.sendErrorReport(usx, null, null);
        } catch (IOException iox) {
            //io exception is thrown on failed connection
            CommonHelper.setIsOffline(true);
            // Only connection failures (IOException) and unexpected exceptions mark the app
            // offline.
            iox.printStackTrace();
            CommonHelper.sendErrorReport(iox, null, null);
        } catch (MerchandizerCacheManager.LoginFailedException lfex) {
            // A failed login with the server is a server answer, not a network loss, so the app is
            // not marked offline.
            CommonHelper.setIsOffline(false);
            CommonHelper.sendErrorReport(lfex, null, null);
            lfex.printStackTrace();
        } catch (Exception ex) {
            // Any other exception, including runtime errors from null model fields, marks the app
            // offline.
            CommonHelper.setIsOffline(true);
            CommonHelper.sendErrorReport(ex, null, null);
            ex.printStackTrace();
        }
        // Explicit runs never change the interval. Only runs the monitor triggers back off.
        if (!isExplicit) {
            setNewInterval();
        }
        // Every failure path ends here, whether the server refused the item, a call was skipped or
        // an exception was caught.
        return false;
    }

    /**
     * Left empty, because processItem already deletes items and adjusts intervals itself.
     */
    @Override
    public void handleProcessResult(QueueItem itemResult, boolean result, boolean isExplicit) {

    }

    /**
     * Moves the monitor one step up the ladder. Example: 60000 ms → 60 s at index 1 → set to
     * 300000 ms and saved. Any value below 30 s, such as the 5000 ms set by resetIntervals, jumps
     * to 30 s without being saved. A value not on the ladder and above 30 s, such as 90 s, matches
     * neither branch and stays unchanged.
     */
    private void setNewInterval() {
        try {
            // Integer division drops the fraction, so 30500 ms counts as 30 s and matches the
            // first step.
            long currentInterval = CommonHelper.queueMonitor.getCheckInterval() / 1000;
            if (currentInterval < INTERVALS.firstElement()) {
                CommonHelper.queueMonitor.setCheckInterval(INTERVALS.firstElement() * 1000);
            } else if (INTERVALS.contains(currentInterval)) {
                int currentIndex = INTERVALS.indexOf(currentInterval);
                if (currentIndex < INTERVALS.size() - 1) {
                    CommonHelper.queueMonitor.setCheckInterval(INTERVALS.elementAt(currentIndex + 1) * 1000);
                    // Saved in milliseconds under "lastCheckInterval". The jump to the first step
                    // above is not saved.
                    PreferenceHelper.editPreference(context, "lastCheckInterval", INTERVALS.elementAt(currentIndex + 1) * 1000);
                } else if (numberOfAttempts < 3) {
                    numberOfAttempts++;
                } else {
                    // Stops both the monitor and the queue, and nothing in this class starts them
                    // again.
                    CommonHelper.queueMonitor.stop();
                    stopQueue();
                }
            }
        } catch (Exception qex) {
            // Errors, for example a missing queueMonitor, are only printed, so a failed interval
            // change never breaks processItem.
            qex.printStackTrace();
        }
    }

    /**
     * Acts only when the interval is above 5000 ms. At 5000 ms or below, the attempt counter is
     * not cleared and the preference is not rewritten.
     */
    private void resetIntervals() {
        try {
            if (CommonHelper.queueMonitor.getCheckInterval() > 5000) {
                CommonHelper.queueMonitor.setCheckInterval(5000);
                // Stores 0 rather than 5000 under "lastCheckInterval".
                PreferenceHelper.editPreference(context, "lastCheckInterval", 0);
                numberOfAttempts = 0;
            }
        } catch (Exception qex) {
            qex.printStackTrace();
        }
    }
}
