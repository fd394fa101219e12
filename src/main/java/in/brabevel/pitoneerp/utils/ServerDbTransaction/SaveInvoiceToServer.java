/*
 * Uploads one locally saved sales order to the server and marks it uploaded. The constructor reads
 * the credentials from INFO and the server base path from SETTINGS, so both are in place before
 * uploadNewBillsToServer builds the URL. That method settles which entry id to send: the last-bill
 * id from constants, or the id of the first pending SAVED_BILL row. It builds the order header
 * from MASTER_DETAILS and the item lines from SAVED_BILL, with unit and rate looked up by product
 * code in PRODUCTS, and POSTs them with the credentials through Volley. On errorcode 0 the rows of
 * that entry id get the returned order number, and the callback hears of the success. Each
 * database method reopens the shared mydb handle and closes it at the end of its normal path.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods related to Invoice upload to server.
 */

public class SaveInvoiceToServer {
    /**
     * Used to open the database, to show toasts and to create the Volley request queue.
     */
    private Context context;


    /**
     * Reassigned by every method that touches the database; each one opens it, uses it and closes
     * it, so no handle is meant to survive between calls.
     */
    private SQLiteDatabase mydb;

    /**
     * Supplies DBNAME, the endpoint name and the entry ids read by the compose methods;
     * checkRootUrl writes the server base path into it.
     */
    private Constants constants = new Constants();

    private JSONArray products = null;

    /**
     * Filled from the first INFO row by getUserDetails. They stay empty strings if the table has
     * no row or the read fails, and are then sent as empty values.
     */
    private String username = "";
    private String password = "";
    private String accessTocken = "";
    /**
     * Both reads run here, so the credentials an instance sends are the ones stored at the moment
     * it was created.
     */
    public SaveInvoiceToServer(Context context){
        this.context = context;
        getUserDetails();
        checkRootUrl();

    }
    /**
     * Returns a new object on each call, so each call reads INFO and SETTINGS again.
     */
    public static SaveInvoiceToServer getInstance(Context context) {
        return new SaveInvoiceToServer(context);
    }

