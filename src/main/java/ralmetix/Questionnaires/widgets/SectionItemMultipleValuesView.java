/*
 * Builds one table row of a questionnaire section: a label with the item name, then one input
 * widget per question, chosen by question type. Each widget opens a dialog or picker and reports
 * edits through onValueChanged to the listener. When
 * ScreenSectionMultipleQuestions.hasLastMeasurement is set, read-only columns with earlier values
 * from matchingItems are inserted before each input, after each input, or after all inputs, as the
 * "last_measurement_spot" preference says. Those extra columns share internalViews with the
 * inputs, so view positions and question indexes differ; getSkippedColumnsOf and setValues convert
 * between the two. Promotion entries in matchingItems add an icon and an info dialog to the name
 * label.
 */
package ralmetix.Questionnaires.widgets;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.lang.TimeDuration;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Questionnaires.QType;
import ralmetix.Questionnaires.QnAManager;
import ralmetix.Questionnaires.QuestionPropertiesWithID;
import ralmetix.Questionnaires.QuestionnaireHelper;
import ralmetix.Questionnaires.R;
import ralmetix.Questionnaires.model.AnswerValidationResult;
import ralmetix.Questionnaires.model.MerchandizingInfo;
import ralmetix.Questionnaires.model.OptionalAnswer;
import ralmetix.Questionnaires.ui.ScreenSectionMultipleQuestions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.lang3.time.DateUtils;

