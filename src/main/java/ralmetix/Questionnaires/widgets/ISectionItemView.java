package ralmetix.Questionnaires.widgets;

import ralmetix.Questionnaires.model.MerchandizingInfo;

import java.util.List;

/**
 * A row view showing one value of type T for a named item.
 */
public interface ISectionItemView<T> {

    void setItemName(String itemName);

    void setValue(T value);

    void onValueChanged(T value);

    void setMerchandizingInfo(List<MerchandizingInfo> merchandizingInfos);
}
