/*
 * Application subclass that keeps a static handle to itself, applies the app locale at start and
 * on configuration changes, and acts as the questionnaire submit listener by delegating to
 * CommonHelper. Each time an activity other than the login or region-selection screen resumes, it
 * starts a background thread that scans a fixed permission list, asks for the first missing one,
 * and then initializes command processors. Permission requests chain: each grant re-runs the scan,
 * so missing permissions are asked for one at a time, while a disabled permission instead shows a
 * dialog leading to the app's settings page.
 */
package ralmetix.Merchandizer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import ralmetix.AndroidHelper.permission.Utils;
import ralmetix.Merchandizer.model.AnswerSetInfo;
import ralmetix.Merchandizer.ui.LoginScreen;
import ralmetix.Merchandizer.ui.SelectRegionActivity;
import ralmetix.Questionnaires.IQuestionnaireSubmitListener;
import ralmetix.Questionnaires.model.AnswerSetAnswer;
import ralmetix.Questionnaires.model.BaseAnswerSet;
import ralmetix.Questionnaires.model.PhotoAnswer;
import ralmetix.Questionnaires.model.Questionnaire;
import ralmetix.Questionnaires.model.QuestionnaireAnswers;

import java.sql.SQLException;
import java.util.UUID;

import aldabex.hotechsupportlibrary.Dialogs.SupportDisplayablesHelper;

public class ProjectApplication extends Application implements IQuestionnaireSubmitListener {

    /**
     * Set in the constructor, so getInstance returns the running Application object once Android
     * has created it, and null before that.
     */
    private static ProjectApplication instance;

    public ProjectApplication() {
        super();
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Applies the stored locale before any activity starts.
        CommonHelper.setActivityLocale(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(final Activity activity) {

                // Runs only when Utils reports that permissions must be asked at runtime; the
                // login and region screens are excluded, so permission prompts and command
                // processor setup wait until the user is past them.
                if (Utils.shouldAskPermission() && !(activity instanceof LoginScreen) && !(activity instanceof SelectRegionActivity)) {
                    // The check runs off the main thread, which is why the disabled-permission
                    // dialog below is posted back to the main looper.
                    Thread checkPerm = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ensurePermisions(activity);
                                // Runs after the permission pass whatever its result; an exception
                                // from either step is only printed, so it does not reach the
                                // resumed activity.
                                CommonHelper.initCommandProcessorsIfNeeded(activity.getApplicationContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    checkPerm.start();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Returns true only when every listed permission is granted. The loop stops at the first
     * missing one in list order, so at most one request is made per call; e.g. with camera granted
     * but fine location missing, only fine location is requested, and later ones are handled when
     * the grant callback calls back into this method.
     */
    private boolean ensurePermisions(Activity activity) {
        boolean goodPermissions = true;
        String permissionName = null;

        String[] permisionList = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        for (String tmpPermName : permisionList) {
            if (ActivityCompat.checkSelfPermission(this, tmpPermName) != PackageManager.PERMISSION_GRANTED) {
                permissionName = tmpPermName;
                goodPermissions = false;
                break;
            }
        }

        if (!goodPermissions) {
            // permissionName is non-empty whenever goodPermissions is false, since the loop sets
            // both together.
            if (!TextUtils.isEmpty(permissionName)) {
                checkPermission(permissionName, activity);
            }
        }

        return goodPermissions;
    }

    /**
     * Hands the single permission to Utils, which picks a callback by the permission's state:
     * asking and previously denied both lead to a system request, disabled leads to a dialog, and
     * granted leads to the next scan.
     */
    private void checkPermission(final String CurrentPermission, final Activity activity) {
        Utils.checkPermission(activity, CurrentPermission, new Utils.PermissionAskListener() {
            @Override
            public void onPermissionAsk() {
                ActivityCompat.requestPermissions(activity,
                        new String[]{CurrentPermission},
                        300
                );
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                // A permission denied before is requested again the same way, with no explanation
                // shown first.
                onPermissionAsk();
            }

            @Override
            public void onPermissionDisabled() {
                // The dialog must be built on the UI thread, and this callback can run on the
                // background thread started in onActivityResumed, so it is posted to the
                // activity's main looper.
                Handler mainThread = new Handler(activity.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        SupportDisplayablesHelper.createInfoDialogButton(
                                activity,
                                getString(R.string.info_permission_title),
                                getString(R.string.info_permission_message),
                                getString(R.string.info_permission_go_to_settings),
                                false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The package URI opens the settings screen on this app's
                                        // own details page, where the user can enable the
                                        // permission by hand.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        activity.startActivity(intent);
                                    }
                                }
                        ).show();
                    }
                };
                mainThread.post(myRunnable);
            }

            @Override
            public void onPermissionGranted() {
                // Re-runs the scan so the next missing permission in the list is requested.
                ensurePermisions(activity);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app locale after each configuration change so the new configuration does
        // not replace it.
        CommonHelper.setActivityLocale(this);
    }

    public static ProjectApplication getInstance() {
        return instance;
    }

    @Override
    public void submitQuestionnaire(QuestionnaireAnswers saveData) {
        CommonHelper.submitQuestionnaire(saveData);
    }

    @Override
    public void submitPhotoAnswer(PhotoAnswer photoItem) {
        CommonHelper.submitPhotoAnswer(photoItem);
    }

    @Override
    public void submitUpdatedAnswer(AnswerSetAnswer answerSetItem) {
        CommonHelper.submitUpdatedAnswer(answerSetItem);
    }

    /**
     * Without a screen to name them, the answer set has no location, route or asset.
     */
    @Override
    public BaseAnswerSet saveAnswerSetToDatabase(Context context, final Questionnaire questionnaire) {
        return CommonHelper.saveAnswerSetToDatabase(context, questionnaire, new Bundle());
    }

    /**
     * The listener's menu and pre-submit hooks have no work to do at application level.
     */
    @Override
    public void onMenuClick(int index) {

    }

    @Override
    public void preSubmitActions() {

    }

    @Override
    public AnswerSetInfo getSavedAnswerSet(UUID answerID) {

        AnswerSetInfo answerSetInfo = null;
        try {
            // Looks up the answer set by its UUID in the local database; the result is null when
            // no row matches or when the query throws SQLException, which is only printed.
            answerSetInfo = CommonHelper.getDBManager().getAnswerSetDao().queryForId(answerID);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return answerSetInfo;
    }
}
