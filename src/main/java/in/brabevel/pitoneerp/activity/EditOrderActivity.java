/*
 * Reads the pending SAVED_BILL rows, one entry per bill, into three lists that share an index: the
 * list labels, the bill numbers and the parties. A click uses its position to look up the number
 * and party and hands them to loadBill. loadBill copies that bill's lines into the temporary bill
 * and sets the shared globals before the invoice screen opens.
 */
package in.brabevel.pitoneerp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.activity.salesBill.ActivityInvoice;
import in.brabevel.pitoneerp.utils.TempDataManagerForSalesBill;
import in.brabevel.pitoneerp.utils.constants.Constants;
import in.brabevel.pitoneerp.utils.models.OrderListModel;

import java.util.ArrayList;

/**
 * Lists the saved bills still pending upload. Choosing one puts its lines back into
 * TEMP_SALES_BILL, its party into Constants.party and its number into Constants.oldInvNo, and
 * opens the invoice screen, so that saving replaces that bill (ActivityConfirmInvoice.updateBill).
 */
public class EditOrderActivity extends AppCompatActivity {

    SQLiteDatabase mydb;
    Constants constants = new Constants();
    /**
     * Filled in step with the labels in onCreate, so a row's position is also its index here and
     * in billParties.
     */
    ArrayList<String> billNumbers = new ArrayList<>();
    ArrayList<String> billParties = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);

        ArrayList<String> rows = new ArrayList<>();
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            // GROUP BY inv_no folds a bill's lines into one row: count(*) is its line count, and
            // party comes from one of the grouped rows.
            Cursor cursor = mydb.rawQuery("SELECT inv_no, party, count(*) FROM SAVED_BILL WHERE upload_status = 'pending' GROUP BY inv_no ORDER BY inv_no", null);
            while (cursor.moveToNext()) {
                billNumbers.add(cursor.getString(0));
                billParties.add(cursor.getString(1));
                // A bill 17 with party P and three lines reads "Bill 17 : P (3 items)".
                rows.add("Bill " + cursor.getString(0) + " : " + cursor.getString(1) + " (" + cursor.getInt(2) + " items)");
            }
            cursor.close();
            mydb.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Also reached when the database could not be opened or queried before any row was read.
        if (rows.isEmpty()) {
            Toast.makeText(getApplicationContext(), "No Saved Bill Found", Toast.LENGTH_LONG).show();
        }

        ListView list = findViewById(R.id.savedBillList);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.party_list_row, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadBill(billNumbers.get(position), billParties.get(position));
            }
        });
    }

    /**
     * Replaces the bill in progress with the saved bill's lines, each with its product image.
     */
    void loadBill(String invNo, String party) {
        TempDataManagerForSalesBill tempDataManager = new TempDataManagerForSalesBill();
        // The bill in progress is cleared before the saved bill is read, so if the query then
        // fails the temporary bill is left empty rather than mixed.
        tempDataManager.clearTemporarySalesBill(getApplicationContext());
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            // The LEFT JOIN keeps lines whose name matches no product, giving them a null image.
            // serial_no restores the saved line order, and the bill number is bound as a
            // parameter.
            Cursor cursor = mydb.rawQuery("SELECT s.qty, s.itemname, s.itemcode, s.price, p.img, s.unit, s.unit_type, s.tax, s.qty_in_pack, s.rate_type FROM SAVED_BILL s LEFT JOIN PRODUCTS p ON p.PName = s.itemname WHERE s.inv_no = ? ORDER BY s.serial_no", new String[]{invNo});
            ArrayList<OrderListModel> lines = new ArrayList<>();
            while (cursor.moveToNext()) {
                // The column order here follows the OrderListModel constructor; only the quantity
                // is read as a number.
                lines.add(new OrderListModel(cursor.getDouble(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9)));
            }
            cursor.close();
            mydb.close();
            for (OrderListModel line : lines) {
                tempDataManager.insertItem(getApplicationContext(), line);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            // Returning here leaves Constants.party and Constants.oldInvNo unchanged and stays on
            // this list.
            return;
        }
        Constants.party = party;
        Constants.oldInvNo = invNo;
        startActivity(new Intent(this, ActivityInvoice.class));
        // Finishing removes this list from the back stack, so Back from the invoice screen does
        // not return to it.
        finish();
    }
}
