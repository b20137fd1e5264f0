package ralmetix.AndroidHelper.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

/**
 * RecyclerView adapter over a list that a subclass's filter can narrow: originalList keeps every
 * item, adapterList holds the items shown. Subclasses bind rows in onbindViewHolder.
 */
public abstract class FilterableAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    protected List<T> adapterList;
    protected List<T> originalList;
    protected Context context;

    public FilterableAdapter(List<T> items) {
        this.adapterList = items;
        this.originalList = items;
    }

    /**
     * The click listener is kept by the subclass, which wires it to its rows.
     */
    public FilterableAdapter(Context context, List<T> items, OnItemClickListener listener) {
        this(items);
        this.context = context;
    }

    public abstract Filter filterData();

    protected abstract void onbindViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public Filter getFilter() {
        return filterData();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onbindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return adapterList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Object item);
    }
}
