/*
 * Button that replaces its typeface at construction with a font bundled under assets/fonts. On API
 * 21 and above it maps the android:textStyle attribute to a font file. Below API 21 it applies the
 * regular font only when the first TypefacedTextView styleable attribute is set in the layout.
 * Both constructors need a non-null AttributeSet.
 */
package ralmetix.Merchandizer.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import ralmetix.Merchandizer.R;

public class TypefacedButton extends android.support.v7.widget.AppCompatButton {
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public TypefacedButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public TypefacedButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(final Context context, final AttributeSet attrs) {
        if (Build.VERSION.SDK_INT > 20) {
            // Reads the raw value from the android namespace, so a combined style such as
            // bold|italic arrives as 3 and falls to the regular font.
            final int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
            Typeface customFont = selectTypeface(context, textStyle);

            setTypeface(customFont);
        } else {
            try {
                TypedArray atr = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
                String fontName = atr.getString(0);
                // Recycled as soon as index 0 is read, because only that string is needed.
                atr.recycle();
                if (fontName != null) {
                    setTypeface(selectTypeface(context, Typeface.NORMAL));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Typeface selectTypeface(final Context context, final int textStyle) {
        Typeface customFont;
        // BOLD maps to the semiBold file here; NORMAL and any unlisted style value fall through to
        // regular.
        switch (textStyle) {
            case Typeface.BOLD:
                customFont = Typeface.createFromAsset(context.getAssets(), "fonts/semiBold.ttf");
                break;
            case Typeface.ITALIC:
                customFont = Typeface.createFromAsset(context.getAssets(), "fonts/italic.ttf");
                break;
            case Typeface.NORMAL:
            default:
                customFont = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
                break;
        }
        return customFont;
    }
}
