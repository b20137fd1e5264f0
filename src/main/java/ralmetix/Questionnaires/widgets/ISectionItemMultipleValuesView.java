package ralmetix.Questionnaires.widgets;

/**
 * A row view showing one value per question for a named item.
 */
public interface ISectionItemMultipleValuesView {

    void setItemName(String itemName);

    void setValue(Object value, int position);

    void setValues(Object[] values);

    void onValueChanged(Object value, int position);
}
