/*
 * As the user types, afterTextChanged strips spaces and hyphens, puts a space after every fourth
 * character and writes the result back. "41111111" therefore shows as "4111 1111", however it was
 * typed or pasted. The formatting flag stops the rewrite from handling its own change. CardUtils
 * is static and independent of the field: it gives the Luhn check and a brand guess from the
 * prefix. Both strip spaces and hyphens first, so they accept the field's grouped text directly.
 */
package com.torveNex;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Card-number field that shows the digits in groups of four. CardUtils holds the number checks.
 */
public class CreditCardEditText extends AppCompatEditText implements TextWatcher {
    /**
     * Set only while afterTextChanged rewrites the text; replace fires the watcher again, and the
     * flag makes that nested call return at once.
     */
    private boolean formatting;

    public CreditCardEditText(Context context) {
        super(context);
        inIt();
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inIt();
    }

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inIt();
    }

    private void inIt() {
        // The phone input class gives a dial-pad keyboard; any character it allows other than a
        // space or hyphen, such as +, is kept and grouped like a digit.
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = CardUtils.removeSpacesAndHyphens(s.toString());
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Sixteen digits get three spaces, nineteen characters in all.
            if (i > 0 && i % 4 == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        // Writing back only on change leaves an already grouped text untouched.
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }

    public static class CardUtils {

        public static String removeSpacesAndHyphens(String number) {
            return number == null ? "" : number.replaceAll("[\\s-]", "");
        }

        /**
         * 12 to 19 digits (spaces and hyphens allowed) passing the Luhn check.
         */
        public static boolean isValidCardNumber(String number) {
            String digits = removeSpacesAndHyphens(number);
            if (!digits.matches("\\d{12,19}")) {
                return false;
            }
            int sum = 0;
            boolean doubleIt = false;
            // For 4111111111111111, the eight doubled digits give 8 (from the leading 4) plus
            // seven 2s, and the undoubled digits give eight 1s, a total of 30, so the number
            // passes.
            for (int i = digits.length() - 1; i >= 0; i--) {
                int d = digits.charAt(i) - '0';
                if (doubleIt) {
                    d *= 2;
                    // For example, 7 doubled is 14, which counts as 5.
                    if (d > 9) {
                        d -= 9;
                    }
                }
                sum += d;
                doubleIt = !doubleIt;
            }
            return sum % 10 == 0;
        }

        /**
         * The card type from the number's prefix, or "Unknown".
         */
        public static String getPossibleCardType(String number) {
            String digits = removeSpacesAndHyphens(number);
            // The first match wins, so order matters; empty or partial input such as "3" gives
            // "Unknown", and prefixes 22 to 27 count as MasterCard.
            if (digits.matches("4\\d*")) {
                return "Visa";
            } else if (digits.matches("(5[1-5]|2[2-7])\\d*")) {
                return "MasterCard";
            } else if (digits.matches("3[47]\\d*")) {
                return "American Express";
            } else if (digits.matches("(6011|65|64[4-9])\\d*")) {
                return "Discover";
            } else if (digits.matches("35\\d*")) {
                return "JCB";
            } else if (digits.matches("3(0[0-5]|[689])\\d*")) {
                return "Diners Club";
            }
            return "Unknown";
        }
    }
}
