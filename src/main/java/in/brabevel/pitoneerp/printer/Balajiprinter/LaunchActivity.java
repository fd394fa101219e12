/*
 * Connects to a Bluetooth receipt printer through the BluetoothPrinter library and prints a
 * receipt voucher or an invoice order from data that the calling screen leaves in static Constants
 * fields. onCreate copies the line items, party and date from Constants, reads the salesman from
 * the INFO table and the party's contact fields from the PARTY table, and reconnects to the last
 * saved printer MAC when Bluetooth is already on. The connect toggle opens DeviceListActivity, and
 * its result connects to the chosen device and saves its address for the next launch. Print
 * handlers build fixed-width text with the leftAlign, rightAlign and centerAlign helpers and the
 * printData column overloads, then send it as one string through printData(String). Image printing
 * runs on printer replies: each "SERIAL IMAGE PRINTING COMPLETED" message is handled according to
 * caseForLogoAck, which is how several images are printed one after another.
 */
package in.brabevel.pitoneerp.printer.Balajiprinter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorlavel.android.bluetoothprinter.BluetoothPrinter;
import com.dorlavel.android.bluetoothprinter.BluetoothPrinterCommand;

import in.brabevel.pitoneerp.R;
import in.brabevel.pitoneerp.utils.NumberToWord;
import in.brabevel.pitoneerp.utils.constants.Constants;
import in.brabevel.pitoneerp.utils.models.GSTPrintModel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class LaunchActivity extends Activity {
    private static final String TAG = "LaunchActivity";
    /**
     * Static device set only by connectToBluetoothPrinter; onCreate and onActivityResult declare
     * local variables with the same name that shadow it.
     */
    public static BluetoothDevice mDevice = null;
    /**
     * Last bytes handed to the printer, stored by the OnDataSentListener; readBuffer and
     * readString below hold the last reply from the OnDataReceivedListener.
     */
    public static byte[] writeBuffer;
    public static byte[] readBuffer;
    public static String writeString;
    public static String readString;
    public static ProgressDialog pd;
    /**
     * Countdown index into bitmapArrayList for multipleImagePrint, seeded from the list size by
     * onClickMultipleElectionImagePrint.
     */
    public static int imageCount = 0;
    public static int PRINTER_TYPE = 0;
    private static LinearLayout commandLayout, commandLayout2T, commandLayout3T;
    private static Switch printerTypeSwitch;
    private static ToggleButton toggleButtonPrinterType, toggleButtonPrinterTypeGst;
    private static TextView textViewStatus;
    private static ToggleButton toggleButtonConnectDisconnect;
    /**
     * Static copies of Constants.partyForPrinting and Constants.currentDate, taken in onCreate;
     * party is also the key for the PARTY lookup.
     */
    static String party = "";
    static String date = "";
    /**
     * Party contact fields filled from the first matching PARTY row in onCreate; they stay empty
     * strings when no row matches or the query fails.
     */
    String mobileNo = "";
    String gstNo = "";
    String cstNo = "";
    String address1 = "";
    String address2 = "";
    static String vehicleNo = "";

    static public Bitmap image1;
    static public Bitmap image2;
    static public Bitmap image3;
    static public Bitmap image4;
    static public Bitmap image5;
    /**
     * Mirrors the GST toggle; written by initializeDisplayComponents on connect and by
     * onGstToggleClicked.
     */
    static boolean isCgst = true;
    Button bt_2t_sample_prt;
    /**
     * Same list reference as Constants.dataForPrinting, read by the ORDER logging in onCreate and
     * by both invoice layouts.
     */
    ArrayList<GSTPrintModel> model;
    SQLiteDatabase mydb;
    ArrayList<GSTPrintModel> salesReportModel;
    ArrayList salesReportModel2;
    SharedPreferences sharedPreferences;
    private BluetoothPrinterCommand commands;
    /**
     * Tells the image-complete handler what to do next: 1 means more images remain in
     * bitmapArrayList, 2 means the last one was sent, and 0 means a single picked image.
     */
    int caseForLogoAck = 0;
    /**
     * Images printed by multipleImagePrint from the last index down to index 0; the list is
     * cleared once index 0 has been sent.
     */
    public ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
    Constants constants = new Constants();
    String user = "";
    String salesReportDate = "";
    NumberToWord convert = new NumberToWord();
    /**
     * Two fixed decimals, so 3 prints as "3.00"; every rate, amount and tax on the slips passes
     * through this format.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Value of the IS_COME_PAGE extra; "RECEIPT" selects the receipt layout and any other value
     * selects the invoice layout in onClickSamplePrint.
     */
    String iscome = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // One non-cancelable dialog shared by all image print paths; it is shown by the click
        // handlers and dismissed only from the data-received listener.
        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait");
        pd.setCancelable(false);
        textViewStatus = findViewById(R.id.tv_status);
        commandLayout = findViewById(R.id.ll_button_layout);
        commandLayout2T = findViewById(R.id.ll_two_t);
        toggleButtonPrinterType = findViewById(R.id.tb_printer_type);
        toggleButtonPrinterTypeGst = findViewById(R.id.tb_printer_type_gst);
        bt_2t_sample_prt = findViewById(R.id.bt_2t_sample_prt);
        // Command buttons stay hidden until onDeviceConnected calls initializeDisplayComponents.
        commandLayout.setVisibility(View.INVISIBLE);
        commandLayout2T.setVisibility(View.INVISIBLE);
        commandLayout2T.setActivated(false);
        toggleButtonPrinterType.setEnabled(true);
        toggleButtonPrinterTypeGst.setEnabled(true);
        bluetoothPrinter = new BluetoothPrinter(this);
        // When the adapter is missing the activity is finished with a toast.
        if (!bluetoothPrinter.isAvailable()) {
            Toast.makeText(LaunchActivity.this, "Bluetooth is Not Available", Toast.LENGTH_SHORT).show();
            finish();
        }
        commands = new BluetoothPrinterCommand();
        // Listeners are registered before any connect call below, so the saved-address reconnect
        // already reports through them.
        initializeBluetoothListeners();

        toggleButtonConnectDisconnect = findViewById(R.id.tb_connect);
        // Unchecking stops the connection and hides the command buttons; checking opens the device
        // list with request code 1, whose result onActivityResult turns into a connection.
        toggleButtonConnectDisconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isChecked()) {
                    bluetoothPrinter.stop();
                    deinitializeDisplayComponents();
                } else {
                    Intent serverIntent = new Intent(LaunchActivity.this, DeviceListActivity.class);
                    startActivityForResult(serverIntent, 1);
                }
            }
        });
        // Starts in 2-inch mode; initializeDisplayComponents replaces this with the printer-type
        // toggle's state once a device connects.
        bluetoothPrinter.setBTP2INCH(true);
        // Print data arrives only through these static Constants fields, so they must be set
        // before this activity starts.
        model = Constants.dataForPrinting;
        party = Constants.partyForPrinting;
        date = Constants.currentDate;
        iscome = getIntent().getStringExtra("IS_COME_PAGE");
        // getUserDetails rewrites Constants.currentDate after date was already copied from it
        // above, so date keeps the value from before this call.
        getUserDetails();

        // Both branches only write debug logs; the ORDER loop formats each item the same way
        // printInvoice does so the values can be compared in the log.
        if (iscome.equals("RECEIPT")){
            log("Voucher no : " + Constants.reciptNo);
            log("party :" + Constants.partyForPrinting);
            log("receipt amount : " + Constants.receiptAmount);
            log("cheque or chhhh : " + Constants.receiptCheqeCash);
            log("del date : " );
        }else if (iscome.equals("ORDER")){
            log("Order no : " + Constants.newInvNo);

            for (int i = 0; i < model.size(); i++) {
                String slno = "" + (i + 1);
                String name = model.get(i).getItemName();
                String hsn = model.get(i).getHsn();
                double quantity = model.get(i).getQty();
                String rate = df.format(model.get(i).getRate());
                String amount = df.format(model.get(i).getAmount());
                double cgstPrc = model.get(i).getcGSTperc();
                String cgstAmt = df.format(model.get(i).getcGSTamt());
                double sgstPrc = model.get(i).getsGSTperc();
                String sgstAmt = df.format(model.get(i).getsGSTamt());
                String unit = model.get(i).getUnit();
                double igstAmount = 0.0;
                try {
                    // Sums the two tax parts by parsing the strings df produced; if parsing
                    // throws, the empty catch leaves igstAmount at 0.0.
                    igstAmount = Double.parseDouble(sgstAmt) + Double.parseDouble(cgstAmt);
                } catch (Exception e) {
                }
                String totalTax = df.format(model.get(i).getTotal());


                log("name: " + name + " , Qty: " + quantity + " " + unit + " , " + "unitrate: " + rate + " , Amount: "
                        + amount + " cg%: " + cgstPrc + " , cgAmt: " + cgstAmt + " , tax%: " + model.get(i).getTax() + " , taxAmt: " + model.get(i).getTaxAmount() + " ,Unit: " + unit);

            }
        }



        // The address was written by onActivityResult after an earlier device choice; reconnecting
        // is tried only when Bluetooth is already on.
        sharedPreferences = getSharedPreferences(Constants.BLUTOOTH_PREFERANCE, MODE_PRIVATE);
        String address = sharedPreferences.getString("BltAddress", null);
        if (address != null) {

            if (bluetoothPrinter.isBTOpen()) {
                BluetoothDevice mDevice = bluetoothPrinter.getDevByMac(address);
                bluetoothPrinter.connect(mDevice);
            }
        }


        try {

            // The party's contact fields belong to this instance. When no PARTY row matches, they
            // stay empty. Only the first matching row is read.
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            // The party name is bound as a query argument, so quotes in it need no escaping.
            Cursor allrows = mydb.rawQuery("SELECT mobileno, gst_no, cst_no, address1, address2 FROM PARTY WHERE name=?", new String[]{String.valueOf(party)});
            if (allrows.moveToFirst()) {
                mobileNo = allrows.getString(0);
                gstNo = allrows.getString(1);
                cstNo = allrows.getString(2);
                address1 = allrows.getString(3);
                address2 = allrows.getString(4);

            } else {
                Toast.makeText(getApplicationContext(), "no data found for " + party, Toast.LENGTH_SHORT).show();
            }


            allrows.close();
            mydb.close();
        } catch (Exception e) {
            // Any database error is shown as a toast and the contact fields keep their empty
            // defaults.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Null messages are skipped; everything else goes to the debug log under one fixed tag.
     */
    public void log(String log) {

        if (log != null) {
            Log.d("TAG==>", log);
        }
    }

    /**
     * Looks the device up by its name rather than its MAC, keeps it in the static mDevice and
     * connects; any exception ends in a "BT Device Not Found" toast.
     */
    public void connectToBluetoothPrinter(String deviceName) {
        try {
            mDevice = bluetoothPrinter.getDevByName(deviceName);
            bluetoothPrinter.connect(mDevice);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(LaunchActivity.this, "BT Device Not Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers the four printer callbacks; onCreate calls this before any connect so no event is
     * missed.
     */
    private void initializeBluetoothListeners() {
        bluetoothPrinter.setBluetoothConnectionListener(new BluetoothPrinter.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String name, String address) {
                // The layout is shown first, because initializeDisplayComponents resets the status
                // text, and the connected text is set after it.
                initializeDisplayComponents();
                Log.d(TAG, "DEVICE NAME: " + name + " MAC: " + address);
                textViewStatus.setText("STATUS: CONNECTED TO " + name);
                // Asks for version details; the reply comes back through the FIRMWARE VERSION
                // branch of onDataReceived.
                LaunchActivity.this.initializeParameters();
            }

            @Override
            public void onDeviceDisconnected() {
                textViewStatus.setText("STATUS: DISCONNECTED");
            }

            @Override
            public void onDeviceConnectionFailed() {
                textViewStatus.setText("STATUS: UNABLE TO CONNECT");
            }
        });
        bluetoothPrinter.setOnDataReceivedListener(new BluetoothPrinter.OnDataReceivedListener() {
            @Override
            public void onDataReceived(byte[] data, String message) {
                // Every reply is kept in the static buffers before any parsing.
                readBuffer = data;
                readString = message;
                Log.d("Response", message);
                // After each image, waits 500 ms, feeds one line, then acts on caseForLogoAck.
                // Traced for three images: printing goes index 2, then 1 (case 1 each time, with a
                // further 500 ms before the next image), then 0, which sets case 2 and clears the
                // list; the fourth ack takes case 2 and dismisses the dialog.
                if (message.contains("SERIAL IMAGE PRINTING COMPLETED")) {
                    Handler handler1 = new Handler();
                    // The log records the boolean that postDelayed returns, which says whether the
                    // runnable was queued.
                    Log.d("PostDelay", String.valueOf(handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (caseForLogoAck) {
                                case 1:
                                    bluetoothPrinter.sendDataToPrinter(commands.printSingleLineFeed());
                                    caseForLogoAck = 0;
                                    final Handler handler2 = new Handler();
                                    handler2.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            multipleImagePrint();
                                        }
                                    }, 500);
                                    break;
                                case 2:
                                    bluetoothPrinter.sendDataToPrinter(commands.printSingleLineFeed());
                                    pd.dismiss();
                                    caseForLogoAck = 0;
                                    break;
                                // Reached after a single picked image, because onClickImagePrint
                                // resets caseForLogoAck to 0.
                                default:
                                    bluetoothPrinter.sendDataToPrinter(commands.printSingleLineFeed());
                                    caseForLogoAck = 0;
                                    pd.dismiss();
                                    break;
                            }
                        }
                    }, 500)));

                } else if (!message.contains("STATUS_READY")) {
                    if (message.contains("FIRMWARE VERSION")) {
                        // Copies characters from index 3 up to index 44 and stops early at a NUL
                        // character or the end of the message, so at most 42 characters are kept.
                        int i = 3;
                        String firmware = "";
                        while (i < 45 && i < message.length() && message.charAt(i) != 0) {
                            firmware = firmware + message.charAt(i);
                            i++;
                        }
                        GlobalVariables.setFirmware(firmware.toUpperCase());
                    } else if (message.contains("PAPER") || message.contains("PLATEN") || message.contains("BLUETOOTH")) {
                    } else if (message.contains("Battery Voltage")) {
                        // Keeps the first 23 characters of the reply, so this branch and the two
                        // after it need replies at least 23 characters long.
                        String battery = message.substring(0, 23);
                        GlobalVariables.setBattery(battery.toUpperCase());
                        Toast.makeText(LaunchActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else if (message.contains("Current flowing")) {
                        String current = message.substring(0, 23);
                        GlobalVariables.setCurrent(current.toUpperCase());
                    } else if (message.contains("ASSIGNED CURRENT")) {
                        String assigned = message.substring(0, 23);
                        GlobalVariables.setASSIGNED(assigned.toUpperCase());
                    }
                }

            }
        });
        bluetoothPrinter.setOnDataSentListener(new BluetoothPrinter.OnDataSentListener() {
            @Override
            public void onDataSent(byte[] data, String message) {
                // Stores the last bytes and text handed to the printer.
                writeBuffer = data;
                writeString = message;

            }
        });
        bluetoothPrinter.setBluetoothStateListener(new BluetoothPrinter.BluetoothStateListener() {
            @Override
            public void onServiceStateChanged(int state) {

            }
        });
    }

    /**
     * Set in onCreate and set to null in onDestroy after the connection is stopped.
     */
    private BluetoothPrinter bluetoothPrinter = null;

    /**
     * Reads both toggles at the moment of connection: the printer-type toggle chooses 2-inch mode
     * and the GST toggle sets isCgst. The printer-type toggle is then disabled until a disconnect,
     * so the width cannot change while connected.
     */
    private void initializeDisplayComponents() {
        commandLayout.setVisibility(View.VISIBLE);
        commandLayout2T.setVisibility(View.VISIBLE);
        commandLayout2T.setActivated(true);
        if (toggleButtonPrinterType.isChecked()) {
            bluetoothPrinter.setBTP2INCH(true);
        } else {
            bluetoothPrinter.setBTP2INCH(false);
        }
        if (toggleButtonPrinterTypeGst.isChecked()) {
            isCgst = true;
        } else {
            isCgst = false;
        }

        toggleButtonPrinterType.setEnabled(false);
        // The view is looked up again and its text reset; onDeviceConnected writes the connected
        // status right after this returns.
        textViewStatus = findViewById(R.id.tv_status);
        textViewStatus.setText("STATUS: ");
    }

    /**
     * Undoes initializeDisplayComponents, and re-enabling the printer-type toggle lets the width
     * be changed before the next connection.
     */
    private void deinitializeDisplayComponents() {
        commandLayout.setVisibility(View.INVISIBLE);
        commandLayout2T.setVisibility(View.INVISIBLE);
        commandLayout2T.setActivated(false);
        toggleButtonPrinterType.setEnabled(true);
        textViewStatus = findViewById(R.id.tv_status);
        textViewStatus.setText("STATUS: ");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks the user to turn Bluetooth on with request code 2; declining finishes the activity
        // in onActivityResult.
        if (!bluetoothPrinter.isBTOpen()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the connection before the reference is dropped.
        if (bluetoothPrinter != null) {
            bluetoothPrinter.stop();
        }
        bluetoothPrinter = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Device chosen in DeviceListActivity: connects by MAC and saves the address with
            // commit, which writes it at once, so the next onCreate can reconnect without asking.
            case 1:
                if (resultCode == Activity.RESULT_OK) {

                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    BluetoothDevice mDevice = bluetoothPrinter.getDevByMac(address);
                    bluetoothPrinter.connect(mDevice);
                    sharedPreferences = getSharedPreferences(Constants.BLUTOOTH_PREFERANCE, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("BltAddress", address);
                    editor.commit();
                }
                break;
            // Result of the enable-Bluetooth request from onStart; any result other than RESULT_OK
            // closes the activity.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(LaunchActivity.this, "BLUETOOTH TURNED ON SUCCESSFULLY", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;
            // Image chosen in the gallery picker; its file path is sent to imagePrint, and the
            // completion reply dismisses the progress dialog through the default case.
            case 3:
                if (resultCode == Activity.RESULT_OK) {

                    Uri uri = data.getData();

                    String filePath = getRealPathFromURI(uri);
                    bluetoothPrinter.imagePrint(filePath, true);
                }
                break;
        }
    }

    /**
     * Resolves a content URI to a file path: when the resolver returns no cursor the URI's own
     * path is used, otherwise the MediaStore DATA column of the first row is read.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * Requests printer version details; onDeviceConnected calls this once per connection.
     */
    public void initializeParameters() {
        bluetoothPrinter.sendDataToPrinter(commands.getPrinterVersionDetails());
    }

    /**
     * Click handler for the GST toggle; it keeps isCgst in step with the toggle while connected,
     * after initializeDisplayComponents has set it once.
     */
    public void onGstToggleClicked(View view) {
        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();

        if (on) {
            isCgst = true;
            Log.d("TAG==>", " GST:  " + isCgst);
        } else {
            isCgst = false;
            Log.d("TAG==>", " GST:  " + isCgst);
        }
    }

    /**
     * Blocks the sample button for 10000 ms to stop repeat taps during printing, then prints a
     * single 36-character dashed rule.
     */
    public void onClickSamplePrint2(View view) {
        Log.d("TAG===>", "CLICKKKEDD");
        bt_2t_sample_prt.setClickable(false);
        Handler mHandler1 = new Handler();
        mHandler1.postDelayed(new Runnable() {
            @Override

            public void run() {
                bt_2t_sample_prt.setClickable(true);
            }
        }, 10000);

        String message = "";

        message += "------------------------------------";

        printData(message);
    }

    /**
     * Sends the receipt layout when the screen was opened with "RECEIPT" and the invoice layout
     * otherwise.
     */
    public void onClickSamplePrint(View view) {
        Log.d("LOG==>", "++++++++++++");
        if (iscome.equals("RECEIPT")){
            Log.d("LOG==>", "111111");
            printRecipt();
        }else {
            Log.d("LOG==>", "222222");
            printInvoice();
        }

    }

    /**
     * Builds the receipt voucher from the static Constants receipt fields and stamps it with the
     * current date and time, not with Constants.currentDate.
     */
    public void printRecipt(){
        bt_2t_sample_prt.setClickable(false);
        Handler mHandler1 = new Handler();
        mHandler1.postDelayed(new Runnable() {
            @Override

            public void run() {
                bt_2t_sample_prt.setClickable(true);
            }
        }, 10000);
        String salesNo = constants.newInvNo;
        String delDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        String message = "";

        message += "---------------------------------------------------------------------\n";
        // centerAlign puts only half the spare width in front: "RECEIPT VOUCHER" is 15 characters,
        // 68 minus 15 gives 53 spaces, halved to 26, and no padding is added after the text.
        message += centerAlign("RECEIPT VOUCHER", 68) + "\n";
        message += "---------------------------------------------------------------------\n";
        // Each field line is padded or cut to 60 characters, so a long party name is truncated.
        message += leftAlign("VOUCHER NO :" + constants.reciptNo, 60);
        message += "\n";
        message += "\n";
        message += leftAlign("RECEIVED WITH THANKS FROM :" + constants.partyForPrinting, 60);
        message += "\n";
        message += leftAlign("AMOUNT :" + constants.receiptAmount, 60);
        message += "\n";
        message += leftAlign("BY :" + constants.receiptCheqeCash, 60);
        message += "\n";
        message += leftAlign("DATE :" + delDate, 60);
        message += "\n";
        message += "\n";
        message += "\n";
        message += "\n";
        message += "\n";
        message += "\n";
        message += "\n";
        message += "\n";
        message += "\n";
        message += "\n";
        message += "\n";
        message += "\n";
        message += "---------------------------------------------------------------------\n";

        printData(message);

    }

    /**
     * Builds a 69-column invoice: header fields, a column header row, one row per item from model,
     * then totals, all sent together as one string.
     */
    public void printInvoice() {
        // The same 10-second click lock used by the other print handlers.
        bt_2t_sample_prt.setClickable(false);
        Handler mHandler1 = new Handler();
        mHandler1.postDelayed(new Runnable() {
            @Override

            public void run() {
                bt_2t_sample_prt.setClickable(true);
            }
        }, 10000);
        String salesNo = constants.newInvNo;
        String delDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        double netTotal = 0, netAmount = 0, netCgst = 0, netSgst = 0;


        String message = "";

        message += centerAlign("INVOICE ORDER", 68);
        message += "\n";
        message += leftAlign("VOUCHER :" + salesNo, 60);
        message += "\n";
        message += leftAlign("DATE :" + delDate, 60);
        message += "\n";
        message += leftAlign("SALESMAN :" + user, 60);
        message += "\n";
        message += leftAlign("CUSTOMER :" + party, 60);
        message += "\n";
        // Contact, TRN and address are cut to 48 characters, shorter than the 60 used for the
        // fields above.
        message += leftAlign("CONTACT :" + mobileNo, 48);
        message += "\n";
        message += leftAlign("TRN :" + gstNo, 48);
        message += "\n";
        message += leftAlign("ADDRESS :" + address1 + ", " + address2, 48);
        message += "\n";

        message += "---------------------------------------------------------------------\n";

        // The header row passes an empty second column, so the 7-column printData adds no wrapped
        // description lines under it.
        message += printData("Item Description", "", "Qty", "Rate", "TaxableAmt", "VAT Amt", "Net Amt");

        message += "---------------------------------------------------------------------\n";
        // Each item prints the HSN in the first column and its name on wrapped lines below; with
        // an empty model only the header and totals appear.
        for (int i = 0; i < model.size(); i++) {
            String slno = "" + (i + 1);
            String name = model.get(i).getItemName();
            String hsn = model.get(i).getHsn();
            double quantity = model.get(i).getQty();
            String unit = model.get(i).getUnit();
            String rate = df.format(model.get(i).getRate());
            String amount = df.format(model.get(i).getAmount());
            double cgstPrc = model.get(i).getcGSTperc();
            String cgstAmt = df.format(model.get(i).getcGSTamt());
            double sgstPrc = model.get(i).getsGSTperc();
            String sgstAmt = df.format(model.get(i).getsGSTamt());
            double igstAmount = 0.0;
            String taxAmt = df.format(model.get(i).getTaxAmount());
            try {
                igstAmount = Double.parseDouble(sgstAmt) + Double.parseDouble(cgstAmt);
            } catch (Exception e) {
            }
            String total = df.format(model.get(i).getTotal());
            // Totals add the raw doubles, not the formatted strings, so rounding happens only
            // once, when each total is printed.
            netAmount += model.get(i).getAmount();
            netTotal += model.get(i).getTotal();
            netCgst += model.get(i).getcGSTamt();
            netSgst += model.get(i).getsGSTamt();
            // Quantity is a double joined to the unit, so 2 kilograms appears as "2.0 KG" if the
            // unit is "KG".
            message += printData(hsn, name, quantity + " " + unit, "" + rate, amount, "" + taxAmt, "" + total);

        }
        message += "---------------------------------------------------------------------\n";

        // Totals print through df, so 12.5 prints as "12.50". The VAT total adds both tax parts,
        // as each line's tax amount does.
        message += rightAlign("TOTAL AMT :" + df.format(netAmount), 69);
        message += "\n";
        message += rightAlign("TOTAL VAT :" + df.format(netCgst + netSgst), 69);
        message += "\n";
        message += rightAlign("--------------------------", 69);
        message += "\n";
        message += rightAlign("NET TOTAL :" + df.format(netTotal), 69);
        message += "\n";
        message += "\n";
        message += "\n";
        message += "---------------------------------------------------------------------\n";

        printData(message);

    }

    /**
     * A 36-column invoice layout using the 2-argument and 8-argument printData overloads; no
     * handler shown here calls it.
     */
    public void printInvoiceOld() {
        Log.d("TAG===>", "CLICKKKEDD");
        bt_2t_sample_prt.setClickable(false);
        Handler mHandler1 = new Handler();
        mHandler1.postDelayed(new Runnable() {
            @Override

            public void run() {
                bt_2t_sample_prt.setClickable(true);
            }
        }, 10000);
        String SHOP_NAME = "Sample Shop ";
        String SHOP_PLACE = "Place";
        String SHOP_MOBILE = "5550100000, 5550100001";
        String salesNo = constants.newInvNo;
        double netTotal = 0, netAmount = 0, netCgst = 0, netSgst = 0;

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");

        String formattedDate = sdf.format(c.getTime());
        // The date pattern has a space between date and time, so the second token is the HH:mm:ss
        // part.
        String todayDateSec = formattedDate.split(" ")[1];

        String message = "";

        message += centerAlign("TAX INVOICE", 36) + "\n";
        message += centerAlign(SHOP_NAME, 36) + "\n";
        message += centerAlign(SHOP_PLACE, 36) + "\n";
        message += centerAlign(SHOP_MOBILE, 36) + "\n";
        message += "------------------------------------";
        // The newline sits inside the text given to rightAlign, so it counts toward the
        // 36-character width.
        message += rightAlign("INV.NO :" + salesNo + "\n", 36);
        message += "\n";
        message += leftAlign("BilledTo:" + party + "\n", 36);
        // Splits the address over two lines: characters 0 to 8 share a line with the date and
        // characters 9 to 25 go on the next; a 30-character address therefore prints only
        // characters 0 to 25.
        if (address1.length() > 9) {
            message += printData("Address:" + address1.substring(0, 9), "DATE :" + date);
            if (address1.length() > 26) {
                message += printData(address1.substring(9, 26), "");
            } else {
                message += printData(address1.substring(9, address1.length()), "");
            }
        } else {
            message += printData("Address:" + address1, "DATE :" + date);
        }
        message += "------------------------------------";
        message += printData("SL", "COMMODITY-NAME", "HSN-CODE", "QTY", "RATE", "TOTAL", "IGST%", "AMOUNT");
        message += "------------------------------------";

        for (int i = 0; i < model.size(); i++) {
            String slno = "" + (i + 1);
            String name = model.get(i).getItemName();
            String hsn = model.get(i).getHsn();
            double quantity = model.get(i).getQty();
            String rate = df.format(model.get(i).getRate());
            String amount = df.format(model.get(i).getAmount());
            double cgstPrc = model.get(i).getcGSTperc();
            String cgstAmt = df.format(model.get(i).getcGSTamt());
            double sgstPrc = model.get(i).getsGSTperc();
            String sgstAmt = df.format(model.get(i).getsGSTamt());
            double igstAmount = 0.0;
            try {
                igstAmount = Double.parseDouble(sgstAmt) + Double.parseDouble(cgstAmt);
            } catch (Exception e) {
            }
            String total = df.format(model.get(i).getTotal());
            netAmount += model.get(i).getAmount();
            netTotal += model.get(i).getTotal();
            netCgst += model.get(i).getcGSTamt();
            netSgst += model.get(i).getsGSTamt();
            // The IGST% column is filled with the CGST percentage of the item.
            message += printData(slno, name, hsn, "" + quantity, "" + rate, "" + amount, "" + cgstPrc, "" + total);

        }
        message += "------------------------------------";
        message += rightAlign("TOTAL : " + df.format(netAmount), 36);
        message += rightAlign("TOTAL AMOUNT : " + df.format(netTotal), 36);
        message += "------------------------------------";

        printData(message);

    }


    public void invoicePrint(View view) {

        String message = "";

        message += "====================================";
    }

    /**
     * Builds one item row 69 characters wide: col1 left in 21, then col3 to col7 right-aligned in
     * 9, 8, 10, 7 and 9, joined by single spaces. col2 is word-wrapped below at 21+7+9 = 37, which
     * addLinebreaks lowers to 36, and each wrapped line is a space plus 37 padded characters. An
     * empty col2 adds no lines.
     */
    public String printData(String col1, String col2, String col3, String col4, String col5, String col6, String col7) {
        int data2Need = 21;
        int data3Need = 9;
        int data4Need = 8;
        int data5Need = 10;
        int data6Need = 7;
        int data7Need = 9;
        String data2Whole = "";
        String[] spiltColumnData2 = addLinebreaks(col2, (data2Need + data6Need + data7Need)).split("\n");

        String data1 = leftAlign(col1, data2Need);
        String data2 = leftAlign("", data2Need);
        String data3 = rightAlign(col3, data3Need);
        String data4 = rightAlign(col4, data4Need);
        String data5 = rightAlign(col5, data5Need);
        String data6 = rightAlign(col6, data6Need);
        String data7 = rightAlign(col7, data7Need);
        String data1Whole = data1 + " " + data3 + " " + data4 + " " + data5 + " " + data6 + " " + data7 + "\n";
        if (!col2.equals("")) {
            for (int i = 0; i < spiltColumnData2.length; i++) {
                String object = spiltColumnData2[i];
                data2 = leftAlign(object, data2Need + data6Need + data7Need);
                data3 = leftAlign("", data3Need);
                data2Whole += " " + data2 + "\n";
            }
        }

        String wholeData = data1Whole + data2Whole;
        return wholeData;
    }

    /**
     * Six-column row 48 characters wide; col1 wraps at 14 characters, the first line carries all
     * columns, and each further line holds only the col1 piece plus three blank characters.
     */
    public String printDataOlds(String col1, String col2, String col3, String col4, String col5, String col6) {
        int data1Need = 14;
        int data2Need = 6;
        int data3Need = 3;
        int data4Need = 6;
        int data5Need = 6;
        int data6Need = 8;
        String wholeData = "";

        String[] spiltColumnData1 = addLinebreaks(col1, data1Need).split("\n");


        for (int i = 0; i < spiltColumnData1.length; i++) {
            String singleStr = spiltColumnData1[i];
            if (i == 0) {
                String data1 = leftAlign(singleStr, data1Need);
                String data2 = rightAlign(col2, data2Need);
                String data3 = rightAlign(col3, data3Need);
                String data4 = rightAlign(col4, data4Need);
                String data5 = rightAlign(col5, data5Need);
                String data6 = rightAlign(col6, data6Need);
                wholeData = data1 + " " + data2 + " " + data3 + " " + data4 + " " + data5 + " " + data6 + "\n";
            } else {
                String data1 = leftAlign(singleStr, data1Need);
                String data2 = leftAlign("", data2Need);
                String data3 = leftAlign("", data3Need);
                String data4 = leftAlign("", data4Need);
                String data5 = leftAlign("", data5Need);
                String data6 = leftAlign("", data6Need);
                wholeData += data1 + " " + data3 + "\n";
            }
        }


        return wholeData;
    }

    /**
     * Two halves of 24 characters with two spaces between, 50 characters in all and no trailing
     * newline, so callers add line breaks themselves.
     */
    public String printData(String col1, String col2) {
        int data1Need = 48 / 2;
        int data2Need = 48 / 2;

        String data1 = leftAlign(col1, data1Need);
        String data2 = rightAlign(col2, data2Need);

        String wholeData = data1 + "  " + data2;
        return wholeData;
    }

    /**
     * Four columns of 6, 16, 5 and 6 characters, 36 with spaces and no newline. Name text past 16
     * characters is appended in 16-character chunks, each prefixed by four spaces and cut back to
     * 16; a 20-character name gives mod 1, so one continuation carries characters 16 to 19.
     */
    public String printData(String col1, String col2, String col3, String col4) {
        int data1Need = 6;
        int data2Need = 16;
        int data3Need = 5;
        int data4Need = 6;
        int maxValue = 0;

        String data1 = leftAlign(col1, data1Need);
        String data2 = leftAlign(col2, data2Need);
        String data3 = rightAlign(col3, data3Need);
        String data4 = rightAlign(col4, data4Need);
        String wholeData = data1 + " " + data2 + " " + data3 + " " + data4;
        if (col2.length() > data2Need) {
            int mod = col2.length() / data2Need;
            maxValue = mod > maxValue ? mod : maxValue;
        }
        if (maxValue > 0) {
            for (int i = 1; i <= maxValue; i++) {
                int startIndex = (i * data2Need);
                int endIndex = (i * data2Need) + data2Need;

                String subData2 = "";
                if (col2.length() > endIndex) {
                    subData2 = col2.substring(startIndex, endIndex);
                } else {
                    subData2 = col2.substring(startIndex, col2.length());
                }
                String data2Dup = leftAlign("    " + subData2, data2Need);
                wholeData += data2Dup + "\n";
            }
        }
        return wholeData;
    }

    /**
     * Nine columns split into two groups: col1 to col4 first, then name continuations in
     * 15-character chunks padded to 30, then col5 to col9 with the only newline. When the name
     * wraps, the numeric columns therefore follow the last continuation line.
     */
    public String printData(String col1, String col2, String col3, String col4, String col5, String col6, String col7, String col8, String col9) {
        int data1Need = 3;
        int data2Need = 15;
        int data3Need = 9;
        int data4Need = 6;
        int data5Need = 6;
        int data6Need = 8;
        int data7Need = 4;
        int data8Need = 6;
        int data9Need = 8;
        int maxValue = 0;

        String data1 = leftAlign(col1, data1Need);
        String data2 = leftAlign(col2, data2Need);
        String data3 = leftAlign(col3, data3Need);
        String data4 = leftAlign(col4, data4Need);
        String data5 = rightAlign(col5, data5Need);
        String data6 = rightAlign(col6, data6Need);
        String data7 = rightAlign(col7, data7Need);
        String data8 = rightAlign(col8, data8Need);
        String data9 = rightAlign(col9, data9Need);
        String data1Whole = data1 + " " + data2 + " " + data3 + " " + data4;
        String data2Whole = data5 + " " + data6 + " " + data7 + " " + data8 + " " + data9 + "\n";
        if (col2.length() > data2Need) {
            int mod = col2.length() / data2Need;
            maxValue = mod > maxValue ? mod : maxValue;
        }
        if (maxValue > 0) {
            for (int i = 1; i <= maxValue; i++) {
                int startIndex = (i * data2Need);
                int endIndex = (i * data2Need) + data2Need;

                String subData2 = "";
                if (col2.length() > endIndex) {
                    subData2 = col2.substring(startIndex, endIndex);
                } else {
                    subData2 = col2.substring(startIndex, col2.length());
                }
                String data2Dup = leftAlign("    " + subData2, data2Need + data2Need);
                data1Whole += data2Dup + "\n";
            }
        }
        String wholeData = data1Whole + data2Whole;
        return wholeData;
    }

    /**
     * Same layout as the 9-column overload with widths 3, 21 and 10 for the first group and 5, 6,
     * 8, 5 and 8 for the second; each group is 36 characters, so an unwrapped row is 72
     * characters, and name continuations are padded to 36.
     */
    public String printData(String col1, String col2, String col3, String col4, String col5, String col6, String col7, String col8) {
        int data1Need = 3;
        int data2Need = 21;
        int data3Need = 10;
        int data4Need = 5;
        int data5Need = 6;
        int data6Need = 8;
        int data7Need = 5;
        int data8Need = 8;
        int maxValue = 0;

        String data1 = leftAlign(col1, data1Need);
        String data2 = leftAlign(col2, data2Need);
        String data3 = leftAlign(col3, data3Need);
        String data4 = rightAlign(col4, data4Need);
        String data5 = rightAlign(col5, data5Need);
        String data6 = rightAlign(col6, data6Need);
        String data7 = rightAlign(col7, data7Need);
        String data8 = rightAlign(col8, data8Need);
        String data1Whole = data1 + " " + data2 + " " + data3;
        String data2Whole = data4 + " " + data5 + " " + data6 + " " + data7 + " " + data8 + "\n";
        if (col2.length() > data2Need) {
            int mod = col2.length() / data2Need;
            maxValue = mod > maxValue ? mod : maxValue;
        }
        if (maxValue > 0) {
            for (int i = 1; i <= maxValue; i++) {
                int startIndex = (i * data2Need);
                int endIndex = (i * data2Need) + data2Need;

                String subData2 = "";
                if (col2.length() > endIndex) {
                    subData2 = col2.substring(startIndex, endIndex);
                } else {
                    subData2 = col2.substring(startIndex, col2.length());
                }
                String data2Dup = leftAlign("    " + subData2, data2Need + 15);
                data1Whole += data2Dup + "\n";
            }
        }
        String wholeData = data1Whole + data2Whole;
        return wholeData;
    }

    /**
     * Every text layout ends here; the whole message goes out in one send with font byte 49.
     */
    public void printData(String message) {
        bluetoothPrinter.sendDataToPrinter(commands.printDataWithFont((byte) 49, message));
    }

    /**
     * Sends with the same font byte as printData, so the output is identical.
     */
    public void printDataBold(String message) {
        bluetoothPrinter.sendDataToPrinter(commands.printDataWithFont((byte) 49, message));
    }

    /**
     * Pads on the right or truncates to exactly length characters: ("AB", 5) gives "AB   " and
     * ("ABCDEF", 4) gives "ABCD".
     */
    private String leftAlign(String msg, int length) {

        String data = msg;
        if (msg.length() == length) {
            data = msg;
        } else if (msg.length() > length) {
            data = msg.substring(0, length);
        } else {
            String spaceMsg = witeSpace(msg, length);
            data = msg + spaceMsg;
        }
        return data;
    }

    /**
     * Pads on the left or truncates to exactly length characters, so amounts line up on the right:
     * ("7.50", 8) gives "    7.50".
     */
    private String rightAlign(String msg, int length) {
        String data = msg;
        if (msg.length() == length) {
            data = msg;
        } else if (msg.length() > length) {
            data = msg.substring(0, length);
        } else {
            String spaceMsg = witeSpace(msg, length);
            data = spaceMsg + msg;
        }
        return data;
    }

    /**
     * Truncates text longer than length; otherwise the spare width is halved only when more than
     * two spaces remain. "TAX INVOICE" in 36 leaves 25 spaces, halved to 12, for a 23-character
     * line; with one or two spare characters all of them go in front.
     */
    private String centerAlign(String msg, int length) {
        String data = msg;
        if (msg.length() == length) {
            data = msg;
        } else if (msg.length() > length) {
            data = msg.substring(0, length);
        } else {
            String spaceMsg = witeSpace(msg, length);
            if (spaceMsg.length() > 2) {
                spaceMsg = spaceMsg.substring(0, spaceMsg.length() / 2);
            }
            data = spaceMsg + msg;
        }
        return data;
    }

    /**
     * Returns length minus the message length in spaces; when the message is as long or longer the
     * loop never runs and the result is empty.
     */
    private String witeSpace(String msg, int length) {
        String spaceMsg = " ";
        String sm = "";
        int dataLen = msg.length();
        int dataSpaceLength = length - dataLen;
        for (int i = 0; i < dataSpaceLength; i++) {
            sm += spaceMsg;
        }

        return sm;
    }

    /**
     * Most rows are joined without newlines and are exactly 24 characters in 2-inch mode or 36
     * otherwise, sent with font byte 49.
     */
    public void onClickFont1Sample(View view) {
        String message1 = "";

        if (bluetoothPrinter.isBTP2INCH()) {
            message1 += "     FONT1 SAMPLE     \n";
            message1 += "      BILL DETAILS      ";
            message1 += "========================";
            message1 += "PRODUCT NAME    RATE    ";
            message1 += "QTY                AMT  ";
            message1 += "========================";
            message1 += "XXXXXXXXXX     XXXXX.XX ";
            message1 += "XXXXXXXX.XX  XXXXXXX.XX ";
            message1 += "------------------------";
            message1 += "XXXXXXXXXX     XXXXX.XX ";
            message1 += "XXXXXXXX.XX  XXXXXXX.XX ";
            message1 += "------------------------";
            message1 += "XXXXXXXXXX     XXXXX.XX ";
            message1 += "XXXXXXXX.XX  XXXXXXX.XX ";
            message1 += "------------------------";
            message1 += "TOTAL      XXXXXXXXXX.XX";
            message1 += "\n";
            message1 += "        THANKYOU        ";
            message1 += "\n";
            message1 += "\n";
        } else {
            message1 += "            FONT1 SAMPLE            ";
            message1 += "            BILL DETAILS            ";
            message1 += "====================================";
            message1 += "PRODUCT NAME                  RATE  ";
            message1 += "QTY       UNIT                 AMT  ";
            message1 += "====================================";
            message1 += "XXXXXXXXXXXXXXXX        XXXXXXXX.XX ";
            message1 += "XXX.XX  XXXXX         XXXXXXXXXX.XX ";
            message1 += "------------------------------------";
            message1 += "XXXXXXXXXXXXXXXX        XXXXXXXX.XX ";
            message1 += "XXX.XX  XXXXX         XXXXXXXXXX.XX ";
            message1 += "------------------------------------";
            message1 += "XXXXXXXXXXXXXXXX        XXXXXXXX.XX ";
            message1 += "XXX.XX  XXXXX         XXXXXXXXXX.XX ";
            message1 += "------------------------------------";
            message1 += "TOTAL              XXXXXXXXXXXXXX.XX";
            message1 += "\n";
            message1 += "              THANKYOU              ";
            message1 += "\n";
            message1 += "\n";
        }


        bluetoothPrinter.sendDataToPrinter(commands.printDataWithFont((byte) 49, message1));
    }

    /**
     * Same sample layout with rows of 32 or 48 characters, sent with font byte 50.
     */
    public void onClickFont2Sample(View view) {
        String message2 = "";

        if (bluetoothPrinter.isBTP2INCH()) {
            message2 += "          FONT2 SAMPLE          \n";
            message2 += "          BILL DETAILS          ";
            message2 += "================================";
            message2 += "PRODUCT NAME              RATE  ";
            message2 += "QTY      UNIT              AMT  ";
            message2 += "================================";
            message2 += "XXXXXXXXXXXXXX     XXXXXXXXX.XX ";
            message2 += "XXXX.XX  XXX       XXXXXXXXX.XX ";
            message2 += "--------------------------------";
            message2 += "XXXXXXXXXXXXXX     XXXXXXXXX.XX ";
            message2 += "XXXX.XX  XXX       XXXXXXXXX.XX ";
            message2 += "--------------------------------";
            message2 += "XXXXXXXXXXXXXX     XXXXXXXXX.XX ";
            message2 += "XXXX.XX  XXX       XXXXXXXXX.XX ";
            message2 += "--------------------------------";
            message2 += "TOTAL            XXXXXXXXXXXX.XX";
            message2 += "\n";
            message2 += "            THANKYOU            ";
            message2 += "\n";
            message2 += "\n";
        } else {
            message2 += "                  FONT2 SAMPLE                  ";
            message2 += "                  BILL DETAILS                  ";
            message2 += "================================================";
            message2 += "PRODUCT NAME                              RATE  ";
            message2 += "QTY       UNIT                             AMT  ";
            message2 += "================================================";
            message2 += "XXXXXXXXXXXXXXXXXXXXXXX        XXXXXXXXXXXXX.XX ";
            message2 += "XXXXX.XX  XXXXX            XXXXXXXXXXXXXXXXX.XX ";
            message2 += "------------------------------------------------";
            message2 += "XXXXXXXXXXXXXXXXXXXXXXX        XXXXXXXXXXXXX.XX ";
            message2 += "XXXXX.XX  XXXXX            XXXXXXXXXXXXXXXXX.XX ";
            message2 += "------------------------------------------------";
            message2 += "XXXXXXXXXXXXXXXXXXXXXXX        XXXXXXXXXXXXX.XX ";
            message2 += "XXXXX.XX  XXXXX            XXXXXXXXXXXXXXXXX.XX ";
            message2 += "------------------------------------------------";
            message2 += "TOTAL                    XXXXXXXXXXXXXXXXXXXX.XX";
            message2 += "\n";
            message2 += "                    THANKYOU                    ";
            message2 += "\n";
            message2 += "\n";
        }
        bluetoothPrinter.sendDataToPrinter(commands.printDataWithFont((byte) 50, message2));
    }

    public void onClickImagePrint(View view) {
        pd.show();
        // Resetting caseForLogoAck to 0 makes the completion reply take the default case, which
        // feeds a line and dismisses the dialog.
        caseForLogoAck = 0;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3);
    }

    public void onClickMultipleElectionImagePrint(View view) {
        pd.show();
        // The count starts at the list size because multipleImagePrint decrements before indexing.
        imageCount = bitmapArrayList.size();
        multipleImagePrint();
    }

    /**
     * Prints the image at the decremented index and marks case 1 so the completion reply prints
     * the next one. With a single image, the count goes from 1 to 0, index 0 is printed, the case
     * becomes 2 and the list is cleared.
     */
    public void multipleImagePrint() {
        caseForLogoAck = 1;
        if (imageCount > 0) {
            imageCount--;
        }
        bluetoothPrinter.imagePrint(bitmapArrayList.get(imageCount), true);


        if (imageCount == 0) {
            caseForLogoAck = 2;
            bitmapArrayList.clear();
        }
    }

    /**
     * Stacks bmp2 under bmp1 on a new ARGB_8888 bitmap; the width is taken from bmp1 alone, so any
     * part of bmp2 wider than that lies outside the canvas.
     */
    public Bitmap mergeTwoImages(Bitmap bmp1, Bitmap bmp2) {
        int width = bmp1.getWidth();
        int height = bmp1.getHeight() + bmp2.getHeight();
        Bitmap cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        comboImage.drawBitmap(bmp1, 0f, 0f, null);
        comboImage.drawBitmap(bmp2, 0f, bmp1.getHeight(), null);
        return cs;
    }

    public Bitmap convertByteArrayToBitmap(byte[] mergedImage) {
        // BitmapFactory returns null when the bytes cannot be decoded, and that null is passed
        // back to the caller.
        Bitmap bitmapSource = BitmapFactory.decodeByteArray(mergedImage, 0, mergedImage.length);
        return bitmapSource;
    }

    public void printByteArrayImage() {

    }

    /**
     * Keeps column 1 (UserId) of the first INFO row as user, which the invoice prints as SALESMAN.
     * Constants.currentDate is set to today in dd-MM-yyyy even when the query fails.
     */
    void getUserDetails() {
        try {
            mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows = mydb.rawQuery("SELECT username , UserId FROM INFO", null);
            if (allrows.moveToFirst()) {
                user = allrows.getString(1);
            }
            allrows.close();
            mydb.close();
        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
        Constants.currentDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    /**
     * Wraps on spaces, which StringTokenizer collapses, and appends one space after every word. An
     * odd limit is lowered by one, so 37 becomes 36. lineLen counts each word with its appended
     * space. Empty input returns "", which splits into a single empty element.
     */
    public static String addLinebreaks(String input, int maxLineLength) {
        if (maxLineLength % 2 != 0) {
            --maxLineLength;
        }
        StringTokenizer tok = new StringTokenizer(input, " ");
        StringBuilder output = new StringBuilder(input.length());
        int lineLen = 0;
        while (tok.hasMoreTokens()) {
            String word = tok.nextToken();

            // The test leaves out the word's trailing space: with a limit of 36, a line at 30 plus
            // a 6-character word gives 36, which is not greater, so the word stays and the line
            // ends at 37 characters. A first word longer than the limit emits a newline before it,
            // giving an empty first line.
            if (word.length() + lineLen > maxLineLength) {
                output.append("\n");
                lineLen = 0;
            }
            output.append(word + " ");
            lineLen += word.length() + 1;
        }

        return output.toString();
    }

}
