package ralmetix.AndroidHelper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import ralmetix.AndroidHelper.widgets.DateDialog;
import ralmetix.AndroidHelper.widgets.DateSetListenerWithTextSetter;

import java.util.Calendar;
import java.util.Date;

/**
 * Class has some functions to create Dialog's (eg. Yes/No, OK/Cancel, info, progress, date and time pickers ...)
 *
 */
@SuppressLint("NewApi")
public final class DisplayablesHelper {


	/**
	 * Closes the soft keyboard.<br>
	 */
	public static void hideSoftKeyboard(Context c, View view) {
		// The keyboard is hidden for the window that contains the view, so the view must be
		// attached to that window.
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);		
	}

	/**
	 * Shows the soft keyboard.<br>
	 */
	public static void showSoftKeyboard(Context c, View view) {
		// The keyboard is requested for this view. The view normally needs focus first, which is
		// why the edit dialog requests focus before calling this.
		InputMethodManager imm =(InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	
	/**
	 * created a Progressdialog.<br>
	 * @param c application context
	 * @param titleResourceID
	 * @param messageResourceID
	 * @param isIndeterminateStyle if the progress dialog should use indeterminate style
	 * @return a standard ProgressDialog
	 */
	public static ProgressDialog createProgressDialog(Context c, int titleResourceID, int messageResourceID, boolean isIndeterminateStyle) {
		// Only a determinate dialog is switched to the horizontal bar style. An indeterminate one
		// keeps the default spinner style.
		ProgressDialog pdg = new ProgressDialog(c);
		pdg.setIndeterminate(isIndeterminateStyle);
		if (!isIndeterminateStyle)
			pdg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled with the back button, so the caller must dismiss it. Both
		// resource IDs must exist, or getString throws.
		pdg.setCancelable(false);
		pdg.setMessage(c.getString(messageResourceID));
		pdg.setTitle(c.getString(titleResourceID));
		return pdg;
	}
	
/**
	 * created a Progressdialog.<br>
	 * @param c application context
	 * @param title
	 * @param messageResourceID
	 * @param isIndeterminateStyle if the progress dialog should use indeterminate style
	 * @return a standard ProgressDialog
	 */
	public static ProgressDialog createProgressDialog(Context c, String title, int messageResourceID, boolean isIndeterminateStyle) {
		ProgressDialog pdg = new ProgressDialog(c);
		pdg.setIndeterminate(isIndeterminateStyle);
		if (!isIndeterminateStyle)
			pdg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled with the back button, so the caller must dismiss it. The
		// message resource ID must exist, or getString throws.
		pdg.setCancelable(false);
		pdg.setMessage(c.getString(messageResourceID));
		pdg.setTitle(title);
		return pdg;
	}	
	
	/**
	 * created a Progressdialog.<br>
	 * @param c application context
	 * @param titleResourceID
	 * @param message
	 * @param isIndeterminateStyle if the progress dialog should use indeterminate style
	 * @return a standard ProgressDialog
	 */
	public static ProgressDialog createProgressDialog(Context c, int titleResourceID, String message, boolean isIndeterminateStyle) {
		ProgressDialog pdg = new ProgressDialog(c);
		pdg.setIndeterminate(isIndeterminateStyle);
		if (!isIndeterminateStyle)
			pdg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled with the back button, so the caller must dismiss it. The
		// title resource ID must exist, or getString throws.
		pdg.setCancelable(false);
		pdg.setMessage(message);
		pdg.setTitle(c.getString(titleResourceID));
		return pdg;
	}
	/**
	 * created a Progressdialog.<br>
	 * @param c application context
	 * @param title
	 * @param message
	 * @param isIndeterminateStyle if the progress dialog should use indeterminate style
	 * @return a standard ProgressDialog
	 */	
	public static ProgressDialog createProgressDialog(Context c, String title, String message, boolean isIndeterminateStyle) {
		ProgressDialog pdg = new ProgressDialog(c);
		pdg.setIndeterminate(isIndeterminateStyle);
		if (!isIndeterminateStyle)
			pdg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled with the back button, so the caller must dismiss it.
		pdg.setCancelable(false);
		pdg.setMessage(message);
		pdg.setTitle(title);
		return pdg;
	}
	/**
	 * Sets the message of a progressdialog<br>
	 * Used for running progressDialog message setter on UI-Thread
	 * @deprecated
	 */
	@Deprecated
	public static class ProgressDialogMessageSetter implements Runnable
	{
		/**
		 * The message is captured when the setter is constructed and applied when run executes.
		 * Run it on the UI thread, for example through runOnUiThread.
		 */
		ProgressDialog progDialog;
		private String msg="";
		public ProgressDialogMessageSetter(String message, ProgressDialog pd){progDialog = pd;msg=message;	}
		@Override
		public void run() {	
			// A null dialog makes run do nothing.
			if (progDialog!=null)
				progDialog.setMessage(msg);
			}		
		}
	
	/**
	 * creates a standard Yes/No Dialog
	 * @param c application context
	 * @param titleCS the title to display
	 * @param messageCS the description to display.
	 * @param positiveButtonClickListener the yes button event handler
	 * @param negativeButtonClickListener the no button event handler
	 * @return a standard yes/no dialog
	 */
	public static AlertDialog createConfirmationDialogYesNo(Context c, CharSequence titleCS, CharSequence messageCS,
			DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageCS);
		dialogBuilder.setTitle(titleCS);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.yes, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.no, negativeButtonClickListener);
		return dialogBuilder.create();
	}

	/**
	 * Same as the yes/no dialog, but without an icon and with an optional title.
	 */
	public static AlertDialog createConfirmationDialogYesNoWithoutIcon(Context c, CharSequence titleCS, CharSequence messageCS,
																	   DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageCS);
		// The title is set only when it is non-empty. A null or empty title gives a dialog with no
		// title area.
		if(!TextUtils.isEmpty(titleCS)) {
			dialogBuilder.setTitle(titleCS);
		}
		dialogBuilder.setPositiveButton(android.R.string.yes, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.no, negativeButtonClickListener);
		return dialogBuilder.create();
	}
	
	/**
	 * creates a standard Yes/No Dialog
	 * @param c application context
	 * @param titleCS the title to display
	 * @param messageCS the description to display.
	 * @param positiveButtonClickListener the yes button event handler
	 * @param negativeButtonClickListener the no button event handler
	 * @param isCancelable whether the dialog can be canceled
	 * @return a standard yes/no dialog
	 */
	public static AlertDialog createConfirmationDialogYesNo(Context c, CharSequence titleCS, CharSequence messageCS,
			DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener, boolean isCancelable) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageCS);
		dialogBuilder.setTitle(titleCS);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.yes, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.no, negativeButtonClickListener);
		// When false, the back button and touches outside the dialog do not close it. Only the two
		// buttons can close it then.
		dialogBuilder.setCancelable(isCancelable);
		return dialogBuilder.create();
	}
	/**
	 * creates a standard Yes/No Dialog
	 * @param c application context
	 * @param titleResourceID the resource id for the title text
	 * @param messageResourceID the resource id for the description text
	 * @param positiveButtonClickListener the yes button event handler
	 * @param negativeButtonClickListener the no button event handler
	 * @return an instance of the yes-no dialog
	 */
	public static AlertDialog createConfirmationDialogYesNo(Context c, int titleResourceID, int messageResourceID,
			DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		// Resource IDs are passed straight to the builder, which resolves them itself.
		dialogBuilder.setMessage(messageResourceID);		
		dialogBuilder.setTitle(titleResourceID);		
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.yes, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.no, negativeButtonClickListener);
		return dialogBuilder.create();
	}
	/**
	 * creates a standard Yes/No Dialog
	 * @param c application context
	 * @param titleResourceID the resource id for the title text
	 * @param messageResourceID the resource id for the description text
	 * @param positiveButtonClickListener the yes button event handler
	 * @param negativeButtonClickListener the no button event handler
	 * @param iscancalable whether the dialog can be aborted by back-button
	 * @return an instance of the yes-no dialog
	 */
	public static AlertDialog createConfirmationDialogYesNo(Context c, int titleResourceID, int messageResourceID,
			DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener, boolean iscancalable) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageResourceID);		
		dialogBuilder.setTitle(titleResourceID);		
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.yes, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.no, negativeButtonClickListener);
		// When false, the back button and touches outside the dialog do not close it.
		dialogBuilder.setCancelable(iscancalable);
		return dialogBuilder.create();
	}	
	/**
	 * creates a standard Yes/No Dialog
	 * @param c application context
	 * @param titleResourceID the resource id for the title text
	 * @param messageCS the description to display.
	 * @param positiveButtonClickListener the yes button event handler
	 * @param negativeButtonClickListener the no button event handler
	 * @return an instance of the yes-no dialog
	 */
	public static AlertDialog createConfirmationDialogYesNo(Context c, int titleResourceID, CharSequence messageCS,
			DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageCS);		
		dialogBuilder.setTitle(titleResourceID);		
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.yes, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.no, negativeButtonClickListener);
		return dialogBuilder.create();
	}
	/**
	 * creates a standard Yes/No Dialog
	 * @param c application context
	 * @param titleResourceID the resource id for the title text
	 * @param messageCS the description to display.
	 * @param positiveButtonClickListener the yes button event handler
	 * @param negativeButtonClickListener the no button event handler
	 * @param iscancalable whether the dialog can be canceled
	 * @return an instance of the yes-no dialog
	 */
	public static AlertDialog createConfirmationDialogYesNo(Context c, int titleResourceID, CharSequence messageCS,
			DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener,
			boolean iscancalable) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageCS);		
		dialogBuilder.setTitle(titleResourceID);		
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.yes, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.no, negativeButtonClickListener);
		// When false, the back button and touches outside the dialog do not close it.
		dialogBuilder.setCancelable(iscancalable);
		return dialogBuilder.create();
	}
	/**
	 * creates a standard Yes/No Dialog
	 * @param c application context
	 * @param titleCS the title to display
	 * @param messageResourceID the resource id for the description text
	 * @param positiveButtonClickListener the yes button event handler
	 * @param negativeButtonClickListener the no button event handler
	 * @return an instance of the yes-no dialog
	 */
	public static AlertDialog createConfirmationDialogYesNo(Context c, CharSequence titleCS, int messageResourceID,
			DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageResourceID);		
		dialogBuilder.setTitle(titleCS);		
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.yes, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.no, negativeButtonClickListener);
		return dialogBuilder.create();
	}
	/**
	 * creates a standard Yes/No Dialog
	 * @param c application context
	 * @param titleCS the title to display
	 * @param messageResourceID the resource id for the description text
	 * @param positiveButtonClickListener the yes button event handler
	 * @param negativeButtonClickListener the no button event handler
	 * @param iscancalable whether the dialog can be aborted by user pressing back
	 * @return an instance of the yes-no dialog
	 */
	public static AlertDialog createConfirmationDialogYesNo(Context c, CharSequence titleCS, int messageResourceID,
			DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener, boolean iscancalable) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageResourceID);		
		dialogBuilder.setTitle(titleCS);		
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.yes, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.no, negativeButtonClickListener);
		// When false, the back button and touches outside the dialog do not close it.
		dialogBuilder.setCancelable(iscancalable);
		return dialogBuilder.create();
	}
	/**
	 * creates a standard Ok/Cancel Dialog
	 * @param c application context
	 * @param titleCS title char sequence
	 * @param messageCS description char sequence
	 * @param positiveButtonClickListener the ok button event handler
	 * @param negativeButtonClickListener the cancel button event handler
	 * @return an instance of the ok-cancel dialog
	 */
	public static AlertDialog createConfirmationDialogOkCancel(Context c, CharSequence titleCS, CharSequence messageCS,
			DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageCS);		
		dialogBuilder.setTitle(titleCS);		
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.ok, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.cancel, negativeButtonClickListener);
		return dialogBuilder.create();
	}


	/**
	 * Builds a dialog like the other confirmation dialogs, but the button captions are taken from
	 * msgPositive and msgNegative instead of platform strings.
	 */
	public static AlertDialog createConfirmationDialogCustomButtons(Context c, CharSequence titleCS, CharSequence messageCS, String msgPositive, String msgNegative,
																	DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageCS);
		dialogBuilder.setTitle(titleCS);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(msgPositive, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(msgNegative, negativeButtonClickListener);
		return dialogBuilder.create();
	}

	/**
	 * creates a standard Ok/Cancel Dialog
	 * @param c application context
	 * @param titleResourceID title resourceid
	 * @param messageCS description char sequence
	 * @param positiveButtonClickListener the ok button event handler
	 * @param negativeButtonClickListener the cancel button event handler
	 * @return an instance of the ok -cancel dialog
	 */
	public static AlertDialog createConfirmationDialogOkCancel(Context c, int titleResourceID, CharSequence messageCS,
			DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageCS);		
		dialogBuilder.setTitle(titleResourceID);		
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.ok, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.cancel, negativeButtonClickListener);
		return dialogBuilder.create();
	}	
	
	/**
	 * creates a standard Ok/Cancel Dialog
	 * @param c application context
	 * @param titleCS title char sequence
	 * @param messageResourceID description resourceid
	 * @param positiveButtonClickListener the ok button event handler
	 * @param negativeButtonClickListener the cancel button event handler
	 * @return an instance of the ok-cancel dialog
	 */
	public static AlertDialog createConfirmationDialogOkCancel(Context c, CharSequence titleCS, int messageResourceID,
			DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageResourceID);		
		dialogBuilder.setTitle(titleCS);		
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.ok, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.cancel, negativeButtonClickListener);
		return dialogBuilder.create();
	}
	/**
	 * creates a standard info dialog (only ok button - default Android string)
	 * @param c application context
	 * @param title title char sequence
	 * @param message description char sequence
	 * @param iconId resource id of the dialog icon
	 * @param buttonClickListener the event handler
	 * @return the instance of info dialog with a custom icon
	 */
	public static AlertDialog createInfoDialog(Context c, CharSequence title, CharSequence message, int iconId, DialogInterface.OnClickListener buttonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		dialogBuilder.setIcon(iconId);
		dialogBuilder.setPositiveButton(android.R.string.ok, buttonClickListener);
		return dialogBuilder.create();
	}
	/**
	 * creates a standard info dialog without buttons
	 * @param c application context
	 * @param title title char sequence
	 * @param message description char sequence
	 * @return the instance of info dialog
	 */
	public static AlertDialog createInfoDialog(Context c, CharSequence title, CharSequence message) {
		// With no button and no icon set, the dialog can only be closed by cancelling it (back
		// button or outside touch) or by code.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);		
		return dialogBuilder.create();
	}	
	/**
	 * creates a standard info dialog (only ok button - default Android string)
	 * @param c application context
	 * @param title title char sequence
	 * @param message description char sequence
	 * @param buttonClickListener the event handler
	 * @return an instance of an info dialog
	 */
	public static AlertDialog createInfoDialog(Context c, CharSequence title, CharSequence message, 
			DialogInterface.OnClickListener buttonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.ok, buttonClickListener);
		return dialogBuilder.create();
	}	
	/**
	 * creates a standard info dialog with a single custom positive button
	 * @param c application context
	 * @param title title char sequence
	 * @param message description char sequence
	 * @param positivebuttonMessage positiv button title text
	 * @param buttonClickListener the event handler
	 * @return an instance of an info dialog with a custom positive button
	 */
	public static AlertDialog createInfoDialogCustomPositiveButton(Context c, CharSequence title, CharSequence message, CharSequence positivebuttonMessage,
			DialogInterface.OnClickListener buttonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(positivebuttonMessage, buttonClickListener);
		return dialogBuilder.create();
	}	
	/**
	 * 
	 * @param context context
	 * @param title title
	 * @param iconID icon id
	 * @param message message
	 * @param positivebuttonMessage button message
	 * @param buttonClickListener onclick listener
	 * @return an AlertDialog with custom message and positive button
	 */
	public static AlertDialog createInfoDialogCustomPositiveButtonCustomIcon(Context context,
																			 CharSequence title, 
																			 int iconID,
																			 CharSequence message, 
																			 CharSequence positivebuttonMessage,
																			 DialogInterface.OnClickListener buttonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		dialogBuilder.setIcon(iconID);
		dialogBuilder.setPositiveButton(positivebuttonMessage, buttonClickListener);
		return dialogBuilder.create();
	}
	/**
	 * creates a standard Ok/Cancel Dialog
	 * @param c application context
	 * @param titleResourceID title resourceid
	 * @param messageResourceID description resourceid
	 * @param positiveButtonClickListener the ok button event handler
	 * @param negativeButtonClickListener the cancel button event handler
	 * @return an instance of the ok-cancel dialog
	 */
	public static AlertDialog createConfirmationDialogOkCancel(Context c, int titleResourceID, int messageResourceID,
			DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setMessage(messageResourceID);		
		dialogBuilder.setTitle(titleResourceID);		
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(android.R.string.ok, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(android.R.string.cancel, negativeButtonClickListener);
		return dialogBuilder.create();
	}
	/**
	 * creates a standard AlertDialog.<br>
	 * <p>Please remember to call "yourDialog.show()"!
	 * @param methodThis the current context
	 * @param titleCS the title to display (char sequence)
	 * @param messageCS the description to display (char sequence)
	 * @param positiveButtonTitle title der positiven Schaltfläche (Char sequence)
	 * @param negativeButtonTitle title der negativen Schaltfläche (Char sequence)
	 * @param positiveButtonClickListener event handler, der aufgerufen wird, wenn die positive Schaltfläche gedrückt wurde
	 * @param negativeButtonClickListener event handler, der aufgerufen wird, wenn die negative Schaltfläche gedrückt wurde
	 * @return einen entsprechenden OkCancel Dialog
	 */
	public static AlertDialog createConfirmationDialogOkCancelCustom(Context methodThis, CharSequence titleCS, CharSequence messageCS,
						CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, DialogInterface.OnClickListener positiveButtonClickListener, 
						DialogInterface.OnClickListener negativeButtonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(methodThis);
		dialogBuilder.setMessage(messageCS);
		dialogBuilder.setTitle(titleCS);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(positiveButtonTitle, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(negativeButtonTitle, negativeButtonClickListener);
		return dialogBuilder.create();
	}
	/**
	 * creates a standard AlertDialog with custom positive and negative button titles and an resource-id for the icon.<br>
	 * <p>Please remember to call "yourDialog.show()"!
	 * @param methodThis current context
	 * @param titleCS the dialogs title (char sequence)
	 * @param dialogIconResourceId resource id of the dialog icon
	 * @param messageCS the dialogs message (char sequence)
	 * @param positiveButtonTitle positive button title
	 * @param negativeButtonTitle negative button title
	 * @param positiveButtonClickListener positive button event handler
	 * @param negativeButtonClickListener negative button event handler
	 * @return an instance of an OkCancel AlertDialog
	 */	
	public static AlertDialog createConfirmationDialogOkCancelCustomIcon(Context methodThis,
			CharSequence titleCS,
			int dialogIconResourceId,
			CharSequence messageCS,
			CharSequence positiveButtonTitle,
			CharSequence negativeButtonTitle,
			DialogInterface.OnClickListener positiveButtonClickListener,
			DialogInterface.OnClickListener negativeButtonClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(methodThis);
		dialogBuilder.setMessage(messageCS);
		dialogBuilder.setTitle(titleCS);
		dialogBuilder.setIcon(dialogIconResourceId);
		dialogBuilder.setPositiveButton(positiveButtonTitle, positiveButtonClickListener);
		dialogBuilder.setNegativeButton(negativeButtonTitle, negativeButtonClickListener);
		return dialogBuilder.create();	
	}


	/**
	 * The dialog is shown immediately rather than returned. The result is written into viewEdit
	 * instead of being returned to a listener.
	 */
	public static void showEditTextDialog(final Context context, String title, String message, TextView viewEdit, int inputType) {
		//erzeuge eine view aus unserem layout
		final EditText editor = (EditText) View.inflate(context, R.layout.view_edit_in_dialog, null);
		// The root of R.layout.view_edit_in_dialog must be an EditText, or the cast above fails.
		// The input type is applied before the initial text is copied in from viewEdit.
		editor.setInputType(inputType);
		//setzte den Initialwert auf den vorhaltenden Wert
		editor.setText(viewEdit.getText());
		// dialog button clicks
		DialogInterface.OnClickListener dialogButtonClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// setze den Text
					case DialogInterface.BUTTON_POSITIVE:
						// There is no break after copying the text, so a positive click also falls
						// through to the dismiss below. Only the positive button copies the edited
						// text back to viewEdit. Any other button leaves viewEdit unchanged.
						viewEdit.setText(editor.getText());
					default:
						dialog.dismiss();
						break;
				}
			}
		};

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		// The message and title are set only when they are non-null and not blank. For example, "
		// " gives no title area at all rather than an empty one.
		if(message!=null && !message.trim().equalsIgnoreCase(""))
			dialogBuilder.setMessage(message);
		if(title!=null && !title.trim().equalsIgnoreCase(""))
			dialogBuilder.setTitle(title);
		dialogBuilder.setView(editor);
		dialogBuilder.setPositiveButton(android.R.string.ok, dialogButtonClick);
		dialogBuilder.setNegativeButton(android.R.string.cancel, dialogButtonClick);
		AlertDialog dlg = dialogBuilder.create();
		// open soft keyboard and set the cursor at the end of the text when the dialog is shown
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Focus and the soft keyboard are requested in the show callback because the
				// editor is attached to a window only once the dialog is shown. Setting the
				// selection to (length, length) puts the cursor after the last character rather
				// than selecting the text.
				editor.requestFocus();
				// move cursor to end of text
				editor.setSelection(editor.getText().length(), editor.getText().length());
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editor, 0);
			}
		});
		dlg.show();
	}

	/**
	 * shows a DateDialog and sets the text of viewEdit to the selected value
	 * @param context current context
	 * @param date selected date
	 * @param viewEdit view displaying the selected date
	 * @param dateSetListener result handler
	 * @param onDismissListener 
	 */
	public static void showEditDateDialog(final Context context, final Date date, 
			final TextView viewEdit,  final DatePickerDialog.OnDateSetListener dateSetListener,
			final DialogInterface.OnDismissListener onDismissListener) {
		// The date must not be null, since Calendar.setTime reads from it. The given
		// dateSetListener is wrapped so that viewEdit's text is updated as well as the listener
		// being called.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Launch Date Picker Dialog
		DateDialog dlg = new DateDialog(c, context, new DateSetListenerWithTextSetter(viewEdit, dateSetListener));
		// A null dismiss listener leaves the dialog's own dismiss behaviour unchanged.
		if(onDismissListener!=null)
			dlg.setOnDismissListener(onDismissListener);
		dlg.show();
	}
	
	/**
	 * shows a DateDialog and sets the text of viewEdit to the selected value
	 * @param context current context
	 * @param date selected date
	 * @param viewEdit view displaying the selected date
	 * @param dateSetListener result handler
	 */
	public static void showEditDateDialog(final Context context, final Date date, 
			final TextView viewEdit,  final DatePickerDialog.OnDateSetListener dateSetListener) {
		// Passes null as the dismiss listener, so no dismiss listener is installed.
		showEditDateDialog(context, date, viewEdit, dateSetListener, null);
	}	
	
	/**
	 * Shows a default DatePickerDialog
	 * @param context
	 * @param date
	 * @param dateSetListener
	 * @param onDismissListener event listener for dismiss event of DatePickerDialog
	 */
	public static void showDatePickerDialog(Context context, Date date,
			DatePickerDialog.OnDateSetListener dateSetListener,
			DialogInterface.OnDismissListener onDismissListener) {
		// The date must not be null, since Calendar.setTime reads from it. Unlike
		// showEditDateDialog, no view text is updated here; only the listener receives the result.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Launch Date Picker Dialog
		DateDialog dlg = new DateDialog(c, context, dateSetListener);
		// A null dismiss listener leaves the dialog's own dismiss behaviour unchanged.
		if(onDismissListener!=null)
			dlg.setOnDismissListener(onDismissListener);		
		dlg.show();		
	}
	
	/**
	 * Shows a default DatePickerDialog
	 * @param c
	 * @param date
	 * @param dateSetListener
	 */
	public static void showDatePickerDialog(Context c, Date date,
			DatePickerDialog.OnDateSetListener dateSetListener) {
		// Passes null as the dismiss listener, so no dismiss listener is installed.
		showDatePickerDialog(c, date, dateSetListener, null);	
	}	
	
	/**
	 * shows a TimePickerDialog and returns the selected time via the callback
	 * @param c context
	 * @param date initial date shown in picker
	 * @param onTimeSetListener result callback
	 */
	public static void showTimePickerDialog(Context c, Date date, final TimePickerDialog.OnTimeSetListener onTimeSetListener) {
		// Passes null as the dismiss listener, so no dismiss listener is installed.
		showTimePickerDialog(c, date, onTimeSetListener, null);
	}
	
	/**
	 * shows a TimePickerDialog and returns the selected time via the callback
	 * @param c context
	 * @param date initial date shown in picker
	 * @param onDismissListener dismiss listener
	 * @param onTimeSetListener result callback
	 */
	public static void showTimePickerDialog(Context c, 
			Date date, 
			TimePickerDialog.OnTimeSetListener onTimeSetListener, 
			final DialogInterface.OnDismissListener onDismissListener) {
		// The date must not be null, since Calendar.setTime reads from it.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Hour and minute come from the date in the default time zone, and the final true selects
		// the 24-hour view. Seconds of the date play no part in the picker.
		TimePickerDialog timePickerDialog = new TimePickerDialog(c,
				onTimeSetListener,
				cal.getTime().getHours(),					
				cal.getTime().getMinutes(),
				true);
		// A null dismiss listener leaves the dialog's own dismiss behaviour unchanged.
		if(onDismissListener!=null)
			timePickerDialog.setOnDismissListener(onDismissListener);
		timePickerDialog.show();	
	}
	
	
	/**
	 * show a dialog to set a new date and time
	 * @param context
	 * @param modelLastDateAndTime currently selected date and time
	 * @param listener callback which will return the selected date and time on closing
	 * @param onDismissListener listener for dateTimePickerDialog close event
	 */
	public static void showDateTimePickerDialog(final Context context, final Date modelLastDateAndTime, final OnDateTimeSetListener listener,
												final DialogInterface.OnDismissListener onDismissListener) {
		// The calendar is shared by both picker callbacks and accumulates the chosen date and
		// time.
		final Calendar c = Calendar.getInstance();

		// A null starting value is replaced by the current time. The same substitution is repeated
		// in the next call, so the date picker and the calendar start from equivalent values. Both
		// substitutions must stay identical.
		c.setTime(modelLastDateAndTime == null ? new Date() : modelLastDateAndTime);

		// The dismiss listener is attached to the date picker only. It fires when that picker
		// closes, which happens before the time picker opens and before the result is delivered.
		DisplayablesHelper.showDatePickerDialog(context, 
				modelLastDateAndTime == null ? new Date() : modelLastDateAndTime, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based, like Calendar months, so monthOfYear is passed
				// unchanged. Only year, month and day are replaced; hour, minute, second and
				// millisecond still come from the starting value.
				c.set(year, monthOfYear, dayOfMonth);
				
				// The time picker is created only after a date is chosen, and it starts at the
				// starting value's hour and minute. The final true selects the 24-hour view.
				TimePickerDialog tpdg = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Only hour and minute are replaced here. Seconds and milliseconds keep
						// whatever the starting value had. For example, a start of 14:30:45
						// changed to 09:15 yields 09:15:45.
						c.set(Calendar.HOUR_OF_DAY, hourOfDay);
						c.set(Calendar.MINUTE, minute);
						// The listener must not be null. It is called only after the user confirms
						// both the date and the time picker. Cancelling either picker means it is
						// never called.
						listener.onDateTimeSelected(c.getTime());
					}
				}, c.getTime().getHours(), c.getTime().getMinutes(), true);
				
				tpdg.show();
			}
		}, onDismissListener);
	}
	/**
	 * show a dialog to set a new date and time
	 * @param context
	 * @param modelLastDateAndTime currently selected date and time
	 * @param listener callback which will return the selected date and time on closing
	 */
	public static void showDateTimePickerDialog(final Context context, final Date modelLastDateAndTime, final OnDateTimeSetListener listener) {
		// Passes null as the dismiss listener, so no dismiss listener is installed on the date
		// picker.
		showDateTimePickerDialog(context, modelLastDateAndTime, listener, null);
	}

	/**
	 * callback class to set a new dateTime
	 */
	public static interface OnDateTimeSetListener {
		/**
		 * Receives the combined date and time once both pickers have been confirmed.
		 */
		void onDateTimeSelected(Date newDate);
	}
	
	/**
	 * Recursively traverses the view and its children (only into Views of type ViewGroup that are no AdapterView).
	 * It sets views setClickable- and, for EditTexts, setFocus-state, depending on the SetClickable-method-parameter.
	 * Ignores View with id "excludedViewID"
	 * @param objectToSet the root view to start with
	 * @param excludedViewID - ID of elements which must not be set (for example: a input box for login via touchscreen)
	 * @param SetClickable
	 */
	public static void setScreenClickability(Context context, View objectToSet, Integer excludedViewID, boolean SetClickable){
		// Any exception is only printed. Views visited before the failure keep their new state and
		// the rest keep their old state, so the tree can end up partly changed.
		try
		{
			// A null root is ignored. The excluded view is skipped together with its whole
			// subtree, so its children keep their current state as well.
			if (objectToSet!=null)
				if (excludedViewID==null || objectToSet.getId()!=excludedViewID){
					objectToSet.setClickable(SetClickable);
					// EditTexts also lose or regain focusability, so a disabled EditText can
					// neither be tapped nor focused for typing.
					if (objectToSet instanceof EditText){
						((EditText)objectToSet).setFocusableInTouchMode(SetClickable);
						((EditText)objectToSet).setFocusable(SetClickable);
					}
					// Children of AdapterViews are not visited, so list and grid rows keep their
					// own clickability. All other ViewGroups are traversed depth-first, and
					// recursion depth equals the depth of the view hierarchy.
					if (objectToSet instanceof ViewGroup && !(objectToSet instanceof AdapterView)){
						for(int i=0;i<((ViewGroup)objectToSet).getChildCount();i++)
							setScreenClickability(context, ((ViewGroup)objectToSet).getChildAt(i),excludedViewID, SetClickable);}	}	}
		catch(Exception ex){		ex.printStackTrace();	}	}
	
	/**
	 * Recursively traverses the view and its children (only into Views of type ViewGroup that are no AdapterView).<br>
	 * It sets views setClickable- and, for EditTexts, setFocus-state, depending on the SetClickable-method-parameter.<br>
	 * Ignores View with id "excludedViewID".
	 * @param objectToSet the root view to start with
	 * @param excludedViewID - ID of elements which must not be set (for example: a input box for login via touchscreen)
	 * @param SetClickable
	 */
	public static void setScreenClickability(View objectToSet, Integer excludedViewID, boolean SetClickable){
		// Any exception is only printed. Views visited before the failure keep their new state and
		// the rest keep their old state, so the tree can end up partly changed.
		try
		{
			// A null root is ignored. The excluded view is skipped together with its whole
			// subtree, so its children keep their current state as well.
			if (objectToSet!=null)
				if (excludedViewID==null || objectToSet.getId()!=excludedViewID){
					objectToSet.setClickable(SetClickable);
					// EditTexts also lose or regain focusability, so a disabled EditText can
					// neither be tapped nor focused for typing.
					if (objectToSet instanceof EditText){
						((EditText)objectToSet).setFocusableInTouchMode(SetClickable);
						((EditText)objectToSet).setFocusable(SetClickable);
					}
					// Children of AdapterViews are not visited. All other ViewGroups are traversed
					// depth-first.
					if (objectToSet instanceof ViewGroup && !(objectToSet instanceof AdapterView)){
						for(int i=0;i<((ViewGroup)objectToSet).getChildCount();i++)
							setScreenClickability(((ViewGroup)objectToSet).getChildAt(i),excludedViewID, SetClickable);	}	}	}
		catch(Exception ex){		ex.printStackTrace();	}	}
}
