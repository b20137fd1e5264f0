package ralmetix.Merchandizer.ui;

import ralmetix.Merchandizer.tasks.TaskFetcher;

/**
 * A screen that lists a location's assets itself and hands them to
 * TaskFetcher(localOnly, assets, this, route), which then marks the assets that have tasks. No
 * screen does so now (the location details list their assets in AssetListFragment), so only the
 * type is left, for TaskFetcher's check.
 */
public interface ScreenAssetsList extends TaskFetcher.TaskFetcherFinishListener {
}
