/*
 * Builds a TextWatcher that rewrites an EditText on every change. It strips all non-digits, lays
 * the remaining digits into the mask pattern and moves the cursor to the end.
 */
package com.selmerel.extras;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a field's digits as the user types: each '#' of the mask takes one digit.
 */
public class Mask {

    public static final String CPF_MASK = "###.###.###-##";
    public static final String CODE_PHONE_MASK = "+## (##) #####-####";

    public static TextWatcher insert(final String mask, final EditText editText) {
        return new TextWatcher() {

            // Guards against re-entry: the setText below triggers onTextChanged again, which would
            // otherwise loop.
            private boolean isUpdating;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isUpdating) {
                    return;
                }
                String digits = s.toString().replaceAll("[^\\d]", "");
                StringBuilder masked = new StringBuilder();
                int i = 0;
                // The loop stops as soon as the digits run out, so a literal is added only when a
                // digit follows it. With CPF_MASK and input 1234, the result is "123.4". Digits
                // beyond the mask's '#' count are dropped.
                for (char m : mask.toCharArray()) {
                    if (i >= digits.length()) {
                        break;
                    }
                    masked.append(m == '#' ? digits.charAt(i++) : m);
                }
                isUpdating = true;
                editText.setText(masked.toString());
                // The cursor always jumps to the end, even when the user edits in the middle.
                editText.setSelection(masked.length());
                isUpdating = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
}
