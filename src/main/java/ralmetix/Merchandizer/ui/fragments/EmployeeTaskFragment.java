/*
 * Shows the tasks assigned directly to the employee whose id is passed to newInstance, for a
 * seven-day window starting today, after first syncing that window through the cache manager. When
 * tasks are not disabled in preferences, onActivityCreated starts a TaskUpdater. Its onPostExecute
 * then starts a TaskFetcher, which reads the local database, keeps tasks tied to no route,
 * location or asset, and installs a new list adapter. Swipe-to-refresh and a RefreshTasksEvent
 * from EventBus run the same updater-then-fetcher chain through refreshTasks. The radio group
 * switches the adapter filter between the current time and "All", and tapping a task opens
 * ScreenTaskInfo.
 */
package ralmetix.Merchandizer.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.LoginSettingInfoProvider;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.adapters.EmployeeTaskListAdapter;
import ralmetix.Merchandizer.events.RefreshTasksEvent;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.tasks.OnFinishTaskListener;
import ralmetix.Merchandizer.tasks.TaskResult;
import ralmetix.Merchandizer.ui.ScreenTaskInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmployeeTaskFragment extends BaseFragment implements OnFinishTaskListener {
    public static final String EXTRA_ROUTELOCATION_ID = "EXTRA_ROUTELOCATION_ID";
    public static final String EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID";
    public static final String EXTRA_ROUTE_ID = "EXTRA_ROUTE_ID";
    public static final String EXTRA_ASSET_ID = "EXTRA_ASSET_ID";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_TASK = "EXTRA_TASK";
    public static final String EXTRA_ROUTE_COMPLETE_ID = "EXTRA_ROUTE_COMPLETE_ID";
    /**
     * Argument key under which newInstance stores the employee UUID; onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM_TITLE = "ARG_PARAM_TITLE";
    private static final int SHOW_TASK_MESSAGE_MENU = 325;
    private static final int SHOW_TASK_QUESTIONNAIRE_MENU = 326;
    private static final int SHOW_TASK_SEND_LOCATION_MENU = 327;
    /**
     * Orders tasks by ascending priority: priorities 2 and 5 give 2 - 5 = -3, so the priority-2
     * task sorts first.
     */
    private static Comparator<TaskInfo> COMPARATOR = new Comparator<TaskInfo>() {
        @Override
        public int compare(TaskInfo o1, TaskInfo o2) {
            return (o1.getPriority() - o2.getPriority());
        }
    };
    private RecyclerView rv;
    private RecyclerView.LayoutManager mLayoutManager;
    private EmployeeTaskListAdapter adapter;
    private TextView emptyView;
    private TextView txtTitle;
    private String title;
    /**
     * Employee whose tasks are fetched; when the fragment has no arguments it stays null, the
     * fetcher returns no list and the empty view is shown.
     */
    private UUID userID;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Formats the current time into the filter text used for the Active choice, in the device's
     * default locale.
     */
    private SimpleDateFormat format = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z");
    private RadioGroup filters;
    private ImageView refresh;
    private TextView lastSyncDate;
    // The running sync and read, stopped with their dialogs when the fragment is destroyed
    private TaskUpdater taskUpdater;
    private TaskFetcher taskFetcher;

    public EmployeeTaskFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EmployeeTaskFragment.
     */
    public static EmployeeTaskFragment newInstance(UUID userID) {
        EmployeeTaskFragment fragment = new EmployeeTaskFragment();
        Bundle args = new Bundle();
        // Stored as a Serializable, so onCreate has to cast it back to UUID.
        args.putSerializable(ARG_PARAM1, userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM_TITLE);
            userID = (UUID) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    /**
     * If the fragment is being re-created from
     * a previous saved state, this is the bundle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (TextUtils.isEmpty(title)) {

        } else {
            txtTitle.setText(title);
        }
        // Builds the window from today at 00:00:01 to six days later at 23:59:59, seven calendar
        // days in all. A call at 14:30 on a Monday covers Monday 00:00:01 through the following
        // Sunday 23:59:59. The deprecated Date setters work in the default time zone.
        Date from = new Date();
        from.setHours(0);
        from.setMinutes(0);
        from.setSeconds(1);
        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.add(Calendar.DAY_OF_YEAR, 6); // adds six days
        Date till = cal.getTime();
        till.setHours(23);
        till.setMinutes(59);
        till.setSeconds(59);
        // When the TasksDisabled preference is set, no sync runs, so no fetcher runs and no
        // adapter is installed here.
        if (!PreferenceHelper.getPreferenceBooleanValue(getContext(), LoginSettingInfoProvider.TasksDisabled)) {
            taskUpdater = new TaskUpdater(userID, from, till);
            taskUpdater.execute();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_employe_task_list, container, false);
    }

    /**
     * Uses the same seven-day window as onActivityCreated but skips the TasksDisabled check. Each
     * call replaces the taskUpdater reference, so onDestroy can cancel only the most recent one.
     */
    public void refreshTasks() {
        Date from = new Date();
        from.setHours(0);
        from.setMinutes(0);
        from.setSeconds(1);
        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.add(Calendar.DAY_OF_YEAR, 6); // adds six days
        Date till = cal.getTime();
        till.setHours(23);
        till.setMinutes(59);
        till.setSeconds(59);
        taskUpdater = new TaskUpdater(userID, from, till);
        taskUpdater.execute();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        filters = (RadioGroup) view.findViewById(R.id.filters);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        mSwipeRefreshLayout
                .setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                // The spinner keeps showing until TaskFetcher.onPostExecute clears
                                // it.
                                mSwipeRefreshLayout.setRefreshing(true);
                                refreshTasks();
                            }
                        }
                );
        lastSyncDate = (TextView) view.findViewById(R.id.lastSyncDate);
        // The choice is checked before the listener is attached, so it triggers no filtering now;
        // the fetcher applies it when it installs the adapter.
        filters.check(R.id.active);
        filters.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.active) {
                    // Until the first fetch finishes the adapter is null. The resulting exception
                    // is caught here, and the checked choice takes effect later in
                    // TaskFetcher.onPostExecute.
                    try {
                        adapter.getFilter().filter(format.format(getDateNow()));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (checkedId == R.id.all_task) {
                    try {
                        // The literal "All" is the filter text that asks the adapter for every
                        // task.
                        adapter.getFilter().filter("All");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        rv = (RecyclerView) view.findViewById(R.id.tasklist);
        txtTitle = (TextView) view.findViewById(R.id.txtTitleTaskList);
        mLayoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(mLayoutManager);
        emptyView = (TextView) view.findViewById(R.id.empty);
    }

    private Date getDateNow() {
        return new Date();
    }


    @Override
    public void onFinish(TaskResult result, TaskInfo taskInfo) {
        // Redraws the adapter installed by the fetcher after a task finishes; it expects that
        // adapter to exist.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onVisibleFromTab() {
        init();
    }

    /**
     * Opens ScreenTaskInfo with the tapped task as a Parcelable under EXTRA_TASK_INFO and the
     * info-only flag under EXTRA_ONLY_INFO. The cast requires TaskInfo to be Parcelable, and any
     * failure, a ClassCastException included, is only printed.
     */
    private void handleTask(TaskInfo item, boolean isOnlyInfo) {
        try {
            Intent taskInfo = new Intent(getActivity(), ScreenTaskInfo.class);
            taskInfo.putExtra("EXTRA_TASK_INFO", (Parcelable) item);
            taskInfo.putExtra("EXTRA_ONLY_INFO", isOnlyInfo);
            startActivity(taskInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity().getIntent() != null) {

        }
        init();
        try {
            // Registration runs on every resume, but unregistering waits for onDestroy. A repeat
            // registration therefore throws an EventBus exception, which this catch absorbs.
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void init() {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // cancel(false) lets a running background step finish but makes AsyncTask skip
        // onPostExecute. A cancelled updater therefore starts no fetcher, and a cancelled fetcher
        // does not touch the destroyed views.
        if (taskUpdater != null) {
            taskUpdater.cancel(false);
            taskUpdater.dialog.dismiss();
        }
        if (taskFetcher != null) {
            taskFetcher.cancel(false);
            taskFetcher.dialog.dismiss();
        }
    }

    /**
     * Runs on the main thread because refreshTasks builds a ProgressDialog and starts an
     * AsyncTask.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshTasksEvent event) {
        refreshTasks();
    }


    public interface TaskListFragmentListener {
        void onTaskFetchFinish(List<TaskInfo> taskInfos);
    }

    /**
     * Reads the employee's tasks from the local database off the main thread behind a progress
     * dialog, then rebuilds the list adapter from the result.
     */
    private class TaskFetcher extends AsyncTask<Void, Void, List<TaskInfo>> {
        private UUID userID;
        private ProgressDialog dialog;

        public TaskFetcher(UUID userID) {
            this.userID = userID;
            dialog = DisplayablesHelper.createProgressDialog(getActivity(),
                    getActivity().getString(R.string.WAIT_PROMPT),
                    getActivity().getString(R.string.PROGRESS_DIALOG_TASK_FETCH), true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected List<TaskInfo> doInBackground(Void... voids) {
            // Stays null when userID is null or the database returns null; onPostExecute then
            // shows the empty view.
            List<TaskInfo> result = null;
            List<TaskInfo> taskInfos = new ArrayList<>();
            try {
                if (userID != null) {
                    Date from = new Date();
                    from.setHours(0);
                    from.setMinutes(0);
                    from.setSeconds(1);
                    Calendar cal = Calendar.getInstance(); // creates calendar
                    cal.add(Calendar.DAY_OF_YEAR, 6); // adds six days
                    Date till = cal.getTime();
                    till.setHours(23);
                    till.setMinutes(59);
                    till.setSeconds(59);
                    result = CommonHelper.getDBManager(getContext()).getEmployeeTasks(userID, from, till);
                    if (result != null) {
                        // keep only tasks assigned directly to this employee, not tied to a route, location or asset
                        for (TaskInfo taskInfo : result) {
                            // Employee ids are compared as case-insensitive strings, so ids that
                            // differ only in letter case still match.
                            if (taskInfo.getRouteLocationID() == null && taskInfo.getRouteID() == null && taskInfo.getAssetID() == null && taskInfo.getEmployeeID() != null && taskInfo.getEmployeeID().toString().equalsIgnoreCase(userID.toString())) {
                                taskInfos.add(taskInfo);
                            }
                        }
                        return taskInfos;
                    }
                }
                return result;


            } catch (Exception e) {
                // Any database failure ends in a null list, which is handled the same as no data.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<TaskInfo> taskInfos) {
            super.onPostExecute(taskInfos);
            // Stops the swipe spinner whether or not any tasks were found.
            mSwipeRefreshLayout.setRefreshing(false);
            if (taskInfos != null) {
                // Each fetch builds a fresh adapter and replaces the one from any earlier fetch;
                // onFinish and the filter listener use this field.
                adapter = new EmployeeTaskListAdapter(getContext(), taskInfos, new EmployeeTaskListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(TaskInfo item, boolean isOnlyInfo) {
                        handleTask(item, isOnlyInfo);
                    }
                }, new EmployeeTaskListAdapter.OnLongClickListener() {
                    @Override
                    public void onItemLongClick(TaskInfo item) {
                        if (item.isDone()) {
                        }
                    }
                });
                // The empty view reflects the size of the fetched list before any filter is
                // applied.
                if (taskInfos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                rv.setAdapter(adapter);
                // A new adapter starts unfiltered, so the checked filter is applied again.
                adapter.getFilter().filter(filters.getCheckedRadioButtonId() == R.id.all_task ? "All" : format.format(getDateNow()));
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            dialog.dismiss();
        }
    }

    /**
     * Asks the cache manager for tasks of the current company and user in the given date range,
     * then starts the TaskFetcher so the list is read after the sync.
     */
    private class TaskUpdater extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private UUID routeid;
        private Date routeStartDate;
        private Date routeEndDate;

        public TaskUpdater(UUID routeID, Date routeStartDate, Date routeEndDate) {
            this.routeid = routeID;
            this.routeStartDate = routeStartDate;
            this.routeEndDate = routeEndDate;
            dialog = DisplayablesHelper.createProgressDialog(getContext(), getActivity().getString(R.string.WAIT_PROMPT),
                    getActivity().getString(R.string.PROGRESS_DIALOG_TASK_FETCH), true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The return value is discarded; the tasks shown come from the fetcher's own
                // database read.
                CommonHelper.getCacheManager().getTasks(CommonHelper.getCompanyName(), CommonHelper.getUserId(), null, false, routeStartDate, routeEndDate, null);
            } catch (Exception e) {
                // A failed sync is printed and swallowed, so onPostExecute still starts the
                // fetcher and the list shows whatever the local database holds.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            // Started here on the main thread because TaskFetcher's constructor builds a
            // ProgressDialog and AsyncTask.execute must be called from the main thread.
            taskFetcher = new TaskFetcher(userID);
            taskFetcher.execute();
        }
    }
}
