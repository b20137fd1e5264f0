/*
 * Lists TicketActionInfo entries in a RecyclerView and styles each row by its action type: a
 * background color, and a title taken from the questionnaire title, the title or the description,
 * sometimes with an icon. Each row also shows the creation date and the creating user's name. A
 * tap sends the entry at the holder's current adapter position to the listener given to the
 * constructor. filterData returns null, so this adapter offers no filter.
 */
package ralmetix.Merchandizer.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralmetix.AndroidHelper.widgets.FilterableAdapter;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.TicketActionInfo;
import ralmetix.Merchandizer.model.TicketActionType;

import java.text.SimpleDateFormat;
import java.util.List;

public class TicketHistoryAdapter extends FilterableAdapter<TicketHistoryAdapter.ViewHolder, TicketActionInfo> {

    private FilterableAdapter.OnItemClickListener listener;

    /**
     * Formats creation dates as day/month/year with 24-hour hours and minutes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    public Filter filterData() {
        return null;
    }

    /**
     * A null listener leaves the listener field null, and row taps are then ignored.
     */
    public TicketHistoryAdapter(Context context, List<TicketActionInfo> items, FilterableAdapter.OnItemClickListener mClickListener) {
        super(context, items, mClickListener);

        if (mClickListener !=null)
        {
            listener = mClickListener;
        }

    }

    @Override
    protected void onbindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final TicketActionInfo info = adapterList.get(position);
        final ViewHolder vh = (ViewHolder)holder;

        // All row content is set in setData from the adapterList entry at this position.
        vh.setData(info);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ticket_info_history_item, parent, false);

        return new ViewHolder(v);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView txtUsername;
        private LinearLayout parent;
        private TextView createDate;
        private Drawable.ConstantState defaultBackground;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            txtUsername = (TextView) itemView.findViewById(R.id.txtUsername);
            parent = (LinearLayout) itemView.findViewById(R.id.parent);
            createDate = (TextView) itemView.findViewById(R.id.createDate);
            // Keeps the layout's own background as a ConstantState, so the default case can
            // restore it on a recycled row that another type painted a color. It is null if the
            // layout has no background.
            defaultBackground = parent.getBackground() == null ? null : parent.getBackground().getConstantState();

            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null){
                        // getAdapterPosition is read at tap time, so the entry passed matches the
                        // row's current place in the list.
                        listener.onItemClick(adapterList.get(getAdapterPosition()));
                    }

                }
            });

        }

        /**
         * A null entry leaves every view untouched, so a recycled row keeps its previous content.
         */
        protected void setData(TicketActionInfo ticketActionInfo){

            if (ticketActionInfo != null) {

                // Only types 10, 0 and 50 set background and title. Any other type gets the
                // layout's own background and an empty title.
                title.setText(null);
                // Clearing the icon first means only the cases below that set an icon show one.
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                switch (ticketActionInfo.getTicketActionTypeID()) {

                    // Comment shows the title if there is one, otherwise the description with a
                    // comment icon. With neither, the title stays empty.
                    case TicketActionType.Comment:
                        parent.setBackgroundColor(context.getResources().getColor(R.color.coment_ticket_action_color));
                        if (ticketActionInfo.getTitle() != null) {
                            title.setText(ticketActionInfo.getTitle());

                        } else if (ticketActionInfo.getDescription() != null) {

                            title.setText(ticketActionInfo.getDescription());
                            title.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_comment_black_24dp), null, null, null);

                        }

                        break;
                    case TicketActionType.Open:

                        parent.setBackgroundColor(context.getResources().getColor(R.color.survey_ticket_action_color));

                        // With an answer set, the row shows the questionnaire title with the admin
                        // icon, or nothing if that title is missing. Without one, it falls back
                        // from title to description, with no icon.
                        if (ticketActionInfo.getAnswerSetID() != null) {

                            if (ticketActionInfo.getQuestionnaireTitle() != null) {
                                title.setText(ticketActionInfo.getQuestionnaireTitle());
                                title.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_icon_admin), null, null, null);
                            }
                        } else {

                            if (ticketActionInfo.getTitle() != null) {
                                title.setText(ticketActionInfo.getTitle());
                            } else if (ticketActionInfo.getDescription() != null) {
                                title.setText(ticketActionInfo.getDescription());
                            }

                        }
                        break;

                    // Survey prefers the questionnaire title with the admin icon, then the
                    // description without an icon.
                    case TicketActionType.Survey:

                        parent.setBackgroundColor(context.getResources().getColor(R.color.survey_ticket_action_color));

                        if (ticketActionInfo.getQuestionnaireTitle() != null) {
                            title.setText(ticketActionInfo.getQuestionnaireTitle());
                            title.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_icon_admin), null, null, null);
                        } else if (ticketActionInfo.getDescription() != null) {
                            title.setText(ticketActionInfo.getDescription());
                        }
                        break;
                    default:
                        // newDrawable gives this row its own drawable built from the saved state
                        // instead of sharing a single Drawable object between rows.
                        parent.setBackgroundDrawable(defaultBackground == null ? null : defaultBackground.newDrawable());
                        break;
                }

                // Date and user name are set only when present. Otherwise the view is
                // cleared.
                if (ticketActionInfo.getCreate() != null) {

                    createDate.setText(dateFormat.format(ticketActionInfo.getCreate()));
                } else {
                    createDate.setText(null);
                }


                if (ticketActionInfo.getCreateUserName() != null) {
                    txtUsername.setText(ticketActionInfo.getCreateUserName());
                } else {
                    txtUsername.setText(null);
                }
            }

        }
    }

}
