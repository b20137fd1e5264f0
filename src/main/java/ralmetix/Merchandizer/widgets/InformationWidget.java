/*
 * Labelled value widget. It inflates information_view, holds a title view and a value view, and
 * can take its title from XML attributes as well as from setTitle.
 */
package ralmetix.Merchandizer.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralmetix.Merchandizer.R;

public class InformationWidget extends RelativeLayout {
    private TextView title_text;
    private TextView value;

    public InformationWidget(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * Index 0 of the InformationLayoutView_params styleable sets the title only when it is
     * non-empty; the TypedArray is recycled once it has been read.
     */
    public InformationWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InformationLayoutView_params, 0, 0);
        String text = a.getString(0);
        if (!TextUtils.isEmpty(text)) {
            title_text.setText(text);
        }
        a.recycle();
    }

    private void init() {
        inflate(getContext(), R.layout.information_view, this);
        title_text = (TextView) findViewById(R.id.title_text_view);
        value = (TextView) findViewById(R.id.value);
    }

    public void setTitle(String title) {
        title_text.setText(title);
    }

    public void setValue(String text) {
        value.setText(text);
    }

    /**
     * Returns the value's current text, or null when the value view was not found.
     */
    public String getText() {
        return value != null ? value.getText().toString() : null;
    }

    /**
     * Keeps the current typeface and applies bold on top of it.
     */
    public void setBold() {
        value.setTypeface(value.getTypeface(), Typeface.BOLD);
    }

    public TextView getValue() {
        return value;
    }
}
