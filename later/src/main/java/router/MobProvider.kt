package router

import kotlinx.coroutines.flow.MutableStateFlow

/** Activity routes: an activity class name mapped to the activity started in its place. */
object MobProvider {
    val routes = MutableStateFlow(HashMap<String, Class<*>>())
}
