/*
 * Manages a working sales bill kept in the TEMP_SALES_BILL table, one row per item name, and reads
 * per-item price and unit values from the PRODUCTS table. The OrderListModel insertItem updates an
 * existing row or inserts a new one. The ConfirmInvoiceModel insertItem only changes qty and price
 * of a row that already exists, and the delete and clear methods remove rows. Each method opens
 * the database named by Constants.DBNAME through the Context it is given, not through the activity
 * it extends, and closes it on success; failures are logged or shown as a Toast and never thrown.
 */
package in.brabevel.pitoneerp.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import in.brabevel.pitoneerp.utils.constants.Constants;
import in.brabevel.pitoneerp.utils.models.ConfirmInvoiceModel;
import in.brabevel.pitoneerp.utils.models.OrderListModel;

public class TempDataManagerForSalesBill extends AppCompatActivity {

    /**
     * Reopened by each method; no method relies on a handle left from an earlier call.
     */
    SQLiteDatabase mydb;
    Constants constants = new Constants();

    public void insertItem(Context context, OrderListModel pack) {
        try {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            // The lookup decides between update and insert, so the item name acts as the row key;
            // String.valueOf turns every model value into text, so a null object is stored as the
            // text null.
            Cursor allrows = mydb.rawQuery("SELECT * FROM TEMP_SALES_BILL WHERE itemname = ? ", new String[]{String.valueOf(pack.getItemName())});
            if (allrows.moveToFirst()) {
                // Only qty, unit, price, unit_type and rate_type change; img, tax, itemcode and
                // qty_in_pack keep the values from the first insert, and every row with this item
                // name is updated.
                mydb.execSQL("UPDATE TEMP_SALES_BILL SET qty=?, unit = ?, price = ?, unit_type=?, rate_type =? WHERE itemname = ? ",
                        new Object[]{String.valueOf(pack.getQty()), String.valueOf(pack.getUnit()), String.valueOf(pack.getPrice()), String.valueOf(pack.getUnitType()), String.valueOf(pack.getRateType()), String.valueOf(pack.getItemName())});
                allrows.close();
                mydb.close();
                Log.d("db update", "working");
            } else {
                mydb.execSQL("INSERT INTO TEMP_SALES_BILL(itemname, price, qty, unit, img,tax,itemcode, qty_in_pack, unit_type, rate_type ) VALUES(?,?,?,?,?,?,?,?,?,?) ",
                        new Object[]{String.valueOf(pack.getItemName()), String.valueOf(pack.getPrice()), String.valueOf(pack.getQty()), String.valueOf(pack.getUnit()), String.valueOf(pack.getImage()), String.valueOf(pack.getTax()), String.valueOf(pack.getItemcode()), String.valueOf(pack.getQty_in_pack()), String.valueOf(pack.getUnitType()), String.valueOf(pack.getRateType())});
                allrows.close();
                mydb.close();
                Log.d("db insertion", "working");
            }
        } catch (Exception e) {
            Log.d("Selection error:", e.toString());
        }
    }

    public void insertItem(Context context, ConfirmInvoiceModel pack) {
        try {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT * FROM TEMP_SALES_BILL WHERE itemname = ? ", new String[]{String.valueOf(pack.getItemName())});
            // When no row has this item name nothing is written, so this overload cannot add
            // items.
            if (allrows.moveToFirst()) {
                mydb.execSQL("UPDATE TEMP_SALES_BILL SET qty=?, price = ? WHERE itemname = ? ",
                        new Object[]{String.valueOf(pack.getQty()), String.valueOf(pack.getPrice()), String.valueOf(pack.getItemName())});
                allrows.close();
                mydb.close();
                Log.d("db update", "working");
            }
        } catch (Exception e) {
            Log.d("Selection error:", e.toString());
        }
    }

    public void deleteItem(Context context, String itemName) {
        try {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            // Removes every row with this item name; a name with no row leaves the table
            // unchanged.
            mydb.execSQL("delete from TEMP_SALES_BILL where itemname = ?", new Object[]{itemName});
            Log.d("db deletion", "working");
            mydb.close();
        } catch (Exception e) {
            Toast.makeText(context, "Delete ERROR!", Toast.LENGTH_LONG).show();
        }
    }

    public void deleteTempData(Context context, String tableNo) {
        try {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            // Works on the TEMPLIST table by table number, not on TEMP_SALES_BILL.
            mydb.execSQL("DELETE FROM  TEMPLIST where tableno=?", new Object[]{tableNo});
            Log.d("db temp deletion", "working");
            mydb.close();
        } catch (Exception e) {
            Toast.makeText(context, "Delete ERROR!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * rateType names the PRODUCTS column to read; the result is that column in the first row
     * matching the item name, or 0.0 when no row matches or the query fails.
     */
    public double getUnitPrice(Context context, String itemName, String rateType) {
        double price = 0.0;
        try {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT " + rateType + "  FROM PRODUCTS WHERE itemname = ? ", new String[]{String.valueOf(itemName)});
            if (allrows.moveToFirst()) {
                price = allrows.getDouble(0);
            }
            allrows.close();
            mydb.close();
        } catch (Exception e) {
            Log.d("Selection error:", e.toString());
        }
        return price;
    }

    /**
     * Same lookup as getUnitPrice with unitType as the column, returning an empty string when
     * nothing is found.
     */
    public String getUnit(Context context, String unitType, String itemName) {
        String unit = "";
        try {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT " + unitType + "  FROM PRODUCTS WHERE itemname = ? ", new String[]{String.valueOf(itemName)});
            if (allrows.moveToFirst()) {
                unit = allrows.getString(0);
            }
            allrows.close();
            mydb.close();
        } catch (Exception e) {
            Log.d("Selection error:", e.toString());
        }
        return unit;
    }

    public void clearTemporarySalesBill(Context context) {
        Constants constants = new Constants();
        // party is reset before the delete runs, so it is cleared even when the delete fails; the
        // local constants and mydb shadow the fields.
        Constants.party="";
        SQLiteDatabase mydb;
        try {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            mydb.execSQL("DELETE FROM TEMP_SALES_BILL");
            mydb.close();
        } catch (Exception e) {
            Toast.makeText(context, "TABLE CREATE ERROR!", Toast.LENGTH_LONG).show();
        }
    }

}
