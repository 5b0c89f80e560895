// Stand-in for the maker's helper library com.zendavio.androidtools (not served): view helpers.
package com.zendavio.androidtools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.widget.TextView;

public class ViewTools {

    /** A copy of the drawable tinted with the colour resource. */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int colorRes) {
        Drawable drawable = context.getDrawable(drawableRes).mutate();
        drawable.setTint(context.getColor(colorRes));
        return drawable;
    }

    /** Whether the text does not fit the view's width: ellipsized once laid out, else wider than the room it has. */
    public static boolean isMarqueed(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(0) > 0) {
            return true;
        }
        int room = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        return textView.getPaint().measureText(textView.getText().toString()) > room;
    }
}
