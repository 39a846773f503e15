package preview

/** The preview that a surface producer serves. */
class PreviewOwner
