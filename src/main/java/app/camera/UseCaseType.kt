/*
 * Lists five camera use-case kinds: preview, image capture, video capture, stream sharing and
 * undefined.
 */
package app.camera

enum class UseCaseType { PREVIEW, IMAGE_CAPTURE, VIDEO_CAPTURE, STREAM_SHARING, UNDEFINED }
