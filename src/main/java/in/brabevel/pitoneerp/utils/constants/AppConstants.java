/*
 * Process-wide mutable static settings: a shared activity reference, company name and version
 * strings, and a print switch with a printer name.
 */
package in.brabevel.pitoneerp.utils.constants;

import android.support.v7.app.AppCompatActivity;

public class AppConstants {

    public static AppCompatActivity activity;


    public static String COMPANY_NAME = "BRABEVEL";

    public static String APP_VERSION = "v0.0.1";

    public static boolean enablePrint = true;
    public static String printerName = "";


}
