/*
 * Robolectric tests for the sales bill. They cover choosing products, quantities, units, prices
 * and a party on ActivityInvoice; reviewing and trimming lines on ActivityConfirmInvoice; placing
 * the order offline or online; reopening a saved bill through EditOrderActivity; and uploading
 * pending bills from SaveBillToServer. The working bill sits in TEMP_SALES_BILL and placed bills
 * in SAVED_BILL and MASTER_DETAILS. Most checks therefore query those tables directly, alongside
 * the on-screen totals and the static Constants fields.
 */
package in.brabevel.pitoneerp.activity.salesBill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import in.brabevel.pitoneerp.AppTestBase;
import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.activity.ActivityMenu;
import in.brabevel.pitoneerp.activity.EditOrderActivity;
import in.brabevel.pitoneerp.activity.SaveBillToServer;
import in.brabevel.pitoneerp.utils.constants.Constants;
import in.brabevel.pitoneerp.utils.models.OrderListModelTwo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J6 (sales bill), J7 (confirm and save), J8 (edit a saved bill) and the bills part of J11. */
public class SalesBillTest extends AppTestBase {

    /**
     * Reads item names from the product list's adapter. With the All category a row carrying the
     * category name comes first, giving Product, BATH SOAP, RICE 5KG, TEA 250G.
     */
    private List<String> names(ActivityInvoice invoice) {
        ListAdapter adapter = ((ListView) invoice.findViewById(R.id.lvO)).getAdapter();
        String[] names = new String[adapter.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((OrderListModelTwo) adapter.getItem(i)).getItemName();
        }
        return Arrays.asList(names);
    }

    @Test
    public void billTakesProductsQuantitiesUnitsPricesAndParty() {
        logInAndDownload();
        ActivityInvoice invoice = openInvoice();
        assertEquals(Arrays.asList("Product", "BATH SOAP", "RICE 5KG", "TEA 250G"), names(invoice));
        Spinner categories = (Spinner) invoice.getSupportActionBar().getCustomView().findViewById(R.id.spinner1);
        assertEquals(Arrays.asList("All", "Product"), Arrays.asList(categories.getAdapter().getItem(0), categories.getAdapter().getItem(1)));

        View soap = row(invoice, "BATH SOAP");
        // Three presses of Button01 and one of button1 leave quantity 2.0, so the two buttons step
        // the quantity up and down by one.
        press(soap, R.id.Button01, 3);
        press(soap, R.id.button1, 1);
        assertEquals("2.0", value("SELECT qty FROM TEMP_SALES_BILL WHERE itemname = 'BATH SOAP'"));
        // Tax bill totals: 2 × 12.50 = 25.00, VAT 1.25 (5%), net 26.25.
        assertEquals("No. Of Items : 2.00  Amount : Rs.25.00\nVAT: Rs.1.25  Net: Rs.26.25", text(invoice, R.id.totaltxt));

        // The unit button flips between PCS at 12.5 (base_unit) and BOX at 150 (sec_unit),
        // rewriting the stored line's unit, price and unit_type on each flip.
        soap.findViewById(R.id.unitbtn).performClick();
        assertEquals("BOX", ((TextView) soap.findViewById(R.id.unitbtn)).getText().toString());
        assertEquals(Arrays.asList("BOX", "150", "sec_unit"), rows("SELECT unit, price, unit_type FROM TEMP_SALES_BILL").get(0));
        soap.findViewById(R.id.unitbtn).performClick();
        assertEquals(Arrays.asList("PCS", "12.5", "base_unit"), rows("SELECT unit, price, unit_type FROM TEMP_SALES_BILL").get(0));

        ((EditText) soap.findViewById(R.id.price)).setText("10");
        ((EditText) soap.findViewById(R.id.txtqty)).setText("4");
        // Typed price 10 and quantity 4 give 40.00, VAT 2.00, net 42.00.
        assertEquals("No. Of Items : 4.00  Amount : Rs.40.00\nVAT: Rs.2.00  Net: Rs.42.00", text(invoice, R.id.totaltxt));
        press(row(invoice, "TEA 250G"), R.id.Button01, 1);
        // The first increment adds a TEA 250G line, raising the count to 2. Stepping back down to
        // zero removes the line, so the count drops to 1.
        assertEquals("2", value("SELECT count(*) FROM TEMP_SALES_BILL"));
        press(row(invoice, "TEA 250G"), R.id.button1, 1);
        assertEquals("1", value("SELECT count(*) FROM TEMP_SALES_BILL"));

        type(invoice, R.id.searchtxt, "RIC");
        // The search RIC keeps the category row plus RICE 5KG.
        assertEquals(Arrays.asList("Product", "RICE 5KG"), names(invoice));
        type(invoice, R.id.searchtxt, "");
        categories.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // A category other than All drops the category row, and the BATH SOAP quantity typed
        // earlier still shows as 4.0 after the filtering.
        assertEquals(Arrays.asList("BATH SOAP", "RICE 5KG", "TEA 250G"), names(invoice));
        assertEquals("4.0", ((EditText) row(invoice, "BATH SOAP").findViewById(R.id.txtqty)).getText().toString());

        clickText(invoice, "Confirm");
        // Confirm is refused with a toast until a party is chosen.
        assertEquals("Please Select A Party!", ShadowToast.getTextOfLatestToast());
        invoice.getSupportActionBar().getCustomView().findViewById(R.id.partyBtn).performClick();
        ListView parties = (ListView) latestDialog().findViewById(R.id.dialogPartyList);
        assertEquals(2, parties.getAdapter().getCount());
        pickFromDialog("BETA STORES");
        assertEquals("BETA STORES", Constants.party);
        // Clear empties the bill, blanks Constants.party and starts ActivityInvoice again.
        clickText(invoice, "Clear");
        assertEquals("0", value("SELECT count(*) FROM TEMP_SALES_BILL"));
        assertEquals("", Constants.party);
        assertEquals(ActivityInvoice.class.getName(), nextScreen());
    }

