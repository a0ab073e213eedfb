package projekt.launcher.payments;

/** The payment status codes that App.paymentStatus takes. */
public class PaymentConstants {

    /**
     * [3]: not validated (no purchase, several purchases, a failed or timed-out validation).
     * [4]: validated, the only status that unlocks the paid features; Utilities.isProApp() answers it.
     * [8]: the code the validation backend returns for a valid receipt.
     */
    public static final int[] PAYMENT_STATUS = {0, 1, 2, 3, 57895187, 5, 6, 7, 8};
}
