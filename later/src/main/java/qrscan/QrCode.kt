package qrscan

import java.io.Serializable

/** A code the scanner read: its text, or null when it holds none. */
data class QrCode(val content: String?) : Serializable
