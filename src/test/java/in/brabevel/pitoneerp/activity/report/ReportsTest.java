/*
 * Robolectric tests for the bank book, cash book, ledger and stock reports opened from the menu's
 * Reports dialog. Most tests first place an order, a cheque and a cash receipt online and wait
 * until each is marked uploaded, so the reports read back vouchers the app itself sent to the test
 * server. fetch() picks the party, presses the fetch button and flattens the adapter's row maps
 * into string lists for comparison. In two tests a shared check then stops the server and expects
 * a refetch to leave the list empty.
 */
package in.brabevel.pitoneerp.activity.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import in.brabevel.pitoneerp.AppTestBase;
import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.activity.ActivityMenu;
import in.brabevel.pitoneerp.activity.SaveBillToServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J12: the four reports, from the menu, over vouchers the app itself uploaded. */
public class ReportsTest extends AppTestBase {

    /**
     * The date text the report's two date buttons are expected to show on opening, built afresh in
     * forgetChoices().
     */
    private String today;

    @Before
    public void forgetChoices() {
        // The chosen party lives in static fields, so it is blanked before each test to keep one
        // test's choice from carrying into the next.
        CashBookReport.partyName = "";
        LedgerReport.partyName = "";
        Calendar now = Calendar.getInstance();
        // Day and month carry no zero padding, and the month gets 1 added because Calendar months
        // start at 0, so the third month shows as 3, not 03 or 2.
        today = now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR);
    }

    /** Logs in online, then uploads an order, a cheque into CITY BANK and a cash receipt, all from ALPHA TRADERS. */
    private void uploadVouchers() throws Exception {
        SaveBillToServer settings = logInAndDownload();
        click(settings, R.id.isOnlineToggleBtn);
        placeOrder(confirmedBill(), "");
        // Each voucher must reach uploaded before the next is placed, so the server numbers them
        // in order; the ledger later expects 1001 for the order, 1002 for the cheque and 1003 for
        // the receipt.
        await("order", () -> "uploaded".equals(value("SELECT upload_status FROM MASTER_DETAILS")));
        fillAndSave(openCheque(), "ALPHA TRADERS", "CITY BANK", "500", "CHQ77");
        await("cheque", () -> "uploaded".equals(value("SELECT upload_status FROM DEBIT")));
        fillAndSave(openReceipt(), "ALPHA TRADERS", null, "200", "");
        await("receipt", () -> "uploaded".equals(value("SELECT upload_status FROM DEBIT_RECEIPT")));
    }

    private <T extends android.app.Activity> T openReport(int which, Class<T> screen) {
        // The which argument is the item position in the Reports dialog: 0 is bank book, 1 cash
        // book, 2 ledger and 3 stock.
        clickText(start(ActivityMenu.class), "Reports");
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, which, which);
        return follow(screen);
    }

    /** Chooses the party or bank and fetches, returning the rows shown once they arrive. */
    private List<List<String>> fetch(android.app.Activity report, String name, int expectedRows) {
        clickText(report, "Select Party");
        pickFromDialog(name);
        click(report, R.id.button1);
        ListAdapter rows = ((ListView) report.findViewById(R.id.list)).getAdapter();
        // Rows arrive asynchronously, so the wait on the row count comes before reading; a wrong
        // expectedRows leaves the wait unsatisfied rather than failing an assertion.
        await("report rows", () -> rows.getCount() == expectedRows);
        List<List<String>> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
            List<String> cells = new ArrayList<>();
            for (String key : new String[]{"sino", "VDate", "VNo", "Particulars", "Debit", "Credit", "Balance", "Narration"}) {
                // String.valueOf turns a missing key into the text null, so each row still yields
                // eight cells and any gap shows up in the list comparison.
                cells.add(String.valueOf(row.get(key)));
            }
            shown.add(cells);
        }
        return shown;
    }

    private String day() {
        // Row dates are compared as yyyy-MM-dd, unlike the d-M-yyyy text on the date buttons.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    @Test
    public void bankBookListsTheBanksChequesWithTotals() throws Exception {
        uploadVouchers();
        BankBookReport book = openReport(0, BankBookReport.class);
        clickText(book, "Select Party");
        ListView offered = (ListView) latestDialog().findViewById(R.id.dialogPartyList);
        assertEquals(Arrays.asList("CITY BANK", "HARBOUR BANK"), Arrays.asList(offered.getAdapter().getItem(0), offered.getAdapter().getItem(1)));
        // The offer dialog is closed here because fetch() opens Select Party again itself.
        latestDialog().dismiss();
        // The row's Balance of 50500.0 is the bank's running figure after the 500 cheque. The
        // totals line counts only the fetched rows, so its Balance is 500.0.
        assertEquals(Arrays.asList(Arrays.asList("1", day(), "1002", "ALPHA TRADERS", "500.0", "0.0", "50500.0", "Cheque CHQ77 june")),
                fetch(book, "CITY BANK", 1));
        assertEquals("Debit : 500.0, Credit : 0.0,  Balance : 500.0", text(book, R.id.totalBalanceTxt));
    }

    @Test
    public void cashBookListsThePartysCashReceipts() throws Exception {
        uploadVouchers();
        CashBookReport book = openReport(1, CashBookReport.class);
        assertEquals(Arrays.asList(Arrays.asList("1", day(), "1003", "ALPHA TRADERS", "200.0", "0.0", "1200.0", "june")),
                fetch(book, "ALPHA TRADERS", 1));
        assertEquals("Debit : 200.0, Credit : 0.0,  Balance : 200.0", text(book, R.id.totalBalanceTxt));
        assertFailedFetchEmptiesTheList(book);
    }

    /** Fetches again with the server gone: the rows shown before leave the list. */
    private void assertFailedFetchEmptiesTheList(android.app.Activity report) {
        // With the server stopped the refetch must fail; pr1 turning invisible marks the request
        // as finished before the empty list is checked.
        server.stop();
        click(report, R.id.button1);
        await("the failed fetch", () -> report.findViewById(R.id.pr1).getVisibility() == android.view.View.INVISIBLE);
        assertEquals(0, ((ListView) report.findViewById(R.id.list)).getCount());
    }

    @Test
    public void ledgerRunsThePartysBalanceOverOrderChequeAndReceipt() throws Exception {
        uploadVouchers();
        LedgerReport ledger = openReport(2, LedgerReport.class);
        List<List<String>> rows = fetch(ledger, "ALPHA TRADERS", 3);
        // The running balance: 1851.75 after the 351.75 order, then 1851.75 − 500 = 1351.75 after
        // the cheque, then 1351.75 − 200 = 1151.75 after the receipt.
        assertEquals(Arrays.asList("1", day(), "1001", "SALES ACCOUNT", "351.75", "0.0", "1851.75"), rows.get(0).subList(0, 7));
        // For the later rows, index 1 (the date) is skipped; Narration is skipped for all three
        // rows.
        assertEquals(Arrays.asList("2", "1002", "CITY BANK", "0.0", "500.0", "1351.75"), Arrays.asList(rows.get(1).get(0), rows.get(1).get(2), rows.get(1).get(3), rows.get(1).get(4), rows.get(1).get(5), rows.get(1).get(6)));
        assertEquals(Arrays.asList("3", "1003", "CASH IN HAND", "0.0", "200.0", "1151.75"), Arrays.asList(rows.get(2).get(0), rows.get(2).get(2), rows.get(2).get(3), rows.get(2).get(4), rows.get(2).get(5), rows.get(2).get(6)));
        assertPasswordNotLogged();
        assertFailedFetchEmptiesTheList(ledger);
    }

    @Test
    public void stockListsEachProductsCurrentStock() throws Exception {
        uploadVouchers();
        StockReportActivity stock = openReport(3, StockReportActivity.class);
        ListAdapter rows = ((ListView) stock.findViewById(R.id.listView)).getAdapter();
        await("stock", () -> rows.getCount() == 3);
        assertEquals("{itemStock=238, productName=BATH SOAP}", new java.util.TreeMap<>((Map<?, ?>) rows.getItem(0)).toString());
        assertEquals("{itemStock=79, productName=RICE 5KG}", new java.util.TreeMap<>((Map<?, ?>) rows.getItem(1)).toString());
    }

    @Test
    public void reportWithoutPartySendsNothing() throws Exception {
        logInAndDownload();
        // Only the cash book (1) and the ledger (2) are tried here.
        for (int which = 1; which <= 2; which++) {
            android.app.Activity report = which == 1 ? openReport(1, CashBookReport.class) : openReport(2, LedgerReport.class);
            click(report, R.id.button1);
            assertEquals("Please select Party!", ShadowToast.getTextOfLatestToast());
            // The progress bar staying invisible shows that no request was started.
            assertEquals(android.view.View.INVISIBLE, report.findViewById(R.id.pr1).getVisibility());
        }
    }

    @Test
    public void datesStartTodayAndAPickedDateMovesOnlyItsButton() throws Exception {
        uploadVouchers();
        LedgerReport ledger = openReport(2, LedgerReport.class);
        assertEquals(today, text(ledger, R.id.btnChangeDate));
        assertEquals(today, text(ledger, R.id.btnToDate));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Both dates move to yesterday, so a fetch over vouchers all dated today is expected to
        // come back with no rows.
        pickDate(ledger, R.id.btnToDate, yesterday);
        pickDate(ledger, R.id.btnChangeDate, yesterday);
        String shown = yesterday.get(Calendar.DAY_OF_MONTH) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-" + yesterday.get(Calendar.YEAR);
        assertEquals(shown, text(ledger, R.id.btnChangeDate));
        assertEquals(shown, text(ledger, R.id.btnToDate));
        clickText(ledger, "Select Party");
        pickFromDialog("ALPHA TRADERS");
        click(ledger, R.id.button1);
        await("empty answer", () -> ledger.findViewById(R.id.pr1).getVisibility() == android.view.View.INVISIBLE);
        assertEquals(0, ((ListView) ledger.findViewById(R.id.list)).getAdapter().getCount());
    }

    private void pickDate(android.app.Activity report, int button, Calendar date) {
        // The other date button is read before the pick so the pick can be shown to leave it
        // unchanged.
        String other = text(report, button == R.id.btnToDate ? R.id.btnChangeDate : R.id.btnToDate);
        click(report, button);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picker's callback update the button before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other, text(report, button == R.id.btnToDate ? R.id.btnChangeDate : R.id.btnToDate));
    }
}
