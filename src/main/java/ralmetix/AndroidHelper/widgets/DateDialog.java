package ralmetix.AndroidHelper.widgets;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A date picker dialog that opens on the day of the given calendar.
 */
public class DateDialog extends DatePickerDialog {

    public DateDialog(Calendar calendar, Context context, OnDateSetListener listener) {
        super(context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }
}
