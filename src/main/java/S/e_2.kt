package S

/** Stream sharing: one stream serves several use cases. */
class e_2 : A.O0_2()
