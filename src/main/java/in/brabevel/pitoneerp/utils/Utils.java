package in.brabevel.pitoneerp.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging and toast helpers shared by the screens and the upload classes. Null messages are
 * skipped, as in the screens' own log and toast methods.
 */
public class Utils {

    public static void log(String msg) {
        if (msg != null) {
            Log.d("TAG==>", msg);
        }
    }

    public static void toast(Context context, String msg) {
        if (msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
