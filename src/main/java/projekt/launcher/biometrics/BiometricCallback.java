/*
 * Declares the outcomes BiometricManager.authenticate reports: the first five end an attempt
 * before any prompt shows, and at most one of them fires; the rest relay the prompt's own events.
 */
package projekt.launcher.biometrics;

/**
 * What BiometricManager.authenticate reports: first why no prompt can be shown, otherwise how the
 * prompt ended.
 */
public interface BiometricCallback {

    /** Android is older than M, which has no fingerprint API. */
    void onSdkVersionNotSupported();

    /** The device has no fingerprint sensor. */
    void onBiometricAuthenticationNotSupported();

    /** No fingerprint is enrolled. */
    void onBiometricAuthenticationNotAvailable();

    /** The fingerprint or biometric permission is not granted. */
    void onBiometricAuthenticationPermissionNotGranted();

    /** The prompt could not be built, for example without a title. */
    void onBiometricAuthenticationInternalError(String error);

    /** A finger was read but not recognised; the prompt stays open. */
    void onAuthenticationFailed();

    /** The user pressed the negative button. */
    void onAuthenticationCancelled();

    /**
     * The finger matched; the prompt has closed and the caller goes ahead.
     */
    void onAuthenticationSuccessful();

    /**
     * A recoverable hint from the sensor, passed straight through; the prompt stays open.
     */
    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    /** The prompt ended with a platform error code, e.g. 7 (lockout) or 9 (permanent lockout). */
    void onAuthenticationError(int errorCode, CharSequence errString);
}
