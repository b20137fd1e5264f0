/*
 * Builds one questionnaire row: a name label, then one answer cell for each optional value of the
 * first QuestionProperties, with the kind of widget chosen by that question's type (text, number,
 * choice, date, checkbox or ranking spinner). Each cell's listener sends its new value to
 * onValueChanged, which passes the value, this view and the cell's column position to the listener
 * given at construction. setValue and setValues write stored answers back into the cells by
 * position, using internalViews, whose order matches the order in which the cells were created.
 * For choice questions, all the cells together form one answer, which is reported at position 0 as
 * an array of option IDs.
 */
package ralmetix.Questionnaires.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionProperties;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.AnswerValidationResult;
import ralmetix.Questionnaires.model.OptionalAnswer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class SectionItemMultipleAnswersView extends LinearLayout implements ISectionItemMultipleValuesView{
    private String itemName = "";
    private TextView itemNameField;
    private TableRow itemValuesGroup;
    /**
     * Receives every change made in any cell; when it is null, changes are dropped.
     */
    private IOnItemValueSelectedListener itemValueSelectedListener;
    /**
     * Element 0 decides the cell count and the widget type while building the row. The cells' own
     * index (counter or position) picks dialog titles, validation rules and the type that setValue
     * switches on.
     */
    private QuestionProperties[] questionProperties;

    /**
     * One entry per cell in creation order, so the list index equals the column position. It holds
     * the bare view for text, number, date and spinner cells, the wrapping LinearLayout for choice
     * cells, and the CheckBox itself for boolean cells.
     */
    private List<View> internalViews;

    public SectionItemMultipleAnswersView(Context context, AttributeSet attrs, final IOnItemValueSelectedListener<?> itemValueSelectedListener, final QuestionProperties[] questionProperties) {
        super(context, attrs);
        // The layout must be inflated before initSectionItemView, because that method looks up
        // itemName and itemValuesContainer in it.
        inflate(context, R.layout.section_item_multiple_values_view, this);
        this.questionProperties = questionProperties;
        initSectionItemView();
        // Callbacks read this field only when an event fires, so setting it after the cells are
        // built is enough for them to reach it.
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    public SectionItemMultipleAnswersView(Context context, final IOnItemValueSelectedListener<?> itemValueSelectedListener, final QuestionProperties[] questionProperties) {
        super(context);
        inflate(context, R.layout.section_item_multiple_values_view, this);
        this.questionProperties = questionProperties;
        initSectionItemView();
        this.itemValueSelectedListener = itemValueSelectedListener;
    }

    private void initSectionItemView() {

        internalViews = new Vector<View>();
        View view = null;
        itemNameField = (TextView) findViewById(R.id.itemName);
        itemValuesGroup = (TableRow) findViewById(R.id.itemValuesContainer);
        // Every cell gets the same weight, so they share the row's spare space equally.
        float layout_weight = Float.valueOf("0.75");
        final int questionsCount = questionProperties[0].getOptionalValues().length;

        // The name column takes a third of the row and the rest is split evenly: for a 900-px row
        // and 3 cells, (900 - 300) / 3 = 200 px per cell.
        int width = (itemValuesGroup.getWidth() - itemValuesGroup.getWidth()/3)/questionsCount;

        findViewById(R.id.itemName).getLayoutParams().width = itemValuesGroup.getWidth()/3; // 1/3 of total width

        for (int i = 0; i < questionsCount; i++) {
            // Captured by the anonymous listeners so that each one reports its own column.
            final int counter = i; //counter that can be used in handlers
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(width, LayoutParams.WRAP_CONTENT, layout_weight);

            view=null;

            // Every cell in the row takes its widget type from question 0, not from its own index.
            switch(questionProperties[0].getQuestionType()){
                case QType.TEXT:
                    // A plain TextView is shown rather than an editable field: text comes in
                    // through the dialog opened on click, and the watcher reports every change as
                    // a String.
                    final TextView plainEditText = new TextView(getContext());
                    plainEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            onValueChanged(s.toString(), counter);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // The dialog writes into plainEditText, and that change fires the watcher
                    // above, which then reports the value.
                    plainEditText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DisplayablesHelper.showEditTextDialog(getContext(),
                                    /*Title*/questionProperties[counter].getQuestionName(),
                                    /*Prompt*/"",
                                    /*Input text box*/plainEditText,
                                    /*Input type*/ InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                            );
                        }
                    });

                    view = plainEditText;
                    internalViews.add(view);
                    break;
                case QType.NUMBER:
                    final TextView numericEditText = new TextView(getContext());
                    numericEditText.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
                    // Each change is validated against this column's question. Only valid text is
                    // parsed as a Double and reported; invalid text shows a toast and reports
                    // nothing. Exceptions from validation or parsing are printed and nothing is
                    // reported.
                    numericEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                AnswerValidationResult validationResult = QnAManager.validateAnswer(getContext(), s.toString(), questionProperties[counter].getQuestion());
                                if (validationResult.isValid()) {
                                    onValueChanged(Double.valueOf(s.toString()), counter);
                                } else {
                                    Toast.makeText(getContext(), validationResult.getErrorMessage(), Toast.LENGTH_LONG)
                                            .show();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    numericEditText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DisplayablesHelper.showEditTextDialog(getContext(),
                                /*Title*/questionProperties[counter].getQuestionName(),
                                /*Prompt*/"",
                                /*Input text box*/numericEditText,
                                /*Input type*/ InputType.TYPE_CLASS_NUMBER
                            );
                        }
                    } );

                    view = numericEditText;
                    internalViews.add(view);
                    break;

                case QType.MULTIPLE:
                {
                    LinearLayout.LayoutParams nestedLayoutParamsRadio = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                    // Each radio button sits in its own LinearLayout rather than in a RadioGroup,
                    // so the click handler below has to clear the other options itself.
                    if (!questionProperties[0].getAcceptsMultiple()) { //single option
                        LinearLayout layoutRadio= new LinearLayout(getContext());
                        layoutRadio.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                        final RadioButton radio = new RadioButton(getContext());
                        // The option ID is kept in the tag; the click handlers report it, and
                        // setValue matches against it.
                        radio.setTag(questionProperties[0].getOptionalValues()[counter].getID()); //Store the Optional answer ID
                        layoutRadio.addView(radio, nestedLayoutParamsRadio);

                        //handle multiple choice event
                        radio.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                final List<UUID> optionanAns = new ArrayList<UUID>();

                                // Reads this cell's radio back from internalViews; the radio is
                                // child 0 of its wrapper layout.
                                LinearLayout linearLayout = (LinearLayout) SectionItemMultipleAnswersView.this.internalViews.get(counter);
                                RadioButton radio = (RadioButton) linearLayout.getChildAt(0); //0 is the index of the RadioButton at current index

                                radio.setChecked(true);
                                optionanAns.add((UUID)radio.getTag());

                                //un-check all the other options/answers
                                for (int i = 0; i < SectionItemMultipleAnswersView.this.internalViews.size(); i++) {
                                    if (i != counter) {
                                        linearLayout = (LinearLayout) SectionItemMultipleAnswersView.this.internalViews.get(i);
                                        RadioButton radioOther = (RadioButton) linearLayout.getChildAt(0); //0 is the index of the RadioButton at current index
                                        if (radioOther != null) {
                                            radioOther.setChecked(false);
                                        }
                                    }
                                }


                                // The whole row is one answer, so a one-element ID array is
                                // reported at position 0 whichever column was clicked.
                                onValueChanged(optionanAns.toArray(new UUID[0]), 0);
                            }
                        });

                        view = layoutRadio;
                        internalViews.add(view);
                    } else{// multi option
                        LinearLayout layoutRadio= new LinearLayout(getContext());
                        layoutRadio.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                        final CheckBox check = new CheckBox(getContext());
                        check.setTag(questionProperties[0].getOptionalValues()[counter].getID()); //Store the Optional answer ID
                        layoutRadio.addView(check, nestedLayoutParamsRadio);

                        //handle multiple choice event
                        check.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final List<UUID> optionanAns = new ArrayList<UUID>();

                                //Collect all the values that are checked
                                LinearLayout linearLayout = (LinearLayout) SectionItemMultipleAnswersView.this.internalViews.get(counter);
                                CheckBox childAt = (CheckBox) linearLayout.getChildAt(0); //0 is the index of the CheckBox at current index

                                CheckBox ch;
                                // Gathers the IDs of all checked boxes in column order. If columns
                                // 0 and 2 are checked, [id0, id2] is reported; if none are
                                // checked, an empty array is reported.
                                for (int i = 0; i < SectionItemMultipleAnswersView.this.internalViews.size(); i++) {
                                    linearLayout = (LinearLayout) SectionItemMultipleAnswersView.this.internalViews.get(i);
                                    ch = (CheckBox) linearLayout.getChildAt(0); //0 is the index of the CheckBox at current index
                                    if (ch!=null && ch.isChecked()) {
                                        optionanAns.add((UUID) ch.getTag());
                                    }
                                }

                                onValueChanged(optionanAns.toArray(new UUID[0]), 0); // counter 0 as the value is stored on position 0 for multiple answers
                            }
                        });

                        view = layoutRadio;
                        internalViews.add(view);
                    }
                }
                break;

                case QType.DATE:
                    final TextView dateEditText = new TextView(getContext());
                    // Same dd/MM/yyyy pattern that setValue uses to fill DATE cells, so the text
                    // it writes can be parsed back here.
                    final SimpleDateFormat dateParser = new SimpleDateFormat("dd/MM/yyyy");

                    dateEditText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Date date = null;
                            try {
                                // Empty or unparseable text leaves date null, and the picker then
                                // opens at the current date.
                                date = dateParser.parse(dateEditText.getText().toString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                            DisplayablesHelper.showEditDateDialog(SectionItemMultipleAnswersView.this.getContext(), date==null? new Date(): date, dateEditText, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // Calendar.set keeps the current time of day, and the picker's
                                    // zero-based month matches Calendar's months. The reported
                                    // value is a Date.
                                    Calendar c = Calendar.getInstance();
                                    c.set(year, monthOfYear, dayOfMonth);
                                    onValueChanged(c.getTime(), counter);
                                }
                            });
                        }
                    });

                    // A long click on a non-empty date asks for confirmation; answering yes clears
                    // the text and reports null for this column.
                    dateEditText.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            boolean result = false;
                            try{
                                String dateValue = dateEditText.getText().toString();
                                if (dateValue != null && !dateValue.equalsIgnoreCase("")) {
                                    DisplayablesHelper.createConfirmationDialogYesNo(getContext(),
                                            getContext().getString(R.string.DIALOG_DELETE_DATE_TITLE),
                                            getContext().getString(R.string.DIALOG_DELETE_DATE_PROMPT),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    dateEditText.setText("");
                                                    onValueChanged(null, counter);
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }
                                // The long click is consumed even when the text is empty, so no
                                // normal click follows it; false is returned only if showing the
                                // dialog throws.
                                result = true;
                            }catch(Exception ex){ex.printStackTrace();}

                            return result;
                        }
                    });

                    view = dateEditText;
                    internalViews.add(view);
                    break;

                case QType.BOOLEAN:
                    // The checkbox is wrapped only so it can be centred. internalViews stores the
                    // CheckBox itself, so setValue can cast the entry directly.
                    LinearLayout layout1 = new LinearLayout(getContext());
                    LinearLayout.LayoutParams nestedLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layout1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                    CheckBox chkBox = new CheckBox(getContext());
                    // This listener also fires when setValue changes the state in code, so
                    // restored values are reported back through onValueChanged as well.
                    chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            onValueChanged(isChecked, counter);
                        }
                    });
                    layout1.addView(chkBox, nestedLayoutParams);

                    view = layout1;
                    internalViews.add(chkBox);
                    break;

                case QType.TOP_3:
                case QType.TOP_5:
                case QType.TOP_N:
                    Spinner spinner = new Spinner(getContext());

                    // Entry 0 is a "..." placeholder, followed by the ranks 1 to topN: for topN 3
                    // the items are "...", "1", "2" and "3".
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.dropdownitemlayout);
                    adapter.add("...");
                    // The rank count is read from the properties at this cell's index, not from
                    // question 0.
                    for (int j = 1; j <= questionProperties[i].getTopN(); j++) {
                        adapter.add(String.valueOf(j));
                    }
                    spinner.setAdapter(adapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> spinner, View v, int position, long id) {
                            // The placeholder at index 0 reports null; any other position reports
                            // its rank string, such as "2".
                            if (position != 0) {
                                onValueChanged(spinner.getItemAtPosition(position), counter);
                            }else{
                                onValueChanged(null, counter);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            onValueChanged(null, counter);
                        }
                    });

                    view = spinner;
                    internalViews.add(view);
                    break;
            }

            // The per-cell params give each view the computed width and shared weight before it is
            // appended to the row in column order.
            if(view !=null){
                view.setLayoutParams(layoutParams);
                itemValuesGroup.addView(view);
            }
        }
    }

    public String getItemName() {
        return itemName;
    }

    @Override
    public void setItemName(String itemName) {
        this.itemName = itemName;
        // A null name is stored as given but shown as empty text.
        itemNameField.setText(itemName==null?"":itemName);
    }

    @Override
    public void setValue(final Object value,final int position){
        // Positions outside the built cells are ignored silently.
        if(position<0 || position>=internalViews.size())
            return;

        // The type comes from the question at this position, while the cells were built from
        // question 0's type.
        switch(this.questionProperties[position].getQuestionType()){
            case QType.TEXT:
                final TextView plainEditText = (TextView) internalViews.get(position);
                if(plainEditText!=null){
                    if(value!=null){
                        plainEditText.setText(String.valueOf(value));
                    } else{
                        plainEditText.setText(String.valueOf(""));
                    }

                }
                break;
            case QType.NUMBER:
                final TextView numericEditText = (TextView) internalViews.get(position);
                if (numericEditText != null) {
                    if (value != null) {
                        // The value must be a Double and is shown truncated: 3.7 becomes "3".
                        // setText fires the cell's watcher, so the text is validated again and
                        // reported.
                        numericEditText.setText(String.valueOf(((Double)value).intValue()));
                    } else {
                        numericEditText.setText(String.valueOf(""));
                    }
                }
                break;
            case QType.MULTIPLE:
                // The value must be a UUID array; a null or empty array leaves every box as it is.
                UUID[] answers = (UUID[])value;
                //We use the Optional answer ID to check the correct items
                if(answers!= null && answers.length>0){
                    // For each option ID found in answers, only the radio whose tag matches is
                    // checked and all the others are cleared. If several IDs match, the last one
                    // matched, in option order, stays checked.
                    if (!this.questionProperties[0].getAcceptsMultiple()) { //Single
                        for (OptionalAnswer ans : this.questionProperties[0].getOptionalValues()) {
                            for (UUID answerID : answers) {
                                //Set the check state
                                if (answers != null && ans.getID().equals(answerID)) {
                                    for (int i = 0; i < this.internalViews.size();i++) {
                                        LinearLayout linear = (LinearLayout) this.internalViews.get(i);
                                        RadioButton answ = (RadioButton) linear.getChildAt(0);
                                        if (answ!=null && ((UUID)answ.getTag()).equals(answerID)) {
                                            answ.setChecked(true);
                                        } else {
                                            answ.setChecked(false);
                                        }

                                    }
                                }
                            }
                        }
                    }else{ //Multiple
                        // Boxes that match are checked, but none is ever cleared here, so boxes
                        // that are already checked stay checked.
                        for (OptionalAnswer ans : this.questionProperties[position].getOptionalValues()) {
                            for (UUID answerID : answers) {
                                //Set the check state
                                if (answers != null && ans.getID().equals(answerID)) {
                                    for (int i = 0; i < this.internalViews.size(); i++) {
                                        LinearLayout linear = (LinearLayout) this.internalViews.get(i);
                                        CheckBox answ = (CheckBox) linear.getChildAt(0);
                                        if (answ!=null && ((UUID)answ.getTag()).equals(answerID)) {
                                            answ.setChecked(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case QType.DATE:
            case QType.TIME:
                SimpleDateFormat dateFormatter;
                // Type 52 shows a time as HH:mm, and 50 shows day/month/year. The value must be a
                // Date, or a Number of epoch milliseconds, which SimpleDateFormat.format also
                // accepts.
                if (this.questionProperties[position].getQuestionType() == QType.TIME)
                    dateFormatter = new SimpleDateFormat("HH:mm");
                else
                    dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

                // The date cell has no TextWatcher, so restoring a date does not report a change.
                final TextView dateEditText = (TextView) internalViews.get(position);
                if (dateEditText != null) {
                    if (value != null) {
                        dateEditText.setText(dateFormatter.format(value));
                    } else {
                        dateEditText.setText("");
                    }
                }
                break;

            case QType.BOOLEAN:
                // A null value clears the box. A cast failure, such as a non-Boolean value, is
                // ignored silently.
                try {
                    CheckBox chkBox = (CheckBox) internalViews.get(position);
                    if(chkBox!=null){
                        if(value!=null){
                            chkBox.setChecked((Boolean)value);
                        }
                        else{
                            chkBox.setChecked(false);
                        }
                    }
                } catch (Exception e) {
                }
                break;

            case QType.TOP_3:
            case QType.TOP_5:
            case QType.TOP_N:
                Spinner spinner = (Spinner) internalViews.get(position);
                if(value!=null){
                    String stringValue;
                    // A String is matched as it is; any other value must be a Double and is
                    // truncated first, so 2.0 becomes "2" and selects index 2.
                    if (value instanceof String) {
                        stringValue = (String)value;
                    } else{
                        stringValue = String.valueOf(((Double)value).intValue());
                    }

                    // The case-insensitive match scans every item and selects each one that
                    // matches, so the last match wins. A value with no match leaves the selection
                    // unchanged.
                    for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                        if (stringValue.equalsIgnoreCase((String) spinner.getAdapter().getItem(i))) {
                            spinner.setSelection(i);
                        }
                    }
                } else{
                    // A null value selects the "..." placeholder, which the listener reports as
                    // null.
                    spinner.setSelection(0);
                }
                break;
        }
    }

    @Override
    public void setValues(Object[] values){
        // Element i goes to column i; elements beyond the built cells are dropped by setValue's
        // range check.
        for(int i=0; i<values.length; i++){
            setValue(values[i], i);
        }
    }

    @Override
    public void onValueChanged(Object value, int position) {
        // Without a listener, a change is discarded.
        if (itemValueSelectedListener != null) {
            itemValueSelectedListener.onItemValueSelected(value, this, position);
        }
    }
}
