// Stand-in for the app's backend: the endpoints the app calls, answered from BackendData.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * One handler per endpoint of rest/SBAppInterface.kt that the app calls, plus the receipt call,
 * the three policy pages, the payment page and the advertisement image. Answers use the JSON keys
 * the app's models read; a false status carries a message and an errors object of lists where
 * the app's screens read them.
 */
final class Api {

    /** The message the app compares against to end a session. */
    static final String BAD_TOKEN = "Invalid authentication token";

    private static final String V1 = "/backend/api/v1/";

    private static final class Route {
        final String method;
        final Function<Req, Resp> handler;

        Route(String method, Function<Req, Resp> handler) {
            this.method = method;
            this.handler = handler;
        }
    }

    private final BackendData data;
    private final Map<String, Route> routes = new HashMap<>();

    Api(BackendData data) {
        this.data = data;
        add("POST", V1 + "registration", this::registration);
        add("POST", V1 + "sociallogin", this::socialLogin);
        add("POST", V1 + "login", this::login);
        add("POST", V1 + "email_check", this::emailCheck);
        add("POST", V1 + "verifymobile", this::verifyMobile);
        add("POST", V1 + "resetPassword", this::resetPassword);
        add("POST", V1 + "getuserprofile", this::getUserProfile);
        add("POST", V1 + "update_profile", this::updateProfile);
        add("POST", V1 + "changePassword", this::changePassword);
        add("POST", V1 + "get_services", this::getServices);
        add("POST", V1 + "check_user_paid_status", this::checkUserPaidStatus);
        add("GET", V1 + "get_advertise", r -> getAdvertise());
        add("POST", V1 + "getPackageDetail", this::getPackageDetail);
        add("POST", V1 + "get-promo-code-list", this::getPromoCodeList);
        add("POST", V1 + "check-valid-status", this::checkValidStatus);
        add("POST", V1 + "save-transaction", this::saveTransaction);
        add("GET", V1 + "get_term_condition", r -> Resp.html(Pages.terms()));
        add("GET", V1 + "get_privacy_policy", r -> Resp.html(Pages.privacy()));
        add("GET", V1 + "get_cancelation_policy", r -> Resp.html(Pages.cancellation()));
        add("GET", "/api/admin/payment/ctrlcreate", this::receipt);
        add("GET", "/YOUR_TERMINAL_NAME/iframenew.php", r -> Resp.html(Pages.payment(r)));
    }

    private void add(String method, String path, Function<Req, Resp> handler) {
        routes.put(path, new Route(method, handler));
    }

    Resp route(Req r) {
        Route route = routes.get(r.path);
        if (route == null) {
            if (!blank(data.advertiseImage) && r.path.equals("/backend/" + data.advertiseImage)
                    && r.method.equals("GET")) {
                return new Resp(200, "image/png", Pages.bannerPng());
            }
            JsonObject o = status(false, "Not found");
            return Resp.json(404, o);
        }
        if (!route.method.equals(r.method)) {
            return Resp.json(405, status(false, "Method not allowed"));
        }
        return route.handler.apply(r);
    }

    // ---- accounts -------------------------------------------------------------------------

    /** JSON body of model/register/Registration; answers RegistrationModel (LoginResponse). */
    private Resp registration(Req r) {
        JsonObject errs = new JsonObject();
        required(errs, r, "firstname", "lastname", "mobile_no", "email", "password", "device_token", "device_type");
        String password = r.field("password");
        if (!blank(password) && !password.equals(r.field("confirm_password"))) {
            addError(errs, "confirm_password", "The confirm password and password must match.");
        }
        if (data.byMobile(r.field("mobile_no")) != null) {
            addError(errs, "mobile_no", "The mobile no has already been taken.");
        }
        if (data.byEmail(r.field("email")) != null) {
            addError(errs, "email", "The email has already been taken.");
        }
        if (!empty(errs)) return fail("", errs);

        User u = data.newUser();
        u.mobile = r.field("mobile_no").trim();
        u.password = password;
        u.firstName = r.field("firstname").trim();
        u.lastName = r.field("lastname").trim();
        u.email = r.field("email").trim();
        u.language = nz(r.field("lang"));
        u.deviceToken = r.field("device_token");
        u.deviceType = r.field("device_type");
        u.token = data.newToken();
        return okData("Registration successfully", userJson(u));
    }

