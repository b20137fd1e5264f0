/*
 * Builds one route row by inflating a layout into this RelativeLayout and caching its four text
 * views. Callers fill the row through setters: setPosition shows a one-based index, setTitle shows
 * the name, and setDateFrom shows the start and end times. Each time gets a localized today label
 * when its calendar day equals the server-adjusted current day.
 */
package ralmetix.Merchandizer.widgets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.GlobalVariables;
import ralmetix.Merchandizer.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;

public class RouteView extends RelativeLayout {

    private TextView mPosition;

    private TextView mDateFrom;

    private TextView mDateTill;

    private TextView mTitle;

    /**
     * Kept from the constructor so setDateFrom can look up the today label string.
     */
    private Context context;

    public RouteView(Context context) {
        super(context);
        // Inflation has to come first, because findViewById below only finds children once the
        // layout is attached to this view.
        View.inflate(context, R.layout.routeview, this);
        try {

            mPosition = (TextView) findViewById(R.id.posItem);
            mDateFrom = (TextView) findViewById(R.id.DateFrom);
            mDateTill = (TextView) findViewById(R.id.DateTill);
            mTitle = (TextView) findViewById(R.id.Name);
            this.context=context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDateFrom(Date datefrom, Date datetill,String timezoneID) {
        if(timezoneID==null)
        {
            timezoneID = TimeZone.getDefault().getID();
        }
        // The day comparison formats both dates in the device default zone, while the displayed
        // times below use timezoneID.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        //CHECKING IF DATE IS TODAY...
        if(sdf.format(datefrom).equalsIgnoreCase(sdf.format(GlobalVariables.GetCurrentDBTime()))) {
            // With an offset of +02:00 the time part reads 14:05 (+0200); on other days the same
            // text is preceded by day, month and year.
            mDateFrom.setText(context.getString(R.string.TODAY_LABEL) +" " + DateFormatUtils.format(datefrom, "HH:mm (Z)", TimeZone.getTimeZone(timezoneID)));
        }else{
            mDateFrom.setText(DateFormatUtils.format(datefrom, "dd/MM/yyyy HH:mm (Z)", TimeZone.getTimeZone(timezoneID)));
        }
        if(sdf.format(datetill).equalsIgnoreCase(sdf.format(GlobalVariables.GetCurrentDBTime()))) {
            mDateTill.setText(context.getString(R.string.TODAY_LABEL) +" " + DateFormatUtils.format(datetill, "HH:mm (Z)", TimeZone.getTimeZone(timezoneID)));
        }else{
            mDateTill.setText(DateFormatUtils.format(datetill, "dd/MM/yyyy HH:mm (Z)", TimeZone.getTimeZone(timezoneID)));
        }
    }

    public void setPosition(int position) {
        // The caller passes a zero-based position, so 0 is shown as 1.
        mPosition.setText(String.valueOf(position + 1));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
