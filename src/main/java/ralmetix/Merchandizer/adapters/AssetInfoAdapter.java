/*
 * Fills a list view with one AssetView per route-location asset. Each row shows visit state,
 * questionnaire state, answer-set count, task image and whether a tag is present. The constructor
 * copies the given list into its own Vector, so later changes to the caller's list do not reach
 * the adapter. removeAsset and add edit only that copy.
 */
package ralmetix.Merchandizer.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ralmetix.Merchandizer.model.RouteLocationAssetInfo;
import ralmetix.Merchandizer.widgets.AssetView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

public class AssetInfoAdapter extends BaseAdapter {

    /**
     * Null when the constructor received a null list. In that case getCount reports 0 and add does
     * nothing.
     */
    private Vector<RouteLocationAssetInfo> assets;
    private Context context;
    /**
     * The pattern 0.### prints at most three decimals and drops trailing zeros: 3.14159 becomes
     * 3.142, and 2.0 becomes 2.
     */
    private static DecimalFormat REAL_FORMATTER = new DecimalFormat("0.###");
    public AssetInfoAdapter(Context context, List<RouteLocationAssetInfo> list) {
        this.context = context;
        if (list != null) {
            assets = new Vector<RouteLocationAssetInfo>(list);
        }
    }

    @Override
    public int getCount() {
        return assets != null ? assets.size() : 0;
    }

    @Override
    public RouteLocationAssetInfo getItem(int position) {
        return assets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1, so the adapter offers no stable per-item ids.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AssetView aView;
        // A recycled row is cast back to AssetView and reused, and its values are set again below
        // for the asset at this position.
        if (convertView == null) {
            aView = new AssetView(context);
        } else
            aView = (AssetView) convertView;

        aView.setVisited(assets.get(position).isVisited());
        aView.setIncomplete(assets.get(position).getIncompleteQuestionnaire());
        aView.setAnswerSetCount(assets.get(position).getAnswerSetsCount());
        // Positions are shown 1-based: the first row (position 0) is labelled 1.
        aView.setAssetPosition(position + 1);
        aView.setImageTask(assets.get(position).isHasTask());
        // Flavor-dependent asset presentation
        if (!"fieldservice".equals("sfsigns")) {

            aView.setAssetCode(assets.get(position).getAsset().getCode());
            aView.setAssetSerial(assets.get(position).getAsset().getSerialNumber());
        } else {
            aView.setAssetCode(assets.get(position).getAsset().getDescription());
            aView.setTxtAssetComments(assets.get(position).getAsset().getComments());
            aView.setTxtAssetCategory(assets.get(position).getAsset().getCategory());
            aView.setAssetSerial(assets.get(position).getAsset().getCode());
        }
        aView.setAssetType(assets.get(position).getAsset().getAssetTypeName());

        if ("fieldservice".equals("etva")) {

            // Each numeric value is formatted with REAL_FORMATTER when present and shown as an
            // empty string when null. The last measurement date is shown with its toString.
            aView.setAssetConsumption((assets.get(position).getAsset().getConsumptionNumber() != null) ? REAL_FORMATTER.format(assets.get(position).getAsset().getConsumptionNumber()) : "");
            aView.setAssetPreviousMeasure((assets.get(position).getAsset().getPreviousMeasureNumber() != null) ? REAL_FORMATTER.format(assets.get(position).getAsset().getPreviousMeasureNumber()) : "");
            aView.setAssetPreviousConsumption((assets.get(position).getAsset().getPreviousConsumptionNumber() != null) ? REAL_FORMATTER.format(assets.get(position).getAsset().getPreviousConsumptionNumber()) : "");
            aView.setAssetAverage((assets.get(position).getAsset().getAverageNumber() != null) ? REAL_FORMATTER.format(assets.get(position).getAsset().getAverageNumber()) : "");
            aView.setAssetLastConsumptionDate((assets.get(position).getAsset().getLastMeasureMentDate() != null) ? assets.get(position).getAsset().getLastMeasureMentDate().toString() : "");
        }
        if ("fieldservice".equals("sfsigns")) {

        }
        // The tag marker is shown only when the asset's tag code is neither null nor empty.
        aView.setHasTag(!TextUtils.isEmpty(assets.get(position).getAsset().getTagCode()));
        return aView;
    }

    /**
     * An out-of-range position or a null list raises an exception that is caught and printed, and
     * the call returns with nothing removed. Neither this method nor add calls
     * notifyDataSetChanged, so the caller must do that for the list to redraw.
     */
    public void removeAsset(int position) {
        try {
            assets.remove(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends only when the adapter was built with a non-null list. Otherwise the asset is
     * silently dropped.
     */
    public void add(RouteLocationAssetInfo asset) {
        try {
            if (assets != null) {
                assets.add(asset);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
