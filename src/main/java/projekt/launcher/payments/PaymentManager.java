/*
 * Binds to the Play Store in-app billing service when constructed and lists the owned in-app
 * items. When exactly one "supreme" purchase is owned, it posts that purchase's receipt and
 * signature to a backend over HTTP, and the backend's answer sets the payment status through
 * updatePaymentStatus. launchBuyFlow opens a purchase screen through ProxyBillingActivity, and the
 * outcome arrives later in a(int, List), which re-runs the query on success. Both launchBuyFlow
 * and queryAndVerifyPurchases need client.a() to be true, so they cannot succeed until the binding
 * started in the constructor has completed. The purchases field is written by both the query and
 * the callback, and the last writer wins.
 */
package projekt.launcher.payments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Keep;

import c.c.a.a.b_2;
import c.c.a.a.c_2;
import c.c.a.a.e_2;
import c.c.a.a.f_2;
import c.c.a.a.g_2;
import c.c.a.a.i;
import c.c.a.a.j;
import c.c.a.a.k;
import c.c.a.b.a_2;

import com.android.billingclient.api.ProxyBillingActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import projekt.launcher.App;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Implements k so that the instance can be passed to the e_2 constructor; its a(int, List)
 * override receives a response code together with a list of j.
 */
public class PaymentManager implements k {
    private final static String LOG_TAG = "PaymentManager";
    private final static String SKU_SUPREME = "supreme";
    /**
     * Used for both the buy flow and the owned-items query, so subscriptions are never listed; as
     * a non-empty constant it also means the query's empty-type branch never runs.
     */
    private final static String SKU_TYPE = "inapp";
    private final static String PAYMENT_BACKEND = "https://api.backend.example";
    private final static String BACKEND_ENDPOINT = "/v1/launcher/validate";

    /**
     * Declared as c_2, but every method casts it to e_2, so assigning any other c_2 implementation
     * would make those casts throw.
     */
    public c_2 billingClient;
    public Context context;
    /**
     * Overwritten by every query, including failed ones which leave it null, and by every purchase
     * callback.
     */
    public List<j> purchases;

