/*
 * Runs the PrinoZaApi Retrofit interface against a local JDK HttpServer that records each
 * request's URI and body. The start call gets a canned batch answer and the barrel-movements call
 * gets a 404. One test checks the request path and the decoding; the other checks the JSON body
 * sent and how a failed status becomes an ApiResult.
 */
package app.barrel2

import app.retrofit.serialization.asConverterFactory
import com.sun.net.httpserver.HttpServer
import error.toResult
import app.result.ApiResult
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Retrofit
import welveFen.Movement
import welveFen.NewStorageArea
import welveFen.Position
import welveFen.PrinoZaSubmitDto
import welveFen.StorageArea
import welveFen.Vessel

class PrinoZaApiTest {
    private val requests = mutableListOf<Pair<String, String>>()
    /**
     * Port 0 lets the system pick a free port, and the base URL reads that port back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.toString() to exchange.requestBody.readBytes().decodeToString()
            // The canned answer has a status key and an extra vessel key that the DTO has no
            // property for; ignoreUnknownKeys below lets decoding skip them. The missing
            // allowPartialBarrelsMove takes its default.
            val body = if (exchange.requestURI.path.endsWith("/mirevel/start")) {
                """{"status":"OK","detailList":[{"field":"Batch code","value":"B-7"}],
                   "vesselList":[{"vessel":{"id":3,"name":"Barrel 3","code":"BR3"},"vesselType":{"code":"barrel"},"currentVolume":225.0,"unit":"L","extra":1}],
                   "barrelGroupMap":{},"building":{"selectedValues":[{"id":2}],"availableOptions":[{"id":2,"name":"Cellar"}]}}"""
            } else ""
            val status = if (exchange.requestURI.path.endsWith("/barrels-movements")) 404 else 200
            // A length of -1 tells the JDK server to send no body; otherwise the exact byte count
            // is declared before the write.
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.length.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body.toByteArray()) }
            exchange.close()
        }
        start()
    }
    private val api = Retrofit.Builder()
        .baseUrl("http://127.0.0.1:${server.address.port}/")
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build().create(PrinoZaApi::class.java)

    @After
    fun stop() = server.stop(0)

    @Test
    fun startReadsTheBatchVesselsAndBuildingsUnderTheCustomerCode() = runBlocking {
        val details = api.startMove("acme", "41")
        // The customer code becomes the first path segment, and the product id becomes a query
        // parameter.
        assertEquals("/acme/api/v6/mirevel/start?productId=41", requests.single().first)
        assertEquals("Barrel 3", details.vesselList.single().vessel.name)
        assertEquals(2, details.building.selectedValues.single().id)
    }

    @Test
    fun submitSendsTheMovementsAndAFailedStatusBecomesAMessage() = runBlocking {
        val area = NewStorageArea("BR3", StorageArea(12), "B2", null, null, listOf(Position("1", "RACK")))
        val dto = PrinoZaSubmitDto("moved", listOf("9"), listOf("OK_1"), listOf(Movement(Vessel(3), listOf(area))))
        val response = api.submitMovements("acme", dto)
        val body = JSONObject(requests.single().second)
        assertEquals("moved", body.getString("operatorNotes"))
        assertEquals("OK_1", body.getJSONArray("userActions").getString(0))
        val moved = body.getJSONArray("movements").getJSONObject(0)
        assertEquals(3, moved.getJSONObject("vessel").getInt("id"))
        assertEquals(12, moved.getJSONArray("newStorageAreas").getJSONObject(0).getJSONObject("newStorageArea").getInt("id"))
        // This call returns a Response instead of throwing on 404. Wrapping it in HttpException
        // and calling toResult shows that a failed status becomes an ApiResult.Message.
        assertEquals(404, response.code())
        assertTrue(HttpException(response).toResult() is ApiResult.Message)
    }
}
