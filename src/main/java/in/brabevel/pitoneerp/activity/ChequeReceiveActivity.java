/*
 * Records a cheque receipt from a party into the local SQLite DEBIT table, then hands it to
 * printing or to server sync. The user picks a party and a bank from filterable dialogs fed by the
 * PARTY and BANK_LIST tables, and types an amount, a cheque number and a remark. saveData
 * validates these and asks for confirmation before saveDebitData writes the row. Each database
 * helper opens the shared mydb handle and closes it again, so the helpers can run in any order.
 * After a save, the receipt details go into the Constants object for the printer screen. When
 * online, the receipt is synced and the print prompt comes from the sync callback; when offline,
 * the prompt appears at once.
 */
package in.brabevel.pitoneerp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.printer.Balajiprinter.LaunchActivity;
import in.brabevel.pitoneerp.utils.ServerDbTransaction.CallBack;
import in.brabevel.pitoneerp.utils.ServerDbTransaction.SaveRecieptToServer;
import in.brabevel.pitoneerp.utils.constants.AppConstants;
import in.brabevel.pitoneerp.utils.constants.Constants;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Party and bank choices belong to this activity instance, so a screen opened anew starts with
 * none. Name fields are cleared after a save, code fields are not.
 */
public class ChequeReceiveActivity extends AppCompatActivity {
    private Button partySelectBtn;
    TextView balanceTxt;
    private Button bankSelectBtn;
    EditText amountEdt;
    EditText chequeNoEdt;
    EditText remarkEdt;

