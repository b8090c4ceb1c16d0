/*
 * Returns a string identifying the device. Phones use the telephony device ID, or the Android ID
 * when that ID is empty; devices without a radio use the Bluetooth address. A fixed value is the
 * last resort.
 */
package bo.gob.ine.sice.ipm.herramientas;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import bo.gob.ine.sice.ipm.MyApplication;

public class Movil {
	public static String getSerie()
	{
		String imei;
		Context context;
		
		context = MyApplication.getContext();
		TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// A device with no phone radio has no device ID, so the Bluetooth adapter address is used
		// instead; with no adapter, a fixed string is returned.
		if (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
		{
		    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		    if (bluetoothAdapter == null)
		    	imei = "000000000000000";
		    else
		    	imei = bluetoothAdapter.getAddress();
		}
		else
		{
			imei = tel.getDeviceId();
			if (null == imei || 0 == imei.length())
			{
				imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		
		// If the chosen source gave an empty string, a fixed serial is returned instead.
		if (imei.equals(""))
			imei = "356598070362473";

		return imei;
	}
}
