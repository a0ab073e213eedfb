/*
 * Turns a builder's texts into one fingerprint prompt. authenticate walks the preconditions in a
 * fixed order and reports the first that fails; otherwise it picks the system BiometricPrompt on P
 * and later, or an AlertDialog plus FingerprintManager below P. Both paths relay the platform's
 * callbacks one to one into BiometricCallback, and both listen through the single cancellation
 * signal the manager holds. Managers are made only through BiometricBuilder.
 */
package projekt.launcher.biometrics;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Asks for a fingerprint and reports the outcome to a BiometricCallback. From Android P on the
 * system prompt shows the title, subtitle and negative button; before P, with no system prompt,
 * a plain dialog shows them while the sensor listens.
 */
public class BiometricManager {

    public final Context context;
    public final String title;
    public final String subtitle;
    public final String negativeButtonText;
    /** Cancels the listening sensor when the user dismisses the prompt. */
    public final CancellationSignal cancellationSignal = new CancellationSignal();

    /**
     * Package-private, so outside code gets a manager only from BiometricBuilder.build.
     */
    BiometricManager(BiometricBuilder builder) {
        context = builder.context;
        title = builder.title;
        subtitle = builder.subtitle;
        negativeButtonText = builder.negativeButtonText;
    }

    /**
     * Reports why no prompt can be shown, in the order the checks fail, or shows the prompt.
     */
    public void authenticate(BiometricCallback callback) {
        // Each check returns after its report, so a caller hears exactly one reason, the earliest
        // that fails.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onSdkVersionNotSupported();
            return;
        }
        if (!BiometricUtils.isHardwareSupported(context)) {
            callback.onBiometricAuthenticationNotSupported();
            return;
        }
        if (!BiometricUtils.isPermissionGranted(context)) {
            callback.onBiometricAuthenticationPermissionNotGranted();
            return;
        }
        // Enrolment comes after the permission check, since reading enrolled fingers needs that
        // permission.
        if (!BiometricUtils.hasEnrolledBiometrics(context)) {
            callback.onBiometricAuthenticationNotAvailable();
            return;
        }
        // The system prompt's builder refuses to build without a title or a negative button, so
        // both are demanded on both paths; the subtitle may stay null.
        if (title == null || negativeButtonText == null) {
            callback.onBiometricAuthenticationInternalError(
                    "The prompt needs a title and a negative button text");
            return;
        }
        // getMainExecutor and BiometricPrompt exist only from P on, so older versions take the
        // dialog path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            showBiometricPrompt(callback);
        } else {
            showFingerprintDialog(callback);
        }
    }

    private void showBiometricPrompt(BiometricCallback callback) {
        // Negative button presses arrive on the main thread and report cancellation; the other
        // four events are relayed unchanged.
        new BiometricPrompt.Builder(context)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButton(negativeButtonText, context.getMainExecutor(),
                        (dialog, which) -> callback.onAuthenticationCancelled())
                .build()
                .authenticate(cancellationSignal, context.getMainExecutor(),
                        new BiometricPrompt.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode,
                                                              CharSequence errString) {
                                callback.onAuthenticationError(errorCode, errString);
                            }

                            @Override
                            public void onAuthenticationHelp(int helpCode,
                                                             CharSequence helpString) {
                                callback.onAuthenticationHelp(helpCode, helpString);
                            }

                            @Override
                            public void onAuthenticationSucceeded(
                                    BiometricPrompt.AuthenticationResult result) {
                                callback.onAuthenticationSuccessful();
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                callback.onAuthenticationFailed();
                            }
                        });
    }

    /**
     * FingerprintManager is deprecated from P on; this path only runs below P.
     */
    @SuppressWarnings("deprecation")
    private void showFingerprintDialog(BiometricCallback callback) {
        // Not cancelable, so back or an outside tap cannot hide the dialog while the sensor keeps
        // listening; only the negative button or a final sensor result closes it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(subtitle)
                .setNegativeButton(negativeButtonText, (d, which) -> {
                    // Cancelling the shared signal stops the sensor; a cancelled signal stays
                    // cancelled, so a second authenticate on the same manager would start already
                    // cancelled. ProjektLauncher builds a new manager for each locked launch.
                    cancellationSignal.cancel();
                    callback.onAuthenticationCancelled();
                })
                .setCancelable(false)
                .show();
        // No crypto object and no flags; a null handler makes the platform deliver callbacks on
        // the main looper.
        context.getSystemService(FingerprintManager.class).authenticate(null, cancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // An error ends the listening, so the dialog is closed before the error is
                        // reported.
                        dialog.dismiss();
                        // Cancelling through the negative button has been reported already.
                        if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                            callback.onAuthenticationError(errorCode, errString);
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        callback.onAuthenticationHelp(helpCode, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            FingerprintManager.AuthenticationResult result) {
                        // Closes the dialog before reporting, so the caller's follow-up runs with
                        // the dialog gone.
                        dialog.dismiss();
                        callback.onAuthenticationSuccessful();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A rejected finger keeps the dialog and sensor active for another try.
                        callback.onAuthenticationFailed();
                    }
                }, null);
    }

    /** Collects the texts of the prompt. */
    public static class BiometricBuilder {
        public final Context context;
        public String title;
        public String subtitle;
        public String negativeButtonText;

        public BiometricBuilder(Context context) {
            this.context = context;
        }

        /**
         * Each setter returns the builder for chaining; nothing is checked until authenticate.
         */
        public BiometricBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BiometricBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public BiometricBuilder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public BiometricManager build() {
            return new BiometricManager(this);
        }
    }
}