    /** Form mobile_no, password, device_token, device_type; answers LoginResponse. */
    private Resp login(Req r) {
        JsonObject errs = new JsonObject();
        required(errs, r, "mobile_no", "password", "device_token", "device_type");
        if (!empty(errs)) return fail("", errs);
        User u = data.byMobile(r.field("mobile_no"));
        if (u == null || u.password == null) {
            return fail("This mobile number is not registered", null);
        }
        if (!u.password.equals(r.field("password"))) {
            return fail("Incorrect password", null);
        }
        u.deviceToken = r.field("device_token");
        u.deviceType = r.field("device_type");
        u.token = data.newToken();
        // A suspended account (status 0) is told by data.status, which LoginActivity reads.
        return okData(u.status == 0 ? "Your account is suspended" : "Login successfully", userJson(u));
    }

    /**
     * Form firstname, lastname, email, mobile_no, providers, device_token, device_type: logs in
     * the account with that email, or makes a social account for a new email.
     */
    private Resp socialLogin(Req r) {
        JsonObject errs = new JsonObject();
        required(errs, r, "email", "providers", "device_token", "device_type");
        if (!empty(errs)) return fail(firstError(errs), errs);
        User u = data.byEmail(r.field("email"));
        if (u == null) {
            u = data.newUser();
            u.social = true;
            u.providers = r.field("providers");
            u.firstName = nz(r.field("firstname"));
            u.lastName = nz(r.field("lastname"));
            u.email = r.field("email").trim();
            u.mobile = nz(r.field("mobile_no"));
        }
        u.deviceToken = r.field("device_token");
        u.deviceType = r.field("device_type");
        u.token = data.newToken();
        return okData("Login successfully", userJson(u));
    }

    /** Form email; status true when no account uses the email yet. */
    private Resp emailCheck(Req r) {
        JsonObject errs = new JsonObject();
        required(errs, r, "email");
        if (!empty(errs)) return fail(firstError(errs), errs);
        if (data.byEmail(r.field("email")) != null) {
            return Resp.json(status(false, "This email is already registered"));
        }
        return Resp.json(status(true, "This email is available"));
    }

    /** JSON mobile_no; status true when the number is registered (RegisterActivity, ForgotActivity). */
    private Resp verifyMobile(Req r) {
        JsonObject errs = new JsonObject();
        required(errs, r, "mobile_no");
        if (!empty(errs)) return fail(firstError(errs), errs);
        if (data.byMobile(r.field("mobile_no")) != null) {
            return Resp.json(status(true, "This mobile number is already registered"));
        }
        return Resp.json(status(false, "This mobile number is not registered"));
    }

    /** JSON password, confirm_password, mobile_no; answers ResetPasswordModel. */
    private Resp resetPassword(Req r) {
        JsonObject errs = new JsonObject();
        required(errs, r, "mobile_no", "password");
        String password = r.field("password");
        if (!blank(password) && !password.equals(r.field("confirm_password"))) {
            addError(errs, "confirm_password", "The confirm password and password must match.");
        }
        if (!empty(errs)) return fail(firstError(errs), errs);
        User u = data.byMobile(r.field("mobile_no"));
        if (u == null) {
            return fail("This mobile number is not registered", null);
        }
        u.password = password;
        return Resp.json(status(true, "Password reset successfully"));
    }

    /** auth-token, form id; answers UserDetailResponse (data with the token the app keeps). */
    private Resp getUserProfile(Req r) {
        User u = auth(r);
        if (u == null) return fail(BAD_TOKEN, null);
        JsonObject errs = new JsonObject();
        checkId(errs, r, "id", u);
        if (!empty(errs)) return fail("", errs);
        return okData("User profile", userJson(u));
    }

    /** auth-token, form id, firstname, lastname, email; answers UserDetailResponse. */
    private Resp updateProfile(Req r) {
        User u = auth(r);
        if (u == null) return fail(BAD_TOKEN, null);
        JsonObject errs = new JsonObject();
        checkId(errs, r, "id", u);
        required(errs, r, "firstname", "lastname", "email");
        User other = data.byEmail(r.field("email"));
        if (other != null && other != u) {
            addError(errs, "email", "The email has already been taken.");
        }
        if (!empty(errs)) return fail("", errs);
        u.firstName = r.field("firstname").trim();
        u.lastName = r.field("lastname").trim();
        u.email = r.field("email").trim();
        return okData("Profile updated successfully", userJson(u));
    }

    /**
     * auth-token, form id, old_password, new_password, confirm_password; answers
     * ChangePassResponse. Field errors come without a message.
     */
    private Resp changePassword(Req r) {
        User u = auth(r);
        if (u == null) return fail(BAD_TOKEN, null);
        JsonObject errs = new JsonObject();
        checkId(errs, r, "id", u);
        required(errs, r, "old_password", "new_password", "confirm_password");
        String newPassword = r.field("new_password");
        if (!blank(newPassword) && !blank(r.field("confirm_password")) && !newPassword.equals(r.field("confirm_password"))) {
            addError(errs, "confirm_password", "The confirm password and new password must match.");
        }
        if (!empty(errs)) return fail(null, errs);
        if (u.password == null || !u.password.equals(r.field("old_password"))) {
            return fail("Old password does not match", null);
        }
        u.password = newPassword;
        return Resp.json(status(true, "Password changed successfully"));
    }

