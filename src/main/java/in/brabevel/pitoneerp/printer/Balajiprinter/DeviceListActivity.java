/*
 * Builds two lists from the adapter's paired devices in the same order, display labels and bare
 * addresses, so a clicked position picks the matching address to return.
 */
package in.brabevel.pitoneerp.printer.Balajiprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import in.brabevel.pitoneerp.R;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices. Picking one returns RESULT_OK with its address in
 * EXTRA_DEVICE_ADDRESS; Back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final ArrayList<String> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set first so that leaving by Back, or without picking a device, reports a cancel.
        setResult(Activity.RESULT_CANCELED);

        ArrayList<String> names = new ArrayList<>();
        // Null on hardware without Bluetooth; the list then stays empty and the toast below shows.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // The label puts the name and address on two lines; the address is also kept on
                // its own so the caller gets it without parsing.
                names.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }
        if (names.isEmpty()) {
            Toast.makeText(this, "No Paired Devices Found", Toast.LENGTH_LONG).show();
        }

        ListView list = findViewById(R.id.pairedDevices);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.party_list_row, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                // The result reaches the caller when finish closes this screen.
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }
}
