package ralmetix.AndroidHelper.widgets;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Writes the picked date into a text view as dd/MM/yyyy (the pattern the date cells parse it
 * back with), then passes the date on to the given listener, if any.
 */
public class DateSetListenerWithTextSetter implements DatePickerDialog.OnDateSetListener {

    private final TextView textView;
    private final DatePickerDialog.OnDateSetListener listener;

    public DateSetListenerWithTextSetter(TextView textView, DatePickerDialog.OnDateSetListener listener) {
        this.textView = textView;
        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        textView.setText(new SimpleDateFormat("dd/MM/yyyy").format(c.getTime()));
        if (listener != null) {
            listener.onDateSet(view, year, monthOfYear, dayOfMonth);
        }
    }
}
