/*
 * Receives the speech-model download progress as a whole percentage.
 */
package unnamed

fun interface ProgressListener {
    fun onProgress(percent: Int)
}
