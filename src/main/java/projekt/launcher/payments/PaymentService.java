/*
 * Runs as a foreground service on Android 8 and later and registers itself with App while it is
 * started. On a background thread it waits up to five seconds for App.paymentStatus to leave -1, a
 * value that PaymentManager.updatePaymentStatus replaces. It then falls back to PAYMENT_STATUS[3]
 * if nothing arrived, notifies every key-validated callback in App and stops itself, and onDestroy
 * clears the registration.
 */
package projekt.launcher.payments;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;

import androidx.annotation.Nullable;

import androidx.core.app.NotificationCompat;

import com.android.launcher3.Utilities;

import projekt.launcher.App;
import projekt.launcher.R;

public class PaymentService extends Service {

    @Override
    public void onCreate() {
        // Below Android 8, or when no NotificationManager is returned, no notification is shown
        // and startForeground is never called.
        if (Utilities.ATLEAST_OREO) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // An IMPORTANCE_NONE channel keeps the required foreground notification from being
                // shown to the user.
                NotificationChannel channel = new NotificationChannel("PaymentService",
                        getString(R.string.launcher_service_title), NotificationManager.IMPORTANCE_NONE);
                manager.createNotificationChannel(channel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel.getId());
                builder.setContentTitle(getString(R.string.launcher_service_title));
                builder.setContentText(getString(R.string.launcher_service_summary));
                builder.setSmallIcon(R.drawable.ic_notification_takeoff);
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                startForeground(3000, builder.build());
            }
        }
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;        // no binding
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App application = (App) getApplication();
        if (application  != null)
            application.setPaymentService(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        App application = (App) getApplication();
        if (application != null)
            application.setPaymentService(this);

        // Wait up to five seconds for a payment status, then notify the callbacks and stop
        AsyncTask.execute(() -> {
            int executionTime = 0;
            // Ten 500 ms sleeps make the five-second limit; an interrupted sleep does not increase
            // the count, so interruptions lengthen the wait.
            while (App.paymentStatus == -1 && executionTime < 10) {
                try {
                    Thread.sleep(500);
                    executionTime++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Callbacks always see a status other than -1, because a timeout forces
            // PAYMENT_STATUS[3].
            if (App.paymentStatus == -1)
                App.paymentStatus = PaymentConstants.PAYMENT_STATUS[3];

            App application1 = (App) getApplication();
            if (application1 != null) {
                for (App.OnKeyValidatedCallback callback : application1.getKeyValidatedCallbacks()) {
                    callback.onKeyValidated();
                }
            }

            stopForeground(true);
            stopSelf();
        });

        // START_NOT_STICKY means Android does not restart the service if it is killed before the
        // wait finishes.
        return START_NOT_STICKY;
    }
}