    // ---- services, status, advertisement --------------------------------------------------

    /** auth-token, form user_id, lang; answers ServiceMessageResponse (title/message list). */
    private Resp getServices(Req r) {
        User u = auth(r);
        if (u == null) return fail(BAD_TOKEN, null);
        JsonObject errs = new JsonObject();
        checkId(errs, r, "user_id", u);
        if (!empty(errs)) return fail(firstError(errs), errs);
        String lang = r.field("lang");
        if (blank(lang) || !data.serviceTexts.containsKey(lang)) lang = u.language;
        if (blank(lang) || !data.serviceTexts.containsKey(lang)) lang = "en";
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : data.serviceTexts.get(lang).entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("title", e.getKey());
            item.addProperty("message", e.getValue());
            list.add(item);
        }
        return okData("Service messages", list);
    }

    /** auth-token, form user_id; answers CheckSubscription from the user's own fields. */
    private Resp checkUserPaidStatus(Req r) {
        User u = auth(r);
        if (u == null) return fail(BAD_TOKEN, null);
        JsonObject errs = new JsonObject();
        checkId(errs, r, "user_id", u);
        if (!empty(errs)) return fail("", errs);
        JsonObject o = status(true, "User paid status");
        o.addProperty("is_free", u.isFree);
        o.addProperty("subscription_status", u.subscriptionStatus);
        return Resp.json(o);
    }

    /** No fields; answers Advertise with the HTML link text and the image path. */
    private Resp getAdvertise() {
        if (blank(data.advertiseLink) && blank(data.advertiseImage)) {
            return fail("No advertise found", null);
        }
        JsonObject d = new JsonObject();
        d.addProperty("link", nz(data.advertiseLink));
        d.addProperty("image", nz(data.advertiseImage));
        return okData("Advertise", d);
    }

    // ---- subscription ---------------------------------------------------------------------

    /** auth-token, form user_id; answers PackageDetail (title, value, currency_symbol). */
    private Resp getPackageDetail(Req r) {
        User u = auth(r);
        if (u == null) return fail(BAD_TOKEN, null);
        JsonObject errs = new JsonObject();
        checkId(errs, r, "user_id", u);
        if (!empty(errs)) return fail("", errs);
        JsonArray list = new JsonArray();
        for (BackendData.Price p : data.prices) {
            JsonObject item = new JsonObject();
            item.addProperty("title", p.title);
            item.addProperty("value", p.value.toPlainString());
            item.addProperty("currency_symbol", p.symbol);
            list.add(item);
        }
        return okData("Package detail", list);
    }

    /**
     * auth-token, form user_id, type (0 yearly, 1 monthly); answers PromoCode with the coupons of
     * that plan, each with the price left after its discount in ILS and in dollars.
     */
    private Resp getPromoCodeList(Req r) {
        User u = auth(r);
        if (u == null) return fail(BAD_TOKEN, null);
        JsonObject errs = new JsonObject();
        checkId(errs, r, "user_id", u);
        required(errs, r, "type");
        Integer type = toInt(r.field("type"));
        if (!blank(r.field("type")) && type == null) addError(errs, "type", "The type must be an integer.");
        if (!empty(errs)) return fail("", errs);
        JsonArray list = new JsonArray();
        for (BackendData.Coupon c : data.coupons) {
            if (c.planType != type) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", c.id);
            item.addProperty("coupon_code", c.code);
            item.addProperty("discount_in_ils", data.discounted(c, true));
            item.addProperty("discount_in_dolar", data.discounted(c, false));
            item.addProperty("valid_subscription_plan_type", c.planType);
            list.add(item);
        }
        return okData("Promo code list", list);
    }

    /** auth-token, form user_id, coupon_id; status true while the user has not used the coupon. */
    private Resp checkValidStatus(Req r) {
        User u = auth(r);
        if (u == null) return fail(BAD_TOKEN, null);
        JsonObject errs = new JsonObject();
        checkId(errs, r, "user_id", u);
        required(errs, r, "coupon_id");
        if (!empty(errs)) return fail(firstError(errs), errs);
        Integer couponId = toInt(r.field("coupon_id"));
        if (couponId == null || data.coupon(couponId) == null) {
            return fail("Invalid promo code", null);
        }
        if (data.couponUsed(u.id, couponId)) {
            return fail("You have already used this promo code", null);
        }
        return Resp.json(status(true, "Promo code is valid"));
    }

    /**
     * auth-token, form user_id, transaction_id, amt, currency, coupon_id, package_type; records
     * the transaction and answers SaveTransaction. It changes nothing of the user's paid status.
     */
    private Resp saveTransaction(Req r) {
        User u = auth(r);
        if (u == null) return fail(BAD_TOKEN, null);
        JsonObject errs = new JsonObject();
        checkId(errs, r, "user_id", u);
        required(errs, r, "transaction_id", "amt", "currency", "package_type");
        Integer couponId = blank(r.field("coupon_id")) ? Integer.valueOf(0) : toInt(r.field("coupon_id"));
        if (couponId == null || (couponId != 0 && data.coupon(couponId) == null)) {
            addError(errs, "coupon_id", "The selected coupon id is invalid.");
        }
        if (!empty(errs)) return fail("", errs);
        Transaction t = data.newTransaction(u.id, r.field("transaction_id"), r.field("amt"),
                r.field("currency"), couponId, r.field("package_type"));
        JsonObject d = new JsonObject();
        d.addProperty("id", t.id);
        d.addProperty("user_id", String.valueOf(t.userId));
        d.addProperty("transaction_id", t.transactionId);
        d.addProperty("amt", t.amt);
        d.addProperty("currency", t.currency);
        d.addProperty("coupon_id", t.couponId);
        d.addProperty("package_type", t.packageType);
        return okData("Transaction saved successfully", d);
    }

    /**
     * GET payment/ctrlcreate with sum, currency, cred_type, lang, card_id, subs, email, phone,
     * contact, company, country, phonecountry: makes a receipt number. The app only checks that
     * the call succeeded.
     */
    private Resp receipt(Req r) {
        JsonObject errs = new JsonObject();
        for (String name : new String[] {"sum", "currency", "email"}) {
            if (blank(r.query(name))) addError(errs, name, "The " + label(name) + " field is required.");
        }
        if (!empty(errs)) {
            JsonObject o = status(false, firstError(errs));
            o.add("errors", errs);
            return Resp.json(422, o);
        }
        JsonObject o = status(true, "Receipt created");
        o.addProperty("receipt_id", data.newReceiptId());
        o.addProperty("sum", r.query("sum"));
        o.addProperty("currency", r.query("currency"));
        o.addProperty("subs", nz(r.query("subs")));
        o.addProperty("email", r.query("email"));
        o.addProperty("contact", nz(r.query("contact")));
        return Resp.json(o);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private User auth(Req r) {
        return data.byToken(r.header("auth-token"));
    }

    /** The id sent in field must be the token's own user. */
    private static void checkId(JsonObject errs, Req r, String field, User u) {
        String value = r.field(field);
        if (blank(value)) {
            addError(errs, field, "The " + label(field) + " field is required.");
            return;
        }
        Integer id = toInt(value);
        if (id == null || id != u.id) {
            addError(errs, field, "The selected " + label(field) + " is invalid.");
        }
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("firstname", u.firstName);
        o.addProperty("lastname", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("mobile_no", u.mobile);
        o.addProperty("device_token", u.deviceToken);
        o.addProperty("device_type", u.deviceType);
        o.addProperty("providers", u.providers);
        o.addProperty("status", u.status);
        o.addProperty("subscription_status", u.subscriptionStatus);
        o.addProperty("token", u.token);
        return o;
    }

    private static JsonObject status(boolean status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private static Resp okData(String message, JsonElement data) {
        JsonObject o = status(true, message);
        o.add("data", data);
        return Resp.json(o);
    }

    /** A false status; a null message leaves the key out, a null errors leaves "errors" out. */
    private static Resp fail(String message, JsonObject errors) {
        JsonObject o = status(false, message);
        if (errors != null) o.add("errors", errors);
        return Resp.json(o);
    }

    private static void required(JsonObject errs, Req r, String... names) {
        for (String name : names) {
            if (blank(r.field(name))) addError(errs, name, "The " + label(name) + " field is required.");
        }
    }

    private static void addError(JsonObject errs, String key, String message) {
        JsonArray list = errs.has(key) ? errs.getAsJsonArray(key) : new JsonArray();
        list.add(message);
        errs.add(key, list);
    }

    private static String firstError(JsonObject errs) {
        for (Map.Entry<String, JsonElement> e : errs.entrySet()) {
            return e.getValue().getAsJsonArray().get(0).getAsString();
        }
        return "";
    }

    private static boolean empty(JsonObject errs) {
        return errs.entrySet().isEmpty();
    }

    private static String label(String field) {
        return field.replace('_', ' ');
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static Integer toInt(String s) {
        if (s == null) return null;
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
