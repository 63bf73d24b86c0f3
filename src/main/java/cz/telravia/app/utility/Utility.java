/*
 * Provides two static helpers. isNetworkAvailable reports whether any network is connected;
 * FileUploadService calls it before showing its notification and again before uploading.
 * showSnackBarAlert shows a long white snackbar with a dismiss action, taking either a string
 * resource or plain text.
 */
package cz.telravia.app.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import cz.telravia.app.R;

public class Utility {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // From API 21 each network from getAllNetworks is looked up in turn; older versions read
        // the getAllNetworkInfo array instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = cm.getAllNetworks();
            for (Network net : networks) {
                NetworkInfo networkInfo = cm.getNetworkInfo(net);
                // A network gone since the enumeration has no info any more and is skipped.
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            if (cm != null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }

            }
        }
        // Reached when no network is connected, including when the list is empty.
        return false;
    }

    public static void showSnackBarAlert(int failMessageId, Context context, View view, String otherAlert) {
        Snackbar snackbar;
        // A message id of 0 means there is no resource, so otherAlert is shown instead.
        if(failMessageId!=0){
            snackbar = Snackbar.make(view, failMessageId, Snackbar.LENGTH_LONG);
        }else{
            snackbar = Snackbar.make(view, otherAlert, Snackbar.LENGTH_LONG);
        }

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // The text view is found by the library's snackbar_text id so it can be recoloured.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // The action only dismisses the snackbar, which LENGTH_LONG would also do on its own after
        // a while.
        snackbar.setAction(R.string.dismiss, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }
}
