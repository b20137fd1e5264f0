package ralmetix.Questionnaires.widgets;

import android.view.View;

/**
 * Receives the value a row view reports, with the view (whose tag is the row's item) and, for
 * views holding several values, the position of the value.
 */
public interface IOnItemValueSelectedListener<T> {

    void onItemValueSelected(Object value, View v);

    void onItemValueSelected(Object value, View v, int valuePosition);
}
