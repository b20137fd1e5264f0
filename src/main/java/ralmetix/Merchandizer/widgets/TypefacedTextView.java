/*
 * Text view whose typeface comes from fonts bundled under assets/fonts and is set at construction.
 * On API 21 and above, a font name given through the first TypefacedTextView styleable attribute
 * takes priority; otherwise android:textStyle picks regular, bold or italic. Below API 21, a set
 * font name only triggers the regular font. The AttributeSet must be non-null.
 */
package ralmetix.Merchandizer.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import ralmetix.Merchandizer.R;

public class TypefacedTextView extends android.support.v7.widget.AppCompatTextView {
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public TypefacedTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public TypefacedTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(final Context context, final AttributeSet attrs) {
        if(Build.VERSION.SDK_INT>20) {
            //CHECKING IF FONT IS APPLIED FROM LAYOUT
            TypedArray atr = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
            // Index 0 of the styleable is read as the base name of the font file; a missing or
            // empty value skips straight to the style mapping.
            String fontName = atr.getString(0);
            atr.recycle();
            if (!TextUtils.isEmpty(fontName)) {
                try {
                    // A name of light loads fonts/light.ttf; if creating the typeface throws, the
                    // trace is printed and the style mapping below is used instead.
                    Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
                    setTypeface(customFont);
                    // Returning here stops the style mapping from overriding the named font.
                    return;
                } catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            // Combined flags such as bold|italic read as 3 and reach the default branch, giving
            // regular.
            final int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
            Typeface customFont = selectTypeface(context, textStyle);

            setTypeface(customFont);
        } else{
            try {
                TypedArray atr = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
                String fontName = atr.getString(0);
                atr.recycle();
                // On this path only the presence of a name matters; its value is never used to
                // choose the file.
                if (fontName != null) {
                    setTypeface(selectTypeface(context, Typeface.NORMAL));
                }
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Typeface selectTypeface(final Context context, final int textStyle) {
        Typeface customFont;
        switch(textStyle){
            case Typeface.NORMAL:
                customFont = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
                break;
            case Typeface.BOLD:
                customFont = Typeface.createFromAsset(context.getAssets(), "fonts/bold.ttf");
                break;
            case Typeface.ITALIC:
                customFont = Typeface.createFromAsset(context.getAssets(), "fonts/italic.ttf");
                break;
            default:
                customFont = Typeface.createFromAsset(context.getAssets(),"fonts/regular.ttf");
                break;
        }
        return customFont;
    }
}
