/*
 * Base layout for questionnaire item rows that puts a promotion badge on an item's name and shows
 * the previous measurement next to it. A subclass calls setPromotion with the name TextView, which
 * stores it and lets setPromoColorAndPlace choose a yellow badge (start within the notice window)
 * or a red one (running) and attach a detail dialog. setLastMesurement separately fills a
 * CheckBox, TextView or ImageView from the stored value. Both setters catch every exception and
 * only print it, so bad input can leave views partly updated. The badge helpers write to
 * itemNameField, so setPromotion must run before setPromoColorAndPlace draws anything.
 */
package ralmetix.Questionnaires.widgets;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ralmetix.AndroidHelper.lang.TimeDuration;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.MerchandizingInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public abstract class  PromotionViewLinearLayout extends LinearLayout {

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Weekday plus day/month/year format, used for the dialog text, the last-measurement toast and
     * the same-day test in setPromoColorAndPlace.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("EEE dd/MM/yyyy");
    NumberFormat formatter = new DecimalFormat("#00.0");
    /**
     * Name view that receives the badge and the dialog listener; null until setPromotion assigns
     * it.
     */
    TextView itemNameField;
    View lastMeasureMentValue;
    /**
     * Both are overwritten by setPromotion's arguments, so the dialog, the preference lookup and
     * the badge drawables use whatever was passed last.
     */
    Context context;
    Resources resources;

    public PromotionViewLinearLayout(Context context) {
        super(context);
        this.context = context;
        this.resources = getResources();
    }

    public PromotionViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = getResources();
    }


    /**
     * The fields are assigned first because setItemNameFieldProperties and the badge helpers read
     * them; a null merchandizingInfo throws here and is only printed.
     */
    protected void setPromotion(final MerchandizingInfo merchandizingInfo, TextView itemNameField, Context context, Resources resources) {
        try {
            this.itemNameField = itemNameField;
            this.context = context;
            this.resources = resources;

            setItemNameFieldProperties(merchandizingInfo.getLabel(), merchandizingInfo.getValue(), merchandizingInfo.getStartDate(),
                    merchandizingInfo.getEndDate(), merchandizingInfo.getNoticeDays());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setLastMesurement(final MerchandizingInfo merchandizingInfo, View lastMeasureMentView, Context context, boolean isRankingAnswer) {
        // Forwards with question type 0 for callers that have no question type.
        setLastMesurement(merchandizingInfo, lastMeasureMentView, context, isRankingAnswer, 0);
    }

    protected void setLastMesurement(final MerchandizingInfo merchandizingInfo, View lastMeasureMentView, Context context, boolean isRankingAnswer, int questiontype) {
        try {
            final Date dateUpdated = merchandizingInfo.getStartDate();
            lastMeasureMentValue = lastMeasureMentView;

            // Hidden up front so any branch that finds no value leaves the view hidden; only the
            // branches below make it visible again.
            lastMeasureMentValue.setVisibility(View.GONE);

            // CheckBox is tested before TextView because CheckBox extends TextView and would
            // otherwise take the text path.
            if (lastMeasureMentView instanceof CheckBox) {
                if (!TextUtils.isEmpty(merchandizingInfo.getValue())) {
                    lastMeasureMentValue.setVisibility(View.VISIBLE);

                    // Any value other than a case-insensitive "true", such as "1" or "yes", leaves
                    // the box unchecked.
                    if (merchandizingInfo.getValue().equalsIgnoreCase("true")) {
                        ((CheckBox) lastMeasureMentValue).setChecked(true);
                    } else {
                        ((CheckBox) lastMeasureMentValue).setChecked(false);
                    }
                } else {
                    lastMeasureMentValue.setVisibility(View.GONE);
                }
            } else {
                if (lastMeasureMentView instanceof TextView) {
                    if (!TextUtils.isEmpty(merchandizingInfo.getValue())) {
                        // time question: strip the epoch date part and keep only the time
                        if (questiontype == QType.TIME) {
                            // The text after the first "1970" is kept, so a value ending in "1970
                            // 14:30" shows " 14:30" with its leading space; a time value without
                            // "1970" sets no text, and the view keeps its earlier text.
                            if (merchandizingInfo.getValue() != null && merchandizingInfo.getValue().contains("1970")) {
                                try {
                                    int indexOfyear = merchandizingInfo.getValue().indexOf("1970");
                                    String timeOnly = merchandizingInfo.getValue().substring(indexOfyear + 4, merchandizingInfo.getValue().length());
                                    ((TextView) lastMeasureMentValue).setText(timeOnly);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ((TextView) lastMeasureMentValue).setText(merchandizingInfo.getValue());
                                }
                            }
                        } else {
                            ((TextView) lastMeasureMentValue).setText(merchandizingInfo.getValue());
                        }
                        lastMeasureMentValue.setVisibility(View.VISIBLE);
                        // Tapping shows the MerchandizingInfo start date as the last measurement
                        // date; the listener is set before the parsing below, so it stays when
                        // parsing throws.
                        lastMeasureMentValue.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getContext(), resources.getString(R.string.last_measurement_date) + sdf.format(dateUpdated), Toast.LENGTH_LONG).show();
                            }
                        });
                        // A ranking value is parsed as a double and truncated toward zero, so
                        // "3.7" shows "3" and "-2.5" shows "-2"; other values drop only a ".0", so
                        // "12.0" shows "12" and "9.5" shows "9.5". A
                        // non-numeric value throws here; the outer catch keeps the text already
                        // set and the view visible.
                        if (isRankingAnswer) {
                            ((TextView) lastMeasureMentValue).setText(Integer.valueOf((int) Double.parseDouble(merchandizingInfo.getValue())).toString());
                        } else {
                            double lastValue = Double.parseDouble(merchandizingInfo.getValue());
                            ((TextView) lastMeasureMentValue).setText(QuestionnaireHelper.isInteger(lastValue) ? String.valueOf((int) lastValue) : String.valueOf(lastValue));
                        }
                    } else {
                        lastMeasureMentValue.setVisibility(View.GONE);
                    }
                } else {
                    // Any other view acts as a flag: an ImageView is shown only for a
                    // case-insensitive "true", and other view types stay hidden.
                    if (merchandizingInfo.getValue() != null && merchandizingInfo.getValue().toLowerCase().equalsIgnoreCase("true") && lastMeasureMentView instanceof ImageView) {
                        lastMeasureMentView.setVisibility(View.VISIBLE);
                    } else {
                        lastMeasureMentView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message is the formatted start, " - ", the formatted end, a blank line, then the value;
     * a null date leaves its side empty. The listener is attached only when setPromoColorAndPlace
     * says the promotion should show, and it reads the context field when tapped.
     */
    private void setItemNameFieldProperties(String label, String value, final Date start, final Date end, int noticeDays) {

        final String title = label != null ? label : "";
        final String valueS = (start != null ? sdf.format(start) : "") + " - " + (end != null ? sdf.format(end) : "") + "\n\n" + (value != null ? value : "");

        if (setPromoColorAndPlace(start, end, noticeDays)) {

            itemNameField.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder promDialog = new AlertDialog.Builder(context);
                    promDialog.setTitle(title).setMessage(valueS);
                    // The empty handler is enough because an AlertDialog button dismisses the
                    // dialog after its listener runs.
                    promDialog.setNeutralButton("  OK  ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    promDialog.show();
                }
            });
        }
    }

    /**
     * Returns true with no badge when either date is null; otherwise yellow marks a start still
     * ahead by at most noticeDays days as reported by TimeDuration, red marks a running promotion,
     * and false means too early or over. The promotion_spot preference picks the place: 0 gives a
     * centered background, any other value a right-hand icon. With noticeDays 2, a start reported
     * as 3 days away returns false, and one reported as 2 days away draws yellow.
     */
    public boolean setPromoColorAndPlace(Date start, Date end, int noticeDays) {

        boolean mustShowPromo = true;
        if (start != null && end != null) {
            Date now = new Date();

            // Identical start and end: red while now falls on the same day as start; any
            // later day returns false.
            if (start.compareTo(end) == 0) {
                if (now.before(start)) {
                    TimeDuration d = new TimeDuration(start.getTime() - now.getTime());
                    if (d.getDays() <= noticeDays) {
                        if(PreferenceHelper.getPreferenceIntegerValue(context, "promotion_spot") == 0) {

                            setItemNameToBackgound(R.drawable.promo_yellow, 100, Gravity.CENTER);
                        }else {

                            setItemNameToRight(R.drawable.promo_yellow);
                        }
                    } else {
                        mustShowPromo = false;
                    }
                } else if (sdf.format(now).equals(sdf.format(start))) {

                    if(PreferenceHelper.getPreferenceIntegerValue(context, "promotion_spot") == 0) {

                        setItemNameToBackgound(R.drawable.promo_red, 80, Gravity.CENTER);
                    }else {

                        setItemNameToRight(R.drawable.promo_red);
                    }
                } else {
                    mustShowPromo = false;
                }
            } else {
                if (now.before(start)) {
                    TimeDuration d = new TimeDuration(start.getTime() - now.getTime());
                    if (d.getDays() <= noticeDays) {
                        if(PreferenceHelper.getPreferenceIntegerValue(context, "promotion_spot") == 0) {

                            setItemNameToBackgound(R.drawable.promo_yellow, 100, Gravity.CENTER);
                        }else {

                            setItemNameToRight(R.drawable.promo_yellow);
                        }
                    } else {
                        mustShowPromo = false;
                    }
                } else if (now.before(end) || now.compareTo(end) == 0) {
                    if(PreferenceHelper.getPreferenceIntegerValue(context, "promotion_spot") == 0) {

                        setItemNameToBackgound(R.drawable.promo_red, 80, Gravity.CENTER);
                    }else {

                        setItemNameToRight(R.drawable.promo_red);
                    }
                } else {
                    mustShowPromo = false;
                }
            }
        }
        return mustShowPromo;
    }

    private void setItemNameToBackgound(int resource, int alpha, int gravity) {
        // Scaled to a fixed 100 by 100 pixels, and with its gravity set it is drawn at that size
        // instead of being stretched. Alpha is on a 0 to 255 scale, so 100 and 80 keep the badge
        // faint behind the text. It replaces the field's background.
        Bitmap cbm = BitmapFactory.decodeResource(resources, resource);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(cbm, 100, 100, true);
        BitmapDrawable color = new BitmapDrawable(scaledBitmap);
        color.setGravity(gravity);
        color.setAlpha(alpha);
        itemNameField.setBackgroundDrawable(color);
    }

    private void setItemNameToRight(int resourcePic) {
        // An 80 by 80 pixel icon goes in the right slot; passing null for the other three slots
        // clears any left, top or bottom drawable.
        Bitmap cbm = BitmapFactory.decodeResource(resources, resourcePic);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(cbm, 80, 80, true);
        BitmapDrawable color = new BitmapDrawable(scaledBitmap);
        itemNameField.setCompoundDrawablesWithIntrinsicBounds(null, null, color, null);
    }
}
