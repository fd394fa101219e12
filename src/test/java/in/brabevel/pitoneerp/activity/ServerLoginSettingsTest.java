package in.brabevel.pitoneerp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import in.brabevel.pitoneerp.AppTestBase;
import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.utils.constants.AppConstants;
import in.brabevel.pitoneerp.utils.constants.Constants;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J2 (server setting), J3 (login) and J5 (downloads, switches and logout on the settings screen). */
public class ServerLoginSettingsTest extends AppTestBase {

    @Test
    public void registerStoresUrlAndLocksItUnregisterDropsIt() {
        // Registering stores the URL both in SETTINGS and in Constants.path, then locks the
        // settings screen: the field is disabled, the register button hidden and the unregister
        // button shown.
        launch();
        ActvityLogin login = register(Robolectric.buildActivity(ActvityLogin.class).setup());
        assertEquals(server.url(), value("SELECT IPADDRESS FROM SETTINGS"));
        assertEquals(server.url(), Constants.path);
        ConfigureServerActivity settings = start(ConfigureServerActivity.class);
        assertEquals(server.url(), text(settings, R.id.editText1));
        assertFalse(settings.findViewById(R.id.editText1).isEnabled());
        assertEquals(View.GONE, settings.findViewById(R.id.button1).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.Button01).getVisibility());

        // Unregistering reverses each part: the row is deleted, the field and register button come
        // back, and the path is empty.
        click(settings, R.id.Button01);
        assertEquals("0", value("SELECT count(*) FROM SETTINGS"));
        assertTrue(settings.findViewById(R.id.editText1).isEnabled());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button1).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.Button01).getVisibility());
        assertEquals("", Constants.path);
    }

    @Test
    public void loginStoresServerUserAndOpensMenu() {
        logIn();
        // The stored row holds the server's user details. The token's value is not fixed here, so
        // only its 36-character length is checked.
        List<String> info = rows("SELECT username, password, UserId, EmpId, usertype, accessTocken FROM INFO").get(0);
        assertEquals(Arrays.asList("salesman", "secret", "7", "E07", "SALES"), info.subList(0, 5));
        assertEquals(36, info.get(5).length());
    }

    @Test
    public void emptyFieldOrWrongPasswordStoresNothingAndSaysWhy() {
        launch();
        ActvityLogin login = register(Robolectric.buildActivity(ActvityLogin.class).setup());
        type(login, R.id.editText1, "salesman");
        // With the password empty, the screen refuses before sending any request, so the toast is
        // already there.
        clickText(login, "Login");
        assertEquals("Please Enter Username And Password", ShadowToast.getTextOfLatestToast());

        type(login, R.id.editText2, "wrong");
        clickText(login, "Login");
        await("the refusal", () -> "Invalid Username Or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", value("SELECT count(*) FROM INFO"));
        assertNull(nextScreen());
        assertFalse(login.isFinishing());
    }

    @Test
    public void refreshDownloadsPartiesProductsAndBanksAndReplacesThem() {
        SaveBillToServer settings = logInAndDownload();
        assertEquals(Arrays.asList(Arrays.asList("ALPHA TRADERS", "P100", "1500", "5550101", "TRN100", "12 Market Road", "Kochi", "CUSTOMER", "SD"),
                Arrays.asList("BETA STORES", "P200", "0", "5550202", "TRN200", "4 Harbour Street", "Kollam", "CUSTOMER", "SD")),
                rows("SELECT name, code, balance, mobileno, gst_no, address1, address2, party_type, HeadCode FROM PARTY ORDER BY code"));
        // Index 1 in PCode order is SOAP01, the second of three products.
        assertEquals(Arrays.asList("SOAP01", "BATH SOAP", "240", "12.5", "BOX", "12", "Product"),
                rows("SELECT PCode, PName, Stock, SaleRate, AddlnUnit, AddlnCF, category FROM PRODUCTS ORDER BY PCode").get(1));
        assertEquals(Arrays.asList(Arrays.asList("B10", "CITY BANK", "50000"), Arrays.asList("B20", "HARBOUR BANK", "20000")),
                rows("SELECT LedCode, ledName, balance FROM BANK_LIST ORDER BY LedCode"));

        // A second download has to replace the lists, so the counts stay at 2 parties, 3 products
        // and 2 banks rather than doubling.
        ShadowToast.reset();
        click(settings, R.id.button2);
        await("second refresh", () -> ShadowToast.showedToast("Products Updated!"));
        click(settings, R.id.refreshBankListBtn);
        await("second bank list", () -> text(settings, R.id.refreshBankListBtn).equals("Bank List Updated!"));
        assertEquals("2", value("SELECT count(*) FROM PARTY"));
        assertEquals("3", value("SELECT count(*) FROM PRODUCTS"));
        assertEquals("2", value("SELECT count(*) FROM BANK_LIST"));
    }

    @Test
    public void wrongTokenIsRefusedAndShown() {
        logIn();
        app.openOrCreateDatabase("easyEnterpriceInvoice.db", 0, null).execSQL("UPDATE INFO SET accessTocken = 'forged'");
        SaveBillToServer settings = start(SaveBillToServer.class);
        click(settings, R.id.button2);
        await("refusal", () -> text(settings, R.id.button2).equals("No Party Found"));
        assertEquals("No Party Found Or Server Error", ShadowToast.getTextOfLatestToast());
        click(settings, R.id.refreshBankListBtn);
        await("refusal", () -> text(settings, R.id.refreshBankListBtn).equals("No Bank List Found!"));
        assertEquals("0", value("SELECT count(*) FROM PARTY"));
    }

    @Test
    public void onlineSwitchAndPrinterChoiceSetWhatTheCodeReads() {
        // Only passes the splash screen, so these switches are exercised without a login.
        launch();
        SaveBillToServer settings = start(SaveBillToServer.class);
        // radioButton2 is checked before any printer choice is made.
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.radioButton2)).isChecked());
        click(settings, R.id.isOnlineToggleBtn);
        assertTrue(Constants.isOnline);
        click(settings, R.id.isOnlineToggleBtn);
        assertFalse(Constants.isOnline);

        // radioButton3 turns printing off; radioButton turns it back on with EPSON, and
        // radioButton2 picks Balaji.
        click(settings, R.id.radioButton3);
        assertFalse(AppConstants.enablePrint);
        click(settings, R.id.radioButton);
        assertTrue(AppConstants.enablePrint);
        assertEquals("EPSON", AppConstants.printerName);
        click(settings, R.id.radioButton2);
        assertEquals("Balaji", AppConstants.printerName);

        // A new settings screen shows the last choice, radioButton3, as checked.
        click(settings, R.id.radioButton3);
        SaveBillToServer again = start(SaveBillToServer.class);
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.radioButton3)).isChecked());
    }

    @Test
    public void logoutClearsUserAndReturnsToLogin() {
        logIn();
        ActivityMenu menu = start(ActivityMenu.class);
        clickText(menu, "Settings");
        SaveBillToServer settings = follow(SaveBillToServer.class);
        // Logout asks first, and its negative button confirms it: INFO is cleared, login is
        // started, and both the menu and the settings screen are finishing.
        clickText(settings, "Logout");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", value("SELECT count(*) FROM INFO"));
        assertEquals(ActvityLogin.class.getName(), nextScreen());
        assertTrue(menu.isFinishing());
        assertTrue(settings.isFinishing());
    }
}
