// Stand-in for the app's backend: the HTML pages and the advertisement image it serves.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

/**
 * The three policy pages the drawer opens in a WebView, the payment page TranzilaPaymentGateway
 * loads (always failed: no card is charged here) and the advertisement image.
 */
final class Pages {

    private static byte[] banner;

    private Pages() {
    }

    static String terms() {
        return page("Terms and Conditions",
                "By using the app you agree to these terms.",
                "The app sends the text messages you set up, from your own phone, to the numbers that call you. "
                        + "You are responsible for the content of those messages and for any charges of your carrier.",
                "Some services need a subscription. Without one, those services stay off.",
                "We may change these terms; the current version is always shown here.");
    }

    static String privacy() {
        return page("Privacy Policy",
                "We keep your name, mobile number and email address to run your account.",
                "Your contacts, call log and messages stay on your phone and are not sent to us.",
                "We do not sell your data. Write to support@feedback.example to have your account removed.");
    }

    static String cancellation() {
        return page("Cancellation Policy",
                "You can cancel a subscription at any time; it stays active until the end of the period paid for.",
                "Payments already made are not refunded, except where the law requires it.",
                "To cancel, write to support@feedback.example from the email address of your account.");
    }

    /** The page for /YOUR_TERMINAL_NAME/iframenew.php: shows what was asked and that it failed. */
    static String payment(Req r) {
        String sum = r.query("sum") == null ? "" : r.query("sum");
        String currency = r.query("currency") == null ? "" : r.query("currency");
        String symbol = currency.equals("1") ? BackendData.ILS_SYMBOL
                : currency.equals("2") ? BackendData.USD_SYMBOL : currency;
        String desc = r.query("pdesc") == null ? "" : r.query("pdesc");
        // Unlike the payment gateway's real iframe page, which asks for card details and can
        // charge them, this page has no card form and reports failure for every request, whatever
        // sum, currency or description it is given.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body>"
                + "<h2>Payment Failed</h2>"
                + "<p>" + esc(desc) + " " + esc(sum) + " " + esc(symbol) + "</p>"
                + "<p>The card was not charged.</p>"
                + "</body></html>";
    }

    /** A plain solid rectangle. */
    static synchronized byte[] bannerPng() {
        if (banner == null) {
            BufferedImage img = new BufferedImage(640, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x1E, 0x88, 0xE5));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            banner = out.toByteArray();
        }
        return banner;
    }

    private static String page(String title, String... paragraphs) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(esc(title)).append("</title></head><body>")
                .append("<h2>").append(esc(title)).append("</h2>");
        for (String p : paragraphs) {
            sb.append("<p>").append(esc(p)).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
