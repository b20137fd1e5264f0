/*
 * Builds the header row for a multiple-question section: one centred light-grey label for each
 * question name, placed in the same inflated layout that the answer rows use, so that the columns
 * line up. Each name is passed through Html.fromHtml, and names whose index appears in
 * ScreenSectionMultipleQuestions.skippedColumns are shown in italics.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.ui.ScreenSectionMultipleQuestions;

import java.util.List;

public class SectionItemMultipleQuestionsHeaderView extends LinearLayout {
    private TableRow itemValuesGroup;
    private String[] questionNames;

    public SectionItemMultipleQuestionsHeaderView(Context context, final String[] questionNames) {
        super(context);
        this.questionNames = questionNames;
        inflate(context, R.layout.section_item_multiple_values_view, this);
        initSectionItemView();
    }

    public SectionItemMultipleQuestionsHeaderView(Context context,  AttributeSet attrs, final String[] questionNames) {
        super(context, attrs);
        this.questionNames = questionNames;
        inflate(context, R.layout.section_item_multiple_values_view, this);
        initSectionItemView();
    }

    private void initSectionItemView() {
        itemValuesGroup = (TableRow) findViewById(R.id.itemValuesContainer);
        float layout_weight = Float.valueOf("0.75");
        final int questionsCount = questionNames.length;

        // Uses the same split as the answer rows: the name column takes a third of the row, and
        // the rest is shared evenly by the questions.
        int width = (itemValuesGroup.getWidth() - itemValuesGroup.getWidth()/3)/questionsCount;

        findViewById(R.id.itemName).getLayoutParams().width = itemValuesGroup.getWidth()/3; // 1/3 of total width

        // One params object is shared by every label, so all columns get the same width and
        // weight.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(width, LayoutParams.WRAP_CONTENT, layout_weight);

        for (int i = 0; i < questionNames.length; i++) {
            String questionName = questionNames[i];

            TextView plainText = new TextView(getContext());
            plainText.setLayoutParams(layoutParams);
            plainText.setGravity(Gravity.CENTER);
            plainText.setTextColor(getResources().getColor(R.color.light_grey));
            itemValuesGroup.addView(plainText);

            // Skipped columns are wrapped in <i> tags so they appear in italics; the others are
            // rendered as their own HTML.
            if (contains(i, ScreenSectionMultipleQuestions.skippedColumns))
                plainText.setText(Html.fromHtml("<i>"+questionName+"</i>"));
            else
                plainText.setText(Html.fromHtml(questionName));
        }
    }

    /**
     * Linear search that returns true as soon as current equals an element of skipped; a null list
     * means no column is skipped.
     */
    private boolean contains(int current, List<Integer> skipped) {
        boolean exists = false;
        if (skipped!=null) {
            for (Integer temp : skipped) {
                if (current == temp) {
                    exists = true;
                    break;
                }
            }
        }

        return  exists;
    }
}
