/*
 * Wraps the asynchronous calls of a PMBluetoothCall in a ResultCallBack API aimed at one watch,
 * whose address is read from AppConfig.macAddress each time a request starts. Each public method
 * starts one request and hands the bluetooth layer an anonymous IBluetoothResultCallback. On
 * success, that callback looks up the BluetoothVar held for the reported address and copies the
 * relevant fields into an Object array; on failure, it goes through notifyFail. The time-surface
 * restore and override methods chain a query into a write, so the write starts only after the read
 * answers. Results arrive whenever the bluetooth layer invokes the callback; sendToggleCommand and
 * the missing-file branch of enterUpdateModeForFile answer synchronously instead.
 */
package cn.selnorex.bluetoothsdk.api;

import android.text.TextUtils;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.interfaces.IBluetoothResultCallback;
import cn.selnorex.bluetooth.interfaces.PMBluetoothCall;
import cn.selnorex.bluetoothsdk.app.AppConfig;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;
import cn.selnorex.ota.util.OtaUtil;

import java.io.File;

/**
 * Enum singleton. Every request targets AppConfig.macAddress with deviceType. Each request reports
 * one fixed result code through both onSuccess and onFail, so one ResultCallBack can tell the
 * requests apart.
 */
public enum  BluetoothController {
	INSTANCE;
	/**
	 * Every method and every anonymous callback uses this field, and the callbacks read it again
	 * when they run. It is package-private and not final, so code in the same package can swap the
	 * implementation underneath all requests.
	 */
	PMBluetoothCall bluetooth = MBluetooth.INSTANCE;
	/**
	 * Sent as the device-type argument to most requests. controlDevice and sendToggleCommand do
	 * not pass it.
	 */
	int deviceType = 2;

	/**
	 * Single null guard for failure reports. Passing a null callBack to any method turns the
	 * request into fire-and-forget.
	 */
	private void notifyFail(ResultCallBack callBack, int cmd)
	{
		if(callBack != null)
			callBack.onFail(cmd);
	}

