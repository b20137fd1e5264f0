/*
 * Shows one item name next to a spinner of integer ranks and forwards every rank picked. The owner
 * creates it with an action listener and fills it through setSpinnerData, setItemName and
 * setOptionalAnswerID. Each spinner selection then goes to that listener as the chosen number
 * paired with the stored answer ID.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ralmetix.Questionnaires.IActionListener;
import ralmetix.Questionnaires.R;

import java.util.UUID;

public class RankingItemView extends LinearLayout implements AdapterView.OnItemSelectedListener {

    private Context context;
    private TextView itemName;
    private Spinner spinRanking;
    private Integer[] spinnerValues;
    private IActionListener actionListener;
    /**
     * Sent back with every selection so the listener can tell which answer the rank belongs to; it
     * is null until setOptionalAnswerID is called.
     */
    private UUID optionalAnswerID;

    public RankingItemView(Context context, IActionListener actionListener) {
        super(context);
        inflate(context, R.layout.rankingitemview, this);

        this.context = context;
        this.actionListener = actionListener;
        itemName = (TextView) findViewById(R.id.lblItemName);
        spinRanking = (Spinner) findViewById(R.id.spinRanking);

        spinRanking.setOnItemSelectedListener(this);
    }

    public UUID getOptionalAnswerID() {
        return optionalAnswerID;
    }

    public void setOptionalAnswerID(UUID optionalAnswerID) {
        this.optionalAnswerID = optionalAnswerID;
    }

    public void setItemName(String itemName) {
        this.itemName.setText(itemName);
    }

    public Spinner getSpinRanking() {
        return spinRanking;
    }

    public Integer getSelectedValue() {
        return (Integer) spinRanking.getSelectedItem();
    }

    /**
     * The same array backs both the adapter and spinnerValues, so a spinner position indexes
     * straight into the stored values. Failures while building the adapter are only printed.
     */
    public void setSpinnerData(Integer[] values) {
        try {
            this.spinnerValues = values;
            ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(context, R.layout.dropdownitemlayout, values);
            spinRanking.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Maps the position back to its number; for example, values {1, 2, 3} at position 1 send
        // 2.
        actionListener.onSpinnerValueSelected(spinnerValues[position], optionalAnswerID);
    }

}
