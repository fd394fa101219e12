/*
 * Robolectric tests for the Bluetooth print screen LaunchActivity, reached the way the app reaches
 * it after saving a cheque or an order. A simulated bonded printer is set up before each test.
 * connect() drives the device list and waits for the connected status, printed() collects the
 * bytes the app wrote to the printer's socket until writing stops, and reply() feeds bytes back as
 * the printer's answer. Together these check connecting and reconnecting, the receipt and invoice
 * layouts, sample prints, the GST switch and image printing.
 */
package in.brabevel.pitoneerp.printer.Balajiprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorlavel.android.bluetoothprinter.BluetoothPrinter;

import in.brabevel.pitoneerp.AppTestBase;
import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.utils.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J13: connecting, printing receipts and invoices, the samples and image print, through LaunchActivity as the app opens it. */
public class PrintingTest extends AppTestBase {

    /**
     * The fixed hardware address of the simulated printer; connecting is expected to store it
     * under BltAddress.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private BluetoothDevice printer;
    /**
     * Bytes gathered by the reader thread since the last printed() call. It is null until first
     * use and is set back to null when a new socket replaces the old one, so that a new reader
     * gets attached.
     */
    private ByteArrayOutputStream received;

    @Before
    public void pairPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched on and the printer made bonded so the device list can offer it.
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice(ADDRESS);
        shadowOf(printer).setName("BTP-200");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /** The serial socket the app opened to the printer (Robolectric hands out one per process). */
    private BluetoothSocket socket() throws Exception {
        return printer.createRfcommSocketToServiceRecord(BluetoothPrinter.SPP_UUID);
    }

