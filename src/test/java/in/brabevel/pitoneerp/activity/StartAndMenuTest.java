/*
 * Robolectric tests for app start and the main menu. They cover the splash screen's table setup
 * and where launch leads with a stored user or without the INTERNET permission, which screen each
 * menu button and each report choice opens, and how the menu's tax-bill switch resets the current
 * bill.
 */
package in.brabevel.pitoneerp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import in.brabevel.pitoneerp.AppTestBase;
import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.activity.report.BankBookReport;
import in.brabevel.pitoneerp.activity.report.CashBookReport;
import in.brabevel.pitoneerp.activity.report.LedgerReport;
import in.brabevel.pitoneerp.activity.report.StockReportActivity;
import in.brabevel.pitoneerp.activity.salesBill.ActivityInvoice;
import in.brabevel.pitoneerp.utils.constants.Constants;

import org.junit.Test;

/** J1 (start) and J4 (menu). */
public class StartAndMenuTest extends AppTestBase {

    @Test
    public void freshStartCreatesTablesShowsVersionAndOpensLogin() {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        assertEquals("v0.0.1", text(splash, R.id.textView1));
        // The count is taken against a fixed list of ten names, so it falls below 10 if any one of
        // those tables is missing.
        assertEquals("10", value("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN "
                + "('INFO','PRODUCTS','PARTY','BANK_LIST','TEMP_SALES_BILL','SAVED_BILL','MASTER_DETAILS','DEBIT','DEBIT_RECEIPT','SETTINGS')"));
        // Right after start the splash has opened no other screen; the login screen is expected
        // only once launch() is called.
        assertEquals(null, nextScreen());
        assertEquals(ActvityLogin.class.getName(), launch());
    }

    @Test
    public void startWithStoredUserOpensMenu() {
        logIn();
        // With the user stored by logIn(), launch() is expected to skip the login screen and land
        // on the menu.
        assertEquals(ActivityMenu.class.getName(), launch());
    }

    @Test
    public void deniedInternetStaysOnSplash() {
        shadowOf(app).denyPermissions(android.Manifest.permission.INTERNET);
        // With INTERNET denied, launch() is expected to return null, so no screen follows the
        // splash.
        assertEquals(null, launch());
    }

    @Test
    public void menuButtonsAndReportsOpenTheirScreens() {
        launch();
        ActivityMenu menu = start(ActivityMenu.class);
        String[][] buttons = {{"Sales Order", ActivityInvoice.class.getName()}, {"Edit Order", EditOrderActivity.class.getName()},
                {"Cheque Receive", ChequeReceiveActivity.class.getName()}, {"Receipt", ReceiptPaymentActivity.class.getName()},
                {"Settings", SaveBillToServer.class.getName()}};
        for (String[] button : buttons) {
            clickText(menu, button[0]);
            // The button label is the assertion message, so a failure names the button that opened
            // the wrong screen.
            assertEquals(button[0], button[1], nextScreen());
        }
        Class<?>[] reports = {BankBookReport.class, CashBookReport.class, LedgerReport.class, StockReportActivity.class};
        for (int i = 0; i < reports.length; i++) {
            // The Reports dialog is reopened on every pass because the previous pass already
            // clicked an item. Pass i expects four entries, with entry i labelled to match
            // reports[i]; for example, i = 2 is Ledger Report and opens LedgerReport.
            clickText(menu, "Reports");
            ListView items = ((AlertDialog) latestDialog()).getListView();
            assertEquals(4, items.getAdapter().getCount());
            assertEquals(new String[]{"Bank Book Report", "Cash Book Report", "Ledger Report", "Stock Report"}[i], items.getAdapter().getItem(i));
            items.performItemClick(null, i, i);
            assertEquals(reports[i].getName(), nextScreen());
        }
    }

    @Test
    public void taxBillSwitchSetsBillTypeAndEmptiesBill() {
        launch();
        ActivityMenu menu = start(ActivityMenu.class);
        // A bill line and a party are set first so that the switch's clearing of both can be seen.
        app.openOrCreateDatabase("easyEnterpriceInvoice.db", 0, null)
                .execSQL("INSERT INTO TEMP_SALES_BILL (itemname, price, qty) VALUES ('BATH SOAP', 12.5, '2')");
        Constants.party = "ALPHA TRADERS";
        android.widget.Switch toggle = (android.widget.Switch) menu.getSupportActionBar().getCustomView().findViewById(R.id.toggleButton1);
        assertTrue(toggle.isChecked());
        // The switch starts checked. One click turns tax billing off, empties TEMP_SALES_BILL and
        // blanks the party; a second click turns tax billing back on.
        toggle.performClick();
        assertFalse(Constants.isTaxBill);
        assertEquals("0", value("SELECT count(*) FROM TEMP_SALES_BILL"));
        assertEquals("", Constants.party);
        toggle.performClick();
        assertTrue(Constants.isTaxBill);
    }
}
