/*
 * Shows a question title as a header row. Each constructor stores the name, inflates the header
 * layout into this view, and then copies the name into its TextView.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.R;

public class SectionItemHeaderView extends RelativeLayout {

    private TextView questionTitle;
    private String questionName;

    public SectionItemHeaderView(Context context, String questionName) {
        super(context);
        this.questionName = questionName;
        inflate(context, R.layout.section_item_header_view, this);
        initSectionItemView();
    }

    public SectionItemHeaderView(Context context, AttributeSet attrs, String questionName) {
        super(context, attrs);
        this.questionName = questionName;
        inflate(context, R.layout.section_item_header_view, this);
        initSectionItemView();
    }

    /**
     * This reads questionName, so both constructors assign it before calling this method.
     */
    private void initSectionItemView() {
        questionTitle = (TextView) findViewById(R.id.itemValue);
        questionTitle.setText(questionName);
    }

}
