/*
 * Callback for a spinner choice, giving the chosen position and the answer-set item ID.
 */
package ralmetix.Questionnaires;

import java.util.UUID;

public interface IActionListener {

    void onSpinnerValueSelected(int position, UUID answerSetItemId);
}