    public PaymentManager(Context context) {
        this.context = context;

        // Make sure the context is valid
        if (this.context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        billingClient = new e_2(this.context, this);
        f_2 stateListener = new f_2() {
            @Override
            public void a() {}

            @Override
            public void a(int responseCode) {
                // Only code 0 starts a query; the codes 3 and 5 sent from this constructor do
                // nothing here, and the no-argument a() is empty.
                if (responseCode == 0) queryAndVerifyPurchases();
            }
        };

        // Connect to the billing service
        e_2 client = (e_2) billingClient;
        // When this check passes, the listener runs synchronously, so queryAndVerifyPurchases
        // executes before the constructor returns.
        if (client.a()) {
            a_2.b("BillingClient", "Service connection is valid. No need to re-initialize.");
            stateListener.a(0);
            return;
        }
        // Client state 1 is set just before binding and state 0 is restored when binding cannot
        // start; states 1 and 3 end the constructor with code 5, which the listener ignores.
        int clientState = client.a;
        if (clientState == 1) {
            a_2.c("BillingClient", "Client is already in the process of connecting to billing service.");
            stateListener.a(5);
            return;
        }
        if (clientState == 3) {
            a_2.c("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            stateListener.a(5);
            return;
        }

        client.a = 1;
        b_2 broadcastManager = client.b;
        b_2.BillingBroadcastReceiver purchasesReceiver = broadcastManager.b;
        Context receiverContext = broadcastManager.a;
        IntentFilter purchasesFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // The flag keeps the same receiver from being registered twice if setup runs again on this
        // client.
        if (!purchasesReceiver.b) {
            receiverContext.registerReceiver(purchasesReceiver, purchasesFilter);
            purchasesReceiver.b = true;
        }
        IntentFilter proxyFilter = new IntentFilter("proxy_activity_response_intent_action");
        i.a(client.c_3).a(client.i, proxyFilter);

        a_2.b("BillingClient", "Starting in-app billing setup.");
        // The listener goes into the connection object stored in client.e, and that object is what
        // bindService receives below.
        client.e = client.new BillingServiceConnection(stateListener, null);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage narrows the lookup to the Play Store, and the resolved service is checked
        // again before an explicit component is bound, since Android 5 and later reject implicit
        // service intents in bindService.
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = client.c_3.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            ResolveInfo resolveInfo = services.get(0);
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            if (serviceInfo != null) {
                String packageName = serviceInfo.packageName;
                String className = resolveInfo.serviceInfo.name;
                if ("com.android.vending".equals(packageName) && className != null) {
                    Intent bindIntent = new Intent(serviceIntent);
                    bindIntent.setComponent(new ComponentName(packageName, className));
                    bindIntent.putExtra("libraryVersion", "1.1");
                    // A true result returns without calling the listener; Android reports the
                    // connection later through client.e, not on this call.
                    if (client.c_3.bindService(bindIntent, client.e, Context.BIND_AUTO_CREATE)) {
                        a_2.b("BillingClient", "Service was bonded successfully.");
                        return;
                    }
                    a_2.c("BillingClient", "Connection to Billing service is blocked.");
                } else {
                    a_2.c("BillingClient", "The device doesn't have valid Play Store.");
                }
            }
        }
        // Reached whenever no matching service resolves, serviceInfo is null, the package differs,
        // or bindService refuses; resetting the state to 0 allows a later attempt, and code 3
        // means no query runs.
        client.a = 0;
        a_2.b("BillingClient", "Billing service unavailable on device.");
        stateListener.a(3);
    }

    /**
     * Called from the query and from the network callbacks; only a status equal to
     * PAYMENT_STATUS[4] makes the validated flags true, and any other value clears them.
     */
    public final void updatePaymentStatus(int status) {
        App.paymentStatus = status;
        ProjektLauncher.paymentValidated = App.paymentStatus == PaymentConstants.PAYMENT_STATUS[4];

        // If no launcher instance exists, only the App-level status and flag change, and
        // onPaymentStatusChanged is not called; the cast below requires the running Launcher to be
        // a ProjektLauncher.
        LauncherAppState appState = LauncherAppState.INSTANCE;
        if (appState != null) {
            Launcher launcher = appState.mLauncher;
            if (launcher != null) {
                ProjektLauncher.launcherPaymentValidated = App.paymentStatus == PaymentConstants.PAYMENT_STATUS[4];
                ((ProjektLauncher) launcher).onPaymentStatusChanged();
            }
        }
    }

    /**
     * Returns 0 once the purchase screen has been started, otherwise an error code that is also
     * passed to client.a(int); a 0 says nothing about whether the user completes the purchase.
     */
    public int launchBuyFlow(Activity activity) {
        g_2 flowParams = new g_2();
        flowParams.a = SKU_SUPREME;
        flowParams.b = SKU_TYPE;
        flowParams.c = null;
        flowParams.d = null;
        flowParams.e = false;
        flowParams.f = 0;

        // Refreshes ownership first; the backend validation it may start runs asynchronously and
        // neither blocks nor changes the result of this method.
        queryAndVerifyPurchases();

        e_2 client = (e_2) billingClient;
        if (client.a()) {
            String skuType = flowParams.b;
            String sku = flowParams.a;
            // With the fixed parameters set above, every check here passes: the SKU "supreme" is
            // non-null, "inapp" is not "subs", c is null so replacesSku is false, and e false, d
            // null and f 0 skip the extra-params check.
            if (sku == null) {
                a_2.c("BillingClient", "Please fix the input params. SKU can't be null.");
                client.a(5);
                return 5;
            }
            if (skuType == null) {
                a_2.c("BillingClient", "Please fix the input params. SkuType can't be null.");
                client.a(5);
                return 5;
            }
            if (skuType.equals("subs") && !client.f) {
                a_2.c("BillingClient", "Current client doesn't support subscriptions.");
                client.a(-2);
                return -2;
            }
            boolean replacesSku = flowParams.c != null;
            if (replacesSku && !client.g) {
                a_2.c("BillingClient", "Current client doesn't support subscriptions update.");
                client.a(-2);
                return -2;
            }
            if ((flowParams.e || flowParams.d != null || flowParams.f != 0) && !client.h) {
                a_2.c("BillingClient", "Current client doesn't support extra params for buy intent.");
                client.a(-2);
                return -2;
            }

            try {
                a_2.b("BillingClient", "Constructing buy intent for " + sku + ", item type: " + skuType);
                Bundle buyIntentBundle;
                // Picks the service call from the client's capabilities: with client.h, the
                // extra-params call at API 7 or 6; otherwise, because replacesSku is false here,
                // the plain API 3 call.
                if (client.h) {
                    Bundle extraParams = client.a(flowParams);
                    extraParams.putString("libraryVersion", "1.1");
                    int apiVersion = flowParams.a() ? 7 : 6;
                    c.c.e.a.a_2 service = client.d;
                    String packageName = client.c_3.getPackageName();
                    buyIntentBundle = ((c.c.e.a.a_2.Stub.Proxy) service)
                            .a(apiVersion, packageName, sku, skuType, null, extraParams);
                } else if (replacesSku) {
                    c.c.e.a.a_2 service = client.d;
                    String packageName = client.c_3.getPackageName();
                    List<String> oldSkus = Arrays.asList(new String[]{flowParams.c});
                    buyIntentBundle = ((c.c.e.a.a_2.Stub.Proxy) service)
                            .a(5, packageName, oldSkus, sku, "subs", null);
                } else {
                    c.c.e.a.a_2 service = client.d;
                    String packageName = client.c_3.getPackageName();
                    buyIntentBundle = ((c.c.e.a.a_2.Stub.Proxy) service)
                            .a(3, packageName, sku, skuType, null);
                }

                // Any non-zero code read from the bundle ends the flow with that same code as the
                // return value.
                int responseCode = a_2.a(buyIntentBundle, "BillingClient");
                if (responseCode != 0) {
                    a_2.c("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                    client.a(responseCode);
                    return responseCode;
                }
                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                // The PendingIntent from the bundle is handed to ProxyBillingActivity, which is
                // started from the caller's activity.
                intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                activity.startActivity(intent);
                return 0;
            } catch (RemoteException e) {
                a_2.c("BillingClient",
                        "RemoteException while launching launching replace subscriptions flow: ; for sku: " + sku
                        + "; try to reconnect");
            }
        }
        // Reached when client.a() is false and after a RemoteException, so both cases return -1.
        client.a(-1);
        return -1;
    }

    /**
     * Builds a j.PurchasesResult and then sets the status from it: each failure leaves a null
     * list, which gives PAYMENT_STATUS[3]. Only a list of exactly one purchase goes on to network
     * validation, and the status for that case is set later by the callback.
     */
    public void queryAndVerifyPurchases() {
        e_2 client = (e_2) billingClient;
        j.PurchasesResult result;
        if (!client.a()) {
            result = new j.PurchasesResult(-1, null);
        } else if (TextUtils.isEmpty(SKU_TYPE)) {
            a_2.c("BillingClient", "Please provide a valid SKU type.");
            result = new j.PurchasesResult(5, null);
        } else {
            a_2.b("BillingClient", "Querying owned items, item type: " + SKU_TYPE + "; history: " + false);
            List<j> ownedPurchases = new ArrayList<>();
            // The first request sends a null token; each page's INAPP_CONTINUATION_TOKEN is fed
            // back until the service returns an empty or null one.
            String continuationToken = null;
            try {
                // Page through the owned items until no continuation token is returned
                query:
                while (true) {
                    c.c.e.a.a_2 service = client.d;
                    String packageName = client.c_3.getPackageName();
                    Bundle bundle = ((c.c.e.a.a_2.Stub.Proxy) service)
                            .a(3, packageName, SKU_TYPE, continuationToken);
                    if (bundle == null) {
                        a_2.c("BillingClient", "queryPurchases got null owned items list");
                        result = new j.PurchasesResult(6, null);
                        break;
                    }
                    int responseCode = a_2.a(bundle, "BillingClient");
                    if (responseCode != 0) {
                        a_2.c("BillingClient", "getPurchases() failed. Response code: " + responseCode);
                        result = new j.PurchasesResult(responseCode, null);
                        break;
                    }
                    // A missing or null list aborts the whole query with code 6, discarding
                    // purchases already collected from earlier pages.
                    if (!bundle.containsKey("INAPP_PURCHASE_ITEM_LIST")
                            || !bundle.containsKey("INAPP_PURCHASE_DATA_LIST")
                            || !bundle.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                        a_2.c("BillingClient", "Bundle returned from getPurchases() doesn't contain required fields.");
                        result = new j.PurchasesResult(6, null);
                        break;
                    }
                    ArrayList<String> skus = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseData = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    if (skus == null) {
                        a_2.c("BillingClient", "Bundle returned from getPurchases() contains null SKUs list.");
                        result = new j.PurchasesResult(6, null);
                        break;
                    }
                    if (purchaseData == null) {
                        a_2.c("BillingClient", "Bundle returned from getPurchases() contains null purchases list.");
                        result = new j.PurchasesResult(6, null);
                        break;
                    }
                    if (signatures == null) {
                        a_2.c("BillingClient", "Bundle returned from getPurchases() contains null signatures list.");
                        result = new j.PurchasesResult(6, null);
                        break;
                    }
                    // The three lists are read in parallel by index, with purchaseData's size
                    // deciding how many entries are read.
                    for (int index = 0; index < purchaseData.size(); index++) {
                        String data = purchaseData.get(index);
                        String signature = signatures.get(index);
                        a_2.b("BillingClient", "Sku is owned: " + skus.get(index));
                        j ownedPurchase;
                        try {
                            ownedPurchase = new j(data, signature);
                        } catch (JSONException e) {
                            a_2.c("BillingClient", "Got an exception trying to decode the purchase: " + e);
                            result = new j.PurchasesResult(6, null);
                            // The labelled break leaves both loops, so one purchase that fails to
                            // decode fails the whole query.
                            break query;
                        }
                        JSONObject purchaseJson = ownedPurchase.c;
                        // An empty token is only logged; the purchase is still added to the list.
                        if (TextUtils.isEmpty(purchaseJson.optString("token", purchaseJson.optString("purchaseToken")))) {
                            a_2.c("BillingClient", "BUG: empty/null token!");
                        }
                        ownedPurchases.add(ownedPurchase);
                    }
                    continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
                    a_2.b("BillingClient", "Continuation token: " + continuationToken);
                    if (TextUtils.isEmpty(continuationToken)) {
                        result = new j.PurchasesResult(0, ownedPurchases);
                        break;
                    }
                }
            } catch (RemoteException e) {
                a_2.c("BillingClient", "Got exception trying to get purchases: " + e + "; try to reconnect");
                result = new j.PurchasesResult(-1, null);
            }
        }

        purchases = result.a;
        // Worked cases: a successful query with no purchases gives size 0 and two purchases give
        // size 2, and both set PAYMENT_STATUS[3]; only a size of 1 reaches validation.
        if (purchases == null || purchases.size() != 1) {
            updatePaymentStatus(PaymentConstants.PAYMENT_STATUS[3]);
        } else {
            for (final j purchase : purchases) {
                // If the single owned item is not "supreme", no status is written here, so
                // App.paymentStatus keeps its previous value.
                if (SKU_SUPREME.equals(purchase.c.optString("productId"))) {
                    // The request body is a JSON object with the keys "receipt" and "signature",
                    // filled from purchase.a() and purchase.b().
                    JsonObject requestData = new JsonObject();
                    requestData.addProperty("receipt", purchase.a());
                    requestData.addProperty("signature", purchase.b());

                    // Build the backend client
                    BackendInterface backendInterface = new Retrofit.Builder().baseUrl(PAYMENT_BACKEND)
                            .addConverterFactory(GsonConverterFactory.create(new Gson())).build()
                            .create(BackendInterface.class);
                    // enqueue sends the request without blocking; on Android, Retrofit delivers
                    // onResponse and onFailure on the main thread.
                    backendInterface.validateReceipt(requestData).enqueue(new Callback<ValidationResponse>() {
                        @Override
                        public void onResponse(Call<ValidationResponse> call, Response<ValidationResponse> response) {
                            // When the response is not successful, pref_show_verification_error is set
                            // and status becomes [3].
                            if (!response.raw().isSuccessful()) {
                                Log.e(LOG_TAG, "fatal error when verifying purchase (" + response.raw().code() + ")");
                                App.getPreferences().edit().putBoolean("pref_show_verification_error", true).apply();
                                updatePaymentStatus(PaymentConstants.PAYMENT_STATUS[3]);
                                return;
                            }

                            // An HTTP success with no parsed body sets PAYMENT_STATUS[3] but,
                            // unlike the non-2xx case, does not set pref_show_verification_error.
                            if (response.body() != null) {
                                ValidationResponse okResponse = response.body();
                                // Only a backend code equal to PAYMENT_STATUS[8] counts; the order
                                // id and the pref_should_be_grateful flag are saved before the
                                // status becomes PAYMENT_STATUS[4].
                                if (PaymentConstants.PAYMENT_STATUS[8] == okResponse.getCode()) {
                                    App.getPreferences().edit()
                                        .putBoolean("pref_should_be_grateful", true)
                                        .putString("pref_order_code", purchase.c.optString("orderId"))
                                        .apply();
                                    updatePaymentStatus(PaymentConstants.PAYMENT_STATUS[4]);
                                } else {
                                    updatePaymentStatus(PaymentConstants.PAYMENT_STATUS[3]);
                                }
                            } else {
                                Log.e(LOG_TAG, "fatal error when verifying purchase");
                                updatePaymentStatus(PaymentConstants.PAYMENT_STATUS[3]);
                            }
                        }

                        @Override
                        public void onFailure(Call<ValidationResponse> call, Throwable t) {
                            // Covers requests that never produced a response, such as network or
                            // conversion errors, and handles them like a non-2xx reply.
                            Log.e(LOG_TAG, "fatal error when verifying purchase");
                            App.getPreferences().edit().putBoolean("pref_show_verification_error", true).apply();
                            updatePaymentStatus(PaymentConstants.PAYMENT_STATUS[3]);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void a(int responseCode, List<j> purchases) {
        this.purchases = purchases;
        // Code 0 with a list, or code 7, does not use the list passed in but re-checks ownership
        // with a fresh query, which then overwrites it; code 0 with a null list falls through to
        // the error message.
        if ((responseCode == 0 && purchases != null) || responseCode == 7) {
            queryAndVerifyPurchases();
        } else {
            Toast toast;
            if (responseCode == 1) {
                toast = Toast.makeText(context, R.string.iap_cancelled, Toast.LENGTH_LONG);
            } else {
                // The response code is formatted into the iap_error string, so that string must
                // contain a format placeholder matching an int.
                toast = Toast.makeText(context,
                        String.format(context.getString(R.string.iap_error), responseCode), Toast.LENGTH_LONG);
            }
            toast.show();
        }
    }

    /**
     * Retrofit builds the implementation; the Gson converter serializes the JsonObject body and
     * parses the reply into ValidationResponse.
     */
    private interface BackendInterface {
        @Headers({ "Content-Type: application/json" })
        @POST(BACKEND_ENDPOINT)
        Call<ValidationResponse> validateReceipt(@Body JsonObject body);
    }

    class ValidationResponse {
        @Keep
        public int code;

        public int getCode() {
            return code;
        }
    }
}
