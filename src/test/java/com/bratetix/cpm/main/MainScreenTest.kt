/*
 * Drives the app in Robolectric from its launch into MainActivity and checks the main screen
 * against values asked of the backend directly through Accounts. Each test signs a user in first,
 * then startMain launches the app and moves the Host clock before the top activity is read. Taps
 * go through tap, which resets the repeat-tap guard before clicking and settles afterwards, so
 * every assertion sees the state the click produced. The tab test follows taps, an EventBus event
 * and a recreation. The home tests compare the header, weather icon, banner pager and device
 * summary, then follow the screens the home tab opens.
 */
package com.bratetix.cpm.main

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bratetix.cpm.Accounts
import com.bratetix.cpm.MainActivity
import com.bratetix.cpm.R
import com.bratetix.cpm.base.FragmentContainerActivity
import com.bratetix.cpm.event.ChangeTabEvent
import com.bratetix.cpm.host.Host
import com.bratetix.cpm.ui.home.HomeFragment
import com.bratetix.cpm.ui.home.TranslucentActivity
import com.bratetix.cpm.ui.home.bluelist.BlueListFragment
import com.bratetix.cpm.ui.home.help.HelpFragment
import com.bratetix.cpm.ui.home.inputParam.InputParamFragment
import com.bratetix.cpm.ui.personalCenter.PersonalCenterFragment
import com.bratetix.cpm.ui.selfcheck.SelfCheckFragment
import com.bratetix.cpm.ui.trainingData.TrainingDataFragment
import com.bratetix.cpm.utils.resetClickTime
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The main screen and its four tabs, the home tab and its help overlay, run from the app's start. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * JUnit makes a new test-class instance for each test method, so each test gets its own Host,
     * with its own launches, clock and activity stack.
     */
    private val host = Host()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Launches the app and advances its clock 2100 ms before reading the top activity. The cast
     * throws ClassCastException if anything other than MainActivity is on top by then.
     */
    private fun startMain(): MainActivity {
        host.launch()
        host.advance(2100)
        return host.top() as MainActivity
    }

    /**
     * HomeFragment is looked up with its class name as the tag. Both !! throw NullPointerException
     * if the fragment is not added or has no view yet.
     */
    private fun homeView(main: MainActivity) = main.supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name)!!.view!!

    /** A finger's tap, after a pause: the app's guard against quick repeated taps counts real time. */
    private fun tap(view: View) {
        // Called before every click, so consecutive taps within one test are not dropped as
        // repeats. settle then lets the work the click posted run before the caller checks
        // anything.
        resetClickTime()
        view.performClick()
        host.settle()
    }

    /**
     * The resource id the shown drawable was created from. current picks the drawable now drawn
     * out of a state-list, so the chosen and unchosen icons compare as different ids.
     */
    private fun art(view: ImageView) = shadowOf(view.drawable.current).createdFromResId

    /**
     * Asks getBanner for one city and returns weather.myType. An empty name gives the default's
     * type, which the home test compares a city against.
     */
    private fun weatherOf(cityName: String) = Accounts.call("getBanner", JsonObject().apply { addProperty("cityName", cityName) })
            .asJsonObject.getAsJsonObject("weather").get("myType").asInt

    /**
     * One bottom tab: its clickable layout, label and icon view ids, the icon resources for chosen
     * and not chosen, and the fragment class whose name is its tag.
     */
    private class Tab(val button: Int, val text: Int, val icon: Int, val on: Int, val off: Int, val fragment: Class<*>)

    @Test
    fun theStartOpensTheMainScreenWhoseTabsSwitchByTapAndByEvent() {
        Accounts.signedIn(app)
        var main = startMain()
        val tabs = listOf(
                Tab(R.id.ll_home, R.id.tv_home, R.id.iv_home, R.mipmap.ic_tab_home_on, R.mipmap.ic_tab_home_off, HomeFragment::class.java),
                Tab(R.id.ll_training_data, R.id.tv_training_data, R.id.iv_training_data,
                        R.mipmap.ic_tab_training_data_on, R.mipmap.ic_tab_training_data_off, TrainingDataFragment::class.java),
                Tab(R.id.ll_self_check, R.id.tv_self_check, R.id.iv_self_check,
                        R.mipmap.ic_tab_self_check_on, R.mipmap.ic_tab_self_check_off, SelfCheckFragment::class.java),
                Tab(R.id.ll_personal_center, R.id.tv_personal_center, R.id.iv_personal_center,
                        R.mipmap.ic_tab_personal_center_on, R.mipmap.ic_tab_personal_center_off, PersonalCenterFragment::class.java))
        /**
         * Checks that the tab at index is the only one chosen. For every tab, the label's selected
         * state, its colour, the icon resource and its fragment's visibility must all match i ==
         * index. For example, assertShown(2) expects tab 2 on and tabs 0, 1 and 3 off.
         */
        fun assertShown(index: Int) = tabs.forEachIndexed { i, tab ->
            val chosen = i == index
            val text = main.findViewById<TextView>(tab.text)
            assertEquals(chosen, text.isSelected)
            assertEquals(ContextCompat.getColor(app, if (chosen) R.color.color_primary else R.color.color_999999), text.currentTextColor)
            assertEquals(if (chosen) tab.on else tab.off, art(main.findViewById(tab.icon)))
            assertEquals(chosen, main.supportFragmentManager.findFragmentByTag(tab.fragment.name)!!.isVisible)
        }

        assertShown(0)
        /**
         * Taps tabs 1, 2, 3 and then 0, so every tab is chosen once and each switch starts from a
         * different tab.
         */
        for (index in listOf(1, 2, 3, 0)) {
            tap(main.findViewById(tabs[index].button))
            assertShown(index)
        }
        /**
         * A ChangeTabEvent posted on the default bus must switch tabs like a tap does. settle runs
         * the handling before the check.
         */
        EventBus.getDefault().post(ChangeTabEvent(3))
        host.settle()
        assertShown(3)

        // made anew (the phone turned), the screen keeps the tab it showed, and the next tap switches from it
        host.recreate()
        /**
         * recreate replaces the activity, so main is read again. Without that, later lookups would
         * go to the destroyed instance.
         */
        main = host.top() as MainActivity
        assertShown(3)
        tap(main.findViewById(tabs[1].button))
        assertShown(1)
    }

    @Test
    fun homeShowsTheUserTheWeatherOfTheirCityTheBannerAndTheDevicesTheListHandsBack() {
        val token = Accounts.signedIn(app)
        // a city whose weather today is not the default's, so the icon tells which city was asked for
        val city = listOf("北京", "上海").first { weatherOf("${it}市") != weatherOf("") }
        Accounts.call("setUserInfo", JsonObject().apply {
            addProperty("name", "李四")
            addProperty("address", "${city}市 ${city}市")
        }, token)
        val main = startMain()
        val home = homeView(main)
        // An adapter with items on the banner pager is taken as the sign that the home data has
        // loaded. A null adapter counts as zero.
        host.runUntil { (home.findViewById<ViewPager>(R.id.vp_banner).adapter?.count ?: 0) > 0 }

        assertEquals("李四", home.findViewById<TextView>(R.id.tv_name).text.toString())
        val weatherArt = mapOf(0 to R.mipmap.ic_weather_cloudy, 1 to R.mipmap.ic_weather_rainstorm,
                2 to R.mipmap.ic_weather_shower, 3 to R.mipmap.ic_weather_snow)
        // Types 0 to 3 map to the four icons in weatherArt, and any other type falls back to the
        // sunny icon. For example, a myType of 5 expects ic_weather_sunny.
        assertEquals(weatherArt[weatherOf("${city}市")] ?: R.mipmap.ic_weather_sunny, art(home.findViewById(R.id.iv_weather)))

        // The banner count comes from getBanner with an empty city name. Both the pager and the
        // indicator dots must hold that many.
        val banners = Accounts.call("getBanner", JsonObject().apply { addProperty("cityName", "") })
                .asJsonObject.getAsJsonArray("data").size()
        val pager = home.findViewById<ViewPager>(R.id.vp_banner)
        assertEquals(banners, pager.adapter!!.count)
        // Moving to page 1 must select dot 1 and unselect dot 0. This needs at least two banners;
        // with fewer, getChildAt(1) returns null and the test fails.
        pager.currentItem = 1
        host.settle()
        val dots = home.findViewById<ViewGroup>(R.id.vpi_banner)
        assertEquals(banners, dots.childCount)
        assertTrue(dots.getChildAt(1).isSelected)
        assertFalse(dots.getChildAt(0).isSelected)

        // Before any result comes back from the device list, the summary reads 0 connected and the
        // shoulder icon is unselected.
        assertEquals(app.getString(R.string.text_connect_size, 0), home.findViewById<TextView>(R.id.tv_blooth_devices).text.toString())
        assertFalse(home.findViewById<View>(R.id.iv_shoulder).isSelected)
        // The tap goes to the parent of the count text, the row that opens the list.
        tap(home.findViewById<View>(R.id.tv_blooth_devices).parent as View)
        val list = host.top() as AppCompatActivity
        assertTrue(list is TranslucentActivity)
        assertTrue(list.supportFragmentManager.findFragmentById(R.id.fragment_container) is BlueListFragment)
        // the device list closes as BlueListFragment does, with a CPM-U (1) and a wristband (4) connected
        list.setResult(Activity.RESULT_OK, Intent().putExtra("key_devices_count", 2).putExtra("key_devices_type", 5))
        list.finish()
        host.settle()
        // The result is delivered on settle. The extra 500 ms runs the home updates before the
        // checks.
        host.advance(500)
        assertSame(main, host.top())
        assertEquals(app.getString(R.string.text_connect_size, 2), home.findViewById<TextView>(R.id.tv_blooth_devices).text.toString())
        for (id in listOf(R.id.iv_shoulder, R.id.tv_shoulder, R.id.tv_shoulder_cpm, R.id.iv_elbow, R.id.tv_elbow, R.id.tv_elbow_cpm)) {
            assertTrue(home.findViewById<View>(id).isSelected)
        }
        for (id in listOf(R.id.iv_knee, R.id.tv_knee, R.id.tv_knee_cpm)) {
            assertFalse(home.findViewById<View>(id).isSelected)
        }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tv_wristband).visibility)

        // With no knee device among the types, a tap on the knee row must leave MainActivity on
        // top. The shoulder row instead opens a FragmentContainerActivity holding
        // InputParamFragment.
        tap(home.findViewById(R.id.ll_knee))
        assertSame(main, host.top())
        tap(home.findViewById(R.id.ll_shoulder))
        val param = host.top() as FragmentContainerActivity
        assertTrue(param.supportFragmentManager.findFragmentById(R.id.fragment_container) is InputParamFragment)
    }

    @Test
    fun withoutNetworkTheHomeTabShowsTheNetworkMessage() {
        Accounts.signedIn(app)
        // offline restores the proxy properties in finally, so they are reset even when runUntil
        // throws after its 30 s limit.
        Phone.offline {
            startMain()
            // Passes once the latest toast reads the network error text. If that toast never
            // appears, runUntil fails with AssertionError.
            host.runUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.text_net_error) }
        }
    }

    @Test
    fun theHelpOverlayOpensFromTheHomeTabAndClosesByATapOutsideIt() {
        Accounts.signedIn(app)
        val main = startMain()
        // Gives the home tab another 500 ms after start before the help icon is tapped.
        host.advance(500)
        tap(homeView(main).findViewById(R.id.iv_help))
        val overlay = host.top() as AppCompatActivity
        assertTrue(overlay is TranslucentActivity)
        val help = overlay.supportFragmentManager.findFragmentById(R.id.fragment_container) as HelpFragment
        // ll_bottom lies inside the overlay's content, so tapping it must leave the overlay on
        // top. rl_content counts as outside: tapping it must close the overlay and return to
        // MainActivity.
        tap(help.view!!.findViewById(R.id.ll_bottom))
        assertSame(overlay, host.top())
        tap(help.view!!.findViewById(R.id.rl_content))
        assertSame(main, host.top())
    }
}
