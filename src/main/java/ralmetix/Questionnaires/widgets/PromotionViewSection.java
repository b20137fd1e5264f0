/*
 * Marks a caller-supplied item-name TextView as a promotion and wires its click handlers.
 * setPromotion stores that field and a Resources object, then setItemNameFieldProperties builds
 * the dialog text and asks setPromoColorAndPlace whether the promotion is visible. That method
 * picks a yellow marker for a promotion still to come within the notice days, or a red one while
 * it runs. It draws the marker either as a centred background or as a right-hand icon, depending
 * on the "promotion_spot" integer preference. setLastMesurement separately configures a
 * last-measurement view, which can be an ImageView or a LinearLayout. The marker helpers write to
 * itemNameField, so setPromotion must run before setPromoColorAndPlace draws anything.
 */
package ralmetix.Questionnaires.widgets;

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

public class PromotionViewSection extends RelativeLayout {

    TextView itemNameField;
    /**
     * Shared by the dialog text, the toast and the same-day test: two instants whose formatted
     * strings are equal fall on the same calendar day in the default time zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("EEE dd/MM/yyyy");
    View lastMeasureMentValue;
    /**
     * Used to decode the marker bitmaps and to read the toast string; taken from the view at
     * construction and replaced by the argument of setPromotion.
     */
    android.content.res.Resources resources;
    /**
     * Context from the constructor; the dialog builder and the preference lookups use this one,
     * not the context argument of setPromotion.
     */
    Context context;



    public PromotionViewSection(Context context) {
        super(context);
         this.context= context;
         this.resources = getResources();
    }

