/*
 * Exposes three suspend methods that turn QuameNexManagerProtocol parsing and formatting results
 * into single-value flows for DipRepository. Two read tik strings as Doubles through parseTik, and
 * one formats a Double as a String through formatVolume. QuameNexError and Error are caught inside
 * each flow and emitted as ApiResult2.Failure, while other throwables reach the collector.
 */
package app.quameNex

import com.ixrozo.norvano.QuameNexError
import com.ixrozo.norvano.QuameNexManagerProtocol
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.math.abs
import app.model.NamedValue
import app.result.ApiResult2

/**
 * Wraps each QuameNexManagerProtocol call in a flow that emits exactly one ApiResult2, either
 * success or failure, then completes.
 */
class QuameNexRepository(
    private val quameNexManager: QuameNexManagerProtocol,
) : DipRepository {
    /**
     * Both tiks are parsed with the same symbol, and the absolute difference is emitted, so the
     * argument order does not matter: values 5.0 and 8.0 give 3.0 either way. If parsing lhs
     * throws, rhs is never parsed.
     */
    override suspend fun calculateVolumeBetweenDips(symbol: String, lhs: String, rhs: String): Flow<ApiResult2<Double>> =
        withContext(Dispatchers.IO) {
            // withContext(Dispatchers.IO) only covers building this cold flow; the block runs
            // later, in the collector's context, each time the flow is collected.
            flow {
                try {
                    emit(
                        ApiResult2.Success(
                            abs(
                                quameNexManager.parseTik(symbol, lhs) - quameNexManager.parseTik(symbol, rhs)
                            )
                        )
                    )
                } catch (e: QuameNexError) {
                    // A QuameNexError here becomes a LabelValue, unlike the CodeValue and
                    // TextValue used by the other methods.
                    emit(
                        ApiResult2.Failure(
                            error = NamedValue.LabelValue(e.description)
                        )
                    )
                } catch (e: Error) {
                    // A null message becomes the text "null" through toString.
                    emit(ApiResult2.Failure(error = NamedValue.CodeValue(e.message.toString())))
                }
            }
        }

    override suspend fun calculateVolume(symbol: String, tik: String): Flow<ApiResult2<Double>> =
        withContext(Dispatchers.IO) {
            flow {
                try {
                    emit(ApiResult2.Success(quameNexManager.parseTik(symbol, tik)))
                } catch (e: QuameNexError) {
                    // Both failure kinds here use CodeValue.
                    emit(
                        ApiResult2.Failure(
                            error = NamedValue.CodeValue(e.description)
                        )
                    )
                } catch (e: Error) {
                    emit(ApiResult2.Failure(error = NamedValue.CodeValue(e.message.toString())))
                }
            }
        }

    /**
     * Formats a numeric value for the symbol as a String, and both failure kinds are wrapped as
     * TextValue.
     */
    override suspend fun calculateDip(symbol: String, value: Double): Flow<ApiResult2<String>> = withContext(Dispatchers.IO) {
        flow {
            try {
                emit(ApiResult2.Success(quameNexManager.formatVolume(symbol, value)))
            } catch (e: QuameNexError) {
                emit(
                    ApiResult2.Failure(
                        error = NamedValue.TextValue(value = e.description)
                    )
                )
            } catch (e: Error) {
                emit(ApiResult2.Failure(error = NamedValue.TextValue(e.message.toString())))
            }
        }
    }

}
