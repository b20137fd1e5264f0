/*
 * Login screen for the field-service app: it takes a company, user name and password, signs in on
 * a background task against the web service, and falls back to an offline login when the entered
 * credentials match the last successful ones. A successful login, online or offline, starts
 * location tracking, the upload queue, push registration and command processing, then opens
 * ScreenRouteFilter. NFC tags can fill in the company and user name, and a fingerprint match
 * replays the stored credentials. The cache managers that login uses are built in
 * initCacheManager, which in this class runs only once the phone-state permission is granted. That
 * request starts from onResume, and only after a region has been chosen. State is shared through
 * CommonHelper statics and SharedPreferences keys such as "Username", "Password", "CompanyName"
 * and "SuccessfulCompany".
 */
package ralmetix.Merchandizer.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import ralmetix.AndroidHelper.DeviceHelper;
import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.cache.CommandProcessor;
import ralmetix.AndroidHelper.firebase.notifications.PushNotificationInfo;
import ralmetix.AndroidHelper.lang.CryptographyHelper;
import ralmetix.AndroidHelper.permission.Utils;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.webservice.GsonUtils;
import ralmetix.AndroidHelper.webservices.TrafficRecord;
import ralmetix.Merchandizer.ApplicationVersionHelper;
import ralmetix.Merchandizer.CommandCheckNotifications;
import ralmetix.Merchandizer.CommandReceiver;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.ContextWrapper;
import ralmetix.Merchandizer.LoginSettingInfoProvider;
import ralmetix.Merchandizer.NDEFUserRecord;
import ralmetix.Merchandizer.Preferences;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.clients.CheckLicenseRequest;
import ralmetix.Merchandizer.clients.CheckLicenseResult;
import ralmetix.Merchandizer.clients.ClientsWebServiceCacheManager;
import ralmetix.Merchandizer.clients.OnClientRequestListener;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.fingerprint.FingerPrintBaseActivity;
import ralmetix.Merchandizer.fingerprint.FingerprintHandler;
import ralmetix.Merchandizer.model.AnswerSetInfo;
import ralmetix.Merchandizer.model.CustomStatus;
import ralmetix.Merchandizer.model.DeviceData;
import ralmetix.Merchandizer.model.Info;
import ralmetix.Merchandizer.model.LocationStatus;
import ralmetix.Merchandizer.model.LoginData;
import ralmetix.Merchandizer.model.LoginResult;
import ralmetix.Merchandizer.model.RouteLocationStatus;
import ralmetix.Merchandizer.model.RouteLocationVisit;
import ralmetix.Merchandizer.webservice.AuthHeaderGenerator;
import ralmetix.Merchandizer.webservice.ErrorLoggingClient;
import ralmetix.Merchandizer.webservice.MerchandizerCacheManager;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.model.DBQuestionnaireAnswer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.http.client.HttpResponseException;

import aldabex.hotechsupportlibrary.Dialogs.SupportDisplayablesHelper;

/**
 * The activity is its own listener for several sources: the login button, the password field's
 * send key, CommandReceiver commands, the client licence check result, the settings popup menu and
 * fingerprint callbacks.
 */
