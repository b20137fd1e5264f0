/*
 * Shows the tasks for a route, route location, location or asset, and lets the user run or redo
 * them. A refresh runs two chained background steps: TaskUpdater asks the cache manager to sync
 * tasks for the current route, and its completion starts TaskDBFetcher. TaskDBFetcher reads the
 * matching tasks from the local database, sorts them by priority and installs a new
 * TaskListAdapter. Taps go to the shared TaskProcessor singleton, which init fills with three
 * processors bound to this fragment, and the processors report back through onFinish. Long presses
 * on done tasks offer a redo, and the tabs and radio buttons switch the adapter's filter between
 * an active view keyed by the current time and all tasks.
 */
package ralmetix.Merchandizer.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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
import ralmetix.Merchandizer.adapters.TaskListAdapter;
import ralmetix.Merchandizer.events.RefreshTaskCounterEvent;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.tasks.OnFinishTaskListener;
import ralmetix.Merchandizer.tasks.OpenQuestionnaireTaskProcessor;
import ralmetix.Merchandizer.tasks.SendLocationTaskProcessor;
import ralmetix.Merchandizer.tasks.ShowMessageTaskProcessor;
import ralmetix.Merchandizer.tasks.TaskProcessor;
import ralmetix.Merchandizer.tasks.TaskResult;
import ralmetix.Merchandizer.tasks.TaskType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnFinishTaskListener so the three processors created in init can call it back after
 * they handle a task.
 */
public class TaskListFragment extends BaseFragment implements OnFinishTaskListener {

    /**
     * Argument keys written by newInstance and read back in onCreate. PARAM1 to PARAM5 hold the
     * route, route location, location, asset and route completion ids, in that order.
     */
    private static final String ARG_PARAM_TITLE = "ARG_PARAM_TITLE";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    public static final String EXTRA_ROUTE_ID = "EXTRA_ROUTE_ID";
    public static final String EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID";
    public static final String EXTRA_ASSET_ID = "EXTRA_ASSET_ID";
    public static final String EXTRA_ROUTELOCATION_ID = "EXTRA_ROUTELOCATION_ID";
    public static final String EXTRA_ROUTE_COMPLETE_ID = "EXTRA_ROUTE_COMPLETE_ID";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    /**
     * Bundle key that the long-press dialogs use to carry the pressed task to their click
     * handlers.
     */
    private static final String EXTRA_TASK = "EXTRA_TASK";

    /**
     * Copied from the arguments in onCreate. Which of these are null decides the query
     * TaskDBFetcher runs, and routeCompleteID goes to each processor built in init.
     */
    private UUID routeID;
    private UUID routeLocationID;
    private UUID locationID;
    private UUID assetID;
    private UUID routeCompleteID;
    private String mParam1;
    private String mParam2;
    private RecyclerView rv;
    /**
     * Null until the first TaskDBFetcher finishes with a non-null list, and replaced by a new
     * instance on each such fetch.
     */
    private TaskListAdapter adapter;
    private RecyclerView.LayoutManager mLayoutManager;


    private static final int SHOW_TASK_MESSAGE_MENU = 325;
    private static final int SHOW_TASK_QUESTIONNAIRE_MENU = 326;
    private static final int SHOW_TASK_SEND_LOCATION_MENU = 327;

    private OpenQuestionnaireTaskProcessor questionnaireTaskProcessor;
    private ShowMessageTaskProcessor showMessageTaskProcessor;
    private SendLocationTaskProcessor sendLocationTaskProcessor;
    private TextView lastSyncDate;
    /**
     * Formats the current time as day name, day, month, year, time and zone, giving the filter
     * string for the active view. One instance is built per fragment.
     */
    private SimpleDateFormat format = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z");
    private RadioGroup filters;
    private ImageView refresh;

    public interface TaskListFragmentListener {
        public void onTaskFetchFinish(List<TaskInfo> tasks);
    }


    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TabLayout tabLayout;
    private String title;
    // The running sync and read, stopped with their dialogs when the fragment is destroyed
    private TaskUpdater taskUpdater;
    private TaskDBFetcher taskDBFetcher;
    private TextView txtTitle;

