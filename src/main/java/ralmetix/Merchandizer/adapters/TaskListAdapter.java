/*
 * Shows TaskInfo items in a RecyclerView with a type icon, an assignment icon, strike-through when
 * done, an expired marker, a title or message, the creation date and a position number. TaskFilter
 * narrows the list to tasks active at a date given as text. It reads originalList and publishes
 * into adapterList, which onbindViewHolder and getItemViewType read, then notifies the adapter.
 * Each bound row sends taps and long presses to the two listeners given to the constructor.
 */
package ralmetix.Merchandizer.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import ralmetix.AndroidHelper.widgets.FilterableAdapter;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.TaskInfo;
import ralmetix.Merchandizer.tasks.TaskType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskListAdapter extends FilterableAdapter<TaskListAdapter.ViewHolder, TaskInfo>{

    /**
     * Parses filter constraint text with the pattern set in the constructor: weekday, day, month
     * name, year, time and zone.
     */
    SimpleDateFormat format;
    private OnItemClickListener listener = null;
    private OnLongClickListener longClicklistener = null;


    private Context context;

    /**
     * Created lazily on the first filterData call and reused afterwards, so every caller gets the
     * same filter instance.
     */
    TaskFilter filter;


    /**
     * Formats row creation dates as day-month-year with dashes; unlike format, it is only used for
     * output.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");



    @Override
    public Filter filterData() {

        if (filter == null){
            filter = new TaskFilter();
        }

        return filter;
    }

    private class TaskFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults oReturn = new FilterResults();

            // A null, empty or "All" constraint (in any letter case) restores the full
            // originalList without parsing anything.
            if (constraint == null || constraint.length() == 0 || constraint.toString().equalsIgnoreCase("All")) {
                oReturn.values = originalList;
                oReturn.count  = originalList.size();
            }
            else {
                Date currentdate = null;
                try {
                    // On a ParseException the stack trace is printed and currentdate stays null,
                    // so isActive then receives null for every task.
                    currentdate = format.parse(constraint.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                List<TaskInfo> active = new ArrayList<>();
                // Keeps only tasks whose isActive at the parsed date returns ACTIVE. Null entries
                // are skipped, and a task whose check throws is logged and left out.
                for (TaskInfo list : originalList) {

                    if (list != null) {

                        try {
                            if (list.isActive(currentdate) == TaskInfo.ACTIVE) {
                                active.add(list);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                }


                oReturn.values = active;
                oReturn.count = active.size();
            }
            return oReturn;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults oResults) {

           // Swaps only the displayed list and leaves originalList unchanged, so a later "All"
           // constraint brings every task back.
           adapterList = (List<TaskInfo>)oResults.values;

            notifyDataSetChanged();



        }
    }



     /**
      * context supplies strings and drawables for rows. The click listener is handed to each row
      * in bind, and every row's long-press handler reads the long-click listener.
      */
     public TaskListAdapter(Context mcontext, List<TaskInfo> items, OnItemClickListener listener, OnLongClickListener mOnLongClickListener) {
        super(items);
        this.listener = listener;
        this.context = mcontext;

         longClicklistener = mOnLongClickListener;

         // SimpleDateFormat uses the default locale, so weekday and month names in a constraint
         // must be written in that locale to parse.
         this.format = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z");
    }

    @Override
    protected void onbindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Reads from adapterList, the list the filter last published, so position refers to the
        // filtered list.
        final TaskInfo task = adapterList.get(position);
        final ViewHolder vh = (ViewHolder)holder;

        // setting the icon of task type icon

        vh.setTaskTypeIcon(task);

        vh.setDone(task.isDone());

        vh.setIsActive(task);

        vh.setTaskTypeImage(task);

        String label = "";
        String msg = "";
        String taskTitle = "";

        // A null or empty title becomes an empty string. A missing message shows the no_message
        // string instead.
        if (!TextUtils.isEmpty(task.getTitle())) {
            taskTitle = task.getTitle();
        }
        if (!TextUtils.isEmpty(task.getMessageText())) {
            msg = task.getMessageText();
        }

        if (!TextUtils.isEmpty(msg)){
            label = msg;
        }
        else
        {
            label = context.getString(R.string.no_message);
        }


        switch (task.getTaskType()) {

            case TaskType.ShowMessage:
                // A ShowMessage task shows its title until it is done and then its message, or the
                // no_message text. Every other type always shows the title.
                vh.message.setText(task.isDone() ? label : taskTitle);
                break;

            case TaskType.Open_Questionnaire:
                vh.message.setText(taskTitle);
                break;
            case TaskType.Send_my_location:
                vh.message.setText(taskTitle);

                break;

            default:
                vh.message.setText(taskTitle);

                break;

        }



        if (task.getCreate() != null){
            // A task without a creation date gets an empty string, so a recycled row does not keep
            // the previous row's date.
            vh.createDate.setText(sdf.format(task.getCreate()));
        }else{
            vh.createDate.setText("");
        }

        // Shows the zero-based position followed by a dot; for example, position 2 reads "2.".
        vh.itemPriority.setText(String.valueOf(position) +".");

        // Listeners are set again on every bind, so a recycled row acts on the item it now shows.
        vh.bind(adapterList.get(position),listener);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.task_view, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the task type as the view type keeps rows of different types from being recycled
        // into each other, although onCreateViewHolder inflates the same layout for all of them.
        return adapterList.get(position).getTaskType();
    }




    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView message;
        protected TextView createDate;
        protected TextView itemPriority;
        protected ImageView taskAssignType;
        protected ImageView taskTypeIcon;
        protected ImageView expired;


        public ViewHolder(View v) {

            super(v);
            message = (TextView) v.findViewById(R.id.message);
            createDate = (TextView) v.findViewById(R.id.createDate);
            itemPriority = (TextView) v.findViewById(R.id.item_priority);
            taskAssignType = (ImageView) v.findViewById(R.id.imageType);
            expired = (ImageView) v.findViewById(R.id.expired);
            taskTypeIcon = (ImageView) v.findViewById(R.id.image_view);

        }

        /**
         * The tap handler calls the listener passed in; the long-press handler uses the adapter's
         * longClicklistener. Returning true consumes the long press, so no ordinary click follows
         * it.
         */
        protected void bind(final TaskInfo item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    longClicklistener.onItemLongClick(item);
                    return true;
                }
            });

        }


        protected void setIsActive(TaskInfo itemInfo) {
            // isActive is checked against the current time. ACTIVE or FUTURE hides the expired
            // marker, and any other result shows it.
            if (itemInfo.isActive(new Date()) == TaskInfo.ACTIVE ||  itemInfo.isActive(new Date()) == TaskInfo.FUTURE)
            {
                expired.setVisibility(View.GONE);
            }
            else
            {
                expired.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Both states are set explicitly because rows are recycled. The changed paint flags are
         * written back through setPaintFlags so the TextViews redraw.
         */
        protected void setDone(boolean done){
            final Paint paintMessage = message.getPaint();
            final Paint paintPosition  = itemPriority.getPaint();

            if (done) {

                paintMessage.setStrikeThruText(true);
                paintPosition.setStrikeThruText(true);


            } else {

                paintMessage.setStrikeThruText(false);
                paintPosition.setStrikeThruText(false);
            }
            message.setPaintFlags(paintMessage.getFlags());
            itemPriority.setPaintFlags(paintMessage.getFlags());
        }


        protected void setTaskTypeIcon(TaskInfo taskinfo){

            // A type without a case keeps whatever icon the recycled row had; None clears it.
            switch (taskinfo.getTaskType()){

                case TaskType.ShowMessage :
                    taskTypeIcon.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_dialog_email));
                    break;
                case TaskType.Send_my_location :
                    taskTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.location));
                    break;
                case TaskType.Open_Questionnaire :
                    taskTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_admin));
                   break;
                case TaskType.None :
                    taskTypeIcon.setImageDrawable(null);
                    break;
                default:
                    break;


            }
        }

        protected void setTaskTypeImage(TaskInfo taskinfo)
        {
            // The first match wins. An asset shows the box, a route without a route location the
            // road, a route location its own image and a location the house. Anything else shows
            // the road.
            if (taskinfo.getAssetID() != null){
                taskAssignType.setImageDrawable(context.getResources().getDrawable(R.drawable.asset_box));

            }else if ( ((taskinfo.getRouteID() != null) && (taskinfo.getRouteLocationID() == null)) || ((taskinfo.getAssetID() != null))){
                taskAssignType.setImageDrawable(context.getResources().getDrawable(R.drawable.road));

            }else if (taskinfo.getRouteLocationID() != null){
                taskAssignType.setImageDrawable(context.getResources().getDrawable(R.drawable.routelocation));

            }else if (taskinfo.getLocationID() != null){
                taskAssignType.setImageDrawable(context.getResources().getDrawable(R.drawable.house));

            }else{
                taskAssignType.setImageDrawable(context.getResources().getDrawable(R.drawable.road));

            }

        }

    }


    /**
     * Interface definition for a callback to be invoked when a view is clicked.
     */
    public interface OnItemClickListener {

        /**
         * Called when the view is clicked.
         */
        void onItemClick(TaskInfo taskinfo);
    }

    /**
     * Long-press counterpart of OnItemClickListener, called from every row's long-press handler.
     */
    public interface OnLongClickListener{
        /**
         * Called when an item is long-clicked
         * @param item -- the item that was long clicked
         */
        void onItemLongClick(TaskInfo item);

    }


}
