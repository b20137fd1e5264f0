/*
 * Shows employee tasks in a RecyclerView, with location title, full path, ticket title, creation
 * time, row number, priority icon and ticket marker, and strikes through finished tasks.
 * filterData returns a TaskFilter that reads the inherited originalList and keeps the tasks active
 * at a date parsed from the constraint. Its publishResults swaps the inherited adapterList and
 * notifies the view. onbindViewHolder reads only adapterList, so the rows follow the last
 * published filter. Clicks and long clicks on a row, and clicks on its info icon, are forwarded to
 * the two listeners passed to the constructor.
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
import ralmetix.Merchandizer.tasks.TaskPriority;
import ralmetix.Merchandizer.tasks.TaskReferenceType;
import ralmetix.Merchandizer.tasks.TaskType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EmployeeTaskListAdapter extends FilterableAdapter<TaskListAdapter.ViewHolder, TaskInfo> {

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread. For that reason adapterList is replaced only in publishResults.
     */
    private class TaskFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0 || constraint.toString().equalsIgnoreCase("All")) {
                // No filter implemented we return all the list
                results.values = originalList;
                // An empty constraint, or "All" in any letter case, returns originalList itself
                // rather than a copy.
                results.count = originalList.size();
            } else {
                // The constraint must match the pattern "E, dd MMM yyyy HH:mm:ss z" set in the
                // constructor. If parsing fails, the error is printed, date stays null, and that
                // null is still passed to isActive for every task.
                Date date = null;
                try {
                    date = format.parse(constraint.toString());

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // We perform filtering operation
                List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();
                // Null entries are skipped, and a task whose isActive throws is left out rather
                // than stopping the filter. Only tasks for which isActive returns TaskInfo.ACTIVE
                // are kept.
                for (TaskInfo task : originalList) {
                    if (task != null) {

                        try {
                            // 0: currently active
                            if (task.isActive(date) == TaskInfo.ACTIVE) {
                                taskInfos.add(task);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                results.values = taskInfos;
                results.count = taskInfos.size();
            }
            return results;
        }

        /**
         * Replaces the shown list with the filter result. In the no-filter case that result is the
         * same list object as originalList.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            adapterList = (List<TaskInfo>) results.values;
            notifyDataSetChanged();
        }

    }

    public interface OnItemClickListener {
        void onItemClick(TaskInfo task, boolean showInfo);
    }

    public interface OnLongClickListener {
        void onItemLongClick(TaskInfo task);
    }

    /**
     * Formats creation times for display as day/month/year followed by 24-hour hour:minute.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    TaskFilter filter;
    private Context context;
    private OnItemClickListener listener = null;
    private OnLongClickListener longClicklistener = null;
    /**
     * Parses filter constraints only. The constructor sets it to a pattern separate from the
     * display pattern in dateFormat.
     */
    SimpleDateFormat format;

    public EmployeeTaskListAdapter(Context context, List<TaskInfo> objects, OnItemClickListener listener, OnLongClickListener longClickListener) {

        super(objects);
        this.listener = listener;
        this.context = context;
        this.longClicklistener = longClickListener;
        format = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z");
    }

    /**
     * Creates the TaskFilter on the first call and returns the same instance afterwards.
     */
    @Override
    public Filter filterData() {
        if (filter == null) {
            filter = new TaskFilter();
        }
        return filter;
    }

    /**
     * Reads the row from adapterList, so the position must be valid for the currently filtered
     * list.
     */
    @Override
    protected void onbindViewHolder(RecyclerView.ViewHolder v, int position) {
        TaskInfo task = adapterList.get(position);
        ViewHolder holder = (ViewHolder) v;
        // setDone runs first and changes the paint flags of the title views. The texts set
        // afterwards are drawn with those flags.
        holder.setDone(task.isDone());

        String title, msgText, ticketTitle, createDate, locationFullpath;
        // Each text falls back to an empty string when null or empty, so a recycled row never
        // keeps text from a previous task.
        title = task.getLocationTitle() != null && !TextUtils.isEmpty(task.getLocationTitle()) ? task.getLocationTitle() : "";
        msgText = task.getMessageText() != null && !TextUtils.isEmpty(task.getMessageText()) ? task.getMessageText() : "";
        ticketTitle = task.getTitle() != null && !TextUtils.isEmpty(task.getTitle()) ? task.getTitle() : "";
        createDate = task.getCreate() != null ? dateFormat.format(task.getCreate()) : "";
        locationFullpath = task.getLocationFullPathTitle() != null && !TextUtils.isEmpty(task.getLocationFullPathTitle()) ? task.getLocationFullPathTitle() : "";
        // Finished ShowMessage tasks show their message text in place of the location title. Every
        // other type and state shows the location title.
        switch (task.getTaskType()) {
            case TaskType.ShowMessage:

                holder.locationName.setText(task.isDone() ? msgText : title);
                break;
            case TaskType.Open_Questionnaire:


                holder.locationName.setText(title);
                break;
            case TaskType.Send_my_location:

                holder.locationName.setText(title);
                break;
            default:
                holder.locationName.setText(title);
                break;
        }
        holder.locationFullPath.setText(locationFullpath);
        holder.ticketTitle.setText(ticketTitle);
        // The number shown is the 0-based position followed by a dot: the first row shows "0." and
        // the third shows "2.".
        holder.itemPriority.setText(String.valueOf(position) + '.');
        holder.createDate.setText(createDate);
        holder.setTaskPriorityImage(task);
        holder.setIsForTicket(task);
        // Listeners are attached on every bind and replace those from the holder's previous task,
        // so clicks always report the task now shown.
        holder.bind(adapterList.get(position), listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_task_view, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public int getItemViewType(int position) {
        return adapterList.get(position).getTaskType();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView taskAssignType;
        protected TextView locationName;
        protected TextView itemPriority;
        protected TextView locationFullPath;
        protected ImageView taskTypeIcon;
        protected TextView ticketTitle;
        protected TextView createDate;
        protected ImageView taskPriority;
        protected ImageView expired;
        protected ImageView taskInfo;
        protected ImageView ticketImage;

        /**
         * Looks up every child view once per holder, so binding does not search the layout again.
         */
        public ViewHolder(View v) {
            super(v);

            locationName = (TextView) v.findViewById(R.id.locationName);
            itemPriority = (TextView) v.findViewById(R.id.item_priority);
            ticketTitle = (TextView) v.findViewById(R.id.taskTitle);
            locationFullPath = (TextView) v.findViewById(R.id.locationFullPath);
            createDate = (TextView) v.findViewById(R.id.createDate);
            taskAssignType = (ImageView) v.findViewById(R.id.imageType);
            expired = (ImageView) v.findViewById(R.id.expired);
            taskTypeIcon = (ImageView) v.findViewById(R.id.image_view);
            taskPriority = (ImageView) v.findViewById(R.id.taskPriority);
            taskInfo = (ImageView) v.findViewById(R.id.taskInfo);
            ticketImage = (ImageView) v.findViewById(R.id.ticketImage);

        }

        /**
         * A plain click reports showInfo false, and a click on the info icon reports true. A long
         * click goes to the adapter's long-click listener and returns true, which consumes the
         * event.
         */
        protected void bind(final TaskInfo item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, false);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClicklistener.onItemLongClick(item);
                    return true;
                }
            });
            taskInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, true);
                }
            });
        }

        /**
         * Hides the expired marker for tasks that are active or in the future at the current time,
         * and shows it otherwise.
         */
        protected void setIsActive(TaskInfo taskInfo) {
            if (taskInfo.isActive(new Date()) == TaskInfo.ACTIVE || taskInfo.isActive(new Date()) == TaskInfo.FUTURE) {

                expired.setVisibility(View.GONE);
            } else {
                expired.setVisibility(View.VISIBLE);

            }
        }

        /**
         * Done tasks get strike-through and up to 20 lines of location text. Open tasks get a
         * single line without strike-through.
         */
        protected void setDone(boolean isDone) {
            Paint paintMessage = locationName.getPaint();
            Paint paintPosition = itemPriority.getPaint();
            if (isDone) {
                locationName.setMaxLines(20);

                paintMessage.setStrikeThruText(true);
                paintPosition.setStrikeThruText(true);
            } else {
                locationName.setMaxLines(1);
                paintMessage.setStrikeThruText(false);
                paintPosition.setStrikeThruText(false);
            }
            // All three views take the flags of locationName's paint, so ticketTitle and
            // itemPriority follow the same strike-through state as locationName.
            ticketTitle.setPaintFlags(paintMessage.getFlags());
            locationName.setPaintFlags(paintMessage.getFlags());
            itemPriority.setPaintFlags(paintMessage.getFlags());
        }

        /**
         * Maps each of three task types to an icon, and None clears the icon. Any other type
         * leaves the previous icon in place.
         */
        protected void setTaskTypeIcon(TaskInfo taskInfo) {
            int tasktype = taskInfo.getTaskType();
            switch (tasktype) {
                case TaskType.None:
                    taskTypeIcon.setImageDrawable(null);
                    break;
                case TaskType.ShowMessage:
                    taskTypeIcon.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_dialog_email));
                    break;
                case TaskType.Open_Questionnaire:
                    taskTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_admin));
                    break;
                case TaskType.Send_my_location:
                    taskTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.location));
                    break;
            }
        }

        /**
         * A priority other than the four listed leaves the icon from the holder's previous task.
         */
        protected void setTaskPriorityImage(TaskInfo taskInfo) {
            int priority = taskInfo.getPriority();
            switch (priority) {

                case TaskPriority.Critical:
                    taskPriority.setImageDrawable(context.getResources().getDrawable(R.drawable.warning));
                    break;
                case TaskPriority.High:
                    taskPriority.setImageDrawable(context.getResources().getDrawable(R.drawable.priority_high_32));
                    break;
                case TaskPriority.Normal:
                    taskPriority.setImageDrawable(context.getResources().getDrawable(R.drawable.priority_medium_32));
                    break;
                case TaskPriority.Low:
                    taskPriority.setImageDrawable(context.getResources().getDrawable(R.drawable.priority_low_32));
                    break;
            }
        }

        /**
         * Checks the references in order: an asset ID wins, then a route without a route location,
         * then a route location, then a plain location. With none set, it falls back to the road
         * image.
         */
        protected void setTaskTypeImage(TaskInfo taskInfo) {
            if (taskInfo.getAssetID() != null) {
                taskAssignType.setImageDrawable(context.getResources().getDrawable(R.drawable.asset_box));
            } else if ((taskInfo.getRouteID() != null && taskInfo.getRouteLocationID() == null) || (taskInfo.getAssetID() != null)) {
                taskAssignType.setImageDrawable(context.getResources().getDrawable(R.drawable.road));
            } else if (taskInfo.getRouteLocationID() != null) {
                taskAssignType.setImageDrawable(context.getResources().getDrawable(R.drawable.routelocation));
            } else if (taskInfo.getLocationID() != null) {
                taskAssignType.setImageDrawable(context.getResources().getDrawable(R.drawable.house));
            } else {
                taskAssignType.setImageDrawable(context.getResources().getDrawable(R.drawable.road));
            }
        }

        /**
         * The ticket marker is visible only when the reference type equals
         * TaskReferenceType.Ticket and is hidden for any other type, so a recycled holder never
         * keeps a stale marker.
         */
        public void setIsForTicket(TaskInfo task) {
            // 4010: ticket reference type
            if (task.getReferenceTypeID() == TaskReferenceType.Ticket) {
                ticketImage.setVisibility(View.VISIBLE);
            } else {
                ticketImage.setVisibility(View.GONE);
            }
        }

    }
}