    @Test
    public void billWithoutTaxShowsCountAndTotalOnly() {
        logInAndDownload();
        Constants.isTaxBill = false;
        ActivityInvoice invoice = openInvoice();
        press(row(invoice, "RICE 5KG"), R.id.Button01, 2);
        // Without tax the total is the plain sum, 2 × 310 = 620.00, and the stored tax is 0.
        assertEquals("No. Of Items : 2.0\nTotal : 620.00", text(invoice, R.id.totaltxt));
        assertEquals("0", value("SELECT tax FROM TEMP_SALES_BILL"));
    }

    @Test
    public void confirmShowsLinesEditsQuantityRemovesLines() {
        logInAndDownload();
        ActivityConfirmInvoice confirm = confirmedBill();
        ListView lines = (ListView) confirm.findViewById(R.id.ColvO);
        assertEquals(2, lines.getAdapter().getCount());
        // The bill from confirmedBill() holds 2 BATH SOAP and 1 RICE 5KG: 25 + 310 = 335.00, VAT
        // 16.75, net 351.75.
        assertEquals("No. Of Items : 3  Amount : Rs.335.00\nVAT: Rs.16.75  Net: Rs.351.75", text(confirm, R.id.totaltxt));

        View soap = lines.getAdapter().getView(0, null, lines);
        assertEquals("BATH SOAP", ((TextView) soap.findViewById(R.id.text)).getText().toString());
        ((EditText) soap.findViewById(R.id.qty)).setText("4");
        assertEquals("50.0", ((TextView) soap.findViewById(R.id.total)).getText().toString());
        assertEquals("No. Of Items : 5.0  Amount : Rs.360.00\nVAT: Rs.18.00  Net: Rs.378.00", text(confirm, R.id.totaltxt));

        // A long press removes a line. Removing the last one empties TEMP_SALES_BILL, returns to
        // ActivityInvoice and finishes the confirm screen.
        lines.getOnItemLongClickListener().onItemLongClick(lines, soap, 0, 0);
        assertEquals(1, lines.getAdapter().getCount());
        View rice = lines.getAdapter().getView(0, null, lines);
        lines.getOnItemLongClickListener().onItemLongClick(lines, rice, 0, 0);
        assertEquals("0", value("SELECT count(*) FROM TEMP_SALES_BILL"));
        assertEquals(ActivityInvoice.class.getName(), nextScreen());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void placeOrderOfflineSavesBillAndOffersPrint() {
        logInAndDownload();
        ActivityConfirmInvoice confirm = confirmedBill();
        placeOrder(confirm, "deliver monday");
        // Offline, both lines are saved under local bill number 1 with serial numbers 1 and 2 and
        // status pending. The header row takes the party's ledger code, the net amount and the
        // typed notes.
        assertEquals(Arrays.asList(Arrays.asList("BATH SOAP", "12.5", "2.0", "PCS", "ALPHA TRADERS", "1", "1", "pending", "SOAP01"),
                Arrays.asList("RICE 5KG", "310", "1.0", "BAG", "ALPHA TRADERS", "1", "2", "pending", "RICE05")),
                rows("SELECT itemname, price, qty, unit, party, inv_no, serial_no, upload_status, itemcode FROM SAVED_BILL ORDER BY serial_no"));
        assertEquals(Arrays.asList(Arrays.asList("1", "P100", "E07", "351.75", "deliver monday", "call first", "ALPHA TRADERS", "pending")),
                rows("SELECT BillNo, ledCode, EmpId, netAmount, notes, Remarks, partyName, upload_status FROM MASTER_DETAILS"));
        assertEquals("0", value("SELECT count(*) FROM TEMP_SALES_BILL"));
        // Placing the order empties the working bill and offers printing. Yes opens LaunchActivity
        // with the two lines and the party staged in Constants.
        assertEquals("Do you want print the bill?", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(in.brabevel.pitoneerp.printer.Balajiprinter.LaunchActivity.class.getName(), nextScreen());
        assertEquals(2, Constants.dataForPrinting.size());
        assertEquals("ALPHA TRADERS", Constants.partyForPrinting);
    }

    @Test
    public void placeOrderOnlineUploadsAtOnceAndTakesServerNumber() {
        SaveBillToServer settings = logInAndDownload();
        click(settings, R.id.isOnlineToggleBtn);
        placeOrder(confirmedBill(), "");
        await("upload", () -> "uploaded".equals(value("SELECT upload_status FROM MASTER_DETAILS")));
        // Online, the server's number 1001 replaces the local number on every saved line and on
        // the header, and is kept in Constants.newInvNo.
        assertEquals(Arrays.asList(Arrays.asList("1001", "uploaded"), Arrays.asList("1001", "uploaded")),
                rows("SELECT inv_no, upload_status FROM SAVED_BILL"));
        assertEquals("1001", value("SELECT BillNo FROM MASTER_DETAILS"));
        assertEquals("1001", Constants.newInvNo);
        assertEquals("Do you want print the bill?", dialogMessage());
        assertPasswordNotLogged();
        // The test waits until no Volley NetworkDispatcher thread is left alive before pressing
        // refresh.
        await("the request threads to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread instanceof NetworkDispatcher));

        ShadowToast.reset();
        // button2 refreshes the downloaded data. The party balance is then expected at 1851.75,
        // the same figure the ledger report shows after this order.
        click(settings, R.id.button2);
        await("refresh", () -> ShadowToast.showedToast("Products Updated!"));
        assertEquals("1851.75", value("SELECT balance FROM PARTY WHERE code = 'P100'"));
        assertEquals(Arrays.asList(Arrays.asList("RICE05", "79"), Arrays.asList("SOAP01", "238")),
                rows("SELECT PCode, Stock FROM PRODUCTS WHERE PCode IN ('SOAP01', 'RICE05') ORDER BY PCode"));
    }

    @Test
    public void editedBillIsReplacedUnderItsNumberAndNextBillGetsNewOne() throws Exception {
        logInAndDownload();
        placeOrder(confirmedBill(), "first");
        // Declining the print offer leaves the app free for the menu to be started next.
        answer(DialogInterface.BUTTON_NEGATIVE);
        ActivityMenu menu = start(ActivityMenu.class);
        clickText(menu, "Edit Order");
        EditOrderActivity edit = follow(EditOrderActivity.class);
        ListView bills = (ListView) edit.findViewById(R.id.savedBillList);
        // Each saved bill is listed by its number, party and line count.
        assertEquals("Bill 1 : ALPHA TRADERS (2 items)", bills.getAdapter().getItem(0));
        // Opening a saved bill copies its lines back into TEMP_SALES_BILL and keeps its number in
        // Constants.oldInvNo.
        bills.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(Arrays.asList("BATH SOAP", "2.0", "12.5"), Arrays.asList("RICE 5KG", "1.0", "310")),
                rows("SELECT itemname, qty, price FROM TEMP_SALES_BILL ORDER BY itemname"));
        assertEquals("1", Constants.oldInvNo);

        ActivityInvoice invoice = follow(ActivityInvoice.class);
        assertEquals("ALPHA TRADERS", ((TextView) invoice.getSupportActionBar().getCustomView().findViewById(R.id.partyBtn)).getText().toString());
        press(row(invoice, "TEA 250G"), R.id.Button01, 1);
        clickText(invoice, "Confirm");
        placeOrder(follow(ActivityConfirmInvoice.class), "edited");
        // The edited bill replaces bill 1 rather than adding a new one. There is still one number,
        // now with 3 lines, and one header row with net 446.75 and the new notes; oldInvNo is then
        // cleared.
        assertEquals(Arrays.asList(Arrays.asList("1", "3")), rows("SELECT inv_no, count(*) FROM SAVED_BILL GROUP BY inv_no"));
        assertEquals(Arrays.asList(Arrays.asList("1", "446.75", "edited")), rows("SELECT BillNo, netAmount, notes FROM MASTER_DETAILS"));
        assertEquals("", Constants.oldInvNo);

        Thread.sleep(1100);
        answer(DialogInterface.BUTTON_NEGATIVE);
        placeOrder(confirmedBill(), "second");
        // The next new bill gets number 2 with its own 2 lines, next to bill 1's 3.
        assertEquals(Arrays.asList(Arrays.asList("1", "3"), Arrays.asList("2", "2")),
                rows("SELECT inv_no, count(*) FROM SAVED_BILL GROUP BY inv_no ORDER BY inv_no"));
        assertEquals("2", value("SELECT count(*) FROM MASTER_DETAILS"));
    }

    @Test
    public void syncBillUploadsOnePendingBillAPress() throws Exception {
        SaveBillToServer settings = logInAndDownload();
        click(settings, R.id.button1);
        // With nothing saved, the sync button reports No Saved Bill Found in its own label.
        assertEquals("No Saved Bill Found", text(settings, R.id.button1));

        placeOrder(confirmedBill(), "");
        Thread.sleep(1100);
        placeOrder(confirmedBill(), "");
        // Each press uploads one pending bill. After the first press one bill carries server
        // number 1001 while the other stays pending as 2; the second press uploads that one as
        // 1002.
        click(settings, R.id.button1);
        await("upload", () -> text(settings, R.id.button1).equals("Bill Uploaded!"));
        assertEquals(Arrays.asList(Arrays.asList("2", "pending"), Arrays.asList("1001", "uploaded")),
                rows("SELECT DISTINCT inv_no, upload_status FROM SAVED_BILL ORDER BY upload_status"));
        click(settings, R.id.button1);
        await("upload", () -> "0".equals(value("SELECT count(*) FROM MASTER_DETAILS WHERE upload_status = 'pending'")));
        assertEquals(Arrays.asList("1001", "1002"), Arrays.asList(rows("SELECT BillNo FROM MASTER_DETAILS ORDER BY BillNo").get(0).get(0),
                rows("SELECT BillNo FROM MASTER_DETAILS ORDER BY BillNo").get(1).get(0)));
    }

    @Test
    public void billRefusedByServerStaysPending() {
        SaveBillToServer settings = logInAndDownload();
        placeOrder(confirmedBill(), "");
        // Swapping the header's ledger code for P999 gets the upload refused. The button label
        // shows the error and every saved line stays pending.
        app.openOrCreateDatabase("easyEnterpriceInvoice.db", 0, null).execSQL("UPDATE MASTER_DETAILS SET ledCode = 'P999'");
        click(settings, R.id.button1);
        await("refusal", () -> text(settings, R.id.button1).equals("Sync Error, Try Again"));
        assertEquals("pending", value("SELECT DISTINCT upload_status FROM SAVED_BILL"));
    }
}
