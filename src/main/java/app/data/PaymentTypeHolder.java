/*
 * Keeps the payment gateway types last passed to setPaymentTypes in one static field.
 */
package app.data;

import java.util.List;

import ua.lormelor.common.models.plans.PaymentGateway;

public class PaymentTypeHolder {
    private static List<PaymentGateway.Type> paymentTypes;

    public static void setPaymentTypes(List<PaymentGateway.Type> types) {
        paymentTypes = types;
    }
}
