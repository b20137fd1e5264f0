package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of AnswersAdapter: one option of a choice question, inflated from the layout the adapter is
 * given (a row whose title is android.R.id.text1, e.g. android.R.layout.simple_list_item_single_choice).
 * It is Checkable, so a ListView in a choice mode checks the option's own mark.
 */
public class AnswerView extends LinearLayout implements Checkable {

    private TextView answerTitle;

    public AnswerView(Context context, int layoutRes) {
        super(context);
        inflate(context, layoutRes, this);
        answerTitle = (TextView) findViewById(android.R.id.text1);
    }

    public void setAnswerTitle(String title) {
        answerTitle.setText(title == null ? "" : title);
    }

    @Override
    public void setChecked(boolean checked) {
        if (answerTitle instanceof Checkable)
            ((Checkable) answerTitle).setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return answerTitle instanceof Checkable && ((Checkable) answerTitle).isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
