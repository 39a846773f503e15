package future

typealias FutureResult = H2.a_2<*>