    public PromotionViewSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;
        this.resources = getResources();

    }

    public PromotionViewSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context= context;
        this.resources = getResources();

    }


    //****************************************************************
    // set promotion for item  selected !!!
    //****************************************************************
    protected void setPromotion(MerchandizingInfo merchandizingInfo ,
                                TextView itemNameField ,Context context ,
                                android.content.res.Resources resources) {
        try {

            this.itemNameField = itemNameField;
            // The context parameter is not stored here, so this.context keeps the constructor's
            // value.
            this.resources = resources;

            setItemNameFieldProperties(merchandizingInfo.getLabel(),
                                       merchandizingInfo.getValue(),
                                       merchandizingInfo.getStartDate(),
                                       merchandizingInfo.getEndDate(),
                                       merchandizingInfo.getNoticeDays());

        }catch (Exception e){
            // Any exception, including one from a null merchandizingInfo, is only logged; the name
            // field may already be partly decorated.
            e.printStackTrace();
        }
    }

    //******************************************
    // set a click listener to view last measurement
    //******************************************
    protected void setLastMesurement(final MerchandizingInfo merchandizingInfo , final View lastMeasureMentView  , OnClickListener onLastMeasurementValue){

        try {

            // The start date is captured for the listener and shown in the toast as the last
            // measurement date.
            final Date dateUpdated = merchandizingInfo.getStartDate();
            this.lastMeasureMentValue = lastMeasureMentView;

            if (lastMeasureMentValue instanceof ImageView){

                if (!TextUtils.isEmpty(merchandizingInfo.getValue())) {
                    lastMeasureMentValue.setVisibility(View.VISIBLE);
                    ((ImageView) this.lastMeasureMentValue).setAlpha(90);

                    lastMeasureMentValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(PromotionViewSection.this.getContext(),
                                    PromotionViewSection.this.resources.getString(R.string.last_measurement_date) + sdf.format(dateUpdated), Toast.LENGTH_LONG).show();
                        }
                    });

                    // The view was just made visible, but only a value of "true" (in any case)
                    // keeps it so; any other non-empty text hides it again, so the toast listener
                    // is reachable only for "true".
                    if (merchandizingInfo.getValue().equalsIgnoreCase("true")) {
                        ((ImageView) lastMeasureMentValue).setVisibility(View.VISIBLE);
                    }else{
                        ((ImageView) lastMeasureMentValue).setVisibility(View.GONE);

                    }
                } else {
                    lastMeasureMentValue.setVisibility(View.GONE);
                }

            }else if (lastMeasureMentView instanceof LinearLayout){

                // This branch expects a TextView child with id itemLastMeasurement; it shows the
                // raw value there and attaches the caller's listener. The listener argument is
                // used only in this branch.
                if (!TextUtils.isEmpty(merchandizingInfo.getValue())) {

                    lastMeasureMentValue.setVisibility(View.VISIBLE);
                    ((TextView) lastMeasureMentValue.findViewById(R.id.itemLastMeasurement)).setVisibility(View.VISIBLE);
                    ((TextView) lastMeasureMentValue.findViewById(R.id.itemLastMeasurement)).setText( merchandizingInfo.getValue());
                    ((TextView) lastMeasureMentValue.findViewById(R.id.itemLastMeasurement)).setOnClickListener(onLastMeasurementValue);

                } else {
                    lastMeasureMentValue.setVisibility(View.GONE);
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();

        }
    }
    //*************************************
    // set Item field properties
    //**************************************
    private void setItemNameFieldProperties(String label , String value , final Date start , final Date end, final int noticeDays ){

       // Null label and value become empty strings. A missing date leaves its side of " - " empty,
       // so with no dates the message begins with " - " followed by two newlines and the value.
       String title = label != null?label:"";
       String date =  (start != null ? sdf.format(start) : "") + " - " + (end != null ? sdf.format(end) : "");
       String infoValue =  value != null ? value :"";
       final String valueS = date + "\n\n" + infoValue ;

       final String dialogTitle = title;



        // The dialog listener is attached only for a visible promotion; otherwise any listener
        // already on itemNameField stays as it was.
        if (setPromoColorAndPlace(start, end, noticeDays)) {

            itemNameField.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder promDialog = new AlertDialog.Builder(context);
                    promDialog.setTitle(dialogTitle).setMessage(valueS);
                    // The neutral button has no action of its own; the dialog just closes when it
                    // is pressed.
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



    //********************************************
    /// get a promocolor and a place for image
    //********************************************
    /**
     * @param start start date of promotion
     * @param end   end date of promotion
     * @param noticeDays days of pre-notice
     * @return if the promotion should be visible
     */
    public boolean setPromoColorAndPlace(Date start, Date end, int noticeDays) {


        // Visible by default: if either date is null the method returns true without drawing any
        // marker.
        boolean mustShowPromo = true;
        if (start == null || end == null)
            return mustShowPromo;

        Date now = new Date();

        // compareTo is 0 only for identical millisecond timestamps, so a one-day promotion needs
        // start and end set to the same instant.
        if (start.compareTo(end) == 0) // start day = end day
        {
            if (now.before(start)) {
                // The remaining gap in milliseconds is handed to TimeDuration, and its day count
                // is compared with noticeDays. For example, with noticeDays 3, a getDays() of 2
                // shows yellow and 4 hides the promotion.
                TimeDuration d = new TimeDuration(start.getTime() - now.getTime());

                if (d.getDays() <= noticeDays) {
                    // A preference value of 0 selects the centred background; any other value puts
                    // the icon to the right of the text.
                    if (PreferenceHelper.getPreferenceIntegerValue(this.context,"promotion_spot") == 0)
                        setItemNameToBackgound(R.drawable.promo_yellow,100,Gravity.CENTER);
                    else
                        setItemNameToRight(R.drawable.promo_yellow);
                } else
                    mustShowPromo = false;


            } else if (sdf.format(now).equals(sdf.format(start))){
                // Reached once now is at or after start: a red marker shows while the formatted
                // day still matches the start day, and a past day hides the promotion.
                if (PreferenceHelper.getPreferenceIntegerValue(this.context,"promotion_spot") == 0)
                    setItemNameToBackgound(R.drawable.promo_red,80,Gravity.CENTER);
                else
                    setItemNameToRight(R.drawable.promo_red);
            }
            else
                mustShowPromo = false;

        } else { // start day != end day

            if (now.before(start)) {
                TimeDuration d = new TimeDuration(start.getTime() - now.getTime());

                if (d.getDays() <= noticeDays) {


                    if (PreferenceHelper.getPreferenceIntegerValue(this.context,"promotion_spot") == 0)
                        setItemNameToBackgound(R.drawable.promo_yellow,100,Gravity.CENTER);
                    else

                        setItemNameToRight(R.drawable.promo_yellow);
                } else
                    mustShowPromo = false;

            } else if(now.before(end) || now.compareTo(end) == 0){
                    // Red from start through end inclusive. end is compared as an exact instant,
                    // not as a day, so everything after that instant is hidden.
                    if (PreferenceHelper.getPreferenceIntegerValue(this.context,"promotion_spot") == 0)
                        setItemNameToBackgound(R.drawable.promo_red,80,Gravity.CENTER);
                    else
                        setItemNameToRight(R.drawable.promo_red);
            } else
                mustShowPromo = false;
        }

        return mustShowPromo;
    }


    //Scale image for particular view
    private void setItemNameToBackgound(int resourceId, int opacity, int gravity) {

        // Background mode: yellow is drawn at alpha 100 and red at 80, on BitmapDrawable's 0 to
        // 255 scale.
        Bitmap bmp = BitmapFactory.decodeResource(resources,
                resourceId);

        // Scaled to a fixed 100 by 100 pixels, whatever the screen density.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        BitmapDrawable background = new BitmapDrawable(scaledBitmap);


        // CENTER gravity draws the bitmap at its own size in the middle of the field instead of
        // stretching it.
        background.setGravity(gravity);
        background.setAlpha(opacity);

        // Replaces whatever background the field had.
        itemNameField.setBackgroundDrawable(background);


    }

    //Scale image for particular view
    private void setItemNameToRight(int resourceId) {

        Bitmap bmp = BitmapFactory.decodeResource(resources,
                resourceId);

        // The 80 by 80 pixel icon goes to the right slot; the left, top and bottom compound
        // drawables are set to null.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, 80, 80, true);
        BitmapDrawable background = new BitmapDrawable(scaledBitmap);


        itemNameField.setCompoundDrawablesWithIntrinsicBounds(null, null, background, null);

    }
}
