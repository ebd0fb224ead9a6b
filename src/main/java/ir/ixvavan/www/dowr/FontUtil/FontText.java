/*
 * A text view that reads a font asset path from its fontAsset XML attribute and applies the
 * matching typeface while it is being built. The typeface comes from TypefaceCache, so views
 * naming the same asset share one loaded Typeface. If the load fails, the view only logs it and
 * keeps its default font.
 */
package ir.ixvavan.www.dowr.FontUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import ir.ixvavan.www.dowr.R;

public class FontText extends AppCompatTextView {

    public FontText(Context context) {
        this(context, null);
    }

    public FontText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in the layout editor preview, so the preview never tries to load assets.
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontText);
            if (typedArray != null) {

                String typefaceAssetPath = typedArray.getString(R.styleable.FontText_fontAsset);
                // The attribute string has already been read, so the array can be recycled before
                // the typeface lookup.
                typedArray.recycle();

                if (!TextUtils.isEmpty(typefaceAssetPath)) {
                    Typeface typeface = TypefaceCache.getInstance().getTypeface(typefaceAssetPath);

                    // The current style (bold, italic) is passed along with the new typeface so a
                    // textStyle set in XML survives; with no prior typeface it falls back to
                    // NORMAL.
                    int oldStyle = Typeface.NORMAL;
                    if (getTypeface() != null) {
                        oldStyle = getTypeface().getStyle();
                    }

                    if (typeface != null) {
                        setTypeface(typeface, oldStyle);
                    } else {
                        Log.d("FontText", String.format("Could not create a font from asset: %s", typefaceAssetPath));
                    }
                }
            }
        }
    }
}
