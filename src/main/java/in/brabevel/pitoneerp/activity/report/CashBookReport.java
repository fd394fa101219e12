/*
 * Lets the user choose a party from the local SQLite PARTY table and a from/to date range, then
 * posts a request to the server for that party's cash book and shows the returned entries as rows
 * with debit, credit and balance totals. onCreate loads the stored login from the INFO table,
 * binds the list adapter to arraylist, seeds both dates with today and wires the two date buttons.
 * selectParty opens a filterable picker that sets partyName, and report normalises the dates,
 * resolves ledCode with getLedCode and then calls getReportDetails, whose Volley callbacks refill
 * arraylist and the totals line. One date listener serves both pickers, and the field cur decides
 * which date it updates.
 */
package in.brabevel.pitoneerp.activity.report;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.utils.Utils;
import in.brabevel.pitoneerp.utils.constants.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashBookReport extends AppCompatActivity {
     /**
      * Dialog ids passed to showDialog and matched in onCreateDialog, which sets cur from them.
      */
     static final int DATE_DIALOG_ID = 1;
     static final int DATE_DIALOG_ID2 = 2;
     /**
      * Last date picked in either dialog, as a 0-based Calendar month; new picker dialogs open on
      * it.
      */
     private int year;
     private int month;
     private int day;
     private Button btnChangeDate;
     private Button btnChangeDate2;
    private Button tvDisplayDate;
    private Button tvDisplayDate2;
    private DatePicker dpResult;
    /**
     * Dates in yyyy-MM-dd form, filled by report from d1 and d2 and sent in the request filter.
     */
    String fromDate;
    String tillDate;

    /**
     * Static, so the chosen party outlives this activity instance within the process; it is set by
     * the picker dialog and checked by report.
     */
    static String partyName="";
    /**
     * Login values read from the first row of INFO by getUserDetails and sent in every request's
     * userinfo block.
     */
    String username = "";
    String password = "";
    String accessTocken = "";
    Constants constants = new Constants();
    SQLiteDatabase mydb;

    /**
     * Code column of the first PARTY row whose name equals partyName; set by getLedCode and sent
     * as the ledCode filter.
     */
    static String ledCode="";
    // What the list offers, how its code is found and which book is fetched. BankBookReport
    // points these at the banks.
    String listQuery = "SELECT name  FROM PARTY";
    String ledCodeQuery = "SELECT code, name  FROM PARTY WHERE name = ?";
    String reportUrl = Constants.GET_CASH_BOOK_REPORT;
    Double dbt;
    /**
     * Sums of the Debit and Credit values in the last response, reset at the start of each
     * response.
     */
    double totalDebit = 0;
    double totalCredit = 0;
    JSONArray products = null;
    SimpleAdapter adapter;
    /**
     * Rows backing the adapter; each map's keys match the key array given to the SimpleAdapter.
     */
    ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
    /**
     * Parsing and reformatting with this pattern adds zero padding: d1 built as year-3-5 becomes
     * year-03-05, since parsing ignores how many digits the pattern shows.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 1 while the from-date picker was last opened, 2 for the to-date picker, 0 before either.
     */
    int cur=0;
    /**
     * d1 and d2 are year-month-day strings for the request; da1 and da2 hold the same dates day
     * first.
     */
    StringBuilder d1,d2;
    StringBuilder da1,da2;

    ProgressBar pr;
    private Button fetchBtn;
    private Button partySelectBtn;
    ListView listview1;
    ArrayAdapter partyAdapter;
    EditText textPartySearch;
    TextView totalBalanceTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_book_report);
        // Credentials are loaded before any view is set up, so they are in place before a report
        // can be requested.
        getUserDetails();
        getUserDetails();
        totalBalanceTxt = findViewById(R.id.totalBalanceTxt);
        pr = findViewById(R.id.pr1);
        // The spinner stays hidden until getReportDetails sends a request.
        pr.setVisibility(View.INVISIBLE);
        fetchBtn = findViewById(R.id.button1);
        partySelectBtn = findViewById(R.id.spinner2);

        listview1 = findViewById(R.id.list);


        // SimpleAdapter pairs the keys with the view ids by position, so "sino" fills R.id.sino,
        // "VDate" fills R.id.date and so on through "Narration".
        adapter = new SimpleAdapter(this, arraylist, R.layout.row_bank_book,
                new String[] { "sino","VDate", "VNo", "Particulars","Debit","Credit","Balance","Narration" }, new int[] {
                R.id.sino, R.id.date, R.id.voucher, R.id.particulars,R.id.debit,R.id.credit,R.id.balance,R.id.narration });

        listview1.setAdapter(adapter);

        // Seeds d1 and d2, so report works even if no date is picked, and seeds year, month and
        // day for the pickers.
        setCurrentDateOnView();
        addListenerOnButton();
    }

    /**
     * Reads every name the list query returns, then shows them in a dialog with a search box;
     * tapping a name stores it as partyName and closes the dialog.
     */
    public void selectParty(View v){
        List<String> partyList = new ArrayList<String>();
        try{
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows  = mydb.rawQuery(listQuery, null);
            if(allrows.moveToFirst() ){
                do{
                    partyList.add(allrows.getString(0));
                }while (allrows.moveToNext());
            }
            allrows.close();
            mydb.close();
        }
        catch (Exception e){
            // On failure the database is closed before the error is shown, so no handle stays
            // open.
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), e.getMessage().toString(),Toast.LENGTH_LONG).show();
        }
        // Only used for the emptiness check below; the adapter is built on partyList itself.
        CharSequence[] party = partyList.toArray(new String[partyList.size()]);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CashBookReport.this);
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.party_dialog, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle("Select Party");
        // Checked before the dialog is shown, so an empty table, or a query that failed, shows a
        // toast and no dialog.
        if(party.length<1){
            Toast.makeText(getApplicationContext(), "No Party Found!!",Toast.LENGTH_LONG).show();
            return ;
        }
        ListView lv = convertView.findViewById(R.id.dialogPartyList);
        partyAdapter = new ArrayAdapter<String>(this, R.layout.party_list_row, partyList);
        lv.setAdapter(partyAdapter);
        textPartySearch = convertView.findViewById(R.id.dialogPartyFilterText);
        textPartySearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each keystroke reapplies ArrayAdapter's filter, which keeps names whose text, or
                // any space-separated word in it, starts with the typed text, ignoring case.
                partyAdapter.getFilter().filter(textPartySearch.getText().toString());

            }
        });
        // show returns the dialog, so the item listener can dismiss it after a pick.
        final AlertDialog ad = alertDialog.show();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The item comes from the adapter, so after filtering the position refers to the
                // filtered list, not to partyList.
                String selectedText = (String) adapter.getItemAtPosition(position);
                partySelectBtn.setText(selectedText);
                partyName =selectedText;
                // Once a party is chosen, the fetch button is relabelled and turns green.
                fetchBtn.setText("Fetch");
                fetchBtn.setBackgroundResource(R.drawable.greenbutton);
                ad.dismiss();
            }
        });

    }
    /**
     * Shows today in both date buttons and stores it in every date string; for day 5 and month
     * index 2 the button shows 5-3-year and d1 becomes year-3-5.
     */
    public void setCurrentDateOnView() {

        tvDisplayDate = findViewById(R.id.btnChangeDate);
        tvDisplayDate2 = findViewById(R.id.btnToDate);
        final Calendar c = Calendar.getInstance();
        year  = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day   = c.get(Calendar.DAY_OF_MONTH);
        // set current date into textview
        tvDisplayDate.setText(new StringBuilder()
                // Month is 0 based, just add 1
                .append(day).append("-").append(month + 1).append("-")
                .append(year));


        d1=new StringBuilder()
                .append(year).append("-").append(month + 1).append("-")
                .append(day);

        d2=new StringBuilder()
                .append(year).append("-").append(month + 1).append("-")
                .append(day);
        da1 = new StringBuilder()
                .append(day).append("-").append(month + 1).append("-")
                .append(year);

        da2 = new StringBuilder()
                .append(day).append("-").append(month + 1).append("-")
                .append(year);
        // The to-date starts equal to the from-date, giving a one-day range until the user changes
        // it.
        tvDisplayDate2.setText(tvDisplayDate.getText().toString());

    }

    /**
     * Wires the from and to date buttons to their picker dialogs.
     */
    public void addListenerOnButton() {

        btnChangeDate = findViewById(R.id.btnChangeDate);

        btnChangeDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // showDialog builds a dialog through onCreateDialog only the first time an id is
                // used and then reuses it, so the direct call runs onCreateDialog again to set cur
                // to 1 on every click; the dialog that call returns is dropped.
                showDialog(DATE_DIALOG_ID);
                onCreateDialog(DATE_DIALOG_ID);
            }

        });
        btnChangeDate2 = findViewById(R.id.btnToDate);

        btnChangeDate2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same as the from-date button, with cur set to 2.
                showDialog(DATE_DIALOG_ID2);
                onCreateDialog(DATE_DIALOG_ID2);
            }

        });

    }

    /**
     * Shared by both pickers; cur tells which date button and which date strings receive the
     * picked date.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // The shared fields are overwritten, so the next newly built dialog of either kind
            // opens on this date.
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            // set selected date into textview
            if(cur==1){
                // Picking day 9 at month index 10 shows 9-11-year and sets d1 to year-11-9.
                tvDisplayDate.setText(new StringBuilder().append(day)
                        .append("-").append(month + 1).append("-").append(year));
                d1= new StringBuilder().append(year)
                        .append("-").append(month + 1).append("-").append(day);

                da1 = new StringBuilder()
                        .append(day).append("-").append(month + 1).append("-")
                        .append(year);

            }
            else if(cur==2){
                tvDisplayDate2.setText(new StringBuilder().append(day)
                        .append("-").append(month + 1).append("-").append(year));
                d2= new StringBuilder().append(year)
                        .append("-").append(month + 1).append("-").append(day);


                da2 = new StringBuilder()
                        .append(day).append("-").append(month + 1).append("-")
                        .append(year);
            }

        }
    };

    /**
     * Builds a DatePickerDialog for either id, opening on year, month and day, and records in cur
     * which date the shared listener should update.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog=null;

        switch (id) {
            case DATE_DIALOG_ID:
                System.out.println("onCreateDialog  : " + id);
                cur=1;
                // set date picker to the last chosen date
                dialog = new DatePickerDialog(this, datePickerListener,
                        year, month,day);
                return dialog;

            case DATE_DIALOG_ID2:
                cur=2;
                System.out.println("onCreateDialog2  : " + id);
                // set date picker to the last chosen date
                dialog = new DatePickerDialog(this, datePickerListener,
                        year, month,day);

                return dialog;
        }
        // Any other id gets no dialog.
        return null;
    }


    /**
     * Takes the clicked View; a party must be chosen before the ledger code is looked up and the
     * report requested.
     */
    public void report(View view) {
        try{
            // Round-trips d1 and d2 through df to get zero-padded yyyy-MM-dd strings.
            fromDate = df.format(df.parse(d1.toString()));
            tillDate = df.format(df.parse(d2.toString()));
        }
        catch(Exception e){
            Toast.makeText(getApplicationContext(), "Date is incorrect!",Toast.LENGTH_SHORT).show();
        }

        // An empty name or the text "SELECT PARTY" counts as no party chosen.
        if(partyName.equals("") || partyName.equals("SELECT PARTY")){
            Toast.makeText(getApplicationContext(), "Please select Party!",Toast.LENGTH_SHORT).show();
        }
        else{
            // getLedCode runs first because getReportDetails puts ledCode into the filter.
            getLedCode();
            getReportDetails();
        }


    }

    /**
     * Opens the database, looks up partyName with ledCodeQuery and keeps column 0 of the first
     * match as ledCode; with no match it only shows a toast.
     */
    private void getLedCode(){
        try{
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows  = mydb.rawQuery(ledCodeQuery , new String[] { partyName });
            if(allrows.moveToFirst() ){
                ledCode = allrows.getString(0);
            }
            else{
                Toast.makeText(getApplicationContext(), "Please select party!",Toast.LENGTH_SHORT).show();
            }
            allrows.close();
            mydb.close();
        }
        catch (Exception e){
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), e.getMessage().toString(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the spinner, clears the table, builds the request body and posts it with Volley; the
     * response listener refills arraylist and the totals line, and either callback hides the
     * spinner.
     */
    private void getReportDetails() {

        pr.setVisibility(View.VISIBLE);
        // The list is emptied before the request is sent, and the adapter bound to it is told at
        // once, so the old rows leave the screen whatever the answer.
        arraylist.clear();
        adapter.notifyDataSetChanged();
        Utils.log("Get sales details");
        JSONObject json = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        JSONObject jsonUserInfoData = new JSONObject();
        JSONObject jsonFilterData = new JSONObject();
        // The body has the shape {"modecode", "inputs": {"userinfo": {username, password,
        // accessTocken}, "filter": {startDate, endDate, ledCode}}}.
        try {
            json.put("modecode", "100");
            jsonUserInfoData.put("username", username);
            jsonUserInfoData.put("password", password);
            jsonUserInfoData.put("accessTocken", accessTocken);
            jsonInfo.put("userinfo", jsonUserInfoData);
            // Both bounds are sent with a 00:00:00 time appended to the yyyy-MM-dd date.
            jsonFilterData.put("startDate", fromDate +" 00:00:00");
            jsonFilterData.put("endDate", tillDate + " 00:00:00");
            jsonFilterData.put("ledCode", ledCode);
            jsonInfo.put("filter", jsonFilterData);
            json.put("inputs", jsonInfo);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // only the filter is logged; the request also carries the user's credentials
        Utils.log(jsonFilterData.toString());
        try {
            // A new queue is made for each request and stopped in whichever callback runs.
            final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            // The address is the configured server path followed by reportUrl.
            String url = constants.path + reportUrl;

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    requestQueue.stop();
                    Utils.log(response.toString());

                    try {
                        // Totals are reset first, so repeated fetches do not add onto the previous
                        // report.
                        totalCredit = 0;
                        totalDebit=0;
                        // A response without errorcode leaves the list empty and only hides the
                        // spinner below.
                        if(response.has("errorcode")){
                            if (response.getInt("errorcode") == 0) {
                                JSONArray jsonValues = response.getJSONArray("values");
                                // Each element of values becomes one row; sino is the 1-based
                                // position, so the third entry shows 3.
                                for (int i = 0; i < jsonValues.length(); i++) {
                                    JSONObject jsonObj = jsonValues.getJSONObject(i);


                                    String VDate = jsonObj.getString("VDate");
                                    String VNo = jsonObj.getString("VNo");
                                    String Particulars = jsonObj.getString("Particulars");
                                    double Debit = jsonObj.getDouble("Debit");
                                    double Credit = jsonObj.getDouble("Credit");

                                    // Only Debit and Credit are summed; Balance is shown as the
                                    // server sent it.
                                    totalDebit = totalDebit + Debit;
                                    totalCredit = totalCredit + Credit;
                                    String Balance = jsonObj.getString("Balance");
                                    String Narration = jsonObj.getString("Narration");
                                    HashMap<String, String> row = new HashMap<String, String>();
                                    row.put("sino", "" + (i + 1));
                                    row.put("VDate", VDate);
                                    row.put("Particulars", Particulars);
                                    row.put("VNo", VNo);
                                    // The doubles are shown with Java's default formatting, so
                                    // 1500 appears as 1500.0.
                                    row.put("Debit", "" +Debit);
                                    row.put("Credit", "" + Credit);
                                    row.put("Balance",Balance);
                                    row.put("Narration",Narration);
                                    // Set all values in list
                                    arraylist.add(row);
                                }
                                adapter.notifyDataSetChanged();
                                double totalBalance = 0;
                                try{
                                    // The balance is debit minus credit; debits of 1500.0 and
                                    // credits of 400.0 give 1100.0.
                                    totalBalance = totalDebit - totalCredit;
                                }
                                catch(Exception e){

                                }
                                totalBalanceTxt.setText("Debit : " + totalDebit +", Credit : " + totalCredit +",  Balance : " +totalBalance);


                            }
                            else{
                                // Any errorcode other than 0 is reported as no data, and the list
                                // stays empty.
                                Toast.makeText(getApplicationContext(), "No Data Found!",Toast.LENGTH_LONG).show();
                            }
                        }

                        pr.setVisibility(View.INVISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pr.setVisibility(View.INVISIBLE);
                        // A missing key or wrong type in any entry ends the loop there; rows added
                        // before it stay in arraylist, but the adapter is not notified and the
                        // totals line is not updated.
                        Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!",Toast.LENGTH_LONG).show();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures stop the queue, show Volley's message and hide the
                    // spinner.
                    requestQueue.stop();
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    pr.setVisibility(View.INVISIBLE);
                }
            };

            // POST with the JSON body; Volley runs the listeners on the main thread, so they can
            // touch the views.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, listener, errorListener);
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            // Only logged, so a failure here leaves the spinner visible.
            Utils.log(e.getMessage().toString());
        }

    }


    /**
     * Loads username, password and access token from the first row of INFO; with no row the fields
     * keep their empty defaults.
     */
    private void getUserDetails() {
        try{
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows  = mydb.rawQuery("SELECT username,password , accessTocken FROM INFO" , null);
            if(allrows.moveToFirst() ){
                username = allrows.getString(0);
                password = allrows.getString(1);
                accessTocken = allrows.getString(2);
            }
            allrows.close();
            mydb.close();
        }
        catch (Exception err){
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), err.getMessage().toString(),Toast.LENGTH_LONG).show();
        }


    }
}
