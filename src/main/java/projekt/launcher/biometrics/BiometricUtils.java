/*
 * Answers three questions about the device, each read fresh from the system:
 * BiometricManager.authenticate asks them one by one to report a precise reason, and
 * canAuthenticate asks them together as one gate. The hardware and enrolment checks answer false
 * below Android M.
 */
package projekt.launcher.biometrics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Checks of the device state for biometric authentication. Each call asks the system again,
 * since a finger can be enrolled while a settings screen is open.
 */
public class BiometricUtils {

    /** A fingerprint sensor is present (the fingerprint API exists from Android M on). */
    public static boolean isHardwareSupported(Context context) {
        // The version test comes first and short-circuits, so the feature query only runs where
        // the fingerprint API exists.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    /** The permission the prompt needs: USE_BIOMETRIC from Android P on, USE_FINGERPRINT before. */
    public static boolean isPermissionGranted(Context context) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Manifest.permission.USE_BIOMETRIC
                : Manifest.permission.USE_FINGERPRINT;
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** At least one finger is enrolled. Needs the permission checked above. */
    public static boolean hasEnrolledBiometrics(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        // The service can be absent on a device without fingerprint support, hence the null check.
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

    /** Sensor, permission and an enrolled finger: the gate before any authentication. */
    public static boolean canAuthenticate(Context context) {
        // Evaluated left to right with short-circuiting, so enrolment is read only once the
        // permission is known to be granted.
        return isHardwareSupported(context)
                && isPermissionGranted(context)
                && hasEnrolledBiometrics(context);
    }
}
