/*
 * Shows a date, date-and-time or time question as a text field whose touches open a picker dialog.
 * Touching the field forces a fresh focus gain, and the focus listener then opens the picker that
 * matches questionTypeID. The picker's result goes to the item-value listener first and is then
 * written back through setValue, which formats it by question type. The handled and canOpen flags,
 * reset by onDismiss, stop a focus change from opening a dialog without a touch. Merchandizing
 * info adds a promotion marker on the name or a last-measurement text.
 */
package ralmetix.Questionnaires.widgets;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.Question;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SectionDateQuestionView extends PromotionViewLinearLayout implements
        DatePickerDialog.OnDateSetListener, View.OnClickListener,
        ISectionItemView<Date>, TimePickerDialog.OnTimeSetListener, DialogInterface.OnDismissListener {
    private TextView itemNameField;
    private EditText itemValueField;
    private SimpleDateFormat dateFormatter;
    /**
     * Used by setValue: time questions show HH:mm, and date-and-time questions show day/month/year
     * followed by HH:mm.
     */
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private View.OnFocusChangeListener mOnFocusChangeListener;
    private IOnItemValueSelectedListener itemValueSelectedListener;
    /**
     * handled is true from the moment focus opens a dialog until that dialog is dismissed. canOpen
     * is set by a touch and cleared both on opening and on dismissal, so only a new touch can open
     * the next dialog.
     */
    private boolean handled;
    /**
     * The last non-null value passed to setValue. It seeds the picker, which otherwise opens on
     * the current moment.
     */
    private Date value;
    // 50 = date, 51 = date and time, 52 = time
    private int questionTypeID;

    private TextView itemLastMeasureMent;
    private TextView asterisk;
    private boolean canOpen = true;
    private String itemName = "";
    private Question question;

    public SectionDateQuestionView(Context context,
                                   IOnItemValueSelectedListener<?> itemValueSelectedListener, int questionTypeId, Question question) {
        super(context);
        this.question = question;
        questionTypeID = questionTypeId;
        inflate(context, R.layout.section_no_item_date, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void initSectionItemView() {
        itemLastMeasureMent = (TextView) findViewById(R.id.itemLastMeasurement);
        asterisk = (TextView) findViewById(R.id.asterisk);
        itemNameField = (TextView) findViewById(R.id.itemName);
        itemValueField = (EditText) findViewById(R.id.itemValue);
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        switch (questionTypeID) {
            case QType.DATE:
            case QType.DATE_TIME:
                itemValueField.setHint(getContext().getString(R.string.click_to_enter_date));
                break;
            case QType.TIME:
                itemValueField.setHint(getContext().getString(R.string.click_to_enter_time));
                break;
        }

        // Opens the picker only when focus is gained, no dialog is already open and a touch has
        // allowed it. Both flags change before the dialog opens, so a second focus event from the
        // same touch is ignored.
        mOnFocusChangeListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && !handled && canOpen) {
                    handled = true;
                    canOpen = false;
                    onClick(null);
                }
            }
        };

        itemValueField.setOnFocusChangeListener(mOnFocusChangeListener);
        // Returning true consumes the touch, so the field's own touch handling never runs.
        // Clearing and then requesting focus forces a new focus gain even if the field already had
        // focus, and that gain is what opens the picker.
        itemValueField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                canOpen = true;
                itemValueField.clearFocus();
                itemValueField.requestFocus();
                return true;
            }
        });
        if (question != null && asterisk != null) {
            if (question.getIsCompulsory()) {
                asterisk.setVisibility(View.VISIBLE);
            } else {
                asterisk.setVisibility(View.INVISIBLE);
            }
        }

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
        if (itemValueSelectedListener != null)
            itemValueSelectedListener.onItemValueSelected(value, this);
    }

    @Override
    public void setValue(Date value) {
        // A null value clears the text but keeps the previous date in value, so the next picker
        // still opens on it. Unknown question types fall back to the date-only format.
        if (value != null) {
            this.value = value;
            switch (questionTypeID) {
                case QType.DATE:
                    itemValueField.setText(dateFormatter.format(value));
                    break;
                case QType.DATE_TIME:
                    itemValueField.setText(dateTimeFormatter.format(value));
                    break;
                case QType.TIME:
                    itemValueField.setText(timeFormatter.format(value));
                    break;
                default:
                    itemValueField.setText(dateFormatter.format(value));
                    break;
            }
        } else {
            itemValueField.setText("");
        }

        // Moves the cursor to the end of the shown text.
        if (itemValueField != null && itemValueField.getText() != null) {
            itemValueField.setSelection(itemValueField.getText().length());
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // Calendar.getInstance starts at the current moment and set replaces only year, month and
        // day, so the reported date keeps the current time of day. The listener receives the date
        // before the field shows it.
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        onValueChanged(c.getTime());
        setValue(c.getTime());
    }

    @Override
    public void onClick(View v) {
        Date dateToShow;
        if (value != null) {
            dateToShow = value;
        } else {
            dateToShow = new Date();
        }

        // Date and time questions pass this view as both the result listener and the dismiss
        // listener. Date-and-time uses an inline listener that does what onDateSet does. Any other
        // type ID opens nothing.
        switch (questionTypeID) {
            case QType.DATE:
                DisplayablesHelper.showEditDateDialog(getContext(), dateToShow, itemValueField, this, this);
                break;

            case QType.DATE_TIME:
                DisplayablesHelper.showDateTimePickerDialog(getContext(), dateToShow, new DisplayablesHelper.OnDateTimeSetListener() {

                    @Override
                    public void onDateTimeSelected(Date dateSelected) {
                        onValueChanged(dateSelected);
                        setValue(dateSelected);
                    }
                }, this);
                break;
            case QType.TIME:
                DisplayablesHelper.showTimePickerDialog(getContext(), dateToShow, this, this);
                break;
        }
    }

    @Override
    public void setMerchandizingInfo(List<MerchandizingInfo> merchandizingInfos) {

        // A null list or a failing entry is caught and printed, and the entries after it are
        // skipped.
        try {
            for (MerchandizingInfo merchInfo : merchandizingInfos) {
                // 0 = promotion, 1 = last measurement
                switch (merchInfo.getType()) {
                    case MerchandizingInfo.TYPE_VALUE_PROMOTION:
                        setPromotion(merchInfo, itemNameField, context, getResources());
                        break;

                    case MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT:
                        setLastMesurement(merchInfo, itemLastMeasureMent,
                                context, false, questionTypeID);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        // Year, month and day are set to zeros while seconds and milliseconds stay those of the
        // current moment; the HH:mm display shows only the hour and minute.
        c.set(0, 0, 0, hourOfDay, minute);
        onValueChanged(c.getTime());
        setValue(c.getTime());
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Clearing handled lets the next touch open a picker again. Clearing canOpen stops a later
        // focus gain without a touch from reopening it.
        handled = false;
        canOpen = false;
    }
}
