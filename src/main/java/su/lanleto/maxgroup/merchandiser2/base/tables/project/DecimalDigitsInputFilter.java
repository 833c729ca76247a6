/*
 * Works out the text an edit would produce and rejects the edit when that text is not digits,
 * optionally followed by "." and more digits, within the given counts.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables.project;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets a number be typed with at most the given digits before and after the "." separator.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern mPattern;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}(\\.[0-9]{0," + digitsAfterZero + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the edit; "" drops it. With (3, 2), "123.45" passes, "1234" and "1.234" are
        // refused, and an empty field matches too.
        return mPattern.matcher(result).matches() ? null : "";
    }
}
