/*
 * Shows a list of routes fetched for a filter of user id and date range, and opens
 * ScreenRoutePointsList for the route the user taps. The filter arrives through the argument
 * bundle set by newInstance, is read in afterCreate, and can be replaced later with
 * setRouteFilterParameters. Each load runs a fresh WSFetchTask, which queries the cache manager
 * off the UI thread and then fills the list. A load starts in onActivityCreated and again on every
 * refresh or swipe gesture.
 */
package ralmetix.Merchandizer.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.adapters.RouteAdapter;
import ralmetix.Merchandizer.model.RouteFilterParameters;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.ui.ScreenRoutePointsList;

public class RouteListFragment extends BaseEventFragment {
    /**
     * Key under which newInstance stores the filter and afterCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";


    private ListView listView;

    /**
     * Holds the last fetch result, which is null when the fetch failed.
     */
    private RouteInfo[] routes;
    private RouteAdapter mAdapter;
    private RouteFilterParameters routeFilterParameters;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    public static RouteListFragment newInstance(RouteFilterParameters routeFilterParameters) {
        RouteListFragment fragment = new RouteListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, routeFilterParameters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void afterCreate() {
        // Retaining the instance keeps fields such as routeFilterParameters and routes across
        // configuration changes, so the arguments are only read once here.
        setRetainInstance(true);
        if (getArguments() != null) {
            routeFilterParameters = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    /**
     * Only changes the filter that the next refresh uses; it does not start a fetch.
     */
    public void setRouteFilterParameters(RouteFilterParameters filterParameters) {
        this.routeFilterParameters=filterParameters;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If routeFilterParameters is still null, params[0] in doInBackground throws, the catch
        // there returns null, and the list is left as it was.
        new WSFetchTask().execute(routeFilterParameters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(R.layout.routelist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.listview);
        // The empty view is shown whenever the adapter has no rows.
        listView.setEmptyView(view.findViewById(R.id.empty));

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent routeIntent = new Intent(getContext(), ScreenRoutePointsList.class);

                // The cast requires each adapter row to be Parcelable; otherwise the click throws
                // ClassCastException.
                routeIntent.putExtra("gr.ralmetix.fieldservice.extra.route", (Parcelable) listView.getItemAtPosition(position));

                routeIntent.putExtra("ralmetix.fieldservice.extra_from_route_select", true);
                // If ScreenRoutePointsList is already in the task, the activities above it are
                // closed and it is reused rather than stacked a second time.
                routeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(routeIntent);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });
    }

    @Override
    public void beforeDestroy() {

    }

    @Override
    public void onVisibleFromTab() {

    }

    @Override
    public void afterDestroy() {

    }


    /**
     * Each call starts an independent task, and earlier ones are not cancelled, so the task that
     * finishes last decides the list contents.
     */
    public void refresh() {
        new WSFetchTask().execute(routeFilterParameters);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread.
     */
    private class WSFetchTask extends AsyncTask<RouteFilterParameters, Void, RouteInfo[]> {
        @Override
        protected void onPreExecute() {
            // set progress bar here

            if (mSwipeRefreshLayout!=null) {
                // The null check covers refresh being called before onViewCreated has found the
                // layout.
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected RouteInfo[] doInBackground(RouteFilterParameters... params) {
            RouteInfo[] _routes = null;
            try {
                // Only the first parameter is read; the company name comes from CommonHelper, not
                // from the filter.
                _routes=CommonHelper.getCacheManager().getRoutes(CommonHelper.getCompanyName(),params[0].getUserId(),params[0].getDateFrom(),params[0].getDateTill());
            } catch (Exception e) {
                e.printStackTrace();

                // Any failure becomes a null result, which onPostExecute treats as no new data.
                _routes = null;
            }
            return _routes;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(final RouteInfo[] result) {
            // Stops the spinner for both the initial load and swipe refreshes.
            mSwipeRefreshLayout.setRefreshing(false);

            routes = result;

            if(mAdapter != null) {
                RouteAdapter adapter = (RouteAdapter) listView.getAdapter();
                adapter.clear();

                for(RouteInfo routeInfo : routes) {
                    adapter.add(routeInfo);
                }
            } else {
                // A null result leaves the current rows untouched, and a non-null array gets a new
                // RouteAdapter.
                if (routes != null) {
                    try {
                        RouteAdapter adapter = new RouteAdapter(getContext(), routes);
                        listView.setAdapter(adapter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
