/*
 * Lists the current user's notifications and acknowledges them when the screen is left. A
 * NotificationsTask loads them from the cache manager for the company and user, at creation and on
 * each swipe-to-refresh. It fills the list, records the notification IDs in messageIds and cancels
 * the login screen's status notification. Tapping a row shows its text in a managed dialog that
 * receives the text through a Bundle. Back or closeNotifications sends an acknowledgement for the
 * recorded IDs on a separate thread and then finishes.
 */
package ralmetix.Merchandizer.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.adapters.NotificationsArrayAdapter;
import ralmetix.Merchandizer.model.NotificationInfo;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ScreenNotifications extends BaseConnectionIndicatorListActivity {

    /**
     * IDs from the last non-empty load, in list order; read by closeNotifications and cleared in
     * onDestroy.
     */
    private UUID[] messageIds;

    /**
     * Progress dialog of the most recent task; each task creates its own in onPreExecute and
     * overwrites this field.
     */
    private ProgressDialog pdg;

    private CustomTitleView customTitleView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static final int USER_MESSAGE_DIALOG_ID = 33;

    /**
     * Sends titles to the custom title view and skips the superclass; a title set before that view
     * is found is dropped.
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
        setContentView(R.layout.notifications_screen);
        setUpToolbar();
        customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
        CommonHelper.registerOfflineListener(customTitleView);

        // The task's onPostExecute runs on the main thread after onCreate has returned, so the
        // list view and the refresh layout are assigned by then.
        NotificationsTask messageFetcher = new NotificationsTask();
        messageFetcher.execute();

        setListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position-based lookup in the current adapter; the rows are NotificationInfo
                // objects from the last load.
                NotificationInfo info = (NotificationInfo) getListAdapter().getItem(position);
                Bundle args = new Bundle();
                args.putString("EXTRA_USER_MESSAGE", info.getText());
                showDialog(USER_MESSAGE_DIALOG_ID, args);

            }
        });

        listView.setEmptyView(findViewById(R.id.empty_view));
        setTitle(getString(R.string.NOTIFICATIONS_TITLE));

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is stopped again in the task's onPostExecute.
                        mSwipeRefreshLayout.setRefreshing(true);
                        NotificationsTask messageFetcher = new NotificationsTask();
                        messageFetcher.execute();
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        CommonHelper.setOrientation(this);
        super.onResume();
    }

    /**
     * Handles only the user-message id; any other id gets a null dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog dialog = null;

        switch (id) {

            case USER_MESSAGE_DIALOG_ID:
                AlertDialog.Builder userMessageBuilder = new AlertDialog.Builder(this);
                String message = "";
                // A missing Bundle or a missing text both give an empty message.
                if (args != null) {
                    message = args.getString("EXTRA_USER_MESSAGE");

                    if (message == null) {
                        message = "";
                    }
                }

                userMessageBuilder.setMessage(message);
                userMessageBuilder.setTitle(getString(R.string.NOTIFICATIONS_TITLE));
                userMessageBuilder.setIcon(android.R.drawable.ic_dialog_email);
                userMessageBuilder.setPositiveButton(android.R.string.ok, new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // removeDialog, on both OK and cancel, drops the cached dialog so the next
                        // tap builds it again with the new row's text; a cached one would keep the
                        // first message.
                        removeDialog(USER_MESSAGE_DIALOG_ID);
                    }
                });
                userMessageBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(USER_MESSAGE_DIALOG_ID);
                    }
                });
                dialog = userMessageBuilder.create();

                break;

        }
        return dialog;
    }


    @Override
    protected void setListView() {
        listView = (ListView) findViewById(R.id.listview);
    }


    /**
     * Button handler, also used for back; it acknowledges the shown notifications and leaves the
     * screen.
     */
    public void closeNotifications(View v) {
        // A local copy is taken because onDestroy sets messageIds to null while the thread may
        // still be running.
        final UUID[] ids = messageIds;
        Thread t = new Thread(new Runnable() {

            public void run() {

                try {
                    // Nothing is sent when no notifications were loaded; a failed send is only
                    // logged.
                    if (ids != null && ids.length > 0) {
                        CommonHelper.getCacheManager().sendNotificationAcknowledgement(CommonHelper.getCompanyName(), ids, CommonHelper.getUserId());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The thread is not awaited: the screen finishes at once and the acknowledgement completes
        // in the background.
        t.start();

        finish();
    }



    /*
     * (non-Javadoc)
	 *
	 * @see android.app.Activity#onBackPressed()
	 */
    @Override
    public void onBackPressed() {
        // Back always acknowledges; the superclass handler is not called because
        // closeNotifications finishes the activity itself.
        closeNotifications(null);
    }

    /**
     * Dismisses any open progress dialog and unregisters the title view from offline notifications
     * before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        try {
            messageIds = null;
            if (pdg != null) {
                pdg.dismiss();
            }
            pdg = null;
            CommonHelper.unregisterOfflineListener(customTitleView);
            if (customTitleView != null) {
                customTitleView = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Loads the notification list; doInBackground gives null for no notifications or an error, and
     * onPostExecute applies only a non-empty list.
     */
    private class NotificationsTask extends AsyncTask<Void, Void, List<NotificationInfo>> {

        @Override
        protected void onPreExecute() {
            pdg = DisplayablesHelper.createProgressDialog(ScreenNotifications.this, getString(R.string.WAIT_PROMPT), getString(R.string.PROGRESS_DIALOG_NOTIFICATIONS_PROMPT), true);
            pdg.show();
            super.onPreExecute();
        }

        @Override
        protected List<NotificationInfo> doInBackground(Void... params) {
            try {
                // Both the empty case and the error case fall through to null.
                NotificationInfo[] notifications = CommonHelper.getCacheManager().getNotifications(CommonHelper.getCompanyName(), CommonHelper.getUserId());

                if (notifications != null && notifications.length > 0) {
                    return Arrays.asList(notifications);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<NotificationInfo> result) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (pdg != null) {
                pdg.dismiss();
            }
            // A null or empty result leaves the previous adapter and messageIds as they were, so a
            // refresh that finds nothing keeps the old list and the old IDs to acknowledge.
            if (result != null && result.size() > 0) {
                setListAdapter(new NotificationsArrayAdapter(ScreenNotifications.this, 0, result));
                // Rebuilt on each non-empty load: three notifications give three IDs in row order.
                messageIds = new UUID[result.size()];
                for (int i = 0; i < result.size(); i++) {
                    messageIds[i] = result.get(i).getiD();
                }
                // Cancel notification
                CommonHelper.getNotificationManager(getApplicationContext()).cancel(LoginScreen.CHECK_NOTIFICATIONS_NOTIFICATION_ID);
            }
            super.onPostExecute(result);
        }


    }
}
