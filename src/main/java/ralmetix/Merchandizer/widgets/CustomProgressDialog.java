/*
 * Non-cancelable dialog that reports prefetch progress through the
 * OnCommandHandlingProgressListener callbacks. init inflates custom_progressbar and caches its
 * views. The progress callbacks then update a 0–100 bar, a percentage label, a counter label and a
 * message. The message carries an estimated wait of four minutes per remaining route, or one
 * minute while questionnaires are fetched. A merch-info section with its own database bar is shown
 * by addView and onMerchInfoSaveProgressUpdate and hidden by removeUIelements. The cancel button
 * calls the cancel listener and then dismisses the dialog, and onHandlingCompleted dismisses it
 * when the work ends.
 */
package ralmetix.Merchandizer.widgets;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ralmetix.Merchandizer.OnCancelPrefetchListener;
import ralmetix.Merchandizer.OnCommandHandlingProgressListener;
import ralmetix.Merchandizer.R;

public class CustomProgressDialog extends AppCompatDialog implements OnCommandHandlingProgressListener {
    LayoutInflater factory;
    View view;
    TextView txtmessage;
    TextView txtSecondProgress;
    TextView txtSecondProgressPercentage;
    ProgressBar progressBar;
    LinearLayout merchInfoWrapper;
    LinearLayout webProgressLayout;
    ProgressBar databaseProgress;
    Button bntCancel;
    TextView txtDatabase;
    /**
     * Receives cancel(true) when the cancel button is pressed. It must be set before that click,
     * because the handler calls it directly.
     */
    OnCancelPrefetchListener cancelPrefetchListener;
    /**
     * Minutes estimated per remaining route; for example 3 routes give 3 * 4 = 12 minutes in the
     * message.
     */
    int minutesPerRoute = 4;

    public CustomProgressDialog(Context context) {
        super(context);
        init();
    }

    /**
     * Use this form when the cancel button needs a target from the start; the one-argument form
     * leaves the listener unset until setOnCancelListener is called.
     */
    public CustomProgressDialog(Context context, OnCancelPrefetchListener listener) {
        super(context);
        cancelPrefetchListener = listener;
        init();
    }

