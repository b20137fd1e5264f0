/*
 * Inflates a row that shows one scanned tag code beside a remove image, and lets the owner set the
 * code text.
 */
package ralmetix.Questionnaires.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.R;

public class ScanItemView extends RelativeLayout {
    Context context;
    TextView txtTagCode;
    ImageView remove;

    public ScanItemView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        inflate(context, R.layout.scan_item_answer_layout, this);
        txtTagCode = (TextView) findViewById(R.id.txtTagCode);
        remove = (ImageView) findViewById(R.id.imageRemove);

    }

    /**
     * Null and empty codes both show as an empty string.
     */
    public void setTagCode(String tagCode) {
        txtTagCode.setText(TextUtils.isEmpty(tagCode) ? "" : tagCode);
    }
}
