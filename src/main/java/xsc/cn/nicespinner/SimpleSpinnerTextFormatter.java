package xsc.cn.nicespinner;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * Default formatter, only returns the string representation of the item
 */
public class SimpleSpinnerTextFormatter implements SpinnerTextFormatter {
    @Override
    public Spannable format(Object item) {
        // Throws on a null item, since toString is called directly.
        return new SpannableString(item.toString());
    }
}
