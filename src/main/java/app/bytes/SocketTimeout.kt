/*
 * Ends a timed-out socket operation by closing the socket, and reports timeouts as a
 * SocketTimeoutException that carries any cause.
 */
package app.bytes

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

internal class SocketTimeout(private val socket: Socket) : Timeout() {

    override fun newTimeoutException(cause: IOException?): IOException {
        return SocketTimeoutException("timeout").apply {
            if (cause != null) initCause(cause)
        }
    }

    /**
     * Closing the socket makes I/O blocked on it fail.
     */
    override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            Logging.logger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (e: AssertionError) {
            // Only AssertionErrors recognised by SocketErrors are logged, and any other is
            // rethrown.
            when {
                SocketErrors.isKnownSocketError(e) -> Logging.logger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
                else -> throw e
            }
        }
    }
}