public class SectionItemMultipleValuesView extends LinearLayout
		implements ISectionItemMultipleValuesView {

	/**
	 * Receives every reported edit. It is assigned only after initSectionItemView returns, and
	 * onValueChanged dereferences it, so nothing during the build may reach onValueChanged.
	 */
	private IOnItemValueSelectedListener itemValueSelectedListener;
	private TextView itemNameField;
	/**
	 * Holds views in column order: the input widgets (the CheckBox itself for BOOLEAN questions,
	 * not its wrapper) and the last-measurement TextViews alike. An index here is therefore a view
	 * position, not a question index. Question types outside the switch add no entry.
	 */
	private List<View> internalViews;
	private TableRow itemValuesGroup;
	/**
	 * Has one entry per question, indexed by question index. Its length sets the number of input
	 * columns and their width.
	 */
	private QuestionPropertiesWithID[] questionProperties;
	/**
	 * Holds the promotion and last-measurement entries for this item. The first two constructors
	 * leave it null, so their rows show neither.
	 */
	private MerchandizingInfo[] matchingItems;
	/**
	 * Lists the question IDs that get a last-measurement column even when no earlier value is
	 * stored. Only these IDs raise skippedColumnsCount and extraColumn, so only they shift view
	 * positions.
	 */
	private List<UUID> qTitleIDs;

	/**
	 * These match the values of the "last_measurement_spot" preference: the earlier value goes
	 * before each input, after each input, or all together after the last input.
	 */
	public static final int COLUMN_LEFT = 0;
	public static final int COLUMN_RIGHT = 1;
	public static final int COLUMN_END = 2;

	/**
	 * Stays -1 until initSectionItemView reads the preference.
	 */
	private int showColumnsPosition = -1;
	/**
	 * Counts, during the build, the last-measurement columns already placed. Adding it to the
	 * question index gives each input's view position.
	 */
	private int skippedColumnsCount = 0;

	private String itemName = "";

	/**
	 * These are base sizes passed to QuestionnaireHelper.getDimensionBasedOnScreen for the
	 * promotion icon. The opacities are BitmapDrawable alpha values on the 0 to 255 scale.
	 */
	private static final int DIMENSION_ICON_BACKGROUND = 70;
	private static final int DIMENSION_ICON_RIGHT = 50;
	private static final int OPACITY_YELLOW_ICON = 100;
	private static final int OPACITY_RED_ICON = 50;

	public SectionItemMultipleValuesView(Context context,
			AttributeSet attrs, IOnItemValueSelectedListener<?> itemValueSelectedListener,
			QuestionPropertiesWithID[] questionProperties) {
		// inflate attaches the layout to this view, so findViewById in initSectionItemView can
		// find the name label and the TableRow.
		super(context, attrs);
		inflate(context, R.layout.section_item_multiple_values_view, this);
		this.questionProperties = questionProperties;
		initSectionItemView();
		this.itemValueSelectedListener = itemValueSelectedListener;
	}

	public SectionItemMultipleValuesView(Context context,
			IOnItemValueSelectedListener<?> itemValueSelectedListener,
			QuestionPropertiesWithID[] questionProperties) {
		super(context);
		inflate(context, R.layout.section_item_multiple_values_view, this);
		this.questionProperties = questionProperties;
		initSectionItemView();
		this.itemValueSelectedListener = itemValueSelectedListener;
	}

	/**
	 * matchingItems and qTitleIDs are assigned before initSectionItemView because the build reads
	 * both to place promotion icons and last-measurement columns.
	 */
	public SectionItemMultipleValuesView(Context context,
			IOnItemValueSelectedListener<?> itemValueSelectedListener,
			QuestionPropertiesWithID[] questionProperties,
			MerchandizingInfo[] matchingItems, List<UUID> qTitleIDs) {
		super(context);

		inflate(context, R.layout.section_item_multiple_values_view, this);
		this.questionProperties = questionProperties;
		this.matchingItems = matchingItems;
		this.qTitleIDs = qTitleIDs;

		initSectionItemView();
		this.itemValueSelectedListener = itemValueSelectedListener;
	}

	/**
	 * Runs once per row. The counter captured by each listener here must agree with the positions
	 * that setValues computes and that getSkippedColumnsOf undoes.
	 */
	private void initSectionItemView() {
		internalViews = new Vector<View>();
		itemNameField = (TextView) findViewById(R.id.itemName);

		showColumnsPosition = PreferenceHelper.getPreferenceIntegerValue(
				getContext(), "last_measurement_spot");
		skippedColumnsCount = 0;

		itemValuesGroup = (TableRow) findViewById(R.id.itemValuesContainer);

		float layout_weight = 0.75f;

		int questionsCount = questionProperties.length;

		// Each promotion entry restyles the name label in turn, so a later entry that sets an icon
		// or a click listener replaces an earlier one. Any exception is printed and the row is
		// still built.
		try {
			if (matchingItems != null) {
				for (MerchandizingInfo mItem : matchingItems) {
					if (mItem.getType() == MerchandizingInfo.TYPE_VALUE_PROMOTION) {
						setItemNameFieldProperties(mItem.getLabel(),
								mItem.getValue(), mItem.getStartDate(),
								mItem.getEndDate(), mItem.getNoticeDays());
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The label takes one third of the row width and the questions share the other two thirds
		// in integer division. For example, a 900-pixel row with 3 questions gives a 300-pixel
		// label and 200-pixel columns. With an empty questionProperties array the division throws
		// ArithmeticException.
		final int width = (itemValuesGroup.getWidth() - itemValuesGroup
				.getWidth() / 3)
				/ questionsCount;
		findViewById(R.id.itemName).getLayoutParams().width = itemValuesGroup
				.getWidth() / 3;

		for (int i = 0; i < questionsCount; i++) {

			// With left placement the earlier value sits before the input, so the count is raised
			// before counter is taken and this input lands one position further right.
			if (ScreenSectionMultipleQuestions.hasLastMeasurement
					&& showColumnsPosition == COLUMN_LEFT
					&& containsID(questionProperties[i].getID())) {
				skippedColumnsCount++;
			}

			if (ScreenSectionMultipleQuestions.hasLastMeasurement
					&& showColumnsPosition == COLUMN_LEFT) {
				showLastMeasurementAfterEachColumn(matchingItems, width,
						layout_weight, questionProperties[i].getID(),
						questionProperties[i].getQuestionType());
			}

			// This is the view position of the input, captured by every listener below. Example
			// with left placement and questions 0 and 1 both in qTitleIDs: earlier values occupy 0
			// and 2, so question 0 gets counter 1 and question 1 gets counter 3.
			final int counter = i + skippedColumnsCount;
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
					width, LayoutParams.WRAP_CONTENT, layout_weight);

			View v = null;
			switch (questionProperties[i].getQuestionType()) {
			case QType.TEXT:
				final TextView plainEditText = new TextView(getContext());

				plainEditText
						.setBackgroundResource(android.R.drawable.edit_text);
				// Input type none keeps the box from being typed into directly; text is entered
				// through the dialog opened on click.
				plainEditText.setInputType(InputType.TYPE_NULL);
				plainEditText.setTextColor(Color.parseColor("#555555"));

				// This fires on any setText, so values loaded through setValue are reported to the
				// listener as well as user edits.
				plainEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						onValueChanged(s.toString(), counter);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				plainEditText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog title comes from the question index, counter minus the
						// skipped columns before it. The TextView itself is passed to the helper
						// as the edit target.
						DisplayablesHelper.showEditTextDialog(getContext(),
								questionProperties[counter
										- getSkippedColumnsOf(counter)]
										.getQuestionName(), "", plainEditText,
								InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					}
				});
				v = plainEditText;
				internalViews.add(v);
				break;

			case QType.NUMBER:

				final TextView numericEditText = new TextView(getContext());
				numericEditText
						.setBackgroundResource(android.R.drawable.edit_text);
				numericEditText.setInputType(InputType.TYPE_NULL);
				numericEditText.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				numericEditText.setTextColor(Color.parseColor("#555555"));

				numericEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Each change is validated against the question. Text that passes is
						// parsed to Double, and text that passes but does not parse is reported as
						// null. Exceptions thrown by the listener are swallowed.
						AnswerValidationResult validationResult = QnAManager
								.validateAnswer(getContext(), s.toString(),
										questionProperties[counter - getSkippedColumnsOf(counter)]
												.getQuestion());

						if (validationResult.isValid()) {
							Double val = null;
							try {
								val = Double.valueOf(s.toString());
							} catch (Exception e) {
								val = null;
							}

							try {
								onValueChanged(val, counter);
							} catch (Exception e) {
							}
						} else {
							// Clearing the text re-enters this watcher with an empty string before
							// the toast is shown.
							numericEditText.setText("");
							Toast.makeText(getContext(),
									validationResult.getErrorMessage(),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				numericEditText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DisplayablesHelper.showEditTextDialog(getContext(),
								questionProperties[counter
										- getSkippedColumnsOf(counter)]
										.getQuestionName(), "", numericEditText,
								InputType.TYPE_CLASS_NUMBER
										| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
				});
				v = numericEditText;
				internalViews.add(v);
				break;

			case QType.MULTIPLE:

				// For multi-select, itemsArray and itemsString are built in the same option order.
				// Index k of the dialog's checked list therefore maps to option k's ID and title.
				if (questionProperties[i].getAcceptsMultiple()) {
					final List<UUID> itemsArray = new ArrayList<UUID>();
					OptionalAnswer[] optionalValues = questionProperties[i]
							.getOptionalValues();
					for (OptionalAnswer answer : optionalValues) {
						itemsArray.add(answer.getID());
					}

					final List<String> itemsString = new ArrayList<String>();
					OptionalAnswer[] optionalValuesForTitles = questionProperties[i]
							.getOptionalValues();
					for (OptionalAnswer answer : optionalValuesForTitles) {
						itemsString.add(answer.getTitle());
					}

					final TextView plaiText = new TextView(getContext());
					plaiText.setTextColor(getResources().getColor(R.color.black));

					plaiText.setSingleLine(false);
					plaiText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag holds the UUID array of the current selection. It is matched
							// to options by ID, so options are preselected even though the text
							// holds only titles. A null tag leaves everything unchecked.
							final UUID[] answers = (UUID[]) plaiText.getTag();
							UUID[] items = itemsArray.toArray(new UUID[0]);
							final boolean[] selected = new boolean[itemsArray
									.size()];
							if (answers != null) {
								for (int i = 0; i < items.length; i++) {
									for (int k = 0; k < answers.length; k++) {
										if (items[i].equals(answers[k])) {
											selected[i] = true;
										}
									}
								}
							}

							AlertDialog.Builder actionbuilder = new AlertDialog.Builder(
									getContext());
							actionbuilder
									.setTitle(questionProperties[counter - getSkippedColumnsOf(counter)]
											.getQuestionName());
							actionbuilder
									.setMultiChoiceItems(itemsString
											.toArray(new String[0]),
											selected,
											new DialogInterface.OnMultiChoiceClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which,
														boolean isChecked) {
													// Each tick rebuilds the whole selection from the
													// flags, updates the tag and reports at once, so OK
													// only closes the dialog. For example, checking
													// options 0 and 2, titled A and C, gives the tag
													// [id0, id2] and the text "A,C" once the trailing
													// comma is cut.
													StringBuilder builder = new StringBuilder();
													List<UUID> selectedUUIDs = new ArrayList<UUID>();
													selected[which] = isChecked;

													for (int i = 0; i < selected.length; i++) {
														boolean checked = selected[i];
														if (checked) {
															builder.append(questionProperties[counter - getSkippedColumnsOf(counter)]
																	.getOptionalValues()[i]
																	.getTitle());
															builder.append(",");
															selectedUUIDs
																	.add(questionProperties[counter - getSkippedColumnsOf(counter)]
																			.getOptionalValues()[i]
																			.getID());
														}
													}
													plaiText.setTag(selectedUUIDs
															.toArray(new UUID[0]));
													onValueChanged(
															selectedUUIDs
																	.toArray(new UUID[0]),
															counter);
													try {
														if (builder.length() > 0) {
															plaiText.setText(builder
																	.toString()
																	.substring(
																			0,
																			builder.length() - 1));
														} else {
															plaiText.setText("");
														}
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}
											});
							actionbuilder.setPositiveButton(
									android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});

							actionbuilder.create().show();
						}
					});
					v = plaiText;
					internalViews.add(v);
				} else {
					final List<String> itemsArray = new ArrayList<String>();
					OptionalAnswer[] optionalValues = questionProperties[i]
							.getOptionalValues();
					for (OptionalAnswer answer : optionalValues) {
						itemsArray.add(answer.getTitle());
					}

					final TextView plaiText = new TextView(getContext());
					plaiText.setTextColor(getResources().getColor(R.color.black));
					plaiText.setSingleLine(false);
					plaiText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							final String[] items = itemsArray.toArray(new String[0]);
							// Preselects the option whose title matches the shown text, ignoring
							// case. With no match, or with empty text, option 0 is highlighted.
							int selected = 0;
							for (int i = 0; i < items.length; i++) {
								if (items[i].equalsIgnoreCase(plaiText
										.getText().toString())) {
									selected = i;
								}
							}

							AlertDialog.Builder actionbuilder = new AlertDialog.Builder(
									getContext());
							actionbuilder.setTitle(questionProperties[counter - getSkippedColumnsOf(counter)]
									.getQuestionName());
							actionbuilder
									.setSingleChoiceItems(
											items,
											selected,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int item) {
													try {
														// Reports a one-element UUID array, the same shape
														// the multi-select path produces, then closes the
														// dialog.
														List<UUID> selectedUUIDs = new ArrayList<UUID>();
														selectedUUIDs
																.add(questionProperties[counter - getSkippedColumnsOf(counter)]
																		.getOptionalValues()[item]
																		.getID());

														onValueChanged(
																selectedUUIDs
																		.toArray(new UUID[0]),
																counter);
														plaiText.setText(items[item]);
														dialog.cancel();
														dialog.dismiss();
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}
											});

							actionbuilder.create().show();

						}
					});

					v = plaiText;
					internalViews.add(v);
				}

				break;

			case QType.DATE:
				final TextView dateEditText = new TextView(getContext());

				dateEditText
						.setBackgroundResource(android.R.drawable.edit_text);
				// This pattern is the one setValue writes for DATE, so a loaded date parses back.
				// Empty or unparsable text falls back to now.
				final SimpleDateFormat dateParser = new SimpleDateFormat(
						"dd/MM/yyyy");
				dateEditText
						.setTextColor(getResources().getColor(android.R.color.black));

				dateEditText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Date date = null;

						try {
							date = dateParser.parse(dateEditText.getText()
									.toString());
						} catch (ParseException e) {
							e.printStackTrace();
						}

						DisplayablesHelper.showEditDateDialog(getContext(),
								(date == null ? new Date() : date),
								dateEditText,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										// The Calendar starts at now and only year, month and day
										// are set, so the hour, minute and seconds of the moment
										// of picking stay in the reported date.
										Calendar c = Calendar.getInstance();
										c.set(year, monthOfYear, dayOfMonth);

										onValueChanged(c.getTime(), counter);
									}
								});
					}
				});

				dateEditText.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// On a non-empty date, a long press asks for confirmation, then clears the
						// text and reports null. The method returns true and consumes the press
						// whether or not a date was shown, and returns false only if building the
						// dialog throws.
						boolean result = false;
						try {
							String dateValue = dateEditText.getText().toString();

							if (dateValue != null
									&& !dateValue.equalsIgnoreCase("")) {
								DisplayablesHelper
										.createConfirmationDialogYesNo(
												getContext(),
												getContext()
														.getString(
																R.string.DIALOG_DELETE_DATE_TITLE),
												getContext()
														.getString(
																R.string.DIALOG_DELETE_DATE_PROMPT),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														dateEditText
																.setText("");
														onValueChanged(null,
																counter);
													}
												},
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).show();
							}
							result = true;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return result;
					}
				});

				v = dateEditText;
				internalViews.add(v);
				break;

			case QType.DATE_TIME:
				// One Calendar per DATE_TIME field is kept across edits. Fields the pickers never
				// set, such as seconds and milliseconds, stay as they were when the row was built.
				final Calendar c = Calendar.getInstance();
				final TextView dateTimeEditText = new TextView(getContext());

				dateTimeEditText
						.setBackgroundResource(android.R.drawable.edit_text);
				final SimpleDateFormat dateTimeParser = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				dateTimeEditText.setTextColor(getResources().getColor(android.R.color.black));

				dateTimeEditText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Date date = null;

						try {
							date = dateTimeParser.parse(dateTimeEditText
									.getText().toString());
						} catch (ParseException e) {
							e.printStackTrace();
						}

						DisplayablesHelper.showDatePickerDialog(getContext(),
								date == null ? new Date() : date,
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {

										// The date is reported at once with the previously held
										// hour and minute, then reported again when a time is
										// picked. If the time dialog is dismissed, the text keeps
										// its old value while the listener already holds the new
										// date.
										c.set(year, monthOfYear, dayOfMonth);
										onValueChanged(c.getTime(), counter);

										// after the date, ask for the time
										DisplayablesHelper
												.showTimePickerDialog(
														getContext(),
														c.getTime(),
														new TimePickerDialog.OnTimeSetListener() {
															@Override
															public void onTimeSet(
																	TimePicker view,
																	int hourOfDay,
																	int minute) {
																c.set(
																		Calendar.HOUR_OF_DAY,
																		hourOfDay);
																c.set(
																		Calendar.MINUTE,
																		minute);

																dateTimeEditText
																		.setText(dateTimeParser
																				.format(c
																						.getTime()));

																onValueChanged(
																		c.getTime(),
																		counter);
															}
														});
									}
								});

					}
				});

				dateTimeEditText
						.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								boolean result = false;
								try {
									String dateValue = dateTimeEditText
											.getText().toString();

									if (dateValue != null
											&& !dateValue.equalsIgnoreCase("")) {
										DisplayablesHelper
												.createConfirmationDialogYesNo(
														getContext(),
														getContext()
																.getString(
																		R.string.DIALOG_DELETE_DATE_TITLE),
														getContext()
																.getString(
																		R.string.DIALOG_DELETE_DATE_PROMPT),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
																dateTimeEditText
																		.setText("");
																onValueChanged(
																		null,
																		counter);
															}
														},
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).show();
									}
									result = true;
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								return result;
							}
						});

				v = dateTimeEditText;
				internalViews.add(v);
				break;

			case QType.TIME:
				final TextView timeEditText = new TextView(getContext());
				timeEditText
						.setBackgroundResource(android.R.drawable.edit_text);
				final SimpleDateFormat timeParser = new SimpleDateFormat(
						"HH:mm");
				timeEditText
						.setTextColor(getResources().getColor(android.R.color.black));

				timeEditText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Date date = null;
						try {
							date = timeParser.parse(timeEditText.getText()
									.toString());
						} catch (ParseException e) {
							e.printStackTrace();
						}

						DisplayablesHelper.showTimePickerDialog(getContext(),
								date == null ? new Date() : date,
								new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker view,
											int hourOfDay, int minute) {
										Calendar c = Calendar.getInstance();
										// Only hour and minute carry meaning: the date fields are
										// set to year 0, month 0 and day 0, and seconds stay from
										// now.
										c.set(0, 0, 0, hourOfDay, minute);

										timeEditText.setText(timeParser.format(c
												.getTime()));
										onValueChanged(c.getTime(), counter);
									}
								});
					}
				});
				v = timeEditText;
				internalViews.add(v);
				break;

			case QType.BOOLEAN:
				LinearLayout layout1 = new LinearLayout(getContext());

				LinearLayout.LayoutParams nestedLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				layout1.setGravity(Gravity.CENTER);

				CheckBox chkBox = new CheckBox(getContext());
				chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						onValueChanged(isChecked, counter);
					}
				});
				layout1.addView(chkBox, nestedLayoutParams);

				v = layout1;
				// The CheckBox, not its centering wrapper, is stored so setValue can cast it. Its
				// setChecked there fires this listener whenever the state changes.
				internalViews.add(chkBox);
				break;

			case QType.TOP_3:
			case QType.TOP_5:
			case QType.TOP_N:
				Spinner spinner = new Spinner(getContext());
				ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(
						getContext(), R.layout.dropdownitemlayout);
				// Adds entries 0 to topN inclusive, so each index equals its value; topN 3 gives
				// 0, 1, 2, 3.
				for (int j = 0; j <= questionProperties[i].getTopN(); j++) {
					adapter.add(j);
				}

				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> spinner, View v,
							int position, long id) {
						// Index 0 stands for no rank and is not reported. Any other index is
						// reported as the rank itself.
						if (position != 0) {
							onValueChanged(position, counter);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> spinner) {
						onValueChanged(null, counter);
					}
				});

				v = spinner;
				internalViews.add(v);
				break;

			default:
				break;
			}

			// For an unknown type v stays null, so nothing is added to the row.
			if (v != null) {
				v.setLayoutParams(layoutParams);
				itemValuesGroup.addView(v);
			}

			// With right placement the earlier value follows the input, so the count rises only
			// after this input's counter was taken and shifts the next question instead.
			if (ScreenSectionMultipleQuestions.hasLastMeasurement
					&& showColumnsPosition == COLUMN_RIGHT) {
				showLastMeasurementAfterEachColumn(matchingItems, width,
						layout_weight, questionProperties[i].getID(),
						questionProperties[i].getQuestionType());
			}

			if (ScreenSectionMultipleQuestions.hasLastMeasurement
					&& showColumnsPosition == COLUMN_RIGHT
					&& containsID(questionProperties[i].getID())) {
				skippedColumnsCount++;
			}
		}

		// End placement adds its columns after every input, so it shifts no input position and
		// skippedColumnsCount is left alone.
		if (ScreenSectionMultipleQuestions.hasLastMeasurement
				&& showColumnsPosition == COLUMN_END) {
			setLastMeasurementAtTheEnd(matchingItems, width, layout_weight,
					questionProperties);
		}
	}

	/**
	 * Adds one column per question in order. It shows the first last-measurement entry whose
	 * question ID matches, ignoring case, or a blank text column when none matches and the ID is
	 * in qTitleIDs. It walks the questionProperties field, not the questionTypes argument. With no
	 * matchingItems it adds one blank column per qTitleIDs entry instead.
	 */
	private void setLastMeasurementAtTheEnd(MerchandizingInfo[] matchingItems,
			int width, float layout_weight,
			QuestionPropertiesWithID[] questionTypes) {
		if (matchingItems != null && matchingItems.length > 0) {
			for (QuestionPropertiesWithID qProperty : questionProperties) {
				boolean measurementExists = false;

				for (MerchandizingInfo mItem : matchingItems) {
					if (mItem.getType() == MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT
							&& mItem.getQuestionID().toString()
									.equalsIgnoreCase(qProperty.getID().toString())) {
						showLastMeasurement(mItem.getValue(),
								mItem.getStartDate(), width, layout_weight,
								qProperty.getQuestionType());
						measurementExists = true;
						break;
					}
				}

				if (!measurementExists && containsID(qProperty.getID())) {
					showLastMeasurement("", null, width, layout_weight, QType.TEXT);
				}
			}
		} else if (ScreenSectionMultipleQuestions.hasLastMeasurement
				&& qTitleIDs != null) {
			for (int i = 0; i < qTitleIDs.size(); i++) {
				showLastMeasurement("", null, width, layout_weight, QType.TEXT);
			}
		}
	}

	/**
	 * Returns the last type 1 entry in array order for the question, or null if there is none.
	 * A null matchingItems also gives null.
	 */
	private MerchandizingInfo getQuestionLastMeasurement(UUID qID) {
		MerchandizingInfo lastMeasurement = null;
		if (matchingItems == null) {
			return null;
		}
		for (MerchandizingInfo temp : matchingItems) {
			if (temp.getType() == MerchandizingInfo.TYPE_VALUE_LAST_MEASUREMENT
					&& temp.getQuestionID() != null
					&& qID.toString().equalsIgnoreCase(
							temp.getQuestionID().toString())) {
				lastMeasurement = temp;
			}
		}
		return lastMeasurement;
	}

	/**
	 * Adds the stored earlier value's column for one question, or a blank text column when none is
	 * stored but the ID is listed in qTitleIDs; otherwise it adds nothing.
	 */
	private void showLastMeasurementAfterEachColumn(
			MerchandizingInfo[] matchingItems, int width, float layout_weight,
			UUID qID, int questionType) {
		MerchandizingInfo lastMeasurement = getQuestionLastMeasurement(qID);
		if (lastMeasurement != null) {
			showLastMeasurement(lastMeasurement.getValue(),
					lastMeasurement.getStartDate(), width, layout_weight,
					questionType);
		} else if (containsID(qID)) {
			showLastMeasurement("", null, width, layout_weight, QType.TEXT);
		}
	}

	/**
	 * Picks the promotion icon from the two dates and now. It returns false only when a dated
	 * promotion falls outside its window, and true with no icon when either date is missing.
	 * Yellow means the promotion starts within noticeDays and red means it is running. A
	 * "promotion_spot" preference of 0 draws the icon behind the label, any other value to its
	 * right. Example: start two days away with noticeDays 3 gives yellow, with noticeDays 1 gives
	 * false.
	 */
	public boolean setPromoColorAndPlace(Date start, Date end, int noticeDays) {
		boolean mustShowPromo = true;
		if (start != null && end != null) {
			Date now = new Date();

			// For a promotion whose start equals its end, red needs now to fall on the same day
			// as start.
			if (start.compareTo(end) == 0) {

				if (now.before(start)) {
					TimeDuration d = new TimeDuration(
							start.getTime() - now.getTime());
					if (d.getDays() <= noticeDays) {
						if (PreferenceHelper.getPreferenceIntegerValue(
								getContext(), "promotion_spot") == 0) {
							setItemNameToBackgound(R.drawable.promo_yellow,
									OPACITY_YELLOW_ICON, Gravity.CENTER);
						} else {
							setItemNameToRight(R.drawable.promo_yellow);
						}
					} else {
						mustShowPromo = false;
					}
				} else if (DateUtils.isSameDay(now, start)) {

					if (PreferenceHelper.getPreferenceIntegerValue(getContext(),
							"promotion_spot") == 0) {
						setItemNameToBackgound(R.drawable.promo_red,
								OPACITY_RED_ICON, Gravity.CENTER);
					} else {
						setItemNameToRight(R.drawable.promo_red);
					}
				} else {
					mustShowPromo = false;
				}
			} else {
				// For a range promotion the result is yellow before start within the notice days,
				// red from start through end, and hidden afterwards.
				if (now.before(start)) {
					TimeDuration d = new TimeDuration(
							start.getTime() - now.getTime());
					if (d.getDays() <= noticeDays) {
						if (PreferenceHelper.getPreferenceIntegerValue(
								getContext(), "promotion_spot") == 0) {
							setItemNameToBackgound(R.drawable.promo_yellow,
									OPACITY_YELLOW_ICON, Gravity.CENTER);

						} else {
							setItemNameToRight(R.drawable.promo_yellow);
						}
					} else {
						mustShowPromo = false;
					}
				} else {
					// A promotion ending exactly now still counts as running.
					if (now.before(end) || now.compareTo(end) == 0) {
						if (PreferenceHelper.getPreferenceIntegerValue(
								getContext(), "promotion_spot") == 0) {
							setItemNameToBackgound(R.drawable.promo_red,
									OPACITY_RED_ICON, Gravity.CENTER);
						} else {
							setItemNameToRight(R.drawable.promo_red);
						}
					} else {
						mustShowPromo = false;
					}
				}
			}

		}

		return mustShowPromo;
	}

	@SuppressLint("NewApi")
	private void setItemNameFieldProperties(String label, String value,
			Date start, Date end, int noticeDays) {
		// The dialog message is the start and end, each as weekday plus dd/MM/yyyy and left empty
		// when missing, joined by a dash, then a blank line and the value. The click listener is
		// attached only when setPromoColorAndPlace returns true, so promotions outside their
		// window open no dialog.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE dd/MM/yyyy");
		String title;
		if (label != null) {
			title = label;
		} else {
			title = "";
		}
		final String valueS = (start != null ? sdf.format(start) : "") + " - " + (end != null ? sdf.format(end) : "") + "\n\n"
				+ (value == null ? "" : value);

		if (setPromoColorAndPlace(start, end, noticeDays)) {

			final String s1 = title;
			itemNameField.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					AlertDialog.Builder promDialog = new AlertDialog.Builder(
							getContext());

					promDialog.setTitle(s1).setMessage(valueS);

					// AlertDialog dismisses itself on a button press, so the empty handler is
					// enough to close it.
					promDialog.setNeutralButton("  OK  ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					promDialog.show();

				}
			});

		}

	}

	@SuppressWarnings("deprecation")
	private void setItemNameToBackgound(int resourceId, int opacity, int gravity) {
		Bitmap cbm = BitmapFactory.decodeResource(getResources(), resourceId);

		BitmapDrawable drawable = new BitmapDrawable(
				Bitmap.createScaledBitmap(
						cbm,
						QuestionnaireHelper.getDimensionBasedOnScreen(
								getContext(), DIMENSION_ICON_BACKGROUND),
						QuestionnaireHelper.getDimensionBasedOnScreen(
								getContext(), DIMENSION_ICON_BACKGROUND), true));
		drawable.setGravity(gravity);
		drawable.setAlpha(opacity);
		itemNameField.setBackgroundDrawable(drawable);
	}

	/**
	 * Puts the scaled icon at the label's right end, replacing any compound drawables set before.
	 */
	private void setItemNameToRight(int resourceId) {
		Bitmap cbm = BitmapFactory.decodeResource(getResources(), resourceId);

		BitmapDrawable drawable = new BitmapDrawable(
				Bitmap.createScaledBitmap(
						cbm,
						QuestionnaireHelper.getDimensionBasedOnScreen(
								getContext(), DIMENSION_ICON_RIGHT),
						QuestionnaireHelper.getDimensionBasedOnScreen(
								getContext(), DIMENSION_ICON_RIGHT), true));
		itemNameField.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable, null);
	}

	@SuppressWarnings("deprecation")
	private void showLastMeasurement(String value, final Date when,
			int layout_width, float layout_weight, final int questionType) {

		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
				layout_width, LayoutParams.WRAP_CONTENT, layout_weight);
		TextView tvLastMeasurement = new TextView(getContext());
		switch (questionType) {
		case QType.TEXT:
			tvLastMeasurement.setText(value);
			break;

		case QType.NUMBER:

			// Whole numbers drop the fraction, so "5.0" shows "5", while "2.50" shows "2.5", the
			// Double's own form. Null or unparsable text leaves the column empty.
			if (value != null) {
				try {
					double doubleValue = Double.parseDouble(value);
					int intValue = (int) doubleValue;

					if (intValue == doubleValue) {
						tvLastMeasurement.setText(String.valueOf(intValue));
						break;
					}

					while (value.endsWith("0")) {
						value = value.substring(0, value.length() - 1);
					}
					tvLastMeasurement.setText(String.valueOf(doubleValue));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			break;

		case QType.DATE:
		case QType.DATE_TIME:
			try {
				// Parses with the Date(String) constructor. DATE shows weekday plus date,
				// DATE_TIME shows date plus hour and minute, and any failure shows the raw text.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE dd/MM/yyyy");
				if (questionType == QType.DATE_TIME) {
					sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				}

				Date date = new Date(value);

				tvLastMeasurement.setText(sdf.format(date));
			} catch (Exception ex) {
				ex.printStackTrace();
				tvLastMeasurement.setText(value);
			}
			break;

		case QType.TIME:
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

				Date date = new Date(value);

				tvLastMeasurement.setText(sdf.format(date));
			} catch (Exception ex) {
				ex.printStackTrace();
				tvLastMeasurement.setText(value);
			}
			break;

		case QType.BOOLEAN:

			// A true value shows a scaled tick behind a single space. Anything else shows the raw
			// text, or a space when it is null.
			if ("true".equalsIgnoreCase(value)) {
				tvLastMeasurement.setText(" ");
				Bitmap cbm = BitmapFactory.decodeResource(getResources(),
						R.drawable.tick);
				BitmapDrawable tickDrawable = new BitmapDrawable(
						Bitmap.createScaledBitmap(cbm, 100, 100, true));
				tickDrawable.setGravity(Gravity.CENTER);
				tickDrawable.setAlpha(100);
				tvLastMeasurement.setBackgroundDrawable(tickDrawable);
			} else {
				tvLastMeasurement
						.setText((value != null) ? value : " ");
				tvLastMeasurement.setBackgroundDrawable(null);
			}
			break;

		case QType.TOP_N:
			// Only TOP_N is formatted here. TOP_3 and TOP_5 fall to the default branch and show
			// the raw text.
			if (value != null) {
				try {
					double doubleValue = Double.parseDouble(value);
					int intValue = (int) doubleValue;

					if (intValue == doubleValue) {
						tvLastMeasurement.setText(String.valueOf(intValue));
						break;
					}

					while (value.endsWith("0")) {
						value = value.substring(0, value.length() - 1);
					}
					tvLastMeasurement.setText(String.valueOf(doubleValue));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			break;

		default:
			tvLastMeasurement.setText(value);
			break;
		}

		// When the date is known, tapping the column toasts when the value was taken.
		if (when != null) {
			final SimpleDateFormat sdf = new SimpleDateFormat("EEE dd/MM/yyyy");
			tvLastMeasurement.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(
							getContext(),
							getResources().getString(
									R.string.last_measurement_date)
									+ " " + sdf.format(when),
							Toast.LENGTH_LONG).show();
				}
			});
		}

		tvLastMeasurement.setTextColor(getResources().getColor(
				R.color.basicColor));
		tvLastMeasurement.setGravity(Gravity.CENTER);
		View v = tvLastMeasurement;
		internalViews.add(v);
		v.setLayoutParams(layoutParams);
		itemValuesGroup.addView(v);
	}

	public String getItemName() {
		return itemName;
	}

	@Override
	public void setItemName(String itemName) {
		this.itemName = itemName;

		// A null name is shown as empty text, while itemName keeps the null.
		itemNameField.setText((itemName == null) ? "" : itemName);
		itemNameField.setGravity(Gravity.CENTER);
	}

	private boolean containsID(UUID qID) {
		// Compares string forms ignoring case. A null or empty list, or a null ID, gives false.
		if (qTitleIDs != null && qTitleIDs.size() > 0) {
			for (UUID tItem : qTitleIDs) {
				if (qID != null && tItem != null
						&& tItem.toString().equalsIgnoreCase(qID.toString())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts the entries in ScreenSectionMultipleQuestions.skippedColumns that lie strictly below
	 * position, so subtracting the result turns a view position into a question index. For
	 * example, with 0 and 2 listed, position 3 gives 2, which maps to question 1.
	 */
	private int getSkippedColumnsOf(int position) {
		int skippedColumns = 0;

		for (Integer num : ScreenSectionMultipleQuestions.skippedColumns) {
			if (position > num) {
				skippedColumns++;
			}
		}
		return skippedColumns;
	}

	@Override
	public void setValue(Object value, int position) {
		// position is a view position in internalViews; out-of-range positions are ignored. For
		// TEXT, NUMBER, BOOLEAN and ranked types the widget's own listener can report the value
		// again, while the date and MULTIPLE displays are set without any report.
		if (position >= 0 && position < internalViews.size()) {
			int questionType = questionProperties[position - getSkippedColumnsOf(position)]
					.getQuestionType();

			switch (questionType) {
			case QType.TEXT:
				TextView plainEditText = (TextView) internalViews.get(position);
				if (plainEditText != null) {
					if (value != null) {
						plainEditText.setText(String.valueOf(value));
					} else {
						plainEditText.setText(String.valueOf(""));
					}
				}
				break;

			case QType.NUMBER:
				TextView numericEditText = (TextView) internalViews.get(position);
				if (numericEditText != null) {
					if (value != null) {
						// value must be a Double here. When QuestionnaireHelper.isInteger accepts
						// it, it shows without a fraction, so 4.0 shows "4".
						if (QuestionnaireHelper.isInteger((Double) value)) {
							numericEditText.setText(String
									.valueOf(((Double) value)
											.intValue()));
						} else {
							numericEditText.setText(String
									.valueOf((Double) value));
						}
					} else {
						numericEditText.setText(String.valueOf(""));
					}
				}
				break;

			case QType.MULTIPLE:

				// value must be a UUID array; null or empty leaves the text unchanged. Single
				// choice shows the title of a matching option. Multi choice joins the matching
				// titles with commas in option order, not array order, and stores the array as tag
				// for the dialog's preselection.
				UUID[] answers = (UUID[]) value;
				if (answers != null && answers.length > 0) {
					UUID answerID;

					if (!questionProperties[position - getSkippedColumnsOf(position)]
							.getAcceptsMultiple()) {
						for (OptionalAnswer ans : questionProperties[position - getSkippedColumnsOf(position)]
								.getOptionalValues()) {
							for (int i = 0; i < answers.length; i++) {
								answerID = answers[i];

								if (answers != null
										&& ans.getID().equals(answerID)) {
									TextView answ = (TextView) internalViews
											.get(position);
									if (answ != null) {
										if (value != null) {
											answ.setText(ans.getTitle());
										} else {
											answ.setText("");
										}
									}
								}
							}
						}
					} else {
						TextView answ = (TextView) internalViews.get(position);
						StringBuilder builder = new StringBuilder();
						for (OptionalAnswer ans : questionProperties[position - getSkippedColumnsOf(position)]
								.getOptionalValues()) {
							for (int i = 0; i < answers.length; i++) {
								answerID = answers[i];

								if (answers != null
										&& ans.getID().equals(answerID)) {
									if (answ != null) {
										if (value != null) {
											builder.append(ans.getTitle());
											builder.append(",");
										} else {
											answ.setText("");
										}
									}
								}
							}
						}

						answ.setTag(answers);
						if (builder.length() > 0) {
							answ.setText(builder.toString().substring(0,
									builder.length() - 1));
						}
					}
				}
				break;

			case QType.DATE:
			case QType.DATE_TIME:
				// These formats match the pickers' parsers, so a loaded value can be reopened for
				// editing. SimpleDateFormat.format accepts a Date or a Number; any other value
				// throws and clears the text.
				SimpleDateFormat dateFormatter = new SimpleDateFormat(
						"dd/MM/yyyy");
				if (questionType == QType.DATE_TIME) {
					dateFormatter = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm");
				}

				View dateEditText = internalViews.get(position);
				if (dateEditText != null && dateEditText instanceof TextView) {
					if (value != null) {
						try {
							((TextView) dateEditText).setText(dateFormatter
									.format(value));
						} catch (Exception ex) {
							ex.printStackTrace();
							((TextView) dateEditText).setText("");
						}
					} else {
						((TextView) dateEditText).setText("");
					}
				}
				break;

			case QType.TIME:
				SimpleDateFormat timeFormatter = new SimpleDateFormat(
						"HH:mm");
				TextView timeEditText = (TextView) internalViews.get(position);
				if (timeEditText != null) {
					if (value != null) {
						try {
							timeEditText.setText(timeFormatter.format(value));
						} catch (Exception ex) {
							ex.printStackTrace();
							timeEditText.setText("");
						}
					} else {
						timeEditText.setText("");
					}
				}
				break;

			case QType.BOOLEAN:
				// A non-Boolean value or a view that is not a CheckBox is ignored silently.
				try {
					CheckBox chkBox = (CheckBox) internalViews.get(position);
					if (chkBox != null) {
						if (value != null) {
							chkBox.setChecked((Boolean) value);
						} else {
							chkBox.setChecked(false);
						}
					}
				} catch (Exception e) {

				}
				break;
			case QType.TOP_3:
			case QType.TOP_5:
			case QType.TOP_N:
				if (internalViews.get(position) instanceof Spinner) {
					Spinner spinner = (Spinner) internalViews.get(position);
					if (value != null) {
						// The value's string is parsed and truncated to a spinner index, which
						// equals the rank; "2.0" selects rank 2. Null selects 0, the no-rank
						// entry.
						spinner.setSelection((int) Double.parseDouble(value.toString()));
					} else {
						spinner.setSelection(0);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void setValues(Object[] values) {
		// values are indexed by question, and extraColumn counts the earlier-value columns passed
		// so far to turn each index into a view position. With left placement it is raised before
		// use, so questions 0 and 1, both listed, go to positions 1 and 3. With right placement it
		// is raised after use, giving positions 0 and 2. End placement shifts nothing.
		int extraColumn = 0;
		for (int i = 0; i < values.length; i++) {
			if (ScreenSectionMultipleQuestions.hasLastMeasurement
					&& containsID(questionProperties[i].getID())) {
				if (showColumnsPosition == COLUMN_LEFT) {

					setValue(values[i], ++extraColumn + i);
				} else if (showColumnsPosition == COLUMN_RIGHT) {

					setValue(values[i], i + extraColumn++);
				} else {
					setValue(values[i], i + extraColumn);
				}
			} else {

				setValue(values[i], i + extraColumn);
			}
		}
	}

	@Override
	public void onValueChanged(Object value, int position) {
		// Converts the view position back to a question index before notifying, and always passes
		// this row as the source view.
		itemValueSelectedListener.onItemValueSelected(value, this, position
				- getSkippedColumnsOf(position));
	}
}
