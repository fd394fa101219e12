/*
 * Runs the login screen: on create and on every resume it ensures the SETTINGS table exists and
 * loads the server path from it. The login button checks that both fields are filled, then posts a
 * JSON request to the server path plus Constants.LOGIN_URL through a Volley queue made for that
 * one call. When the reply has errorcode 0, the returned IDs and token are kept in
 * constants.userInfo, inserted as a row into INFO, and the menu is opened in place of this screen.
 * The URL is built from constants.path, so CheckForIp must have loaded a path first.
 */
package in.brabevel.pitoneerp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.utils.constants.Constants;
import in.brabevel.pitoneerp.utils.models.UserInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ActvityLogin extends AppCompatActivity {

    EditText username,password;
    SQLiteDatabase mydb;
    /**
     * Holds the server path loaded by CheckForIp and, after a successful login, the user info for
     * this screen.
     */
    Constants constants= new Constants();


    ProgressBar progressBar1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actvity_login);
        // CheckForIp only touches the database and shows toasts, so it can run before the views
        // below are looked up.
        CheckForIp();

        progressBar1 = findViewById(R.id.progressBar1);
        progressBar1.setVisibility(View.GONE);

        username = findViewById(R.id.editText1);
        password = findViewById(R.id.editText2);


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onResume right after onCreate, so on first start the check runs twice; the
        // second call is what picks up a path saved in ConfigureServerActivity when the user comes
        // back.
        CheckForIp();
    }

    //exit
    public void exit(View v){
        finish();
    }
    //settings
    public void settings(View view){
        Intent i = new Intent(getApplicationContext(), ConfigureServerActivity.class);
        startActivity(i);
    }
    public void login(View v){
        // The fields are compared untrimmed, so a value of a single space counts as filled in.
        if (!username.getText().toString().equals("") && !password.getText().toString().equals("")) {
            login(username.getText().toString(), password.getText().toString());
        }
        else{
            toast("Please Enter Username And Password");
        }
    }


    /**
     * Builds a body of the form {"modecode":"100","inputs":{username, password, platform,
     * deviceNotifyId, deviceUID}} and sends it asynchronously; the result only arrives in the
     * listeners below.
     */
    public void login(final String username, final String password) {
        JSONObject json = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            json.put("modecode", "100");
            jsonObj.put("username", username);
            jsonObj.put("password", password);
            jsonObj.put("platform", "ANDROID");
            jsonObj.put("deviceNotifyId", "123");
            jsonObj.put("deviceUID", "111");
            json.put("inputs", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("Url  : " + constants.path + Constants.LOGIN_URL);

        // Stopped once the answer or the error arrives, so its threads don't outlive the request.
        final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // When no SETTINGS row was found, this uses whatever constants.path already held.
        String url = constants.path + Constants.LOGIN_URL;
        Response.Listener<JSONObject> jsonObjectListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                // the response carries the access token, so only the error code is logged
                log("errorcode : " + response.optString("errorcode"));
                try {
                    // A reply with no errorcode field is dropped without any message, while a
                    // present but non-zero code is shown as invalid credentials.
                    if ((response.has("errorcode"))) {
                        if (response.getInt("errorcode") == 0) {
                            // If "values" or any of the four keys is missing, getJSONObject or
                            // getString throws JSONException, which the outer catch turns into
                            // "Something went wrong!".
                            JSONObject jsonValues = response.getJSONObject("values");
                            String UserId = jsonValues.getString("UserId");
                            String EmpId = jsonValues.getString("EmpId");
                            String usertype = jsonValues.getString("usertype");
                            String accessTocken = jsonValues.getString("accessTocken");

                            // Set before the database write, so the user info stays in memory even
                            // if the insert below fails.
                            constants.userInfo = new UserInfoModel(username,password,UserId,EmpId,usertype,accessTocken);

                            try {
                                mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
                                // Bound arguments fill the six columns in order, and each
                                // successful login adds a new INFO row. If the insert throws, the
                                // exception message is shown and the screen stays open.
                                mydb.execSQL("INSERT INTO INFO (username, password, UserId, EmpId , usertype, accessTocken) VALUES (? , ? , ? , ? , ? , ?) ",
                                        new Object[]{username, password, UserId, EmpId, usertype, accessTocken});
                                mydb.close();

                                Intent i = new Intent(ActvityLogin.this, ActivityMenu.class);
                                startActivity(i);
                                // Finishing removes the login screen from the back stack, so
                                // pressing back on the menu does not return here.
                                finish();
                            }catch (Exception e){
                                toast(e.getMessage().toString());
                            }
                        } else {
                            toast("Invalid Username Or Password");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("Something went wrong!");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The queue is stopped on failure as well, so either outcome ends its threads.
                requestQueue.stop();
                toast("Something went wrong!");
                log("ERRRRRoorrrrr");
            }
        };
        // Passing the JSONObject as the body makes Volley send it as JSON in the POST, and it
        // expects a JSON object back.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, jsonObjectListener, errorListener);
        requestQueue.add(jsonObjectRequest);
    }


    //Create Table If Not Exists and load the saved server path
    public void CheckForIp() {
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            // The IPADDRESS column sits at index 1, which is what the read below and the menu
            // screen rely on.
            mydb.execSQL("CREATE TABLE IF  NOT EXISTS SETTINGS (id  INTEGER PRIMARY KEY, IPADDRESS TEXT, REGCODE TEXT)");
            mydb.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error in creating table", Toast.LENGTH_SHORT).show();
        }
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            Cursor c1 = mydb.rawQuery("select * from SETTINGS", null);
            if (c1.moveToFirst()) {
                // Only the first row's IPADDRESS is used; with no rows, the path is left unchanged
                // and the user is asked to register.
                constants.path = c1.getString(1);
            }
            else{
                Toast.makeText(getApplicationContext(), "Please register your device!", Toast.LENGTH_SHORT).show();
            }
            c1.close();
            mydb.close();

        } catch (Exception e) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), "No History Found!", Toast.LENGTH_SHORT).show();
            log("eeerrr" + e.getMessage());
        }
    }


    public void toast(String msg){
        // A null message is skipped, so callers may pass values that can be null.
        if (msg!=null) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
    public void log(String msg){
        if (msg!=null) {
            Log.d("TAG==>", msg);
        }
    }

}
