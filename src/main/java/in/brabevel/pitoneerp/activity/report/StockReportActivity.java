/*
 * Lists every product with its stock as returned by the server, fetched once when the screen
 * opens. onCreate loads the saved login from the local INFO table, binds the list adapter to
 * arrayList, then posts a request carrying only the user info. The response listener turns each
 * entry of values into a name and stock map and refreshes the list.
 */
package in.brabevel.pitoneerp.activity.report;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockReportActivity extends AppCompatActivity {

    SQLiteDatabase mydb;
    /**
     * Rows for the adapter, each mapping productName and itemStock to strings.
     */
    ArrayList arrayList = new ArrayList();
    Constants constants = new Constants();
    SimpleAdapter adapter;
    TextView productTxt, stockTxt;
    String username = "", password = "", accessTocken = "";
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_report);

        // Must run before getStockReport, which copies the credentials into the request.
        getUserDetails();

        listView = findViewById(R.id.listView);

        // The keys productName and itemStock pair with the two row text views by position and must
        // match the maps built in the response listener.
        adapter = new SimpleAdapter(StockReportActivity.this,arrayList
        ,R.layout.row_stock_report,new String[]{"productName","itemStock"},
                new int[]{R.id.productTxt,R.id.stockTxt});

        listView.setAdapter(adapter);

        getStockReport();
    }

    /**
     * Request body is modecode plus inputs.userinfo only; unlike the ledger report it sends no
     * filter, so the server decides which products come back.
     */
    public void getStockReport(){
        JSONObject json = new JSONObject();
        JSONObject jsonUserInfoData = new JSONObject();
        JSONObject jsonUserInfo = new JSONObject();

        try {
            json.put("modecode","100");

            jsonUserInfoData.put("username",username);
            jsonUserInfoData.put("password",password);
            jsonUserInfoData.put("accessTocken",accessTocken);

            jsonUserInfo.put("userinfo",jsonUserInfoData);
            json.put("inputs",jsonUserInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // A fresh queue per call, stopped in whichever callback fires first.
            final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            String url = constants.path + constants.GET_PRODUCTS_URL;

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    requestQueue.stop();
                    Utils.log(response.toString());
                    try {
                        // A response without errorcode adds nothing and shows nothing.
                        if (response.has("errorcode")) {
                            int errorCode = response.getInt("errorcode");
                            if (errorCode == 0) {
                                JSONArray jsonValues = response.getJSONArray("values");
                                for (int i = 0; i < jsonValues.length(); i++) {

                                    HashMap<String, String> product = new HashMap<String, String>();
                                    JSONObject jsonObj = jsonValues.getJSONObject(i);
                                    // fails on entries without a product code
                                    jsonObj.getString("PCode");
                                    String name = jsonObj.getString("PName");
                                    String stock = jsonObj.getString("Stock");

                                    product.put("productName",name);
                                    product.put("itemStock",stock);

                                    arrayList.add(product);
                                    // The adapter is notified after each added product, so the
                                    // list redraws once per entry.
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "No Products Found!", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // Products parsed before the failing entry stay in the list, since each
                        // was added and shown as it was read.
                        Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            };

            // Network or HTTP failure stops the queue and toasts Volley's message, leaving the
            // list as it was.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            };

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, url , json, listener, errorListener);

            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            Utils.log(e.getMessage().toString());
        }
    }

    /**
     * Same lookup as the ledger screen: the first INFO row goes into the three credential fields,
     * which keep their empty defaults if there is none.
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
