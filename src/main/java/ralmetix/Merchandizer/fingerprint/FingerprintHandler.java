/*
 * Receives FingerprintManagerCompat authentication events and forwards them to a Callback. A match
 * cancels listening and calls onAuthenticated, while help hints and rejected fingers both reach
 * onError as text. startAuth must run first because it creates the CancellationSignal that success
 * and stopListening later cancel. mSelfCancelled records that the cancellation came from this
 * object.
 */
package ralmetix.Merchandizer.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import ralmetix.Merchandizer.R;

/**
 * A class allows to handle fingerprint events.
 */
public class FingerprintHandler extends FingerprintManagerCompat.AuthenticationCallback {

    private CancellationSignal cancellationSignal;
    private Context context;
    private Callback mCallBack;
    /**
     * Reset to false by each startAuth and set to true by stopListening, including when no signal
     * exists.
     */
    private boolean mSelfCancelled;

    public FingerprintHandler(final Context mContext, final Callback callBack) {
        context = mContext;
        mCallBack = callBack;
    }

    public void startAuth(final FingerprintManagerCompat manager, final FingerprintManagerCompat.CryptoObject cryptoObject) {
        // Without the permission no signal is created and no authentication callbacks will arrive.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            cancellationSignal = new CancellationSignal();
            mSelfCancelled = false;
            // Flags are 0 and no custom Handler is supplied; this object receives the callbacks.
            manager.authenticate(cryptoObject, 0, cancellationSignal, this, null);
        }
    }

    @Override
    public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
        if (!mSelfCancelled) {
        }
    }

    @Override
    public void onAuthenticationHelp(final int helpMsgId, final CharSequence helpString) {
        // Help hints go through the same onError path as failures, so the callback cannot tell
        // them apart.
        update(helpString.toString());
    }

    @Override
    public void onAuthenticationFailed() {
        update(context.getString(R.string.fingeprint_auth_error));
    }

    @Override
    public void onAuthenticationSucceeded(final FingerprintManagerCompat.AuthenticationResult result) {
        if (mCallBack != null) {
            // The signal is cancelled before the callback runs, then cancelled again and cleared
            // by stopListening below. With no callback, only stopListening runs.
            cancellationSignal.cancel();
            mCallBack.onAuthenticated();
        }
        stopListening();
    }

    public void stopListening() {
        mSelfCancelled = true;
        if (cancellationSignal != null) {
            mSelfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Silently drops the message when no callback was given.
     */
    private void update(String message) {
        if (mCallBack != null) {
            mCallBack.onError(message);
        }
    }

    public interface Callback {

        void onAuthenticated();

        void onError(String message);
    }
}
