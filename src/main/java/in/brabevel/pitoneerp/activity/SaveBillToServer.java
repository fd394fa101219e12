/*
 * Keeps a local SQLite database and a remote server in step. Parties, products and bank ledgers
 * are downloaded into local tables, and pending bills, cheque receipts and receipts are uploaded
 * through the ServerDbTransaction helpers. Credentials come from INFO in onCreate and the server
 * root from SETTINGS in onResume, and each download posts the same credential body to that root
 * plus an endpoint constant. The refresh action chains getParty, saveParty, getAllProducts and
 * saveProduct, and each step starts the next only on success. Printer choice and the online switch
 * are written into static fields of AppConstants and Constants, so they outlast this activity.
 */
package in.brabevel.pitoneerp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.utils.ServerDbTransaction.CallBack;
import in.brabevel.pitoneerp.utils.ServerDbTransaction.SaveInvoiceToServer;
import in.brabevel.pitoneerp.utils.ServerDbTransaction.SaveReceiptPaymentToServer;
import in.brabevel.pitoneerp.utils.ServerDbTransaction.SaveRecieptToServer;
import in.brabevel.pitoneerp.utils.Utils;
import in.brabevel.pitoneerp.utils.constants.AppConstants;
import in.brabevel.pitoneerp.utils.constants.Constants;
import in.brabevel.pitoneerp.utils.models.BankDetailsModel;
import in.brabevel.pitoneerp.utils.models.PartyDataModel;
import in.brabevel.pitoneerp.utils.models.ProductsDataModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public methods that take a View are not called anywhere in this class; they have the
 * signature Android uses for click handlers named in a layout, and each one drives one button and
 * its progress bar.
 */
public class SaveBillToServer extends AppCompatActivity {
    private RadioGroup radioPrinterGroup;
    private RadioButton radioButton;
    /**
     * One progress bar per action. Each is made visible while its action runs and hidden again
     * when a result, an error or an early exit is reported.
     */
    ProgressBar syncBillProgress, refreshProgress, recieptProgress, syncGpsProgress, partyProgress, productProgress,
            refreshBankListProgress , syncChequeReceiveProgress , syncReceiptProgress;
    /**
     * The buttons also serve as status labels: their text and background drawable change to show
     * loading, success or failure (the redbutton drawable), so a button's caption reflects the
     * last run of its action.
     */
    Button syncBillBtn, refreshBtn, recieptBtn, syncGpsBtn, partyBtn, productBtn, refreshBankListBtn,
            syncChequeReceiveBtn , syncReceiptBtn;
    /**
     * Mirrors the static Constants.isOnline flag; changing it changes the flag for the whole
     * process.
     */
    Switch isOnlineToggleBtn;

    /**
     * Supplies DBNAME, the endpoint suffixes and path. checkRootUrl writes the server root into
     * path, so every URL built later depends on onResume having read SETTINGS first.
     */
    Constants constants = new Constants();

    /**
     * Shared handle that each database method opens, uses and closes again before it returns on
     * its normal path; no method relies on it staying open from an earlier call.
     */
    SQLiteDatabase mydb;
    JSONArray products = null;


    /**
     * The three lists carry parsed server records from a network callback to the matching save
     * method, which writes whatever the list holds when it runs.
     */
    ArrayList<PartyDataModel> partyList = new ArrayList<PartyDataModel>();
    ArrayList<ProductsDataModel> productList = new ArrayList<ProductsDataModel>();
    ArrayList<BankDetailsModel> bankList = new ArrayList<BankDetailsModel>();

