/*
 * Shows a ranking question as a Spinner of the numbers 0 to topN and reports the picked rank to a
 * listener, with 0 standing for no rank and reported as null. Spinner positions equal ranks,
 * because the adapter holds the integers in order starting at 0. Selection callbacks and setValue
 * therefore pass positions straight through as values. Promotion and last-measurement info are
 * shown on the name field and on a text view.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.MerchandizingInfo;

import java.util.List;

public class SectionItemRankingView extends PromotionViewLinearLayout implements ISectionItemView<Integer>, AdapterView.OnItemSelectedListener {

    /**
     * Highest rank offered; it must be set before initSectionItemView, which reads it to fill the
     * adapter.
     */
    private int topN;
    private TextView itemNameField, itemLastMeasure;
    private Spinner itemValueField;
    private String itemName = "";
    private IOnItemValueSelectedListener itemValueSelectedListener;
    private ArrayAdapter<Integer> adapter;

    /**
     * Each constructor stores topN before initSectionItemView and the listener after it.
     */
    public SectionItemRankingView(Context context, AttributeSet atts, int defStyle, IOnItemValueSelectedListener<?> itemValueSelectedListener, int topN) {
        super(context, atts);
        inflate(context, R.layout.section_item_ranking_view, this);
        this.topN = topN;
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionItemRankingView(Context context, AttributeSet atts, IOnItemValueSelectedListener<?> itemValueSelectedListener, int topN) {
        super(context, atts);
        inflate(context, R.layout.section_item_ranking_view, this);
        this.topN = topN;
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;

    }

    public SectionItemRankingView(Context context, IOnItemValueSelectedListener<?> itemValueSelectedListener, int topN) {
        super(context);
        inflate(context, R.layout.section_item_ranking_view, this);
        this.topN = topN;
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;

    }

    private void initSectionItemView() {
        // Adds 0 through topN inclusive, so topN + 1 entries; for example, topN 3 gives 0, 1, 2, 3
        // at positions 0 to 3. A negative topN leaves the adapter empty.
        adapter = new ArrayAdapter<Integer>(getContext(), R.layout.dropdownitemlayout);
        for (int i = 0; i <= topN; i++) {
            adapter.add(i);
        }
        itemNameField = (TextView) findViewById(R.id.itemName);
        itemValueField = (Spinner) findViewById(R.id.itemValue);
        itemLastMeasure = (TextView) this.findViewById(R.id.itemLastMeasure);
        itemValueField.setAdapter(adapter);
        itemValueField.setOnItemSelectedListener(this);

    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
        itemNameField.setText(itemName == null ? "" : itemName);
    }

    public void onValueChanged(Integer value) {
        // rank 0 means no rank selected
        if (value != null && value == 0) {
            value = null;
        }
        if (itemValueSelectedListener != null) {
            itemValueSelectedListener.onItemValueSelected(value, this);
        }
    }

    /**
     * Selects the position equal to the rank, so value must lie in 0..topN; null selects 0, the
     * no-rank entry.
     */
    public void setValue(Integer value) {
        if (value != null) {
            itemValueField.setSelection(value);
        } else {
            itemValueField.setSelection(0);
        }
    }

    /**
     * The position is the rank itself; onValueChanged turns position 0 into null.
     */
    @Override
    public void onItemSelected(AdapterView<?> spinner, View v, int position, long id) {
        onValueChanged(position);
    }

    /**
     * Treated as rank 0, which onValueChanged reports as null.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        onValueChanged(0);
    }

    /**
     * Same dispatch as in the other section views, but the last-measurement call gets true as its
     * last argument; an exception or a null list is printed and stops the loop.
     */
    @Override
    public void setMerchandizingInfo(List<MerchandizingInfo> merchandizingInfos) {
        try {
            for (MerchandizingInfo merchInfo : merchandizingInfos) {
                switch (merchInfo.getType()) {
                    case MerchandizingInfo.TYPE_VALUE_PROMOTION: // promotion
                        this.setPromotion(merchInfo, itemNameField, context, getResources());
                        break;
                    case MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT: // last measurement
                        this.setLastMesurement(merchInfo, itemLastMeasure, context, true);
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
