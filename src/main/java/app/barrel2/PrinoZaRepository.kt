/*
 * Repository that passes the getServerUrl value as the customer-code path segment, maps models to
 * and from DTOs, and wraps each outcome in ApiResult2. Starting a move returns the mapped details.
 * Submitting returns Success(true) on a successful status; otherwise it decodes the error body and
 * picks a failure kind by status code. Exceptions caught in either call become a Failure through
 * toResult.
 */
package app.barrel2

import app.barrel.model.PrinoZaLocation
import app.barrel.model.PrinoZaResponse
import app.barrel.model.toPrinoZaDetails
import app.barrel.model.toPrinoZaRequest
import error.toResult
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import welveFen.ErrorDetailsDto
import okhttp3.ResponseBody
import app.prefs.PreferencesStore
import app.result.ApiResult
import app.result.ApiResult2
import app.result.ConfirmationItem

class PrinoZaRepository internal constructor(
    private val prinoZaAPI: PrinoZaApi,
    private val sharedPreferencesRepository: PreferencesStore
) : domain.PrinoZaRepository {

    override suspend fun startMove(productId: String): ApiResult2<PrinoZaResponse> {
        return try {
            val customerCode = sharedPreferencesRepository.getServerUrl()
            val dto = prinoZaAPI.startMove(customerCode, productId)
            ApiResult2.Success(dto.toPrinoZaDetails())
        } catch (e: Exception) {
            ApiResult2.Failure(error = e.toResult())
        }
    }

    override suspend fun submitMovements(
        movements: List<PrinoZaLocation>,
        notes: String?,
        barrelsWithIssues: List<String>?,
        documentIds: List<String>?
    ): ApiResult2<*> {
        return try {
            val customerCode = sharedPreferencesRepository.getServerUrl()
            val dto = movements.toPrinoZaRequest(notes, documentIds, barrelsWithIssues)
            val response = prinoZaAPI.submitMovements(customerCode, dto)

            if (response.isSuccessful) {
                ApiResult2.Success(true)
            } else {
                // A non-successful status is not thrown by Retrofit for a Response return type, so
                // it is handled here.
                response.errorBody().parseErrorResponse(response.code())
            }
        } catch (e: Exception) {
            ApiResult2.Failure(error = e.toResult())
        }
    }

    // 400/403 report the first error's detail, 422 reports every validation error.
    private fun ResponseBody?.parseErrorResponse(statusCode: Int): ApiResult2<*> {
        return try {
            // A missing error body cannot be decoded, so it maps straight to Unexpected.
            if (this == null) return ApiResult2.Failure(
                error = ApiResult.Unexpected
            )

            // ignoreUnknownKeys lets the decoder skip server fields that ErrorDetailsDto does not
            // declare.
            val errorDetailsDto = Json {
                ignoreUnknownKeys = true
            }.decodeFromString<ErrorDetailsDto>(string())

            // Stopping on an empty list keeps first() in buildHttpError from throwing.
            if (errorDetailsDto.errors.isEmpty()) {
                return ApiResult2.Failure(
                    error = ApiResult.Unexpected
                )
            }

            // For example, a 422 with two errors yields two confirmation items, while a 500 with
            // errors still yields Unexpected.
            when (statusCode) {
                403,
                400 -> {
                    buildHttpError(statusCode, errorDetailsDto)
                }

                422 -> {
                    buildValidationError(errorDetailsDto)
                }

                else -> ApiResult2.Failure(
                    error = ApiResult.Unexpected
                )
            }
        } catch (_: Exception) {
            // Malformed JSON or a failed read of the body ends up here.
            ApiResult2.Failure(
                error = ApiResult.Unexpected
            )
        }
    }

    /**
     * The error's detail field becomes the message text.
     */
    private fun buildHttpError(
        statusCode: Int,
        errorDetailsDto: ErrorDetailsDto
    ) = ApiResult2.Failure(
        error = ApiResult.Message(
            errorDetailsDto.errors.first().detail
        )
    )

    private fun buildValidationError(
        errorDetailsDto: ErrorDetailsDto
    ) = ApiResult2.Failure(
        error = ApiResult.ConfirmationRequired(
            items = errorDetailsDto.errors.map {
                // Items keep the order of the errors in the body.
                ConfirmationItem(key = it.code, message = it.message)
            }
        )
    )

    private companion object
}
