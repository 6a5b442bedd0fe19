/*
 * Printer setup fragment that shows the saved printer address, scans for Bluetooth devices and
 * lists them, and on a tap stores and connects the chosen one. Scanning and connecting both go
 * through the shared BluetoothPrinter.pl, which scan opens first if it is not open yet. Results
 * are read from the static BluetoothDeviceList.deviceList in a task posted to the main looper.
 * Before scanning or connecting, the fragment casts its host to OnTouchStopIdle so the next touch
 * does not restart the idle timer; a host without that interface gets a ClassCastException.
 */
package com.weltanor.onepay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weltanor.onepay.BluetoothPrinter.BluetoothPrinter;
import com.weltanor.onepay.BluetoothPrinter.Device;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Printer setup: scans for Bluetooth printers, lists them, and saves and connects the one tapped.
 */
public class FragmentConfigure extends Fragment {

    /**
     * Lets the host skip one idle-timer restart while the user scans or connects a printer.
     */
    public interface OnTouchStopIdle {
        void isStopIdle(boolean isStopIdle);
    }

    protected View mView;
    private TextView tvSavedAddress;
    private ListView listView;
    /**
     * The list as last shown; row i of the list view is devices.get(i), so a tapped position
     * indexes it directly.
     */
    private List<Device> devices = new ArrayList<>();
    private SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();

    public FragmentConfigure() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_configure, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvSavedAddress = (TextView) mView.findViewById(R.id.savedAddress);
        tvSavedAddress.setText(sharedPreferencesUtils.getStringSharedPreferences(getActivity(),
                SharedPreferencesUtils.MY_PREFS_BLUETOOTH, SharedPreferencesUtils.PREFS_DEVICE_ADDRESS));

        listView = (ListView) mView.findViewById(R.id.deviceList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((OnTouchStopIdle) getActivity()).isStopIdle(true);
                // The address is stored in the Bluetooth preferences and shown before the connect
                // call is made.
                String address = devices.get(position).deviceAddress;
                sharedPreferencesUtils.setSharedPreferences(getActivity(),
                        SharedPreferencesUtils.MY_PREFS_BLUETOOTH, SharedPreferencesUtils.PREFS_DEVICE_ADDRESS, address);
                tvSavedAddress.setText(address);
                BluetoothPrinter.pl.connect(address);
            }
        });

        Button btnScan = (Button) mView.findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnTouchStopIdle) getActivity()).isStopIdle(true);
                scan();
            }
        });
    }

    private void scan() {
        // Opens the printer link with the activity only when it is not already open, then scans.
        if (!BluetoothPrinter.pl.IsOpen()) {
            BluetoothPrinter.pl.open(getActivity());
        }
        BluetoothPrinter.pl.scan();

        // The scan results reach BluetoothDeviceList through the main looper; this runs after
        // the messages already posted there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDevices();
            }
        });
    }

    /**
     * Copies the static list, so later scan results added there do not shift the positions behind
     * the rows on screen.
     */
    private void showDevices() {
        // The list stays null until the first device is found.
        devices = BluetoothDeviceList.deviceList == null
                ? new ArrayList<Device>() : new ArrayList<>(BluetoothDeviceList.deviceList);

        List<String> rows = new ArrayList<>();
        for (Device device : devices) {
            // Each row shows the device name, a line break, then the address.
            rows.add(device.deviceName + "\n" + device.deviceAddress);
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