    /**
     * The layout is inflated with a null parent and then set as content. setCancelable(false)
     * keeps back presses from closing the dialog. Any exception during setup is caught and
     * printed, which leaves the views not yet assigned as null for the callbacks.
     */
    void init() {
        try {
            factory = LayoutInflater.from(getContext());
            view = factory.inflate(R.layout.custom_progressbar, null);
            txtmessage = (TextView) view.findViewById(R.id.txtTitle);
            progressBar = (ProgressBar) view.findViewById(R.id.secondaryProgress);
            txtSecondProgress = (TextView) view.findViewById(R.id.txtsecondProgress);
            txtSecondProgressPercentage = (TextView) view.findViewById(R.id.txtsecondProgressPercentage);

            progressBar.setIndeterminate(false);
            // A max of 100 lets every progress value be used directly as a percentage.
            progressBar.setMax(100);
            setCancelable(false);
            setTitle(getContext().getString(R.string.DIALOG_PRELOADING_TITLE));

            merchInfoWrapper = (LinearLayout) view.findViewById(R.id.merchInfoWrapper);
            webProgressLayout = (LinearLayout) view.findViewById(R.id.webProgressLayout);
            databaseProgress = (ProgressBar) view.findViewById(R.id.databaseProgress);
            txtDatabase = (TextView) view.findViewById(R.id.txtDatabase);
            bntCancel = (Button) view.findViewById(R.id.bntCancelPreload);

            // The prefetch is cancelled before the dialog closes, so the listener is notified even
            // though dismiss follows at once.
            bntCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelPrefetchListener.cancel(true);
                    dismiss();
                }
            });

            if (view != null) {
                setContentView(view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the message as the given text, a newline, the estimated-time label, the minutes and
     * the unit; for example 2 remaining routes give 8 minutes. A questionnaire fetch replaces the
     * estimate with 1 and the singular unit, and also hides the cancel button and the merch-info
     * section.
     */
    @Override
    public void onProgressChanged(int progress, CharSequence message, long numberRoutesRemaining, boolean questionnaireFetch) {
        long waitMinutes = numberRoutesRemaining * minutesPerRoute;
        String minuteString = getContext().getString(R.string.minutes);

        if (questionnaireFetch) {
            bntCancel.setVisibility(View.GONE);
            merchInfoWrapper.setVisibility(View.GONE);

            waitMinutes = 1L;
            minuteString = getContext().getString(R.string.minute);
        }

        String finalmessage = message + "\n"
                + getContext().getString(R.string.estimated_time)
                + " " + String.valueOf(waitMinutes)
                + " " + minuteString;

        // The same value fills the bar and both labels; for example 45 shows "45%" and "45/100".
        progressBar.setProgress(progress);
        txtSecondProgressPercentage.setText(String.valueOf(progress) + "%");
        txtSecondProgress.setText(String.valueOf(progress) + "/100");

        setTitle(getContext().getString(R.string.WAIT_PROMPT));
        txtmessage.setText(finalmessage);
    }

    /**
     * Builds the message the same way as onProgressChanged, but a questionnaire fetch hides only
     * the cancel button and leaves merch info visible. The value sets both the primary and the
     * secondary progress of the bar.
     */
    @Override
    public void onSecondaryProgressChanged(int secondaryProgress, CharSequence message, long numberRoutesRemaining, boolean questionnaireFetch) {
        long waitMinutes = numberRoutesRemaining * minutesPerRoute;
        String minuteString = getContext().getString(R.string.minutes);

        if (questionnaireFetch) {
            bntCancel.setVisibility(View.GONE);

            waitMinutes = 1L;
            minuteString = getContext().getString(R.string.minute);
        }

        String finalmessage = message + "\n"
                + getContext().getString(R.string.estimated_time)
                + " " + String.valueOf(waitMinutes)
                + " " + minuteString;

        progressBar.setProgress(secondaryProgress);
        progressBar.setSecondaryProgress(secondaryProgress);
        txtSecondProgressPercentage.setText(String.valueOf(secondaryProgress) + "%");
        txtSecondProgress.setText(String.valueOf(secondaryProgress) + "/100");

        setTitle(getContext().getString(R.string.WAIT_PROMPT));
        txtmessage.setText(finalmessage);
    }

    /**
     * Switches the dialog to the database-save view: merch info shown, cancel button and web
     * progress hidden, database bar and text shown. Each step has its own try/catch, so a failure
     * in one does not skip the steps after it.
     */
    @Override
    public void onMerchInfoSaveProgressUpdate(int merchInfoProgress, String strinProgress) {
        merchInfoWrapper.setVisibility(View.VISIBLE);
        try {
            bntCancel.setVisibility(View.GONE);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            webProgressLayout.setVisibility(View.GONE);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            databaseProgress.setVisibility(View.VISIBLE);
            databaseProgress.setProgress(merchInfoProgress);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            txtDatabase.setVisibility(View.VISIBLE);
            txtDatabase.setText(strinProgress);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Resets the dialog for the next item: shows merch info, the cancel button and web progress
     * again, and sets the database bar to 0 and its text to empty.
     */
    @Override
    public void addView(long id) {
        merchInfoWrapper.setVisibility(View.VISIBLE);
        bntCancel.setVisibility(View.VISIBLE);
        webProgressLayout.setVisibility(View.VISIBLE);
        databaseProgress.setProgress(0);
        txtDatabase.setText("");
    }

    /**
     * Closing the dialog is the only action taken when handling completes.
     */
    @Override
    public void onHandlingCompleted() {
        dismiss();
    }

    @Override
    public void removeUIelements() {
        hideElements();
    }

    /**
     * Replaces the listener that the cancel button calls, including one given to the constructor.
     */
    @Override
    public void setOnCancelListener(OnCancelPrefetchListener listener) {
        cancelPrefetchListener = listener;
    }

    /**
     * merchInfoWrapper becomes INVISIBLE and keeps its space in the layout, while the other three
     * become GONE and take no space.
     */
    private void hideElements() {
        merchInfoWrapper.setVisibility(View.INVISIBLE);
        webProgressLayout.setVisibility(View.GONE);
        databaseProgress.setVisibility(View.GONE);
        txtDatabase.setVisibility(View.GONE);
    }
}
