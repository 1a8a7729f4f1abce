// Plays the uni-app page: one call a line, through the plug-in's ...ByJs functions.
import io.dcloud.uts.UTSCallback
import uts.sdk.modules.snUtsFfmpeg.*

fun printer(name: String) = UTSCallback { println("$name: $it") }

/**
 * Reads stdin until end of input. The first word picks the call, and whatever follows the first
 * space is its argument, or empty if there is no space.
 */
fun main() = generateSequence(::readLine).forEach { line ->
	val argument = line.substringAfter(' ', "")
	// Unknown words do nothing. A cancel argument that is not a number makes toLong throw.
	when (line.substringBefore(' ')) {
		"ffmpeg" -> executeFFmpegByJs(argument, printer("complete"), printer("statistics"), printer("start"), printer("log"))
		"ffprobe" -> executeFFprobeByJs(argument, printer("complete"))
		"info" -> getMediaInformationByJs(argument, printer("complete"), printer("log"))
		"cancel" -> if (argument.isEmpty()) cancelAllByJs() else calcelByJs(argument.toLong())
		"sessions" -> getSessionsByJs().forEach { println("session: $it") }
	}
}
