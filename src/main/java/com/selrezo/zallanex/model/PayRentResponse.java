/*
 * Mirrors the JSON reply of a rent payment call as plain public fields, with the payment details
 * nested under data. Fields take their JSON key from the field name, except the three marked with
 * SerializedName, which read snake_case keys into camelCase fields. The nested classes are inner,
 * not static, so each instance holds a reference to an enclosing PayRentResponse, and serializing
 * one also serializes that outer object.
 */
package com.selrezo.zallanex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PayRentResponse implements Serializable {


    public int status;
    public int statusCode;
    public String message;

    /**
     * Stays null when the reply has no data object, so check it before reading any payment field.
     */
    public Data data;
    public class Data implements Serializable {
        /**
         * The boxed Boolean, Long and Double fields stay null when a key is absent. The primitive
         * fields expiryDate and isAutoPayFeatureOn fall back to 0 and false instead.
         */
        public Boolean verified;
        public Boolean payment_success;
        /**
         * Amounts, receipt and identifiers arrive as strings, not numbers.
         */
        public String transaction_seq_id,transaction_id,payment_amount,rent_receipt,hash;
        public Long order_id;
        public Long payment_date;
        public List<PayRentResponse.Charges> chargesList;
        public Relationship relationship;
        public String payment_month;
        @SerializedName("expiry_date")
        public long expiryDate;
        @SerializedName("rent_transaction_date")
        public Long rentTransactionDate;
        @SerializedName("nb_service_charge")
        public Double nbServiceCharge;
        public PayRentResponse.StatusResponse statusResponse;
        public Tenant tenant;
        public String subscriptionId;
        public boolean isAutoPayFeatureOn;
    }

    /**
     * The primitive fields here read as 0 or false when their keys are missing, so a missing range
     * cannot be told apart from a zero range.
     */
    public class Charges implements Serializable {
        public double amount;
        public String chargeType;
        public String id;
        public double toRange;
        public String type;
        public double fromRange;
        public boolean status;

    }


    public class Relationship implements Serializable {

        public String rent;
        public PayRentResponse.Owner owner;
        public boolean autoPayEnabled;
        public String bankAccNumber;
        public String ifsc;
        public String rentPaymentDate;
        /**
         * This uses the same Tenant type as Data.tenant, so a reply can carry tenant details in
         * both places.
         */
        public Tenant tenant;
    }


    public class Owner implements Serializable {

        public String type;
        public String name;
        public String phone;
        public String propertyType;
        public String pan;
        public String id;
        public String email;
        public String address;

    }

    /** The tenant's side of the relationship, as the owner's. */
    public class Tenant implements Serializable {

        public String type;
        public String name;
        public String phone;
        public String id;
        public String email;

    }

    /**
     * The four step objects below share one shape: a title, a date kept as text, and a boxed
     * status that stays null when absent.
     */
    public class StatusResponse implements Serializable {
        public PayRentResponse.SentData sentData;
        public PayRentResponse.CreditData creditData;
        public PayRentResponse.PaymentData paymentData;
        public PayRentResponse.RefundData refundData;

    }

    public class SentData implements Serializable {
        public String title;
        public String date;
        public Boolean status;
    }

    public class CreditData implements Serializable {
        public String title;
        public String date;
        public Boolean status;
    }

    public class PaymentData implements Serializable {
        public String title;
        public String date;
        public Boolean status;
    }

    public class RefundData implements Serializable {
        public String title;
        public String date;
        public Boolean status;
    }
}
