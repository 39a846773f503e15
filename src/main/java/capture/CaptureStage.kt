package capture

/** A capture node that acquires no images of its own. */
class CaptureStage
