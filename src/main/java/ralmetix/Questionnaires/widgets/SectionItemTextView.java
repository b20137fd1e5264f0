/*
 * Shows a free-text question in an EditText and reports the current text to a listener after each
 * edit. The view is its own TextWatcher: initSectionItemView registers it, onAttachedToWindow
 * registers it again, and onDetachedFromWindow removes it, so edits made while the view is off the
 * window are not reported. setValue writes through the same field, so while the watcher is
 * registered it reports just like typing. Promotion info goes to the name field and
 * last-measurement info to a layout container.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.MerchandizingInfo;

import java.util.List;

public class SectionItemTextView extends PromotionViewRelativeLayout implements TextWatcher, ISectionItemView<String> {

    private TextView itemNameField, itemLastMeasureMent;
    private EditText itemValueField;
    private String itemName = "";
    private IOnItemValueSelectedListener itemValueSelectedListener;
    /**
     * Container that receives last-measurement info in setMerchandizingInfo.
     */
    private LinearLayout lastMeasureMentLinearLayout;

    /**
     * This constructor hands defStyle on to the superclass; all three constructors inflate the
     * same layout, call initSectionItemView and then store the listener.
     */
    public SectionItemTextView(Context context, AttributeSet atts, int defStyle,IOnItemValueSelectedListener<?> itemValueSelectedListener) {
        super(context, atts,defStyle);
        inflate(context, R.layout.section_item_text_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionItemTextView(Context context, AttributeSet atts,IOnItemValueSelectedListener<?> itemValueSelectedListener) {
        super(context,atts);
        inflate(context, R.layout.section_item_text_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionItemTextView(Context context,IOnItemValueSelectedListener<?> itemValueSelectedListener) {
        super(context);
        inflate(context, R.layout.section_item_text_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    /**
     * Removing before adding keeps the watcher registered once. The registration from
     * initSectionItemView is still in place at the first attach, and adding it again without the
     * removal would report each edit twice.
     */
    @Override
    protected void onAttachedToWindow() {
        if(itemValueField != null) {
            itemValueField.removeTextChangedListener(this);
            itemValueField.addTextChangedListener(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops reporting edits once the view leaves the window. The watcher is added in
        // initSectionItemView and again in onAttachedToWindow.
        if(itemValueField != null) {
            itemValueField.removeTextChangedListener(this);
        }
        super.onDetachedFromWindow();
    }

    private void initSectionItemView() {
        itemNameField = (TextView) findViewById(R.id.itemName);
        itemValueField = (EditText) findViewById(R.id.itemValue);
        itemLastMeasureMent = (TextView) this.findViewById(R.id.itemLastMeasurement);
        lastMeasureMentLinearLayout = (LinearLayout)findViewById(R.id.linearLastMeasureMent);
        // Registers the watcher right away, so edits made before the first attach are reported
        // too.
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
     * Reports the raw, untrimmed text; a cleared field gives an empty string, never null.
     */
    @Override
    public void afterTextChanged(Editable s) {
        this.onValueChanged(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Forwards the text; nothing happens without a listener.
     */
    public void onValueChanged(String value) {
        if (itemValueSelectedListener != null) {
            itemValueSelectedListener.onItemValueSelected(value, this);
        }
    }

    /**
     * null is shown as an empty field, so the listener then gets an empty string rather than null;
     * while the view is detached the watcher is off and nothing is reported.
     */
    public void setValue(String value) {
        if(null != value) {
            itemValueField.setText(value);
        } else {
            itemValueField.setText("");
        }
    }

    /**
     * Promotion info goes to the name field and last-measurement info into
     * lastMeasureMentLinearLayout; other types are skipped. An exception, or a null list, is
     * printed and ends the loop.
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
                        this.setLastMesurement(merchInfo, lastMeasureMentLinearLayout, context);
                        break;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