    public TaskListFragment() {
        // Required empty public constructor
    }

    /**
     * create a new instance of task list fragment
     *
     * @param routeID         id of route
     * @param routeLocationID id of routeLocation
     * @param locationID      id of location
     * @param assetID         id of asset
     * @param routeCompleteID id of routeComplete
     * @return fragment
     */
    public static TaskListFragment newInstance(String title, UUID routeID, UUID routeLocationID, UUID locationID, UUID assetID, UUID routeCompleteID) {
        // All ids are stored as Serializable values, so any of them may be null, and the null ones
        // select the query branch in TaskDBFetcher.
        TaskListFragment fragment = new TaskListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_TITLE, title);
        args.putSerializable(ARG_PARAM1, routeID);
        args.putSerializable(ARG_PARAM2, routeLocationID);
        args.putSerializable(ARG_PARAM3, locationID);
        args.putSerializable(ARG_PARAM4, assetID);
        args.putSerializable(ARG_PARAM5, routeCompleteID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every id stays null, so TaskDBFetcher runs no query, returns null and
        // no adapter is installed.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM_TITLE);
            routeID = (UUID) getArguments().getSerializable(ARG_PARAM1);
            routeLocationID = (UUID) getArguments().getSerializable(ARG_PARAM2);
            locationID = (UUID) getArguments().getSerializable(ARG_PARAM3);
            assetID = (UUID) getArguments().getSerializable(ARG_PARAM4);
            routeCompleteID = (UUID) getArguments().getSerializable(ARG_PARAM5);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // txtTitle is bound in onViewCreated, which the framework calls before onActivityCreated,
        // so it is already set here.
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }

