package in.brabevel.pitoneerp.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import in.brabevel.pitoneerp.AppTestBase;
import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.printer.Balajiprinter.LaunchActivity;
import in.brabevel.pitoneerp.utils.ServerDbTransaction.SaveReceiptPaymentToServer;
import in.brabevel.pitoneerp.utils.ServerDbTransaction.SaveRecieptToServer;
import in.brabevel.pitoneerp.utils.constants.Constants;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J9 (cheque receipt), J10 (receipt) and the receipts part of J11. */
public class ReceiptsTest extends AppTestBase {

    /**
     * Offline save: the row keeps the local voucher 1 and upload_status pending, and the party and
     * bank are stored by ledger code (ALPHA TRADERS is P100, CITY BANK is B10).
     */
    @Test
    public void chequeIsSavedWithNextVoucherAndOffersReceiptPrint() {
        logInAndDownload();
        ChequeReceiveActivity cheque = openCheque();
        clickText(cheque, "Select Party");
        pickFromDialog("ALPHA TRADERS");
        // The balance shown comes from the downloaded party row, 1500 for ALPHA TRADERS.
        assertEquals("Balance: 1500", text(cheque, R.id.balanceTxt));
        // The party is already picked on this screen, so null skips picking it a second time.
        fillAndSave(cheque, null, "CITY BANK", "500", "CHQ77");
        assertEquals(Arrays.asList(Arrays.asList("ALPHA TRADERS", "500", "P100", "B10", "CHQ77", "june", "1", "pending")),
                rows("SELECT name, amount, partyLedCode, BankLedCode, cheque_no, Remarks, VoucherNo, upload_status FROM DEBIT"));
        // The print question follows the save. Its negative button starts the printer screen and
        // leaves the receipt number, party, amount with two decimals and payment kind in
        // Constants.
        assertEquals("Do you want print the bill?", dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LaunchActivity.class.getName(), nextScreen());
        assertEquals(Arrays.asList("1", "ALPHA TRADERS", "500.00", "CHEQUE"),
                Arrays.asList(Constants.reciptNo, Constants.partyForPrinting, Constants.receiptAmount, Constants.receiptCheqeCash));

        // A second offline cheque, on a fresh screen, takes the next local voucher, 2.
        fillAndSave(openCheque(), "BETA STORES", "HARBOUR BANK", "20", "CHQ78");
        assertEquals("2", value("SELECT max(VoucherNo) FROM DEBIT"));
    }

    @Test
    public void chequeStopsAtTheFirstMissingField() {
        logInAndDownload();
        ChequeReceiveActivity cheque = openCheque();
        // Each step fills one more field before pressing Save, so each toast names the next field
        // the screen checks: amount, then party, then bank, then cheque number. The cheque number
        // is never filled, so nothing is saved.
        String[] messages = {"Please Enter Amount!", "Please Select Party!", "Please Select Bank Name!", "Please Enter Cheque no.!"};
        for (int step = 0; step < messages.length; step++) {
            if (step == 1) {
                type(cheque, R.id.amountEdt, "500");
            } else if (step == 2) {
                clickText(cheque, "Select Party");
                pickFromDialog("ALPHA TRADERS");
            } else if (step == 3) {
                clickText(cheque, "Select Bank");
                pickFromDialog("CITY BANK");
            }
            clickText(cheque, "Save");
            assertEquals(messages[step], ShadowToast.getTextOfLatestToast());
        }
        assertEquals("0", value("SELECT count(*) FROM DEBIT"));
    }

    @Test
    public void choicesLeftUnsavedDoNotCarryToTheNextScreen() {
        logInAndDownload();
        ChequeReceiveActivity cheque = openCheque();
        clickText(cheque, "Select Party");
        pickFromDialog("ALPHA TRADERS");
        clickText(cheque, "Select Bank");
        pickFromDialog("CITY BANK");
        // Finishing the screen drops the party and bank picked on it. A new screen starts with
        // neither, so saving without picking asks for a party again.
        cheque.finish();
        ChequeReceiveActivity chequeAgain = openCheque();
        type(chequeAgain, R.id.amountEdt, "500");
        type(chequeAgain, R.id.chequeNoEdt, "CHQ77");
        clickText(chequeAgain, "Save");
        assertEquals("Please Select Party!", ShadowToast.getTextOfLatestToast());

        ReceiptPaymentActivity receipt = openReceipt();
        clickText(receipt, "Select Party");
        pickFromDialog("BETA STORES");
        receipt.finish();
        ReceiptPaymentActivity receiptAgain = openReceipt();
        type(receiptAgain, R.id.amountEdt, "250");
        clickText(receiptAgain, "Save");
        assertEquals("Please Select Party!", ShadowToast.getTextOfLatestToast());
        // Neither screen saved anything, so the two tables together count zero.
        assertEquals("0", value("SELECT (SELECT count(*) FROM DEBIT) + (SELECT count(*) FROM DEBIT_RECEIPT)"));
    }