	/**
	 * Delivers watchID as the only element of the result array. If getBluetoothVarByMAC returns
	 * null for the reported address, neither onSuccess nor onFail is called; every success handler
	 * in this enum behaves the same way.
	 */
	public void queryWatchId(final ResultCallBack callBack)
	{
		bluetooth.getWatchID(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_GET_SN, new Object[]{bluetoothVar.watchID});
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_GET_SN);
			}
		}, deviceType, AppConfig.macAddress);
	}

	/**
	 * Follows the queryWatchId pattern but delivers softVersion, read from the record matching the
	 * address the callback reports rather than AppConfig.macAddress directly.
	 */
	public void queryDeviceVersion(final ResultCallBack callBack)
	{
		bluetooth.getDeviceVersion(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
					BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
					if(callBack != null && bluetoothVar != null)
						callBack.onSuccess(ResultCallBack.TYPE_GET_DEVICE_VERSION, new Object[]{bluetoothVar.softVersion});
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_GET_DEVICE_VERSION);
			}
		}, deviceType, AppConfig.macAddress);
	}

	/**
	 * Delivers the record's dateTime field as the single result element.
	 */
	public void queryDateTime(final ResultCallBack callBack)
	{
		bluetooth.getDateTime(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_GET_DEVICE_TIME, new Object[]{bluetoothVar.dateTime});
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_GET_DEVICE_TIME);
			}
		}, deviceType, AppConfig.macAddress);
	}

	public void setDateTime(final ResultCallBack callBack, int year, int month, int day, int hour, int minute, int second, int symbol, int zoneHour, int zoneMinute, int ampm)
	{
		// Milliseconds are always sent as zero, so callers cannot supply a sub-second value. The
		// argument list places msecond right after second, ahead of the zone fields.
		int msecond = 0;
		bluetooth.setDateTime(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				// Setters report success with a null array rather than an empty one, so a shared
				// callback must null-check before reading the payload.
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_SET_DEVICE_TIME, null);
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_SET_DEVICE_TIME);
			}
		}, year, month, day, hour, minute, second, msecond, symbol, zoneHour, zoneMinute, ampm, deviceType, AppConfig.macAddress);
	}

	/**
	 * Delivers all eight face settings in one array, in a fixed order that the two chained setters
	 * below depend on.
	 */
	public void queryTimeSurfaceSetting(final ResultCallBack callBack)
	{
		bluetooth.getTimeSurfaceSetting(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
				{
					// These positions are a contract: restoreTimeSurfaceSetting and
					// setTimeSurfaceSettingOverride read indices 0 to 7 by number, so reordering
					// or inserting here shifts every value they write back. For example, index 1
					// is timeFormat and index 5 is backgroundStyle, the slots the override
					// replaces.
					Object datas[] = {
							bluetoothVar.dateFormat,
							bluetoothVar.timeFormat,
							bluetoothVar.batteryShow,
							bluetoothVar.lunarFormat,
							bluetoothVar.screenFormat,
							bluetoothVar.backgroundStyle,
							bluetoothVar.sportDataShow,
							bluetoothVar.usernameFormat,
					};
					callBack.onSuccess(ResultCallBack.TYPE_GET_TIME_SURFACE, datas);
				}
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_GET_TIME_SURFACE);
			}
		}, deviceType, AppConfig.macAddress);
	}

	/**
	 * resultCmd lets the caller choose the code reported on both outcomes. The chained methods
	 * below pass TYPE_SET_TIME_FORMAT or TYPE_SET_TIME_FORMAT_AND_STYLE through it. The eight
	 * values follow the same order as the query array.
	 */
	public void setTimeSurfaceSetting(final ResultCallBack callBack, final int resultCmd, int dateFormat, int timeFormat, int batteryShow, int lunarFormat, int screenFormat, int backgroundStyle, int sportDataShow, int usernameFormat)
	{
		bluetooth.setTimeSurfaceSetting(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(resultCmd, null);
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, resultCmd);
			}
		}, dateFormat, timeFormat, batteryShow, lunarFormat, screenFormat, backgroundStyle, sportDataShow, usernameFormat, deviceType,
				AppConfig.macAddress);
	}

	/**
	 * Read-modify-write: fetches the current eight settings, keeps all but timeFormat, and writes
	 * them back. A failure of either the read or the write reaches callBack as
	 * TYPE_SET_TIME_FORMAT, so the caller cannot tell which step failed.
	 */
	public void restoreTimeSurfaceSetting(final ResultCallBack callBack, final int timeFormat)
	{
		queryTimeSurfaceSetting(new ResultCallBack()
		{
			@Override
			public void onSuccess(int type, Object object[])
			{
				// Casting an Object to int unboxes it, so each element must be an Integer or a
				// ClassCastException is thrown inside the callback. Index 1 is skipped because the
				// caller's timeFormat replaces it.
				int dateFormat = (int)object[0];
				int batteryShow = (int)object[2];
				int lunarFormat = (int)object[3];
				int screenFormat = (int)object[4];
				int backgroundStyle = (int)object[5];
				int sportDataShow = (int)object[6];
				int usernameFormat = (int)object[7];
				setTimeSurfaceSetting(callBack, ResultCallBack.TYPE_SET_TIME_FORMAT, dateFormat, timeFormat, batteryShow, lunarFormat, screenFormat, backgroundStyle, sportDataShow, usernameFormat);
			}

			@Override
			public void onFail(int type)
			{
				notifyFail(callBack, ResultCallBack.TYPE_SET_TIME_FORMAT);
			}
		});
	}

	/**
	 * Same read-modify-write as restoreTimeSurfaceSetting, but it replaces two slots and reports
	 * TYPE_SET_TIME_FORMAT_AND_STYLE. Example: if the read returns {a,b,c,d,e,f,g,h} and the
	 * caller passes timeFormat T and backgroundStyle S, the write sends a,T,c,d,e,S,g,h.
	 */
	public void setTimeSurfaceSettingOverride(final ResultCallBack callBack, final int timeFormat, final int backgroundStyle)
	{
		queryTimeSurfaceSetting(new ResultCallBack()
		{
			@Override
			public void onSuccess(int type, Object[] object)
			{
				int dateFormat = (int)object[0];
				int batteryShow = (int)object[2];
				int lunarFormat = (int)object[3];
				int screenFormat = (int)object[4];
				int sportDataShow = (int)object[6];
				int usernameFormat = (int)object[7];
				setTimeSurfaceSetting(callBack, ResultCallBack.TYPE_SET_TIME_FORMAT_AND_STYLE, dateFormat, timeFormat, batteryShow, lunarFormat, screenFormat, backgroundStyle, sportDataShow, usernameFormat);
			}

			@Override
			public void onFail(int type)
			{
				notifyFail(callBack, ResultCallBack.TYPE_SET_TIME_FORMAT_AND_STYLE);
			}
		});
	}

	/**
	 * Delivers screenBrightness as the single result element.
	 */
	public void queryScreenBrightness(final ResultCallBack callBack)
	{
		bluetooth.getScreenBrightness(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_GET_SCREEN_BRIGHTNESS, new Object[]{bluetoothVar.screenBrightness});
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_GET_SCREEN_BRIGHTNESS);
			}
		}, deviceType, AppConfig.macAddress);
	}

	/**
	 * The brightness value is forwarded unchanged; no range check happens here.
	 */
	public void setScreenBrightness(final ResultCallBack callBack, int screenBrightness)
	{
		bluetooth.setScreenBrightness(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_SET_SCREEN_BRIGHTNESS, null);
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_SET_SCREEN_BRIGHTNESS);
			}
		}, screenBrightness, deviceType, AppConfig.macAddress);
	}

	/**
	 * Delivers batteryPower as the single result element.
	 */
	public void queryBatteryPower(final ResultCallBack callBack)
	{
		bluetooth.getBatteryPower(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_GET_BATTERY_POWER, new Object[]{bluetoothVar.batteryPower});
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_GET_BATTERY_POWER);
			}
		}, deviceType, AppConfig.macAddress);
	}

	public void queryLanguage(final ResultCallBack callBack)
	{
		bluetooth.getLanguage(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_GET_LANGUAGE, new Object[]{bluetoothVar.language});
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_GET_LANGUAGE);
			}
		}, deviceType, AppConfig.macAddress);
	}

	/**
	 * Unlike the other setters, the value is a String and is forwarded as given, including null or
	 * empty.
	 */
	public void setLanguage(final ResultCallBack callBack, String value)
	{
		bluetooth.setLanguage(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_SET_LANGUAGE, null);
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_SET_LANGUAGE);
			}
		}, value, deviceType, AppConfig.macAddress);
	}

	/**
	 * Delivers unit as the single result element; setUnit below writes the same setting as an int.
	 */
	public void queryUnit(final ResultCallBack callBack)
	{
		bluetooth.getUnit(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_GET_UNIT, new Object[]{bluetoothVar.unit});
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_GET_UNIT);
			}
		}, deviceType, AppConfig.macAddress);
	}

	public void setUnit(final ResultCallBack callBack, int unit)
	{
		bluetooth.setUnit(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_SET_UNIT, null);
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_SET_UNIT);
			}
		}, unit, deviceType, AppConfig.macAddress);
	}

	/**
	 * Reports TYPE_RESTORE_FACTORY with a null payload once the bluetooth layer signals success.
	 */
	public void restoreFactory(final ResultCallBack callBack)
	{
		bluetooth.restoreFactory(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_RESTORE_FACTORY, null);
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_RESTORE_FACTORY);
			}
		}, deviceType, AppConfig.macAddress);
	}

	/**
	 * Wraps the configured address in a one-element array for the address-list form of
	 * enterUpdateMode. The two methods that follow call different overloads with extra byte
	 * arguments.
	 */
	public void enterUpdateMode(final ResultCallBack callBack)
	{
		bluetooth.enterUpdateMode(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_ENTER_UPDATE_MODE, null);
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_ENTER_UPDATE_MODE);
			}
		}, deviceType, new String[]{AppConfig.macAddress});
	}

	/**
	 * Converts each string with OtaUtil.getAddressSectorCount and sends the results in the order
	 * dfwork, firework, mfwork, which differs from the parameter order.
	 */
	public void enterUpdateModeWithAddresses(final ResultCallBack callBack, String firework, String mfwork, String dfwork)
	{
		byte fireworkAddress[] = OtaUtil.getAddressSectorCount(firework);
		byte mfworkAddress[] = OtaUtil.getAddressSectorCount(mfwork);
		byte dfworkAddress[] = OtaUtil.getAddressSectorCount(dfwork);

		// Each conversion must return at least five bytes, or System.arraycopy throws
		// IndexOutOfBoundsException before any request is sent. Only the first five bytes are
		// copied, so longer results are cut off.
		byte fireworks[] = new byte[5];
		byte mfworks[] = new byte[5];
		byte dfworks[] = new byte[5];
		System.arraycopy(fireworkAddress, 0, fireworks, 0, fireworks.length);
		System.arraycopy(mfworkAddress, 0, mfworks, 0, mfworks.length);
		System.arraycopy(dfworkAddress, 0, dfworks, 0, dfworks.length);

		// Byte index 4 of each conversion is sent twice: once inside its five-byte copy and again
		// as its own argument.
		bluetooth.enterUpdateMode(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_ENTER_UPDATE_MODE, null);
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_ENTER_UPDATE_MODE);
			}
		}, dfworks, dfworkAddress[4], fireworks, fireworkAddress[4], mfworks, mfworkAddress[4], deviceType,
		AppConfig.macAddress);
	}

	/**
	 * The string is first checked as a file path. An empty path or a missing file fails at once,
	 * on the caller's thread, without contacting the device.
	 */
	public void enterUpdateModeForFile(final ResultCallBack callBack, String path)
	{
		if(TextUtils.isEmpty(path) == false && new File(path).exists())
		{
			// Only the first four bytes are sent, so the conversion must return at least four or
			// arraycopy throws.
			byte firework[] = OtaUtil.getAddressSectorCount(path);
			byte filework[] = new byte[4];
			System.arraycopy(firework, 0, filework, 0, filework.length);

			bluetooth.enterUpdateMode(new IBluetoothResultCallback()
			{
				@Override
				public void onSuccess(String address)
				{
					BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
					if(callBack != null && bluetoothVar != null)
						callBack.onSuccess(ResultCallBack.TYPE_ENTER_UPDATE_MODE, null);
				}

				@Override
				public void onFail(String address)
				{
					notifyFail(callBack, ResultCallBack.TYPE_ENTER_UPDATE_MODE);
				}
			}, filework, deviceType, new String[]{AppConfig.macAddress});
		}
		else
		{
			if(callBack != null)
				callBack.onFail(ResultCallBack.TYPE_ENTER_UPDATE_MODE);
		}
	}

	/**
	 * Forwards shockStrength unchanged and reports TYPE_SET_SHOCK_STRENGTH.
	 */
	public void setShockStrength(final ResultCallBack callBack, int shockStrength)
	{
		bluetooth.setShockStrength(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_SET_SHOCK_STRENGTH, null);
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_SET_SHOCK_STRENGTH);
			}
		}, shockStrength, deviceType, AppConfig.macAddress);
	}

	/**
	 * Bypasses the bluetooth field, deviceType and AppConfig.macAddress, and sends a raw frame
	 * through BluetoothFacade.sendCustomLeaf.
	 */
	public void sendToggleCommand(ResultCallBack callBack, boolean onOff)
	{
		// raw command frame; the sixth byte carries the on/off flag
		byte data[] = new byte[]{0x6F, (byte)0x95, 0x71, 0x01, 0x00, (byte)(onOff==true?1:0), (byte)0x8F};
		BluetoothFacade.INSTANCE.sendCustomLeaf(data, true);
		// Success is reported right after sendCustomLeaf returns, not on a device reply, and no
		// failure is ever reported. The code used is TYPE_JUMP_TO_REAL_HEART_RATE, which
		// controlDevice type 3 also reports, so a shared callback cannot tell the two apart.
		if(callBack != null)
			callBack.onSuccess(ResultCallBack.TYPE_JUMP_TO_REAL_HEART_RATE, null);
	}

	public void controlDevice(final ResultCallBack callBack, int type, boolean accept)
	{
		final int resultCmd;
		// Maps the raw type to a result code; the same type value is also sent to the device
		// unchanged. Example: type 2 with accept true calls controlDevice with 2 and 1 and reports
		// TYPE_DEVICE_ENTER_FLIGHT_MODE.
		switch(type)
		{
			case 0:
				resultCmd = ResultCallBack.TYPE_LIGHT_DEVICE_SCREEN;
				break;
			case 1:
				resultCmd = ResultCallBack.TYPE_DEVICE_SHUTDOWN;
				break;
			case 2:
				resultCmd = ResultCallBack.TYPE_DEVICE_ENTER_FLIGHT_MODE;
				break;
			case 3:
				resultCmd = ResultCallBack.TYPE_JUMP_TO_REAL_HEART_RATE;
				break;
			default:
				resultCmd = -1;
				break;
		}

		// An unmapped type returns without sending anything and without calling callBack, so the
		// caller gets no answer at all.
		if(resultCmd == -1)
			return;

		bluetooth.controlDevice(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(resultCmd, null);
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, resultCmd);
			}
		}, type, accept ? 1 : 0, AppConfig.macAddress);
	}

	/**
	 * The result array holds specificApplicationType, specificUnitType and
	 * specificApplicationValue, in that order.
	 */
	public void querySpecificApplicationUnit(final ResultCallBack callBack)
	{
		bluetooth.getSpecificApplicationUnit(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
				{
					Object datas[] = {
							bluetoothVar.specificApplicationType,
							bluetoothVar.specificUnitType,
							bluetoothVar.specificApplicationValue,
					};
					callBack.onSuccess(ResultCallBack.TYPE_GET_SPECIFIC_APPLICATION_UNIT, datas);
				}
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_GET_SPECIFIC_APPLICATION_UNIT);
			}
		}, deviceType, AppConfig.macAddress);
	}

	/**
	 * The arguments follow the same order as that query's result array, so a queried triple can be
	 * passed back position for position.
	 */
	public void setSpecificApplicationUnit(final ResultCallBack callBack, int applicationType, int unitType, int unitValue)
	{
		bluetooth.setSpecificApplicationUnit(new IBluetoothResultCallback()
		{
			@Override
			public void onSuccess(String address)
			{
				BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
				if(callBack != null && bluetoothVar != null)
					callBack.onSuccess(ResultCallBack.TYPE_SET_SPECIFIC_APPLICATION_UNIT, null);
			}

			@Override
			public void onFail(String address)
			{
				notifyFail(callBack, ResultCallBack.TYPE_SET_SPECIFIC_APPLICATION_UNIT);
			}
		}, applicationType, unitType, unitValue, deviceType, AppConfig.macAddress);
	}
}
