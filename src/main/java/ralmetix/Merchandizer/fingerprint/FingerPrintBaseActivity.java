/*
 * Abstract activity base that starts fingerprint listening each time it resumes on API 23 or
 * later, and stops it on pause. On resume it checks for the fingerprint manager, the keyguard
 * service, sensor hardware, the USE_FINGERPRINT permission and enrolled fingerprints, then
 * generates a key, initialises a cipher and starts a FingerprintHandler. The handler reports
 * results back to this activity, whose subclass implements the Callback methods. Pausing cancels
 * the handler and clears it, so the next resume builds a fresh one. The subclass layout must
 * contain a view with id fingerPrintIcon.
 */
package ralmetix.Merchandizer.fingerprint;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ralmetix.Merchandizer.R;

public abstract class FingerPrintBaseActivity extends AppCompatActivity implements
        FingerprintHandler.Callback {

    /**
     * Created lazily on the first resume and reused on later resumes; only the keyguard lookup and
     * the handler are redone each time.
     */
    private FingerPrintManager fingerPrintManager;
    protected FingerprintHandler fingerprintHandler;
    private KeyguardManager keyguardManager;

    /**
     * FingerPrint initialisation
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initFingerPrint() {
        if (fingerPrintManager == null) {
            fingerPrintManager = new FingerPrintManager(getApplicationContext());
        }
        keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        // All five conditions must hold; otherwise nothing is started and the icon's visibility is
        // left as the layout set it.
        if (fingerPrintManager.getFingerprintManager() != null && keyguardManager != null && fingerPrintManager.getFingerprintManager().isHardwareDetected()
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                && fingerPrintManager.getFingerprintManager().hasEnrolledFingerprints()) {
            try {
                // Initialize the KeyGenerator
                fingerPrintManager.generateKey();
                // Initialize the Cipher
                if (fingerPrintManager.cipherInit()) {
                    fingerprintHandler = new FingerprintHandler(this, this);
                    fingerprintHandler.startAuth(fingerPrintManager.getFingerprintManager(), fingerPrintManager.getCryptoObject());
                }
                // Runs after key generation whether or not cipherInit succeeded; if the view is
                // absent, the null dereference throws here and lands in the catch below.
                findViewById(R.id.fingerPrintIcon).setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
                try {
                    ignored.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initFingerPrint();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is null when setup was skipped or failed before it was created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintHandler != null) {
            fingerprintHandler.stopListening();
            // Cleared so that onResume creates a new handler rather than reusing a cancelled one.
            fingerprintHandler = null;
        }
    }
}