    @Test
    public void chequeOnlineIsUploadedAtOnceAndMovesBalances() {
        SaveBillToServer settings = logInAndDownload();
        // Turns online mode on, so the save below uploads at once instead of waiting for a sync
        // press.
        click(settings, R.id.isOnlineToggleBtn);
        fillAndSave(openCheque(), "ALPHA TRADERS", "CITY BANK", "500", "CHQ77");
        await("upload", () -> "uploaded".equals(value("SELECT upload_status FROM DEBIT")));
        // The uploaded row takes the server's voucher 1001 in place of a local number, and the
        // print number follows it.
        assertEquals("1001", value("SELECT VoucherNo FROM DEBIT"));
        assertEquals("1001", Constants.reciptNo);
        assertEquals("Do you want print the bill?", dialogMessage());
        assertPasswordNotLogged();

        // Clears earlier toasts so that showedToast sees only the messages of this refresh.
        ShadowToast.reset();
        click(settings, R.id.button2);
        click(settings, R.id.refreshBankListBtn);
        await("refresh", () -> ShadowToast.showedToast("Products Updated!") && ShadowToast.showedToast("Bank List Updated!"));
        // After the new download: ALPHA TRADERS 1500 - 500 = 1000, and CITY BANK 50000 + 500 =
        // 50500.
        assertEquals("1000", value("SELECT balance FROM PARTY WHERE code = 'P100'"));
        assertEquals("50500", value("SELECT balance FROM BANK_LIST WHERE LedCode = 'B10'"));
    }

    @Test
    public void receiptIsSavedWithDayTimeModeAndChequeAndOffersPrint() throws Exception {
        logInAndDownload();
        ReceiptPaymentActivity receipt = openReceipt();
        type(receipt, R.id.narrationEdt, "counter sale");
        // Taken before saving, in the same yyyy-MM-dd form that the stored collectedDate is
        // compared against.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // No bank and an empty cheque number: the row is stored with an empty BankLedCode,
        // paymentMode CR and isLive 0 while offline, and it prints as CASH.
        fillAndSave(receipt, "BETA STORES", null, "250", "");
        List<String> row = rows("SELECT name, amount, partyLedCode, BankLedCode, paymentMode, Remarks, narration, isLive, VoucherNo, collectedDate, collectedTime, upload_status FROM DEBIT_RECEIPT").get(0);
        assertEquals(Arrays.asList("BETA STORES", "250", "P200", "", "CR", "june", "counter sale", "0", "1", day), row.subList(0, 10));
        // Only the HH:mm:ss shape of collectedTime is checked, since its value depends on the
        // clock.
        assertEquals(true, row.get(10).matches("\\d{2}:\\d{2}:\\d{2}"));
        assertEquals("Do you want print the bill?", dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LaunchActivity.class.getName(), nextScreen());
        assertEquals(Arrays.asList("1", "BETA STORES", "250.00", "CASH"),
                Arrays.asList(Constants.reciptNo, Constants.partyForPrinting, Constants.receiptAmount, Constants.receiptCheqeCash));

        // Waits past one second so the next receipt is saved in a later second than the first.
        Thread.sleep(1100);
        // With a bank and a cheque number, the receipt keeps both and prints as CHEQUE.
        fillAndSave(openReceipt(), "ALPHA TRADERS", "HARBOUR BANK", "300", "CHQ5");
        assertEquals(Arrays.asList("CHQ5", "B20"), rows("SELECT cheque_no, BankLedCode FROM DEBIT_RECEIPT WHERE name = 'ALPHA TRADERS'").get(0));
        assertEquals("CHEQUE", Constants.receiptCheqeCash);
    }

    @Test
    public void receiptNeedsAmountThenParty() {
        logInAndDownload();
        ReceiptPaymentActivity receipt = openReceipt();
        clickText(receipt, "Save");
        // Amount is checked before party, and neither refused press saves a row.
        assertEquals("Please Enter Amount!", ShadowToast.getTextOfLatestToast());
        type(receipt, R.id.amountEdt, "250");
        clickText(receipt, "Save");
        assertEquals("Please Select Party!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", value("SELECT count(*) FROM DEBIT_RECEIPT"));
    }

