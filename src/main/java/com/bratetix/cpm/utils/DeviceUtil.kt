/*
 * Reads device and environment details for the app: OS version and model, light sensor presence,
 * connectivity, cell ID and area code, mobile operator, device identifiers, MAC address and
 * emulator traits. Most queries check runtime permissions first and return a fallback value (-1,
 * false, MNCType.OTHER, null or an empty string) instead of throwing when permission is missing or
 * a lookup fails. getDeviceId and getUUID share the mUUID cache and the "uuid" entry in the
 * DEVICE_PARAMS preferences, so both hand out the same generated identifier.
 */
package com.bratetix.cpm.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation

import java.net.NetworkInterface
import java.util.Collections
import java.util.UUID

private const val DEVICE_PARAMS = "device_params"
private const val KEY_UUID = "uuid"
/**
 * Process-wide cache of the generated UUID, empty until getDeviceId or getUUID first needs it,
 * after which the preferences are not read again.
 */
private var mUUID: String? = null


/**
 * 获取android系统版本
 */
fun getSystemVersion(): String = Build.VERSION.RELEASE

/**
 * 是否有光传感器
 */
fun hasLightSensorManager(context: Context) = try {
    (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
            .getDefaultSensor(Sensor.TYPE_LIGHT) != null
} catch (e: Exception) {
    // Any failure in the sensor lookup is logged and reported as no light sensor.
    e.printStackTrace()
    false
}

/**
 * 判断网络是否可用
 */
@SuppressLint("MissingPermission")
fun isNetworkAvailable(context: Context?): Boolean {
    // A null context yields false through the elvis fallback.
    return context?.run {
        if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_NETWORK_STATE
                ) == PackageManager.PERMISSION_GRANTED) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            // A connection that is still being set up also counts as available.
            networkInfo != null && networkInfo.isConnectedOrConnecting
        } else {
            // Without ACCESS_NETWORK_STATE the state cannot be read, so a missing permission is
            // reported as available.
            true
        }
    } ?: false
}

/**
 * 获取cellid(基站id)
 */
@SuppressLint("MissingPermission")
fun getCID(context: Context?): Int {
    if (context == null) {
        return -1
    }

    // All three permissions must be granted; if any one is missing the result is -1.
    return if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val cellLocation = tm.cellLocation
            // Only GSM and CDMA locations give a value; a null or other location type falls
            // through to -1.
            when (cellLocation) {
                is GsmCellLocation -> return cellLocation.cid
                is CdmaCellLocation -> return cellLocation.baseStationId
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1
    } else {
        -1
    }
}

/**
 * 获取LAC(位置区码)
 */
fun getLAC(context: Context?): Int {
    if (context == null) {
        return -1
    }

    return if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                ?: return -1
        try {
            // On API 17 and later the area code comes from allCellInfo, and only its first entry
            // is examined.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val infos: List<CellInfo>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    manager.allCellInfo
                } else {
                    null
                }
                if (infos != null && !infos.isEmpty()) {
                    val info = infos[0]
                    // GSM and WCDMA give lac, CDMA gives networkId and LTE gives tac; a missing
                    // cellIdentity gives -1, and WCDMA is read only on API 18 and later.
                    when (info) {
                        is CellInfoGsm -> return info.cellIdentity?.lac ?: -1

                        is CellInfoCdma -> return info.cellIdentity?.networkId ?: -1

                        is CellInfoLte -> return info.cellIdentity?.tac ?: -1

                        is CellInfoWcdma -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            return info.cellIdentity?.lac ?: -1
                        }
                    }

                    // Reached when the first cell matched no branch, such as WCDMA below API 18;
                    // only a CDMA cellLocation then gives a value. An empty or null list skips
                    // this and ends at -1.
                    val cellLocation = manager.cellLocation
                    return (cellLocation as? CdmaCellLocation)?.networkId ?: -1

                }
            } else {
                // Below API 17 the legacy cellLocation is read instead.
                val cellLocation = manager.cellLocation
                if (cellLocation is GsmCellLocation) {
                    return cellLocation.lac
                } else if (cellLocation is CdmaCellLocation) {
                    return cellLocation.networkId
                }
            }
        } catch (t: Throwable) {
        }

        -1
    } else {
        -1
    }
}

/**
 * 获取移动网络类型
 */
