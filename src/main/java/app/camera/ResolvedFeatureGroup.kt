/*
 * Holds an untyped, insertion-ordered set of features and prints it in toString.
 */
package app.camera

import java.util.LinkedHashSet

class ResolvedFeatureGroup(
    /**
     * The features of this group.
     */
    val features: LinkedHashSet<*>

) {
    override fun toString(): String {
        return "ResolvedFeatureGroup(features=" + features + ")"
    }
}
