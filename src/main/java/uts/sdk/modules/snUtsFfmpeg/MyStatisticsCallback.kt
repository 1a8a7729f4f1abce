/*
 * Converts FFmpegKit progress statistics into UTSJSONObjects for the Kotlin callback given to
 * executeFFmpeg.
 */
package uts.sdk.modules.snUtsFfmpeg

import com.arthenica.ffmpegkit.Statistics
import com.arthenica.ffmpegkit.StatisticsCallback

import io.dcloud.uts.UTSJSONObject

open class MyStatisticsCallback(open var callback: (res: UTSJSONObject) -> Unit): StatisticsCallback {

    /**
     * Builds a fresh object for each update, and sessionId in it tells apart updates from
     * concurrent sessions.
     */
    override fun apply(s: Statistics) {
        this.callback.invoke(object: UTSJSONObject() {
            var sessionId = s.getSessionId()
            var speed = s.getSpeed()
            var videoQuality = s.getVideoQuality()
            var videoFps = s.getVideoFps()
            var bitrate = s.getBitrate()
            var videoFrameNumber = s.getVideoFrameNumber()
            var size = s.getSize()
        })
    }
}
