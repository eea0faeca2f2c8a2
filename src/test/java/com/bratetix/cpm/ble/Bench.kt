package com.bratetix.cpm.ble

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.bratetix.cpm.Accounts
import com.bratetix.cpm.MainActivity
import com.bratetix.cpm.R
import com.bratetix.cpm.devices.GattDevice
import com.bratetix.cpm.host.Host
import com.bratetix.cpm.host.Radio
import com.bratetix.cpm.ui.home.HomeFragment
import com.bratetix.cpm.ui.home.TranslucentActivity
import com.bratetix.cpm.ui.home.bluelist.BlueListFragment
import com.bratetix.cpm.utils.resetClickTime
import org.robolectric.RuntimeEnvironment

/**
 * Test helper: the app run from its start by a signed-in user with devices in range, and the
 * steps a person takes on the home tab's device list.
 */
class Bench(val host: Host = Host()) {
    val app = RuntimeEnvironment.getApplication()!!
    lateinit var token: String

    /** A finger's tap, long enough after the last one for the app's guard against repeated taps. */
    fun tap(view: View) {
        resetClickTime()
        view.performClick()
        host.settle()
    }

    /** Signs in, puts the devices in range, starts the app and runs it past the splash to the home tab. */
    fun start(vararg devices: GattDevice): MainActivity {
        token = Accounts.signedIn(app)
        Radio.on(*devices)
        host.launch()
        host.advance(2100)
        return host.top() as MainActivity
    }

    fun home(main: MainActivity): View =
            main.supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name)!!.view!!

    /** Taps the home tab's Bluetooth row and returns the device list once it shows its sections. */
    fun openList(main: MainActivity): View {
        tap(home(main).findViewById<View>(R.id.tv_blooth_devices).parent as View)
        host.waitUntil { (host.top() as? TranslucentActivity)?.let { listView(it) }?.let { rows(it).size >= 5 } == true }
        return listView(host.top() as FragmentActivity)!!
    }

    private fun listView(activity: FragmentActivity) =
            activity.supportFragmentManager.fragments.firstOrNull { it is BlueListFragment }?.view

    fun rows(list: View): List<View> {
        val rv = list.findViewById<RecyclerView>(R.id.rv_devices)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** What each row shows, top to bottom. */
    fun texts(list: View): List<String> = rows(list).map { row ->
        listOf(R.id.tv_blooth_devices, R.id.tv_title, R.id.tv_device_name, R.id.tv_connect)
                .mapNotNull { row.findViewById<TextView>(it)?.text?.toString() }.joinToString(" ")
    }

    fun row(list: View, name: String): View =
            rows(list).single { it.findViewById<TextView>(R.id.tv_device_name)?.text == name }

    fun newDevicesTitle(list: View): View =
            rows(list).single { it.findViewById<TextView>(R.id.tv_title)?.text == "新的设备" }

    /** Scans for a second, as a person waits for the devices to show. */
    fun scan(list: View) {
        tap(newDevicesTitle(list).findViewById(R.id.fl_refresh))
        host.advance(1000)
    }

    /** Taps a device's row and waits until the list shows it connected. */
    fun bind(list: View, name: String) {
        tap(row(list, name))
        host.waitUntil { texts(list).contains("$name 已链接") }
    }

    /** Starts the app, binds the devices through the list, and closes it again. */
    fun startWithBound(vararg devices: GattDevice): MainActivity {
        val main = start(*devices)
        val list = openList(main)
        scan(list)
        for (d in devices) {
            bind(list, d.name())
        }
        tap(list.findViewById(R.id.fl_container))
        host.waitUntil { host.top() === main }
        return main
    }
}
