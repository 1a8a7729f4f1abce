/*
 * Runs the plug-in's ByJs functions end to end. Each callback adds its UTSJSONObject to a blocking
 * queue, so a test waits on take() for the event it needs, and a 20-second timeout bounds each
 * test. The clip that runsFFmpeg writes is reused by the probe and info tests.
 */
package uts.sdk.modules.snUtsFfmpeg

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.*
import org.junit.Test

class IndexTest {
	class Queue : LinkedBlockingQueue<UTSJSONObject>() {
		val callback = UTSCallback { add(it as UTSJSONObject) }
	}

	val done = Queue()
	val statistics = Queue()
	val start = Queue()
	val file = File.createTempFile("clip", ".mp4")

	fun ffmpeg(command: String) = executeFFmpegByJs(command, done.callback, statistics.callback, start.callback, UTSCallback {})

	fun info(path: String) = getMediaInformationByJs(path, done.callback, UTSCallback {}).let { done.take()["mediaInformation"] }

	@Test(timeout = 20000) fun runsFFmpeg() {
		ffmpeg("-y -f lavfi -i testsrc=duration=2:rate=10 $file")
		val end = done.take()
		assertEquals(0, end["returnCode"])
		assertEquals(start.take()["sessionId"], end["sessionId"])
		// A 2-second testsrc at rate 10 gives 20 frames, and the last statistics entry in the
		// queue reports that count.
		assertEquals(20, statistics.last()["videoFrameNumber"])
	}

	@Test(timeout = 20000) fun runsFFprobe() {
		runsFFmpeg()
		executeFFprobeByJs("-v error -show_entries format=duration -of csv=p=0 $file", done.callback)
		assertEquals("2.000000\n", done.take()["output"])
	}

	@Test(timeout = 20000) fun readsInfo() {
		runsFFmpeg()
		assertTrue("\"width\":320" in info("file://$file").toString())
		assertNull(info("file:///none"))
	}

	@Test(timeout = 20000) fun cancelsAndLists() {
		repeat(3) { ffmpeg("-re -f lavfi -i testsrc -f null -") }
		// Waits until statistics have arrived from three distinct sessions, then cancels the third
		// one seen. It ends with 255, and two sessions remain without an end time.
		calcelByJs(generateSequence { statistics.take()["sessionId"] as Long }.distinct().elementAt(2))
		assertEquals(255, done.take()["returnCode"])
		assertEquals(2, getSessionsByJs().count { it["endTime"] == null })
		cancelAllByJs()
		repeat(2) { assertEquals(255, done.take()["returnCode"]) }
	}
}
