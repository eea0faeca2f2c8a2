/*
 * Checks the home tab's device list from a cold start: each test signs in through Bench, puts the
 * CPM unit and the wristband in range, opens the list and reads it back as one text per row. A
 * scan counts as running while the shadow adapter holds an LE scan callback. Binding is judged by
 * each device's connected flag and by what the SDK wrapper and its stored binding report. Rows are
 * compared in order: the count header, a blank, the "我的设备" title, bound devices, another blank,
 * the "新的设备" title, then found devices.
 */
package com.bratetix.cpm.ble

import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.bratetix.cpm.Accounts
import com.bratetix.cpm.MainActivity
import com.bratetix.cpm.R
import com.bratetix.cpm.devices.CpmUnit
import com.bratetix.cpm.devices.Wristband
import com.bratetix.cpm.ui.home.recovery.CpmConnectUtils
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper
import com.jaltania.bluetooth.zhjbluetoothsdk.util.SPHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowToast

/** The device list, run from the app's start with a signed-in user and both devices in range. */
@RunWith(RobolectricTestRunner::class)
class DeviceListTest {
    private val bench = Bench()
    private val host = bench.host
    private val cpm = CpmUnit("CPM-U-01", "C0:FF:EE:00:00:01")
    private val band = Wristband("S1-B0A1", "C0:FF:EE:00:00:02")

    /**
     * True while any LE scan callback is registered with Robolectric's default adapter.
     */
    private fun scanning() = shadowOf(BluetoothAdapter.getDefaultAdapter()).leScanCallbacks.isNotEmpty()

    @Test
    fun theHomeTabsBluetoothRowOpensTheListOfMineAndNewDevices() {
        val list = bench.openList(bench.start(cpm, band))
        // Before any scan the count reads 0 and both sections are empty; each "" is a row with
        // none of the four text views Bench.texts reads.
        assertEquals(listOf(bench.app.getString(R.string.text_connect_size, 0), "", "我的设备", "", "新的设备"), bench.texts(list))
    }

