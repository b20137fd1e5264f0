/*
 * Shows a ranking answer as a dropdown of ranks from 0 to topN and reports the chosen rank to a
 * listener. The spinner's position equals the rank because the adapter is filled with 0, 1, …,
 * topN in order. Rank 0 stands for no answer, so onItemSelected, onNothingSelected and setValue
 * all map 0 and null onto each other. topN and the question must be set before
 * initSectionItemView, which builds the list and sets the required marker from them.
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
import ralmetix.Questionnaires.model.Question;

import java.util.List;

public class SectionRankingQuestionView extends PromotionViewSection implements AdapterView.OnItemSelectedListener, ISectionItemView<Integer>, View.OnClickListener {
    private TextView asterisk;
    private IOnItemValueSelectedListener itemValueSelectedListener;
    private TextView itemNameField;
    private Spinner itemValueField;
    private TextView itemLastMeasure;
    private String itemName = "";
    /**
     * The highest rank offered; the dropdown holds topN + 1 entries, so topN 3 gives 0, 1, 2, 3.
     */
    private int topN;
    private ArrayAdapter<Integer> adapter;

    private Question question;

    /**
     * defStyle is not used here, and question stays null, so the asterisk keeps its layout
     * visibility.
     */
    public SectionRankingQuestionView(Context context, AttributeSet attrs, int defStyle, IOnItemValueSelectedListener<?> itemValueSelectedListener, int topN) {
        super(context, attrs);
        View.inflate(context, R.layout.section_answer_ranking_view, this);
        this.topN = topN;
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionRankingQuestionView(Context context, AttributeSet attrs, IOnItemValueSelectedListener<?> itemValueSelectedListener, int topN) {
        super(context, attrs);
        View.inflate(context, R.layout.section_answer_ranking_view, this);
        this.topN = topN;
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionRankingQuestionView(Context context, IOnItemValueSelectedListener<?> itemValueSelectedListener, int topN, Question question) {
        super(context);
        // Set before initSectionItemView, which reads it for the asterisk.
        this.question = question;
        View.inflate(context, R.layout.section_answer_ranking_view, this);
        this.topN = topN;
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    private void initSectionItemView() {
        asterisk = (TextView) findViewById(R.id.asterisk);
        adapter = new ArrayAdapter<>(this.getContext(), R.layout.dropdownitemlayout);
        // The inclusive bound gives positions 0..topN, so setSelection(rank) and the reported
        // position both equal the rank; with topN 0 only the no-answer entry exists.
        for (int i = 0; i <= this.topN; i++) {
            adapter.add(i);
        }
        itemNameField = (TextView) findViewById(R.id.itemName);
        itemValueField = (Spinner) findViewById(R.id.itemValue);
        itemLastMeasure = (TextView) findViewById(R.id.itemLastMeasure);
        itemValueField.setAdapter(adapter);
        // With this listener attached, a selection of position 0 reaches onValueChanged, which
        // sends it on as null.
        itemValueField.setOnItemSelectedListener(this);

        if (question != null) {
            if (asterisk != null) {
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
        itemNameField.setText(itemName == null ? "" : itemName);

    }

    @Override
    public void onValueChanged(Integer value) {
        // a rank of 0 means no answer
        Integer integer = null;
        // Any nonzero rank passes through unchanged, so position 3 is sent as 3, while position 0
        // and null are both sent as null.
        if (value != null && value != 0) {
            integer = value;
        }

        if (itemValueSelectedListener != null) {
            itemValueSelectedListener.onItemValueSelected(integer, this);
        }
    }

    @Override
    public void setValue(Integer value) {

        // A null value selects position 0, the no-answer entry; this method does not check that a
        // rank lies within 0..topN.
        if (value != null) {
            this.itemValueField.setSelection(value);
        } else {
            this.itemValueField.setSelection(0);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View v, int position, long id) {
        this.onValueChanged(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Treated as position 0, so the listener receives null.
        this.onValueChanged(0);
    }

    @Override
    public void setMerchandizingInfo(List<MerchandizingInfo> merchandizingInfos) {
        // Any exception, including one from a null list, is printed and stops the loop, so later
        // items are skipped.
        try {
            for (MerchandizingInfo merchInfo : merchandizingInfos) {
                switch (merchInfo.getType()) {

                    // promotion
                    case MerchandizingInfo.TYPE_VALUE_PROMOTION:
                        setPromotion(merchInfo, itemNameField, context, getResources());
                        break;
                    // last measurement
                    case MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT:
                        // Passes the single last-measure TextView, where the text and numeric
                        // views pass a LinearLayout.
                        setLastMesurement(merchInfo, itemLastMeasure, this);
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
    public void onClick(View v) {
    }

}
