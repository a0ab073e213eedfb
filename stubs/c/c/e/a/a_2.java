/*
 * Stand-in for Play Billing Library 1.1 (com.android.billingclient), which no registry serves. It keeps
 * the names the app uses for it. There is no store here: the client never connects, so nothing is owned.
 */
package c.c.e.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/** The store's billing service: buy intents and owned purchases. */
public interface a_2 extends IInterface {
    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String developerPayload, Bundle extraParams) throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
            String newSku, String type, String developerPayload) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** The service's binder. Only an in-process service is reached here. */
    abstract class Stub extends android.os.Binder implements a_2 {
        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /**
         * This stub has no onTransact, so calls that reach it over the binder from another process
         * never get to its methods, unlike an AIDL-generated Stub.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * AIDL's generated asInterface gives null for a null binder, the local object for a local
         * one, and a transacting proxy otherwise; this one always wraps what queryLocalInterface
         * returns, so a remote binder gives a Proxy whose remote is null.
         */
        public static a_2 a(IBinder binder) {
            return new Proxy((a_2) binder.queryLocalInterface(DESCRIPTOR));
        }

        /** The client's view of the service. */
        public static class Proxy implements a_2 {
            private final a_2 remote;

            Proxy(a_2 remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote.asBinder();
            }

            public Bundle a(int apiVersion, String packageName, String sku, String type,
                    String developerPayload, Bundle extraParams) throws RemoteException {
                return getBuyIntentExtraParams(apiVersion, packageName, sku, type, developerPayload, extraParams);
            }

            public Bundle a(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                    String type, String developerPayload) throws RemoteException {
                return getBuyIntentToReplaceSkus(apiVersion, packageName, oldSkus, newSku, type, developerPayload);
            }

            public Bundle a(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) throws RemoteException {
                return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }

            public Bundle a(int apiVersion, String packageName, String type, String continuationToken)
                    throws RemoteException {
                return getPurchases(apiVersion, packageName, type, continuationToken);
            }

            @Override
            public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                    String developerPayload, Bundle extraParams) throws RemoteException {
                return remote.getBuyIntentExtraParams(apiVersion, packageName, sku, type, developerPayload, extraParams);
            }

            @Override
            public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
                    String newSku, String type, String developerPayload) throws RemoteException {
                return remote.getBuyIntentToReplaceSkus(apiVersion, packageName, oldSkus, newSku, type, developerPayload);
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) throws RemoteException {
                return remote.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
                    throws RemoteException {
                return remote.getPurchases(apiVersion, packageName, type, continuationToken);
            }
        }
    }
}
