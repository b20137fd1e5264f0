/*
 * Renders a yes/no item as a checkbox row in a relative layout and reports each checked change,
 * together with this view, to an item-value listener. Clicks on the row toggle the checkbox. Those
 * toggles, and setValue calls that change the state, all arrive through onCheckedChanged.
 * Merchandizing info can mark the item name as a promotion or show a last-measurement image. For a
 * promotion, setPromoColorAndPlace chooses the colour and placement from the dates and the
 * promotion_spot preference. Unlike the question variant it has no compulsory asterisk.
 */
package ralmetix.Questionnaires.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import ralmetix.AndroidHelper.lang.TimeDuration;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.MerchandizingInfo;

import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class SectionItemBooleanView extends PromotionViewRelativeLayout implements ISectionItemView<Boolean>, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private TextView itemNameField;
    private CheckBox itemValueField;
    private ImageView itemlastMesure;
    private String itemName = "";
    private IOnItemValueSelectedListener<Boolean> itemValueSelectedListener;
    private Context context;

    /**
     * The first three constructors differ only in which attributes and style go to the super
     * constructor. Each one inflates the same layout before looking up the child views, and
     * assigns the listener last.
     */
    public SectionItemBooleanView(Context context, AttributeSet attrs, int defStyle,
                                  IOnItemValueSelectedListener<Boolean> itemValueSelectedListener) {
        super(context, attrs, defStyle);
        this.context = context;
        inflate(context, R.layout.section_item_boolean_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionItemBooleanView(Context context, AttributeSet attrs,
                                  IOnItemValueSelectedListener<Boolean> itemValueSelectedListener) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.section_item_boolean_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionItemBooleanView(Context context, IOnItemValueSelectedListener<Boolean> itemValueSelectedListener) {
        super(context);
        this.context = context;
        inflate(context, R.layout.section_item_boolean_view, this);
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    /**
     * Does not inflate the layout and does not read isChild.
     */
    public SectionItemBooleanView(Context context, IOnItemValueSelectedListener<Boolean> itemValueSelectedListener, boolean isChild) {
        super(context);
        this.context = context;
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    /**
     * Needs the layout already inflated, because it attaches the checked-change listener to the
     * looked-up checkbox. The row itself gets the click listener.
     */
    protected void initSectionItemView() {
        itemNameField = (TextView) findViewById(R.id.itemName);
        itemValueField = (CheckBox) findViewById(R.id.itemValue);
        itemlastMesure = (ImageView) findViewById(R.id.itemlast);

        itemValueField.setOnCheckedChangeListener(this);

        setOnClickListener(this);
    }

    public String getItemName() {
        return itemName;
    }

    @Override
    public void setItemName(String itemName) {
        this.itemName = itemName;
        itemNameField.setText(itemName == null ? "" : itemName);
    }

    @Override
    public void onValueChanged(Boolean value) {
        if (itemValueSelectedListener != null)
            itemValueSelectedListener.onItemValueSelected(value, this);
    }

    /**
     * Null shows as unchecked. setChecked calls onCheckedChanged whenever the state actually
     * changes, so a value set from code also reaches the listener.
     */
    @Override
    public void setValue(Boolean value) {
        if (value != null) {
            itemValueField.setChecked(value);
        } else
            itemValueField.setChecked(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        onValueChanged(isChecked);
    }

    /**
     * Row clicks toggle the checkbox, and the resulting checked change notifies the listener.
     */
    @Override
    public void onClick(View v) {
        itemValueField.toggle();
    }

    @Override
    public void setMerchandizingInfo(List<MerchandizingInfo> merchandizingInfos) {

        // A null list or a failing entry is caught and printed, and the remaining entries are
        // skipped.
        try {
            for (MerchandizingInfo merchInfo : merchandizingInfos) {
                // 0 = promotion, 1 = last measurement
                switch (merchInfo.getType()) {
                    case MerchandizingInfo.TYPE_VALUE_PROMOTION:
                        setPromotion(merchInfo, itemNameField, context, getResources());
                        break;

                    case MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT:
                        // This variant calls the three-argument setLastMesurement, unlike the
                        // question views.
                        setLastMesurement(merchInfo, itemlastMesure, context);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Decodes the resource, scales it to 100 by 100 pixels and uses it as the name's background.
     * The opacity is an alpha from 0 to 255, so yellow at 100 and red at 80 both stay partly
     * transparent.
     */
    private void setItemNameToBackgound(int resourceId, int opacity, int gravity) {
        Bitmap cbm = BitmapFactory.decodeResource(getResources(), resourceId);
        BitmapDrawable color = new BitmapDrawable(Bitmap.createScaledBitmap(cbm, 100, 100, true));
        color.setGravity(gravity);
        color.setAlpha(opacity);
        itemNameField.setBackgroundDrawable(color);
    }

    /**
     * Puts the icon, scaled to 80 by 80, at the right of the name text rather than behind it.
     */
    private void setItemNameToRight(int resourceId) {
        Bitmap cbm = BitmapFactory.decodeResource(getResources(), resourceId);
        BitmapDrawable color = new BitmapDrawable(Bitmap.createScaledBitmap(cbm, 80, 80, true));
        itemNameField.setCompoundDrawablesWithIntrinsicBounds(null, null, color, null);
    }

    /**
     * Returns true when the promotion should show and draws it in that case: yellow while
     * upcoming, red while running. A promotion_spot preference of 0 places it as a background, and
     * any other value places it on the right. If start or end is null it returns true and draws
     * nothing.
     */
    @Override
    public boolean setPromoColorAndPlace(Date start, Date end, int noticeDays) {
        boolean mustShowPromo = true;
        if (start != null && end != null) {
            Date now = new Date();
            // Same start and end means a single-day promotion. Before that day it shows yellow
            // only within the notice window. On that day it shows red, judged by equal sdf text
            // for now and start. After that day it returns false.
            if (start.compareTo(end) == 0) {
                if (now.before(start)) {
                    TimeDuration d = new TimeDuration(start.getTime() - now.getTime());
                    // The days left come from TimeDuration; for example, with noticeDays 2 a start
                    // one day away shows yellow, and a start four days away returns false.
                    if (d.getDays() <= noticeDays) {
                        if (PreferenceHelper.getPreferenceIntegerValue(getContext(), "promotion_spot") == 0) {
                            setItemNameToBackgound(R.drawable.promo_yellow, 100, Gravity.CENTER);
                        } else {
                            setItemNameToRight(R.drawable.promo_yellow);
                        }

                    } else {
                        mustShowPromo = false;
                    }
                } else if (sdf.format(now).equals(sdf.format(start))) {
                    if (PreferenceHelper.getPreferenceIntegerValue(getContext(), "promotion_spot") == 0) {
                        setItemNameToBackgound(R.drawable.promo_red, 80, Gravity.CENTER);
                    } else {
                        setItemNameToRight(R.drawable.promo_red);
                    }


                } else {
                    mustShowPromo = false;
                }

            } else {
                // Multi-day promotion: the notice check applies before start, red holds from start
                // through end inclusive, and anything after end returns false.
                if (now.before(start)) {
                    TimeDuration d = new TimeDuration(start.getTime() - now.getTime());
                    if (d.getDays() <= noticeDays) {
                        if (PreferenceHelper.getPreferenceIntegerValue(getContext(), "promotion_spot") == 0) {
                            setItemNameToBackgound(R.drawable.promo_yellow, 100, Gravity.CENTER);
                        } else {
                            setItemNameToRight(R.drawable.promo_yellow);
                        }

                    } else {
                        mustShowPromo = false;
                    }
                } else if (now.before(end) || now.compareTo(end) == 0) {

                    if (PreferenceHelper.getPreferenceIntegerValue(getContext(), "promotion_spot") == 0) {
                        setItemNameToBackgound(R.drawable.promo_red, 80, Gravity.CENTER);
                    } else {
                        setItemNameToRight(R.drawable.promo_red);
                    }
                } else {
                    mustShowPromo = false;
                }
            }
        }

        return mustShowPromo;
    }
}
