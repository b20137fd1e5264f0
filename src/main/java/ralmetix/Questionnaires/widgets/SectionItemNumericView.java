/*
 * Shows a question answered with a whole number typed into an EditText, and reports each edit to a
 * listener as an Integer, or as null when the text is blank or not a valid int. The view is its
 * own TextWatcher, registered in initSectionItemView, so text written by setValue flows back
 * through afterTextChanged to the listener just like typing. setMerchandizingInfo puts promotion
 * info on the name field and last-measurement info into the itemLastMeasure text view.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import ralmetix.Questionnaires.QuestionProperties;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.MerchandizingInfo;

import java.util.List;

public class SectionItemNumericView extends PromotionViewLinearLayout implements TextWatcher, ISectionItemView<Integer> {

    private TextView itemNameField, itemLastMeasure;
    private EditText itemValueField;
    private String itemName = "";
    private IOnItemValueSelectedListener itemValueSelectedListener;
    private QuestionProperties questionProperties;

    /**
     * Each constructor inflates the same layout and calls initSectionItemView before storing the
     * listener; only the third one keeps questionProperties.
     */
    public SectionItemNumericView(Context context, AttributeSet atts, int defStyle, IOnItemValueSelectedListener<?> itemValueSelectedListener) {
        super(context, atts);
        inflate(context, R.layout.section_item_numeric_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionItemNumericView(Context context, AttributeSet atts, IOnItemValueSelectedListener<?> itemValueSelectedListener) {
        super(context,atts);
        inflate(context, R.layout.section_item_numeric_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionItemNumericView(Context context, IOnItemValueSelectedListener<?> itemValueSelectedListener, QuestionProperties questionProperties) {
        super(context);
        inflate(context, R.layout.section_item_numeric_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
        this.questionProperties = questionProperties;
    }

    private void initSectionItemView() {
        itemNameField = (TextView) findViewById(R.id.itemName);
        itemValueField = (EditText) findViewById(R.id.itemValue);
        itemLastMeasure = (TextView) findViewById(R.id.itemLastMeasure);
        itemValueField.addTextChangedListener(this);
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
        itemNameField.setText(itemName == null ? "" : itemName);
    }

    /**
     * Whitespace-only text counts as blank. Non-blank text that Integer.valueOf rejects, such as
     * "12a", " 5" with its leading space, or "3000000000", which is beyond int range, is reported
     * as null instead of going unreported.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && !(s.toString().trim().equalsIgnoreCase(""))) {
            try {
                onValueChanged(Integer.valueOf(s.toString()));
            } catch (Exception e) {
                onValueChanged(null);
            }
        } else {
            onValueChanged(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Passes the parsed value to the listener; nothing happens when none was given.
     */
    public void onValueChanged(Integer value) {
        if (itemValueSelectedListener != null) {
            itemValueSelectedListener.onItemValueSelected(value, this);
        }
    }

    /**
     * Because the watcher is attached, setting the text also reports the new value: setValue(7)
     * reports 7, and setValue(null) clears the field and reports null.
     */
    public void setValue(Integer value) {
        if (value != null) {
            itemValueField.setText(value.toString());
        } else {
            itemValueField.setText("");
        }
    }

    /**
     * Promotion info goes to the name field and last-measurement info to itemLastMeasure with
     * false as the last argument; other types are skipped. An exception, or a null list, is
     * printed and skips the entries that remain.
     */
    @Override
    public void setMerchandizingInfo(List<MerchandizingInfo> merchandizingInfos) {
        try {
            for(MerchandizingInfo merchInfo:merchandizingInfos){
                switch (merchInfo.getType()){
                    case MerchandizingInfo.TYPE_VALUE_PROMOTION: // promotion
                        this.setPromotion(merchInfo, itemNameField, context, getResources());
                        break;
                    case MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT: // last measurement
                        this.setLastMesurement(merchInfo, itemLastMeasure, context, false);
                        break;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
