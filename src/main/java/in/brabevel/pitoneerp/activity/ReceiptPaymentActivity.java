/*
 * Records a receipt from a party into the local DEBIT_RECEIPT table. The user picks a party from
 * PARTY through a filterable dialog, which also shows that party's balance. A bank from BANK_LIST
 * is optional, and the user types the amount and other details. After the confirmation dialog,
 * saveDebitData takes the next voucher number, looks up the ledger codes, inserts the row, copies
 * the receipt into static Constants fields and clears the form. It then either syncs to the
 * server, with callBack offering a print, or offers the print at once. Every helper opens and
 * closes the database through the shared mydb field, so the helpers must run one after another.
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
import in.brabevel.pitoneerp.utils.ServerDbTransaction.SaveReceiptPaymentToServer;
import in.brabevel.pitoneerp.utils.constants.AppConstants;
import in.brabevel.pitoneerp.utils.constants.Constants;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiptPaymentActivity extends AppCompatActivity {

    private Button partySelectBtn,bankSelectBtn;
    /**
     * Of these three, this class only reads username, as the suffix of the local entry id.
     */
    String username="",password="",accessTocken="";
    /**
     * Each helper reassigns this handle and closes it before returning. This is why saveDebitData
     * calls getInvNo and the ledger lookups before it opens its own handle: if it opened first, a
     * helper would replace the handle it still needs.
     */
    SQLiteDatabase mydb;
    Constants constants =new Constants();
    /**
     * These are kept as fields so that the dialog's TextWatcher filters the list that is currently
     * shown.
     */
    ArrayAdapter partyAdapter,bankAdapter;
    EditText textSearch;
    TextView balanceTxt;
    EditText amountEdt,chequeNoEdt,remarkEdt,narrationEdt;
    /**
     * These belong to this activity instance, so a screen opened anew starts with no party or
     * bank. saveDebitData clears partyName and bankName after a save, but leaves the ledger codes
     * as they are.
     */
    String ledCodeParty="",partyName="",bankName="",ledCodeBank="";
    AlertDialog.Builder builder1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_payment);

        partySelectBtn=findViewById(R.id.partyBtn);
        balanceTxt=findViewById(R.id.balanceTxt);
        bankSelectBtn=findViewById(R.id.bankNameBtn);

        amountEdt=findViewById(R.id.amountEdt);
        chequeNoEdt=findViewById(R.id.chequeNoEdt);
        remarkEdt=findViewById(R.id.remarkEdt);
        narrationEdt=findViewById(R.id.narrationEdt);

    }

    /**
     * Loads every PARTY name into a list dialog. If the read fails, a toast shows the error and
     * the dialog uses whatever rows were read before the failure.
     */
    public void selectParty(View v){
        List<String> partyList = new ArrayList<String>();
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows  = mydb.rawQuery("SELECT name  FROM PARTY", null);
            if (allrows.moveToFirst() ){
                do {
                    partyList.add(allrows.getString(0));
                }while (allrows.moveToNext());
            }
            allrows.close();
            mydb.close();
        }catch (Exception e){
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(),e.getMessage().toString(),Toast.LENGTH_LONG).show();
        }

        // The array is used only for the empty check below.
        CharSequence[] party = partyList.toArray(new String[partyList.size()]);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(R.layout.party_dialog, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle("Select Party");
        // The check runs before show(), so an empty table produces a toast and no dialog.
        if(party.length<1){
            Toast.makeText(getApplicationContext(),"No Party Found!!",Toast.LENGTH_LONG).show();
            return;
        }
        ListView lv = convertView.findViewById(R.id.dialogPartyList);
        partyAdapter = new ArrayAdapter<String>(this, R.layout.party_list_row, partyList);
        lv.setAdapter(partyAdapter);

        textSearch = convertView.findViewById(R.id.dialogPartyFilterText);
        textSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Filters on the whole text of the box. ArrayAdapter's default filter keeps the
                // entries whose text, or one of whose words, starts with that text, ignoring case.
                partyAdapter.getFilter().filter(textSearch.getText().toString());
            }
        });

        // The dialog is shown before the listener is set because the listener needs the returned
        // dialog to dismiss it.
        final AlertDialog ad=alertDialog.show();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long arg3) {
                // The item is read from the adapter, so after filtering the position refers to the
                // filtered list and the right name is picked.
                String selectedText = (String) adapter.getItemAtPosition(position);
                partySelectBtn.setText(selectedText);
                partyName=selectedText;
                // Called for its effect on the balance label; its return value is not used here.
                getBalance();
                ad.dismiss();
            }
        });
    }

    /**
     * Reads the balance of the party in partyName. It returns 0 when no row matches or the query
     * fails, and in that case the label keeps its previous text. If the stored balance is 250.5,
     * the label reads "Balance: 250.5" and the method returns 250.5.
     */
    double getBalance(){
        double balance=0;
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows  = mydb.rawQuery("SELECT balance FROM PARTY WHERE name=? ", new String[]{partyName});
            if (allrows.moveToFirst() ){
              // The label shows the stored value as text, while the return value goes through
              // getDouble.
              balanceTxt.setText("Balance: "+allrows.getString(0));
              balance=allrows.getDouble(0);
            }
            allrows.close();
            mydb.close();
        }catch (Exception e){
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(),e.getMessage().toString(),Toast.LENGTH_LONG).show();
        }

        return balance;
    }

    /**
     * Works like selectParty but reads ledName from BANK_LIST and looks up no balance. Choosing a
     * bank is optional for a save.
     */
    public void selectBank(View view){
        List<String> bankList = new ArrayList<String>();
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows  = mydb.rawQuery("SELECT ledName  FROM BANK_LIST", null);
            if (allrows.moveToFirst() ){
                do {
                    bankList.add(allrows.getString(0));
                }while (allrows.moveToNext());
            }
            allrows.close();
            mydb.close();
        }catch (Exception e){
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(),e.getMessage().toString(),Toast.LENGTH_LONG).show();
        }

        CharSequence[] bank = bankList.toArray(new String[bankList.size()]);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(R.layout.party_dialog, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle("Select Bank");
        if(bank.length<1){
            Toast.makeText(getApplicationContext(),"No Bank Found!!",Toast.LENGTH_LONG).show();
            return;
        }
        ListView lv = convertView.findViewById(R.id.dialogPartyList);
        bankAdapter = new ArrayAdapter<String>(this, R.layout.party_list_row, bankList);
        lv.setAdapter(bankAdapter);

        textSearch = convertView.findViewById(R.id.dialogPartyFilterText);
        textSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                bankAdapter.getFilter().filter(textSearch.getText().toString());
            }
        });

        final AlertDialog ad=alertDialog.show();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long arg3) {
                String selectedText = (String) adapter.getItemAtPosition(position);
                bankSelectBtn.setText(selectedText);
                bankName=selectedText;
                ad.dismiss();
            }
        });
    }

   /**
    * Only checks that an amount was typed and a party was chosen. The amount is stored as typed;
    * saveDebitData formats it for the receipt and uses 0.00 when it does not parse.
    */
   public void saveData(View view){
        final String recievedAmount=amountEdt.getText().toString();
        final String chequeNo=chequeNoEdt.getText().toString();
        final String remark=remarkEdt.getText().toString();
       // Text made only of spaces passes this check.
       if (recievedAmount.equals(null)||recievedAmount.equals("")){
           Toast.makeText(getApplicationContext(),"Please Enter Amount!",Toast.LENGTH_LONG).show();
           amountEdt.requestFocus();
           return;
       }
       // partyName is set only by the party dialog and is cleared after each save, so every new
       // receipt needs a fresh selection.
       if (partyName.equals("")) {
           Toast.makeText(getApplicationContext(), "Please Select Party!", Toast.LENGTH_LONG).show();
           return;
       }


       AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
       // set dialog message
       alertDialogBuilder
               .setMessage("Are you sure you want to Save ?")
       ;
       // positive button is labelled "No"
       alertDialogBuilder.setPositiveButton("No",new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog,int arg1) {
               // if this button is clicked, just close
               // the dialog box and do nothing
               dialog.cancel();
           }
       });
       // negative button is labelled "Yes"
       alertDialogBuilder.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
           // Only the button labelled "Yes" builds the entry id and saves.
           public void onClick(DialogInterface dialog,int which) {
               // The id has the form dd-MM-yyyy HH:mm:ss#username, on the 24-hour clock. This class
               // never assigns username, so here it stays "".
               SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
               String local_app_user_entry_id = simpleDateFormat.format(new Date()) + "#" + username;
               saveDebitData(local_app_user_entry_id);
           }
       });
       // create alert dialog
       AlertDialog alertDialog = alertDialogBuilder.create();
       // show it
       alertDialog.show();

   }

    /**
     * Order matters here. getInvNo runs first and also sets Constants.reciptNo. The ledger codes
     * are resolved from the current names. The names are cleared only after the insert.
     */
    public void saveDebitData(String local_app_user_entry_id){

        // The number is taken before the insert, so this receipt gets MAX(VoucherNo)+1.
        int voucher=getInvNo();
        final String recievedAmount=amountEdt.getText().toString();
        final String remarks=remarkEdt.getText().toString();
        final String narration=narrationEdt.getText().toString();
        final String chequeNo=chequeNoEdt.getText().toString();


        // If no PARTY row matches, only a toast is shown and ledCodeParty keeps its earlier value,
        // which is "" on a freshly opened screen.
        getLedCodeParty();
        // A blank bank name stores an empty bank ledger code rather than one left over from an
        // earlier save.
        if(!bankName.trim().equals("")){
           getLedCodeBank();
        }else{
            ledCodeBank="";
        }

        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);

            // The pattern always gives 19 characters. Characters 0–9 are the yyyy-MM-dd day and
            // characters 11–18 are the HH:mm:ss time, which is what the two substring calls below
            // cut out.
            final String date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String collectedDate=date1.substring(0,10);
            String collectedTime=date1.substring(11,19);

            int isOnline;
            // The online flag at save time is stored with the row as "1" or "0".
            if (Constants.isOnline) {isOnline = 1;} else {isOnline = 0;}

            // The 13 bound values must follow the order of the ? placeholders: collectedDate takes
            // the day and collectedTime the time. transaction_type and paymentMode are literals.
            mydb.execSQL("INSERT INTO DEBIT_RECEIPT (name, amount, date1, transaction_type,cheque_no,Remarks, local_app_user_entry_id , partyLedCode , BankLedCode ,paymentMode ,narration  , collectedDate , collectedTime , isLive , VoucherNo ) VALUES(?, ?, ?,'transactionType',?,?, ? ,? , ? ,'CR' ,? , ? , ? , ? , ? )",
                    new Object[]{partyName, recievedAmount, date1, chequeNo, remarks, local_app_user_entry_id, ledCodeParty, ledCodeBank, narration, collectedDate, collectedTime, String.valueOf(isOnline), String.valueOf(voucher)});
            // The database is closed before the sync or any dialog starts.
            mydb.close();

            Toast.makeText(getApplicationContext(), "Debit Amount Added!", Toast.LENGTH_LONG).show();

            // A parse failure leaves 0.0, so an amount of "abc" is kept as "0.00". With "1500" the
            // result is "1500.00", and "7.5" gives "7.50".
            double recAmountdbl=0.0;
            try{
                recAmountdbl=Double.parseDouble(recievedAmount);
            }catch(Exception e){

            }
            DecimalFormat df = new DecimalFormat("0.00");
            // These static fields keep this receipt's details after the form is cleared below.
            // partyName is copied here before it is reset.
            Constants.last_bill_local_app_user_entry_id=local_app_user_entry_id;
            Constants.receiptAmount=df.format(recAmountdbl);
            Constants.partyForPrinting=partyName;
            // "CHEQUE" when a cheque number was entered, else "CASH".
            Constants.receiptCheqeCash=chequeNo.equals("")?"CASH":"CHEQUE";


            // Runs only after a successful insert. If the insert throws, the form keeps its values
            // and the toast in the catch shows the error.
            amountEdt.setText("");
            chequeNoEdt.setText("");
            remarkEdt.setText("");
            partySelectBtn.setText("Select Party");
            bankSelectBtn.setText("Select Bank");
            partyName="";
            bankName="";
            balanceTxt.setText("Balance: Rs.0.0");
            narrationEdt.setText("");

            // When online, the print prompt comes from callBack.onSuccess after the sync. When
            // offline, the prompt appears at once and printData checks enablePrint itself.
            if (Constants.isOnline) {
                SaveReceiptPaymentToServer.getInstance(getApplicationContext()).syncDebitReciept(true, callBack);
            }else{
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // set dialog message
                alertDialogBuilder
                        .setMessage("Do you want print the bill?")
                ;
                // positive button is labelled "No"
                alertDialogBuilder.setPositiveButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int arg1) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });
                // negative button is labelled "Yes"
                alertDialogBuilder.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        printData();
                    }
                });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }


        }catch (Exception e){
            // The insert or a later step failed. Note that a failure after the insert still leaves
            // the row saved.
            Toast.makeText(getApplicationContext(),e.getMessage().toString(),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The same instance is passed to every sync. A print prompt appears only on success and only
     * when printing is enabled.
     */
    private final CallBack callBack = new CallBack() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int errorCode, Object res) {

            if (AppConstants.enablePrint==true) {
                // The server's result replaces the local voucher number that getInvNo put into
                // reciptNo.
                Constants.reciptNo=(String)res;

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReceiptPaymentActivity.this);
                // set dialog message
                alertDialogBuilder
                        .setMessage("Do you want print the bill?")
                ;
                // positive button is labelled "No"
                alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });
                // negative button is labelled "Yes"
                alertDialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        printData();
                    }
                });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        }
        @Override
        public void onError(int errorCode, Object res) {
        }
    };

    /**
     * Opens the print screen with "RECEIPT" as the page marker and finishes this screen, so Back
     * does not return to the form. It does nothing when printing is disabled.
     */
    public void printData(){
        if(AppConstants.enablePrint){
            Intent i = new Intent(this, LaunchActivity.class);
            i.putExtra("IS_COME_PAGE","RECEIPT");
            startActivity(i);
            finish();
        }
    }

    /**
     * Returns the next voucher number as MAX(VoucherNo)+1. On an empty table MAX gives NULL,
     * getInt reads it as 0, and the result is 1; if the highest is 41, the result is 42. Any error
     * also gives 1.
     */
    private int getInvNo(){
        int invNo=1;
        try{
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows  = mydb.rawQuery("SELECT MAX(VoucherNo) FROM DEBIT_RECEIPT ", null);
            if (allrows.moveToFirst() ){
                do {
                    // An aggregate query returns one row, so this loop runs once.
                    invNo=allrows.getInt(0)+1;
                }while (allrows.moveToNext());
            }
            allrows.close();
            mydb.close();
        } catch (Exception err) {
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(),err.getMessage().toString(),Toast.LENGTH_LONG).show();
            invNo=1;
        }
        // The same number is also published here for the receipt. callBack.onSuccess may overwrite
        // it later.
        Constants.reciptNo=""+invNo;
        return invNo;
    }

    /**
     * Takes the code of the first PARTY row with this exact name, so when names are duplicated the
     * first match wins.
     */
    private void getLedCodeParty(){

        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows  = mydb.rawQuery("SELECT code, name  FROM PARTY WHERE name = ?", new String[]{partyName});
            if (allrows.moveToFirst() ){
                ledCodeParty=allrows.getString(0);
            }else{
                Toast.makeText(getApplicationContext(),"Please select party!", Toast.LENGTH_SHORT).show();
            }
            allrows.close();
            mydb.close();
        }catch (Exception e){
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(),e.getMessage().toString(),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Like getLedCodeParty, but matches BANK_LIST.ledName and sets ledCodeBank. The old value
     * stays when no row matches.
     */
    private void getLedCodeBank(){

        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows  = mydb.rawQuery("SELECT LedCode, ledName  FROM BANK_LIST WHERE ledName = ?", new String[]{bankName});
            if (allrows.moveToFirst() ){
                ledCodeBank=allrows.getString(0);
            }else{
                Toast.makeText(getApplicationContext(),"Please select bank!", Toast.LENGTH_SHORT).show();
            }
            allrows.close();
            mydb.close();
        }catch (Exception e){
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(),e.getMessage().toString(),Toast.LENGTH_LONG).show();
        }
    }

}
