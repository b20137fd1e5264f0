/*
 * Wraps a list of TaskInfo for a RecyclerView and creates each row by inflating the routeview
 * layout into this class's ViewHolder. filterData returns null, so this adapter gives callers no
 * Filter object.
 */
package ralmetix.Merchandizer.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import ralmetix.AndroidHelper.widgets.FilterableAdapter;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.RouteInfo;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.widgets.RouteView;

import java.util.List;

public class RouteRecyclerViewAdapter extends FilterableAdapter<TaskListAdapter.ViewHolder, TaskInfo> {


    /**
     * Returning null means anything that asks this adapter for a filter gets none.
     */
    @Override
    public Filter filterData() {
        return null;
    }

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param data the tasks to populate the adapter with
     */
    public RouteRecyclerViewAdapter(List<TaskInfo> data) {
        super(data);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false so the inflated view stays detached; the RecyclerView adds it to
        // the parent itself during layout.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.routeview, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    protected void onbindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }


    /**
     * Row holder for the routeview layout; it also registers as a View.OnClickListener type for
     * row taps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RouteView routeView;


        public ViewHolder(View itemView) {
            super(itemView);

        }


        public void setData(RouteInfo routeinfo) {

        }

        @Override
        public void onClick(View view) {

        }
    }
}
