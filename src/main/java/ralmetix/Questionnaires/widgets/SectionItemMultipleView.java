/*
 * Shows a question answered by picking one or several of a fixed list of optional answers, keeps
 * the picked answer IDs, and reports every change to a listener. Tapping or focusing the value
 * field opens an AlertDialog: a single-choice list when acceptsMultiple is false, and a checkbox
 * list otherwise. Picked IDs go through onValueChanged to the listener. setValue goes the other
 * way, turning IDs back into comma-joined titles and storing the IDs as the value field's tag,
 * which the checkbox dialog reads to pre-check its boxes. The focus listener, the dialog
 * callbacks, onCancel and setValue share the handled flag, so one focus gain opens one dialog.
 */
package ralmetix.Questionnaires.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralmetix.Questionnaires.QuestionProperties;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.OptionalAnswer;
import ralmetix.Questionnaires.model.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SectionItemMultipleView extends PromotionViewSection implements ISectionItemView<UUID[]>, View.OnClickListener, DialogInterface.OnCancelListener {

    private TextView asterisk, itemNameField, itemValueField;
    private String itemName = "";
    private IOnItemValueSelectedListener itemValueSelectedListener;
    /**
     * handled is true from the moment a focus gain opens a dialog until a pick, OK, a cancel or
     * setValue clears it; acceptsMultiple chooses the dialog kind and how setValue formats the
     * text, and is fixed at construction.
     */
    private boolean handled, acceptsMultiple;
    /**
     * Titles and IDs are read by index from this array, so dialog positions map straight back to
     * answers; it must be non-null before setValue or onClick run.
     */
    private OptionalAnswer[] optionalAnswers;
    private QuestionProperties properties;
    private LinearLayout lastMeasureMentLinearLayout;
    /**
     * Set only by the second constructor; while it is null the asterisk keeps whatever visibility
     * the layout gives it.
     */
    private Question question;

    /**
     * Builds the view from QuestionProperties with the sectionitem_multiple layout; answers come
     * from getPossibleAnswers and question stays null, so the asterisk is not touched. The
     * listener is stored after initSectionItemView, which only wires up handlers and fires
     * nothing.
     */
    public SectionItemMultipleView(Context context, IOnItemValueSelectedListener<?> itemValueSelectedListener, boolean acceptsMultiple, QuestionProperties properties) {
        super(context);
        inflate(context, R.layout.sectionitem_multiple, this);
        this.acceptsMultiple = acceptsMultiple;
        this.properties = properties;
        this.optionalAnswers = properties.getPossibleAnswers();
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    /**
     * Builds the view from a Question with the section_question_multiple layout; question is
     * assigned before initSectionItemView because that method reads it to show or hide the
     * asterisk.
     */
    public SectionItemMultipleView(Context context, IOnItemValueSelectedListener<?> itemValueSelectedListener, boolean acceptsMultiple, OptionalAnswer[] optionalAnswers, Question question) {
        super(context);
        inflate(context, R.layout.section_question_multiple, this);
        this.question = question;
        this.acceptsMultiple = acceptsMultiple;
        this.optionalAnswers = optionalAnswers;
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }



    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
    }

    private void initSectionItemView() {
        asterisk = (TextView)findViewById(R.id.asterisk);
        itemNameField = (TextView) findViewById(R.id.itemName);
        itemValueField = (TextView) findViewById(R.id.itemValue);
        lastMeasureMentLinearLayout = (LinearLayout) findViewById(R.id.linearLastMeasureMent);
        // Opens the selection dialog once when the value field gains focus
        itemValueField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !handled) {
                    handled = true;
                    onClick(itemValueField);
                }
            }
        });

        // Consumes every touch and forces a focus change instead, so a tap reaches the dialog only
        // through the focus listener and its handled check; returning true also keeps the field
        // from handling the touch itself.
        itemValueField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                itemValueField.clearFocus();
                itemValueField.requestFocus();
                return true;
            }
        });
        // Compulsory questions show the asterisk; others hide it with INVISIBLE, which keeps its
        // space in the layout.
        if(null != question && null != asterisk) {
            if (question.getIsCompulsory()) {
                asterisk.setVisibility(View.VISIBLE);
            } else {
                asterisk.setVisibility(INVISIBLE);
            }
        }
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
        itemNameField.setText(itemName == null ? "" : itemName);
    }

    /**
     * Promotion info goes to the name field and last-measurement info to the last-measurement
     * layout, with this view passed along; other types are skipped. Because the try wraps the
     * whole loop, an exception on one entry, or a null list, is printed and ends processing of the
     * remaining entries.
     */
    @Override
    public void setMerchandizingInfo(List<MerchandizingInfo> merchandizingInfos) {
        try {
            for (MerchandizingInfo merchInfo : merchandizingInfos) {
                switch (merchInfo.getType()) {
                    case MerchandizingInfo.TYPE_VALUE_PROMOTION: // promotion
                        this.setPromotion(merchInfo, itemNameField, context, getResources());
                        break;
                    case MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT: // last measurement
                        this.setLastMesurement(merchInfo, lastMeasureMentLinearLayout, this);
                        break;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Forwards the IDs unchanged to the listener; does nothing when no listener was given.
     */
    public void onValueChanged(UUID[] value) {
        if (itemValueSelectedListener != null) {
            itemValueSelectedListener.onItemValueSelected(value, this);
        }
    }

    /**
     * Shows the titles for the given answer IDs and remembers the IDs as the field's tag. Clearing
     * handled lets the next focus gain open the dialog again.
     */
    public void setValue(UUID[] value) {
        handled = false;
        String valueString = "";
        // Single mode: each answer matching any ID overwrites valueString, so when several IDs
        // match, the title of the last matching answer in optionalAnswers wins, and a non-null
        // value that matches nothing blanks the field.
        if (!acceptsMultiple) {
            for (OptionalAnswer ans : optionalAnswers) {

                if (value != null) {
                    for (UUID ansID : value) {
                        if (ansID.equals(ans.getID())) {
                            valueString = ans.getTitle();
                        }
                    }
                }
            }

            if(null != value) {
                this.itemValueField.setText(valueString);
                if (itemValueField instanceof EditText && itemValueField.getText() != null) {
                }
            } else {
                itemValueField.setText("");
            }

        } else {
            // Titles follow optionalAnswers order, not value order. With answers Red, Green, Blue
            // and value {Blue-ID, Red-ID}, the text is "Red,Blue". If a non-empty value matches
            // nothing, the text is left as it was; a null or empty value clears it.
            StringBuilder builder = new StringBuilder();
            for (OptionalAnswer ans : optionalAnswers) {
                if (value != null) {
                        for (UUID answerID : value) {
                            if (value != null && ans.getID().equals(answerID)) {
                            if (value != null) {
                                builder.append(ans.getTitle());
                                builder.append(",");
                            }
                        }
                    }
                }
            }

            if (builder.length() > 0) {
                itemValueField.setText(builder.toString().substring(0, builder.length() - 1));
            } else if (value == null || value.length == 0) {
                itemValueField.setText("");
            }
        }
        // A null value leaves the earlier tag as it is, and the checkbox dialog pre-checks its
        // boxes from that tag.
        if(null != value) {
            itemValueField.setTag(value);
        }
    }

    /**
     * Returns the IDs of all answers whose title equals selection ignoring case, in answer order;
     * answers sharing a title all match, and no match or a null selection gives an empty array.
     */
    private UUID[] getAnswerIDsByTitle(String selection) {
        List<UUID> result = new ArrayList<UUID>();
            for (OptionalAnswer ans : optionalAnswers) {
                if (ans.getTitle().equalsIgnoreCase(selection) ) {
                    result.add(ans.getID());
                }
            }
        return result.toArray(new UUID[0]);
    }


    /**
     * Handles both a tap on the last-measurement view and the dialog request coming from the focus
     * listener.
     */
    public void onClick(View v) {
        // A tap on the last-measurement value copies its text into the field and reports the IDs
        // of the answers with that title, found through the inherited lastMeasureMentValue.
        if (v.getId() == R.id.itemLastMeasurement) {
            itemValueField.setText(((TextView) lastMeasureMentValue.findViewById(R.id.itemLastMeasurement)).getText().toString());
            this.onValueChanged(getAnswerIDsByTitle(((TextView) lastMeasureMentValue.findViewById(R.id.itemLastMeasurement)).getText().toString()));
        } else {

            if (!acceptsMultiple) {
                List<String> itemsArray2 = new ArrayList<String>();

                for (OptionalAnswer optAns : optionalAnswers) {
                    itemsArray2.add(optAns.getTitle());
                }

                // Preselects the last answer whose title matches the field text ignoring case;
                // with no match the first item (index 0) is highlighted. For example, titles Yes,
                // No with text "no" give index 1.
                int selected = 0;

                final String[] items = itemsArray2.toArray(new String[0]);

                for (int i = 0; i < items.length; i++) {
                    if (items[i].equalsIgnoreCase(itemValueField.getText().toString()) ) {
                        selected = i;
                    }
                }

                AlertDialog.Builder actionbuilder = new AlertDialog.Builder(getContext());
                // item is a position in items, which was built from optionalAnswers in the same
                // order, so optionalAnswers[item] is the picked answer.
                actionbuilder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        try {
                            List<UUID> selected = new ArrayList<UUID>();

                            selected.add(optionalAnswers[item].getID());



                            // Reports the single ID and then shows its title; the tag is not
                            // written here, only by setValue and the checkbox dialog.
                            SectionItemMultipleView.this.onValueChanged(selected.toArray(new UUID[0]));
                            itemValueField.setText(items[item]);
                            handled = false;
                            // cancel fires onCancel, which clears handled again, and dismiss
                            // closes the dialog.
                            dialog.cancel();
                            dialog.dismiss();


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                AlertDialog dialog = actionbuilder.create();
                dialog.setCanceledOnTouchOutside(true);
                // A back press or an outside touch cancels the dialog, and onCancel then clears
                // handled so the next focus gain can open a new one.
                dialog.setOnCancelListener(this);
                dialog.show();
            } else {
                List<UUID> itemsArray1 = new ArrayList<UUID>();

                for (OptionalAnswer optAns : optionalAnswers) {
                    itemsArray1.add(optAns.getID());
                }

                final List<String> itemsString = new ArrayList<String>();

                for (OptionalAnswer optAns : optionalAnswers) {
                    itemsString.add(optAns.getTitle());
                }
                // The tag written by setValue or by an earlier checkbox dialog holds the currently
                // chosen IDs; it is null until one of them has run.
                UUID [] answers = (UUID[]) itemValueField.getTag();


                UUID[] items = itemsArray1.toArray(new UUID[0]);
                // One flag per answer, in optionalAnswers order; the dialog shares this array and
                // the click handler below keeps it in step with the checkboxes.
                final boolean[] selected = new boolean[itemsArray1.size()];


                // Pre-checks each answer whose ID appears in the tag; tag IDs that match no answer
                // are ignored.
                if (answers != null) {
                    for (int i = 0; i < items.length; i++) {
                        for (int k = 0; k < answers.length; k++) {
                            if (items[i].equals(answers[k])) {
                                selected[i] = true;
                            }
                        }
                    }
                }

                AlertDialog.Builder actionbuilder = new AlertDialog.Builder(getContext());
                actionbuilder.setMultiChoiceItems(itemsString.toArray(new String[0]), selected, new DialogInterface.OnMultiChoiceClickListener() {
                    // Every toggle rebuilds the whole selection from the flags, stores it as the
                    // tag and reports it at once, without waiting for OK. For example, answers A,
                    // B, C with C checked: checking A gives flags true, false, true, the text
                    // "A,C" and the IDs of A and C.
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        StringBuilder builder = new StringBuilder();
                        List<UUID> selectedUUIDs = new ArrayList<UUID>();

                        selected[which] = isChecked;

                        for (int i = 0; i < selected.length; i++) {
                            if (selected[i]) {
                                builder.append(optionalAnswers[i].getTitle());
                                builder.append(",");

                                selectedUUIDs.add(optionalAnswers[i].getID());
                            }
                        }
                        itemValueField.setTag(selectedUUIDs.toArray(new UUID[0]));
                        SectionItemMultipleView.this.onValueChanged(selectedUUIDs.toArray(new UUID[0]));
                        try {


                            // Drops the trailing comma; unchecking everything leaves the builder
                            // empty, clears the text, and an empty ID array has already been
                            // reported.
                            if (builder.length() > 0) {
                                itemValueField.setText(builder.toString().substring(0, builder.length() - 1));
                            } else {
                                itemValueField.setText("");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // OK only clears handled and closes the dialog, since each toggle has already
                // reported the selection.
                actionbuilder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        handled = false;
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = actionbuilder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnCancelListener(this);
                dialog.show();
            }
        }

    }

    /**
     * Runs on any cancel of either dialog, including the explicit cancel after a single-choice
     * pick.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        handled = false;
    }
}