        // When the TasksDisabled login setting is true, neither the sync nor the database read
        // runs, and the list stays without an adapter.
        boolean tasksDisabled = PreferenceHelper.getPreferenceBooleanValue(getContext(), LoginSettingInfoProvider.TasksDisabled);
        if (!tasksDisabled)
            refreshTasks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_task_list, container, false);
    }

    /**
     * Starts the refresh chain. The updater syncs using the route id and dates held in
     * CommonHelper, and its onPostExecute then starts the database read with this fragment's own
     * ids. The field keeps the latest updater so onDestroy can cancel it.
     */
    public void refreshTasks() {
        if (routeID != null && routeLocationID == null) {
            taskUpdater = new TaskUpdater(CommonHelper.CURRENT_ROUTE_ID, CommonHelper.CURRENT_ROUTE_START_DATE, CommonHelper.CURRENT_ROUTE_END_DATE);
            taskUpdater.execute();
        } else {
            taskUpdater = new TaskUpdater(CommonHelper.CURRENT_ROUTE_ID, CommonHelper.CURRENT_ROUTE_START_DATE, CommonHelper.CURRENT_ROUTE_END_DATE);
            taskUpdater.execute();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        filters = ((RadioGroup) view.findViewById(R.id.filters));
        refresh = ((ImageView) view.findViewById(R.id.refresh));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shared with the refresh icon. The spinner is cleared only in
                // TaskDBFetcher.onPostExecute, so it keeps turning through both background steps.
                mSwipeRefreshLayout.setRefreshing(true);
                refreshTasks();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTasks();
            }
        });
        lastSyncDate = (TextView) view.findViewById(R.id.lastSyncDate);
        // Checked before the listener is attached, so setting the default does not run a filter.
        filters.check(R.id.active);
        filters.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Uses the same mapping as filterTasks(int): active filters by the formatted
                // current time, and all_task passes All. An exception, such as the one from a null
                // adapter before the first fetch, is only logged.
                if (i == R.id.active) {
                    try {
                        adapter.getFilter().filter(format.format(getDateNow()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (i == R.id.all_task) {
                    try {
                        adapter.getFilter().filter("All");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Tab order matters: position 0 is the active view and position 1 is all tasks, matching
        // the index test in filterTasks(int).
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.active)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.all_tasks)));
        rv = (RecyclerView) view.findViewById(R.id.tasklist);
        txtTitle = (TextView) view.findViewById(R.id.txtTitleTaskList);
        mLayoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(mLayoutManager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                filterTasks(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private Date getDateNow() {
        return new Date();
    }

    @Override
    public void onFinish(TaskResult result, TaskInfo taskInfo) {
        // Redraws every row after a processor reports a result, so changes to the listed TaskInfo
        // objects appear without a new fetch.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onVisibleFromTab() {
        // Re-registers this fragment's processors in the shared singleton whenever its tab becomes
        // visible, as onResume also does.
        init();
    }

    /**
     * Index 0 filters by the current time formatted with format, and any other index passes All.
     * If no fetch has finished yet, the adapter is null and the exception is only logged.
     */
    private void filterTasks(int index) {
        if (index == 0) {
            try {
                adapter.getFilter().filter(format.format(getDateNow()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                adapter.getFilter().filter("All");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private List<TaskInfo> filterTasks(List<TaskInfo> tasks) {
        List<TaskInfo> undoneTasks = new ArrayList<>();
        for (TaskInfo taskInfo : tasks) {
            if (!taskInfo.isDone()) {
                undoneTasks.add(taskInfo);
            }
        }
        return undoneTasks;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity().getIntent() != null) {
        }
        // Runs on every resume, so the shared singleton holds processors for this fragment again
        // after another screen has been shown.
        init();
    }

    @Override
    public void onDestroy() {
        // cancel(false) lets a running background step finish but makes AsyncTask skip
        // onPostExecute. A cancelled updater therefore never starts the fetch, and a cancelled
        // fetch never touches the views. The dialogs are dismissed here because their
        // onPostExecute will not do it.
        super.onDestroy();
        if (taskUpdater != null) {
            taskUpdater.cancel(false);
            taskUpdater.dialog.dismiss();
        }
        if (taskDBFetcher != null) {
            taskDBFetcher.cancel(false);
            taskDBFetcher.dialog.dismiss();
        }
    }

    public void init() {
        // Empties the shared TaskProcessor singleton first, so that repeated calls from onResume
        // and onVisibleFromTab add three fresh processors.
        TaskProcessor.getInstance().removeAllProccessors();
        TaskProcessor.getInstance().setContext(getContext());
        // Each processor gets this fragment as its finish listener, plus routeCompleteID and the
        // current user id. Only the questionnaire processor also takes the context and
        // routeLocationID.
        questionnaireTaskProcessor = new OpenQuestionnaireTaskProcessor(this, getContext(), getActivity(), routeCompleteID, CommonHelper.getUserId(), routeLocationID);
        showMessageTaskProcessor = new ShowMessageTaskProcessor(this, getActivity(), routeCompleteID, CommonHelper.getUserId());
        sendLocationTaskProcessor = new SendLocationTaskProcessor(this, getActivity(), routeCompleteID, CommonHelper.getUserId());
        TaskProcessor.getInstance().addTaskProcessor(questionnaireTaskProcessor);
        TaskProcessor.getInstance().addTaskProcessor(showMessageTaskProcessor);
        TaskProcessor.getInstance().addTaskProcessor(sendLocationTaskProcessor);
    }

    /**
     * Sorts in ascending order of priority. For priorities 1 and 3, compare returns 1 - 3 = -2, so
     * the priority-1 task comes first.
     */
    private static Comparator<TaskInfo> COMPARATOR = new Comparator<TaskInfo>() {

        @Override
        public int compare(TaskInfo o1, TaskInfo o2) {
            return o1.getPriority() - o2.getPriority();
        }
    };

    /**
     * Reads tasks from the local database for whichever id set it was given, then builds the
     * adapter on the main thread. Its fields copy the ids at construction, so a fetch keeps the
     * values it started with.
     */
    private class TaskDBFetcher extends AsyncTask<Void, Void, List<TaskInfo>> {

        private UUID routeID;
        private UUID routeLocationID;
        private UUID locationID;
        private UUID assetID;

        private ProgressDialog dialog;

        public TaskDBFetcher(UUID routeID, UUID routeLocationID, UUID locationID, UUID assetID) {
            this.routeID = routeID;
            this.routeLocationID = routeLocationID;
            this.locationID = locationID;
            this.assetID = assetID;
            // The dialog is built in the constructor through getActivity(), so the fetcher must be
            // created while the fragment is attached.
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
        protected List<TaskInfo> doInBackground(Void... params) {
            List<TaskInfo> taskInfos = null;
            List<TaskInfo> locationTasks = new ArrayList<>();
            try {
                // Branches are tested in order and the first match wins. A non-null route id
                // decides the query whatever the other ids are.
                if (routeID != null) {
                    taskInfos = CommonHelper.getDBManager(getContext()).getTaskInfoDao().queryBuilder().where().eq("RouteID", routeID).query();
                    if (taskInfos != null) {
                        // route-level tasks only: no route location, location, asset or location type
                        for (TaskInfo item : taskInfos) {
                            if (item.getRouteLocationID() == null && item.getLocationID() == null && item.getAssetID() == null && item.getLocationTypeID() == 0)
                                locationTasks.add(item);
                        }
                        // This branch sorts and returns its own filtered list. Only a null query
                        // result falls through to the shared return, which then yields null.
                        Collections.sort(locationTasks, COMPARATOR);
                        return locationTasks;
                    }
                } else if (routeID == null && routeLocationID != null && locationID != null) {
                    // Needs both routeLocationID and locationID. A route location without a
                    // location matches no branch, so taskInfos stays null.
                    taskInfos = CommonHelper.getDBManager(getContext()).getRouteLocationTasks(routeLocationID, locationID);
                } else if (routeID == null && routeLocationID == null && locationID != null) {

                    // Location-only case: every task stored with this LocationID.
                    taskInfos = CommonHelper.getDBManager(getContext()).getTaskInfoDao().queryBuilder().where().eq("LocationID", locationID).query();
                } else if (routeID == null && routeLocationID == null && locationID == null && assetID != null) {

                    // Asset-only case, reached only when route, route location and location ids
                    // are all null.
                    taskInfos = CommonHelper.getDBManager(getContext()).getTaskInfoDao().queryBuilder().where().eq("AssetID", assetID).query();
                }
                // Lists from the three lower branches are sorted in place by priority. A null list
                // is returned as is.
                if (taskInfos != null)
                    Collections.sort(taskInfos, COMPARATOR);

            } catch (Exception e) {
                // Any database error yields null, which onPostExecute treats as nothing new to
                // show.
                e.printStackTrace();
                taskInfos = null;
            }
            return taskInfos;
        }

        private List<TaskInfo> filterTaskList(List<TaskInfo> taskInfos) {
            List<TaskInfo> filteredTasks = new ArrayList<TaskInfo>(taskInfos);
            for (TaskInfo task : filteredTasks) {
                if (task.getLocationID() != null) {
                    filteredTasks.remove(task);
                }
            }
            return filteredTasks;
        }

        @Override
        protected void onPostExecute(List<TaskInfo> taskInfos) {
            super.onPostExecute(taskInfos);
            mSwipeRefreshLayout.setRefreshing(false);
            // The last sync text comes from a stored preference, not from this fetch, so it shows
            // whatever value the sync step saved.
            lastSyncDate.setText(PreferenceHelper.getPreferenceStringValue(getContext(), "PREFERENCE_LAST_SYNC_TASKS"));
            // On a null result, the adapter is not replaced. The previous list stays on screen and
            // no counter event is posted. The spinner and dialog are still cleared.
            if (taskInfos != null) {
                // The counter event is posted only for route lists, and it counts only the
                // route-level tasks kept by doInBackground.
                if (routeID != null) {
                    EventBus.getDefault().post(new RefreshTaskCounterEvent(taskInfos.size()));
                }
                // A new adapter is made on each fetch. A tap hands the task to the TaskProcessor
                // singleton that init filled.
                adapter = new TaskListAdapter(getContext(), taskInfos, new TaskListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(TaskInfo item) {

                        TaskProcessor.getInstance().handleTask(item);
                    }
                }, new TaskListAdapter.OnLongClickListener() {
                    @Override
                    public void onItemLongClick(final TaskInfo item) {

                        // Only done tasks offer a redo, so a long press on an undone task does
                        // nothing. Task types other than the three cases below show no dialog.
                        if (item.isDone()) {
                            final Bundle args = new Bundle();
                            args.putParcelable(EXTRA_TASK, item);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            switch (item.getTaskType()) {
                                case TaskType.ShowMessage: // display message
                                    builder.setTitle(R.string.pick_action)
                                            .setItems(R.array.message_task_message_actions, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case 0:
                                                            // Marks the list's own TaskInfo undone before
                                                            // handing it to the message processor.
                                                            item.setUndone(true);
                                                            showMessageTaskProcessor.handleTask(item);
                                                            dialog.dismiss();
                                                            break;
                                                    }
                                                }
                                            });
                                    builder.create().show();
                                    break;
                                case TaskType.Open_Questionnaire: // open questionnaire
                                    builder.setTitle(R.string.pick_action)
                                            .setItems(R.array.message_task_questtionaire_action, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case 0:
                                                            // Reads the task back from args and sets redo on it
                                                            // before the questionnaire processor handles it.
                                                            TaskInfo task = args.getParcelable(EXTRA_TASK);
                                                            task.setRedo(true);
                                                            questionnaireTaskProcessor.handleTask(task);
                                                            dialog.dismiss();
                                                            break;
                                                    }
                                                }
                                            });
                                    builder.create().show();
                                    break;
                                case TaskType.Send_my_location: // send location
                                    builder.setTitle(R.string.pick_action)
                                            .setItems(R.array.message_task_send_location_action, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case 0:
                                                            // Same redo path as the questionnaire case, sent to
                                                            // the location processor.
                                                            TaskInfo task = args.getParcelable(EXTRA_TASK);
                                                            task.setRedo(true);
                                                            sendLocationTaskProcessor.handleTask(task);
                                                            dialog.dismiss();
                                                            break;
                                                    }
                                                }
                                            });
                                    builder.create().show();
                                    break;
                            }
                        }

                    }
                });

                // Applies the filter of the currently selected tab, so a refresh keeps the view
                // the user had chosen.
                rv.setAdapter(adapter);
                filterTasks(tabLayout.getSelectedTabPosition());
            }


            // Dismissed on every path, including a null result.
            dialog.dismiss();
        }
    }

    /**
     * First step of a refresh. It asks the cache manager for the tasks of one route and date
     * range, together with the fragment's locationID, and starts the database read when done.
     */
    private class TaskUpdater extends AsyncTask<Void, Void, Void> {

        private Date routeStartDate;
        private Date routeEndDate;
        private UUID routeid;

        private ProgressDialog dialog;

        public TaskUpdater(UUID routeID, Date routeStartDate, Date routeEndDate) {
            routeid = routeID;
            this.routeStartDate = routeStartDate;
            this.routeEndDate = routeEndDate;
            dialog = DisplayablesHelper.createProgressDialog(getContext(),
                    getActivity().getString(R.string.WAIT_PROMPT),
                    getActivity().getString(R.string.PROGRESS_DIALOG_TASK_FETCH), true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Failures are only logged. onPostExecute still runs, and the fetch then reads
                // whatever the database already holds.
                CommonHelper.getCacheManager().getTasks(CommonHelper.getCompanyName(), null, routeid, false, routeStartDate, routeEndDate, locationID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            // These are the fragment's fields, not routeid, so the read uses the ids from the
            // arguments, while the sync used the current route from CommonHelper.
            taskDBFetcher = new TaskDBFetcher(routeID, routeLocationID, locationID, assetID);
            taskDBFetcher.execute();
        }
    }

    /**
     * Returns the instance from the latest init call, or null if init has not run yet.
     */
    public OpenQuestionnaireTaskProcessor getOpenQuestionnaireTaskProcessor() {
        return questionnaireTaskProcessor;
    }
}
