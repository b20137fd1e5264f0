/*
 * Shows a horizontal, non-indeterminate progress dialog that receives command-handling callbacks,
 * moves its bar and message from the progress callbacks, and dismisses itself when handling
 * completes. Each progress message gets an extra line with an estimated time, computed as
 * minutesPerRoute times the number of routes still remaining.
 */
package ralmetix.Merchandizer.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import ralmetix.Merchandizer.OnCancelPrefetchListener;
import ralmetix.Merchandizer.OnCommandHandlingProgressListener;
import ralmetix.Merchandizer.R;

public class CommandHandlingProgressDialog extends ProgressDialog implements OnCommandHandlingProgressListener {

    /**
     * Minutes assumed per remaining route; with 3 routes remaining the appended estimate reads 12
     * minutes.
     */
    int minutesPerRoute = 4;

    public CommandHandlingProgressDialog(Context context) {
        super(context);

        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With this constructor the back key doesn't close the dialog; it goes away when
        // onHandlingCompleted dismisses it.
        setCancelable(false);

        setTitle(context.getString(R.string.DIALOG_PRELOADING_TITLE));
        setIndeterminate(false);
    }


    public CommandHandlingProgressDialog(Context context, int theme) {
        super(context, theme);
        this.setIndeterminate(false);
        this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Replaces the stock progress content with a custom layout.
        this.setContentView(R.layout.custom_progressbar);
    }


    @Override
    public void onHandlingCompleted() {
        dismiss();
    }

    @Override
    public void addView(long userID) {
    }

    public CommandHandlingProgressDialog(Context context, DialogInterface.OnClickListener listener) {
        super(context);
        this.setIndeterminate(false);
        this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The negative button runs the caller's listener, which decides what cancelling does.
        this.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", listener);
    }

    @Override
    public void setOnCancelListener(OnCancelPrefetchListener cancelListener) {
    }

    @Override
    public void onProgressChanged(int progress, CharSequence progressMessage,
            long numberRoutesRemaining, boolean showPrefetchRemaining) {
        // The route count is a long, so the product is a long; for progress 40 with 2 routes left,
        // the bar moves to 40 and the estimate shows 8 minutes.
        String finalmessage = progressMessage + "\n Εκτιμόμενος χρόνος "
                + String.valueOf(minutesPerRoute * numberRoutesRemaining) + " λεπτά";
        this.setProgress(progress);
        this.setMessage(finalmessage);

    }

    @Override
    public void onSecondaryProgressChanged(int secondaryProgress,
            CharSequence progressMessage, long numberRoutesRemaining, boolean showPrefetchRemaining) {
        String finalmessage = progressMessage + "\n Εκτιμόμενος χρόνος  χρόνοςχρόνος χρόνος χρόνος χρόνος χρόνος"
                + String.valueOf(minutesPerRoute * numberRoutesRemaining) + " λεπτά";
        this.setProgress(secondaryProgress);
        this.setMessage(finalmessage);

    }

    @Override
    public void removeUIelements() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onMerchInfoSaveProgressUpdate(int percent, String message) {
    }

}
