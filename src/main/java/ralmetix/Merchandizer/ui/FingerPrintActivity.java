/*
 * Starts fingerprint authentication when a screen built on this base resumes on Android 6.0 or
 * later, and stops it on pause. initFingerPrint creates the helper once, generates a key,
 * initialises the cipher and hands its crypto object to a FingerprintHandler that reports back to
 * this activity as its callback; onPause stops that handler and drops it, so the next resume
 * starts a fresh one.
 */
package ralmetix.Merchandizer.ui;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.fingerprint.FingerPrintManager;
import ralmetix.Merchandizer.fingerprint.FingerprintHandler;
import ralmetix.Questionnaires.QuestionnaireActivity;

abstract public class FingerPrintActivity extends QuestionnaireActivity implements
		FingerprintHandler.Callback {
	private FingerPrintManager fingerPrintManager;
	private KeyguardManager keyguardManager;

	protected FingerprintHandler fingerprintHandler;

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void initFingerPrint() {
		if (fingerPrintManager == null) {
			fingerPrintManager = new FingerPrintManager(
					getApplicationContext());
		}
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

		// All five checks must pass (sensor manager, keyguard service, hardware, permission, at
		// least one enrolled fingerprint); otherwise nothing starts and the icon keeps its layout
		// state.
		if (fingerPrintManager.getFingerprintManager() != null
				&& keyguardManager != null &&
				fingerPrintManager.getFingerprintManager().isHardwareDetected() &&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED &&
				fingerPrintManager.getFingerprintManager().hasEnrolledFingerprints()) {
			try {
				fingerPrintManager.generateKey();

				// Listening starts only if cipherInit reports success; the icon line below runs
				// either way.
				if (fingerPrintManager.cipherInit()) {
					fingerprintHandler = new FingerprintHandler(this, this);
					fingerprintHandler.startAuth(
							fingerPrintManager.getFingerprintManager(),
							fingerPrintManager.getCryptoObject());
				}

				// Show the user that the fingerprint sensor is available
				findViewById(R.id.fingerPrintIcon).setVisibility(View.VISIBLE);
			} catch (Exception error) {
				// Failures from key generation, cipher setup, starting auth or a missing
				// fingerPrintIcon view end here and are only logged.
				try {
					error.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// check if the version running on the device has Android Marshmallow or later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			initFingerPrint();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (fingerprintHandler != null) {
				fingerprintHandler.stopListening();
				fingerprintHandler = null;
			}
		}
	}
	
}
