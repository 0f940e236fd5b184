package registry

/** Implementations by the class name of what they implement. */
object ImplementationRegistry {
    val implementations = HashMap<String, Any>()
}
