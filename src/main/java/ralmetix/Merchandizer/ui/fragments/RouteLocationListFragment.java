/*
 * Shows the locations of one route passed in through newInstance, together with a banner that
 * counts queued submissions and photos that have not been sent yet. The host activity must
 * implement OnRouteLocationListFragmentListener, because fetching the locations is delegated to
 * it. The host then reaches the list, stats and refresh views through the getters here to fill
 * them. While a view exists, a background thread polls the database queue every two seconds and
 * posts the counts to routeListHandler, which updates the banner on the handler's thread. Tapping
 * a row builds a details intent and starts ScreenPointDatumDetails through the activity.
 */
package ralmetix.Merchandizer.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.ui.ScreenPointDatumDetails;
import ralmetix.Merchandizer.ui.ScreenRoutePointsList;
import ralmetix.Merchandizer.widgets.RouteStats;

import java.util.Date;
import java.util.Vector;

public class RouteLocationListFragment extends BaseEventFragment {
    private static final String ARG_PARAM1 = "param1";
    /**
     * The what code the polling thread sends and routeListHandler switches on.
     */
    private static final int HANDLER_MESSAGE_PENDING_SUBMISSIONS = 101;

    private ListView listView;
    private TextView txtListPointsTitle;
    private LinearLayout pendingLayout;
    private LinearLayout intervalInfoLayout;
    private TextView txtPendingSubmissions;
    private TextView txtPendingPhotos;
    private TextView txtInterval;
    private RouteStats routeStats;

    private OnRouteLocationListFragmentListener mListener;
    private RouteInfo route;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Cleared in onActivityCreated and set in onDetach; it is volatile so the polling thread sees
     * writes made on the UI thread.
     */
    private volatile boolean stop=false;

    /** The current polling thread; an older thread ends once this no longer refers to it. */
    private volatile Thread pollThread;

    public RouteLocationListFragment() {
        // Required empty public constructor
    }

    public static RouteLocationListFragment newInstance(RouteInfo route) {
        RouteLocationListFragment fragment = new RouteLocationListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, route);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.routelocation_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pendingLayout = (LinearLayout) view.findViewById(R.id.pendingLayout);
        txtPendingSubmissions = (TextView) view.findViewById(R.id.txtPendingSubmissions);
        txtInterval = (TextView) view.findViewById(R.id.txtInterval);
        intervalInfoLayout = (LinearLayout) view.findViewById(R.id.intervalInfoLayout);
        txtListPointsTitle = (TextView) view.findViewById(R.id.txtSearchResultsTitle);
        txtPendingPhotos = (TextView) view.findViewById(R.id.txtPendingPhotos);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setEmptyView(view.findViewById(R.id.empty));
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        routeStats = (RouteStats) view.findViewById(R.id.stats);



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Date from = new Date();
                from.setHours(0);
                from.setMinutes(0);
                from.setSeconds(0);

