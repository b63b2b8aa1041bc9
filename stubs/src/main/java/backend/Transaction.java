// Stand-in for the app's backend: a transaction saved through save-transaction.
package backend;

/** One row saved by save-transaction. Saving it grants nothing. */
public final class Transaction {

    public final int id;
    public final int userId;
    public final String transactionId;
    public final String amt;
    public final String currency;
    public final int couponId;
    public final String packageType;

    Transaction(int id, int userId, String transactionId, String amt, String currency,
                int couponId, String packageType) {
        this.id = id;
        this.userId = userId;
        this.transactionId = transactionId;
        this.amt = amt;
        this.currency = currency;
        this.couponId = couponId;
        this.packageType = packageType;
    }
}
