/*
 * Lets a salesperson review the lines staged in the local TEMP_SALES_BILL table, remove lines, and
 * commit them as a saved invoice. onCreate reads the user and the next invoice number, then fills
 * the list and the total text from the staging table; a long press deletes a line and reloads.
 * placeOrder opens a notes and remarks dialog whose Save calls saveBill, which runs updateBill
 * when Constants.oldInvNo is non-empty and insertBill otherwise. Both copy staged lines into
 * SAVED_BILL, write one MASTER_DETAILS row and clear the staging table, then either upload through
 * SaveInvoiceToServer with callBack or offer to print. State is shared through static Constants
 * fields such as party, invoice numbers and print data, and through the mydb field, which each
 * method opens and closes for itself.
 */
package in.brabevel.pitoneerp.activity.salesBill;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.printer.Balajiprinter.LaunchActivity;
import in.brabevel.pitoneerp.utils.JSQL;
import in.brabevel.pitoneerp.utils.ServerDbTransaction.CallBack;
import in.brabevel.pitoneerp.utils.ServerDbTransaction.SaveInvoiceToServer;
import in.brabevel.pitoneerp.utils.Utils;
import in.brabevel.pitoneerp.utils.adapter.CustomConfirmInvoiceListAdapter;
import in.brabevel.pitoneerp.utils.constants.AppConstants;
import in.brabevel.pitoneerp.utils.constants.Constants;
import in.brabevel.pitoneerp.utils.models.ConfirmInvoiceModel;
import in.brabevel.pitoneerp.utils.models.GSTPrintModel;
import in.brabevel.pitoneerp.utils.models.SaveBillDataModel;
import in.brabevel.pitoneerp.utils.models.database.MasterDetailsModel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityConfirmInvoice extends AppCompatActivity {

    /**
     * Shared handle that each method reassigns by opening the database and closes before it
     * returns normally; no method expects a connection left open by another.
     */
    SQLiteDatabase mydb;
    Button SaveInvoiceBtn;
    ListView lv;
    /**
     * Next invoice number: one above the largest saved inv_no, or the old number when editing. It
     * is written as inv_no on every SAVED_BILL row and as BillNo in MASTER_DETAILS.
     */
    int invNo = 0;
    Constants constants = new Constants();
    /**
     * Backs the adapter built in onCreate; getAllProducts clears and refills this same list so
     * that notifyDataSetChanged is enough to refresh the view.
     */
    ArrayList<ConfirmInvoiceModel> list = new ArrayList<>();
    /**
     * Staged lines that matched a PRODUCTS row, in staging order; a line's index plus one becomes
     * its serial_no in SAVED_BILL.
     */
    ArrayList<SaveBillDataModel> data = new ArrayList<>();
    /**
     * Static summary view showing item count and totals; getAllProducts and calc both write to it,
     * and it points at the view of the most recently created instance.
     */
    public static TextView txtTotal;
    String user = "";
    String EmpId = "";
    /**
     * Set to "0" by the save dialog and copied as a number into Constants.discounAmount.
     */
    String discountAmount = "";
    double longitudeTemp;
    double latitudeTemp = 0;
    CustomConfirmInvoiceListAdapter listAdapter;
    /**
     * One builder reused for the print prompt on both the offline save path and the online success
     * path.
     */
    AlertDialog.Builder builder1;
    ProgressBar loadingPbar;
    /**
     * Filled from the save dialog just before saveBill and stored on the MASTER_DETAILS row;
     * saveNotes has no initializer and stays null until Save is pressed.
     */
    String saveNotes, saveRemarkes = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the user and invoice number are loaded first, and txtTotal must be
        // found before getAllProducts because that method writes to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_invoice);
        actionBar();
        getUserDetailsAndInvNo();
        builder1 = new AlertDialog.Builder(this);
        loadingPbar = findViewById(R.id.progressBar1);
        txtTotal = findViewById(R.id.totaltxt);
        // Placeholder text, replaced by getAllProducts as soon as staged lines are read.
        txtTotal.setText("No. Of Items : 0\nTotal : 0.0");
        lv = findViewById(R.id.ColvO);
        // The list is filled before the adapter is created, so the first draw already shows every
        // staged line.
        getAllProducts();
        listAdapter = new CustomConfirmInvoiceListAdapter(this, R.layout.row_confirm_orderlist_items, list);
        lv.setAdapter(listAdapter);
        lv.setLongClickable(true);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {

                // The row's text view holds the item name, and that name is the only key used for
                // the delete.
                TextView masterid = arg1.findViewById(R.id.text);
                try {
                    mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
                    // Removes every staged row with this item name, so two lines sharing a name
                    // disappear together.
                    mydb.execSQL("DELETE FROM TEMP_SALES_BILL WHERE itemname=?", new Object[]{masterid.getText().toString()});
                    Toast.makeText(getApplicationContext(), "Product Removed!", Toast.LENGTH_LONG).show();
                    mydb.close();
                    // Reloading also handles the last removal: with an empty table, getAllProducts
                    // returns to ActivityInvoice and finishes this screen.
                    getAllProducts();
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "TABLE CREATE ERROR!", Toast.LENGTH_LONG).show();
                }

                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }

        });
    }


    /**
     * Rebuilds list and the total text from every staged row. Each line total is price times qty,
     * and tax is a percent of that. For example, price 50, qty 2 and tax "5" give a line total of
     * 100 and tax of 5, so a tax bill shows Amount 100.00, VAT 5.00 and Net 105.00. With no rows
     * it returns to ActivityInvoice and finishes.
     */
    public void getAllProducts() {

        list.clear();
        int itemCount = 0;
        double sum = 0; // total amount
        double taxAmount = 0;
        // Two-decimal formatting applies only to the tax-bill text; the plain branch prints the
        // raw double sum.
        DecimalFormat df = new DecimalFormat("0.00");
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT itemname,price,img,qty,tax  FROM TEMP_SALES_BILL", null);
            if (allrows.moveToFirst()) {
                do {
                    String item = allrows.getString(0);
                    double price = allrows.getDouble(1);
                    String img = allrows.getString(2);
                    String tax = allrows.getString(4);
                    double qty = allrows.getDouble(3);
                    sum = sum + (price * qty);
                    // The cast truncates the running count after each addition: qty 1.5 and then
                    // qty 2 give (int)1.5 = 1 and then (int)3.0 = 3.
                    itemCount = (int) (itemCount + qty);
                    // tax is stored as a percent string and parsed for each row; text that is not
                    // a number throws and lands in the catch below.
                    taxAmount += (price * qty * Double.parseDouble(tax) / 100);
                    list.add(new ConfirmInvoiceModel(item, String.valueOf(price), String.valueOf(qty), String.valueOf(price * qty), img, tax));
                } while (allrows.moveToNext());
                // A tax bill shows amount, tax and net on two lines; otherwise only the count and
                // the plain sum appear.
                if (Constants.isTaxBill) {
                    txtTotal.setText("No. Of Items : " + itemCount + "  Amount : Rs." + df.format(sum) + "\nVAT: Rs." + df.format(taxAmount) + "  Net: Rs." + df.format(sum + taxAmount));
                } else
                    txtTotal.setText("No. Of Items : " + itemCount + "\nTotal : " + sum);
            } else {
                txtTotal.setText("No. Of Items : 0\nTotal : 0.0");
                // With nothing staged there is nothing to confirm, so control goes back to invoice
                // entry.
                Intent i = new Intent(this, ActivityInvoice.class);
                startActivity(i);
                Toast.makeText(getApplicationContext(), "No Products Added To Sales Bill!", Toast.LENGTH_LONG).show();
                finish();
            }
            allrows.close();
            mydb.close();

        } catch (Exception e) {
            // Reports any failure, such as a tax value that will not parse, as a toast and leaves
            // the list as filled so far.
            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back starts a fresh ActivityInvoice and finishes this screen instead of popping the back
        // stack; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, ActivityInvoice.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void placeOrder(View v) {
        // The clicked button is kept so callBack.onStart can disable it during upload.
        SaveInvoiceBtn = (Button) v;

        // Only a non-discount bill shows the save dialog; when Constants.isDiscount is true this
        // method only stores the button.
        if (!Constants.isDiscount) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.alert_label_editor_order);
            dialog.setTitle("Data");
            Button saveBtn = dialog.findViewById(R.id.save_btn);
            Button cancelBtn = dialog.findViewById(R.id.cancel_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText notes_edt = dialog.findViewById(R.id.notesEdt);
                    EditText remarks_edt = dialog.findViewById(R.id.remarkEdt);
                    saveNotes = notes_edt.getText().toString();
                    saveRemarkes = remarks_edt.getText().toString();
                    // This path always saves with a zero discount.
                    discountAmount = "0";
                    Constants.discounAmount = Double.parseDouble(discountAmount);
                    // The notes, remarks and discount are all set before saveBill, because
                    // generateMasterDetailsAndCollection reads the notes and remarks.
                    saveBill();
                    dialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    public void printData() {
        // With printing enabled it opens the printer screen, tagging the caller as "ORDER";
        // otherwise it returns to invoice entry. Either way this screen finishes.
        if (AppConstants.enablePrint) {
            Intent i = new Intent(this, LaunchActivity.class);
            i.putExtra("IS_COME_PAGE", "ORDER");
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(this, ActivityInvoice.class);
            startActivity(i);
            finish();
        }
    }

    void saveBill() {

        // A non-empty Constants.oldInvNo means an existing invoice is being edited, so its number
        // and entry id are reused instead of taking a new number.
        if (!Constants.oldInvNo.equals(""))//if old bill
        {
            updateBill();
        } else {
            insertBill();

        }
    }

    /**
     * Reads the username and EmpId from the first INFO row, then sets invNo to max(inv_no) + 1
     * from SAVED_BILL; with a maximum of 41, the next invoice is 42.
     */
    void getUserDetailsAndInvNo() {
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT username , EmpId FROM INFO", null);
            if (allrows.moveToFirst()) {
                this.user = allrows.getString(0);
                EmpId = allrows.getString(1);
            }
            allrows.close();
            mydb.close();
        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT max(inv_no) FROM SAVED_BILL", null);
            // An aggregate without GROUP BY always returns one row, even for an empty table, so
            // this branch runs in that case too.
            if (allrows.moveToFirst()) {
                this.invNo = allrows.getInt(0)+1;
            } else {
                this.invNo = 1;
            }
            allrows.close();
            mydb.close();
        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
            // If the lookup fails, numbering falls back to 1.
            this.invNo = 1;
        }
        // Publishes the number and today's date, formatted day-month-year, through Constants for
        // other screens.
        Constants.newInvNo = String.valueOf(invNo);
        Constants.currentDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    public void actionBar() {

        // Replaces the title with a custom bar that shows Constants.party; it reads the party
        // here, before a save clears it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.confirm_invoice_actionbar, null);
        TextView txtParty = mCustomView.findViewById(R.id.txtParty);
        txtParty.setText(Constants.party);
        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * Rebuilds Constants.dataForPrinting from the staged lines sorted by item name. Column 4
     * (itemcode) is passed as the hsn argument. It must run before the staging table is cleared,
     * which is why both save paths call it first.
     */
    public void loadDataForPrinting() {
        try {
            Constants.dataForPrinting = new ArrayList<>();
            Constants.dataForPrinting.clear();
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            Cursor cursor = mydb.rawQuery("SELECT itemname,price,qty,tax,itemcode ,unit FROM TEMP_SALES_BILL ORDER BY itemname ASC", null);
            if (cursor.moveToFirst()) {
                do {
                    String itemName = cursor.getString(0);
                    String hsn = cursor.getString(4);
                    double qty = cursor.getDouble(2);
                    double rate = cursor.getDouble(1);
                    double tax = cursor.getDouble(3);
                    String unit = cursor.getString(5);
                    Constants.dataForPrinting.add(new GSTPrintModel(itemName, hsn, rate, qty, tax, unit));
                } while (cursor.moveToNext());
            } else
                Toast.makeText(getApplicationContext(), "No items in bill", Toast.LENGTH_LONG).show();
            cursor.close();
            mydb.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            Log.d("eeerrr", e.getMessage());
        }
    }

    private static void setViewAndChildrenEnabled(View view, boolean enabled) {
        // Sets the flag on this view and then recursively on every descendant, depth first, when
        // the view is a ViewGroup.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                setViewAndChildrenEnabled(child, enabled);
            }
        }
    }

    public void insertBill() {
        // Print data is captured from the staging table before that table is emptied further down.
        loadDataForPrinting();
        Double netTotal = 0.0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // The id is the local time to the second on the 24-hour clock, then "#", then the user
        // name.
        String local_app_user_entry_id = simpleDateFormat.format(new Date()) + "#" + user;

        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT itemname,price,qty, unit,tax,itemcode, unit_type FROM TEMP_SALES_BILL", null);

            if (allrows.moveToFirst()) {
                do {
                    // Stock, BaseCF and AddlnCF are never read; the query only checks that a
                    // product with this exact name exists, and staged lines without one are left
                    // out of the bill.
                    Cursor allrows2 = mydb.rawQuery("SELECT Stock ,BaseCF ,AddlnCF FROM PRODUCTS WHERE PName = ?", new String[]{String.valueOf(allrows.getString(0))});
                    SaveBillDataModel model;
                    if (allrows2.moveToFirst()) {
                        // The columns map in query order: name, price, qty, unit, tax, itemcode,
                        // then an empty string, then unit_type.
                        model = new SaveBillDataModel(allrows.getString(0), allrows.getString(1), allrows.getString(2), allrows.getString(3), allrows.getString(4), allrows.getString(5), "", allrows.getString(6));
                        data.add(model);
                    }
                    allrows2.close();
                } while (allrows.moveToNext());
            }
            allrows.close();
            mydb.close();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
        Log.d("TAG data", " 111 11 completed");
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            // Every row gets today's date at midnight in the form yyyy-MM-dd 00:00:00, while the
            // entry id keeps the exact time.
            String date1 = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
            for (int x = 0; x < data.size(); x++) {
                netTotal = netTotal + (Double.parseDouble(data.get(x).getPrice()) * Double.parseDouble(data.get(x).getQty()));
                // Values are bound in the same order as the column list; serial_no counts from 1
                // in the order the lines were read.
                mydb.execSQL("INSERT INTO SAVED_BILL(itemname , price , qty ,unit , party ,employee ,date1 , inv_no, serial_no, local_app_user_entry_id, tax, itemcode, unit_type ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ",
                        new Object[]{data.get(x).getItemName(), data.get(x).getPrice(), data.get(x).getQty(), data.get(x).getUnit(), Constants.party, user, date1, String.valueOf(invNo), String.valueOf(x + 1), local_app_user_entry_id, data.get(x).getTax(), data.get(x).getItemcode(), data.get(x).getUnitType()});
            }
            mydb.close();
            // The master row must be written before the staging table is cleared, because its net
            // amount is summed from TEMP_SALES_BILL and its party comes from Constants.party.
            generateMasterDetailsAndCollection(local_app_user_entry_id);
            Constants.last_bill_local_app_user_entry_id = local_app_user_entry_id;
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            // Clearing the staging table ends the bill; the next visit to this screen finds it
            // empty.
            mydb.execSQL("DELETE FROM TEMP_SALES_BILL");
            mydb.close();
            Toast.makeText(getApplicationContext(), "Invoice Saved!", Toast.LENGTH_LONG).show();
            // The party is kept for the print screen and then cleared for the next bill.
            Constants.partyForPrinting = Constants.party;
            Constants.party = "";
            if (Constants.isOnline) {
                // Online, navigation is left to callBack, which shows the progress bar on start
                // and moves on when the upload finishes.
                SaveInvoiceToServer.getInstance(getApplicationContext()).uploadNewBillsToServer(true, callBack);
            } else {
                loadingPbar.setVisibility(View.GONE);
                if (AppConstants.enablePrint) {

                    builder1.setMessage("Do you want print the bill?");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    printData();
                                }
                            });
                    builder1.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Intent i = new Intent(ActivityConfirmInvoice.this, ActivityInvoice.class);
                                    startActivity(i);
                                    finish();
                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else {
                    Intent i = new Intent(this, ActivityInvoice.class);
                    startActivity(i);
                    finish();
                }
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drives the screen during upload. onStart shows progress and disables the save button so it
     * cannot be pressed again, onSuccess offers printing, and onError goes back to invoice entry
     * without a message.
     */
    private final CallBack callBack = new CallBack() {
        @Override
        public void onStart() {
            loadingPbar.setVisibility(View.VISIBLE);
            SaveInvoiceBtn.setClickable(false);
            SaveInvoiceBtn.setEnabled(false);
        }

        @Override
        public void onSuccess(int errorCode, Object res) {
            loadingPbar.setVisibility(View.GONE);
            if (AppConstants.enablePrint) {
                // The result object is stored as the invoice number for printing, replacing the
                // locally computed one; this only happens when printing is enabled.
                Constants.newInvNo = (String) res;
                builder1.setMessage("Do you want print the bill?");
                builder1.setCancelable(true);
                builder1.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                printData();

                            }
                        });
                builder1.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent i = new Intent(ActivityConfirmInvoice.this, ActivityInvoice.class);
                                startActivity(i);
                                finish();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            } else {
                Intent i = new Intent(ActivityConfirmInvoice.this, ActivityInvoice.class);
                startActivity(i);
                finish();
            }
        }

        @Override
        public void onError(int errorCode, Object res) {
            loadingPbar.setVisibility(View.GONE);
            Intent i = new Intent(ActivityConfirmInvoice.this, ActivityInvoice.class);
            startActivity(i);
            finish();


        }
    };

    public void generateMasterDetailsAndCollection(String local_app_user_entry_id) {
        // Builds the MASTER_DETAILS row for a saved bill. The party name is uppercased both for
        // the ledger lookup and for storage, and the net amount is formatted to two decimals, so
        // 105 becomes "105.00".
        DecimalFormat df = new DecimalFormat("0.00");
        String billPartyName = Constants.party.toUpperCase();
        String delDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Returns "" when no PARTY row matches, and the row is still written with that empty
        // ledger code.
        String partyLedCode = getPartyLedCode(billPartyName);
        MasterDetailsModel modelMasterDetails = new MasterDetailsModel();
        modelMasterDetails.setBillNo("" + invNo);
        modelMasterDetails.setLocal_app_user_entry_id(local_app_user_entry_id);
        modelMasterDetails.setOrderDate(delDate);
        modelMasterDetails.setEmpId(EmpId);
        modelMasterDetails.setLedCode(partyLedCode);
        modelMasterDetails.setNotes(saveNotes);
        modelMasterDetails.setRemarks(saveRemarkes);
        modelMasterDetails.setPartyName(billPartyName);
        modelMasterDetails.setNetAmount("" + df.format(getTotalNetAmount()));
        JSQL jsql = new JSQL(getApplicationContext());
        // Deleting by entry id before inserting means a repeat save under the same id, as
        // updateBill does, replaces the row instead of adding a second one.
        jsql.delete("MASTER_DETAILS", "local_app_user_entry_id = '" + local_app_user_entry_id + "'");
        jsql.insert("MASTER_DETAILS", modelMasterDetails);

    }

    private String getPartyLedCode(String partyName) {
        // Exact match on PARTY.name; returns "" and asks the user to select a party when nothing
        // matches or the lookup fails.
        String ledCode = "";
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT code, name  FROM PARTY WHERE name = ?", new String[]{String.valueOf(partyName)});
            if (allrows.moveToFirst()) {
                ledCode = allrows.getString(0);
            } else {
                Toast.makeText(getApplicationContext(), "Please select party!", Toast.LENGTH_SHORT).show();
            }
            allrows.close();
            mydb.close();
        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
        return ledCode;
    }

    private double toDouble(String text) {
        // Returns 0 and shows the parse error when the text is not a number.
        double value = 0;
        try {
            value = Double.parseDouble(text);
        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
        }
        return value;
    }

    public void calc(Context c) {
        // Recomputes the summary in SQL, using the given Context to open the database. For lines
        // (qty 2, price 50, tax 5) and (qty 1, price 20, tax 0), it shows count 3.0, amount
        // 120.00, tax 5.00 and net 125.00. The count prints as a double, unlike the whole-number
        // count from getAllProducts.
        DecimalFormat df = new DecimalFormat("0.00");
        double count;
        double sum;
        if (Constants.isTaxBill) {
            try {
                mydb = c.openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
                Cursor allrows = mydb.rawQuery("SELECT sum(qty), sum(qty*price), sum((qty*price)*tax/100) FROM TEMP_SALES_BILL", null);
                if (allrows.moveToFirst()) {
                    count = allrows.getDouble(0);
                    sum = allrows.getDouble(1);
                    double tax = allrows.getDouble(2);
                    txtTotal.setText("No. Of Items : " + count + "  Amount : Rs." + df.format(sum) + "\nVAT: Rs." + df.format(tax) + "  Net: Rs." + df.format(sum + tax));
                } else
                    txtTotal.setText("No. Of Items : 0\nTotal : 0.0 VAT: Rs.0");
                allrows.close();
                mydb.close();
            } catch (Exception e) {
                // Errors are only logged, so the previous text stays on screen.
                Log.d("CALC ERRR", e.getMessage());
            }
        } else {
            try {
                mydb = c.openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
                Cursor allrows = mydb.rawQuery("SELECT sum(qty), sum(qty*price) FROM TEMP_SALES_BILL", null);
                if (allrows.moveToFirst()) {
                    count = allrows.getDouble(0);
                    sum = allrows.getDouble(1);
                    txtTotal.setText("No. Of Items : " + count + "\nTotal : " + df.format(sum));
                } else
                    txtTotal.setText("No. Of Items : 0\nTotal : 0.0");
                allrows.close();
                mydb.close();
            } catch (Exception e) {
                Log.d("CALC ERRR", e.getMessage());
            }
        }
    }

    private double getTotalNetAmount() {
        // Net amount of the staged lines: the sum plus the percent tax for tax bills, otherwise
        // the plain sum. It returns 0 on error, and it must run before the staging table is
        // cleared.
        double count;
        double sum;
        double netAmount = 0;
        DecimalFormat df = new DecimalFormat("0.00");
        if (Constants.isTaxBill) {
            try {
                mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
                Cursor allrows = mydb.rawQuery("SELECT sum(qty), sum(qty*price), sum((qty*price)*tax/100) FROM TEMP_SALES_BILL", null);
                if (allrows.moveToFirst()) {
                    count = allrows.getDouble(0);
                    sum = allrows.getDouble(1);
                    double tax = allrows.getDouble(2);
                    netAmount = sum + tax;
                } else
                    netAmount = 0;
                allrows.close();
                mydb.close();
            } catch (Exception e) {
                Log.d("CALC ERRR", e.getMessage());
            }
        } else {
            try {
                mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
                Cursor allrows = mydb.rawQuery("SELECT sum(qty), sum(qty*price) FROM TEMP_SALES_BILL", null);
                if (allrows.moveToFirst()) {
                    count = allrows.getDouble(0);
                    sum = allrows.getDouble(1);
                    netAmount = sum;
                } else
                    netAmount = 0;
                allrows.close();
                mydb.close();
            } catch (Exception e) {
                Log.d("CALC ERRR", e.getMessage());
            }
        }
        return netAmount;

    }

    // Balance
    double getBalance() {
        // Balance column of the PARTY row whose name equals Constants.party; 0 when no row matches
        // or the query fails.
        double balance = 0;
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT balance FROM PARTY WHERE name=? ", new String[]{String.valueOf(Constants.party)});
            if (allrows.moveToFirst()) {
                balance = allrows.getDouble(0);
            }
            allrows.close();
            mydb.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
        return balance;
    }

    private void updateBill() {
        // Rewrites an existing invoice: reuses its number and entry id, deletes its old SAVED_BILL
        // rows, reinserts the staged lines and replaces its master row.
        loadDataForPrinting();
        Double netTotal = 0.0;
        String local_app_user_entry_id = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        // Constants.oldInvNo must hold an integer; this parse sits outside every try block.
        invNo = Integer.parseInt(Constants.oldInvNo);
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            // Finds the entry id of the existing invoice; if none is found the id stays "" and the
            // save still goes ahead.
            Cursor allrows = mydb.rawQuery("SELECT local_app_user_entry_id FROM MASTER_DETAILS WHERE BillNo = '" + Constants.oldInvNo + "' ", null);
            if (allrows.moveToFirst()) {
                local_app_user_entry_id = allrows.getString(0);
            } else {
                Utils.toast(getApplicationContext(), "Error In Master Info!");
            }
            allrows.close();
            mydb.close();
        } catch (Exception e) {
            Utils.toast(getApplicationContext(), e.getMessage().toString());
        }
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            // Old lines are removed first so the reinserted lines do not duplicate them and serial
            // numbers restart at 1.
            mydb.execSQL("DELETE FROM SAVED_BILL WHERE inv_no = '" + Constants.oldInvNo + "' ");
            mydb.close();
        } catch (Exception e) {
            Utils.toast(getApplicationContext(), e.getMessage().toString());
        }
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT itemname,price,qty, unit,tax,itemcode, unit_type FROM TEMP_SALES_BILL", null);

            if (allrows.moveToFirst()) {
                do {
                    Cursor allrows2 = mydb.rawQuery("SELECT Stock ,BaseCF ,AddlnCF FROM PRODUCTS WHERE PName = ?", new String[]{String.valueOf(allrows.getString(0))});
                    SaveBillDataModel model;
                    if (allrows2.moveToFirst()) {
                        model = new SaveBillDataModel(allrows.getString(0), allrows.getString(1), allrows.getString(2), allrows.getString(3), allrows.getString(4), allrows.getString(5), "", allrows.getString(6));
                        data.add(model);
                    }
                    allrows2.close();
                } while (allrows.moveToNext());
            }
            allrows.close();
            mydb.close();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
        Log.d("TAG data", " 111 11 completed");
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            String date1 = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
            for (int x = 0; x < data.size(); x++) {
                netTotal = netTotal + (Double.parseDouble(data.get(x).getPrice()) * Double.parseDouble(data.get(x).getQty()));
                mydb.execSQL("INSERT INTO SAVED_BILL(itemname , price , qty ,unit , party ,employee ,date1 , inv_no, serial_no, local_app_user_entry_id, tax, itemcode, unit_type ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ",
                        new Object[]{data.get(x).getItemName(), data.get(x).getPrice(), data.get(x).getQty(), data.get(x).getUnit(), Constants.party, user, date1, String.valueOf(invNo), String.valueOf(x + 1), local_app_user_entry_id, data.get(x).getTax(), data.get(x).getItemcode(), data.get(x).getUnitType()});
            }

            mydb.close();
            // Because the entry id is reused, generateMasterDetailsAndCollection deletes and
            // rewrites the existing master row.
            generateMasterDetailsAndCollection(local_app_user_entry_id);
            Constants.last_bill_local_app_user_entry_id = local_app_user_entry_id;
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            mydb.execSQL("DELETE FROM TEMP_SALES_BILL");
            mydb.close();
            Toast.makeText(getApplicationContext(), "Invoice Saved!", Toast.LENGTH_LONG).show();
            Constants.partyForPrinting = Constants.party;
            Constants.party = "";
            // Clearing the old number makes the next save create a new invoice.
            Constants.oldInvNo = "";
            if (Constants.isOnline) {
                // As with a new bill, online saves are uploaded and callBack decides where to go
                // next.
                SaveInvoiceToServer.getInstance(getApplicationContext()).uploadNewBillsToServer(true, callBack);
            } else {
                loadingPbar.setVisibility(View.GONE);

                if (AppConstants.enablePrint) {
                    builder1.setMessage("Do you want print the bill?");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    printData();

                                }
                            });
                    builder1.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Intent i = new Intent(ActivityConfirmInvoice.this, ActivityInvoice.class);
                                    startActivity(i);
                                    finish();
                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else {
                    Intent i = new Intent(this, ActivityInvoice.class);
                    startActivity(i);
                    finish();
                }
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }
}