                try {
                    // Each cast assumes the adapter rows are RouteLocationInfo; a bad cast or a
                    // null row throws, the catch below logs it, and the click opens nothing.
                    LocationInfo locInfo = ((RouteLocationInfo) parent.getItemAtPosition(position)).getLocation();

                    Intent detailsIntent = new Intent(getActivity(), ScreenPointDatumDetails.class);
                    detailsIntent.putExtra("EXTRA_SELECTED_LOCATION", (Parcelable) locInfo);
                    detailsIntent.putExtra("EXTRA_SELECTED_ROUTE", (Parcelable) route);
                    detailsIntent.putExtra("EXTRA_ROUTE_LOCATION_STATUSID", ((RouteLocationInfo) parent.getItemAtPosition(position)).getCustomStatusID());

                    // The ID extra is only added when the row has one, so the receiver must handle
                    // its absence.
                    if(((RouteLocationInfo) parent.getItemAtPosition(position)).getID() != null) {
                        detailsIntent.putExtra("EXTRA_ROUTE_LOCATION_ID", ((RouteLocationInfo) parent.getItemAtPosition(position)).getID().toString());
                    }
                    if((RouteLocationInfo) parent.getItemAtPosition(position) != null) {
                        detailsIntent.putExtra("EXTRA_SCHED_ARRIVAL_TIME", ((RouteLocationInfo) parent.getItemAtPosition(position)).getSchedArrivalTime());
                    }
                    detailsIntent.putExtra("EXTRA_HAS_TASKS", ((RouteLocationInfo) parent.getItemAtPosition(position)).isHasTask());

                    detailsIntent.putExtra("EXTRA_ROUTE_LOCATION_COMMENTS", ((RouteLocationInfo) parent.getItemAtPosition(position)).getComments());

                    // Started from the activity, so the result goes to the activity's
                    // onActivityResult under REQUEST_SHOW_LOCATION_INFO, not to this fragment.
                    getActivity().startActivityForResult(detailsIntent, ScreenRoutePointsList.REQUEST_SHOW_LOCATION_INFO);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This fragment never turns the spinner off; the host can reach it through
                // getSwipeRefreshLayout.
                mSwipeRefreshLayout.setRefreshing(true);

                if(mListener != null) {
                    mListener.fetchRouteLocations();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host without the listener fails at once with a RuntimeException, which is
        // why mListener can be used without a check in onActivityCreated.
        if(context instanceof OnRouteLocationListFragmentListener) {
            mListener = (OnRouteLocationListFragmentListener)context;
        } else {
            throw new RuntimeException(context.toString()+ " must implement OnRouteLocationListFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // ends the pending-queue polling thread
        stop = true;
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // ends the polling thread of this view; onActivityCreated starts a new one with the next
        // view
        pollThread = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mListener was set in onAttach, which runs before this callback, so it is non-null here.
        mListener.fetchRouteLocations();

        // Reset so that a fragment attached again after onDetach polls once more.
        stop = false;
        // polls the queue every two seconds and reports the pending counts to the handler
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass checks both exit conditions, so the loop ends within one sleep of
                // onDetach or onDestroyView.
                while (!stop && pollThread == Thread.currentThread()) {
                    int awaitingSubmissions = 0;
                    int awaitingPhotos = 0;

                    try {
                        Vector<QueueItem> queueItems = CommonHelper.getDBManager(getContext()).getQueueItemsLimited(MerchandizerQueueManager.QUESTIONNAIRE_ANSWERS_TYPE);
                        Vector<QueueItem> photoitems = CommonHelper.getDBManager(getContext()).getQueueItemsLimited(MerchandizerQueueManager.PHOTO_ANSWER_TYPE);
                        if(queueItems != null && queueItems.size() > 0) {
                            awaitingSubmissions = queueItems.size();
                            // The vectors are cleared only after counting; the counts are simply
                            // their sizes.
                            queueItems.removeAllElements();
                        }

                        if(photoitems != null && photoitems.size() > 0) {
                            awaitingPhotos = photoitems.size();
                            photoitems.removeAllElements();
                        }

                        // The message targets routeListHandler, so handleMessage runs on that
                        // handler's thread, not on this worker.
                        Message msg = routeListHandler.obtainMessage(HANDLER_MESSAGE_PENDING_SUBMISSIONS);
                        Bundle data = new Bundle();
                        data.putInt("EXTRA_PENDING_COUNT", awaitingSubmissions);
                        data.putInt("EXTRA_PENDING_PHOTOS", awaitingPhotos);
                        msg.setData(data);
                        msg.sendToTarget();

                        // The sleep is inside the try. An exception earlier in the loop skips it,
                        // so the next poll follows at once. An interrupt is caught too, so only
                        // the stop flag or a change of the current polling thread ends the loop.
                        Thread.sleep(2000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            }
        });
        // pollThread is assigned before start, so the new thread's first loop check passes, and
        // any older thread fails its next check and exits.
        pollThread = t;
        t.start();
    }

    @Override
    public void onVisibleFromTab() {

    }

    @Override
    public void afterCreate() {
        if (getArguments() != null) {
            route = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public void beforeDestroy() {

    }

    @Override
    public void afterDestroy() {

    }

    /**
     * The getters return null until onViewCreated has run.
     */
    public ListView getListView() {
        return listView;
    }

    public RouteStats getRouteStats() {
        return routeStats;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that constructs the
     * fragment, which is where the view updates below run.
     */
    private Handler routeListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                switch(msg.what) {

                    case HANDLER_MESSAGE_PENDING_SUBMISSIONS:
                        int pendingItems = msg.getData().getInt("EXTRA_PENDING_COUNT");
                        // A default of 0 covers a message without a photo count.
                        int pendingPhotos = msg.getData().getInt("EXTRA_PENDING_PHOTOS", 0);

                        txtPendingSubmissions.setText(String.valueOf(pendingItems));
                        txtPendingPhotos.setText(String.valueOf(pendingPhotos));
                        if(pendingItems > 0 || pendingPhotos > 0) {
                            pendingLayout.setVisibility(View.VISIBLE);

                            // The check interval is in milliseconds, and integer division turns it
                            // into whole seconds and then minutes: 60000 gives 60 and "1 MINUTE",
                            // 300000 gives 300 and "5 MINUTES", 90000 gives 90 and "1 MINUTES",
                            // and 30000 gives 30 and hides the interval line.
                            long interval = CommonHelper.queueMonitor.getCheckInterval() / 1000;
                            if (interval == 60) {
                                intervalInfoLayout.setVisibility(View.VISIBLE);
                                txtInterval.setText(String.valueOf(interval / 60) + " " + getString(R.string.MINUTE));
                            } else if (interval > 60) {
                                intervalInfoLayout.setVisibility(View.VISIBLE);
                                txtInterval.setText(String.valueOf(interval / 60) + " " + getString(R.string.MINUTES));
                            } else if (interval < 60) {
                                intervalInfoLayout.setVisibility(View.GONE);
                            }
                        }
                        else {
                            pendingLayout.setVisibility(View.GONE);
                        }

                        break;

                    default:
                        break;
                }

            } catch (Exception ex) {
                // Any exception from these view updates is logged and the message is dropped, so
                // the banner keeps its previous state.
                ex.printStackTrace();
            }
        }
    };

    /**
     * The host runs fetchRouteLocations when the activity is created and on each swipe refresh.
     */
    public interface OnRouteLocationListFragmentListener {
        void fetchRouteLocations();
    }
}
