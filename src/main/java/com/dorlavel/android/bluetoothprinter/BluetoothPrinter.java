package com.dorlavel.android.bluetoothprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to a paired Bluetooth thermal printer over an RFCOMM serial-port socket. Connecting,
 * writing and reading run off the main thread; every listener is called on the main thread.
 */
public class BluetoothPrinter {

    private static final String TAG = "BluetoothPrinter";
    /** The Serial Port Profile service that the printer offers. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** Printable dots per line: 384 on 2-inch paper, 576 on 3-inch paper. */
    private static final int DOTS_2INCH = 384;
    private static final int DOTS_3INCH = 576;

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    public interface OnDataSentListener {
        void onDataSent(byte[] data, String message);
    }

    public interface BluetoothStateListener {
        void onServiceStateChanged(int state);
    }

    private final BluetoothAdapter adapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private BluetoothConnectionListener connectionListener;
    private OnDataReceivedListener dataReceivedListener;
    private OnDataSentListener dataSentListener;
    private BluetoothStateListener stateListener;
    private volatile BluetoothSocket socket;
    private volatile OutputStream output;
    private volatile int state = STATE_NONE;
    private boolean btp2Inch = true;

    public BluetoothPrinter(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** False on a device without Bluetooth. */
    public boolean isAvailable() {
        return adapter != null;
    }

    /** True when Bluetooth is switched on. */
    public boolean isBTOpen() {
        return adapter != null && adapter.isEnabled();
    }

    public BluetoothDevice getDevByMac(String address) {
        return adapter.getRemoteDevice(address);
    }

    /** The paired device with this name, or null when none is paired under it. */
    public BluetoothDevice getDevByName(String name) {
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (name.equals(device.getName())) {
                return device;
            }
        }
        return null;
    }

    public void setBTP2INCH(boolean btp2Inch) {
        this.btp2Inch = btp2Inch;
    }

    public boolean isBTP2INCH() {
        return btp2Inch;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        connectionListener = listener;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        dataReceivedListener = listener;
    }

    public void setOnDataSentListener(OnDataSentListener listener) {
        dataSentListener = listener;
    }

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        stateListener = listener;
    }

    /**
     * Drops any open connection, then opens the serial socket on a background thread. The result
     * arrives as onDeviceConnected or onDeviceConnectionFailed.
     */
    public void connect(final BluetoothDevice device) {
        stop();
        setState(STATE_CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket opened = null;
                try {
                    opened = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    opened.connect();
                    final InputStream input = opened.getInputStream();
                    output = opened.getOutputStream();
                    socket = opened;
                    final String name = device.getName();
                    final String address = device.getAddress();
                    setState(STATE_CONNECTED);
                    startReader(opened, input);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) {
                                connectionListener.onDeviceConnected(name, address);
                            }
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    Log.d(TAG, "connect failed: " + e.getMessage());
                    close(opened);
                    setState(STATE_NONE);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) {
                                connectionListener.onDeviceConnectionFailed();
                            }
                        }
                    });
                }
            }
        }, "printer-connect").start();
    }

    /**
     * Reads the printer's replies until the socket closes. A connection that drops while still
     * in use is reported as onDeviceDisconnected; one closed by stop() is not.
     */
    private void startReader(final BluetoothSocket opened, final InputStream input) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    int count;
                    while ((count = input.read(buffer)) > 0) {
                        final byte[] data = Arrays.copyOf(buffer, count);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataReceivedListener != null) {
                                    dataReceivedListener.onDataReceived(data, new String(data));
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.d(TAG, "read ended: " + e.getMessage());
                }
                if (socket == opened) {
                    stop();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) {
                                connectionListener.onDeviceDisconnected();
                            }
                        }
                    });
                }
            }
        }, "printer-reader").start();
    }

    /**
     * Queues the bytes for the printer; they are written in order on the writer thread. Nothing
     * is sent while no printer is connected.
     */
    public void sendDataToPrinter(final byte[] data) {
        final OutputStream out = output;
        if (state != STATE_CONNECTED || out == null) {
            Log.d(TAG, "not connected, nothing sent");
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    out.write(data);
                    out.flush();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dataSentListener != null) {
                                dataSentListener.onDataSent(data, new String(data));
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.d(TAG, "write failed: " + e.getMessage());
                }
            }
        });
    }

    /** Prints the image file at this path; a file that does not decode prints nothing. */
    public void imagePrint(String path, boolean fitToPaper) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Log.d(TAG, "no image at " + path);
            return;
        }
        imagePrint(bitmap, fitToPaper);
    }

    /**
     * Sends the image as a 1-bit raster (GS v 0: 1D 76 30 00, bytes per row and rows as low/high
     * pairs, then the rows, most significant bit leftmost). A pixel prints black when it is
     * opaque and darker than mid grey. With fitToPaper a wider image is scaled down to the
     * paper's width.
     */
    public void imagePrint(Bitmap bitmap, boolean fitToPaper) {
        int dots = btp2Inch ? DOTS_2INCH : DOTS_3INCH;
        if (fitToPaper && bitmap.getWidth() > dots) {
            int height = Math.max(1, bitmap.getHeight() * dots / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, dots, height, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[8 + rowBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        data[4] = (byte) (rowBytes & 0xFF);
        data[5] = (byte) ((rowBytes >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        sendDataToPrinter(data);
    }

    /** Closes the connection, if any. The listeners are not called. */
    public void stop() {
        BluetoothSocket open = socket;
        socket = null;
        output = null;
        close(open);
        if (state != STATE_NONE) {
            setState(STATE_NONE);
        }
    }

    private void close(BluetoothSocket open) {
        if (open != null) {
            try {
                open.close();
            } catch (IOException e) {
                Log.d(TAG, "close failed: " + e.getMessage());
            }
        }
    }

    private void setState(final int newState) {
        state = newState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onServiceStateChanged(newState);
                }
            }
        });
    }
}
