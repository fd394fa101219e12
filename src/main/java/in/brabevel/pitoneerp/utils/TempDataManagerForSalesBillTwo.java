/*
 * Works on the same working sales bill as TempDataManagerForSalesBill, the TEMP_SALES_BILL table
 * keyed by item name, but for OrderListModelTwo items. Rows written here carry no qty_in_pack or
 * rate_type, and PRODUCTS lookups match the PName column rather than itemname. getUnitPrice also
 * differs: it reads two caller-named columns and returns their product. Each method opens the
 * database named by Constants.DBNAME through the given Context and closes it on success; failures
 * go to the log or a Toast instead of being thrown.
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
import in.brabevel.pitoneerp.utils.models.OrderListModelTwo;

public class TempDataManagerForSalesBillTwo extends AppCompatActivity {

    SQLiteDatabase mydb;
    Constants constants = new Constants();

    public void insertItem(Context context, OrderListModelTwo pack) {
        try {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            // A row with this item name means update and no row means insert, so the name acts as
            // the row key.
            Cursor allrows = mydb.rawQuery("SELECT * FROM TEMP_SALES_BILL WHERE itemname = ? ", new String[]{String.valueOf(pack.getItemName())});
            if (allrows.moveToFirst()) {
                // Only qty, unit, price and unit_type change; img, tax and itemcode keep their
                // first values.
                mydb.execSQL("UPDATE TEMP_SALES_BILL SET qty=?, unit = ?, price = ?, unit_type=? WHERE itemname = ? ",
                        new Object[]{String.valueOf(pack.getQty()), String.valueOf(pack.getUnit()), String.valueOf(pack.getPrice()), String.valueOf(pack.getUnitType()), String.valueOf(pack.getItemName())});
                allrows.close();
                mydb.close();
                Log.d("db update", "working");
            } else {
                // qty_in_pack and rate_type are not in the column list, so new rows get whatever
                // defaults the table defines for them.
                mydb.execSQL("INSERT INTO TEMP_SALES_BILL(itemname, price, qty, unit, img,tax,itemcode, unit_type ) VALUES(?,?,?,?,?,?,?,? ) ",
                        new Object[]{String.valueOf(pack.getItemName()), String.valueOf(pack.getPrice()), String.valueOf(pack.getQty()), String.valueOf(pack.getUnit()), String.valueOf(pack.getImage()), String.valueOf(pack.getTax()), String.valueOf(pack.getItemcode()), String.valueOf(pack.getUnitType())});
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
            // Without an existing row for this item name nothing is written.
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
            // Deletes from TEMPLIST by table number, not from TEMP_SALES_BILL.
            mydb.execSQL("DELETE FROM  TEMPLIST where tableno=?", new Object[]{tableNo});
            Log.d("db temp deletion", "working");
            mydb.close();
        } catch (Exception e) {
            Toast.makeText(context, "Delete ERROR!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * rateType and itemPrice each name a PRODUCTS column, and the two values from the first
     * matching row are multiplied, e.g. 40.0 and 2.5 give 100.0.
     */
    public double getUnitPrice(Context context, String itemName, String rateType, String itemPrice) {
        double price = 0.0;
        double cfRate = 0.0;
        try {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT " + rateType + " , " + itemPrice + "  FROM PRODUCTS WHERE PName = ? ", new String[]{String.valueOf(itemName)});
            if (allrows.moveToFirst()) {
                price = allrows.getDouble(0);
                cfRate = allrows.getDouble(1);
            }
            allrows.close();
            mydb.close();
        } catch (Exception e) {
            Log.d("Selection error:", e.toString());
        }
        // Both factors stay 0.0 when no row matches or the query fails, so the result is then 0.0.
        return price * cfRate;
    }

    public String getUnit(Context context, String unitType, String itemName) {
        String unit = "";
        try {
            mydb = context.openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            // Returns the unitType column of the first row whose PName matches, or an empty string
            // when none does.
            Cursor allrows = mydb.rawQuery("SELECT " + unitType + "  FROM PRODUCTS WHERE PName = ? ", new String[]{String.valueOf(itemName)});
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
        // party is cleared before the delete, so it is reset even if the delete fails.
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
