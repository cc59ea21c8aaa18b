package xsc.cn.nicespinner;

import android.text.Spannable;

/**
 * Interface used to format the displayed text into the spinner
 */
public interface SpinnerTextFormatter<T> {
    /**
     * Returns the text shown for one item.
     */
    Spannable format(T item);
}
