/*
 * Shows a free-text questionnaire answer as a label, an optional required marker and an edit
 * field, and passes the field's full text to a listener after every edit. The view is its own text
 * watcher, registered in initSectionItemView and again on attach, and only afterTextChanged does
 * work. The text is sent unchanged, so spaces are kept and an empty field gives an empty string,
 * not null. setValue and a tap on the last-measurement value both write the field, so both reach
 * the listener through the same watcher.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.Question;

import java.util.List;

public class SectionTextQuestionView extends PromotionViewSection implements
        TextWatcher, ISectionItemView<String>, View.OnClickListener {
    private IOnItemValueSelectedListener itemValueSelectedListener;
    private TextView itemNameField;
    private TextView asterisk;
    private EditText itemValueField;
    private LinearLayout lastMeasureMentLinearLayout;
    private String itemName = "";

    private Question question;

    /**
     * No question is given here, so the asterisk keeps its layout visibility.
     */
    public SectionTextQuestionView(Context context, AttributeSet attrs,
                                   IOnItemValueSelectedListener<?> itemValueSelectedListener) {
        super(context, attrs);
        View.inflate(context, R.layout.section_answer_text_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionTextQuestionView(Context context,
                                   IOnItemValueSelectedListener<?> itemValueSelectedListener,
                                   Question question) {
        super(context);
        // Must come before initSectionItemView, which reads the question for the asterisk.
        this.question = question;
        View.inflate(context, R.layout.section_answer_text_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration, since initSectionItemView already
        // added this watcher and a TextView would accept it twice and report each edit twice.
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
        asterisk = (TextView) findViewById(R.id.asterisk);
        itemNameField = (TextView) findViewById(R.id.itemName);
        itemValueField = (EditText) findViewById(R.id.itemValue);
        lastMeasureMentLinearLayout = (LinearLayout) findViewById(R.id.linearLastMeasureMent);
        itemValueField.addTextChangedListener(this);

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
    public void afterTextChanged(Editable s) {
        // Sends the whole current text on every change, so typing "ab" reports "a" and then "ab";
        // leading and trailing spaces are not trimmed.
        this.onValueChanged(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onValueChanged(String value) {
        if (this.itemValueSelectedListener != null) {
            this.itemValueSelectedListener.onItemValueSelected(value, this);
        }
    }

    @Override
    public void setValue(String value) {
        // A null value clears the field, and because setText fires the watcher, the listener then
        // receives an empty string rather than null.
        if (value != null) {
            this.itemValueField.setText(value);
        } else {
            this.itemValueField.setText("");
        }
    }

    @Override
    public void setMerchandizingInfo(List<MerchandizingInfo> merchandizingInfos) {
        // Any exception, including one from a null list, is printed and stops the loop, so items
        // after a failing one are not applied.
        try {
            for (MerchandizingInfo merchInfo : merchandizingInfos) {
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
    public void onClick(View view) {
        // Tapping the last-measurement value copies its text into the field, and the watcher
        // passes it to the listener like a typed edit. The focus and cursor then move to the end
        // so the user can keep typing.
        int id = view.getId();
        if (id == R.id.itemLastMeasurement) {
            TextView txtLastMeasurement = (TextView) lastMeasureMentValue.findViewById(R.id.itemLastMeasurement);
            itemValueField.setText(txtLastMeasurement.getText().toString());
            itemValueField.requestFocus();
            itemValueField.setSelection(itemValueField.getText().length());

        }
    }

}
