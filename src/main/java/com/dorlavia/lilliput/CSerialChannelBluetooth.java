package com.dorlavia.lilliput;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

/*
 * Канал через Bluetooth: сокет RFCOMM профиля последовательного порта (SPP)
 * к первому сопряженному устройству. Устройство нигде не задано - берется первое из сопряженных.
 */
public class CSerialChannelBluetooth extends CSerialChannel {

	private static final String TAG = "CSerialChannelBluetooth";
	/* Serial Port Profile */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/* Пауза между попытками подключения, мс */
	private static final long CONNECT_RETRY_TIME = 5000;

	private BluetoothSocket mSocket;
	private boolean mIsConnectTried = false;
	private long mConnectTime = 0;
	private boolean mIsInputGiven = false;

	private synchronized boolean connect() {
		if (mSocket != null)
			return true;

		long now = System.currentTimeMillis();
		if (mIsConnectTried && now - mConnectTime < CONNECT_RETRY_TIME)
			return false;
		mIsConnectTried = true;
		mConnectTime = now;

		BluetoothSocket socket = null;
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null || !adapter.isEnabled())
				return false;
			Set<BluetoothDevice> devices = adapter.getBondedDevices();
			if (devices == null || devices.isEmpty()) {
				Log.d(TAG, "no bonded device");
				return false;
			}
			BluetoothDevice device = devices.iterator().next();
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			try {
				adapter.cancelDiscovery(); // поиск замедляет подключение
			} catch (SecurityException e) {
			}
			socket.connect();
			mInputStream = socket.getInputStream();
			mOutputStream = socket.getOutputStream();
			mSocket = socket;
			Log.d(TAG, "connected to " + device.getAddress());
			return true;
		} catch (IOException | RuntimeException e) {
			Log.d(TAG, "connect failed: " + e);
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e2) {
				}
			}
			mInputStream = null;
			mOutputStream = null;
			return false;
		}
	}

	/* Поток чтения запрашивается снова только после ошибки чтения: связь потеряна, сокет открывается заново */
	@Override
	public synchronized boolean openInputStream() {
		if (mIsInputGiven && mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
			mSocket = null;
		}
		mIsInputGiven = true;
		return connect();
	}

	@Override
	public boolean openOutputStream() {
		return connect();
	}
}
