/*
 * Describes one payment channel for a plan: its platform type, a recurrence flag and the list of
 * prices it offers. Plan reads type and prices directly to decide which gateways count toward its
 * minimum prices.
 */
package ua.lormelor.common.models.plans;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class PaymentGateway {

    public final int id;
    public final Type type;
    public final String name;
    public final boolean recurrent;
    public ArrayList<Price> prices;

    public PaymentGateway(int id, Type type, String name, boolean recurrent, ArrayList<Price> prices) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.recurrent = recurrent;
        this.prices = prices;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Price> getPrices() {
        return prices;
    }

    public Type getType() {
        return type;
    }

    public boolean isRecurrent() {
        return recurrent;
    }

    public enum Type {
        @SerializedName("1")
        WEB(1), @SerializedName("2")
        APPLE(2), @SerializedName("3")
        ANDROID(3);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
