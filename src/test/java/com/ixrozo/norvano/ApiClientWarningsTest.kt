package com.ixrozo.norvano

import app.form.ProductLossRecord
import app.model2.DeferredResult
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * ApiClient's part in a save that the server answers with warnings: they come back as the error
 * to confirm, with the server's codes, and the confirmed resend carries them in "exceptionList".
 */
@RunWith(RobolectricTestRunner::class)
class ApiClientWarningsTest {

    @get:Rule val stub = StubServer()
    private val server get() = stub.server

    private fun save(record: ProductLossRecord): Any? {
        var outcome: Any? = Unit
        ApiClient.saveMeasurement(record) { _, error -> outcome = error }
        TestSession.awaitMain { outcome != Unit }
        return outcome
    }

    @Test
    fun warningsComeBackToConfirmAndTheResendCarriesThem() {
        val record = ProductLossRecord(101).apply { newMeasureValue = 1.0; lossReasonId = 3 }
        val warning = save(record) as AppError.MultiError
        assertEquals(listOf("LARGE_LOSS"), warning.exceptions)

        record.exceptions.addAll(warning.exceptions)
        assertNull(save(record))
        assertEquals(listOf("LARGE_LOSS"), (server.store.received.last()["body"] as Map<*, *>)["exceptionList"])
    }

    /** Signs in at a server that answers every request with [reply]; how the sign-in completes. */
    private fun loginAnswered(reply: String, type: String): Any? {
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        page.createContext("/") { exchange ->
            val body = reply.toByteArray()
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        page.start()
        val done = DeferredResult()
        var outcome: Any? = done
        ApiClient.login("anna", "cellar2024", "http://127.0.0.1:${page.address.port}/norvano/api", false, done) {}
        done.whenComplete { outcome = it }
        TestSession.awaitMain { outcome !== done }
        page.stop(0)
        return outcome
    }

    /** A reply that is no JSON (a network's sign-in page) fails the request, so no screen waits for it forever. */
    @Test
    fun aReplyThatIsNoJsonFailsTheRequest() {
        val outcome = loginAnswered("<html>Sign in to this network</html>", "text/html")
        assertTrue(outcome.toString(), outcome is AppError.RawParseError)
    }

    /** An OK reply without a token signs nobody in: the sign-in fails. */
    @Test
    fun anOkReplyWithoutATokenFailsTheSignIn() {
        val outcome = loginAnswered("""{"status":"OK"}""", "application/json")
        assertTrue(outcome.toString(), outcome is AppError.NoDataError)
    }
}
