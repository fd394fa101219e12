/*
 * Uploads pending debit receipts to the server, one per call, and marks each one uploaded with the
 * server's voucher number. The constructor reads the credentials from INFO and the base path from
 * SETTINGS before any upload. syncDebitReciept composes the receiptInfo from a single pending
 * DEBIT_RECEIPT row, and that step also stores the row's entry id in constants. It then POSTs the
 * receipt with the credentials through Volley, and on errorcode 0 writes the status and voucher
 * number for the captured id. The overload without a callback passes one whose methods do nothing.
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

/**
 * All methods related to Receipt Payment upload to server.
 */

public class SaveReceiptPaymentToServer {
    /**
     * Used to open the database, to show toasts and to build the Volley queue.
     */
    private Context context;

    /**
     * Every database method opens this shared handle and closes it before it returns.
     */
    private SQLiteDatabase mydb;

    /**
     * Holds DBNAME, the receipt endpoint, the base path and the entry ids that this class both
     * reads and writes.
     */
    private Constants constants = new Constants();

    private JSONArray products = null;
    /**
     * Filled from the first INFO row; they stay empty strings if there is no row or the read
     * fails.
     */
    private String username = "";
    private String password = "";
    private String accessTocken = "";
    /**
     * The credentials and base path are read here, once per instance, before any upload.
     */
    public SaveReceiptPaymentToServer(Context context){
        this.context = context;
        getUserDetails();
        checkRootUrl();
    }
    /**
     * Returns a new instance on each call, so each call reads INFO and SETTINGS again.
     */
    public static SaveReceiptPaymentToServer getInstance(Context context) {
        return new SaveReceiptPaymentToServer(context);
    }