    /**
     * What the app sent to the printer since the last call, once it has stopped sending. A reader
     * thread drains the socket's 1024-byte pipe as the app writes, as the printer would.
     */
    private byte[] printed() throws Exception {
        // The reader thread starts once per socket; later calls only wait and take what it has
        // gathered.
        if (received == null) {
            received = new ByteArrayOutputStream();
            InputStream sink = shadowOf(socket()).getOutputStreamSink();
            Thread reader = new Thread(() -> {
                byte[] chunk = new byte[1024];
                try {
                    // The loop ends when read reports end of stream.
                    for (int count; (count = sink.read(chunk)) > 0; ) {
                        // Writes are synchronized on received because the test thread reads and
                        // resets it at the same time.
                        synchronized (received) {
                            received.write(chunk, 0, count);
                        }
                    }
                } catch (java.io.IOException e) {
                    // the test is over
                }
            });
            reader.setDaemon(true);
            reader.start();
        }
        // Polls every 200 ms, idling the main looper so the app's queued work runs, and returns
        // once the byte count is unchanged between two polls. Because size starts at -1, at least
        // two polls always happen, even when nothing was sent.
        int size = -1;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
            synchronized (received) {
                if (received.size() == size) {
                    byte[] bytes = received.toByteArray();
                    // Resetting means the next call returns only bytes written after this one.
                    received.reset();
                    return bytes;
                }
                size = received.size();
            }
        }
    }

    private String printedText() throws Exception {
        return new String(printed(), StandardCharsets.US_ASCII);
    }

    private void reply(String message) throws Exception {
        // Bytes written to the feeder reach the app as if read from the printer.
        shadowOf(socket()).getInputStreamFeeder().write(message.getBytes(StandardCharsets.US_ASCII));
    }

    /** Connects with the toggle, picking the printer in the device list. */
    private void connect(LaunchActivity launch) throws Exception {
        click(launch, R.id.tb_connect);
        // The connect toggle starts DeviceListActivity for a result. The test builds that activity
        // itself, picks the first paired entry and hands its result back to LaunchActivity.
        ShadowActivity.IntentForResult pick = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.pairedDevices);
        assertEquals("BTP-200\n" + ADDRESS, devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        shadowOf(launch).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        await("connection", () -> text(launch, R.id.tv_status).equals("STATUS: CONNECTED TO BTP-200"));
    }

    /** A cheque saved offline, then Yes to the print offer. */
    private LaunchActivity receiptPrintScreen() {
        logInAndDownload();
        fillAndSave(openCheque(), "ALPHA TRADERS", "CITY BANK", "500", "CHQ77");
        // The cheque's print offer is answered with BUTTON_NEGATIVE, after which LaunchActivity is
        // still expected to follow.
        answer(DialogInterface.BUTTON_NEGATIVE);
        return follow(LaunchActivity.class);
    }

    @Test
    public void connectsToChosenPrinterAndReconnectsNextTime() throws Exception {
        LaunchActivity launch = receiptPrintScreen();
        // The print buttons stay hidden until a printer is connected.
        assertEquals(View.INVISIBLE, launch.findViewById(R.id.ll_button_layout).getVisibility());
        connect(launch);
        assertEquals(View.VISIBLE, launch.findViewById(R.id.ll_button_layout).getVisibility());
        assertEquals(View.VISIBLE, launch.findViewById(R.id.ll_two_t).getVisibility());
        assertEquals(ADDRESS, app.getSharedPreferences(Constants.BLUTOOTH_PREFERANCE, 0).getString("BltAddress", null));
        // Connecting sends exactly these six bytes first. The printer's reply carries the firmware
        // text, which is expected to be kept without its leading VR.
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x53, 0x43, 0x53, 0x1C}, printed());
        reply("VR FIRMWARE VERSION 2.1");
        await("firmware", () -> GlobalVariables.getFirmware().equals("FIRMWARE VERSION 2.1"));

        // Clearing Robolectric's cached socket makes the next connection open a new one. The
        // second LaunchActivity is then expected to reconnect by itself, with no device list.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        LaunchActivity later = Robolectric.buildActivity(LaunchActivity.class, new Intent().putExtra("IS_COME_PAGE", "RECEIPT")).setup().get();
        await("reconnection", () -> text(later, R.id.tv_status).equals("STATUS: CONNECTED TO BTP-200"));
    }

    @Test
    public void printsTheReceiptVoucher() throws Exception {
        LaunchActivity launch = receiptPrintScreen();
        connect(launch);
        // Draining the connection bytes first leaves the next printed() holding only the print
        // job.
        printed();
        clickText(launch, "Print");
        byte[] bytes = printed();
        assertEquals(0x1B, bytes[0]);
        assertEquals(49, bytes[1]);
        assertEquals((byte) 0xFD, bytes[bytes.length - 1]);
        // The voucher text is read from between the two leading bytes and the single trailing
        // byte.
        String receipt = new String(bytes, 2, bytes.length - 3, StandardCharsets.US_ASCII);
        assertTrue(receipt, receipt.contains("RECEIPT VOUCHER"));
        assertTrue(receipt, receipt.contains("VOUCHER NO :1 "));
        assertTrue(receipt, receipt.contains("RECEIVED WITH THANKS FROM :ALPHA TRADERS"));
        assertTrue(receipt, receipt.contains("AMOUNT :500.00"));
        assertTrue(receipt, receipt.contains("BY :CHEQUE"));
        // The sample button is disabled while printing and is expected to be clickable again after
        // ten seconds of main-looper time.
        assertFalse(launch.findViewById(R.id.bt_2t_sample_prt).isClickable());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(launch.findViewById(R.id.bt_2t_sample_prt).isClickable());
    }

    @Test
    public void printsTheInvoiceWithLinesAndTotals() throws Exception {
        logInAndDownload();
        placeOrder(confirmedBill(), "");
        answer(DialogInterface.BUTTON_POSITIVE);
        LaunchActivity launch = follow(LaunchActivity.class);
        connect(launch);
        printed();
        clickText(launch, "Print");
        String invoice = printedText();
        assertTrue(invoice, invoice.contains("VOUCHER :1 "));
        assertTrue(invoice, invoice.contains("SALESMAN :7 "));
        assertTrue(invoice, invoice.contains("CUSTOMER :ALPHA TRADERS"));
        assertTrue(invoice, invoice.contains("CONTACT :5550101"));
        // Each line prints code, quantity, unit, price, amount, VAT and total in fixed columns,
        // with the name on the next line: 2.0 × 12.50 = 25.00, VAT 1.25, total 26.25.
        assertTrue(invoice, invoice.contains("SOAP01                  2.0 PCS    12.50      25.00    1.25     26.25\n BATH SOAP"));
        assertTrue(invoice, invoice.contains("RICE05                  1.0 BAG   310.00     310.00   15.50    325.50\n RICE 5KG"));
        assertTrue(invoice, invoice.contains("TOTAL AMT :335.00\n"));
        assertTrue(invoice, invoice.contains("TOTAL VAT :16.75\n"));
        assertTrue(invoice, invoice.contains("NET TOTAL :351.75\n"));

        // A fresh screen printing for WALK-IN CUSTOMER is expected to leave out the party's
        // contact number.
        Constants.partyForPrinting = "WALK-IN CUSTOMER";
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        // received is cleared because the new socket needs its own reader thread.
        received = null;
        LaunchActivity next = Robolectric.buildActivity(LaunchActivity.class, new Intent().putExtra("IS_COME_PAGE", "ORDER")).setup().get();
        await("reconnection", () -> text(next, R.id.tv_status).equals("STATUS: CONNECTED TO BTP-200"));
        printed();
        clickText(next, "Print");
        String walkIn = printedText();
        assertTrue(walkIn, walkIn.contains("CUSTOMER :WALK-IN CUSTOMER"));
        assertFalse(walkIn, walkIn.contains("5550101"));
    }

    @Test
    public void sampleRuleFontSamplesAndGstSwitch() throws Exception {
        LaunchActivity launch = receiptPrintScreen();
        // tb_printer_type is toggled before connecting. The sample output is read as ISO-8859-1 so
        // that every byte maps to exactly one character.
        click(launch, R.id.tb_printer_type);
        connect(launch);
        printed();
        clickText(launch, "Sample Rule");
        // The final byte is mapped to U+FFFD only so it can be compared against this expected
        // string.
        assertEquals("\u001b1------------------------------------\ufffd", new String(printed(), StandardCharsets.ISO_8859_1).replace('\u00fd', '\ufffd'));
        clickText(launch, "Font 1 Sample");
        String font1 = new String(printed(), StandardCharsets.ISO_8859_1);
        assertTrue(font1, font1.startsWith("\u001b1     FONT1 SAMPLE     \n      BILL DETAILS      ========================"));
        clickText(launch, "Font 2 Sample");
        assertTrue(new String(printed(), StandardCharsets.ISO_8859_1).startsWith("\u001b2          FONT2 SAMPLE          \n"));

        // isCgst is static, so the switch is checked against its value on entry, and two clicks
        // must restore that value.
        boolean before = LaunchActivity.isCgst;
        click(launch, R.id.tb_printer_type_gst);
        assertEquals(!before, LaunchActivity.isCgst);
        click(launch, R.id.tb_printer_type_gst);
        assertEquals(before, LaunchActivity.isCgst);
    }

    @Test
    public void imagePrintSendsThePickedImageAsRasterAndEndsOnTheReply() throws Exception {
        LaunchActivity launch = receiptPrintScreen();
        connect(launch);
        printed();
        // A 10 × 2 white image with black pixels at two opposite corners, saved as a PNG in the
        // cache for the picker to return.
        Bitmap image = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        image.setPixel(0, 0, Color.BLACK);
        image.setPixel(9, 1, Color.BLACK);
        File file = new File(app.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        clickText(launch, "Image Print");
        // A progress dialog is showing from the press of Image Print onward.
        assertTrue(LaunchActivity.pd.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(3, pick.requestCode);
        // The pick result is handed back with the file's URI, and the image then goes out as one
        // exact byte sequence.
        shadowOf(launch).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0x00, 2, 0, 2, 0, (byte) 0x80, 0x00, 0x00, 0x40}, printed());

        reply("SERIAL IMAGE PRINTING COMPLETED");
        // The printer's completion reply is read into the static readString. After a further 600
        // ms of main-looper time the app sends one last byte and hides the progress dialog.
        await("the reply", () -> "SERIAL IMAGE PRINTING COMPLETED".equals(LaunchActivity.readString));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertArrayEquals(new byte[]{0x0A}, printed());
        assertFalse(LaunchActivity.pd.isShowing());
    }
}
