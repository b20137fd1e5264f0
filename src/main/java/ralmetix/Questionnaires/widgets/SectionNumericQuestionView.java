/*
 * Shows one numeric questionnaire answer as a label, an optional required marker and an edit
 * field, and reports each edit to a listener. The view is the field's own text watcher. For each
 * edit, onTextChanged first recolours the text or sets an error from the question's ranges. Then
 * afterTextChanged parses the text and passes an Integer, a Double or null through onValueChanged
 * to the listener. The question must be set before initSectionItemView runs, because that method
 * reads it to choose the keyboard type and the marker's visibility.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.AnswerValidationResult;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.Question;

import java.util.List;

public class SectionNumericQuestionView extends PromotionViewSection implements TextWatcher, ISectionItemView<Object>, View.OnClickListener {
    /**
     * Assigned only after initSectionItemView has run; while it is null, onValueChanged drops
     * values.
     */
    private IOnItemValueSelectedListener itemValueSelectedListener;

    private TextView itemNameField;
    private TextView asterisk;
    private EditText itemValueField;
    private LinearLayout lastMeasureMentLinearLayout;
    private String itemName = "";

    private Question question;

    /**
     * The layout constructor leaves question null, so the input type and the asterisk keep what
     * the layout gives them.
     */
    public SectionNumericQuestionView(Context context, AttributeSet attrs, IOnItemValueSelectedListener<?> itemValueSelectedListener) {
        super(context, attrs);
        View.inflate(context, R.layout.section_answer_numeric_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;

    }

    public SectionNumericQuestionView(Context context, IOnItemValueSelectedListener<?> itemValueSelectedListener, Question question) {
        super(context);
        // Must come before initSectionItemView, which reads the question for the input type and
        // the asterisk.
        this.question = question;
        View.inflate(context, R.layout.section_answer_numeric_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration: initSectionItemView already added
        // this watcher, and a TextView accepts the same watcher twice, which would report each
        // edit twice.
        if (itemValueField != null) {
            itemValueField.removeTextChangedListener(this);
            itemValueField.addTextChangedListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // While detached, edits to the field no longer reach the listener until the view is
        // attached again.
        if (itemValueField != null) {
            itemValueField.removeTextChangedListener(this);
        }
        super.onDetachedFromWindow();
    }

    private void initSectionItemView() {
        itemNameField = (TextView) findViewById(R.id.itemName);
        asterisk = (TextView) findViewById(R.id.asterisk);
        itemValueField = (EditText) findViewById(R.id.itemValue);
        lastMeasureMentLinearLayout = (LinearLayout) findViewById(R.id.linearLastMeasureMent);
        itemValueField.addTextChangedListener(this);

        if (question != null) {
            // NUMBER allows a decimal point but no sign; NUMBER_INTEGER allows a minus sign but no
            // decimal point; any other type keeps the layout's input type.
            switch (question.getQuestionTypeID()) {
                // real number answer
                case QType.NUMBER:
                    itemValueField
                            .setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
                                    | InputType.TYPE_CLASS_NUMBER);
                    break;
                // integer answer
                case QType.NUMBER_INTEGER:
                    itemValueField
                            .setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED
                                    | InputType.TYPE_CLASS_NUMBER);
                    break;

                default:
                    break;
            }
        }

        if (question != null) {
            if (asterisk != null) {
                // INVISIBLE keeps the asterisk's space, so the label does not shift between
                // compulsory and optional questions.
                if (question.getIsCompulsory()) {
                    asterisk.setVisibility(View.VISIBLE);
                } else {
                    asterisk.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public String getItemName() {
        return itemName;
    }

    @Override
    public void setItemName(String itemName) {
        this.itemName = itemName;
        // A null name is stored as null but shown as empty text.
        itemNameField.setText(itemName == null ? "" : itemName);
    }

    @Override
    public void setMerchandizingInfo(List<MerchandizingInfo> merchandizingInfo) {

        // Any exception, including one from a null list, is printed and ends the loop, so items
        // after a failing one are not applied.
        try {
            for (MerchandizingInfo merchInfo : merchandizingInfo) {
                switch (merchInfo.getType()) {

                    // promotion
                    case MerchandizingInfo.TYPE_VALUE_PROMOTION:
                        setPromotion(merchInfo, itemNameField, context, getResources());
                        break;
                    // last measurement
                    case MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT:
                        setLastMesurement(merchInfo, lastMeasureMentLinearLayout, this);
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
    public void afterTextChanged(Editable s) {
        // Integer is tried first, then Double: "12" gives Integer 12, "12.5" fails as an int and
        // gives Double 12.5, and "-" or "abc" fail both and give null; blank or whitespace-only
        // text also gives null.
        if (s != null && !s.toString().trim().equalsIgnoreCase("")) {
            try {
                this.onValueChanged(Integer.valueOf(s.toString()));
            } catch (Exception ex1) {
                try {
                    this.onValueChanged(Double.valueOf(s.toString()));
                } catch (Exception ex2) {
                    this.onValueChanged(null);
                }
            }
        } else {
            this.onValueChanged(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs before afterTextChanged for the same edit, so the colour and error are already
        // updated when the listener hears the new value.
        if (question != null) {
            // The correct range only recolours the text, red when outside it and black inside; the
            // value is still reported either way.
            if (question.getCorrectLow() != null
                    || question.getCorrectHigh() != null) {

                AnswerValidationResult validationResult = QnAManager
                        .validateCorrectLowHigh(this.getContext(), itemValueField
                                .getText().toString(), question);

                if (!validationResult.isValid()) {

                    itemValueField.setTextColor(getResources().getColor(
                            R.color.red_error));
                } else {
                    itemValueField.setTextColor(getResources().getColor(
                            R.color.black));
                }

            }
            // The limit range is checked on its own and shows its message as the field's error;
            // setError(null) clears the error once the text passes.
            if (question.getLimitLow() != null
                    || question.getLimitHigh() != null) {

                AnswerValidationResult validationResult = QnAManager
                        .validateAnswer(this.getContext(), itemValueField.getText()
                                .toString(), question);
                if (!validationResult.isValid()) {
                    itemValueField.setError(validationResult.getErrorMessage());
                } else {
                    itemValueField.setError(null);
                }
            }
        }
    }

    @Override
    public void onValueChanged(Object value) {
        if (this.itemValueSelectedListener != null) {
            this.itemValueSelectedListener.onItemValueSelected(value, this);
        }
    }

    @Override
    public void setValue(Object value) {
        // Only Double and Integer values are written, and a null or any other type leaves the
        // field unchanged. Writing the text fires the watcher, so the listener is told the value
        // again.
        if (value instanceof Double) {
            if (value != null) {
                this.itemValueField.setText(String.valueOf(value));
            } else {
                this.itemValueField.setText("");
            }
        } else if (value instanceof Integer) {
            if (value != null) {
                this.itemValueField.setText(String.valueOf(value));
            } else {
                this.itemValueField.setText("");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the last-measurement value copies its text into the field, and that goes through
        // the watcher to the listener like a typed edit. The focus and cursor then move to the end
        // so the user can keep editing.
        int id = view.getId();
        if (id == R.id.itemLastMeasurement) {
            TextView txtLastMeasurement = (TextView) lastMeasureMentValue.findViewById(R.id.itemLastMeasurement);
            itemValueField.setText(txtLastMeasurement.getText().toString());
            itemValueField.requestFocus();
            itemValueField.setSelection(itemValueField.getText().length());

        }

    }

    /**
     * Exposes the edit field itself, so a caller can read or change it directly.
     */
    public EditText getItemValueField() {
        return itemValueField;
    }
}
