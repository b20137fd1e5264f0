/*
 * Shows the assets of one location on one route in a pull-to-refresh list. Each refresh runs a
 * LocationAssetsFetcher that reads the assets from the cache manager off the main thread. When
 * that read yields nothing, the list is rebuilt from the location's "$$_" properties instead. A
 * successful load also starts a TaskFetcher, and its finish callback redraws the adapter. Tapping
 * a row opens ScreenAssetDetails through the host activity, and the host must implement
 * OnAssetListFragmentInteractionListener or attaching throws.
 */
package ralmetix.Merchandizer.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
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
import android.widget.Toast;

import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.adapters.AssetInfoAdapter;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.model.RouteLocationInfo;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.tasks.TaskFetcher;
import ralmetix.Merchandizer.ui.ScreenAssetDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class AssetListFragment extends BaseFragment implements TaskFetcher.TaskFetcherFinishListener {
    /**
     * Argument keys: param1 carries the RouteInfo and param2 the LocationInfo, both stored as
     * parcelables.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnAssetListFragmentInteractionListener mListener;
    private ListView listView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Both stay null when no arguments were set, and a null location makes refresh do nothing.
     */
    private RouteInfo route;
    private LocationInfo location;
    // The running fetch, stopped when the fragment is detached
    private LocationAssetsFetcher fetcherTask;

    /**
     * Request code sent with the details intent. The activity starts that intent, so the result
     * reaches the activity's onActivityResult, not this fragment's.
     */
    public static final int REQUEST_SHOW_ASSET_DETAILS = 11;

    public AssetListFragment() {
        // Required empty public constructor
    }

    /**
     * Puts route and location into the arguments bundle so they survive fragment recreation.
     * onCreate reads them back under the same keys.
     */
    public static AssetListFragment newInstance(RouteInfo param1, LocationInfo param2) {
        AssetListFragment fragment = new AssetListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putParcelable(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            route = getArguments().getParcelable(ARG_PARAM1);
            location = getArguments().getParcelable(ARG_PARAM2);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner shows from the start. mSwipeRefreshLayout is already assigned here because
        // onViewCreated runs before onActivityCreated. Only hideRefreshLayout turns it off, once a
        // fetch completes.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_asset_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.listview);
        // The empty view stands in while the adapter has no rows, including before the first load.
        listView.setEmptyView(view.findViewById(R.id.empty));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent assetDetailsIntent = new Intent(getActivity(), ScreenAssetDetails.class);
                // The position indexes the adapter, whose items are RouteLocationAssetInfo. The
                // row's asset, the route, the location and the row's has-task flag travel as
                // extras.
                assetDetailsIntent.putExtra("ralmetix.merchandizer.extra_asset_info",
                        ((RouteLocationAssetInfo) listView.getAdapter().getItem(position)).getAsset());
                assetDetailsIntent.putExtra("ralmetix.merchandizer.extra_asset_route", (Parcelable) route);
                assetDetailsIntent.putExtra("ralmetix.merchandizer.extra_asset_location", (Parcelable) location);
                assetDetailsIntent.putExtra("EXTRA_HAS_TASK",  ((RouteLocationAssetInfo) listView.getAdapter().getItem(position)).isHasTask());

                getActivity().startActivityForResult(assetDetailsIntent, REQUEST_SHOW_ASSET_DETAILS);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAssetListFragmentInteractionListener) {
            mListener = (OnAssetListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAssetListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (fetcherTask != null) {
            // With cancel(false) a running background read is not interrupted, but AsyncTask then
            // skips onPostExecute, so no views are touched after detach.
            fetcherTask.cancel(false);
        }
    }

    @Override
    public void onVisibleFromTab() {
        // BaseFragment calls this when the page becomes visible. It fetches only when nothing is
        // loaded yet, so a tab that already has rows keeps them, while the swipe gesture always
        // fetches again.
        if (listView == null || listView.getAdapter() == null || listView.getAdapter().getCount() <= 0) {
            refresh();
        }
    }

    private void refresh() {
        if (location != null) {
            // The NFC scan extras are read from the host activity's intent on each refresh, so the
            // fragment must be attached here.
            NdefMessage parsedNdefAsset = getActivity().getIntent().getParcelableExtra("ralmetix.merchandizer.extra_asset_scan_ndef_detail");
            String tagcode = getActivity().getIntent().getStringExtra("ralmetix.merchandizer.extra_asset_scan_tagCode");

            RouteLocationInfo routeLocation = new RouteLocationInfo(route, location);

            // Each refresh replaces the reference, so onDetach cancels only the latest fetcher.
            fetcherTask = new LocationAssetsFetcher(parsedNdefAsset, tagcode);
            fetcherTask.execute(routeLocation);
        }
    }

    @Override
    public void onTaskFetchFinish(RouteInfo route, List<TaskInfo> tasks) {
        // Ignores the route and task list it receives and only redraws the current adapter. The
        // guard covers a callback that arrives before any adapter is set.
        if (listView != null && listView.getAdapter() != null) {
            ((AssetInfoAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void hideRefreshLayout() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public interface OnAssetListFragmentInteractionListener {
        void refreshAssets();
    }


    //task to fetch and populate the assets

    //region LocationAssetsFetcher

    private class LocationAssetsFetcher extends AsyncTask<RouteLocationInfo, Void, List<RouteLocationAssetInfo>> {

        /**
         * Scan message and tag code, captured from the activity intent when the fetcher is built.
         */
        NdefMessage assetMessage;
        String tagCode;

        public LocationAssetsFetcher(NdefMessage msg, String tagcode) {
            assetMessage = msg;
            tagCode = tagcode;
        }

        @Override
        protected void onPreExecute() {
            // Turns the spinner on again so a refresh triggered by a tab switch also shows
            // progress.
            mSwipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected List<RouteLocationAssetInfo> doInBackground(RouteLocationInfo... arguments) {
            try {
                // An exception and a null or empty array both end in a null result, which sends
                // onPostExecute to the property-based fallback.
                RouteLocationAssetInfo[] assets = CommonHelper.getCacheManager().getLocationAssets(CommonHelper.getCompanyName(), arguments[0]);
                if (assets != null && assets.length > 0) {
                    return Arrays.asList(assets);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<RouteLocationAssetInfo> result) {

            // The spinner is hidden on both the success path and the fallback path.
            hideRefreshLayout();

            if (result != null) {

                try {

                    // The adapter and the task fetch share one try, so a failure while building
                    // the adapter also skips the task fetch.
                    listView.setAdapter(new AssetInfoAdapter(getContext(), result));

                    // The TaskFetcher gets this fragment as its finish listener, so its completion
                    // arrives in onTaskFetchFinish.
                    TaskFetcher routeTaskFetcher = new TaskFetcher(true, result, getActivity(), route, AssetListFragment.this);
                    routeTaskFetcher.execute();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {

                List<String> locationAssets = new ArrayList<>();
                List<RouteLocationAssetInfo> list = new ArrayList<>();

                if (location != null && location.getProperties() != null && location.getProperties().length > 0) {
                    for (int i=0; i<location.getProperties().length; i++) {
                        // Only properties whose name starts with $$_ hold asset entries; names
                        // such as $$_1 match, and every other property is skipped.
                        if (location.getProperties()[i].getName().startsWith("$$_")) {
                            locationAssets.add(location.getProperties()[i].getValue());
                        }
                    }

                    for (int k=0; k< locationAssets.size(); k++) {
                        String temp = locationAssets.get(k);
                        // Pattern.quote is needed because a bare | is regex alternation and would
                        // split between every character. A value 5|<uuid>|SN7 gives three parts:
                        // type 5, the UUID and serial SN7.
                        String[] assetDetail = temp.split(Pattern.quote("|"));
                        //format assetTypeID|assetID|SerialNumber

                        AssetInfo asset = new AssetInfo();
                        // A value with fewer than three parts, a non-numeric type or a malformed
                        // UUID throws here, and no catch surrounds this branch.
                        asset.setAssetTypeID(Integer.valueOf(assetDetail[0]));
                        asset.setID(UUID.fromString(assetDetail[1]));
                        asset.setSerialNumber(assetDetail[2]);
                        // Each rebuilt asset is tied to the current location's ID.
                        asset.setLocationID(location.getID());

                        list.add(new RouteLocationAssetInfo(asset, location, route));
                    }
                }

                // location is non-null here because refresh starts a fetch only when it is set.
                // The toast appears when the location reports assets but none could be read from
                // its properties.
                if (list.size() == 0 && location.hasAssets()) {
                    Toast.makeText(getContext(), getString(R.string.no_access_to_assets), Toast.LENGTH_LONG).show();
                }

                // The adapter is set even when the list is empty, so old rows clear and the empty
                // view appears.
                listView.setAdapter(new AssetInfoAdapter(getContext(), list));
            }

        }
    }

    //endregion

    public AssetInfoAdapter getAdapter() {
        // Returns null until the first fetch has installed an adapter.
        if (listView != null && listView.getAdapter() != null && listView.getAdapter() instanceof AssetInfoAdapter) {
            return (AssetInfoAdapter) listView.getAdapter();
        }
        return null;
    }
}
