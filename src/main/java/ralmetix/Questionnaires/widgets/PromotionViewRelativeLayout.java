/*
 * RelativeLayout version of the promotion row. setPromotion stores the name TextView and the
 * resources, then setPromoColorAndPlace picks a yellow or red badge and, when the promotion should
 * show, attaches a dialog with its dates and text. setLastMesurement handles two kinds of
 * last-measurement view: an ImageView used as a true/false flag, and a LinearLayout holding an
 * itemLastMeasurement TextView that shows the raw value. Both setters catch exceptions and only
 * print them, and itemNameField must be set by setPromotion before any badge is drawn.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ralmetix.AndroidHelper.lang.TimeDuration;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.MerchandizingInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public abstract class  PromotionViewRelativeLayout extends RelativeLayout {

    /**
     * Weekday plus day/month/year format, shared by the dialog, the toast and the same-day test in
     * setPromoColorAndPlace.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("EEE dd/MM/yyyy");
    TextView itemNameField;
    View lastMeasureMentValue;
    Context context;
    Resources resources;

    public PromotionViewRelativeLayout(Context context) {
        super(context);
        this.context = context;
        this.resources = getResources();
    }

    public PromotionViewRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = getResources();
    }

    public PromotionViewRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.resources = getResources();
    }


    /**
     * Unlike resources, the context argument is not stored, so the dialog and the promotion_spot
     * lookup keep using the context given to the constructor.
     */
    protected void setPromotion(final MerchandizingInfo merchandizingInfo, TextView itemNameField, Context context, Resources resources) {
        try {
            this.itemNameField = itemNameField;
            this.resources = resources;

            setItemNameFieldProperties(merchandizingInfo.getLabel(), merchandizingInfo.getValue(), merchandizingInfo.getStartDate(),
                    merchandizingInfo.getEndDate(), merchandizingInfo.getNoticeDays());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setLastMesurement(final MerchandizingInfo merchandizingInfo, View lastMeasureMentView, Context context) {
        try {
            final Date dateUpdated = merchandizingInfo.getStartDate();
            lastMeasureMentValue = lastMeasureMentView;

            // Only ImageView and LinearLayout views are handled; any other view keeps its current
            // visibility and content.
            if(lastMeasureMentValue instanceof ImageView) {

                if (!TextUtils.isEmpty(merchandizingInfo.getValue())) {
                    lastMeasureMentValue.setVisibility(View.VISIBLE);

                    ((ImageView)lastMeasureMentValue).setAlpha(90);

                    // The listener is attached for any non-empty value, even one that hides the
                    // image just below; tapping shows the start date as the last measurement date.
                    lastMeasureMentValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getContext(), resources.getString(R.string.last_measurement_date) + sdf.format(dateUpdated), Toast.LENGTH_LONG).show();
                        }
                    });

                    // Only a case-insensitive "true" keeps the image visible; any other non-empty
                    // value hides it again after the earlier VISIBLE call.
                    if (merchandizingInfo.getValue().equalsIgnoreCase("true")) {
                        ((ImageView)lastMeasureMentValue).setVisibility(View.VISIBLE);
                    }else {
                        ((ImageView)lastMeasureMentValue).setVisibility(View.GONE);
                    }
                } else {
                    lastMeasureMentValue.setVisibility(View.GONE);
                }

            }else {

                // The child TextView is looked up by R.id.itemLastMeasurement each time. If the
                // layout lacks it, the call on the null result throws after the container was
                // already made visible, and the catch block only prints it.
                if(lastMeasureMentView instanceof LinearLayout) {

                    // The value is shown as stored, with no number formatting, and the toast
                    // listener goes on the inner TextView rather than on the container.
                    if (!TextUtils.isEmpty(merchandizingInfo.getValue())) {
                        lastMeasureMentValue.setVisibility(View.VISIBLE);

                        ((TextView)lastMeasureMentValue.findViewById(R.id.itemLastMeasurement)).setText(merchandizingInfo.getValue());

                        ((TextView)lastMeasureMentValue.findViewById(R.id.itemLastMeasurement)).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getContext(), resources.getString(R.string.last_measurement_date) + sdf.format(dateUpdated), Toast.LENGTH_LONG).show();
                            }
                        });
                    }else {
                        lastMeasureMentValue.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setItemNameFieldProperties(String label, String value, final Date start, final Date end, int noticeDays) {

        final String title = label != null ? label : "";
        final String valueS = (start != null ? sdf.format(start) : "") + " - " + (end != null ? sdf.format(end) : "") + "\n\n" + (value != null ? value : "");

        // The dialog listener is attached only when the badge logic says to show the promotion; a
        // null start or end leaves that side of " - " empty in the message.
        if (setPromoColorAndPlace(start, end, noticeDays)) {

            itemNameField.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder promDialog = new AlertDialog.Builder(context);
                    promDialog.setTitle(title).setMessage(valueS);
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
     * Null start or end returns true with no badge. A start at most noticeDays away draws yellow,
     * a running promotion draws red, and anything else returns false. promotion_spot 0 chooses a
     * centered background, and any other value a right-hand icon.
     */
    public boolean setPromoColorAndPlace(Date start, Date end, int noticeDays) {

        boolean mustShowPromo = true;
        if (start != null && end != null) {
            Date now = new Date();

            // Identical start and end: red while now falls on the same day as start; any later
            // day returns false.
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
        // A fixed 100 by 100 pixel badge, drawn centered at that size by its gravity rather than
        // stretched, with alpha 100 or 80 out of 255; it replaces the field's background.
        Bitmap cbm = BitmapFactory.decodeResource(resources, resource);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(cbm, 100, 100, true);
        BitmapDrawable color = new BitmapDrawable(scaledBitmap);
        color.setGravity(gravity);
        color.setAlpha(alpha);
        itemNameField.setBackgroundDrawable(color);
    }

    private void setItemNameToRight(int resourcePic) {
        // An 80 by 80 pixel icon on the right; passing null for the other sides clears any left,
        // top or bottom drawable.
        Bitmap cbm = BitmapFactory.decodeResource(resources, resourcePic);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(cbm, 80, 80, true);
        BitmapDrawable color = new BitmapDrawable(scaledBitmap);
        itemNameField.setCompoundDrawablesWithIntrinsicBounds(null, null, color, null);
    }
}