    @Test
    public void receiptOnlineIsUploadedIntoBankOrCash() throws Exception {
        SaveBillToServer settings = logInAndDownload();
        click(settings, R.id.isOnlineToggleBtn);
        // Online with a bank: the receipt is uploaded at once as 1001, with isLive 1 and bank code
        // B20.
        fillAndSave(openReceipt(), "ALPHA TRADERS", "HARBOUR BANK", "300", "");
        await("upload", () -> "uploaded".equals(value("SELECT upload_status FROM DEBIT_RECEIPT")));
        assertEquals(Arrays.asList("1001", "1", "B20"), rows("SELECT VoucherNo, isLive, BankLedCode FROM DEBIT_RECEIPT").get(0));
        Thread.sleep(1100);
        // This receipt names no bank, so it goes to cash and leaves HARBOUR BANK's balance alone.
        fillAndSave(openReceipt(), "ALPHA TRADERS", null, "200", "");
        await("upload", () -> "0".equals(value("SELECT count(*) FROM DEBIT_RECEIPT WHERE upload_status = 'pending'")));
        assertPasswordNotLogged();

        ShadowToast.reset();
        click(settings, R.id.button2);
        click(settings, R.id.refreshBankListBtn);
        await("refresh", () -> ShadowToast.showedToast("Products Updated!") && ShadowToast.showedToast("Bank List Updated!"));
        // ALPHA TRADERS 1500 - 300 - 200 = 1000, and HARBOUR BANK 20000 + 300 = 20300, since only
        // the first receipt named it.
        assertEquals("1000", value("SELECT balance FROM PARTY WHERE code = 'P100'"));
        assertEquals("20300", value("SELECT balance FROM BANK_LIST WHERE LedCode = 'B20'"));
    }

    @Test
    public void syncSendsOnePendingChequeAndReceiptAPress() throws Exception {
        SaveBillToServer settings = logInAndDownload();
        // With nothing pending, each sync button only reports that in a toast.
        click(settings, R.id.syncChequeReceiveBtn);
        assertEquals("No Cheque Found", ShadowToast.getTextOfLatestToast());
        click(settings, R.id.syncReceiptBtn);
        assertEquals("No Saved Receipt Found", ShadowToast.getTextOfLatestToast());

        fillAndSave(openCheque(), "ALPHA TRADERS", "CITY BANK", "500", "CHQ77");
        Thread.sleep(1100);
        fillAndSave(openCheque(), "BETA STORES", "CITY BANK", "70", "CHQ79");
        fillAndSave(openReceipt(), "BETA STORES", null, "250", "");
        // One press uploads one pending cheque: the first gets 1001 and the second stays pending.
        click(settings, R.id.syncChequeReceiveBtn);
        await("cheque upload", () -> text(settings, R.id.syncChequeReceiveBtn).equals("Cheque Receive Uploaded!"));
        assertEquals("1", value("SELECT count(*) FROM DEBIT WHERE upload_status = 'uploaded' AND VoucherNo = 1001"));
        assertEquals("1", value("SELECT count(*) FROM DEBIT WHERE upload_status = 'pending'"));
        click(settings, R.id.syncReceiptBtn);
        await("receipt upload", () -> text(settings, R.id.syncReceiptBtn).equals("Receipt Uploaded!"));
        assertEquals(Arrays.asList("uploaded", "1002"), rows("SELECT upload_status, VoucherNo FROM DEBIT_RECEIPT").get(0));
        // A second press sends the remaining cheque.
        click(settings, R.id.syncChequeReceiveBtn);
        await("second cheque", () -> "0".equals(value("SELECT count(*) FROM DEBIT WHERE upload_status = 'pending'")));
    }

    @Test
    public void uploadsStartedTogetherEachMarkTheEntryTheySent() throws Exception {
        logInAndDownload();
        fillAndSave(openCheque(), "ALPHA TRADERS", "CITY BANK", "500", "CHQ77");
        Thread.sleep(1100);
        fillAndSave(openCheque(), "BETA STORES", "CITY BANK", "70", "CHQ79");
        SaveRecieptToServer cheques = SaveRecieptToServer.getInstance(app);
        // Two syncs are started back to back with no looper run between them. Each has to mark the
        // cheque it sent, so both end uploaded with the distinct numbers 1001 and 1002.
        cheques.syncDebitReciept(false);
        cheques.syncDebitReciept(true);
        await("cheques", () -> "0".equals(value("SELECT count(*) FROM DEBIT WHERE upload_status = 'pending'")));
        assertEquals("1001,1002", value("SELECT group_concat(VoucherNo) FROM (SELECT VoucherNo FROM DEBIT ORDER BY VoucherNo)"));

        Thread.sleep(1100);
        fillAndSave(openReceipt(), "ALPHA TRADERS", null, "200", "");
        Thread.sleep(1100);
        fillAndSave(openReceipt(), "BETA STORES", null, "250", "");
        SaveReceiptPaymentToServer receipts = SaveReceiptPaymentToServer.getInstance(app);
        // The same check for receipts, whose numbers continue at 1003 and 1004.
        receipts.syncDebitReciept(false);
        receipts.syncDebitReciept(true);
        await("receipts", () -> "0".equals(value("SELECT count(*) FROM DEBIT_RECEIPT WHERE upload_status = 'pending'")));
        assertEquals("1003,1004", value("SELECT group_concat(VoucherNo) FROM (SELECT VoucherNo FROM DEBIT_RECEIPT ORDER BY VoucherNo)"));
    }
}
