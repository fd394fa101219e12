/*
 * Stores the server address in a SETTINGS table and shows whether one is registered. CheckForIp
 * creates the table if it is missing, then loads the first row if one exists. When a row exists,
 * it locks the text box and swaps the register button for the unregister one; when none exists, it
 * does the reverse. Registering inserts a row and unregistering drops the table. Each of these
 * then calls CheckForIp, so the buttons match the stored state.
 */
package in.brabevel.pitoneerp.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.utils.constants.Constants;

public class ConfigureServerActivity extends Activity {


    EditText regCodeTxt;
    SQLiteDatabase mydb;

    Constants constants = new Constants();
    CardView registerBtn;
    CardView unregisterBtn;
    String hostURL = "";
    String regCode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_server);
        regCodeTxt = findViewById(R.id.editText1);
        registerBtn = findViewById(R.id.button1);
        unregisterBtn = findViewById(R.id.Button01);
        // This default is shown only until CheckForIp finds a stored row and replaces it with that
        // row's REGCODE.
        String tempUrl = "http://203.0.113.10/p1";
        regCodeTxt.setText(tempUrl);
        CheckForIp();
    }

    public void CheckForIp(){
        try {

            mydb =openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            // Creating the table first lets the read below succeed even after unregister has
            // dropped it.
            mydb.execSQL("CREATE TABLE IF  NOT EXISTS SETTINGS (id  INTEGER PRIMARY KEY, IPADDRESS TEXT, REGCODE TEXT)");
            mydb.close();

        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), "Error in creating table", Toast.LENGTH_SHORT).show();
        }
        try {

            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            // Only the first row is used. Columns 1 and 2 are IPADDRESS and REGCODE, following the
            // column order in the CREATE TABLE statement.
            Cursor cursor=mydb.rawQuery("select * from SETTINGS", null);
            if (cursor.moveToFirst()) {
                hostURL= cursor.getString(1);
                regCode= cursor.getString(2);
                regCodeTxt.setText(cursor.getString(2));
                regCodeTxt.setEnabled(false);
                registerBtn.setVisibility(View.GONE);
                unregisterBtn.setVisibility(View.VISIBLE);
            }else{
                regCodeTxt.setEnabled(true);
                registerBtn.setVisibility(View.VISIBLE);
                unregisterBtn.setVisibility(View.GONE);
            }
            cursor.close();
            mydb.close();

        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), "No History Found!", Toast.LENGTH_SHORT).show();
            Log.d("eeerrr", err.getMessage());
        }
    }
    public void register(View v) {
        regCode=regCodeTxt.getText().toString().trim();
        // Both values are taken from the same trimmed text box, so IPADDRESS and REGCODE are
        // stored equal.
        hostURL=regCodeTxt.getText().toString().trim();
        registerREST();
    }

    public void unregister(View v) {
        unregisterREST();
    }

    public void registerREST(){

        try {
            mydb =openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);

            // Each call adds a new row without any network call. Only the first row is ever read
            // back.
            mydb.execSQL("INSERT INTO SETTINGS (IPADDRESS, REGCODE) values(?, ?) ", new Object[]{hostURL, regCode});

            mydb.close();
            CheckForIp();
        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), "Error in creating table", Toast.LENGTH_SHORT).show();
        }

    }

    public void unregisterREST(){

        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            // CheckForIp recreates the table empty, so the screen goes back to its register state.
            // If the drop fails, a toast appears and the screen stays as it was.
            mydb.execSQL("DROP TABLE SETTINGS");
            constants.path = "";
            mydb.close();
            CheckForIp();
        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), "Error in creating table", Toast.LENGTH_SHORT).show();
        }

    }
}