    /**
     * Shared handle. Each database helper opens it afresh and closes it before returning on
     * success, so it is not held open between calls.
     */
    SQLiteDatabase mydb;
    ArrayAdapter partyAdapter;
    ArrayAdapter bankAdapter;
    /**
     * Points at the filter box of whichever dialog was opened last, because both selectParty and
     * selectBank assign it and their watchers read from it.
     */
    EditText textSearch;
    String username = "";
    String password = "";
    String accessTocken = "";
    Constants constants = new Constants();
    /**
     * The names come from the dialog picks. The codes are filled from the tables only at save
     * time, by getLedCodeParty and getLedCodeBank.
     */
    String ledCodeParty = "", partyName = "", bankName = "", ledCodeBank = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cheque_receive);

        partySelectBtn = findViewById(R.id.partyBtn);
        balanceTxt = findViewById(R.id.balanceTxt);

        bankSelectBtn = findViewById(R.id.bankNameBtn);
        amountEdt = findViewById(R.id.amountEdt);
        chequeNoEdt = findViewById(R.id.chequeNoEdt);
        remarkEdt = findViewById(R.id.remarkEdt);
    }

    /**
     * Loads every PARTY name into a list, shows it in a dialog with a search box, and on a tap
     * stores the name, updates the button label and shows that party's balance.
     */
    public void selectParty(View v) {
        List<String> partyList = new ArrayList();
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);

            Cursor allrows = mydb.rawQuery("SELECT name  FROM PARTY", null);

            if (allrows.moveToFirst()) {
                do {
                    partyList.add(allrows.getString(0));
                } while (allrows.moveToNext());
            }

            allrows.close();
            mydb.close();

        } catch (Exception err) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }

        // This array is used only to test whether any party was found.
        final CharSequence[] party = partyList.toArray(new String[partyList.size()]);

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(R.layout.party_dialog, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle("Select Party");
        // An empty table or a failed query leaves the list empty, so the method returns with a
        // toast and the built dialog is never shown.
        if (party.length < 1) {
            Toast.makeText(getApplicationContext(), "No Party Found!!", Toast.LENGTH_LONG).show();
            return;
        }
        ListView lv = convertView.findViewById(R.id.dialogPartyList);
        partyAdapter = new ArrayAdapter(this, R.layout.party_list_row, partyList);
        lv.setAdapter(partyAdapter);
        textSearch = convertView.findViewById(R.id.dialogPartyFilterText);
        textSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters the adapter on every keystroke with the whole current text, so
                // deleting characters widens the list again.
                partyAdapter.getFilter().filter(textSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final AlertDialog ad = alertDialog.show();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // getItemAtPosition reads from the filtered adapter, so the tapped position
                // matches the narrowed list on screen and not the full party list.
                String selectedText = (String) adapter.getItemAtPosition(position);
                partySelectBtn.setText(selectedText);
                partyName = selectedText;
                // Fills balanceTxt for the chosen party right away. The double that getBalance
                // returns is not used here.
                getBalance();
                ad.dismiss();

            }
        });
    }

    /**
     * Reads the balance column of the first PARTY row named partyName. The stored text goes into
     * balanceTxt and the same value comes back as a double. If no row matches, the label keeps its
     * previous text and 0.00 is returned. On a query error, a toast appears and 0.00 is also
     * returned.
     */
    double getBalance() {
        double balance = 0.00;
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);

            Cursor allrows = mydb.rawQuery("SELECT balance FROM PARTY WHERE name=? ", new String[]{partyName});

            if (allrows.moveToFirst()) {
                balanceTxt.setText("Balance: " + allrows.getString(0));
                balance = allrows.getDouble(0);
            }

            allrows.close();
            mydb.close();

        } catch (Exception err) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
        return balance;
    }

    /**
     * Works like selectParty over BANK_LIST.ledName, using the same dialog layout. A pick only
     * stores bankName and relabels the button; no balance is looked up.
     */
    public void selectBank(View view) {
        List<String> bankList = new ArrayList();
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);

            Cursor allrows = mydb.rawQuery("SELECT ledName  FROM BANK_LIST", null);

            if (allrows.moveToFirst()) {
                do {
                    bankList.add(allrows.getString(0));
                } while (allrows.moveToNext());
            }

            allrows.close();
            mydb.close();

        } catch (Exception err) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }

        final CharSequence[] bank = bankList.toArray(new String[bankList.size()]);

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(R.layout.party_dialog, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle("Select Bank");
        if (bank.length < 1) {
            Toast.makeText(getApplicationContext(), "No Bank Found!!", Toast.LENGTH_LONG).show();
            return;
        }
        ListView lv = convertView.findViewById(R.id.dialogPartyList);
        bankAdapter = new ArrayAdapter(this, R.layout.party_list_row, bankList);
        lv.setAdapter(bankAdapter);
        textSearch = convertView.findViewById(R.id.dialogPartyFilterText);
        textSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                bankAdapter.getFilter().filter(textSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final AlertDialog ad = alertDialog.show();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                String selectedText = (String) adapter.getItemAtPosition(position);
                bankSelectBtn.setText(selectedText);
                bankName = selectedText;
                ad.dismiss();
            }
        });
    }

    /**
     * Runs the checks in a fixed order: amount, then party, then bank, then cheque number. The
     * first failure shows a toast and stops. Only the amount and cheque fields take focus. Nothing
     * is saved until the user confirms in the dialog.
     */
    public void saveData(View view) {

        final String recievedAmount = amountEdt.getText().toString();
        final String chequeNumber = chequeNoEdt.getText().toString();
        String remarks = remarkEdt.getText().toString();

        if (recievedAmount.equals(null) || recievedAmount.equals("")) {
            Toast.makeText(getApplicationContext(), "Please Enter Amount!", Toast.LENGTH_LONG).show();
            amountEdt.requestFocus();
            return;
        }

        if (partyName.equals("")) {
            Toast.makeText(getApplicationContext(), "Please Select Party!", Toast.LENGTH_LONG).show();
            return;
        }

        if (bankName.equals("")) {
            Toast.makeText(getApplicationContext(), "Please Select Bank Name!", Toast.LENGTH_LONG).show();
            return;
        }

        if (chequeNumber == null || chequeNumber.equals(null) || chequeNumber.equals("")) {
            Toast.makeText(getApplicationContext(), "Please Enter Cheque no.!", Toast.LENGTH_LONG).show();
            chequeNoEdt.requestFocus();
            return;
        }


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure you want to Save ?");
        alertDialogBuilder.setPositiveButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

                /*Current date and time*/
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                // The entry id is built when the user confirms, not when saveData started. It
                // takes the form of a day-month-year timestamp to the second, then "#", then
                // username.
                String local_app_user_entry_id = dateFormat.format(new Date()) + "#" + username;
                saveDebitData(local_app_user_entry_id);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Writes one DEBIT row for the current form and selections. It then copies receipt details
     * into constants, resets the form and either starts a server sync or offers printing. The form
     * is read again here rather than passed from saveData, so the values are those present when
     * the user confirmed.
     */
    public void saveDebitData(final String local_app_user_entry_id) {
        // Taken before the insert as one more than the largest stored VoucherNo. This call also
        // sets constants.reciptNo as a side effect.
        final int voucher = getInvNo();
        final String recievedAmount = amountEdt.getText().toString();
        final String chequeNumber = chequeNoEdt.getText().toString();
        final String remarks = remarkEdt.getText().toString();
        // The ledger codes must be looked up before the insert, which reads the code fields they
        // fill.
        getLedCodeParty();
        getLedCodeBank();




        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);

            // The row's date is stored year-first, which differs from the day-first timestamp
            // inside the entry id.
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date1 = dateFormat1.format(new Date());


            // The amount goes in as the typed text, and transaction_type is always the literal
            // 'transactionType'. If no matching row was found, the code fields still hold their
            // earlier values.
            mydb.execSQL("INSERT INTO DEBIT (name, amount, date1, transaction_type,cheque_no,Remarks, local_app_user_entry_id , partyLedCode , BankLedCode ,VoucherNo) VALUES(?, ?, ?,'transactionType',?,?, ? ,? , ? , ?)",
                    new Object[]{partyName, recievedAmount, date1, chequeNumber, remarks, local_app_user_entry_id, ledCodeParty, ledCodeBank, String.valueOf(voucher)});
            mydb.close();
            Toast.makeText(getApplicationContext(), "Debit Amount Added!", Toast.LENGTH_LONG).show();
            double recAmountdbl = 0;
            try {
                // Only the printed amount depends on this parse. Text that cannot be parsed is
                // ignored and leaves 0, so it prints as 0.00.
                recAmountdbl = Double.parseDouble(recievedAmount);
            } catch (Exception e) {

            }

            // Pads to two decimals for the receipt: "1500" becomes "1500.00" and "12.5" becomes
            // "12.50".
            DecimalFormat df = new DecimalFormat("0.00");

            constants.receiptAmount = df.format(recAmountdbl);
            constants.partyForPrinting = partyName;
            constants.receiptCheqeCash = "CHEQUE";
            constants.last_bill_local_app_user_entry_id = local_app_user_entry_id;

            // The form is cleared only after the insert succeeded. If the insert throws, the catch
            // shows the message and the user's input stays in place.
            amountEdt.setText("");
            chequeNoEdt.setText("");
            remarkEdt.setText("");
            partySelectBtn.setText("Select Party");
            bankSelectBtn.setText("Select Bank");
            partyName = "";

            bankName = "";

            balanceTxt.setText("Balance: Rs.0.0");

            // When online, printing is offered only from callBack.onSuccess, so that the server's
            // receipt number can replace the local one first.
            if (constants.isOnline) {

                SaveRecieptToServer.getInstance(getApplicationContext()).syncDebitReciept(true, callBack);

            } else {
                // Offline receipts keep the local voucher number that getInvNo put in
                // constants.reciptNo.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage("Do you want print the bill?");
                alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        printData();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Receives the result of syncDebitReciept. Only onSuccess reacts, and it does so only when
     * printing is enabled.
     */
    private final CallBack callBack = new CallBack() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(int errorCode, Object res) {
            if (AppConstants.enablePrint) {
                // Replaces the local voucher number set by getInvNo with the server result. The
                // cast requires res to be a String.
                constants.reciptNo = (String) res;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChequeReceiveActivity.this);
                alertDialogBuilder.setMessage("Do you want print the bill?");
                alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        printData();

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }


        }

        // A failed sync shows no prompt and no message, so the user is not offered printing.
        @Override
        public void onError(int errorCode, Object res) {

        }
    };

    /**
     * Copies the code of the first PARTY row named partyName into ledCodeParty. If nothing
     * matches, the previous value stays and a toast appears. The caller still goes on to insert
     * with that value.
     */
    private void getLedCodeParty() {
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);

            Cursor allrows = mydb.rawQuery("SELECT code, name  FROM PARTY WHERE name = ?", new String[]{partyName});

            if (allrows.moveToFirst()) {
                ledCodeParty = allrows.getString(0);
            } else {
                Toast.makeText(getApplicationContext(), "Please select party!", Toast.LENGTH_SHORT).show();
            }

            allrows.close();
            mydb.close();

        } catch (Exception err) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works the same way as getLedCodeParty, reading LedCode from BANK_LIST by ledName into
     * ledCodeBank.
     */
    private void getLedCodeBank() {
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);

            Cursor allrows = mydb.rawQuery("SELECT LedCode, ledName  FROM BANK_LIST WHERE ledName = ?", new String[]{bankName});

            if (allrows.moveToFirst()) {
                ledCodeBank = allrows.getString(0);
            } else {
                Toast.makeText(getApplicationContext(), "Please select bank!", Toast.LENGTH_SHORT).show();
            }

            allrows.close();
            mydb.close();

        } catch (Exception err) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }


    private int getInvNo() {
        int invNo = 1;
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);

            Cursor allrows = mydb.rawQuery("SELECT MAX(VoucherNo) FROM DEBIT ", null);

            if (allrows.moveToFirst()) {
                // MAX over an empty table returns NULL, which getInt reads as 0, so the first
                // voucher is 1. If 41 is the largest stored, the result is 42.
                invNo = allrows.getInt(0) + 1;
            }

            allrows.close();
            mydb.close();

        } catch (Exception err) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
            // A query error also falls back to voucher 1, which can repeat an existing number.
            invNo = 1;
        }
        constants.reciptNo = invNo + "";
        return invNo;
    }

    /**
     * Does nothing when printing is disabled. Otherwise it opens the printer screen in receipt
     * mode and closes this activity, so going back from printing does not return here.
     */
    public void printData() {
        if (AppConstants.enablePrint) {
            Intent i = new Intent(ChequeReceiveActivity.this, LaunchActivity.class);
            i.putExtra("IS_COME_PAGE", "RECEIPT");
            startActivity(i);
            finish();
        }
    }
}
