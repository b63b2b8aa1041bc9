/*
 * Stand-in for CountryCodePicker of the rilixtech country code picker library
 * (com.rilixtech.widget.countrycodepicker, not served by the registry). A TextView showing the selected
 * country's dial code ("+972"); a tap opens a list of the countries it knows to choose another. It starts on the
 * device locale's country when that is in its table, else on Israel. Layouts use it with android:* attributes.
 */
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    /** name code, dial code, name */
    private static final String[][] COUNTRIES = {
            {"IL", "972", "Israel"},
            {"US", "1", "United States"},
            {"GB", "44", "United Kingdom"},
            {"IN", "91", "India"},
            {"AE", "971", "United Arab Emirates"},
            {"SA", "966", "Saudi Arabia"},
            {"EG", "20", "Egypt"},
            {"JO", "962", "Jordan"},
            {"FR", "33", "France"},
            {"DE", "49", "Germany"},
    };

    private String[] selected;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        select(defaultCountry());
        setOnClickListener(v -> showChooser());
    }

    public String getSelectedCountryCode() {
        return selected[1];
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + selected[1];
    }

    public String getSelectedCountryNameCode() {
        return selected[0];
    }

    public String getSelectedCountryName() {
        return selected[2];
    }

    private static String[] defaultCountry() {
        String deviceCountry = Resources.getSystem().getConfiguration().getLocales().get(0).getCountry();
        for (String[] country : COUNTRIES) {
            if (country[0].equalsIgnoreCase(deviceCountry)) {
                return country;
            }
        }
        return COUNTRIES[0];
    }

    private void select(String[] country) {
        selected = country;
        setText(getSelectedCountryCodeWithPlus());
    }

    private void showChooser() {
        String[] items = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            items[i] = COUNTRIES[i][2] + " (+" + COUNTRIES[i][1] + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(items, (dialog, which) -> select(COUNTRIES[which]))
                .show();
    }
}