fun getMobileType(context: Context): MNCType {
    if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED) {
        val networkOperator = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperator
        // The length check ensures there are characters after the first three to parse.
        if (networkOperator != null && networkOperator.length > 3) {
            try {
                // The characters after the first three are parsed as a number, e.g. "46003" gives
                // "03", then 3, then CTCC. A non-numeric tail throws, is logged and ends at OTHER.
                return when (networkOperator.substring(3).toInt()) {
                    0, 2 -> MNCType.CMCC
                    1 -> MNCType.CUCC
                    3, 11 -> MNCType.CTCC
                    else -> MNCType.OTHER
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    return MNCType.OTHER
}

/**
 * 获取设备中的唯一标识
 * imei
 * uuid
 * Android Id
 */
@SuppressLint("MissingPermission")
fun getDeviceId(context: Context): String? {
    // Tried in order: IMEI on API 26 and later, otherwise the telephony device ID; then Android
    // ID; then the stored or generated UUID.
    var deviceId: String? = null
    if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED) {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        deviceId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tm.imei
        } else {
            tm.deviceId
        }
        if (deviceId == null) {
            // Concatenating with "" makes the result a non-null String.
            deviceId = "" + Settings.Secure.getString(context.contentResolver,
                    Settings.Secure.ANDROID_ID)
        }
    }
    // Also reached without READ_PHONE_STATE, since deviceId then stays null.
    if (deviceId == null || deviceId == "") {
        if (mUUID == null) {
            val sp = context.applicationContext.getSharedPreferences(DEVICE_PARAMS, Context.MODE_PRIVATE)
            mUUID = sp.getString(KEY_UUID, null)
            if (mUUID == null) {
                mUUID = UUID.randomUUID().toString()
                // apply() writes in the background; the value is already cached in mUUID, so later
                // calls in the same process do not depend on the write.
                sp.edit().putString(KEY_UUID, mUUID).apply()
            }
        }
        deviceId = mUUID
    }
    return deviceId
}


@SuppressLint("HardwareIds")
fun getAndroidId(context: Context): String? {
    // Concatenating with "" makes the returned value non-null.
    return "" + Settings.Secure.getString(context.contentResolver,
            Settings.Secure.ANDROID_ID)
}

/**
 * Returns the same identifier as the fallback in getDeviceId, because both use mUUID and the same
 * preference key.
 */
fun getUUID(context: Context): String? {
    if (mUUID == null) {
        val sp = context.applicationContext.getSharedPreferences(DEVICE_PARAMS, Context.MODE_PRIVATE)
        mUUID = sp.getString(KEY_UUID, null)
        if (mUUID == null) {
            mUUID = UUID.randomUUID().toString()
            sp.edit().putString(KEY_UUID, mUUID).apply()
        }
    }
    return mUUID
}


//获取IMSI号
@SuppressLint(value = ["MissingPermission"])
fun getIMSI(context: Context): String? {
    var imsi: String? = null
    var permission = false

    permission = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
    if (permission) {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Stays null when READ_PHONE_STATE is not granted.
        imsi = tm.subscriberId
    }


    return imsi
}


/**
 * 获取设备型号
 */
fun getDeviceName(): String = Build.MODEL

/**
 * 获取设备品牌
 */
fun getDeviceBrand(): String = Build.BRAND

/**
 * 获取设备MAC地址
 *
 * @param interfaceName Interface name, e.g. eth0
 */
fun getMACAddress(interfaceName: String?): String {
    try {
        // With a null interfaceName the first interface listed is used.
        val all = Collections.list(NetworkInterface.getNetworkInterfaces())
        for (nif in all) {
            if (interfaceName != null && !nif.name.equals(interfaceName, ignoreCase = true)) {
                continue
            }

            val mac = nif.hardwareAddress
            // A matching interface with no hardware address ends the search with "", and later
            // interfaces are not checked.
            if (mac == null) {
                return ""
            }

            val buf = StringBuilder()
            mac.forEach {
                // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x0A and 0xFF
                // give "0A:FF:", and the trailing colon is removed below to give "0A:FF".
                buf.append(String.format("%02X:", it))
            }
            if (buf.isNotEmpty()) {
                buf.deleteCharAt(buf.length - 1)
            }
            return buf.toString()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // Reached when no interface matches the name or enumeration throws.
    return ""
}


@SuppressLint("MissingPermission")
fun isWifi(context: Context):Boolean{

    var permission = false
    // Stays false without ACCESS_NETWORK_STATE or when there is no active network.
    var result = false

    //可以没有wifi
    permission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_NETWORK_STATE
    ) == PackageManager.PERMISSION_GRANTED
    if (permission) {
        val connectMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectMgr.activeNetworkInfo
        if (info != null && info.type == ConnectivityManager.TYPE_WIFI) {
            result = true
        }
    }
    return result

}

/**
 * Any single matching trait returns true; since && binds tighter than ||, brand and device must
 * both start with "generic" for that check to count.
 */
fun isFeatures(): Boolean {

    /*
     *手机特征属性判断是否是模拟器
    */
    return Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.toLowerCase().contains("vbox")
            || Build.FINGERPRINT.toLowerCase().contains("test-keys")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
            || "google_sdk" == Build.PRODUCT
}
