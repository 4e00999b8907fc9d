/*
 * Wraps the order id that Gson reads as an integer from the JSON key data.
 */
package ua.lormelor.common.models.plans;

import com.google.gson.annotations.SerializedName;

public class OrderResponse {

    @SerializedName("data")
    private int orderId;

    public OrderResponse(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderId() {
        return orderId;
    }
}