@SuppressLint("NewApi")
public class LoginScreen extends FingerPrintBaseActivity implements
        View.OnClickListener, TextView.OnEditorActionListener, CommandProcessor, OnClientRequestListener, PopupMenu.OnMenuItemClickListener, FingerprintHandler.Callback {
    /**
     * handleCommand always notifies with this id, so a newer check-notifications alert replaces
     * the one already shown instead of adding another.
     */
    public static final int CHECK_NOTIFICATIONS_NOTIFICATION_ID = 10;

    /**
     * Request code for SelectRegionActivity, started by showSelectRegionScreen and matched in
     * onActivityResult.
     */
    public static final int SELECT_REGION_REQUEST = 230;
    /**
     * Managed dialog id for the clear-company confirmation built in onCreateDialog; id 20 is taken
     * by the login progress dialog.
     */
    public static final int DIALOG_ID_CLEAR_COMPANY_NAME = 237;
    /**
     * Request code passed to every runtime permission request in this class, including the ones
     * checkPermission makes for permissions other than phone state.
     */
    private static final int READ_PHONE_STATE = 1800;

    /**
     * True when the local database did not exist at launch. It is computed before initApp creates
     * the database, and it holds back the permission request in onResume until a region has been
     * selected.
     */
    private boolean isFirstRun;

    /**
     * Stays null on devices without NFC, and each use of it is guarded by a null check.
     */
    private NfcAdapter mAdapter;
    /**
     * Reopens this same activity with SINGLE_TOP, so a tag found while the screen is in front is
     * delivered to onNewIntent rather than to a new instance.
     */
    private PendingIntent mPendingIntent;

    /**
     * Uploads the stored traffic records dated up to the given cutoff. Records are stamped with a
     * sent date only after the server accepts the batch, so a failed upload leaves them to be sent
     * on a later login.
     */
    private class TrafficRecordsSubmitter extends AsyncTask<Date, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Date... params) {
            // params[0] is the cutoff date; LoginWorker passes the current time.
            List<TrafficRecord> trafficRecords = CommonHelper
                    .getDBManager(getApplicationContext())
                    .getTrafficRecordsUpToDate(params[0], false);

            if (trafficRecords != null && !trafficRecords.isEmpty()) {
                TrafficRecord[] trafficRecordsArray = trafficRecords
                        .toArray(new TrafficRecord[0]);
                // Starts false, so any exception from the upload skips the marking step below.
                boolean submitted = false;
                try {
                    submitted = CommonHelper.getCacheManager()
                            .submitTrafficLog(CommonHelper.getCompanyName(),
                                    CommonHelper.getUserName(), CommonHelper.versionName,
                                    trafficRecordsArray);
                } catch (HttpResponseException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (submitted) {
                    // Each record gets the same kind of timestamp and is saved one by one through
                    // updateOrCreateTrafficRecord.
                    for (TrafficRecord trafficRecord : trafficRecordsArray) {
                        trafficRecord.setSentDate(new Date());
                        CommonHelper
                                .getDBManager(getApplicationContext())
                                .updateOrCreateTrafficRecord(trafficRecord);
                    }
                }
            }

            return false;
        }

    }

    /**
     * Runs the login off the UI thread. doInBackground returns a LoginResult (online or offline
     * success), a String error message, or null, and onPostExecute chooses what to show based on
     * that type.
     */
    private class LoginWorker extends AsyncTask<Void, Void, Object> {

        private String username;
        private String password;

        /**
         * PerformLogin passes both values already trimmed.
         */
        public LoginWorker(String username, String password) {

            this.username = username;
            this.password = password;

        }

        @Override
        protected void onPreExecute() {
            // Shows managed dialog 20, the progress dialog from onCreateDialog; onPostExecute
            // removes it whatever the outcome.
            showDialog(20);
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Void... params) {

            // result stays null unless the server answers. The catch blocks that only set
            // exceptionMsg let execution reach the offline check at the end.
            LoginResult result = null;
            String exceptionMsg = null;
            String Username = username, Password = password;

            // The saved company name wins. The text field is read only when nothing is saved and
            // the field is on screen, which is the case before the first successful login or after
            // the company has been cleared.
            String CompanyName = PreferenceHelper.getPreferenceStringValue(
                    LoginScreen.this, "CompanyName").trim();
            // The previous successful credentials are read before the login call, because a
            // successful login overwrites these same keys below. checkOfflineLogin therefore
            // compares against the old values.
            String lastLoggedInUserName = PreferenceHelper
                    .getPreferenceStringValue(LoginScreen.this, "Username")
                    .trim();
            String lastLoggedInPassword = PreferenceHelper
                    .getPreferenceStringValue(LoginScreen.this, "Password")
                    .trim();
            String lastLoggedInCompanyName = PreferenceHelper
                    .getPreferenceStringValue(LoginScreen.this,
                            "SuccessfulCompany").trim();
            if (CompanyName.equalsIgnoreCase("")
                    && txtCompanyName.getVisibility() == View.VISIBLE) {
                CompanyName = txtCompanyName.getText().toString().trim();
            }

            try {

                // On success, settings, identity and stored credentials are updated in this order,
                // and the traffic upload is started.
                result = CommonHelper.getCacheManager().login(CompanyName,
                        Username, Password, CommonHelper.versionName);
                if (result != null) {

                    // The activation settings sent by the server are applied to the preferences
                    // first, before any identity is stored.
                    LoginSettingInfoProvider.parseLoginSettings(getApplicationContext(), result.getActivationSettings());

                    // A null contact in the result throws NullPointerException here. The dedicated
                    // catch below then returns OPERATION_SERVICE_FAILURE without trying offline
                    // login.
                    CommonHelper.setUserId(result.getContact().getiD());

                    CommonHelper.setCompanyName(CompanyName);
                    CommonHelper.setUSERNAME(Username);

                    // Started after the company and user name are set in CommonHelper, because the
                    // submitter reads them when it uploads.
                    new TrafficRecordsSubmitter().execute(new Date[]{new Date()});

                    // These keys become the "last logged in" values for the next offline check and
                    // for fingerprint login. MerchUUID lets an offline login restore the contact
                    // id.
                    PreferenceHelper.editPreference(LoginScreen.this,
                            "CompanyName", CompanyName);
                    PreferenceHelper.editPreference(LoginScreen.this,
                            "Username", Username);
                    PreferenceHelper.editPreference(LoginScreen.this,
                            "Password", Password);
                    PreferenceHelper.editPreference(LoginScreen.this,
                            "MerchUUID", CommonHelper.getUserId().toString());
                    PreferenceHelper.editPreference(LoginScreen.this,
                            "SuccessfulCompany", CompanyName);
                }
            } catch (MerchandizerCacheManager.LoginFailedException lfe) {
                // server error codes
                switch (lfe.getErrorCode()) {

                    case 6:
                        return getString(R.string.OPERR_INVALID_DEVICE_SERIAL);

                    case 4:
                        return getString(R.string.OPERR_INVALID_USER_CREDENTIALS);

                    case 1:
                        return getString(R.string.OPERR_INTERNAL_SERVER_ERROR);

                    case 2:
                        return getString(R.string.OPERR_ITEM_NOT_FOUND);

                    case 3:
                        return getString(R.string.OPERR_ACCESS_DENIED);

                    case 5:
                        return getString(R.string.OPERR_INVALID_COMPANY_NAME);

                    case 9:
                        return getString(R.string.OPERR_INCOMPATIBLE_APPLICATION_VERSION);

                    case 103:
                        return getString(R.string.OPERR_LICENCE_COMPANY_NAME_IS_ARCHIVED);

                    // Returns null, so onPostExecute shows the unknown-error snackbar. When the
                    // licence preference is on, the request's own result arrives later in
                    // onFinishRequest, which can still open the route filter.
                    case 90:
                        // the client licence check reports back through onFinishRequest
                        if (PreferenceHelper.getPreferenceBooleanValue(
                                getApplicationContext(),
                                "preference_check_client_licence")) {

                            CheckLicenseRequest request = new CheckLicenseRequest(
                                    getApplicationContext(),
                                    CommonHelper.getClientsCacheManager(),
                                    CompanyName, LoginScreen.this);

                            request.handleRequest();

                        }
                        return null;

                    // Any code not listed above gets the generic service-failure message.
                    default:
                        return getString(R.string.OPERATION_SERVICE_FAILURE);

                }
            } catch (SocketTimeoutException e) {

                exceptionMsg = getString(R.string.OPERATION_TIME_OUT);
            } catch (ConnectException cex) {
                cex.printStackTrace();
                exceptionMsg = getString(R.string.CONNECTION_ERROR_LOGIN);
            } catch (SocketException socex) {
                socex.printStackTrace();
                exceptionMsg = getString(R.string.CONNECTION_ERROR_LOGIN);

            } catch (HttpResponseException hex) {
                // HTTP 500 maps to the internal server error string; any other status shows the
                // exception's own message.
                if (hex.getStatusCode() == 500) {
                    exceptionMsg = getString(R.string.OPERR_INTERNAL_SERVER_ERROR);
                } else {
                    exceptionMsg = hex.getMessage();
                }
            } catch (NullPointerException e) {
                // Returns directly, so no offline fallback is tried after a NullPointerException.
                return getString(R.string.OPERATION_SERVICE_FAILURE);
            } catch (Exception e) {
                e.printStackTrace();
                exceptionMsg = getString(R.string.GENERAL_LOGIN_ERROR);
            }

            // Also reached when login returned null without throwing. In that case exceptionMsg is
            // null, and a failed offline check yields null, which shows the unknown-error
            // snackbar.
            if (result == null)
                return checkOfflineLogin(exceptionMsg,
                        lastLoggedInCompanyName, lastLoggedInUserName,
                        lastLoggedInPassword, CompanyName, Username, Password,
                        CommonHelper.versionName);

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result == null) {
                showSnackBar(getString(R.string.LOGIN_UNKNOWN_ERROR));
            } else if (result instanceof String) {
                showSnackBar(String.valueOf(result));
            } else if (result instanceof LoginResult) {
                // Online and offline successes both continue the same way.
                startScreenRouteFilter();
            }

            removeDialog(20);
        }
    }

    /**
     * Registers this device for push messages by reading the Firebase token and putting the
     * serialized info on the upload queue instead of sending it directly. It uses
     * CommonHelper.queueManager, so startScreenRouteFilter calls it only after initQueueManager.
     */
    public void register() {

        String token = FirebaseInstanceId.getInstance().getToken();

        PushNotificationInfo info = new PushNotificationInfo();

        info.setDeviceToken(token);

        // The company stored in CommonHelper by the login is sent with the item; the item type
        // tells the queue manager how to submit it.
        QueueItem item = new QueueItem(
                CommonHelper.getCompanyName(), //companyname
                GsonUtils.createGson().toJson(info), // json
                49, // priority
                new Date(), //dateAdded
                null, // actionRequest
                MerchandizerQueueManager.SUBMIT_PUSH_NOTIFICATION_INFO, // itemType
                false // updateItem
        );

        CommonHelper.queueManager.addToQueue(item);
    }

    private AppCompatCheckBox rememberme;
    private EditText txtCompanyName;
    private EditText txtUsername;
    private EditText txtPassword;
    private Button buttonLogin;
    private TextView txtSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Has to run before initApp, because initApp creates the database and would make this
        // check false.
        isFirstRun = !CommonHelper.getDBManager(getApplicationContext()).databaseExists();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mAdapter = NfcAdapter.getDefaultAdapter(this);
            // FLAG_MUTABLE lets the system add the tag extras to this pending intent when it
            // delivers a tag through foreground dispatch.
            mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        }

        // Resets the static session flags so each launch of the screen starts online, until
        // checkOfflineLogin sets offline again.
        CommonHelper.setPrefetchLoger(null);
        CommonHelper.setIsOffline(false);

        FirebaseApp.initializeApp(getApplicationContext());
        
        // Started here and stopped in onDestroy.
        CommonHelper.initializePhoneInfoCollector(getApplicationContext()).startListening();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.formlogin);

        txtSettings = (TextView) this.findViewById(R.id.txtSettings);

        txtSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSettings(v);

            }
        });

        rememberme = (AppCompatCheckBox) this.findViewById(R.id.rememberME);

        // With readAgain true, the defaults from the preferences XML are applied again on each
        // start, but only to keys that have no value yet; stored values are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        PreferenceHelper.getPreferences(sp);

        // Stays null if the lookup fails. The version name then becomes an empty string, and the
        // block further down throws and is logged.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e1) {
        }

        ApplicationVersionHelper versionHelper = new ApplicationVersionHelper(getApplicationContext(), pInfo, isFirstRun);
        versionHelper.checkApplicationVersionUpdate();

        String title = getString(R.string.app_name);
        CommonHelper.versionName = pInfo != null ? pInfo.versionName : "";

        setTitle(title + " " + CommonHelper.versionName);

        try {

            // One-time switch on upgrade: if the stored versionCode is below 30 and sendDeviceInfo
            // is off, it is turned on. Storing the current versionCode afterwards stops it from
            // firing again; for example, a stored value of 25 turns the flag on once, and the next
            // start sees the new code.
            if (PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(), "appVersion") < 30 && !PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "sendDeviceInfo")) {
                PreferenceHelper.editPreference(getApplicationContext(), "sendDeviceInfo", true);
            }

            PreferenceHelper.editPreference(getApplicationContext(), "appVersion", pInfo.versionCode);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        buttonLogin = (Button) this.findViewById(R.id.ButtonLogin);
        buttonLogin.setOnClickListener(this);

        txtCompanyName = (EditText) this.findViewById(R.id.TxtCompanyName);
        txtUsername = (EditText) this.findViewById(R.id.TxtUsername);
        txtPassword = (EditText) this.findViewById(R.id.TxtPassword);
        txtPassword.setOnEditorActionListener(this);

        // The company field is hidden once a company is saved; it shows again after
        // clearCompanyName, or when no company has been entered yet.
        if (!sp.getString("CompanyName", "").equalsIgnoreCase(""))
            txtCompanyName.setVisibility(View.GONE);
        else
            txtCompanyName.setVisibility(View.VISIBLE);

        txtCompanyName.setHint(getString(R.string.LOGIN_COMPANY_NAME_HINT));
        txtPassword.setHint(getString(R.string.LOGIN_PASSWORD_HINT));
        txtUsername.setHint(getString(R.string.LOGIN_USERNAME_HINT));
        buttonLogin.setText(getString(R.string.LOGIN_LOGIN_BUTTON));
        txtSettings.setText(getString(R.string.menu_settings));
        rememberme.setText(getString(R.string.remember_me));


        try {
            // Tapping anywhere on the background of the screen closes the soft keyboard.
            findViewById(R.id.screen).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        DisplayablesHelper.hideSoftKeyboard(getApplicationContext(), findViewById(R.id.screen));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs last, after the views and preferences it relies on are ready.
        initApp(isFirstRun);

    }

    /**
     * Prepares the local data: it reads the stream-service flag, creates the database, starts a
     * background cleanup, publishes the preference type map and, when needed, opens region
     * selection.
     */
    private void initApp(boolean isFirstRun) {

        MerchandizerCacheManager.useStreamServices = PreferenceHelper
                .getPreferenceBooleanValue(getApplicationContext(),
                        "preferences_useStream");

        // A failed creation is only logged; later database calls will run into the problem.
        try {
            CommonHelper.getDBManager(getApplicationContext())
                    .createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Background cleanup: it clears sent answers when the "clearAnswers" preference is on,
        // then deletes route visits dated before the same moment three days earlier. Any failure
        // is logged and the rest of the cleanup is skipped.
        Thread cleaner = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (PreferenceHelper.getPreferenceBooleanValue(
                            getApplicationContext(), "clearAnswers")) {
                        clearAnswersFromDatabase();
                    }

                    // For example, at noon this gives noon three days ago; lt keeps visits at or
                    // after that moment.
                    Date before = DateUtils.addDays(new Date(), -3);

                    List<RouteLocationVisit> list = CommonHelper
                            .getDBManager(getApplicationContext())
                            .getRouteLocationVisitDao()
                            .queryBuilder().where().lt("visitDate", before)
                            .query();
                    CommonHelper.getDBManager(getApplicationContext())
                            .getRouteLocationVisitDao().delete(list);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        cleaner.start();

        CommonHelper.preferencesTypes = getPreferenceTypeMap();

        // Region selection opens on a first run or while no region has been chosen; its result is
        // handled in onActivityResult under SELECT_REGION_REQUEST.
        if (isFirstRun || !PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "PREFERENCE_REGION_SELECTED")) {

            if (!"fieldservice".equals("etva"))
            showSelectRegionScreen();

        }

        if ("fieldservice".equals("etva")) {
            locationManager = (LocationManager) getApplicationContext()
                    .getSystemService(LOCATION_SERVICE);


            CommonHelper.checkGPSEnabled(LoginScreen.this, locationManager);
        }

    }

    /**
     * Builds the web service, clients service and error logging clients from the stored addresses
     * and publishes them through CommonHelper. It runs each time a permission callback reports a
     * grant, and each run replaces the previous instances.
     */
    private void initCacheManager() {

        // The device serial is saved first because each constructor below reads "Serial" back from
        // the preferences.
        String serial = DeviceHelper.getDeviceSerial(LoginScreen.this);

        PreferenceHelper.editPreference(getApplicationContext(), "Serial",
                serial);

        CommonHelper.setCacheManager(new MerchandizerCacheManager(
                PreferenceHelper.getPreferenceStringValue(LoginScreen.this,
                        "webserverAddress"), CommonHelper
                .getDBManager(getApplicationContext()),
                PreferenceHelper.getPreferenceStringValue(
                        getApplicationContext(), "Serial"), false,
                CommandReceiver.getInstance(), false,
                getApplicationContext()));

        CommonHelper.setClientsCacheManager(new ClientsWebServiceCacheManager(
                PreferenceHelper.getPreferenceStringValue(LoginScreen.this,
                        "clientsWebServiceUrl"), CommonHelper
                .getDBManager(getApplicationContext()), false,
                getApplicationContext(), PreferenceHelper
                .getPreferenceStringValue(getApplicationContext(),
                        "Serial")));

        CommonHelper.setErrorLogger(new ErrorLoggingClient(PreferenceHelper
                .getPreferenceStringValue(getApplicationContext(),
                        "errorWebServerUrl"), PreferenceHelper
                .getPreferenceStringValue(getApplicationContext(),
                        "Serial"), true));

        // Data logging for the main cache manager goes through the database manager.
        CommonHelper.getCacheManager().setDataLogger(
                CommonHelper.getDBManager(getApplicationContext()));
    }

    /**
     * Wraps the base context with the locale stored in "language" before the activity builds any
     * resources, so every getString call on this screen is localized. If anything throws, for
     * example a null stored value, it falls back to English.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            String chosenLocale = PreferenceHelper.getPreferenceStringValue(newBase, "language");
            super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(chosenLocale)));
        } catch (Exception ex) {
            super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale("en")));
            ex.printStackTrace();
        }
    }

    /**
     * Runs on every resume. When remember-login is on, it fills in the saved user name and
     * password. Those are saved after every online login, whatever the checkbox says, so the
     * checkbox only controls this prefill.
     */
    private void initRememberMe() {

        if (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(),
                "PREFERENCE_REMEMBER_LOGIN")) {

            txtUsername.setText(PreferenceHelper.getPreferenceStringValue(
                    getApplicationContext(), "Username"));
            txtPassword.setText(PreferenceHelper.getPreferenceStringValue(
                    getApplicationContext(), "Password"));
            rememberme.setChecked(true);

        } else {
            rememberme.setChecked(false);

        }
        DisplayablesHelper.hideSoftKeyboard(getApplicationContext(),
                txtCompanyName);

    }

    /**
     * Builds the authorization header from the device description plus the user name. It also
     * refreshes CommonHelper.versionName with the installed version name.
     */
    private AuthHeaderGenerator createAuthHeader(String username) {

        PackageInfo pInfo = null;
        try {
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        CommonHelper.versionName = pInfo != null ? pInfo.versionName : "";

        DeviceData deviceData = new DeviceData();

        deviceData.setReaderSerial(DeviceHelper
                .getDeviceSerial(getApplicationContext()));
        deviceData.setClientVersion(pInfo.versionName);
        deviceData.setBrand(Build.BRAND);
        deviceData.setManufacturer(Build.MANUFACTURER);
        deviceData.setModel(Build.MODEL);
        deviceData.setMobileOS("Android");
        deviceData.setVersionSDK(Build.VERSION.SDK);
        deviceData.setVersionRelease(Build.VERSION.RELEASE);
        deviceData.setClientName(getString(R.string.app_name));

        // PerformLogin calls this once for each cache manager, so each manager gets its own header
        // instance.
        return new AuthHeaderGenerator(deviceData, username);
    }

    // value types: 10 = string, 30 = boolean
    @SuppressWarnings({"unchecked", "rawtypes"})
    private HashMap<String, Integer> getPreferenceTypeMap() {
        // Returns null only if building the map throws. The map is published as
        // CommonHelper.preferencesTypes in initApp.
        HashMap<String, Integer> types = null;
        try {
            types = new HashMap();

            types.put("Serial", 10);
            types.put("admin", 10);
            types.put("language", 10);
            types.put("webserverAddress", 10);
            types.put("synchronizeDirect", 30);
            types.put("checkInActivation", 30);
            types.put("showAlert", 30);
            types.put("clearAnswers", 30);
            types.put("clearancePeriod", 10);
            types.put("sendDeviceInfo", 30);
            types.put("advancedPassword", 10);
            types.put("eventTriggeredTrackingEnabled", 30);
            types.put("gpsTrackingEnabled", 30);
            types.put("gpsTrackingUpdateInterval", 10);
            types.put("gpsAccuracy", 10);
            types.put("CompanyName", 10);
            types.put("validityDays", 10);
            types.put("ignoreValidityPrefetch", 30);
            types.put("swipeOnQuestion", 30);
            types.put("showPromotion", 30);
            types.put("allowDuplicateScans", 30);
            types.put("allowEditAnswers", 30);
            types.put("autoUpdateMeasurements", 30);
            types.put("scanTagCodedelimiter", 10);
            types.put("afterEmptyScanOption", 10);
            types.put("maxPreloadSetting", 10);
            types.put("orientationPreference", 10);
            types.put("clientsWebServiceUrl", 10);
            types.put("preference_check_client_licence", 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return types;
    }

    /**
     * Deletes answer sets that are both sent and completed, starting with each set's questionnaire
     * answers in the questionnaires database (matched by AnswerSetID) and then the sets in one
     * batch. If deleting one set's answers fails, that failure is logged, the loop goes on, and
     * the set itself is still deleted.
     */
    private void clearAnswersFromDatabase() {
        List<AnswerSetInfo> answerSetInfos = null;
        try {
            try {

                answerSetInfos = CommonHelper
                        .getDBManager(getApplicationContext())
                        .getAnswerSetDao().queryBuilder().where()
                        .eq("HasBeenSent", true).and().eq("IsCompleted", true)
                        .query();

                if (answerSetInfos != null && answerSetInfos.size() > 0) {

                    for (AnswerSetInfo answerSet : answerSetInfos) {
                        try {
                            List<DBQuestionnaireAnswer> dbQuestionnaireAnswers = CommonHelper
                                    .getDBManager(getApplicationContext())
                                    .getQuestionnairesDatabase(getApplicationContext())
                                    .getDbQuestionnaireAnswerDao().queryBuilder()
                                    .where()
                                    .eq("AnswerSetID", answerSet.getAnswerSetID())
                                    .query();

                            CommonHelper.getDBManager(getApplicationContext())
                                    .getQuestionnairesDatabase(getApplicationContext())
                                    .getDbQuestionnaireAnswerDao()
                                    .delete(dbQuestionnaireAnswers);

                            dbQuestionnaireAnswers.clear();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    CommonHelper.getDBManager(getApplicationContext())
                            .getAnswerSetDao().delete(answerSetInfos);
                    answerSetInfos.clear();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {

        }

    }

    /**
     * Copies the database file byte for byte into an NFCRecovery folder on external storage, under
     * the name MerchTest. mkdirs creates the folder if it is missing.
     */
    private void copyDataBase() throws IOException {

        // Open your local db as the input stream
        String inFileName = getApplicationContext().getDatabasePath("MerchandizerDB").getAbsolutePath();
        InputStream myInput = new FileInputStream(inFileName);

        String outFileName =
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/NFCRecovery/";
        File fLoc = new File(outFileName);
        fLoc.mkdirs();
        OutputStream myOutput = new FileOutputStream(fLoc.getAbsolutePath() + "/" + "MerchTest");
        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the file, which ends the loop; each chunk writes only the
        // bytes actually read.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Shows today's traffic totals as "incoming | outgoing" byte counts. The public void method
     * with a View parameter matches the signature that android:onClick in a layout requires.
     */
    public void getTrafficData(View v) {

        TrafficRecord rec = CommonHelper
                .getDBManager(getApplicationContext()).getTodaysRecord();

        Toast t = Toast.makeText(getApplicationContext(), String.valueOf(rec
                .getTotalIncomingByteCount())
                + " | " + String.valueOf(rec.getTotalOutgoingByteCount()), Toast.LENGTH_LONG);
        t.show();
    }

    private LocationManager locationManager;

    /**
     * Besides the NFC, receiver and prefill setup, this decides whether the permission chain
     * starts. On a first run it waits until a region is selected; onActivityResult then recreates
     * the activity, and this method runs again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonHelper.setOrientation(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && mAdapter != null) {
            mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }

        CommandReceiver.getInstance().setContext(getApplicationContext());
        // Every command processor is dropped here. The login processor is added back by
        // initCommandProcessors after a successful login.
        CommandReceiver.getInstance().removeAllCommandProcessors();

        initRememberMe();

        if ("fieldservice".equals("etva")) {
            requestPhonePermission();
        } else {
            if (!isFirstRun && PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "PREFERENCE_REGION_SELECTED")) {
                requestPhonePermission();
            }
        }

        // Handles a launch caused by an NDEF tag by copying the extras into an NdefMessage array
        // before handing them on.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {

            NdefMessage[] msgs = null;
            Parcelable[] rawMsgs = getIntent().getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            }
            if (msgs != null) {
                if (msgs.length > 0) {

                    ndefLaunchDiscovered(getIntent(), msgs);

                }
            }

        }
    }

    private void ndefLaunchDiscovered(Intent intent, NdefMessage[] msgs) {
    }

    /**
     * Starts the permission chain. When phone state is granted, the cache managers are built and
     * ensurePermisions asks for the next missing permission. Because onResume calls this again on
     * every resume, the chain picks up where it stopped.
     */
    private void requestPhonePermission() {
        Utils.checkPermission(this, Manifest.permission.READ_PHONE_STATE, new Utils.PermissionAskListener() {
            @Override
            public void onPermissionAsk() {
                ActivityCompat.requestPermissions(
                        LoginScreen.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        READ_PHONE_STATE
                );
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                // A permission the user denied before is simply asked for again.
                onPermissionAsk();
            }

            @Override
            public void onPermissionDisabled() {
                // The permission is blocked from being asked again, so a dialog sends the user to
                // this app's system settings page.
                SupportDisplayablesHelper.createInfoDialogButton(LoginScreen.this, getString(R.string.info_permission_title),
                        getString(R.string.info_permission_message), getString(R.string.info_permission_go_to_settings),
                        false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
            }

            @Override
            public void onPermissionGranted() {
                initCacheManager();
                ensurePermisions();
            }
        });
    }

    /**
     * Foreground dispatch may only stay enabled while the activity is resumed, so it is turned off
     * here to match the enable call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && mAdapter != null) {
                mAdapter.disableForegroundDispatch(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Stops and clears the static queue manager and monitor, so the next login's initQueueManager
     * works with fresh ones. It also stops the command receiver and the phone info collector
     * started in onCreate.
     */
    @Override
    protected void onDestroy() {

        try {

            if (CommonHelper.queueManager != null) {
                CommonHelper.queueManager.stopQueue();
                CommonHelper.queueManager = null;
            }
            if (CommonHelper.queueMonitor != null) {
                CommonHelper.queueMonitor.stop();
                CommonHelper.queueMonitor = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        CommandReceiver.stop();
        CommonHelper.stopPhoneInfoCollector();
        super.onDestroy();
    }

    /**
     * Receives tags while the screen is in front. It decodes the first NDEF message and looks for
     * the first record whose type is "gr.ralmetix:usr", ignoring case. From that record it fills
     * in the company, only when the field is shown, and the user name, then moves the focus to the
     * password field.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && (intent != null && NfcAdapter.ACTION_TAG_DISCOVERED.equalsIgnoreCase(intent.getAction())
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equalsIgnoreCase(intent.getAction())
                || NfcAdapter.ACTION_TECH_DISCOVERED.equalsIgnoreCase(intent.getAction()))) {


            try {
                Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                if (rawMsgs != null && rawMsgs.length > 0) {
                    NdefMessage msg = (NdefMessage) rawMsgs[0];

                    for (NdefRecord ndefRecord : msg.getRecords()) {
                        if (new String(ndefRecord.getType(), "UTF-8").equalsIgnoreCase("gr.ralmetix:usr")) {
                            NDEFUserRecord userRecord = NDEFUserRecord
                                    .fromNdefPayload(ndefRecord.getPayload());

                            if (txtCompanyName.getVisibility() == View.VISIBLE) {
                                txtCompanyName.setText(userRecord.getCompanyName());
                            }
                            txtUsername.setText(userRecord.getUserName());
                            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                            // Focus and keyboard are requested after 100 ms, so the new text is
                            // set before the password field takes focus.
                            txtPassword.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    txtPassword.requestFocus();
                                    imm.showSoftInput(txtPassword, 0);
                                }
                            }, 100);

                            DisplayablesHelper.showSoftKeyboard(getApplicationContext(), getCurrentFocus());
                            // Only the first matching record is used.
                            break;
                        }
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * For region selection, a confirmed choice recreates the screen so that the region and
     * language apply; leaving while no region has been chosen closes it. Any other result
     * re-checks whether a company is saved and shows or hides the company field to match.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_REGION_REQUEST) {

            if (resultCode == Activity.RESULT_OK) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // recreate exists only from Honeycomb on; on older versions the screen stays
                    // open when a region is already selected, and closes otherwise.
                    recreate();
                } else if (!PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "PREFERENCE_REGION_SELECTED")) {
                    finish();
                }

            } else if (!PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "PREFERENCE_REGION_SELECTED")) {
                finish();
            }

        } else {
            if (!PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("CompanyName", "")
                    .equalsIgnoreCase("")) {
                txtCompanyName.setVisibility(View.GONE);
            } else {
                txtCompanyName.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        // The options menu and the settings popup in showSettings use the same menu resource.
        inflater.inflate(R.menu.configmenu, menu);

        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The password field's send action logs in exactly as the button does, then closes the
        // keyboard.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            PerformLogin(txtUsername.getText().toString(), txtPassword.getText()
                    .toString());
            DisplayablesHelper.hideSoftKeyboard(getApplicationContext(), v);
            handled = true;
        }
        return handled;
    }

    /**
     * Also reached from the settings popup, through onMenuItemClick.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        if (item.getItemId() == R.id.menuConfiguration) {
            showPasswordPromptDialog();
            handled = true;
        } else if (item.getItemId() == R.id.menuExit) {
            finish();
            handled = true;
        } else if (item.getItemId() == R.id.menuSelectRegion) {
            showSelectRegionScreen();
            handled = true;
        } else if (item.getItemId() == R.id.menuClearCompanyName) {
            showDialog(DIALOG_ID_CLEAR_COMPANY_NAME);
            handled = true;
        } else if (item.getItemId() == R.id.menuAbout) {
            CommonHelper.showAboutDialog(this);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void showSelectRegionScreen() {
        Intent selectRegionIntent = new Intent(this, SelectRegionActivity.class);
        startActivityForResult(selectRegionIntent, SELECT_REGION_REQUEST);
    }

    /**
     * Only the login button has this activity as its click listener.
     */
    @Override
    public void onClick(View v) {

        PerformLogin(txtUsername.getText().toString(), txtPassword.getText()
                .toString());

    }

    private void showPreferences(boolean isSuperAdmin) {

        Intent menuIntent = new Intent(getApplicationContext(), Preferences.class);

        menuIntent.putExtra("preferencexml", R.xml.preferences);
        // Tells the preferences screen whether the advanced password was entered.
        menuIntent.putExtra("EXTRA_IS_SUPER_ADMIN", isSuperAdmin);

        startActivity(menuIntent);
    }

    /**
     * Logs in with trimmed credentials: blank values after trimming only show a message. Otherwise
     * both cache managers get a fresh authorization header before the worker runs. For example, "
     * pw " is sent as "pw", so spaces at either end of a password are never kept.
     */
    private void PerformLogin(String UserName, String Password) {
        if (!UserName.trim().equalsIgnoreCase("")
                && !Password.trim().equalsIgnoreCase("")) {

            CommonHelper.getCacheManager().setAuthorizationHeader(
                    createAuthHeader(UserName.trim()));
            CommonHelper.getClientsCacheManager().setAuthorizationHeader(
                    createAuthHeader(UserName.trim()));

            LoginWorker loginTask = new LoginWorker(UserName.trim(), Password.trim());
            loginTask.execute();

        } else {
            showSnackBar(getString(R.string.EMPTY_USER_CREDENTIALS));
        }
    }

    /**
     * Hashes the typed password with the SHA-1 helper and compares it with the stored "admin" and
     * "advancedPassword" values, so both preferences have to hold hashes in the helper's format.
     * The admin value is checked first: it opens the normal preferences, while the advanced value
     * opens them in super-admin mode.
     */
    DialogInterface.OnClickListener passwordDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String enteredString = null;
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    String adminpass = PreferenceHelper
                            .getPreferenceStringValue(
                                    getApplicationContext(),
                                    "admin");
                    String advancedpass = PreferenceHelper.getPreferenceStringValue(getApplicationContext(), "advancedPassword");
                    enteredString = ((EditText) ((AlertDialog) dialog)
                            .findViewById(R.id.txtDialogPassword)).getText().toString();

                    enteredString = CryptographyHelper.getSha1Password(enteredString);
                    if (enteredString.equals(adminpass)) {
                        showPreferences(false);
                    } else if (enteredString.equals(advancedpass)) {
                        showPreferences(true);
                    } else
                        showSnackBar(getString(R.string.PASSWORD_WRONG));

                    break;

                case AlertDialog.BUTTON_NEGATIVE:
                    break;
            }

        }
    };

    /**
     * The inflated layout has to contain txtDialogPassword, which the click listener reads when
     * the user presses OK.
     */
    public void showPasswordPromptDialog() {
        // get a new dialog
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        View txtPass = View.inflate(this, R.layout.dialogpassworditem, null);
        adb.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.ADMIN_PASS_TITLE)
                .setMessage(R.string.ADMIN_PASS_PROMPT)
                .setView(txtPass)
                .setPositiveButton(android.R.string.ok,
                        passwordDialogClickListener)
                .setNegativeButton(android.R.string.cancel,
                        passwordDialogClickListener).show();

    }

    /**
     * Receives the result of the licence check started by LoginWorker for server code 90; a
     * passing check continues into the app just as a login would.
     */
    @Override
    public void onFinishRequest(Object result) {

        if (result instanceof CheckLicenseResult) {

            if (((CheckLicenseResult) result).isOk()) {

                startScreenRouteFilter();

            } else {
                showSnackBar(((CheckLicenseResult) result).getErrorMessage());
            }

        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        return onOptionsItemSelected(menuItem);
    }

    /**
     * After a fingerprint match, it replays the stored user name and password through
     * PerformLogin. "SuccessfulCompany" only controls whether that happens; the company actually
     * sent is the "CompanyName" preference read inside LoginWorker.
     */
    @Override
    public void onAuthenticated() {

        // Listening stops first so a second match cannot start another login.
        fingerprintHandler.stopListening();

        String lastLoggedInUserName = PreferenceHelper.getPreferenceStringValue(this, "Username").trim();
        String lastLoggedInPassword = PreferenceHelper.getPreferenceStringValue(this, "Password").trim();
        String lastLoggedInCompanyName = PreferenceHelper.getPreferenceStringValue(this, "SuccessfulCompany").trim();

        if (!TextUtils.isEmpty(lastLoggedInUserName) && !TextUtils.isEmpty(lastLoggedInPassword) && !TextUtils.isEmpty(lastLoggedInCompanyName)) {
            PerformLogin(lastLoggedInUserName, lastLoggedInPassword);
        } else {
            showSnackBar(getString(R.string.must_enter_once_credentials));
        }
    }

    @Override
    public void onError(String errorMessage) {
        showSnackBar(errorMessage);
    }

    /**
     * Saves the checkbox at login time; initRememberMe reads it on the next resume.
     */
    private void setRememberMe() {
        PreferenceHelper.editPreference(getApplicationContext(),
                "PREFERENCE_REMEMBER_LOGIN", rememberme.isChecked());
    }

    /**
     * Runs after each successful login. Order matters here: the queue manager has to exist before
     * register uses it, and command processors are added back after onResume removed them. Status
     * refresh runs on its own thread at the same time as the rest.
     */
    private void startScreenRouteFilter() {

        setRememberMe();

        if (PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "gpsTrackingEnabled")) {

            // The interval goes through Long.parseLong, so the preference must hold a plain
            // integer string.
            CommonHelper.startLocationTracking(getApplicationContext(),
                    Long.parseLong(PreferenceHelper.getPreferenceStringValue(
                            getApplicationContext(), "gpsTrackingUpdateInterval")), false);
        } else {
            CommonHelper.stopLocationTracking(getApplicationContext());
        }

        QnAManager.setQuestionnaireCacheManager(CommonHelper.getCacheManager());
        QnAManager.setApplicationFolder("NFC Field Service");


        // Clears the fields so that returning to this screen shows no credentials, unless
        // remember-login fills them in again on resume.
        txtCompanyName.setText("");
        txtCompanyName.setVisibility(View.GONE);
        txtUsername.setText("");
        txtPassword.setText("");
        new Thread(new Runnable() {

            @Override
            public void run() {
                startQueueAndInitializeStatuses();
            }
        }).start();

        CommonHelper.initQueueManager();

        register();

        initCommandProcessors();

        updateStatusFile();

        Intent intent = new Intent(this, ScreenRouteFilter.class);
        startActivity(intent);

        if ("fieldservice".equalsIgnoreCase("demo")) {
            finish();
        }
    }

    /**
     * Adds this activity back as a command processor so that check-notification commands reach
     * handleCommand.
     */
    private void initCommandProcessors() {

        CommonHelper.initCommandProcessorsIfNeeded(getApplicationContext());

        CommandReceiver.getInstance().addCommandProcessor(this);

    }

    /**
     * Creates the managed dialogs shown by showDialog: 20 is the login progress, plus the
     * clear-company confirmation. Any other id gets no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog dialog;

        switch (id) {

            case 20:
                dialog = DisplayablesHelper.createProgressDialog(
                        LoginScreen.this, getString(R.string.WAIT_PROMPT),
                        getString(R.string.PERFORMING_LOGIN), true);
                break;

            case DIALOG_ID_CLEAR_COMPANY_NAME:
                dialog = DisplayablesHelper.createConfirmationDialogOkCancel(this, getString(R.string.confirm),
                        getString(R.string.clear_company_name_dialog), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                clearCompanyName();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                break;

            default:
                dialog = null;
                break;

        }

        return dialog;
    }

    /**
     * Clears both company keys and shows the company field again. With "SuccessfulCompany" empty,
     * offline login and fingerprint login both fail their checks until the next online login.
     */
    private void clearCompanyName() {

        PreferenceHelper.editPreference(this, "SuccessfulCompany", "");
        PreferenceHelper.editPreference(this, "CompanyName", "");
        txtCompanyName.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the status file for the logged-in user on a separate thread; failures are only
     * logged.
     */
    private void updateStatusFile() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    CommonHelper.writeStatusFile(CommonHelper.getUserId(), null, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        t.start();
    }

    /**
     * Offline login: every value must be non-null and non-empty. The password must match exactly,
     * while the user name and company match ignoring case. For example, stored "User"/"pw"/"Co"
     * accepts "user"/"pw"/"co" but rejects "PW". If any check fails, the original error message is
     * returned.
     */
    private Object checkOfflineLogin(String exceptionMsg,
                                     String lastLoggedInCompanyName, String lastLoggedInUserName,
                                     String lastLoggedInPassword, String CompanyName,
                                     String UserName, String Password, String versionName) {

        if (lastLoggedInPassword != null && lastLoggedInUserName != null
                && lastLoggedInCompanyName != null && Password != null
                && UserName != null && CompanyName != null
                && !lastLoggedInPassword.equalsIgnoreCase("")
                && !lastLoggedInUserName.equalsIgnoreCase("")
                && !lastLoggedInCompanyName.equalsIgnoreCase("")
                && !UserName.equalsIgnoreCase("")
                && !CompanyName.equalsIgnoreCase("")
                && !Password.equalsIgnoreCase("")
                && lastLoggedInPassword.equals(Password)
                && lastLoggedInUserName.equalsIgnoreCase(UserName)
                && lastLoggedInCompanyName.equalsIgnoreCase(CompanyName)) {

            LoginResult result = new LoginResult();
            UUID contactID = null;
            String rawContID = PreferenceHelper.getPreferenceStringValue(
                    this, "MerchUUID");
            // An empty stored MerchUUID leaves the contact id null.
            if (!rawContID.equalsIgnoreCase(""))
                contactID = UUID.fromString(rawContID);

            result.setContact(new Info<UUID>(contactID, ""));

            LoginData loginData = new LoginData(CompanyName, UserName,
                    Password, versionName);

            String json = ralmetix.Merchandizer.webservice.GsonUtils
                    .createGson().toJson(loginData);

            // The login is queued so it can be repeated later. It is inserted straight into the
            // database because the queue manager is only created afterwards, in
            // startScreenRouteFilter.
            QueueItem loginItem = new QueueItem(CompanyName, //companyname
                    json, // json
                    99, // priority
                    new Date(), // dateAdded
                    null, // actionRequest
                    MerchandizerQueueManager.LOGIN_TYPE, // itemType
                    false // updateItem
            );

            CommonHelper.getDBManager(getApplicationContext())
                    .insertQueueItem(loginItem);

            CommonHelper.setUserId(contactID);
            CommonHelper.setCompanyName(CompanyName);
            CommonHelper.setUSERNAME(UserName);

            // Marks the session offline; onCreate resets this on the next launch.
            CommonHelper.setIsOffline(true);
            return result;
        }

        return exceptionMsg;
    }

    /**
     * Refreshes the local location and route-location status tables from the server. Both arrays
     * are fetched before anything is deleted, so a failed fetch leaves the old rows untouched. A
     * null result still wipes the table and inserts nothing.
     */
    public void startQueueAndInitializeStatuses() {

        try {
            CustomStatus[] locationStatuses = CommonHelper.getCacheManager()
                    .getLocationStatuses(CommonHelper.getCompanyName());

            CustomStatus[] routeLocationStatuses = CommonHelper
                    .getCacheManager().getRouteLocationStatuses(
                            CommonHelper.getCompanyName());

            List<LocationStatus> statuses = CommonHelper
                    .getDBManager(getApplicationContext())
                    .getLocationStatusDao().queryForAll();

            CommonHelper.getDBManager(getApplicationContext())
                    .getLocationStatusDao().delete(statuses);

            if (locationStatuses != null && locationStatuses.length > 0)
                for (CustomStatus locStatInfo : locationStatuses) {

                    if (locStatInfo.getLocationTypeIDs() != null
                            && locStatInfo.getLocationTypeIDs().length > 0) {
                        // One row is stored for each pair of status and location type; for
                        // example, a status with type ids [3, 7] becomes two rows.
                        for (int i = 0; i < locStatInfo.getLocationTypeIDs().length; i++) {
                            LocationStatus locationStatus = new LocationStatus(
                                    locStatInfo.getiD(), locStatInfo.getText(),
                                    Integer.valueOf(locStatInfo.getLocationTypeIDs()[i]));

                            CommonHelper
                                    .getDBManager(getApplicationContext())
                                    .getLocationStatusDao()
                                    .createOrUpdate(locationStatus);
                        }
                    }

                }

            List<RouteLocationStatus> rlStatuses = CommonHelper
                    .getDBManager(getApplicationContext())
                    .getRouteLocationStatusDao().queryForAll();

            CommonHelper.getDBManager(getApplicationContext())
                    .getRouteLocationStatusDao().delete(rlStatuses);

            if (routeLocationStatuses != null && routeLocationStatuses.length > 0)
                for (CustomStatus rtLocStatInfo : routeLocationStatuses) {

                    if (rtLocStatInfo.getLocationTypeIDs() != null
                            && rtLocStatInfo.getLocationTypeIDs().length > 0) {
                        for (int i = 0; i < rtLocStatInfo.getLocationTypeIDs().length; i++) {
                            RouteLocationStatus routeLocationStatus = new RouteLocationStatus(
                                    rtLocStatInfo.getiD(), rtLocStatInfo.getText(),
                                    Integer.valueOf(rtLocStatInfo.getLocationTypeIDs()[i]));

                            CommonHelper
                                    .getDBManager(getApplicationContext())
                                    .getRouteLocationStatusDao()
                                    .createOrUpdate(routeLocationStatus);
                        }
                    }

                }

            if (statuses != null)
                statuses.clear();

            if (rlStatuses != null)
                rlStatuses.clear();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes .jpg and .jpeg files, matched without regard to case, from this app's private files
     * directory, on a separate thread.
     */
    private void clearPhotos() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    String[] fileNames = fileList();

                    if (fileNames != null && fileNames.length > 0) {
                        for (String file : fileNames) {
                            if (file.toLowerCase().endsWith(".jpg")
                                    || file.toLowerCase().endsWith(".jpeg")) {
                                deleteFile(file);
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Posts a notification that opens ScreenNotifications and removes itself when tapped. Reusing
     * CHECK_NOTIFICATIONS_NOTIFICATION_ID keeps only one such notification.
     */
    @Override
    public void handleCommand(Command command) {

        if (command instanceof CommandCheckNotifications) {

            int icon = R.drawable.yellow_warning;
            long when = System.currentTimeMillis();

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, ScreenNotifications.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(icon)
                    .setWhen(when)
                    .setContentTitle(getString(R.string.NOTIFICATIONS_TITLE))
                    .setContentText(getString(R.string.NOTIFICATIONS_MESSAGE))
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);

            CommonHelper.getNotificationManager(getApplicationContext()).notify(CHECK_NOTIFICATIONS_NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Accepts exactly the command type that handleCommand acts on.
     */
    @Override
    public boolean canHandleCommand(Command command) {

        return command instanceof CommandCheckNotifications;

    }

    /**
     * Shows a long snackbar on the screen root after closing the soft keyboard.
     */
    private void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.screen), message,
                Snackbar.LENGTH_LONG);


        DisplayablesHelper.hideSoftKeyboard(getApplicationContext(), findViewById(R.id.ButtonLogin));

        snackbar.show();
    }

    /**
     * Opens the settings popup anchored to the tapped view; its items go through onMenuItemClick
     * to onOptionsItemSelected.
     */
    public void showSettings(View v) {

        PopupMenu popup = new PopupMenu(this, v);

        MenuInflater inflater = popup.getMenuInflater();

        popup.setOnMenuItemClickListener(this);

        inflater.inflate(R.menu.configmenu, popup.getMenu());
        popup.show();
    }

    /**
     * Finds the first missing permission in list order and asks for that one only; the return
     * value says whether all were already granted. Each grant callback builds the managers and
     * calls this again, so permissions are requested one at a time until none is missing.
     */
    private boolean ensurePermisions() {

        String[] neededPermissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        boolean allGranted = true;
        String notGrantedPermission = null;
        for (String neededPermission : neededPermissions) {

            if (ActivityCompat.checkSelfPermission(LoginScreen.this, neededPermission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                notGrantedPermission = neededPermission;
                break;
            }
        }

        // Asks only when some permission is missing and its name was recorded.
        if (!allGranted && !TextUtils.isEmpty(notGrantedPermission)) {
            checkPermission(notGrantedPermission);
        }

        return allGranted;
    }

    /**
     * Follows the same pattern as requestPhonePermission, but for any single permission, and uses
     * the READ_PHONE_STATE request code for every one of them.
     */
    private void checkPermission(final String permission) {

        Utils.checkPermission(this, permission, new Utils.PermissionAskListener() {
            @Override
            public void onPermissionAsk() {

                ActivityCompat.requestPermissions(
                        LoginScreen.this,
                        new String[]{permission},
                        READ_PHONE_STATE
                );

            }

            @Override
            public void onPermissionPreviouslyDenied() {
                onPermissionAsk();
            }

            @Override
            public void onPermissionDisabled() {
                SupportDisplayablesHelper.createInfoDialogButton(LoginScreen.this, getString(R.string.info_permission_title),
                        getString(R.string.info_permission_message), getString(R.string.info_permission_go_to_settings),
                        false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
            }

            @Override
            public void onPermissionGranted() {
                initCacheManager();
                ensurePermisions();
            }
        });
    }

}
