/*
 * Lets any H2.Future, whatever its value type, be written as FutureResult.
 */
package future

typealias FutureResult = H2.Future<*>
