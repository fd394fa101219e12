/*
 * Prepares the local database at startup and then sends the user to the next screen. onCreate
 * shows the app version, drops TEMP_SALES_BILL, runs each table statement held in Constants and
 * loads the server path from SETTINGS. It then clears Constants.party and asks for the INTERNET
 * permission through TedPermission. Once the permission is granted, checkLoginStatus runs two
 * seconds later and opens the menu if INFO has a row, or the login screen otherwise.
 */
package in.brabevel.pitoneerp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.utils.Utils;
import in.brabevel.pitoneerp.utils.constants.AppConstants;
import in.brabevel.pitoneerp.utils.constants.Constants;

import java.util.ArrayList;

public class SplashScreenActivity extends AppCompatActivity {

    SQLiteDatabase mydb;
    TextView versionCode;
    public static final String MyPREFERENCES = "Xcvnsdhgks";
    SharedPreferences sharedpreferences;
    Constants constants = new Constants();
    /**
     * Static so other screens can reach this activity. Cleared when it is destroyed.
     */
    public static AppCompatActivity splActivity;

    /**
     * TedPermission checks this set; the next screen opens only after it is granted.
     */
    String[] permissionsRequired = new String[]{
            Manifest.permission.INTERNET
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        versionCode =findViewById(R.id.textView1);
        versionCode.setText(    AppConstants.APP_VERSION);
        splActivity=this;
        try{
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            // Dropping this table first means temporary sales-bill rows never survive a relaunch.
            mydb.execSQL("DROP TABLE IF EXISTS TEMP_SALES_BILL");
            mydb.execSQL(constants.TABLE_INFO);
            mydb.execSQL(constants.TABLE_PRODUCTS);
            mydb.execSQL(constants.TABLE_PARTY);
            mydb.execSQL(constants.TABLE_BANK_LIST);
            mydb.execSQL(constants.TABLE_TEMP_SALES_BILL);
            mydb.execSQL(constants.TABLE_SAVED_BILL);

            mydb.execSQL(constants.TABLE_MASTER_DETAILS);
            mydb.execSQL(constants.TABLE_DEBIT);
            mydb.execSQL(constants.TABLE_DEBIT_RECEIPT);


            mydb.close();
            // Runs only if every statement above succeeded. If any one throws, the toast shows and
            // Constants.path is not loaded.
            checkRootUrl();
        } catch(Exception err){
            Toast.makeText(getApplicationContext(),err.getMessage().toString(),Toast.LENGTH_SHORT).show();
        }

        // Reset on every launch, even when the database setup failed.
        Constants.party="";

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // Waits 2000 ms so the splash stays visible before routing.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                checkLoginStatus();
                            }
                        }, 2000
                );
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // On denial only a toast is shown and the app stays on the splash screen.
                Toast.makeText(SplashScreenActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(permissionsRequired)
                .check();
           }//onCreate Close

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points at this instance, so a newer splash that
        // has since set it is not cleared.
        if (splActivity == this) splActivity = null;
    }

    /**
     * Creates SETTINGS if it is missing, then copies column 1 of the first row (IPADDRESS in that
     * schema) into Constants.path. With no rows, the user is asked to register and the path is
     * left unchanged.
     */
    private void checkRootUrl(){

        try {mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            mydb.execSQL("CREATE TABLE IF  NOT EXISTS SETTINGS (id  INTEGER PRIMARY KEY, IPADDRESS TEXT, REGCODE TEXT)");
            mydb.close();
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),"Error in creating table", Toast.LENGTH_SHORT).show();
        }
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor cursor=mydb.rawQuery("select * from SETTINGS", null);
            if(cursor.moveToFirst()){
                Constants.path=cursor.getString(1);
            }else{
                Toast.makeText(getApplicationContext(),"Please register your device!", Toast.LENGTH_SHORT).show();

            }
            cursor.close();
            mydb.close();
        }catch (Exception e){
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(),"No History Found!", Toast.LENGTH_SHORT).show();
            Utils.log("eeerrr"+e.getMessage());
        }
    }
    /**
     * Any row in INFO counts as logged in. A failed query is treated as logged out and opens the
     * login screen.
     */
    public void checkLoginStatus(){
        try{
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor cursor=mydb.rawQuery("select * from INFO", null);
            boolean loggedIn = cursor.moveToFirst();
            // The cursor and database are closed before navigating, so finish() leaves no open
            // handle behind.
            cursor.close();
            mydb.close();
            if(loggedIn){
                Intent i = new Intent(this, ActivityMenu.class);
                startActivity(i);
                finish();
            }else{
                Intent i = new Intent(this, ActvityLogin.class);
                startActivity(i);
                finish();
            }
        } catch(Exception e){
            if (mydb != null && mydb.isOpen()) mydb.close();
            Intent i = new Intent(this, ActvityLogin.class);
            startActivity(i);
            finish();
        }
    }

}
