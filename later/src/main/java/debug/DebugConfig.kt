package debug

/** The debug switches the application sets at its start. */
object DebugConfig {
    var SE_DEBUG_ENABLE = false
    var IS_DEBUG = false
    var SE_DEBUG_ONLY = false
}
