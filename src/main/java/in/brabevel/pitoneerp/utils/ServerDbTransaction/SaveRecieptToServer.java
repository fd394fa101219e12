/*
 * Uploads one pending cheque receipt from the local DEBIT table to the server and records the
 * returned voucher number against it. The constructor loads stored credentials from INFO and the
 * server base path from SETTINGS. syncDebitReciept then builds the request from those values and
 * from one row chosen by composeDebitRecieptJSON, and its success handler writes back through
 * updateDebitSyncStatus. Each database step opens the database into the shared mydb field and
 * closes it before returning, so on the normal path no handle stays open between calls. The entry
 * id of the row being sent travels through the static Constants fields set during composition.
 */
package in.brabevel.pitoneerp.utils.ServerDbTransaction;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.brabevel.pitoneerp.utils.Utils;
import in.brabevel.pitoneerp.utils.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveRecieptToServer {

    /**
     * Reused by every database method; each one reassigns it from openOrCreateDatabase and closes
     * it itself.
     */
    private SQLiteDatabase mydb;

    private Constants constants = new Constants();
    private Context context = null;
    private JSONArray products = null;

    /**
     * These stay empty strings when INFO has no row, and are sent as they are in the userinfo
     * block.
     */
    private String username = "";
    private String password = "";
    private String accessTocken = "";

    /**
     * Credentials and server path are read once, at construction, so an instance built before INFO
     * is filled keeps empty credentials.
     */
    public SaveRecieptToServer(Context context) {
        this.context = context;
        getUserDetails();
        checkRootUrl();
    }

    /**
     * Returns a new instance on each call, so each call re-reads INFO and SETTINGS.
     */
    public static SaveRecieptToServer getInstance(Context context) {
        return new SaveRecieptToServer(context);
    }

    /**
     * Only the first INFO row is used, with columns read by position in the order the SELECT lists
     * them.
     */
    private void getUserDetails() {
        try {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT username,password ,accessTocken FROM INFO", null);
            if (allrows.moveToFirst()) {
                username = allrows.getString(0);
                password = allrows.getString(1);
                accessTocken = allrows.getString(2);
            }
            allrows.close();
            mydb.close();
        } catch (Exception err) {
            // On any failure the handle is closed if it is still open and the message is shown as
            // a toast; fields already assigned before the failure keep their values.
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(context, err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the same upload with a callback that ignores every outcome, for callers that only need
     * the database update and the toasts.
     */
    public void syncDebitReciept(final boolean isSyncLasbill) {
        syncDebitReciept(isSyncLasbill, new CallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int errorCode, Object res) {

            }

            @Override
            public void onError(int errorCode, Object res) {

            }
        });
    }

    /**
     * The payload is {"modecode":"100","inputs":{"userinfo":{...},"chequeInfo":{...}}}. chequeInfo
     * is composed before the request is queued, and composing it sets
     * Constants.last_sync_local_app_user_entry_id, which is kept for the success handler when
     * isSyncLastBill is false.
     */
    public void syncDebitReciept(final boolean isSyncLastBill, final CallBack callback) {
        JSONObject json = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        JSONObject jsonUserInfoData = new JSONObject();
        JSONObject jsonChequeInfo = new JSONObject();

        try {
            json.put("modecode", "100");

            jsonUserInfoData.put("username", username);
            jsonUserInfoData.put("password", password);
            jsonUserInfoData.put("accessTocken", accessTocken);

            jsonInfo.put("userinfo", jsonUserInfoData);

            jsonInfo.put("chequeInfo", composeDebitRecieptJSON(isSyncLastBill));

            json.put("inputs", jsonInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the cheque is logged; the user info carries the password and the access token.
        log(jsonInfo.opt("chequeInfo") + "");
        // Taken now, so a sync composed before this answer arrives can't change which row it marks.
        final String lastBillEntryId = Constants.last_bill_local_app_user_entry_id, syncEntryId = Constants.last_sync_local_app_user_entry_id;

        // A new queue is created for each call and stopped in whichever listener fires, so each
        // queue serves only this request.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        String url = Constants.path + Constants.SAVE_CHEQUE_RECEIVE;

        // Post the cheque receipt as JSON and mark the local record as uploaded on success.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, json,

                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response)

                            {
                                requestQueue.stop();
                                log(response.toString());
                                try {
                                    // A response with no errorcode field triggers no callback and
                                    // no database update.
                                    if (response.has("errorcode")) {
                                        if (response.getInt("errorcode") == 0) {
                                            // An errorcode of 0 means the receipt was saved, and
                                            // the voucher number is read from
                                            // values.checkInfo.VNo; a missing key there falls to
                                            // the JSONException branch and the row is not updated.
                                            String VNo = response.getJSONObject("values").getJSONObject("checkInfo").getString("VNo");
                                            // The entry id is the one taken when the request
                                            // was sent.
                                            if (isSyncLastBill)
                                                updateDebitSyncStatus(lastBillEntryId, "uploaded", VNo);
                                            else
                                                updateDebitSyncStatus(syncEntryId,"uploaded",VNo);
                                            Toast.makeText(context, "Cheque Receive Uploaded!", Toast.LENGTH_LONG).show();
                                            callback.onSuccess(1, VNo);
                                        } else {
                                            // Any non-zero errorcode is reported through onSuccess
                                            // with code 0, not through onError, and the row stays
                                            // pending.
                                            callback.onSuccess(0, "error");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                                    callback.onError(0, "error");
                                }
                            }
                        }, new Response.ErrorListener()

                {

                    @Override
                    public void onErrorResponse (VolleyError error){
                        requestQueue.stop();
                        log("ERRRRRoorrrrr");
                        Toast.makeText(context, "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                        callback.onError(0, "error");
                    }
                })
        ;
//saving data
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Marks one DEBIT row, matched by entry id, with the given status and voucher number using
     * bound arguments; if no row matches, nothing changes.
     */
    private void updateDebitSyncStatus(String local_app_user_entry_id, String status, String voucherno) {
        mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);

        String updateQuery = "Update DEBIT set upload_status = ? , VoucherNo = ? where local_app_user_entry_id = ? ";
        Log.d("query", updateQuery);
        mydb.execSQL(updateQuery, new Object[]{status, voucherno, local_app_user_entry_id});

        mydb.close();
    }

    private ArrayList<HashMap<String, String>> getDebit() {
        ArrayList<HashMap<String, String>> wordList;

        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM DEBIT WHERE upload_status = 'pending' ";

        mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
        Cursor cursor = mydb.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", cursor.getString(1));
                map.put("amount", cursor.getString(2));
                map.put("date1", cursor.getString(3));
                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        mydb.close();
        return wordList;
    }

    private int dbDebitSyncCount() {
        int count = 0;
        String selectQuery = "SELECT * FROM DEBIT where upload_status = 'pending' ";

        mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
        Cursor cursor = mydb.rawQuery(selectQuery, null);
        count = cursor.getCount();
        cursor.close();
        mydb.close();
        return count;
    }

    /**
     * Picks a single pending DEBIT row and maps fixed column positions into the cheque fields: 2
     * is Amount, 3 partyLedCode, 4 BankLedCode, 5 ChequeDate, 8 ChequeNo and 10 Remarks, with 11
     * holding the entry id.
     */
    private JSONObject composeDebitRecieptJSON(final boolean isSyncLastBill) {
        JSONObject jsonchequeInfo = new JSONObject();

        String countQuery = "";

        // Last-bill mode targets the entry id in last_bill_local_app_user_entry_id. Otherwise
        // GROUP BY gives one row per entry id and only the first row the cursor yields is used.
        // For example, with pending entries A and B, one call sends one of them, and once that
        // entry is marked uploaded the next call sends the other.
        if (isSyncLastBill) {
            countQuery = "SELECT  * FROM DEBIT where upload_status = 'pending' AND local_app_user_entry_id = '" + Constants.last_bill_local_app_user_entry_id + "'  ";
        } else {
            countQuery = "SELECT  * FROM DEBIT where upload_status = 'pending' group by local_app_user_entry_id";
        }

        mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
        Cursor cursor = mydb.rawQuery(countQuery, null);
        // With no matching row the result is an empty object and last_sync_local_app_user_entry_id
        // keeps its previous value.
        if (cursor.moveToFirst()) {
            try {
                jsonchequeInfo.put("Amount", cursor.getString(2));
                jsonchequeInfo.put("partyLedCode", cursor.getString(3));
                jsonchequeInfo.put("BankLedCode", cursor.getString(4));
                jsonchequeInfo.put("ChequeNo", cursor.getString(8));
                jsonchequeInfo.put("ChequeDate", cursor.getString(5));
                jsonchequeInfo.put("Remarks", cursor.getString(10));
                Constants.last_sync_local_app_user_entry_id = cursor.getString(11);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        mydb.close();
        return jsonchequeInfo;
    }

    /**
     * Copies column 1 of the first SETTINGS row into the static path that syncDebitReciept puts in
     * front of the endpoint.
     */
    private void checkRootUrl() {
        try {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor cursor = mydb.rawQuery("select * from SETTINGS", null);
            if (cursor.moveToFirst()) {
                constants.path = cursor.getString(1);
            } else {
                // Without a row the path is left unchanged and the user is asked to register.
                Toast.makeText(context, "Please register your device!", Toast.LENGTH_SHORT).show();
            }
            cursor.close();
            mydb.close();
        } catch (Exception e) {
            // Any query failure, such as a missing table, is shown as a toast and logged rather
            // than thrown.
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(context, "No History Found!", Toast.LENGTH_SHORT).show();
            Utils.log("eeerrr" + e.getMessage());
        }
    }

    /**
     * Logs under a fixed tag and skips null messages.
     */
    public void log(String msg) {
        if (msg != null)
            Log.d("TAG==>", msg);
    }

}
