// Stand-in for the maker's helper library com.zendavio.androidtools (not served): general helpers.
package com.zendavio.androidtools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class GeneralTools {

    /** Whether the device has a connected network. */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Whether the string holds more than white space. */
    public static boolean stringExists(String string) {
        return string != null && !string.trim().isEmpty();
    }

    /** Shows the text as HTML with clickable links. */
    public static void putTextToTextViewInclLinks(TextView textView, String text) {
        textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
