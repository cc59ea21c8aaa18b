/*
 * Rows are "name\naddress" strings: paired devices are added at creation and others by the
 * receiver during a scan, with duplicates skipped. The receiver is registered on the activity in
 * onCreateView and unregistered in onDestroyView. A tap passes the address to chooseDevice, which
 * stops any scan and commits the address to the default preferences. It then asks RadioFragment to
 * start again when one was given, else toggles the boat's MavClient connection, and closes the
 * dialog.
 */
package cn.jalritro.fish.common.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.entity.Constant;

/**
 * Lets the user choose the boat's Bluetooth device: the paired ones at once, others after a scan.
 * The choice is stored where the Bluetooth connections read it; then the boat's link is opened
 * again, or, when RadioFragment asked, it repeats the action that needed the device.
 */
@SuppressLint("MissingPermission")
public class BTDeviceListFragment extends DialogFragment {
	private RadioFragment radioFragment;
	private BluetoothAdapter bluetoothAdapter;
	private ArrayAdapter<String> devices;
	private TextView title;
	private View progressBar;

	/**
	 * A fragment recreated through this constructor has no RadioFragment, so a choice toggles the
	 * boat's connection instead.
	 */
	public BTDeviceListFragment() {
	}

	public BTDeviceListFragment(RadioFragment radioFragment) {
		this.radioFragment = radioFragment;
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				// Each found device goes through addDevice, which skips one already listed.
				addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				progressBar.setVisibility(View.GONE);
				// When the scan ends the spinner hides, and the title says whether anything is
				// listed.
				title.setText(devices.isEmpty() ? R.string.none_found : R.string.select_device);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bluetooth_device_list, container, false);
		title = (TextView) view.findViewById(R.id.bt_device_list_title);
		progressBar = view.findViewById(R.id.bt_scan_progress_bar);
		// Starts empty; the rows are filled below and by the receiver.
		devices = new ArrayAdapter<String>(getActivity(), R.layout.list_device_name);
		ListView list = (ListView) view.findViewById(R.id.paired_devices);
		list.setAdapter(devices);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String item = devices.getItem(position);
				// The address is the text after the last newline, e.g. "Boat\n00:11:22:33:44:55"
				// gives "00:11:22:33:44:55".
				chooseDevice(item.substring(item.lastIndexOf('\n') + 1));
			}
		});
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without a Bluetooth adapter nothing is listed and the scan button does nothing.
		if (bluetoothAdapter != null) {
			for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
				addDevice(device);
			}
		}
		if (devices.isEmpty()) {
			title.setText(R.string.none_paired);
		}
		view.findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When discovery does not start, the spinner and title stay as they are.
				if (bluetoothAdapter != null && bluetoothAdapter.startDiscovery()) {
					progressBar.setVisibility(View.VISIBLE);
					title.setText(R.string.scanning);
				}
			}
		});
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered on the activity so it hears the system's discovery broadcasts.
		getActivity().registerReceiver(receiver, filter);
		return view;
	}

	private void addDevice(BluetoothDevice device) {
		// A device without a name still gets a row; its address follows the newline.
		String item = device.getName() + "\n" + device.getAddress();
		// The same device found while paired, or found twice in a scan, is listed once.
		if (devices.getPosition(item) < 0) {
			devices.add(item);
		}
	}

	private void chooseDevice(String address) {
		if (bluetoothAdapter != null) {
			// A running scan is stopped before the chosen device is used.
			bluetoothAdapter.cancelDiscovery();
		}
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
				.putString(Constant.PREF_BLUETOOTH_DEVICE_ADDRESS, address).commit();
		if (radioFragment != null) {
			// RadioFragment repeats the action that needed a device.
			radioFragment.beigonStart();
		} else {
			((MyApplication) getActivity().getApplication()).drone.MavClient.toggleConnectionState();
		}
		// Dismissing ends the view, and onDestroyView then unregisters the receiver.
		dismiss();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}
}
