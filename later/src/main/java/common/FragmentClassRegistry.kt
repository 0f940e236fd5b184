package common

/** Fragment classes that replace the fragment of the given class name. */
object FragmentClassRegistry {
    val classMap = HashMap<String, Class<*>>()
}
