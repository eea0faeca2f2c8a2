/*
 * Stops a MediaPlayer when its playback completes; the player is not released here.
 */
package com.bratetix.cpm.ui.home.recovery

import android.media.MediaPlayer

/**
 * 播放结束后停止播放器
 */
internal object PlayMusicCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        mp.stop()
    }
}
