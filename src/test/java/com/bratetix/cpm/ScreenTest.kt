package com.bratetix.cpm

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import com.bratetix.cpm.host.Host
import com.bratetix.cpm.utils.resetClickTime
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Test base: the app run by its host, and what a person does on its screens. */
abstract class ScreenTest {
    val host = Host()
    val app get() = RuntimeEnvironment.getApplication()

    fun shownOrNull(): Fragment? =
            (host.top() as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.fragment_container)

    inline fun <reified F : Fragment> shown(): F = shownOrNull() as F

    fun <V : View> Fragment.find(id: Int): V = view!!.findViewById(id)

    /** A tap, after the pause a person leaves between taps (the app ignores taps that come too fast). */
    fun tap(view: View) {
        resetClickTime()
        view.performClick()
        host.settle()
    }

    fun toastAfter(action: () -> Unit): String {
        val before = ShadowToast.shownToastCount()
        action()
        host.waitUntil { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    /** Turns the wheels of the picker dialog to the given texts and confirms. */
    fun pick(vararg texts: String) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val wheels = all(root).filterIsInstance<NumberPicker>()
        assertEquals(texts.size, wheels.size)
        texts.forEachIndexed { i, text -> wheels[i].value = wheels[i].displayedValues.indexOf(text) }
        all(root).filterIsInstance<Button>().single { it.text.toString() == "确定" }.performClick()
        host.settle()
    }

    fun all(view: View): List<View> =
            if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOf(view)
}
