/*
 * Turns the device's Wi-Fi hotspot on and off from one shared instance, using WifiManager hotspot
 * methods found by reflection. The constructor needs CGeneral.context to be set. SSID and password
 * are written into the hotspot configuration when it is turned on.
 */
package com.dorlavia.lilliput;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class CWiFiManager {
	private WifiManager			mManager;
	private Method 				isWifiApEnabled = null;
	private Method 				setWifiApEnabled = null;
	private Method 				getWifiApConfiguration = null;
	private Method 				setWifiApConfiguration = null;

	public String SSID;
	public String password;
	
	static public CWiFiManager	get() {
		if(sWiFiManager == null)
			sWiFiManager = new CWiFiManager();
		return sWiFiManager;
	}

	private static CWiFiManager	sWiFiManager;

	private CWiFiManager() {
		SSID = null;
		password = null;
		
		SSID = "BuranM";
		password = "<WIFI_PASSWORD>";
		
		mManager = (WifiManager)CGeneral.context.getSystemService(Context.WIFI_SERVICE);
		// hotspot methods are hidden API, looked up by reflection
		try {
			// Methods are matched by name only; any method that is not found leaves its field
			// null.
			Method[] wmMethods = mManager.getClass().getDeclaredMethods();
			for (Method m : wmMethods) {
				if (m.getName().equals("isWifiApEnabled"))
					isWifiApEnabled = m;
				else if (m.getName().equals("getWifiApConfiguration"))
					getWifiApConfiguration = m;
				else if (m.getName().equals("setWifiApConfiguration"))
					setWifiApConfiguration = m;
				else if (m.getName().equals("setWifiApEnabled"))
					setWifiApEnabled = m;
			}
		} catch (Exception e) {
            e.printStackTrace();
        }		
	}
	
	public boolean isHotspotEnabled() {
		boolean result;
		// No reflected method means the hotspot is reported as off.
		if(isWifiApEnabled == null) {
			result = false;
		} else
			try {
				result = (boolean) isWifiApEnabled.invoke(mManager);
			} catch (Exception e) {
				result = false;
			}
		return result;
	}
	
	public void switchHotspotEnabled() {
		setHotspotEnabled(!isHotspotEnabled());	
	}
	
	public void setHotspotEnabled(boolean setOn) {
		WifiConfiguration wifiConfig = new WifiConfiguration();
        try {
			// An exception at any step skips the remaining steps without notice.
			wifiConfig = (WifiConfiguration) getWifiApConfiguration.invoke(mManager, null);
			boolean isEnabled = isHotspotEnabled();
			if(isEnabled && !setOn) {
				setWifiApEnabled.invoke(mManager, wifiConfig, false);
			} else if(!isEnabled && setOn) {
				// Station Wi-Fi is switched off before the hotspot is started.
				if(mManager.isWifiEnabled()) {
					mManager.setWifiEnabled(false);
				}
				
				// With a null or empty SSID, the existing hotspot configuration is used unchanged.
				if(SSID != null && SSID.length() > 0) {
					wifiConfig.SSID = SSID;
					wifiConfig.preSharedKey = password;
					setWifiApConfiguration.invoke(mManager, wifiConfig);
				}
	
				setWifiApEnabled.invoke(mManager, wifiConfig, true);
			}
		} catch (Exception e) {
		}
	}
}
