/*
 * Serves as the main menu after login, starting the order, edit-order, settings, cheque-receipt,
 * receipt-payment and report screens from handlers that each take the tapped View. A Switch in a
 * custom action bar sets the process-wide Constants.isTaxBill flag, clearing the temporary sales
 * bill on every change. Each time the screen resumes, it reloads the server path into
 * constants.path from the first SETTINGS row.
 */
package in.brabevel.pitoneerp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.activity.report.BankBookReport;
import in.brabevel.pitoneerp.activity.report.CashBookReport;
import in.brabevel.pitoneerp.activity.report.LedgerReport;
import in.brabevel.pitoneerp.activity.report.StockReportActivity;
import in.brabevel.pitoneerp.activity.salesBill.ActivityInvoice;
import in.brabevel.pitoneerp.utils.TempDataManagerForSalesBill;
import in.brabevel.pitoneerp.utils.Utils;
import in.brabevel.pitoneerp.utils.constants.AppConstants;
import in.brabevel.pitoneerp.utils.constants.Constants;

public class ActivityMenu extends AppCompatActivity {
    /**
     * Shared by several handlers and replaced on each launch, so it only ever holds the most
     * recently built Intent.
     */
    Intent intent;
    /**
     * Opened and closed within each checkRootUrl call; no connection is kept between calls.
     */
    SQLiteDatabase mydb;
    Constants constants = new Constants();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        actionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this in onResume rather than onCreate reloads the path every time the menu comes
        // back to the front, for example after returning from a settings screen.
        checkRootUrl();
    }

    //Order Billing
    public void order(View view) {
        intent = new Intent(this, ActivityInvoice.class);
        startActivity(intent);
    }

    //settings
    public void settings(View v) {
        Intent i = new Intent(this, SaveBillToServer.class);
        // Stores this menu in a static field before the launch, so code reading
        // AppConstants.activity can reach it while SaveBillToServer runs.
        AppConstants.activity = this;
        startActivity(i);
    }

    public void editOrder(View view){
        intent = new Intent(getApplicationContext(), EditOrderActivity.class);
        startActivity(intent);
    }

    public void reportBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reports");
        // The position of each label is the `which` index the switch below receives, so tapping
        // "Ledger Report" gives 2; reordering this array means reordering the cases too.
        CharSequence[] items = {"Bank Book Report","Cash Book Report","Ledger Report","Stock Report"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch(which)
                {
                    case 0: intent = new Intent(ActivityMenu.this, BankBookReport.class);
                        startActivity(intent);
                        break;
                    case 1: intent = new Intent(ActivityMenu.this, CashBookReport.class);
                        startActivity(intent);
                        break;
                    case 2: intent = new Intent(ActivityMenu.this, LedgerReport.class);
                        startActivity(intent);
                        break;
                    case 3: intent = new Intent(getApplicationContext(), StockReportActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
        builder.create().show();
    }


    public void receiptChequeBtn(View view){
        Intent i=new Intent(getApplicationContext(),ChequeReceiveActivity.class);
        startActivity(i);
    }
    public void receiptPaymentBtn(View view){
        Intent i=new Intent(getApplicationContext(),ReceiptPaymentActivity.class);
        startActivity(i);
    }
    public void actionBar() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.menu_custm_actionbar, null);
        Switch toggle = mCustomView.findViewById(R.id.toggleButton1);
        // The switch starts from the current static flag, so it shows any value set earlier in the
        // process instead of a fixed default.
        toggle.setChecked(Constants.isTaxBill);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on every toggle, before the flag changes, so a partly built sales bill is
                // not kept across the switch between modes.
                new TempDataManagerForSalesBill().clearTemporarySalesBill(getApplicationContext());
                if(isChecked) {
                    Constants.isTaxBill = true;
                }
                else{
                    Constants.isTaxBill = false;
                }
            }
        });
        getSupportActionBar().setCustomView(mCustomView);
        // The inflated view only shows once custom display is enabled; the title and home icon
        // were turned off above to make room for it.
        getSupportActionBar().setDisplayShowCustomEnabled(true);

    }

    private void checkRootUrl() {
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
            // Only the first row is read, and column index 1 is IPADDRESS in the SETTINGS layout
            // created by the login screen; any further rows are ignored.
            Cursor c1 = mydb.rawQuery("select * from SETTINGS", null);
            if (c1.moveToFirst()) {
                constants.path = c1.getString(1);
            }
            else{
                // With an empty table, constants.path keeps whatever value it already held.
                Toast.makeText(getApplicationContext(), "Please register your device!", Toast.LENGTH_SHORT).show();
            }
            c1.close();
            mydb.close();
        } catch (Exception e) {
            // A failure here, such as a missing SETTINGS table, closes the database if it is still
            // open and shows a toast instead of crashing the menu.
            if (mydb != null && mydb.isOpen()) mydb.close();
            Toast.makeText(getApplicationContext(), "No History Found!", Toast.LENGTH_SHORT).show();
            Utils.log("eeerrr" + e.getMessage());
        }
    }
}