    @Test
    fun onAPhoneWithoutBluetoothTheListSaysSoAndAsksNoOneToSwitchItOn() {
        // no radio either: the app starts on a phone that has no Bluetooth at all
        Accounts.signedIn(bench.app)
        // Set before launch, so both the app's start and the list run on a phone reporting no
        // Bluetooth support.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        host.launch()
        host.advance(2100)
        val list = bench.openList(host.top() as MainActivity)
        assertEquals("设备不支持蓝牙", ShadowToast.getTextOfLatestToast())
        // Passes when the host saw no request to another app, or saw one with a different action,
        // so nobody is prompted to switch Bluetooth on.
        assertNotEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, host.askedOfAnotherApp()?.action)
        assertEquals(listOf(bench.app.getString(R.string.text_connect_size, 0), "", "我的设备", "", "新的设备"), bench.texts(list))
    }

    @Test
    fun aScanListsBothDevicesAsNewAndStopsAfterEightSecondsOrOnATap() {
        val list = bench.openList(bench.start(cpm, band))
        bench.scan(list)
        // drop(2) skips the count row and the blank row after it; found devices follow the
        // new-devices title, the wristband first.
        assertEquals(listOf("我的设备", "", "新的设备", "S1-B0A1 点击链接", "CPM-U-01 点击链接"), bench.texts(list).drop(2))
        val spinner = bench.newDevicesTitle(list).findViewById<ProgressBar>(R.id.pb_refresh)
        assertEquals(View.VISIBLE, spinner.visibility)
        // bench.scan already advanced 1000 ms, so 7000 more brings the scan to 8000 ms, by which
        // point no LE callback is left and the spinner is gone.
        host.advance(7000)
        assertFalse(scanning())
        assertEquals(View.GONE, bench.newDevicesTitle(list).findViewById<ProgressBar>(R.id.pb_refresh).visibility)

        // With no scan running, a tap on the refresh area starts one, and a second tap while it
        // runs stops it.
        bench.tap(bench.newDevicesTitle(list).findViewById(R.id.fl_refresh))
        assertTrue(scanning())
        bench.tap(bench.newDevicesTitle(list).findViewById(R.id.fl_refresh))
        assertFalse(scanning())
    }

    @Test
    fun bindingTheCpmUnitConnectsItAndMovesItsRowToMyDevices() {
        val list = bench.openList(bench.start(cpm, band))
        bench.scan(list)
        bench.bind(list, "CPM-U-01")
        assertTrue(cpm.connected())
        // The app's static CpmConnectUtils flag must report the link as well as the device itself.
        assertTrue(CpmConnectUtils.bleConnectSuccess)
        assertEquals(listOf(bench.app.getString(R.string.text_connect_size, 1), "", "我的设备", "CPM-U-01 已链接", "", "新的设备", "S1-B0A1 点击链接"),
                bench.texts(list))
        // Once the bind has shown, no LE scan is left running.
        assertFalse(scanning())
    }

    @Test
    fun bindingTheWristbandGoesThroughTheSdkWhichStoresIt() {
        val list = bench.openList(bench.start(cpm, band))
        bench.scan(list)
        bench.bind(list, "S1-B0A1")
        assertTrue(band.connected())
        assertTrue(BleSdkWrapper.isConnected())
        // The wristband's address must be the bound device that the SDK's SPHelper returns, so the
        // bind went through the SDK's storage.
        assertEquals(band.address(), SPHelper.getBindBLEDevice(bench.app).mDeviceAddress)
        assertEquals(listOf(bench.app.getString(R.string.text_connect_size, 1), "", "我的设备", "S1-B0A1 已链接", "", "新的设备", "CPM-U-01 点击链接"),
                bench.texts(list))
    }

    @Test
    fun unbindingEachDeviceClosesItsLinkAndPutsTheRowBack() {
        val list = bench.openList(bench.start(cpm, band))
        bench.scan(list)
        bench.bind(list, "CPM-U-01")
        bench.bind(list, "S1-B0A1")
        assertEquals(bench.app.getString(R.string.text_connect_size, 2), bench.texts(list)[0])

        // Tapping a bound row unbinds it; the wait ends when the row shows the same text that
        // found, unbound devices carry.
        bench.tap(bench.row(list, "CPM-U-01"))
        host.waitUntil { bench.texts(list).contains("CPM-U-01 点击链接") }
        assertFalse(cpm.connected())
        bench.tap(bench.row(list, "S1-B0A1"))
        host.waitUntil { bench.texts(list).contains("S1-B0A1 点击链接") }
        assertFalse(band.connected())
        assertFalse(BleSdkWrapper.isConnected())
        // After the wristband is unbound, the stored binding has no address; the ?. also lets an
        // absent binding pass.
        assertNull(SPHelper.getBindBLEDevice(bench.app)?.mDeviceAddress)
        assertEquals(bench.app.getString(R.string.text_connect_size, 0), bench.texts(list)[0])
    }

    @Test
    fun closingTheListHandsTheCountAndTypeToHomeAndLeavingTheMainScreenUnbindsTheBand() {
        // Binds both devices through the list and closes it, returning once MainActivity is on top
        // again.
        val main = bench.startWithBound(cpm, band)
        val home = bench.home(main)
        assertEquals(bench.app.getString(R.string.text_connect_size, 2), home.findViewById<TextView>(R.id.tv_blooth_devices).text.toString())
        // a CPM-U unit (1) and a wristband (4): shoulder and elbow tiles on, knee off, wristband shown
        assertTrue(home.findViewById<View>(R.id.iv_shoulder).isSelected)
        assertTrue(home.findViewById<View>(R.id.iv_elbow).isSelected)
        assertFalse(home.findViewById<View>(R.id.iv_knee).isSelected)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tv_wristband).visibility)
        assertSame(main, host.top())

        // Finishing MainActivity, settling and running 100 ms further must close both the
        // wristband link and the SDK's connection; the CPM unit's link is not checked here.
        main.finish()
        host.settle()
        host.advance(100)
        assertFalse(band.connected())
        assertFalse(BleSdkWrapper.isConnected())
    }
}
