package y7

import androidx.fragment.app.Fragment
import common.FragmentClassRegistry

object FragmentFactory {
    /** A new fragment of the class registered for [className], else of that class; null if it can't be made. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> createFragment(className: String): T? = try {
        ((FragmentClassRegistry.classMap[className] ?: Class.forName(className)).getDeclaredConstructor().newInstance()) as T
    } catch (e: ReflectiveOperationException) {
        null
    }
}
