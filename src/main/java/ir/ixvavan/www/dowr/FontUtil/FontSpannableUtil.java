/*
 * Wraps text in a SpannableString whose whole length carries a TypefaceSpan, so the given typeface
 * draws the text wherever the spannable is shown.
 */
package ir.ixvavan.www.dowr.FontUtil;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;

public class FontSpannableUtil {

    /**
     * Create a spannable SpannableString using the specified Typeface.
     *
     * @param typeface The TypeFace to use.
     * @param content  The content for the SpannableString and TypefaceSpan.
     * @return A new SpannableString using the specified TypeFace.
     */
    public static SpannableString createSpannable(Typeface typeface, CharSequence content) {

        SpannableString spannableString = new SpannableString(content);
        // The span covers 0 to length, and SPAN_EXCLUSIVE_EXCLUSIVE means text inserted later at
        // either edge does not take on the typeface.
        spannableString.setSpan(new TypefaceSpan(typeface), 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}
