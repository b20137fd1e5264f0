package aldabex.hotechsupportlibrary.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Builds the information dialogs of the support library.
 */
public class SupportDisplayablesHelper {

    /**
     * An information dialog with one button. The caller shows it.
     */
    public static AlertDialog createInfoDialogButton(Activity activity, String title, String message, String button,
                                                     boolean cancelable, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(button, listener)
                .create();
    }

    /**
     * An information dialog with a yes and a no button, shown here: its caller does not show it.
     */
    public static AlertDialog createInfoDialogButtons(Activity activity, String title, String message, String yes, String no,
                                                      DialogInterface.OnClickListener yesListener,
                                                      DialogInterface.OnClickListener noListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, yesListener)
                .setNegativeButton(no, noListener)
                .create();
        dialog.show();
        return dialog;
    }
}
