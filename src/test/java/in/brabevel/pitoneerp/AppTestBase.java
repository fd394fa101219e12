package in.brabevel.pitoneerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import erpstandin.ErpServer;

import in.brabevel.pitoneerp.activity.ActivityMenu;
import in.brabevel.pitoneerp.activity.ActvityLogin;
import in.brabevel.pitoneerp.activity.ChequeReceiveActivity;
import in.brabevel.pitoneerp.activity.ConfigureServerActivity;
import in.brabevel.pitoneerp.activity.ReceiptPaymentActivity;
import in.brabevel.pitoneerp.activity.SaveBillToServer;
import in.brabevel.pitoneerp.activity.SplashScreenActivity;
import in.brabevel.pitoneerp.activity.salesBill.ActivityConfirmInvoice;
import in.brabevel.pitoneerp.activity.salesBill.ActivityInvoice;
import in.brabevel.pitoneerp.utils.constants.AppConstants;
import in.brabevel.pitoneerp.utils.constants.Constants;
import in.brabevel.pitoneerp.utils.models.OrderListModelTwo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs each test against a fresh ERP stand-in and a fresh app database, and drives the app
 * through its own screens: views are clicked, the screens the app starts are started in turn,
 * and the server's answers are awaited on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ErpServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ErpServer.start(0, "stubs/erp-seed.json");
        AppHost.grantInstallPermissions();
        // The app keeps its settings in statics, which outlive one test in this process.
        Constants.isOnline = false;
        Constants.isTaxBill = true;
        Constants.party = "";
        Constants.oldInvNo = "";
        Constants.path = "";
        AppConstants.enablePrint = true;
        AppConstants.printerName = "";
    }

    @After
    public void stopHost() {
        server.stop();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts the screen the app asked for last, checking that it is of the expected class. */
    protected <T extends Activity> T follow(Class<T> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The class of the screen the app asked for last, or null. */
    protected String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Nothing the app logged holds the salesman's password. */
    protected void assertPasswordNotLogged() {
        assertTrue(ShadowLog.getLogs().stream().noneMatch(entry -> entry.msg.contains("secret")));
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view under this label, as a user does for the buttons that have no id. */
    protected void clickText(View root, String label) {
        View view = findText(root, label);
        assertNotNull("no view labelled " + label, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void clickText(Activity screen, String label) {
        clickText(screen.getWindow().getDecorView(), label);
    }

    private View findText(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    protected String dialogMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the support AlertDialog shown last; its handler runs on the looper. */
    protected void answer(int which) {
        ((android.support.v7.app.AlertDialog) latestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the named row of the party (or bank) dialog that the screen opened. */
    protected void pickFromDialog(String name) {
        ListView list = (ListView) latestDialog().findViewById(R.id.dialogPartyList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(name + " is not offered");
    }

    /** The rows of a query on the app's database, each column as text. */
    protected List<List<String>> rows(String sql, String... args) {
        SQLiteDatabase db = app.openOrCreateDatabase("easyEnterpriceInvoice.db", 0, null);
        List<List<String>> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.add(cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            db.close();
        }
        return rows;
    }

    protected String value(String sql, String... args) {
        List<List<String>> rows = rows(sql, args);
        return rows.isEmpty() ? null : rows.get(0).get(0);
    }

    /**
     * Registers the stand-in's URL from the login screen's settings button, then returns to the
     * login screen, which reads it again.
     */
    protected ActvityLogin register(ActivityController<ActvityLogin> login) {
        clickText(login.get(), "Settings");
        ConfigureServerActivity settings = follow(ConfigureServerActivity.class);
        type(settings, R.id.editText1, server.url());
        click(settings, R.id.button1);
        return login.pause().resume().get();
    }

    /** Starts the app from its launcher screen and returns the screen it opens after its delay. */
    protected String launch() {
        start(SplashScreenActivity.class);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        return nextScreen();
    }

    /** Starts the app on a fresh install, registers the stand-in and logs in as the salesman. */
    protected void logIn() {
        assertEquals(ActvityLogin.class.getName(), launch());
        ActvityLogin login = register(Robolectric.buildActivity(ActvityLogin.class).setup());
        type(login, R.id.editText1, "salesman");
        type(login, R.id.editText2, "secret");
        clickText(login, "Login");
        await("login", () -> value("SELECT count(*) FROM INFO").equals("1"));
        shadowOf(app).getNextStartedActivity();
    }

    /** Logs in, then downloads parties, products and banks from the settings screen. */
    protected SaveBillToServer logInAndDownload() {
        logIn();
        SaveBillToServer settings = start(SaveBillToServer.class);
        click(settings, R.id.button2);
        await("refresh", () -> text(settings, R.id.button2).equals("Database Updated!"));
        click(settings, R.id.refreshBankListBtn);
        await("bank list", () -> text(settings, R.id.refreshBankListBtn).equals("Bank List Updated!"));
        return settings;
    }

    protected ActivityInvoice openInvoice() {
        ActivityMenu menu = start(ActivityMenu.class);
        clickText(menu, "Sales Order");
        return follow(ActivityInvoice.class);
    }

    /** The list row of this product, as the list shows it. */
    protected View row(ActivityInvoice invoice, String product) {
        ListView list = (ListView) invoice.findViewById(R.id.lvO);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (product.equals(((OrderListModelTwo) adapter.getItem(i)).getItemName())) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError(product + " is not listed");
    }

    protected void press(View row, int id, int times) {
        for (int i = 0; i < times; i++) {
            row.findViewById(id).performClick();
        }
    }

    protected void chooseParty(ActivityInvoice invoice, String party) {
        invoice.getSupportActionBar().getCustomView().findViewById(R.id.partyBtn).performClick();
        pickFromDialog(party);
    }

    /** Two soaps and a bag of rice for ALPHA TRADERS, confirmed. */
    protected ActivityConfirmInvoice confirmedBill() {
        ActivityInvoice invoice = openInvoice();
        press(row(invoice, "BATH SOAP"), R.id.Button01, 2);
        press(row(invoice, "RICE 5KG"), R.id.Button01, 1);
        chooseParty(invoice, "ALPHA TRADERS");
        clickText(invoice, "Confirm");
        return follow(ActivityConfirmInvoice.class);
    }

    protected void placeOrder(ActivityConfirmInvoice confirm, String notes) {
        clickText(confirm, "Place Order");
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.notesEdt)).setText(notes);
        ((EditText) dialog.findViewById(R.id.remarkEdt)).setText("call first");
        dialog.findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ChequeReceiveActivity openCheque() {
        clickText(start(ActivityMenu.class), "Cheque Receive");
        return follow(ChequeReceiveActivity.class);
    }

    protected ReceiptPaymentActivity openReceipt() {
        clickText(start(ActivityMenu.class), "Receipt");
        return follow(ReceiptPaymentActivity.class);
    }

    /** Fills the form that both receipt screens share and saves it with Yes. */
    protected void fillAndSave(android.app.Activity screen, String party, String bank, String amount, String chequeNo) {
        if (party != null) {
            clickText(screen, "Select Party");
            pickFromDialog(party);
        }
        if (bank != null) {
            clickText(screen, "Select Bank");
            pickFromDialog(bank);
        }
        type(screen, R.id.amountEdt, amount);
        type(screen, R.id.chequeNoEdt, chequeNo);
        type(screen, R.id.remarkEdt, "june");
        clickText(screen, "Save");
        assertEquals("Are you sure you want to Save ?", dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
    }
}