    /**
     * Empty until getUserDetails finds an INFO row; copied into the body of every download
     * request.
     */
    String username = "";
    String password = "";
    String accessTocken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_bill_to_server);
        // Must run before any request is built, because getParty, getAllProducts and
        // getAllBankList copy these three fields into their request bodies.
        getUserDetails();

        radioPrinterGroup = findViewById(R.id.printerRadioGp);

        syncBillProgress = findViewById(R.id.syncBillProgress);
        refreshProgress = findViewById(R.id.refreshProgress);
        recieptProgress = findViewById(R.id.refreshProgress3);
        syncGpsProgress = findViewById(R.id.syncgpsProgress);
        partyProgress = findViewById(R.id.partyProgress);
        productProgress = findViewById(R.id.productProgress);
        refreshBankListProgress = findViewById(R.id.refreshBankListProgress);
        syncChequeReceiveProgress = findViewById(R.id.syncChequeReceiveProgress);
        syncReceiptProgress = findViewById(R.id.syncReceiptProgress);

        syncBillBtn = findViewById(R.id.button1);
        refreshBtn = findViewById(R.id.button2);
        recieptBtn = findViewById(R.id.Button01);
        syncGpsBtn = findViewById(R.id.Button02);
        partyBtn = findViewById(R.id.Button04);
        productBtn = findViewById(R.id.Button05);
        refreshBankListBtn = findViewById(R.id.refreshBankListBtn);
        syncChequeReceiveBtn = findViewById(R.id.syncChequeReceiveBtn);
        syncReceiptBtn = findViewById(R.id.syncReceiptBtn);

        isOnlineToggleBtn = findViewById(R.id.isOnlineToggleBtn);
        // Set before the listener is attached, so showing the stored value does not fire the
        // listener and write the same value back.
        isOnlineToggleBtn.setChecked(Constants.isOnline);

        isOnlineToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The whole if/else has the same effect as assigning isChecked to
                // Constants.isOnline.
                if (isChecked) {
                    Constants.isOnline = true;
                } else {
                    Constants.isOnline = false;
                }
            }
        });

        radioPrinterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Looks up the checked button by id on every change and matches on its visible
                // text after trimming. A text matching none of the three strings leaves both
                // printer settings unchanged, and choosing None clears enablePrint but leaves
                // printerName as it was.
                radioButton = findViewById(checkedId);
                if (radioButton.getText().toString().trim().equals("None")) {
                    AppConstants.enablePrint = false;

                } else if (radioButton.getText().toString().trim().equals("Epson Printer")) {
                    AppConstants.enablePrint = true;
                    AppConstants.printerName = "EPSON";
                } else if (radioButton.getText().toString().trim().equals("Balaji Printer")) {
                    AppConstants.enablePrint = true;
                    AppConstants.printerName = "Balaji";
                }
            }
        });

        // Restores the selection from the static settings. The group listener is already attached,
        // so each setChecked call below also runs it and re-applies the mapping for that button's
        // text.
        if (AppConstants.enablePrint == false) {
            radioButton = findViewById(R.id.radioButton3);
            radioButton.setChecked(true);
        } else {

            // Any printerName other than EPSON selects radioButton2, Balaji included; printerName
            // is only read here when printing is enabled.
            if (AppConstants.printerName.equals("EPSON")) {
                radioButton = findViewById(R.id.radioButton);
                radioButton.setChecked(true);
            } else {
                radioButton = findViewById(R.id.radioButton2);
                radioButton.setChecked(true);
            }
        }
    }
    /*
             * on refresh
             * **/
    public void refresh(View v) {
        // Starts the party-then-products chain. Passing true makes getParty show refresh progress
        // and makes saveParty continue with getAllProducts instead of finishing on partyBtn.
        Utils.log("getParty");
        getParty(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start and again on every return to this screen, so a
        // SETTINGS row changed while the screen was paused is picked up before the next button
        // press.
        checkRootUrl();
    }

    /**
     * Reads the server root from SETTINGS into constants.path. Only the first row is used, and its
     * second column (index 1) becomes the root. With no row, path keeps its previous value and a
     * toast asks for registration.
     */
    private void checkRootUrl() {
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            Cursor cursor = mydb.rawQuery("select * from SETTINGS", null);
            if (cursor.moveToFirst()) {
                constants.path = cursor.getString(1);
            } else {
                Toast.makeText(getApplicationContext(), "Please register your device!", Toast.LENGTH_SHORT).show();
            }
            cursor.close();
            mydb.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "No History Found!", Toast.LENGTH_SHORT).show();
            Utils.log("eeerrr" + e.getMessage());
        }

    }
    /*
    * onclick refresh bank list button
    * */

    public void refreshBankList(View view) {
        // getAllBankList only changes the button text at the start; saveBankList hides
        // refreshBankListProgress and restores the button at the end.
        getAllBankList();
    }
    /*
    *
    * Get all party details
    * */

    void getParty(final boolean isRefreshProductAndParty) {
        // Posts the credential body to the party endpoint and, on errorcode 0, rebuilds partyList
        // and passes it to saveParty. The flag is final so the listener can capture it. Only when
        // it is true does this method put refreshBtn into its loading state, and it is passed on
        // unchanged to saveParty.
        if (isRefreshProductAndParty) {
            refreshBtn.setText("Loading Party..");
            refreshProgress.setVisibility(View.VISIBLE);
            refreshBtn.setBackgroundResource(R.drawable.purplebutton);
        }

        // The body has the shape {modecode: "100", inputs: {userinfo: {username, password,
        // accessTocken}}}. getAllProducts and getAllBankList build the same shape again.
        JSONObject json, inputs, userInfoData;

        json = new JSONObject();
        userInfoData = new JSONObject();
        inputs = new JSONObject();

        try {
            // Adding data to JSON Object
            json.put("modecode", "100");

            userInfoData.put("username", username);
            userInfoData.put("password", password);
            userInfoData.put("accessTocken", accessTocken);

            inputs.put("userinfo", userInfoData);

            json.put("inputs", inputs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Cleared before the request and again in the success callback, so that when two
            // presses overlap, the second answer replaces the first instead of adding to it.
            partyList.clear();
            // A fresh queue is built for each call. Both listeners stop it after the single
            // response, so each press starts and ends its own set of Volley worker threads.
            final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

            // The endpoint suffix is appended directly to the root read by checkRootUrl, so the
            // root must carry any separator the suffix needs.
            String url = constants.path + constants.GET_PARTY_URL;
            Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // Stopped before parsing, so the queue shuts down whether parsing below
                    // succeeds, hits the not-found branch or throws.
                    requestQueue.stop();
                    Utils.log(response.toString());

                    try {
                        // Only an errorcode of exactly 0 leads to parsing. A nonzero code shows
                        // the not-found state, and a response with no errorcode key takes neither
                        // branch, so nothing is saved and the button text is left as it was.
                        if (response.has("errorcode")) {
                            if (response.getInt("errorcode") == 0) {

                                JSONArray jsonValues = response.getJSONArray("values");
                                partyList.clear();

                                // getString throws JSONException for a missing key. One incomplete
                                // record therefore sends control to the catch before saveParty
                                // runs, and the PARTY table keeps its earlier rows.
                                for (int i = 0; i < jsonValues.length(); i++) {

                                    JSONObject jsonObj = jsonValues.getJSONObject(i);

                                    String LedCode = jsonObj.getString("LedCode");
                                    String ledName = jsonObj.getString("ledName");
                                    String HeadCode = jsonObj.getString("HeadCode");
                                    String Balance = jsonObj.getString("Balance");
                                    String Address = jsonObj.getString("Address");
                                    String City = jsonObj.getString("City");
                                    String PhoneNo = jsonObj.getString("PhoneNo");
                                    String VATNo = jsonObj.getString("VATNo");

                                    // The constructor receives VATNo in the fifth position, an
                                    // empty string sixth and the fixed type CUSTOMER ninth;
                                    // saveParty reads these values back through the model's
                                    // getters.
                                    partyList.add(new PartyDataModel(ledName, LedCode, Balance, PhoneNo, VATNo, "", Address, City, "CUSTOMER", HeadCode));
                                }
                                // Runs only after the whole array has parsed, so the table is
                                // never rewritten from a half-built list.
                                saveParty(isRefreshProductAndParty);

                            } else {
                                refreshProgress.setVisibility(View.INVISIBLE);
                                refreshBtn.setText("No Party Found");
                                refreshBtn.setBackgroundResource(R.drawable.redbutton);
                                Toast.makeText(getApplicationContext(), "No Party Found Or Server Error", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        refreshProgress.setVisibility(View.INVISIBLE);
                        refreshBtn.setText("Error Try Again");
                        refreshBtn.setBackgroundResource(R.drawable.redbutton);
                        Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();

                        e.printStackTrace();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this for network failures, HTTP error statuses and replies it
                    // cannot parse as a JSON object; partyList stays empty from the clear above
                    // and the PARTY table is untouched.
                    requestQueue.stop();
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    refreshProgress.setVisibility(View.INVISIBLE);
                    refreshBtn.setText("Error Try Again");
                    refreshBtn.setBackgroundResource(R.drawable.redbutton);
                }
            };
            // Volley sends json as the POST body and parses the reply as a JSON object. Replies
            // that are not a JSON object go to errorListener, not to the success listener.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, successListener,
                    errorListener);
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            // Covers failures while creating the queue or the request. It is only logged, so a
            // loading text set above stays on the button.
            Utils.log(e.getMessage().toString());
        }
    }

    /**
     * Writes partyList into PARTY, then either continues the refresh chain or reports completion
     * on partyBtn.
     */
    void saveParty(boolean isRefreshProductAndParty) {
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            // Deletes only rows whose upload_status is 'uploaded'. Rows with any other value, or
            // with NULL, fail that comparison and survive the refresh alongside the newly inserted
            // ones.
            mydb.execSQL("DELETE FROM PARTY WHERE upload_status = 'uploaded'");

            for (int i = 0; i < partyList.size(); i++) {

                PartyDataModel data = partyList.get(i);

                String name = data.getName();
                String code = data.getCode();
                String balance = data.getBalance();

                String mobileno = data.getMobileno();
                String gstNo = data.getGstNo();
                String cstNo = data.getCstNo();
                String address1 = data.getAddress1();
                String address2 = data.getAddress2();
                String partyType = data.getPartyType();
                String headCode = data.getHeadCode();

                // Values are bound through placeholders, so quotes in names or addresses cannot
                // break the statement. upload_status is not given, so new rows receive the
                // column's default.
                mydb.execSQL("INSERT INTO PARTY(name,code,balance,mobileno, gst_no, cst_no, address1, address2, party_type ,HeadCode) VALUES(?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{name, code, balance, mobileno, gstNo, cstNo, address1, address2, partyType, headCode});
            }

            mydb.close();
            Toast.makeText(getApplicationContext(), "Party Updated!", Toast.LENGTH_LONG).show();

            // With true, the chain moves on to products and refreshBtn keeps its loading state.
            // With false, partyBtn is switched to its finished look and re-enabled.
            if (isRefreshProductAndParty) {
                getAllProducts();
            } else {
                partyBtn.setText("Party Uploaded!");
                partyProgress.setVisibility(View.INVISIBLE);
                partyBtn.setBackgroundResource(R.drawable.greenbutton);
                partyBtn.setEnabled(true);
                partyBtn.setClickable(true);
            }

        } catch (Exception e) {
            // Any exception in the delete or the inserts lands here. The chain stops at this
            // point, so no product download starts after a failed party save.
            Toast.makeText(getApplicationContext(), "TABLE CREATE ERROR!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Second step of the refresh chain, called from saveParty with the same credential body, this
     * time posted to the products endpoint. On errorcode 0 it rebuilds productList and passes it
     * to saveProduct. It relies on getParty having already shown refreshProgress and changes only
     * the button's text.
     */
    void getAllProducts() {

        refreshBtn.setText("Loading Products..");

        // Cleared here and again in the success callback, so the list holds only the latest answer
        // even when two responses overlap.
        productList.clear();

        JSONObject json, inputs, userInfoData;

        json = new JSONObject();
        userInfoData = new JSONObject();
        inputs = new JSONObject();

        try {
            // Adding data to JSON Object
            json.put("modecode", "100");

            userInfoData.put("username", username);
            userInfoData.put("password", password);
            userInfoData.put("accessTocken", accessTocken);

            inputs.put("userinfo", userInfoData);

            json.put("inputs", inputs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

            String url = constants.path + constants.GET_PRODUCTS_URL;

            Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    requestQueue.stop();
                    Utils.log(response.toString());
                    try {
                        if (response.has("errorcode")) {
                            if (response.getInt("errorcode") == 0) {

                                JSONArray jsonValues = response.getJSONArray("values");
                                productList.clear();

                                for (int i = 0; i < jsonValues.length(); i++) {

                                    JSONObject jsonObj = jsonValues.getJSONObject(i);

                                    // Thirteen keys are read per record, with BaseUnitID spelled
                                    // that way on the server side. A missing key throws and leaves
                                    // PRODUCTS untouched because saveProduct is never reached.
                                    String PCode = jsonObj.getString("PCode");
                                    String PName = jsonObj.getString("PName");
                                    String SaleRate = jsonObj.getString("SaleRate");
                                    String MRPRate = jsonObj.getString("MRPRate");
                                    String VatOnSales = jsonObj.getString("VatOnSales");
                                    String VatRate = jsonObj.getString("VatRate");
                                    String BaseUnitId = jsonObj.getString("BaseUnitID");
                                    String BaseUnit = jsonObj.getString("BaseUnit");
                                    String BaseCF = jsonObj.getString("BaseCF");
                                    String AddlnUnitID = jsonObj.getString("AddlnUnitID");
                                    String AddlnUnit = jsonObj.getString("AddlnUnit");
                                    String AddlnCF = jsonObj.getString("AddlnCF");
                                    String Stock = jsonObj.getString("Stock");

                                    // The constructor takes PName before PCode and Stock last;
                                    // saveProduct reads the values back through getters, so only
                                    // this call has to match the constructor's order.
                                    productList.add(new ProductsDataModel(PName, PCode, SaleRate, MRPRate, VatOnSales, VatRate, BaseUnitId, BaseUnit, BaseCF, AddlnUnitID, AddlnUnit, AddlnCF, Stock));
                                }

                                saveProduct();
                            } else {
                                refreshProgress.setVisibility(View.INVISIBLE);
                                refreshBtn.setText("No Products Found!");
                                refreshBtn.setBackgroundResource(R.drawable.redbutton);
                                Toast.makeText(getApplicationContext(), "No Products Found!", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        refreshProgress.setVisibility(View.INVISIBLE);
                        refreshBtn.setText("Error Try Again");
                        refreshBtn.setBackgroundResource(R.drawable.redbutton);
                        Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();

                        e.printStackTrace();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    refreshProgress.setVisibility(View.INVISIBLE);
                    refreshBtn.setText("Error Try Again");
                    refreshBtn.setBackgroundResource(R.drawable.redbutton);
                }
            };

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, successListener,
                    errorListener);
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            Utils.log(e.getMessage().toString());
        }
    }

    /**
     * Last step of the refresh chain. Unlike saveParty it empties PRODUCTS completely, then
     * inserts every entry of productList and marks refreshBtn as updated. An empty productList
     * leaves the table empty.
     */
    private void saveProduct() {

        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            mydb.execSQL("DELETE FROM PRODUCTS ");

            // A fixed string constant; every product inserted below gets this same value in its
            // img column.
            String data = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAX+klEQVR42u1dB3hUVfZ/aVPSCKF3FBAEG2LDssvae11YYWoKITMhQDIlICQZusiqq/+VVVwpmTczycwkVEPy5oXwF8SyFvRjQU0QlSIuCCgCQtqec99LmElm3rxgqjv3+8437eWV37n33N8p94aiQi3UQi3UQi3UQi3UQi3UQi3UOrw1hMmN5bfGmCr7UxZLeAiPDm5SA5MuNXrqQBpAjoKUg6yUGFiFJMtzLWUsj0ElhZBqD/BNzMMA9q88+P6kHuQnmZH9SGLwvCU1srNkhvI/xMxm+1GTnREhBH9Di8r2jAdgTwqALySotCqpybNBYvTkgzwhy2KvpCxOSQhZEU2eXT5EamAPXib4gQTN2A8glVIT+zeZidGikil9ZWwIce+WWRoPIH3cxuALmbBfwHTtkRiZdVKDJ0tmZv9ETNj/5LwCJgJA2NJB4AvJRZBvQDGbZUZmkcTkeUaaVTYSOof0dwy+JRweelUXAD+gyIyeH+F1F3ef7Ay5kZ1IzalM+F3gD71sLm8SGrqZbOv2/gmwlGnwIDVtBEitl9/Q3nJYnuMZ2q3BBzbyR3iQs20CCLAbqalihMRQPgYctSclBiYPvi8mlJRTTFuC/7M8u+L2pgdJ+yhKls3c0716voEdCw9yvK0mTrm5cnCgcAbaalnObrVk7u4CmWk7jc4bgniZ1/pBZiq7y4u5SeF8TvTUKcuW6G4BfvScsgFww9VtSSmjTBU3CnrWuVXZ0rzqepD/SPMO/FO2YP8kiZG9DpiOUmpkXgTHjYXzfC9gDuuQpckMFcN8ej4HPn9M+WNdH31wfsDu725rmwznnC9CAQ1eUivNP/AaNbkhwgfQuduGgzl7FM8HzKcIzv0pvF8jM7F3NfcP4LulvkyJcXR9rm9kS1rhKJ1vhRI+EWIkktzqZ5spAKVellc9/bI8doPnTt5n8L6HM1SOp0cX5vrMK+LAZCuwx8UZKnvLzIxKpCJqJWbP1QEBy6+6zY8CGiR51Sfk86uHNB3oPSIEwuRwvR1+/QWTR91VQ8sGMVwfbOrzaAp8hrrRs1qcGWJy/E7CSusqSl34WmTmjlckC/bbAPhv+fmAU0RutSfKUnWjNPeACz5/BZ8rpPnVb0hyD1zrl71lsVcKzBXlXZHrTxFDBTEmQ5IwSY4h4WrrSonWNpl8ziHDXYy3+q8WcRwMISit/6GUdAMvpymVzRE5Z+d8AHsrmQtyqzfBSNjtZ4T8LLccuNPP8zwhcB8X5FkVg7oQ12fvEsn1K6ms3XKZdu3wMCX9DYIFr6f76Nf250MV1aLmDYzbeLfJTgmc6wcvBTRKHUiRJGfPFAD6Y1neAac/EwWyjzJ+FuNLoT1PC96HwZPVRbh++Rigd8dEALcv5jm2H6VdmxCmovd4AyXT0tM5M8QsEueQeYw+NzGpMhLO860fBfBi2yCf/+WdvAJKfUxTk4mq0vs8F8w1Qh6335HY0Q3DunAzX4hxbFBRAL4MwPcgKJFK+uO4JPt28l5l3YEjgHfcgoYsJCbPey0eXgnnCKgAup5S256Iyq0aj3MP+Ag6aV7Vfm8FyPKqnvcTPBQKm9dIcraP61Suz0cOg4F/FtOIlKUyMlxJryNmR0EfHJBiGzY80z2VM0PWX+Nn2EbhQwPDeE/EOWswJOGrANsaAQWgHIYO0L/p+KxDcmRNALxKklc1j7IcSmxJKli94Hxk8izuHPCJd0gcmKC0UWZgFdhbIzX0EuyJoISTg6bbbhg9s+iOJ1+uTJBq7KcQIIna+hyXJ/ZkivQJ5vjck8q2IIgCUMqp5LfiKFVBDBz/AKWg51MqOh0+XwMjaEDzUYUUOUg446tOyE0jPwa3XhRjYeeR/K/GloYTIoB/LkZpvU+mpjVRSvr4I8u39uw1vWg9ghOuovdOslgio83MQJET+i6f21Lb7hWhgAsA9t0AdrWf32pBGVuoabZhvgTDQwsRAnTWOpbrG9lZ4ri+ZzWxo9qCx+DhLoLUyJRWtWza+nuB+ZyH3tcwYLpDNTpr04NhaKNBQfEp628hDpWR3SxCARdkxvIrvJiQHM5xPIgCgHnZjEGOOQT3du0l/6T87iD3saojo5tP+nHN/YFfjtw8Sm27BWkmmp5ojX1+H7VjPPT0HxsfNi7JVpr10m55tNZOKGmUpuBlTgHEpxDDhjJ9blBBvxIE3Bro/bN5eip03D5iqnhzy4e7A91Hx0RIo8wVt8DFTgcFxcDsJeEFVcEVwHgOE5qpsv1jqM52JU6+3g8qV1pdVxnsvSPVtq/wc4SK/rafEeyzpTKWTw8GU8IO33mg4Gp+tAmBWwmKKghqrlS2Z72csvwgeYpH29fR4tzywyJ65DFpNntVnHp9L+jp/yYUU0Fv7A0TXLjC+rH3A0YorO/2TbX3i1RaGbnWfjSc65X10dqCh8k1SSFWa3MEMImq6O1BwVXQBjhutfBIsOaKDEu0c4R07s6ecJHPxHi50rllI/sBw4CeX8mBTL8/Ir2grwTZh9fDRaro/SP0jiEyDW2FXn9wbNamkfFJjr3EDKmsNAKJ5SOicsgmj66ZGXo0qIlRFdxKoqoq29Pw+d8UNwc1V5JP6JvPJQS6j9NUVlliO9l9ZqoAEDUSI/OuxMRMppxAx5Drq2gbb06qRiQ5hkiU1nU+PV9JH+ultY8B2vk8HPPjwHT3eLzOIJ3rOcKGlPSJ/plr+uC54Pxfi1AA60MfkRYq6V2CCgCm09DA/w3xoq1TAPBieP0Efj8H8jOltk9sNv8pBOc9A6tpr0IqKdp/sMlJmMAgpYAmz1wMvjVmjriHAa6vpl/gQf4hVkGPjZy2fqn3g8Mc8HOc0nq7VEFngqLOJKba72u8zN2LS0eEN4YmkmgNb4aWixh551sExpTWSdyE61cB59EPWLhwoW7lypUxK1asiFu0aNFdFovl3vlLlgwarn+tPzXV3tsPDvGC6VUTw3SKT9bYkwDQDBzKCHKs1jopWlGQTrj1JZv6a4KafqpHsv0ZYEYXE5Idf/e23dHgSMGIIMeDIsvwu1hj+TViKiCg96W1CE+r6JcpjnGdJaAr6TMgVdDT8+YtW9YLFFANwCvh9TuQel5+BdkPynjUPwVnXheMkAbMWbd30xSO4B/0Qk+t7dmEZOvjCLi3kxOvtM5MSLH9gVJYf5JqbMfkKusnTifnRSYk2ZNkGtvOkbNLctA/AAWdTUhfO5yEJrjkerBRUOY3RzDZGasxv3jPrOeWvZqVu2z5gvyFiwDgApDDIDUgy0Aa/Agq4qkWCR8jO1GwQ7RHhBRDv1jXg4soApXuQe9fQWil2podr6BvA5BP+0Q7FfQyCZgkMDHfR2ttfx+qd/4ZWFHt2Ez3+Gg1/ZBERe+JVRX0fXwFeMFqGyqyQaoBpsKlBbPEOGWBMmX5+fkDAcxzAYBexyvD328HYSRImoW9I4QISbtESGUGki70KtdgFzavOA5TWXeC6am/M3fL9X2n2/O8wZcobesHwmSMXB96vjvtjY+i7jBvioP3P8BoKY8Cp2fwDPeoRnPWJ61oK8eUbP/CB8aVM5iHFaGEtwPliwFMOgDIOAqSQL7289vFpUuXDmhphjxzhEITGNFtTwU05nP3eIcBIkABCFq/1MIlE3M3XhuhtJIJUAr0c5ze2R8+vy/V2N8ZDcA3/k1CSuFaGDm1Q2cW3+F9vXHGTc+GcWaoBkzZ9SLiMd490OJPCTAKbgNAa/2BDL28P0hv3hyd4OcC/O3s8uXLezY/F8xLfeFa5zosQupfAUT2x84r7YPHRKrsyxDwWK39qyznbnlcku3DSIX1U3TAwOHaBKanZkx2yVWN5wRfoS84aJ+HKawN4+aU3O19vWmrdvaM1tpPkNGjtT7P295nxVdZMK83L6jFkQWAuv0o4KeXXnpJfikFYEkEuR0mZzPIlMDxMFKNFzhC2izf3V4KAGFchMGkOMZDj60DQOvGG0smDksvVAxPdwyXqe2rwfScjFDZagekOafx4MfAyKhMTClMlWscX/dKtq9pfs2+MwrXcr6EtRrTjbE528e1srD3iMTI5hJzwK8xW7x48dUA+CF+gr0AcgrAXtvkD7QKEzatwyKkWAkmMOTrYnHyIw6Y9TMErW+K4yV8KJnalg+08tSwWa7bE1ILd8Um2TdNtjglMjVdFJdkN0O3DOudUviiTEUfV7xaGu99zQlzN9+PowMTNQnatQlkRc3l1X7i35zCdChWvCWYtr05yLxp0ei57uTRZvdNvdEkXkblM7+2rYMipDmeHkJJiWhzuYU3Q2TylavoA7FaOh1j/71T7KSMb3BGyaxI4OFyta1QqqZfbWQK4wzFNwMbqhuldz3d3AxJNLYzYaAcZF7R2Z7x7VDaXsfnHar4lZm4JiAbqyFIqjFrt1wgOpAX5NzfC/19682QkXEITDr7cATEJtFjceLkeXxdYoo9tcnLXVIxCEzROZnWXjYJjm38/gqd+zowTxcSkx0lTZMwjJLYJPhMkjS29aTHmT0zO2FdACiIOcSvOXuTrG8wMRnw3T9FldpnM4+3Yc0P85SAGaqXmytuQcoYgdSRj/NTXrY1IYnWAOO5GKO1Vzba3IFpzqFRwP/jtHa3REn/olpZ3tdiaQiPTylcxVPYM6DMsRhjgnnog+62sENm8BS2nRky74oTjIOYPSSRAr08h4v/00eRDZHKCZXtAeD6Hw7OcOWEK+gLE3K2DB2X5UyEiRjmBcefJ8zbMiYCPOgrdIWpvaYXLeCzYzVAXZ/hGVB2N11Z8zM1d2vPthwF6wTM0BFSlKsuvIpLN1obRmUWP9JbY5sQBZPzUF3xlQ8tK+0j0dhP9U8rygfPd1usxqbjqB/0+iTHu9Ea+/EwLowMwv3GM7Cabgg+Vz5jYJ9sOzZkYh8U6okx8DtnhjinrIfWvgPB751qm9BkiqYXuaC310dOsy7ydtl7phU1Rk3rw5U28hvPNM53V/A5M8So2s4MwazO7+Xg92JyE2slqUu1bXZTznd64aNe3lBYbFLhmzg6bjSXNMVtBqYV3ghzx0ky6aptb6IS5dme23CLglYuO8Uiqv3tsFSpiyiA8wBXCZihnzBmLtM6sO7zLLKhYTMKm+hlTLJ9DkzCFcCETgJDWojfDcncMCJSbT/Mh6s3U2lvRJHqOHGljo1hkf+H0TKq8Tp8WcsjhCqSNcmEydT+LhSAFW7CsRhGiY5NhJpmEdR44P34d/FJ9qkwqe4YPmdDQmJa0RqZxrb/OnPpYBgte/n0326sQsAViQD+gVY8pIfzdIMUkWWxV0qMZdPAqVwlMZTvhvnsREcopc0VwKcJvxEYBdvQfkep7TO4hLz19DBwsgDoT4bMdAzEU4wxbHwgTEHXwUg4wFdH76Om2vthThWDfKIf0MDspeaxvfzmAfTOkSDacL37/8L0rq3wWhiucxeEZ7ht8LkcZG/4zOJvI2dt3ifJKiv1WjtW17UVwE3GfxVQwHnMCkUnOwYCsL+gGYpU00ekSuvoppD6a5WxURrbL/w8cQRMz0jsxYFWowRa0d4i/p/m7EFluGcRsDPcL1IZrjnhetdKALsEpJjSOf/ITfwg2rUy+DwaJA1+Y+G4ImqWexRWdPDrHF4A87Ud3p/ocgqIMjM3CbEhOV+zGaEEZ4wkaeitl6KNDeGxSfbXmxZRAE3l1pQJRhdbFuYaKh5quqH0kr4A4CIA0kXpXUbo+f0RXPj8fpjeuRl+Ww/fK5qSSRnFw6gZzrEkBoRK0ztjKZ07HY7/Ht4/6Dvi4d7M20eTzaM4Gt4aSlzXPuuKubLtLwKPAuYDPCZKTWv4+p+zkyxbeiMLik91WPgSkHMwOu7nM0yrW/FQqHhTozmk9O7pANxGADgXgF4N70vJ9yjYy8nIKB5A6R1DCNgz3c+EZ7jWwbE0pS+8mkp33gLf3USUNtM1Cf7+CLy/IfDo97wh9j65vEA7rR/ArJiAGSJ187FJzj58WWJDotaRnJgKw51L0tdRalpJan+MniWt8XLBJBRwPbd4AJoaKsOpI4DpnBMIiOmO4S1udoZ7VLjOtRiOycYRASAzIL+AnAQ5DXIcgQfZQelcOWE6Z1mgimexm40ABnbKK+bV9rVCXLVCbbCsUITSToJqMrXtSJiKvkB6v4LL9cIkOrs1kx6uOyap0IziGxFEMD3XCI1S8jrTeS3MBQsA1D1hGa4f4e8aQGpA6vn33lIPI0lNRgGfIvVJyMPcBvfxHxH3+k5QZtZGZuhjAQWQunmJxj7FOz8MXu6L/EoYhZgiX+9NM0gNkq74NmQx0PMnArhXBLw/7MFgdsiEjBPsTPcDaKbgb3eDQp4L07sPYo9vrgQYKW+SEdAsPI61qtAB3hdxn1Vk98cOqZQ2MjmCEVLwZjGZEq7iCnLJ6hhwtKQG9r5WhhjOkQwT2GwwIdspzCHrXffj5Ivna8n7t0SDnX+VNy+N4JaAiZrPs55T/G+f+BkFDChtLZiiJN9KCMYlipl15JIlXCIk1IvlZuYVPK5HWuGISA19B5mYOQbVmhBDvczIplDGghjombuAZibzpqSOsJ5MOr5Zz5dAj/+rH2B5cX5IXqGX+zdDzg0ooKhHmhajGJgVYqrzsGN1wkoZz06BHnHYu46IX+7zZSu59Mt4HejRy6DX54fp3NVegNUgc2l+T6CgTfDbGV5J3gDXoUmC14scNS3+E7w/1Gj/eRO0FJ00QlVJIsozXcQ8VUc6SWc0uLhgpiraxKRiAiYevFwZODatBJ8s8qAyiwcDKJ+iXfbTa89QmSXXN69lpVKcibwD5tvDda4tMIrGkUkaBL7bCR7yC7wfUAvXmAGv75A5TqSpxPrVTluuikWxQTZePcdv9fJdK8H/kuJLXrDnIz3knatzXoCeBT/gMb8PD0qA34/xxxHKSXo9OmDenrPe+Rc+dHEDjI6/YagCFS12nyOS9WpPuimyQoBp4yDWqajssuu9TMoHHPUkHB4BrQUw/8GFFvybRlBMFj9aUH4C5nNPC5bUCFzypjikqsCw7kWnjo+mfhGcFjPvdok9SYFyJrch+DW4RYA3owFQjvLmp5Yog4QLBIY8Z7LOc8pyfwc9ewmMoMkBeyp6zDi54ySfuWEEScIHX5NwADekorpCw+o4bnPUttiQic31OTlny08AQFOgV08le0IEaxmuVNLzda5K4qzpnVoq3TkoYP0PUbLzbWQ+QmlXr6W3J9ERpbpSgxvb2CZVBM1Bwq0NwJZTuIqmOeUMGP93DiXHi1lADfMAmjZULoy8BeLopucBqqs1fhnTb1FAwMQKCbDpXWYfltMWrINz7DzoJfP3XxO8ToidQXXJxi3fubwdCk2eY9xezgGazvUQ2nIS0WyLht6zzp2BiRoqs3AEbk0psvz9hS693zSakMvciK9A8MRgSsARWwOAbaMynX2ImZpt7wej4nZwpm4mLEZMfScek+F+mACvc2XipMwvPz0a/D4ZV6fTzeBmiKyivxzzc5ysssSN8AIBaSyIAeppBfA+xzgQ77F+30gzYYR8STJbOncBATjD9RxJSzZlysjEXAo8fyFRIra5W3uKSYFiEK57bIFv2RLNVyJf7jzwK8k3c/nZ18ieFDDh4RaTpN6e9GDnU+gVg+1+D9ONyN/hdQWmIMmr3rUIaScG4xBsPiwBCnGqiCK8M11GzzYR9/Q1+gVUd2liaNzllvlxq3I8RTIjs0yS9fbyiMyNq8MzSoowQgogfwTyLpeAd72FIwTNTSDmJDGxfxFHN9nrqO7UsB6nA+tu6ptGDXGemNdJkgcr+HBPOYENNNDfCDoaTczDVLdraIZaVVTVboLZuuNYVh9lYG/201FWCtJNE5NBddfG53mPduAW80HDG7gZoLdjJpTTxrKb7v/vTWDSxNWEZOt6/D9hBs+r6GzxZYIXO6VMEFdQXjJBgRb9FXd5uvlbc8mYmMEV53wQD0wBU8pvynG+ndcBXGg0R/xS07PNFPTh//Z/XAJeHmUon4DVZMh08H+E8dXOZ9tOCWyJ3xITA3uw8/Z56OIjhjJvisN/aUh2ZwEzQnZrNHk+53fvau2IOdcURsYoLgCPdJP8v7FQa61idsWRf2ViZJ4Cmz4PV9PzG3ucEiIAErKNJp/RM5bf6lPmGGptoZxKGV+x8QhucYz/mAF32vXag251CKTOaLjyBuz8pXRnqIVaqIVaqIVaqIVaqIVaqIVa57T/AjWq+vK2RNU8AAAAAElFTkSuQmCC";
            for (int i = 0; i < productList.size(); i++) {
                // There are fourteen placeholders, with Stock third and the last one for img, and
                // they match the fourteen array entries in the same order, so the column list and
                // the array must change together. category is the literal 'Product' and is not
                // bound.
                mydb.execSQL("INSERT INTO PRODUCTS(PName,PCode,Stock, SaleRate, MRPRate, VatOnSales, VatRate, BaseUnitID, BaseUnit, BaseCF, AddlnUnitID, AddlnUnit, AddlnCF, category, img) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?, 'Product', ?)",
                        new Object[]{
                                productList.get(i).getPName(),
                                productList.get(i).getPCode(),
                                productList.get(i).getStock(),
                                productList.get(i).getSaleRate(),
                                productList.get(i).getMRPRate(),
                                productList.get(i).getVatOnSales(),
                                productList.get(i).getVatRate(),
                                productList.get(i).getBaseUnitID(),
                                productList.get(i).getBaseUnit(),
                                productList.get(i).getBaseCF(),
                                productList.get(i).getAddlnUnitID(),
                                productList.get(i).getAddlnUnit(),
                                productList.get(i).getAddlnCF(),
                                data});
            }
            // Closed only on the success path; the toast and button changes below run after the
            // database work is done.
            mydb.close();

            Toast.makeText(getApplicationContext(), "Products Updated!", Toast.LENGTH_LONG).show();
            refreshBtn.setText("Database Updated!");
            refreshProgress.setVisibility(View.INVISIBLE);
            refreshBtn.setBackgroundResource(R.drawable.greenbutton);
        } catch (Exception e) {
            // The statements run without a transaction. A failure partway through the loop keeps
            // the delete and every insert made before it, so the table can hold only part of the
            // new product list.
            Toast.makeText(getApplicationContext(), "TABLE CREATE ERROR!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Posts the credential body to the bank-list endpoint and, on errorcode 0, rebuilds bankList
     * from four fields per record before calling saveBankList. Failure paths hide
     * refreshBankListProgress and show the red error state on the button.
     */
    private void getAllBankList() {

        refreshBankListBtn.setText("Loading ..");

        // Cleared before the request and again on success, so a slow earlier response cannot add
        // to a newer list.
        bankList.clear();

        JSONObject json, inputs, userInfoData;

        json = new JSONObject();
        userInfoData = new JSONObject();
        inputs = new JSONObject();

        try {
            // Adding data to JSON Object
            json.put("modecode", "100");

            userInfoData.put("username", username);
            userInfoData.put("password", password);
            userInfoData.put("accessTocken", accessTocken);

            inputs.put("userinfo", userInfoData);

            json.put("inputs", inputs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

            String url = constants.path + constants.GET_ALL_BANK_LIST;

            Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    requestQueue.stop();
                    Utils.log(response.toString());
                    try {
                        if (response.has("errorcode")) {
                            if (response.getInt("errorcode") == 0) {

                                JSONArray jsonValues = response.getJSONArray("values");
                                bankList.clear();

                                for (int i = 0; i < jsonValues.length(); i++) {

                                    JSONObject jsonObj = jsonValues.getJSONObject(i);

                                    String LedCode = jsonObj.getString("LedCode");
                                    String ledName = jsonObj.getString("ledName");
                                    String HeadCode = jsonObj.getString("HeadCode");
                                    String Balance = jsonObj.getString("Balance");

                                    // The constructor order matches the getters that saveBankList
                                    // uses: ledger code, ledger name, head code, balance.
                                    bankList.add(new BankDetailsModel(LedCode, ledName, HeadCode, Balance));
                                }

                                saveBankList();
                            } else {
                                refreshBankListProgress.setVisibility(View.INVISIBLE);
                                refreshBankListBtn.setText("No Bank List Found!");
                                refreshBankListBtn.setBackgroundResource(R.drawable.redbutton);
                                Toast.makeText(getApplicationContext(), "No Bank List Found!", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        refreshBankListProgress.setVisibility(View.INVISIBLE);
                        refreshBankListBtn.setText("Error Try Again");
                        refreshBankListBtn.setBackgroundResource(R.drawable.redbutton);
                        Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();

                        e.printStackTrace();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    refreshBankListProgress.setVisibility(View.INVISIBLE);
                    refreshBankListBtn.setText("Error Try Again");
                    refreshBankListBtn.setBackgroundResource(R.drawable.redbutton);
                }
            };

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, successListener,
                    errorListener);
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            Utils.log(e.getMessage().toString());
        }
    }

    /**
     * Empties BANK_LIST completely, then inserts one row per bankList entry with bound values.
     * Success sets the indigo background and re-enables refreshBankListBtn; an exception only
     * shows a toast and leaves the button text as Loading.
     */
    private void saveBankList() {

        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            mydb.execSQL("DELETE FROM BANK_LIST ");

            for (int i = 0; i < bankList.size(); i++) {
                BankDetailsModel model = bankList.get(i);

                String ledCode = model.getLedCode();
                String ledName = model.getLedName();
                String headCode = model.getHeadCode();
                String balance = model.getBalance();

                mydb.execSQL("INSERT INTO BANK_LIST(LedCode,ledName,HeadCode,balance) VALUES(?,?,?,?)",
                        new Object[]{ledCode, ledName, headCode, balance});
            }
            mydb.close();

            Toast.makeText(getApplicationContext(), "Bank List Updated!", Toast.LENGTH_LONG).show();
            refreshBankListBtn.setText("Bank List Updated!");
            refreshBankListProgress.setVisibility(View.INVISIBLE);
            refreshBankListBtn.setBackgroundResource(R.drawable.indigobutton);
            refreshBankListBtn.setEnabled(true);
            refreshBankListBtn.setClickable(true);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "TABLE CREATE ERROR!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the bill upload. It locks the five shared buttons first, then checks pending
     * SAVED_BILL rows twice, once by loading them and once by counting them, and starts the upload
     * only when both find rows. Every way out of this method, or of the helper's callback,
     * re-enables the buttons.
     */
    public void syncBill(View v) {

        // Disabled before anything else, so a second tap cannot start another upload while the
        // database checks and the upload run.
        syncBillBtn.setEnabled(false);
        syncBillBtn.setClickable(false);
        buttonEnableOrDisable(false);
        // Only the list's size is used here; the maps themselves are not handed to the upload
        // helper.
        ArrayList<HashMap<String, String>> billList = getSaveBillData();
        if (billList.size() != 0) {
            if (dbSaveBillSyncCount() != 0) {
                // onStart only shows progress. onSuccess and onError each restore the button and
                // re-enable the others, so one of them must be called for the screen to unlock.
                SaveInvoiceToServer.getInstance(getApplicationContext()).uploadNewBillsToServer(false, new CallBack() {
                    @Override
                    public void onSuccess(int errorCode, Object res) {
                        syncBillBtn.setText("Bill Uploaded!");
                        syncBillProgress.setVisibility(View.INVISIBLE);
                        syncBillBtn.setBackgroundResource(R.drawable.bluebutton);
                        syncBillBtn.setEnabled(true);
                        syncBillBtn.setClickable(true);

                        buttonEnableOrDisable(true);
                    }

                    @Override
                    public void onStart() {
                        syncBillBtn.setText("Upload Started...");
                        syncBillProgress.setVisibility(View.VISIBLE);
                        syncBillBtn.setBackgroundResource(R.drawable.bluebutton);
                    }

                    @Override
                    public void onError(int errorCode, Object res) {
                        syncBillBtn.setText("Sync Error, Try Again");
                        syncBillProgress.setVisibility(View.INVISIBLE);
                        syncBillBtn.setBackgroundResource(R.drawable.redbutton);
                        syncBillBtn.setEnabled(true);
                        syncBillBtn.setClickable(true);

                        buttonEnableOrDisable(true);
                    }
                });
            } else {
                // Reached when the loaded list had rows but the count query, run afterwards, finds
                // no pending row.
                Toast.makeText(getApplicationContext(), "App and Server are in Sync!", Toast.LENGTH_LONG).show();
                syncBillBtn.setText("Already In Sync");
                syncBillProgress.setVisibility(View.INVISIBLE);
                syncBillBtn.setBackgroundResource(R.drawable.bluebutton);
                syncBillBtn.setEnabled(true);
                syncBillBtn.setClickable(true);

                buttonEnableOrDisable(true);
            }
        } else {
            // Handles an empty pending list: the same restore steps as the other outcomes, with a
            // message instead of an upload.
            Toast.makeText(getApplicationContext(), "No Saved Bill Found", Toast.LENGTH_LONG).show();
            syncBillBtn.setText("No Saved Bill Found");
            syncBillProgress.setVisibility(View.INVISIBLE);
            syncBillBtn.setBackgroundResource(R.drawable.bluebutton);
            syncBillBtn.setEnabled(true);
            syncBillBtn.setClickable(true);

            buttonEnableOrDisable(true);
        }
    }

    /**
     * Reads every SAVED_BILL row whose upload_status is 'pending' into maps keyed name, amount and
     * date1. The values come from columns 1 to 3 by position, so reordering the table's columns
     * changes what these keys hold. Returns an empty list, not null, when nothing matches.
     */
    public ArrayList<HashMap<String, String>> getSaveBillData() {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();

        String selectQuery = "SELECT * FROM SAVED_BILL where upload_status = 'pending' ";

        mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);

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
     * Counts the same pending rows as getSaveBillData by running the full select and reading the
     * cursor's row count instead of using COUNT(*).
     */
    public int dbSaveBillSyncCount() {

        String selectQuery = "SELECT * FROM SAVED_BILL where upload_status = 'pending' ";
        mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
        int count;
        Cursor cursor = mydb.rawQuery(selectQuery, null);

        count = cursor.getCount();
        cursor.close();
        mydb.close();

        return count;
    }

    /**
     * on click button cheque receipt sync with server
     */

    public void syncChequeReceipt(View v) {
        // Same flow as syncBill, but for pending DEBIT rows, uploaded through
        // SaveRecieptToServer.syncDebitReciept, with a purple background on every outcome except
        // errors.
        syncChequeReceiveBtn.setEnabled(false);
        syncChequeReceiveBtn.setClickable(false);
        buttonEnableOrDisable(false);
        ArrayList<HashMap<String, String>> debitList = getChequeReceive();
        if (debitList.size() != 0) {
            if (dbChequeReceiveSyncCount() != 0) {
                // As in syncBill, onSuccess and onError each restore this button and call
                // buttonEnableOrDisable(true); onStart only shows progress.
                SaveRecieptToServer.getInstance(getApplicationContext()).syncDebitReciept(false, new CallBack() {
                    @Override
                    public void onSuccess(int errorCode, Object res) {
                        syncChequeReceiveBtn.setText("Cheque Receive Uploaded!");
                        syncChequeReceiveProgress.setVisibility(View.INVISIBLE);
                        syncChequeReceiveBtn.setBackgroundResource(R.drawable.purplebutton);
                        syncChequeReceiveBtn.setEnabled(true);
                        syncChequeReceiveBtn.setClickable(true);

                        buttonEnableOrDisable(true);
                    }

                    @Override
                    public void onStart() {
                        syncChequeReceiveBtn.setText("Upload Started...");
                        syncChequeReceiveProgress.setVisibility(View.VISIBLE);
                        syncChequeReceiveBtn.setBackgroundResource(R.drawable.purplebutton);
                    }

                    @Override
                    public void onError(int errorCode, Object res) {
                        syncChequeReceiveBtn.setText("Sync Error, Try Again");
                        syncChequeReceiveProgress.setVisibility(View.INVISIBLE);
                        syncChequeReceiveBtn.setBackgroundResource(R.drawable.redbutton);
                        syncChequeReceiveBtn.setEnabled(true);
                        syncChequeReceiveBtn.setClickable(true);

                        buttonEnableOrDisable(true);
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "App and Server are in Sync!", Toast.LENGTH_LONG).show();
                syncChequeReceiveBtn.setText("Already In Sync");
                syncChequeReceiveProgress.setVisibility(View.INVISIBLE);
                syncChequeReceiveBtn.setBackgroundResource(R.drawable.purplebutton);
                syncChequeReceiveBtn.setEnabled(true);
                syncChequeReceiveBtn.setClickable(true);

                buttonEnableOrDisable(true);
            }
        } else {
            // An empty DEBIT list ends here and still unlocks all five buttons.
            Toast.makeText(getApplicationContext(), "No Cheque Found", Toast.LENGTH_LONG).show();
            syncChequeReceiveBtn.setText("No Saved Bill Found");
            syncChequeReceiveProgress.setVisibility(View.INVISIBLE);
            syncChequeReceiveBtn.setBackgroundResource(R.drawable.purplebutton);
            syncChequeReceiveBtn.setEnabled(true);
            syncChequeReceiveBtn.setClickable(true);

            buttonEnableOrDisable(true);
        }
    }

    /**
     * Loads pending DEBIT rows the same way getSaveBillData loads bills, taking columns 1 to 3 by
     * position into name, amount and date1.
     */
    public ArrayList<HashMap<String, String>> getChequeReceive() {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();

        String selectQuery = "SELECT * FROM DEBIT where upload_status = 'pending' ";

        mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);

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
     * Row count of the same pending DEBIT query that getChequeReceive runs.
     */
    public int dbChequeReceiveSyncCount() {

        String selectQuery = "SELECT * FROM DEBIT where upload_status = 'pending' ";
        mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
        int count;
        Cursor cursor = mydb.rawQuery(selectQuery, null);

        count = cursor.getCount();
        cursor.close();
        mydb.close();

        return count;
    }

    /**
     * on click button Receipt sync with server
     */

    public void syncReceipt(View view) {
        // Same flow as syncBill, but for pending DEBIT_RECEIPT rows, uploaded through
        // SaveReceiptPaymentToServer.syncDebitReciept, with a teal background on every outcome
        // except errors.
        syncReceiptBtn.setEnabled(false);
        syncReceiptBtn.setClickable(false);
        buttonEnableOrDisable(false);
        ArrayList<HashMap<String, String>> debitList = getReceiptData();
        if (debitList.size() != 0) {
            if (dbReceiptSyncCount() != 0) {
                // onSuccess and onError each hand control back by restoring this button and
                // unlocking the shared ones; onStart only shows the progress bar.
                SaveReceiptPaymentToServer.getInstance(getApplicationContext()).syncDebitReciept(false, new CallBack() {
                    @Override
                    public void onSuccess(int errorCode, Object res) {
                        syncReceiptBtn.setText("Receipt Uploaded!");
                        syncReceiptProgress.setVisibility(View.INVISIBLE);
                        syncReceiptBtn.setBackgroundResource(R.drawable.tealbutton);
                        syncReceiptBtn.setEnabled(true);
                        syncReceiptBtn.setClickable(true);

                        buttonEnableOrDisable(true);
                    }

                    @Override
                    public void onStart() {
                        syncReceiptBtn.setText("Upload Started...");
                        syncReceiptProgress.setVisibility(View.VISIBLE);
                        syncReceiptBtn.setBackgroundResource(R.drawable.tealbutton);
                    }

                    @Override
                    public void onError(int errorCode, Object res) {
                        syncReceiptBtn.setText("Sync Error, Try Again");
                        syncReceiptProgress.setVisibility(View.INVISIBLE);
                        syncReceiptBtn.setBackgroundResource(R.drawable.redbutton);
                        syncReceiptBtn.setEnabled(true);
                        syncReceiptBtn.setClickable(true);

                        buttonEnableOrDisable(true);
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "App and Server are in Sync!", Toast.LENGTH_LONG).show();
                syncReceiptBtn.setText("Already In Sync");
                syncReceiptProgress.setVisibility(View.INVISIBLE);
                syncReceiptBtn.setBackgroundResource(R.drawable.tealbutton);
                syncReceiptBtn.setEnabled(true);
                syncReceiptBtn.setClickable(true);

                buttonEnableOrDisable(true);
            }
        } else {
            // An empty DEBIT_RECEIPT list ends here and unlocks the buttons without contacting the
            // helper.
            Toast.makeText(getApplicationContext(), "No Saved Receipt Found", Toast.LENGTH_LONG).show();
            syncReceiptBtn.setText("No Saved Bill Found");
            syncReceiptProgress.setVisibility(View.INVISIBLE);
            syncReceiptBtn.setBackgroundResource(R.drawable.tealbutton);
            syncReceiptBtn.setEnabled(true);
            syncReceiptBtn.setClickable(true);

            buttonEnableOrDisable(true);
        }
    }

    /**
     * Loads pending DEBIT_RECEIPT rows into name, amount and date1 maps from columns 1 to 3 by
     * position.
     */
    public ArrayList<HashMap<String, String>> getReceiptData() {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();

        String selectQuery = "SELECT * FROM DEBIT_RECEIPT where upload_status = 'pending' ";

        mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);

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
     * Row count of the same pending DEBIT_RECEIPT query that getReceiptData runs.
     */
    public int dbReceiptSyncCount() {

        String selectQuery = "SELECT * FROM DEBIT_RECEIPT where upload_status = 'pending' ";
        mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
        int count;
        Cursor cursor = mydb.rawQuery(selectQuery, null);

        count = cursor.getCount();
        cursor.close();
        mydb.close();

        return count;
    }

    /**
     * Loads the credentials from the first INFO row. With no row the fields stay empty strings and
     * requests go out with empty credentials. It runs only from onCreate, so an INFO change made
     * later is seen only by a new instance of this screen.
     */
    private void getUserDetails() {
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT username,password , accessTocken FROM INFO", null);
            if (allrows.moveToFirst()) {
                username = allrows.getString(0);
                password = allrows.getString(1);
                accessTocken = allrows.getString(2);
            }
            allrows.close();
            mydb.close();

        } catch (Exception err) {
            // Any failure, such as a missing INFO table, only shows a toast, and the credentials
            // keep their empty defaults.
            Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sets enabled and clickable together on five buttons: bill sync, refresh, bank list, receipt
     * and cheque receipt. recieptBtn, syncGpsBtn, partyBtn and productBtn are not touched. The
     * three sync handlers call it with false before they start and with true on every path that
     * finishes.
     */
    public void buttonEnableOrDisable(boolean isTrue) {

        if (isTrue) {
            syncBillBtn.setEnabled(true);
            syncBillBtn.setClickable(true);

            refreshBtn.setEnabled(true);
            refreshBtn.setClickable(true);

            refreshBankListBtn.setEnabled(true);
            refreshBankListBtn.setClickable(true);

            syncReceiptBtn.setEnabled(true);
            syncReceiptBtn.setClickable(true);

            syncChequeReceiveBtn.setEnabled(true);
            syncChequeReceiveBtn.setClickable(true);

        } else {
            syncBillBtn.setEnabled(false);
            syncBillBtn.setClickable(false);

            refreshBtn.setEnabled(false);
            refreshBtn.setClickable(false);

            refreshBankListBtn.setEnabled(false);
            refreshBankListBtn.setClickable(false);

            syncReceiptBtn.setEnabled(false);
            syncReceiptBtn.setClickable(false);

            syncChequeReceiveBtn.setEnabled(false);
            syncChequeReceiveBtn.setClickable(false);
        }
    }

    /*
    * logout function
    * **/

    public void signoutFun(View v) {
        // Asks before logging out. The positive slot is labelled No and only closes the dialog.
        // The negative slot is labelled Yes and calls logoutBtn.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SaveBillToServer.this);

        alertDialogBuilder.setMessage("Are you sure you want to logout ?");

        alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        alertDialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutBtn();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void logoutBtn() {
        try {

            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);

            // Removes every INFO row, the table getUserDetails reads the credentials from, so the
            // next screen that reads it finds no user.
            mydb.execSQL("DELETE FROM INFO");

            mydb.close();

        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
        }

        // The login screen is started whether or not the delete above succeeded.
        Intent i = new Intent(SaveBillToServer.this, ActvityLogin.class);
        startActivity(i);

        // Finishes the activity held in the static AppConstants.activity as well as this one, so
        // neither stays behind the login screen.
        AppConstants.activity.finish();

        SaveBillToServer.this.finish();
    }

}
