package oem

/** The brand this build is, set by the application before anything reads it. */
object OemManager {
    lateinit var mOEM: Oem
}