    private void getUserDetails() {
        try{

            mydb = context.openOrCreateDatabase(
                    constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT username,password ,accessTocken FROM INFO", null);
            if (allrows.moveToFirst()) {
                username = allrows.getString(0);
                password = allrows.getString(1);
                accessTocken = allrows.getString(2);
            }
            allrows.close();
            mydb.close();
        }
        catch (Exception err)
        {
            // Closes the handle after a failure partway through. The null check covers a failure
            // to open it before any handle was assigned.
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(context, err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For callers that only need the upload to run; they are not told the outcome.
     */
    public void syncDebitReciept(boolean isSyncLasbill){
        syncDebitReciept(isSyncLasbill, new CallBack() {
            @Override
            public void onSuccess(int errorCode, Object res) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(int errorCode, Object res) {

            }
        });
    }
    /**
     * Sends one pending receipt per call. Building the receipt also stores its entry id, which is
     * kept for the response listener.
     */
    public void syncDebitReciept(boolean isSyncLastBill ,final CallBack callback){
        // The body takes the shape
        // {"modecode":"100","inputs":{"userinfo":{...},"receiptInfo":{...}}}.
        JSONObject json = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        JSONObject jsonUserInfoData = new JSONObject();
        try {

            json.put("modecode","100");
            jsonUserInfoData.put("username", username);
            jsonUserInfoData.put("password", password);
            jsonUserInfoData.put("accessTocken", accessTocken);
            jsonInfo.put("userinfo", jsonUserInfoData);
            // composeDebitRecieptJSON must run before the entry ids are taken below, since it
            // sets last_sync_local_app_user_entry_id.
            jsonInfo.put("receiptInfo", composeDebitRecieptJSON(isSyncLastBill));
            // receiptInfo is {} when nothing is pending, and the request is still sent.
            json.put("inputs", jsonInfo);

        } catch (JSONException e) {
            // On a JSON error the request is still sent with the parts added so far.
            e.printStackTrace();
        }

        // Only the receipt is logged; the user info carries the password and the access token.
        log(jsonInfo.opt("receiptInfo") + "");
        // The entry ids are taken now, so a sync composed before this answer arrives can't change
        // which row the answer marks.
        final String lastBillEntryId = constants.last_bill_local_app_user_entry_id, syncEntryId = constants.last_sync_local_app_user_entry_id;

        // A new queue is created per call, and both listeners stop it after one reply.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        // The URL is the base path from SETTINGS followed by the receipt endpoint.
        String url = constants.path + constants.SAVE_RECEIPT_PAYMENT;
        final Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                requestQueue.stop();
                log(response.toString());
                String voucherNo = "";
                try {
                    // Without an errorcode the row is left unchanged and neither callback runs.
                    if(response.has("errorcode")){
                        if(response.getInt("errorcode")==0){

                            JSONObject values = response.getJSONObject("values");
                            // A missing values object or voucherNo throws, and the catch below
                            // reports it as an error.
                            voucherNo = values.getString("voucherNo");
                            // Picks the id captured before the request was sent, matching the
                            // receipt that was composed.
                            if(isSyncLastBill){
                                updateDebitSyncStatus(lastBillEntryId,"uploaded",voucherNo);
                            }else{
                                updateDebitSyncStatus(syncEntryId,"uploaded",voucherNo);
                            }


                            Toast.makeText(context,"Reciept Uploaded!",Toast.LENGTH_LONG).show();
                            // Success is reported with code 1 and the voucher number.
                            callback.onSuccess(1, voucherNo);
                        } else {
                            // A nonzero errorcode keeps the row pending for a later sync.
                            callback.onError(0, "error");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,"Error Occured [Server's JSON response might be invalid]!",Toast.LENGTH_LONG).show();
                    callback.onError(0, "error");
                }
            }


        };

        // Network, HTTP and parse failures leave the row pending and report code 0.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                log("ERRRRRoorrrrr");

                Toast.makeText(context,"Error Occured [Server's JSON response might be invalid]!",Toast.LENGTH_LONG).show();
                callback.onError(0, "error");
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, listener, errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The voucher number is stored exactly as received, with no numeric conversion.
     */
    private void updateDebitSyncStatus(String local_app_user_entry_id,String status, String voucherno){
        mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
        // voucher number comes from the server, so values are bound rather than concatenated
        String updateQuery = "Update DEBIT_RECEIPT set upload_status = ? , VoucherNo = ?  where local_app_user_entry_id=? ";
        // Only the SQL text is logged; the bound values are not.
        Log.d("query",updateQuery);
        mydb.execSQL(updateQuery, new Object[]{status, voucherno, local_app_user_entry_id});
        mydb.close();
    }

    /**
     * Lists every pending receipt row, with columns 1, 2 and 3 under the keys name, amount and
     * date1. No pending rows gives an empty list.
     */
    private ArrayList< HashMap<String, String>> getDebit() {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT * FROM DEBIT_RECEIPT WHERE upload_status = 'pending' ";

        mydb = context.openOrCreateDatabase(
                constants.DBNAME, Context.MODE_PRIVATE, null);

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

    /**
     * Counts pending DEBIT_RECEIPT rows.
     */
    private int dbDebitSyncCount(){
        int count = 0;
        String selectQuery = "SELECT * FROM DEBIT_RECEIPT where upload_status = 'pending' ";
        mydb = context.openOrCreateDatabase(
                constants.DBNAME, Context.MODE_PRIVATE, null);
        Cursor cursor = mydb.rawQuery(selectQuery, null);
        count = cursor.getCount();
        // close db connection
        cursor.close();
        mydb.close();
        // return count
        return count;
    }

    /**
     * In last-bill mode it reads the pending rows for that id. Otherwise it groups pending rows by
     * entry id, which gives one row per receipt. In both cases only the first row returned is
     * sent, so each call uploads at most one receipt.
     */
    private JSONObject composeDebitRecieptJSON(boolean isSyncLastBill){

        JSONObject jsonReceiptInfo = new JSONObject();
        String selectQuery;
        String[] selectionArgs = null;
        // selectionArgs stays null in the grouped query, because that query has no placeholder.
        if(isSyncLastBill){
           selectQuery = "SELECT  * FROM DEBIT_RECEIPT where upload_status = 'pending' AND local_app_user_entry_id = ?  ";
           selectionArgs = new String[]{String.valueOf(constants.last_bill_local_app_user_entry_id)};
        }else{
            selectQuery = "SELECT  * FROM DEBIT_RECEIPT where upload_status = 'pending' group by local_app_user_entry_id";
        }
        mydb = context.openOrCreateDatabase(
                constants.DBNAME, Context.MODE_PRIVATE, null);
        Cursor cursor = mydb.rawQuery(selectQuery, selectionArgs);
        if (cursor.moveToFirst()) {

            try {
                // Values are taken by column position: 1 is the party name, 2 the amount, 3 the
                // party code, 4 the bank ledger, 9 the narration, 10 the remark, 13 the payment
                // mode, and 15 to 17 the date, time and isLive.
                jsonReceiptInfo.put("receiptAmt", cursor.getString(2));
                jsonReceiptInfo.put("partyCode", cursor.getString(3));
                jsonReceiptInfo.put("partyName", cursor.getString(1));
                jsonReceiptInfo.put("paymentMode", cursor.getString(13));
                jsonReceiptInfo.put("bankLedCode", cursor.getString(4));
                jsonReceiptInfo.put("Remark", cursor.getString(10));
                jsonReceiptInfo.put("Narration", cursor.getString(9));
                jsonReceiptInfo.put("TVNo", "");

                jsonReceiptInfo.put("collectedDate", cursor.getString(15));
                jsonReceiptInfo.put("collectedTime", cursor.getString(16));
                jsonReceiptInfo.put("isLive", cursor.getString(17));
                // Column 11 is the entry id. It is stored here so that syncDebitReciept can
                // capture it for the response; when no row matches, the previous value stays.
                constants.last_sync_local_app_user_entry_id = cursor.getString(11);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        mydb.close();

        return jsonReceiptInfo;

    }

    /**
     * Column 1 of the first SETTINGS row becomes the base path. No row gives a registration toast,
     * and an exception gives a toast and a log line.
     */
    private void checkRootUrl() {
        try{

            mydb = context.openOrCreateDatabase(
                    constants.DBNAME, Context.MODE_PRIVATE, null);

            Cursor cursor = mydb.rawQuery("select * from SETTINGS", null);
            if (cursor.moveToFirst()) {
                constants.path=cursor.getString(1);
            } else {
                Toast.makeText(context, "Please register your device!", Toast.LENGTH_SHORT).show();
            }
            cursor.close();
            mydb.close();

        }
        catch (Exception e)
        {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(context, "No History Found!", Toast.LENGTH_SHORT).show();
            Utils.log("eeerrr" + e.getMessage());
        }
    }
    /**
     * Null messages are skipped instead of being passed to Log.d.
     */
    public void log(String msg) {
        if (msg != null) {
            Log.d("TAG==>", msg);
        }
    }
}
