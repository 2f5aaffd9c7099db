package com.ixrozo.norvano

import app.form.ProductLossRecord
import norvano.server.NorvanoServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * ApiClient's part in a save that the server answers with warnings: they come back as the error
 * to confirm, with the server's codes, and the confirmed resend carries them in "exceptionList".
 */
@RunWith(RobolectricTestRunner::class)
class ApiClientWarningsTest {

    private lateinit var server: NorvanoServer

    @Before fun startServer() {
        server = NorvanoServer(port = 0).start()
        TestSession.logIn(server)
    }

    @After fun stopServer() { ApiClient.clearSession(); server.stop() }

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
}
