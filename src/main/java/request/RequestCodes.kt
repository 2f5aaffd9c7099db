package request

/** Request codes of the photo sources: the camera and the gallery. */
enum class RequestCodes(private val value: Int) {
    IMAGE_CAPTURE_REQUEST_CODE(301),
    EXTERNAL_CONTENT_REQUEST_CODE(302);

    fun code(): Int = value
}