    private void getUserDetails() {
        try{

            mydb = context.openOrCreateDatabase(
                    constants.DBNAME, Context.MODE_PRIVATE, null);
             // Columns are read by position, in the order they are named in this SELECT; only the
             // first row is used.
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
            Toast.makeText(context, err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Gets all user records from SQLite /return users
     */
    private ArrayList<HashMap<String, String>> getAllUsers() {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        // Takes every SAVED_BILL row, pending or not, and keeps only its first two columns, under
        // the keys userId and userName. An empty table gives an empty list.
        String selectQuery = "SELECT * FROM SAVED_BILL";

        mydb = context.openOrCreateDatabase(
                constants.DBNAME, Context.MODE_PRIVATE, null);

        Cursor cursor = mydb.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", cursor.getString(0));
                map.put("userName", cursor.getString(1));
                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        mydb.close();
        return wordList;
    }

    /**
     * Compose JSON out of SQLite records : filed Master Details
     */
    private JSONObject composeSalesBillMasterDetailsJSON(boolean isLastBill){
        // Builds the flat OrderMaster object from the first pending MASTER_DETAILS row for the
        // chosen entry id. If no row matches, the map stays empty and the result is {}.
        HashMap<String, String> map = new HashMap<String, String>();
        String selectQuery;
        mydb = context.openOrCreateDatabase(
                constants.DBNAME, Context.MODE_PRIVATE, null);
        String entryId;
        selectQuery = "SELECT  * FROM MASTER_DETAILS where upload_status = 'pending' AND local_app_user_entry_id = ? ";
        // true selects the last-bill id; false selects the id that uploadNewBillsToServer has just
        // stored as last_sync_local_app_user_entry_id.
        if(isLastBill){
            entryId = String.valueOf(constants.last_bill_local_app_user_entry_id);
        }else{
            entryId = String.valueOf(constants.last_sync_local_app_user_entry_id);
        }

        Cursor cursor = mydb.rawQuery(selectQuery, new String[]{entryId});
        if (cursor.moveToFirst()) {
            // Values are taken by column position: 1 is the date, 2 the employee, 3 the ledger
            // code, 7 the remarks and 8 the notes. The two discount fields and TransType are fixed
            // values.
            map.put("OrderDate", cursor.getString(1));
            map.put("Remarks", cursor.getString(7));
            map.put("notes", cursor.getString(8));
            map.put("EmpId", cursor.getString(2));
            map.put("ledCode", cursor.getString(3));
            map.put("adddiscbill","0");
            map.put("AddDiscPerBill","0");
            map.put("TransType","");
        }

        cursor.close();
        mydb.close();
        // All values are strings, so the JSON carries "0" rather than the number 0.
        return new JSONObject(map);
    }

    /**
     * Compose JSON out of SQLite records : bill items
     */
    private JSONArray composeSalesBillJSONfromSQLite(boolean isLastBill){
        // Gives two decimals with the default HALF_EVEN rounding and a '.' separator whatever the
        // device locale, e.g. 3 becomes "3.00".
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // One map per pending SAVED_BILL row for the entry id becomes one object in OrderItems.
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        String selectQuery;
        mydb = context.openOrCreateDatabase(
                constants.DBNAME, Context.MODE_PRIVATE, null);

        String entryId;
        selectQuery = "SELECT  * FROM SAVED_BILL where upload_status = 'pending' AND local_app_user_entry_id = ? ";
        if(isLastBill){
            entryId = String.valueOf(constants.last_bill_local_app_user_entry_id);
        }else{
            entryId = String.valueOf(constants.last_sync_local_app_user_entry_id);
        }
        // The entry id is bound as an argument rather than concatenated into the SQL.
        Cursor cursor = mydb.rawQuery(selectQuery, new String[]{entryId});
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();

                // Looks up the product by SAVED_BILL column 15, the same value sent as Pcode. The
                // outer cursor stays open on the same connection while this inner query runs.
                Cursor cursor1 = mydb.rawQuery(
                        "SELECT SaleRate, BaseUnitID , BaseUnit ,BaseCF, AddlnUnitID, AddlnCF FROM PRODUCTS WHERE PCode = ?   "
                        , new String[]{String.valueOf(cursor.getString(15))});

                // When no PRODUCTS row matches, Rate, UnitId, Cf and RateFC are left out of that
                // item, but all the other keys are still filled.
                if (cursor1.moveToFirst()) {
                    // Rate comes from the product's SaleRate, not from the bill row.
                    double Rate  = Double.parseDouble(cursor1.getString(0));
                    map.put("Rate", df.format(Rate));
                    String baseUnit = cursor1.getString(2);
                    // The unit is chosen by comparing the product's BaseUnit text with SAVED_BILL
                    // column 4. A match sends the base unit id and BaseCF. Anything else sends the
                    // additional unit id and AddlnCF. For example, with SaleRate 12.5 and a factor
                    // of 6, Rate is "12.50", Cf is "6.00" and RateFC is "75.00".
                    if(baseUnit.equals(cursor.getString(4))){
                        map.put("UnitId", cursor1.getString(1));

                        double cFVal  = Double.parseDouble(cursor1.getString(3));
                        map.put("Cf", df.format(cFVal));

                        double cF  = Double.parseDouble(cursor1.getString(3));
                        map.put("RateFC", df.format(Rate*cF));
                    }else {
                        // The additional-unit branch uses columns 4 and 5 of the product query in
                        // place of 1 and 3.
                        map.put("UnitId", cursor1.getString(4));

                        double cFVal  = Double.parseDouble(cursor1.getString(5));
                        map.put("Cf", df.format(cFVal));

                        double cF  = Double.parseDouble(cursor1.getString(5));
                            map.put("RateFC", df.format(Rate*cF));
                    }
                }
                cursor1.close();
                Log.d("TAG==ins", "Aa");
                Log.d("TAG==ins", cursor.getString(1));
                map.put("Pcode", cursor.getString(15));
                map.put("SplDiscFC", "0");
                map.put("AddnlDiscFC", "0");
                map.put("SplDiscPer", "0");
                map.put("inclRate", "0");
                map.put("ItemDesc", "0");
                double price  = Double.parseDouble(cursor.getString(2));
                // Quantity is SAVED_BILL column 3, sent with two decimals, so 2 becomes "2.00".
                double qty  = Double.parseDouble(cursor.getString(3));
                map.put("Qty",df.format(qty));
                map.put("MultiRateId","0");
                map.put("BatchId","0");
                // VATRate is SAVED_BILL column 14, given as a percentage.
                map.put("VATRate",df.format(Double.parseDouble(cursor.getString(14))));
                // The VAT amount is column 2 × column 3 × the VAT percentage / 100. For example,
                // 50 × 3 × 5 / 100 = 7.5, which is sent as "7.50".
                map.put("VATAmt",df.format(cursor.getDouble(2)*cursor.getDouble(3)*cursor.getDouble(14)/100));

                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        mydb.close();
        // Each map is wrapped as a JSON object; with no pending rows the result is [].
        return new JSONArray(wordList);
    }

    /**
     * Get SQLite records that are yet to be Synced
     *
     * @return
     */
    private int dbSyncCount(){
        // Counts pending SAVED_BILL rows, not bills. One entry id can own several item rows, and
        // each row adds one.
        int count = 0;
        String selectQuery = "SELECT * FROM SAVED_BILL where upload_status = 'pending' ";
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
     * Update Sync status against each User ID
     *
     * @param id
     * @param status
     */
    private void updateSyncStatus(String id, String status){
        // Sets the same status on the SAVED_BILL, MASTER_DETAILS and COLLECTION rows of one entry
        // id. If a statement throws, the ones after it are skipped and the message is shown as a
        // toast.
        try {
            mydb = context.openOrCreateDatabase(
                    constants.DBNAME, Context.MODE_PRIVATE, null);
            String updateQuery = "Update SAVED_BILL set upload_status = ? where local_app_user_entry_id=? ";
            String updateQuery1 = "Update MASTER_DETAILS set upload_status = ? where local_app_user_entry_id=? ";
            String updateQuery2 = "Update COLLECTION set upload_status = ? where local_app_user_entry_id=? ";
            mydb.execSQL(updateQuery, new Object[]{status, id});
            mydb.execSQL(updateQuery1, new Object[]{status, id});
            mydb.execSQL(updateQuery2, new Object[]{status, id});
            mydb.close();
        }catch (Exception err){
            Utils.toast(context,err.getMessage());
        }
    }
    /**
     * Posts the pending sales order to the server and marks it uploaded on success.
     */
    public void uploadNewBillsToServer(boolean isSyncLastBill, final CallBack callBack) {

        // Outside last-bill mode, the id of the first pending SAVED_BILL row becomes the one to
        // sync. The query has no ORDER BY, so it is whichever row SQLite returns first. If nothing
        // is pending, the previous value stays.
        if(!isSyncLastBill){
            String get_last_local_app_user_entry_id = "SELECT  local_app_user_entry_id FROM SAVED_BILL where upload_status = 'pending'";

            mydb = context.openOrCreateDatabase(
                    constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor cursor = mydb.rawQuery(get_last_local_app_user_entry_id, null);
            if (cursor.moveToFirst()) {
                constants.last_sync_local_app_user_entry_id =cursor.getString(0);
            }
            cursor.close();
            mydb.close();
        }

        // These log lines compose the JSON on their own; the payload below composes it again.
        log("JSON data : ++ " + composeSalesBillJSONfromSQLite(isSyncLastBill).toString());
        log(" +++ -- ++ : "+composeSalesBillMasterDetailsJSON(isSyncLastBill).toString());


        JSONObject json = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        JSONObject jsonUserInfoData = new JSONObject();
        JSONObject jsonOrderItems = new JSONObject();

        try {

            // The body takes the shape
            // {"modecode":"100","inputs":{"userinfo":{...},"Order":{"OrderMaster":{...},"OrderItems":[...]}}}.
            json.put("modecode","100");

            jsonUserInfoData.put("username", username);
            jsonUserInfoData.put("password", password);
            jsonUserInfoData.put("accessTocken", accessTocken);

            jsonOrderItems.put("OrderMaster",  composeSalesBillMasterDetailsJSON(isSyncLastBill));
            jsonOrderItems.put("OrderItems", composeSalesBillJSONfromSQLite(isSyncLastBill));

            jsonInfo.put("userinfo", jsonUserInfoData);
            jsonInfo.put("Order", jsonOrderItems);
            json.put("inputs", jsonInfo);

        } catch (JSONException e) {
            // If a put fails, the request is still sent, holding whatever was added before the
            // failure.
            e.printStackTrace();
        }

        // Only the order is logged; the user info carries the password and the access token.
        log(jsonOrderItems.toString());
        // Taken now, so a bill synced before this answer arrives can't change which one it marks.
        final String lastBillEntryId = constants.last_bill_local_app_user_entry_id, syncEntryId = constants.last_sync_local_app_user_entry_id;

        // Each call creates a new queue, and both listeners stop it after the single response.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        // The URL is the base path read from SETTINGS by checkRootUrl, followed by the sales-order
        // endpoint.
        String url = constants.path + constants.SAVE_SALES_ORDER;
        final Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                log(response.toString());
                try {
                    // A response without errorcode changes no row and calls neither callback.
                    if(response.has("errorcode")){
                        // Only errorcode 0 counts as success. A missing values object or orderNo
                        // throws, and the catch below handles it.
                        if(response.getInt("errorcode")==0){

                            JSONObject values = response.getJSONObject("values");
                            String lastBillNo = values.getString("orderNo");

                            // Marks the row by the id captured before the request, matching the
                            // one that was composed.
                            if(isSyncLastBill){
                                updateBillSyncStatus(lastBillEntryId,"uploaded",lastBillNo);
                            }else{
                                updateBillSyncStatus(syncEntryId,"uploaded",lastBillNo);
                            }


                            Toast.makeText(context,"Order Bill Uploaded!",Toast.LENGTH_LONG).show();
                            // Success is reported with code 1 and the server's order number as a
                            // string.
                            callBack.onSuccess(1, lastBillNo);
                        } else {
                            // A nonzero errorcode leaves the rows pending, so the next sync picks
                            // them up again.
                            callBack.onError(0, "error");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,"Error Occured [Server's JSON response might be invalid]!",Toast.LENGTH_LONG).show();
                    callBack.onError(0, "error");
                }
            }


        };

        // Runs on network or HTTP failures and on a body that Volley cannot parse as JSON. The
        // rows stay pending.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                log("ERRRRRoorrrrr");

                Toast.makeText(context,"Error Occured [Server's JSON response might be invalid]!",Toast.LENGTH_LONG).show();
                callBack.onError(0, "error");

            }
        };

        // The json object becomes the POST body, and the reply is parsed as a JSONObject.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, listener, errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * If the order number parses as an int, it is stored as inv_no and BillNo along with the
     * status. Otherwise only the status is written. For example, "1045" is stored as 1045, "007"
     * as 7, and "SO-12" stores the status alone.
     */
    private void updateBillSyncStatus(String local_app_user_entry_id,String status,String lastbillNo){

        mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
        String updateQuery ="";
        String updateQueryTwo = "";
        Object[] bindArgs;
        try {
            int InvoiceNoIs = Integer.parseInt(lastbillNo);
            updateQuery = "Update SAVED_BILL set upload_status = ? , inv_no = ? where local_app_user_entry_id=? ";
            updateQueryTwo = "Update MASTER_DETAILS set upload_status = ? , BillNo = ?  where local_app_user_entry_id=? ";
            bindArgs = new Object[]{status, String.valueOf(InvoiceNoIs), local_app_user_entry_id};
        }catch (Exception e) {
             updateQuery = "Update SAVED_BILL set upload_status = ?  where local_app_user_entry_id=? ";
             updateQueryTwo = "Update MASTER_DETAILS set upload_status = ?   where local_app_user_entry_id=? ";
             bindArgs = new Object[]{status, local_app_user_entry_id};
        }


        Log.d("query",updateQuery);
        // Both statements share bindArgs, so the placeholder counts match: three in the numeric
        // case and two in the fallback.
        mydb.execSQL(updateQuery, bindArgs);
        mydb.execSQL(updateQueryTwo, bindArgs);
        mydb.close();


    }

    /**
     * Column 1 of the first SETTINGS row becomes the server base path. With no row, a toast asks
     * for registration and the path is left as it was. Any exception, such as a missing table, is
     * shown and logged.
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
            Toast.makeText(context, "No History Found!", Toast.LENGTH_SHORT).show();
            Utils.log("eeerrr" + e.getMessage());
        }
    }

    /**
     * Null messages are dropped rather than passed to Log.d.
     */
    public void log(String msg) {
        if (msg != null) {
            Log.d("TAG==>", msg);
        }
    }
}
