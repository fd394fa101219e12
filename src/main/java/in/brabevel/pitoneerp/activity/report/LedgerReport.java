/*
 * Shows a ledger statement for one party between two chosen dates. The party list comes from the
 * local PARTY table, and the picked name is turned into its code by a second lookup in the same
 * table; the saved login row in INFO is read once when the screen is created. report() normalises
 * the two dates, resolves the party code and posts a JSON request, and the answer is turned into
 * row maps for the list adapter. The from and till dates live in shared fields that one date
 * picker callback fills, with cur telling it which of the two it is setting.
 */
package in.brabevel.pitoneerp.activity.report;

import android.app.DatePickerDialog;
import android.app.Dialog;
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

public class LedgerReport extends AppCompatActivity {

    /**
     * These three are filled from the INFO table by getUserDetails in onCreate and stay empty
     * strings if that table has no row; all three go into every report request.
     */
    String username = "";
    String password = "";
    String accessTocken = "";
    private Button btnChangeDate, btnChangeDate2;
    /**
     * d1 and d2 hold the from and till dates as year-month-day for df to parse in report(); da1
     * and da2 hold the same dates day first, as shown on the buttons. Month is stored one-based
     * and neither month nor day is padded.
     */
    StringBuilder d1, d2, da1, da2;
    /**
     * Static, so the chosen name outlives this activity instance and is still set if the screen is
     * opened again in the same process; report() treats an empty string or "SELECT PARTY" as no
     * choice.
     */
    static String partyName = "";
    SimpleAdapter adapter;
    /**
     * year, month and day hold the last date set and are shared by both pickers. Month is
     * zero-based, as Calendar and DatePicker give it, so every text built from it adds 1: a month
     * of 0 is written as "1".
     */
    private int year;
    private int month;
    private int day;
    ProgressBar pr;
    JSONArray products = null;
    /**
     * Code of the chosen party, set by getLedCode and sent as leadgerAccountId in the request;
     * static like partyName.
     */
    static String ledCode = "";
    String fromDate, tillDate;
    ListView listview1;
    /**
     * Backing list of the report adapter; each entry is a HashMap from the column keys to strings,
     * rebuilt on every fetch.
     */
    ArrayList arraylist = new ArrayList();
    static final int DATE_DIALOG_ID = 1;
    static final int DATE_DIALOG_ID2 = 2;
    /**
     * Which date the picker callback writes: 1 for the from date, 2 for the till date. It is set
     * in onCreateDialog before the picker is used.
     */
    int cur = 0;
    Constants constants = new Constants();
    EditText textPartySearch;
    ArrayAdapter partyAdapter;
    private Button tvDisplayDate;
    private Button tvDisplayDate2, fetchBtn;
    SQLiteDatabase mydb;
    private Button partySelectBtn;
    /**
     * Parses the unpadded year-month-day texts and formats them again with two-digit month and
     * day, so a stored month of 3 and day of 5 are sent as 03 and 05.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    Double dbt;
    private DatePicker dpResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_report);
        // Credentials are loaded first so that any later request already has them.
        getUserDetails();


        pr = findViewById(R.id.pr1);
        // Stays hidden until a report request is in flight.
        pr.setVisibility(View.INVISIBLE);

        fetchBtn = findViewById(R.id.button1);

        partySelectBtn = findViewById(R.id.spinner2);
        listview1 = findViewById(R.id.list);

        // Keys and view ids pair up by position. The keys must match those put into each row map
        // in getReportDetails.
        adapter = new SimpleAdapter(LedgerReport.this, arraylist,
                R.layout.row_bank_book, new String[]{"sino", "VDate", "VNo", "Particulars", "Debit", "Credit", "Balance", "Narration"},
                new int[]{R.id.sino, R.id.date, R.id.voucher, R.id.particulars, R.id.debit, R.id.credit, R.id.balance, R.id.narration});

        listview1.setAdapter(adapter);
        // Both date buttons start at today, so a report can be fetched without picking any date.
        setCurrentDateOnView();
        addListenerOnButton();
    }


    /**
     * Reads every party name from the local database and, if there is at least one, opens a
     * searchable dialog whose row click stores the name in partyName and on the party button. On a
     * database error the message is toasted and only the names read before the error are offered.
     * The View parameter is not read.
     */
    public void selectParty(View v) {
        List<String> partyList = new ArrayList<String>();
        try {
            mydb = openOrCreateDatabase(constants.DBNAME,
                    MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery(
                    "SELECT name  FROM PARTY", null);
            // moveToFirst is false on an empty table, so the loop is skipped and the list stays
            // empty.
            if (allrows.moveToFirst()) {
                do {
                    partyList.add(allrows.getString(0));
                } while (allrows.moveToNext());
            }
            allrows.close();
            mydb.close();
        } catch (Exception e) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), e.getMessage().toString(),
                    Toast.LENGTH_LONG).show();
        }

        final CharSequence[] party = partyList
                .toArray(new String[partyList.size()]);


        // use AlertDialog.Builder to create our AlertDialog instance
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // LayoutInflater
        LayoutInflater inflater = getLayoutInflater();
        //inflate our dialog.xml file
        View convertView = inflater.inflate(R.layout.party_dialog, null);
        // pass that instance off to the AlertDialog.Builder
        alertDialog.setView(convertView);
        // set the title on our alertDialog instance
        alertDialog.setTitle("Select Party");

        // With no names the builder is never shown, so only the toast appears.
        if(party.length<1){
            Toast.makeText(getApplicationContext(),"No Party Found!!",Toast.LENGTH_LONG).show();
        } else {

        // get ListView item for populating our ListView
        ListView lv = convertView.findViewById(R.id.dialogPartyList);
        partyAdapter = new ArrayAdapter<String>(this,
                R.layout.party_list_row, partyList);

        // set the ListView adapter
        lv.setAdapter(partyAdapter);

        textPartySearch = convertView.findViewById(R.id.dialogPartyFilterText);

        textPartySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // ArrayAdapter's default filter keeps names whose text, or one space-separated
                // word of it, starts with the typed text, ignoring case; it reruns on every
                // change.
                partyAdapter.getFilter().filter(textPartySearch.getText().toString());
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // show the dialog
        final AlertDialog ad = alertDialog.show();
        // set the ItemClickListener for when a user clicks an individual row
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, final View v, final int position, long id) {
                //set the text of the party button
                String selectedText = (String) adapter.getItemAtPosition(position);
                // getItemAtPosition reads through the adapter, so the clicked position refers to
                // the filtered list, not the original order.
                partySelectBtn.setText(selectedText);
                partyName = selectedText;
                fetchBtn.setText("Fetch");
                fetchBtn.setBackgroundResource(R.drawable.greenbutton);
                ad.dismiss();
            }
        });
    }
    }

   /**
    * Sets both date buttons and all four date strings to today, so the from and till dates start
    * out equal.
    */
   public void setCurrentDateOnView() {
        tvDisplayDate = findViewById(R.id.btnChangeDate);
        tvDisplayDate2 = findViewById(R.id.btnToDate);

        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // set current date into textview
        tvDisplayDate.setText(new StringBuilder()
                .append(day).append("-")
                .append((month + 1)).append("-")
                .append(year));

        d1 = new StringBuilder()
                .append(year).append("-")
                .append((month + 1)).append("-")
                .append(day);
        d2 = new StringBuilder()
                .append(year).append("-")
                .append((month + 1)).append("-")
                .append(day);
        da1 = new StringBuilder()
                .append(day).append("-")
                .append((month + 1)).append("-")
                .append(year);
        da2 = new StringBuilder()
                .append(day).append("-")
                .append((month + 1)).append("-")
                .append(year);

        tvDisplayDate2.setText(tvDisplayDate.getText().toString());
    }

    /**
     * Binds the from and till date buttons to their picker dialogs.
     */
    public void addListenerOnButton() {
        btnChangeDate = findViewById(R.id.btnChangeDate);
        btnChangeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // showDialog calls onCreateDialog only the first time for each id and reuses that
                // dialog afterwards, so onCreateDialog is also called directly to set cur on every
                // click; the dialog returned by that direct call is not shown.
                showDialog(DATE_DIALOG_ID);
                onCreateDialog(DATE_DIALOG_ID);
            }
        });
        btnChangeDate2 = findViewById(R.id.btnToDate);
        btnChangeDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDialog(DATE_DIALOG_ID2);
                onCreateDialog(DATE_DIALOG_ID2);
            }
        });
    }

    /**
     * Builds a picker opened at the last date set and records in cur which date it is for; any
     * other id gets null.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                System.out.println("onCreateDialog  : " + id);
                cur = 1;
                return new DatePickerDialog(this, datePickerListener, year,
                        month, day);

            case DATE_DIALOG_ID2:
                cur = 2;
                System.out.println("onCreateDialog2  : " + id);
                return new DatePickerDialog(this, datePickerListener, year,
                        month, day);
        }
        return null;
    }


    /**
     * One listener serves both pickers; it stores the picked date in year, month and day first, so
     * a picker built afterwards opens at this date.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // store the selected date; cur tells whether it is the from (1) or till (2) date
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // set selected date into textview

            if (cur == 1) {
                // Button text, parse string and display string are all rebuilt together so the
                // three stay in step.
                tvDisplayDate.setText(new StringBuilder().append(day)
                        .append("-").append((month + 1)).append("-").append(year));
                d1 = new StringBuilder().append(year).append("-")
                        .append((month + 1)).append("-").append(day);
                da1 = new StringBuilder().append(day).append("-")
                        .append((month + 1)).append("-").append(year);
            } else if (cur == 2) {
                // Same as above for the till date.
                tvDisplayDate2.setText(new StringBuilder().append(day)
                        .append("-").append((month + 1)).append("-").append(year));
                d2 = new StringBuilder().append(year).append("-")
                        .append((month + 1)).append("-").append(day);
                da2 = new StringBuilder().append(day).append("-")
                        .append((month + 1)).append("-").append(year);
            }
        }
    };

    /**
     * Normalises both dates through df, then, if a party is chosen, resolves its code and sends
     * the request. The request is asynchronous, so the list is filled later in the response
     * listener, not before this method returns.
     */
    public void report(View view) {

        try {
            fromDate = df.format(df.parse(d1.toString()));
            tillDate = df.format(df.parse(d2.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Date is incorrect!",
                    Toast.LENGTH_SHORT).show();
        }

        if (!(partyName.equals("")) && !(partyName.equals("SELECT PARTY"))) {
            // The lookup runs synchronously, so ledCode is set before getReportDetails reads it.
            getLedCode();
            getReportDetails();
        } else {
            Toast.makeText(getApplicationContext(), "Please select Party!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the code for partyName with a bound parameter; if names repeat, the first matching
     * row wins.
     */
    private void getLedCode() {
        try {
            mydb = openOrCreateDatabase(constants.DBNAME,
                    MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery(
                    "SELECT code, name  FROM PARTY WHERE name = ?",
                    new String[]{partyName});
            // No row means the name is not in PARTY; a toast is shown and ledCode is left as it
            // was.
            if (allrows.moveToFirst()) {
                ledCode = allrows.getString(0);
            } else {
                Toast.makeText(getApplicationContext(), "Please select party!",
                        Toast.LENGTH_SHORT).show();
            }
            allrows.close();
            mydb.close();
        } catch (Exception e) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), e.getMessage().toString(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the old rows and shows the progress bar, builds the request body, then queues a POST;
     * the rows are rebuilt only in the response listener.
     */
    private void getReportDetails() {
        pr.setVisibility(View.VISIBLE);
        // Clearing and notifying first empties the list on screen while the new request runs.
        arraylist.clear();
        adapter.notifyDataSetChanged();
        Utils.log("Get sales details");
        JSONObject json = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        JSONObject jsonUserInfoData = new JSONObject();
        JSONObject jsonFilterData = new JSONObject();

        try {
            // Body shape: modecode at the top, then inputs holding userinfo with the three saved
            // credentials and filter with both dates plus the party code.
            json.put("modecode", "100");
            jsonUserInfoData.put("username", username);
            jsonUserInfoData.put("password", password);
            jsonUserInfoData.put("accessTocken", accessTocken);
            jsonInfo.put("userinfo", jsonUserInfoData);
            // Both bounds carry the same time of 00:00:00 after the normalised date.
            jsonFilterData.put("startDate", fromDate + " 00:00:00");
            jsonFilterData.put("endDate", tillDate + " 00:00:00");
            jsonFilterData.put("leadgerAccountId", ledCode);
            jsonInfo.put("filter", jsonFilterData);

            json.put("inputs", jsonInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // only the filter is logged; the request also carries the user's credentials
        Utils.log(jsonFilterData.toString());

        try {
            // A new request queue is created on every fetch and stopped once its answer arrives.
            final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            // Endpoint is the shared base path from Constants joined with the ledger report
            // address.
            String url = constants.path+ constants.GET_LEDGER_REPORT;

            // Volley delivers callbacks on the main thread, so views and the adapter are updated
            // directly here.
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    requestQueue.stop();
                    Utils.log(response.toString());
                    try {
                        // A response without errorcode adds no rows and shows no toast; only the
                        // progress bar is hidden.
                        if (response.has("errorcode")) {
                            int errorCode = response.getInt("errorcode");
                            if (errorCode == 0) {
                                JSONArray jsonValues = response.getJSONArray("values");
                                for (int i = 0; i < jsonValues.length(); i++) {

                                    JSONObject jsonObj = jsonValues.getJSONObject(i);

                                    String VDate = jsonObj.getString("DATE");
                                    String VNo = jsonObj.getString("Voucher");
                                    String Particulars = jsonObj.getString("Particulars");
                                    String Debit = jsonObj.getString("Debit");
                                    String Credit = jsonObj.getString("Credit");
                                    String Balance = jsonObj.getString("Balance");
                                    String Narration = jsonObj.getString("Narration");

                                    // Keys must match the key array given to the adapter in
                                    // onCreate; sino numbers the rows from 1 in the order the
                                    // server sent them.
                                    HashMap<String, String> row = new HashMap<String, String>();
                                    row.put("sino", "" + (i + 1));
                                    row.put("VDate", VDate);
                                    row.put("Particulars", Particulars);
                                    row.put("VNo", VNo);
                                    row.put("Debit", Debit);
                                    row.put("Credit", Credit);
                                    row.put("Balance", Balance);
                                    row.put("Narration", Narration);

                                    arraylist.add(row);
                                }

                                // One notify after the loop redraws the list with all new rows.
                                adapter.notifyDataSetChanged();

                            } else {
                                Toast.makeText(getApplicationContext(), "No Data Found!", Toast.LENGTH_LONG).show();
                            }
                        }
                        // Hides the bar on every path that does not throw; the catch below hides
                        // it for a bad reply.
                        pr.setVisibility(View.INVISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pr.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();

                    }
                }
            };

            // Network or HTTP failure: stops the queue, toasts Volley's message and hides the
            // progress bar, leaving the list empty.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    pr.setVisibility(View.INVISIBLE);

                }
            };

            // JsonObjectRequest sends json as the POST body and parses the reply as a JSONObject
            // before calling listener.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, url, json, listener, errorListener);

            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            Utils.log(e.getMessage().toString());
        }
    }

    /**
     * Reads the first INFO row into the three credential fields; on an empty table they keep their
     * empty defaults, and on an error the database is closed and the message toasted.
     */
    private void getUserDetails() {
        try {
            mydb = openOrCreateDatabase(constants.DBNAME,
                    MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery(
                    "SELECT username,password , accessTocken FROM INFO", null);
            if (allrows.moveToFirst()) {

                username = allrows.getString(0);
                password = allrows.getString(1);
                accessTocken = allrows.getString(2);
            }
            allrows.close();
            mydb.close();
        } catch (Exception err) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), err.getMessage().toString(),
                    Toast.LENGTH_LONG).show();
        }
    }


}
