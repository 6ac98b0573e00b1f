/* Stand-in for the Criteo events SDK (not served): a purchase, the order paid with its amount and customer. */
package com.criteo.events;

public class TransactionConfirmationEvent {
    public final String transactionId;
    public final double amount;
    public final String customerId;

    public TransactionConfirmationEvent(String transactionId, double amount, String customerId) {
        this.transactionId = transactionId;
        this.amount = amount;
        this.customerId = customerId;
    }
}
