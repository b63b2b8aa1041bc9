// Stand-in for the app's backend: the in-memory state the backend stand-in answers from.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, the default service texts per language, package prices, coupons, the advertisement and
 * saved transactions. Every access goes through the BackendServer's lock.
 */
final class BackendData {

    static final String ILS_SYMBOL = "\u20aa";
    static final String USD_SYMBOL = "$";

    /** A promo code; planType is the app's valid_subscription_plan_type: 0 yearly, 1 monthly. */
    static final class Coupon {
        final int id;
        final String code;
        final int percentOff;
        final int planType;

        Coupon(int id, String code, int percentOff, int planType) {
            this.id = id;
            this.code = code;
            this.percentOff = percentOff;
            this.planType = planType;
        }
    }

    /** A package price under the title ProfileActivity looks for. */
    static final class Price {
        final String title;
        final BigDecimal value;
        final String symbol;

        Price(String title, String value, String symbol) {
            this.title = title;
            this.value = new BigDecimal(value);
            this.symbol = symbol;
        }
    }

    final List<User> users = new ArrayList<>();
    /** language -> service title (as HomeActivity matches them) -> default text. */
    final Map<String, Map<String, String>> serviceTexts = new LinkedHashMap<>();
    final List<Price> prices = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Transaction> transactions = new ArrayList<>();
    /** HTML text and an image path relative to the backend base; both may be empty. */
    String advertiseLink;
    String advertiseImage;

    private int nextUserId = 1;
    private int nextTransactionId = 1;
    private int nextReceiptId = 1;
    private final SecureRandom random = new SecureRandom();

    BackendData() {
        // No_Answer is service 1, End_of_call 3, Waiting_Call 5, During_a_Call 6. Services 7, 8
        // and 9 (ignore list, scheduled message, reply to number) carry the user's own texts.
        Map<String, String> en = new LinkedHashMap<>();
        en.put("No_Answer", "Sorry, I can't answer right now. I will call you back soon.");
        en.put("End_of_call", "Thank you for calling. Have a nice day!");
        en.put("Waiting_Call", "I am on another call right now. I will call you back shortly.");
        en.put("During_a_Call", "I am in a call right now. Please send me a message.");
        en.put("Share", "Try this app: it answers your calls with a text message when you cannot pick up.");
        en.put("Contact_Us", "Write to us at support@feedback.example");
        serviceTexts.put("en", en);

        Map<String, String> iw = new LinkedHashMap<>();
        iw.put("No_Answer", "\u05de\u05e6\u05d8\u05e2\u05e8, \u05d0\u05d9\u05e0\u05e0\u05d9 \u05d9\u05db\u05d5\u05dc \u05dc\u05e2\u05e0\u05d5\u05ea \u05db\u05e8\u05d2\u05e2. \u05d0\u05d7\u05d6\u05d5\u05e8 \u05d0\u05dc\u05d9\u05da \u05d1\u05d4\u05e7\u05d3\u05dd.");
        iw.put("End_of_call", "\u05ea\u05d5\u05d3\u05d4 \u05e2\u05dc \u05d4\u05e9\u05d9\u05d7\u05d4. \u05d9\u05d5\u05dd \u05e0\u05e2\u05d9\u05dd!");
        iw.put("Waiting_Call", "\u05d0\u05e0\u05d9 \u05d1\u05e9\u05d9\u05d7\u05d4 \u05d0\u05d7\u05e8\u05ea \u05db\u05e8\u05d2\u05e2. \u05d0\u05d7\u05d6\u05d5\u05e8 \u05d0\u05dc\u05d9\u05da \u05d1\u05e7\u05e8\u05d5\u05d1.");
        iw.put("During_a_Call", "\u05d0\u05e0\u05d9 \u05d1\u05e9\u05d9\u05d7\u05d4 \u05db\u05e8\u05d2\u05e2. \u05d0\u05e0\u05d0 \u05e9\u05dc\u05d7 \u05dc\u05d9 \u05d4\u05d5\u05d3\u05e2\u05d4.");
        iw.put("Share", "\u05e0\u05e1\u05d5 \u05d0\u05ea \u05d4\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4 \u05d4\u05d6\u05d5: \u05d4\u05d9\u05d0 \u05e2\u05d5\u05e0\u05d4 \u05dc\u05e9\u05d9\u05d7\u05d5\u05ea \u05e9\u05dc\u05db\u05dd \u05d1\u05d4\u05d5\u05d3\u05e2\u05ea \u05d8\u05e7\u05e1\u05d8 \u05db\u05e9\u05d0\u05d9\u05e0\u05db\u05dd \u05d9\u05db\u05d5\u05dc\u05d9\u05dd \u05dc\u05e2\u05e0\u05d5\u05ea.");
        iw.put("Contact_Us", "\u05db\u05ea\u05d1\u05d5 \u05dc\u05e0\u05d5: support@feedback.example");
        serviceTexts.put("iw", iw);

        Map<String, String> ar = new LinkedHashMap<>();
        ar.put("No_Answer", "\u0639\u0630\u0631\u0627\u064b\u060c \u0644\u0627 \u0623\u0633\u062a\u0637\u064a\u0639 \u0627\u0644\u0631\u062f \u0627\u0644\u0622\u0646. \u0633\u0623\u0639\u0627\u0648\u062f \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0643 \u0642\u0631\u064a\u0628\u0627\u064b.");
        ar.put("End_of_call", "\u0634\u0643\u0631\u0627\u064b \u0644\u0627\u062a\u0635\u0627\u0644\u0643. \u064a\u0648\u0645\u0627\u064b \u0633\u0639\u064a\u062f\u0627\u064b!");
        ar.put("Waiting_Call", "\u0623\u0646\u0627 \u0641\u064a \u0645\u0643\u0627\u0644\u0645\u0629 \u0623\u062e\u0631\u0649 \u0627\u0644\u0622\u0646. \u0633\u0623\u0639\u0627\u0648\u062f \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0643 \u0642\u0631\u064a\u0628\u0627\u064b.");
        ar.put("During_a_Call", "\u0623\u0646\u0627 \u0641\u064a \u0645\u0643\u0627\u0644\u0645\u0629 \u0627\u0644\u0622\u0646. \u0645\u0646 \u0641\u0636\u0644\u0643 \u0623\u0631\u0633\u0644 \u0644\u064a \u0631\u0633\u0627\u0644\u0629.");
        ar.put("Share", "\u062c\u0631\u0651\u0628 \u0647\u0630\u0627 \u0627\u0644\u062a\u0637\u0628\u064a\u0642: \u064a\u0631\u062f \u0639\u0644\u0649 \u0645\u0643\u0627\u0644\u0645\u0627\u062a\u0643 \u0628\u0631\u0633\u0627\u0644\u0629 \u0646\u0635\u064a\u0629 \u0639\u0646\u062f\u0645\u0627 \u0644\u0627 \u062a\u0633\u062a\u0637\u064a\u0639 \u0627\u0644\u0631\u062f.");
        ar.put("Contact_Us", "\u0631\u0627\u0633\u0644\u0646\u0627 \u0639\u0644\u0649 support@feedback.example");
        serviceTexts.put("ar", ar);

        prices.add(new Price("Monthly_price_for_ils", "19.90", ILS_SYMBOL));
        prices.add(new Price("Annual_price_for_ils", "199.00", ILS_SYMBOL));
        prices.add(new Price("Monthly_price_for_dolar", "5.99", USD_SYMBOL));
        prices.add(new Price("Annual_price_for_dolar", "59.99", USD_SYMBOL));

        coupons.add(new Coupon(1, "SAVE10", 10, 1));
        coupons.add(new Coupon(2, "SAVE20", 20, 0));
        coupons.add(new Coupon(3, "FREEMONTH", 100, 1));

        advertiseLink = "<p>Ask about our business plans&nbsp;<a href=\"https://ads-admin.example/admin/ads\">Learn more</a></p>";
        advertiseImage = "uploads/advertise/banner.png";
    }

