package S

/** Stream sharing: one stream serves several use cases. */
class StreamSharing : A.UseCase()
