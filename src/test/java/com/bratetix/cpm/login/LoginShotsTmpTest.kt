package com.bratetix.cpm.login

import com.bratetix.cpm.Accounts
import com.bratetix.cpm.R
import com.bratetix.cpm.host.Host
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.bratetix.cpm.utils.resetClickTime
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginShotsTmpTest {
    @Test
    fun shots() {
        val app = RuntimeEnvironment.getApplication()
        val host = Host()
        SharePreferenceUtil.setValue(app, "showGuide", false)
        host.launch(); host.advance(2100)
        Host.screenshot(host.top(), File("/tmp/login-work/shot_login.png"))
        resetClickTime(); host.top().findViewById<android.view.View>(R.id.tv_register).performClick(); host.settle()
        Host.screenshot(host.top(), File("/tmp/login-work/shot_register.png"))
        val phone = Accounts.newPhone(); val token = Accounts.register(phone, "abc123")
        SharePreferenceUtil.setValue(app, "phone", phone); SharePreferenceUtil.setValue(app, "authorization", token)
        val h2 = Host(); h2.launch(); h2.advance(2100)
        Host.screenshot(h2.top(), File("/tmp/login-work/shot_info.png"))
        resetClickTime(); h2.top().findViewById<android.view.View>(R.id.ll_position).performClick(); h2.settle()
        val d = ShadowDialog.getLatestDialog()
        Host.screenshot(d.ownerActivity ?: h2.top(), File("/tmp/login-work/shot_info_dialog.png"))
        resetClickTime(); h2.top().findViewById<android.view.View>(R.id.iv_left_black).performClick(); h2.settle()
    }
}