    User newUser() {
        User user = new User(nextUserId++);
        users.add(user);
        return user;
    }

    String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    Transaction newTransaction(int userId, String transactionId, String amt, String currency,
                               int couponId, String packageType) {
        Transaction t = new Transaction(nextTransactionId++, userId, transactionId, amt, currency,
                couponId, packageType);
        transactions.add(t);
        return t;
    }

    int newReceiptId() {
        return nextReceiptId++;
    }

    /** Numbers match on their digits, so "972 501234567" and "+972501234567" are one number. */
    static String mobileKey(String mobile) {
        return mobile == null ? "" : mobile.replaceAll("[^0-9]", "");
    }

    User byMobile(String mobile) {
        String key = mobileKey(mobile);
        if (key.isEmpty()) return null;
        for (User u : users) {
            if (key.equals(mobileKey(u.mobile))) return u;
        }
        return null;
    }

    User byEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (User u : users) {
            if (u.email != null && u.email.trim().equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) {
            if (token.equals(u.token)) return u;
        }
        return null;
    }

    Price price(String title) {
        for (Price p : prices) {
            if (p.title.equals(title)) return p;
        }
        return null;
    }

    Coupon coupon(int id) {
        for (Coupon c : coupons) {
            if (c.id == id) return c;
        }
        return null;
    }

    /** The price left after the coupon, for the plan the coupon is valid for. */
    String discounted(Coupon c, boolean ils) {
        String title = (c.planType == 0 ? "Annual_price_for_" : "Monthly_price_for_") + (ils ? "ils" : "dolar");
        BigDecimal base = price(title).value;
        BigDecimal left = base.multiply(BigDecimal.valueOf(100 - c.percentOff))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        return left.toPlainString();
    }

    boolean couponUsed(int userId, int couponId) {
        for (Transaction t : transactions) {
            if (t.userId == userId && t.couponId == couponId) return true;
        }
        return false;
    }
}
