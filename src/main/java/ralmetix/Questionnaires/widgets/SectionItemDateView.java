/*
 * Displays one questionnaire answer that is a date, a time, or both, and lets the user pick it
 * through dialogs. A tap on the value field opens a picker chosen by questionType. Each picker
 * callback builds a Date from a Calendar, reports it to the listener through onValueChanged, and
 * then shows the formatted text through setValue. The formatter is fixed at construction, so the
 * shown text matches the picked parts only when questionType is given then. Merchandizing entries
 * decorate the name field or the last-measurement row.
 */
package ralmetix.Questionnaires.widgets;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.MerchandizingInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SectionItemDateView extends PromotionViewRelativeLayout implements DatePickerDialog.OnDateSetListener,
        View.OnClickListener, ISectionItemView<Date>, TimePickerDialog.OnTimeSetListener {

    /**
     * Default date-only pattern; the third constructor replaces it with a time or date-time
     * pattern, and the other constructors keep it.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

    private Drawable imgCloseButton;
    private String itemName = "";
    private TextView itemNameField;
    private TextView itemValueField;

    /**
     * Current answer; null means none, and onClick then seeds the pickers with the present moment.
     */
    private Date value;

    private IOnItemValueSelectedListener itemValueSelectedListener;

    private LinearLayout lastMeasureMentLinearLayout;

    private int questionType;

    public SectionItemDateView(Context context, AttributeSet attrs, int defStyle,
                               IOnItemValueSelectedListener<?> itemValueSelectedListener) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.section_item_text_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionItemDateView(Context context, AttributeSet attrs,
                               IOnItemValueSelectedListener<?> itemValueSelectedListener) {
        // Unlike the third constructor, this leaves questionType at 0 and keeps the date-only
        // pattern.
        super(context, attrs);
        inflate(context, R.layout.section_item_text_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionItemDateView(Context context, IOnItemValueSelectedListener<?> itemValueSelectedListener, int questionType) {
        super(context);
        inflate(context, R.layout.section_item_text_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
        this.questionType = questionType;
        // 52: time only, 51: date and time
        if (this.questionType == QType.TIME){
            dateFormatter = new SimpleDateFormat("HH:mm");
        }else if (this.questionType == QType.DATE_TIME){
            dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        }
        // Removes the right-hand drawable, which is the clear icon set in initSectionItemView, and
        // keeps the left, top and bottom ones; only this constructor does so.
        itemValueField.setCompoundDrawables(itemValueField.getCompoundDrawables()[0],
                itemValueField.getCompoundDrawables()[1],
                null,
                itemValueField.getCompoundDrawables()[3]);
    }

    private void initSectionItemView() {
        imgCloseButton = getResources().getDrawable(R.drawable.ic_clear_black_24dp);
        itemNameField = (TextView) findViewById(R.id.itemName);
        itemValueField = (TextView) findViewById(R.id.itemValue);
        // Puts the clear icon at the right end of the value field; the third constructor removes
        // it again.
        itemValueField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_black_24dp, 0);
        lastMeasureMentLinearLayout = (LinearLayout) findViewById(R.id.linearLastMeasureMent);
        itemValueField.setOnClickListener(this);
        // Stops a touch from focusing the field, so the touch reaches onClick instead.
        itemValueField.setFocusableInTouchMode(false);
    }

    public String getItemName() {
        return itemName;
    }

    @Override
    public void setItemName(String itemName) {
        this.itemName = itemName;
        itemNameField.setText(itemName == null ? "" : itemName);
    }

    @Override
    public void onValueChanged(Date value) {
        // Stores the answer and tells the listener, but leaves the shown text unchanged; the
        // picker callbacks pair this with setValue.
        this.value = value;
        if (itemValueSelectedListener != null) {
            itemValueSelectedListener.onItemValueSelected(value, this);
        }
    }

    @Override
    public void setValue(Date value) {
        // A null value clears the text; unlike onValueChanged, nothing is reported to the
        // listener.
        if (value != null) {
            itemValueField.setText(dateFormatter.format(value));
        } else {
            itemValueField.setText("");
        }
        this.value = value;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // The month is zero-based, as Calendar expects; hour, minute and seconds keep the current
        // time from getInstance.
        c.set(year, monthOfYear, dayOfMonth);
        onValueChanged(c.getTime());
        setValue(c.getTime());
    }

    @Override
    public void onClick(View v) {
        // 51: date then time, 52: time only, otherwise date only
        if (questionType != QType.DATE_TIME && questionType != QType.TIME) {
            DisplayablesHelper.showEditDateDialog(getContext(), value != null ? value : new Date(), itemValueField, this);
        }else if (questionType == QType.DATE_TIME) {
            final Calendar c = Calendar.getInstance();
            // Both nested callbacks share this final Calendar, so the picked day is kept until the
            // time is chosen; seconds and milliseconds stay from the moment of the tap.
            DisplayablesHelper.showDatePickerDialog(getContext(), value != null ? value : new Date(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    c.set(year, monthOfYear, dayOfMonth);
                    // The time dialog opens only after a date is set, and it starts at that date.
                    DisplayablesHelper.showTimePickerDialog(getContext(), c.getTime(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            c.set(Calendar.MINUTE, minute);
                            onValueChanged(c.getTime());
                            setValue(c.getTime());
                        }
                    });
                }
            });
        }else{
            DisplayablesHelper.showTimePickerDialog(getContext(), value != null ? value : new Date(), this);
        }
    }

    @Override
    public void setMerchandizingInfo(List<MerchandizingInfo> merchandizingInfos) {
        try{
            // A null list or a failing entry throws; the exception is caught below and the
            // remaining entries are skipped. Types other than the two cases are ignored.
            for(MerchandizingInfo merchInfo : merchandizingInfos){
                // 0: promotion, 1: last measurement
                switch (merchInfo.getType()){
                    case MerchandizingInfo.TYPE_VALUE_PROMOTION:
                        setPromotion(merchInfo, itemNameField, context, getResources());
                        break;
                    case MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT:
                        setLastMesurement(merchInfo, lastMeasureMentLinearLayout, context);
                        break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        // Year, month and day are set to zero, so only hour and minute carry the answer, which the
        // HH:mm formatter shows.
        c.set(0, 0, 0, hourOfDay, minute);
        onValueChanged(c.getTime());
        setValue(c.getTime());
    }
}
