/*
 * Lets the user pick a from/till date range in two date picker dialogs and keeps the span within a
 * day limit read from preferences. It then either hands the range back to the calling activity or,
 * in preload mode, sends a single route prefetch command and shows its progress. onCreateDialog
 * builds the pickers. Their two listeners update the shared fromDate and tillDate fields, move the
 * opposite end when the span grows too long or the ends cross, and refresh the button labels
 * through updateDatesSelection. onResume reloads the limit and re-arms the one-time range warning
 * before any picking happens.
 */
package ralmetix.Merchandizer.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import ralmetix.AndroidHelper.lang.TimeDuration;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.CommandReceiver;
import ralmetix.Merchandizer.CommandRoutePrefetch;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.widgets.CustomProgressDialog;
import ralmetix.Questionnaires.widgets.CustomTitleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ScreenFilters extends BaseConnectionIndicatorActivity  {
	
    /**
     * Sends titles to the custom toolbar view instead of the default title. Calls made before
     * customTitleView is found in onCreate are dropped.
     */
    public void setTitle(CharSequence title) {
    	if (customTitleView != null)
            customTitleView.setTitle(title);
    }
	private CustomTitleView customTitleView;
	public static final int DATE_FROM_PICKER_DIALOG_ID = 1;
    public static final int DATE_TILL_PICKER_DIALOG_ID = 2;     
    Button btnFromDate;
    Button btnTillDate;
    Date fromDate;
    Date tillDate;
    /**
     * Set when the activity is created. In preload mode, a picked day earlier than this day is
     * rejected in both pickers.
     */
    Date minDate = new Date();
    Button btnShow;
    public static final String EXTRA_FOR_PRELOAD = "EXTRA_FOR_PRELOAD";
    public static final int LENGTH_LONG = 4;
    CustomProgressDialog dialog;
    boolean forPreload = false;
	/**
	 * Set by updateDatesSelection. Every call passes fromDate and tillDate, so these point at the
	 * same objects rather than holding copies.
	 */
	Date fromDatePreload;
	Date tillDatePreload;
	TextView txtFiltersTitle;
	
	/**
	 * The default of 14 is replaced in every onResume by the "max_days_filter_preference" value.
	 */
	private int mMaxRangeDaysFilter = 14;
	/**
	 * Keeps the out-of-range toast to one showing between resumes, even if several picks exceed
	 * the limit.
	 */
	private boolean rangeDatesMessageShown = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filterslayout);
		setUpToolbar();

		customTitleView = (CustomTitleView) findViewById(R.id.customTitle);
		CommonHelper.registerOfflineListener(customTitleView);
		
		try	{
			getPackageManager().getPackageInfo(getPackageName(),0);
		}catch(Exception ex)	{ex.printStackTrace();}
		
		this.getString(R.string.app_name);
	    
		btnFromDate = (Button) findViewById(R.id.btnFromDate);
		btnFromDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFromDatePicker(v);
			}
		});
		btnTillDate = (Button) findViewById(R.id.btnTillDate);
		btnTillDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openTillDatePicker(v);
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelFiltering(v);
			}
		});
	
		txtFiltersTitle = (TextView) findViewById(R.id.txtFiltersTitle);
		
		btnShow = (Button) findViewById(R.id.btnShow);
		btnShow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFilteredRoutes(v);
			}
		});
		
		// The preload flag decides the labels set here and what the Show button does later in
		// showFilteredRoutes.
		Intent sIntent = getIntent();
		forPreload = sIntent.getBooleanExtra(EXTRA_FOR_PRELOAD, false);
		if (forPreload)	{
			this.setTitle(getString(R.string.preload));
			txtFiltersTitle.setText(getString(R.string.SCREEN_FILTERS_PRELOAD_PROMPT));
			btnShow.setText(getString(R.string.BUTTON_PRELOAD));
		} 	else	{
			txtFiltersTitle.setText(getString(R.string.route_filters));
			this.setTitle(getString(R.string.route_filters));
			btnShow.setText(getString(R.string.BUTTON_SHOW_ROUTES));
		}
		
		// get the current date
        fromDate = new Date();
        // The selection starts as today from 00:00:00 to 23:59:59 in local time, which is a span
        // well under one day and so always within the limit.
        fromDate.setHours(0);fromDate.setMinutes(0);fromDate.setSeconds(0);
        tillDate = new Date();
        tillDate.setHours(23);tillDate.setMinutes(59);tillDate.setSeconds(59);
               
        // display the current date (this method is below)
        updateDatesSelection(fromDate, tillDate);
       
	}
	
	@Override
	protected void onResume() {
		CommonHelper.setOrientation(this);

		// Read on every resume, so a limit changed in the settings screen opened from the menu
		// takes effect on return.
		mMaxRangeDaysFilter = PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(), "max_days_filter_preference");
		rangeDatesMessageShown = false;
		super.onResume();
	}
	
	private DatePickerDialog.OnDateSetListener DateFromSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
     
                    // Dropping the cached dialog makes the next showDialog rebuild it in
                    // onCreateDialog, so it opens on the current fromDate instead of the date it
                    // first showed.
                    removeDialog(DATE_FROM_PICKER_DIALOG_ID);
                    
                    if (forPreload)	{
                    	boolean isValid = true;
                    	// Compares year, then 0-based month, then day against minDate. For
                    	// example, with the same year and month, a minimum day of 15 rejects a
                    	// picked day of 14 but accepts 15.
                    	int minYear = minDate.getYear() + 1900;
                    	int minMonth = minDate.getMonth();
                    	int minDay = minDate.getDate();
                    	
                    	if (year < minYear)
                    		isValid = false;
                    	else if (year == minYear)	{
                    		if (monthOfYear < minMonth)
                    			isValid = false;
                    		else if (monthOfYear == minMonth)	{
                    			if (dayOfMonth < minDay)
                    				isValid = false;
                    		}
                    	}
                    	if (!isValid)	{
                    		// On rejection, the picker reopens and fromDate keeps its previous
                    		// value.
                    		showDialog(DATE_FROM_PICKER_DIALOG_ID);
                    		Toast.makeText(getApplicationContext(), getString(R.string.INVALID_DATE_SELECTION_MESSAGE), Toast.LENGTH_LONG).show();
                    		return;
                    	}
                    }
                    
                    // set selected date to date Objects
                    // Day 1 first, so that no day rolls over into another month while month
                    // and year are set.
                    fromDate.setDate(1);
                    fromDate.setMonth(monthOfYear);
                    fromDate.setYear(year - 1900);
                    fromDate.setDate(dayOfMonth);

                    // If the span exceeds the limit, or from ends up after till, till is rebuilt
                    // as from plus the limit in days. It copies from's time of day, so with a
                    // limit of 14 and from on day 1 at 00:00, till becomes day 15 at 00:00.
                    boolean isInRangeDates = isDatesInValidRange(fromDate, tillDate);
                    if (!isInRangeDates) {
						tillDate = calculateDateTill(fromDate);
					} else if (isInRangeDates) {
                		if (isWrongDates(fromDate,tillDate)) //validate dates
                		{                			
                			tillDate = calculateDateTill(fromDate);
                		}
                	}
                    
                    updateDatesSelection(fromDate, tillDate);   
                }
    };
    
    private DatePickerDialog.OnDateSetListener DateTillSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    	removeDialog(DATE_TILL_PICKER_DIALOG_ID);
                    
                    // Same minimum-day check as the from picker, which reopens the till picker on
                    // failure.
                    if (forPreload)	{
                    	boolean isValid = true;
                    	int minYear = minDate.getYear() + 1900;
                    	int minMonth = minDate.getMonth();
                    	int minDay = minDate.getDate();
                    	
                    	if (year < minYear)
                    		isValid = false;
                    	else if (year == minYear)	{
                    		if (monthOfYear < minMonth)
                    			isValid = false;
                    		else if (monthOfYear == minMonth)	{
                    			if (dayOfMonth < minDay)
                    				isValid = false;
                    		}
                    	}
                    	if (!isValid)	{
                    		showDialog(DATE_TILL_PICKER_DIALOG_ID);
                    		Toast.makeText(getApplicationContext(), getString(R.string.INVALID_DATE_SELECTION_MESSAGE), Toast.LENGTH_LONG).show();
                    		return;
                    	}
                    }
                	// set selected date to date Objects
                	tillDate.setDate(1);
                    tillDate.setMonth(monthOfYear);
                    tillDate.setYear(year - 1900);
                    tillDate.setDate(dayOfMonth);
                    
                    // The mirror of the from case: from becomes till minus the limit and takes
                    // till's time of day, initially 23:59:59.
                    boolean isInRangeDates = isDatesInValidRange(fromDate, tillDate);
					if (!isInRangeDates) {
						fromDate = calculateDateFrom(tillDate);
					} else if (isInRangeDates) {
						if (isWrongDates(fromDate, tillDate)) // validate dates
						{
							fromDate = calculateDateFrom(tillDate);
						}
					}
                    
                updateDatesSelection(fromDate, tillDate); 
                }
    };
	
	/**
	 * Date years count from 1900, so 1900 is added back for the picker. Months are 0-based in
	 * both. Unknown ids give null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id)
        {
        	case DATE_FROM_PICKER_DIALOG_ID:
	            //open datePicker with selected date
	             return new DatePickerDialog(this, DateFromSetListener, 
	                        fromDate.getYear() + 1900, fromDate.getMonth(), fromDate.getDate());
            case DATE_TILL_PICKER_DIALOG_ID:
	            //open datePicker with selected date
            	return new DatePickerDialog(this, DateTillSetListener, 
                        tillDate.getYear() + 1900, tillDate.getMonth(), tillDate.getDate());
        }
        return null;
    }
	
	/**
	 * True only when from is strictly later than till. Equal instants are accepted.
	 */
	private boolean isWrongDates(Date fromDate, Date tillDate) {
		if (fromDate.getTime() > tillDate.getTime() || tillDate.getTime() < fromDate.getTime())
			return true;
		else
			return false;
		
	}
	
	/**
	 * Calendar.add carries over month and year ends. Day 25 of a 30-day month plus 14 gives day 9
	 * of the next month. The argument is not modified and a new Date is returned.
	 */
	private Date calculateDateTill(Date fromDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fromDate);
		calendar.add(Calendar.DATE, mMaxRangeDaysFilter);
		return calendar.getTime();
	}
	
	private Date calculateDateFrom(Date tillDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(tillDate);
		calendar.add(Calendar.DATE, -mMaxRangeDaysFilter);
		return calendar.getTime();
	}
	
	/**
	 * Measures the absolute gap, so it works whichever end is later. Exceeding the limit returns
	 * false and shows the toast only if it has not already been shown since the last resume.
	 */
	private boolean isDatesInValidRange(Date fromDate, Date tillDate) {
		TimeDuration duration;
		if (tillDate.getTime() > fromDate.getTime()) {
			duration = new TimeDuration(tillDate.getTime() - fromDate.getTime());
		} else {
			duration = new TimeDuration(fromDate.getTime() - tillDate.getTime());
		}
		if (duration.getDays() > mMaxRangeDaysFilter) {
			if (!rangeDatesMessageShown) {
				Toast.makeText(getApplicationContext(), getInvalidDatesMessage(), Toast.LENGTH_LONG).show();
				rangeDatesMessageShown = true;
			}
			return false;
		} else {
			return true;
		}
	}
	
	private String getInvalidDatesMessage() {
		return getString(R.string.change_valid_range_dates_1);
	}
		
	/**
	 * Both buttons show the dates as dd/MM/yyyy. Any formatting exception is printed and leaves
	 * the labels and preload references as they were.
	 */
	private void updateDatesSelection(Date dateFrom, Date dateTill) {   
    	try	{
	    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    	btnFromDate.setText(sdf.format(dateFrom));  
	    	btnTillDate.setText(sdf.format(dateTill));  
	    	fromDatePreload =dateFrom;
	    	tillDatePreload =dateTill;
    	}catch(Exception ex)	{ex.printStackTrace();}
    }
    
	public void openFromDatePicker(View v)	{
		showDialog(DATE_FROM_PICKER_DIALOG_ID);
	}

	public void openTillDatePicker(View v)	{
		showDialog(DATE_TILL_PICKER_DIALOG_ID);
	}
	
	/**
	 * Checks run in order. First, from after till is refused. Next, a span over the day limit is
	 * refused with a mode-specific message. Last, in preload mode, the day count plus one is
	 * compared with "maxPreloadSetting". Only a range that passes all checks is returned or
	 * prefetched.
	 */
	public void showFilteredRoutes(View v)	{
		if (fromDate.after(tillDate))	{
			Toast.makeText(this, getString(R.string.INVALID_FILTER_DATES), Toast.LENGTH_LONG).show();
		} 	else	{
			TimeDuration duration = new TimeDuration(tillDate.getTime() - fromDate.getTime());
			if (duration.getDays() > mMaxRangeDaysFilter) {
				String msg = getString(R.string.FILTERED_DATES_DURATION_WARNING);
				if (forPreload)	{
					msg = getString(R.string.PRELOAD_FILTERED_DATES_DURATION_WARNING);
				}
				
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			} else	{
				
				if (forPreload)	{
					if ((duration.getDays() + 1) > PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(), "maxPreloadSetting")) {
						String msg = getString(R.string.PRELOAD_FILTERED_DATES_DURATION_WARNING_Setting)+" " +String
								.valueOf(PreferenceHelper.getPreferenceIntegerValue(getApplicationContext(), "maxPreloadSetting"))+" "+
								getString(R.string.PRELOAD_FILTERED_DATES_DURATION_WARNING_Setting_message);

						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

					}else {

						// Closing the progress dialog closes this screen and reports that the
						// preload is complete.
						DialogInterface.OnDismissListener postAction = new DialogInterface.OnDismissListener()	{

							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
								Toast.makeText(getApplicationContext(), getString(R.string.PRELOAD_COMPLETE), Toast.LENGTH_LONG).show();	
							}
						};

						DialogInterface.OnClickListener onCancelActionProgressDialog = new DialogInterface.OnClickListener()	{
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Toast.makeText(getApplicationContext(), getString(R.string.PRELOAD_COMPLETE), Toast.LENGTH_LONG).show();	
							}
						};
						// The dialog is registered as the command's progress listener, so progress
						// reported by the command is shown in it.
						dialog = new CustomProgressDialog(this);
						dialog.setOnDismissListener(postAction);


						CommandRoutePrefetch com = new CommandRoutePrefetch();
						com.setID(UUID.randomUUID());
						com.setOnCommandHandlingProgressListener(dialog);
						com.setCommandType(CommonHelper.CommandType.COMMAND_MOBILE_GENERATED);
						// startDate and endDate are fromDate and tillDate themselves, so these
						// setters also change the stored selection. The range is widened to run
						// from 00:00:01 on the first day to 23:59:59 on the last.
						Date startDate = fromDatePreload;
						startDate.setHours(0);
						startDate.setMinutes(0);
						startDate.setSeconds(1);
						Date endDate = tillDatePreload;
						endDate.setHours(23);
						endDate.setMinutes(59);
						endDate.setSeconds(59);
						com.setStartDate(startDate);
						com.setEndDate(endDate);
						com.setCompanyName(CommonHelper.getCompanyName());
						com.setEmployeeID(CommonHelper.getUserId());
						// The command is wrapped in a one-element array for the CommandReceiver
						// singleton. The dialog is shown first so that it is on screen while the
						// command is handled.
						CommandRoutePrefetch[] commands = new CommandRoutePrefetch[1];
						commands[0] = com;

						dialog.show();

						CommandReceiver receiver = CommandReceiver.getInstance();
						receiver.onCommandsReceived(commands);
					}

				}	else	{
					
					// The Date objects travel as Serializable extras under these keys for the
					// caller's result handler.
					Intent filteredIntent = new Intent();
					filteredIntent.putExtra("EXTRA_DATE_FROM_FILTER", fromDate);
					filteredIntent.putExtra("EXTRA_DATE_TILL_FILTER", tillDate);
					setResult(RESULT_OK, filteredIntent);
					finish();
				}
			}
		}
	}	
	
	/**
	 * Returns RESULT_CANCELED with no data, so the caller receives no dates.
	 */
	public void cancelFiltering(View v)	{
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Undoes the offline listener registration made in onCreate and clears references. Errors are
	 * printed so that super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy()	{
		try	{
			CommonHelper.unregisterOfflineListener(customTitleView);
			if (customTitleView != null)	{
				customTitleView = null;
			}
			btnFromDate=null;
			btnTillDate = null;
			fromDate = null;
			tillDate = null;
			minDate = null;
			txtFiltersTitle = null;
			btnShow = null;
		}	catch(Exception ex)	{ex.printStackTrace();}
		System.gc();
		super.onDestroy();		
	}
	/**
	 * The default back handling runs first. The toast only tells the user that a prefetch whose
	 * progress dialog is still visible is downloading.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (dialog != null)	{
			if (dialog.isShowing())	{
				Toast.makeText(getApplicationContext(), "Downloading...", Toast.LENGTH_LONG).show();	
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.date_filters_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Opens the in-app settings with the preferences XML resource id as an extra. Coming back goes
	 * through onResume, which rereads the day limit.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.open_settings) {
			Intent menuIntent = new Intent(getApplicationContext(), SettingsInApp.class);
			menuIntent.putExtra("preferencexml",R.xml.preferences_in_app);
			startActivity(menuIntent);
		}
		return super.onOptionsItemSelected(item);
	}
}
