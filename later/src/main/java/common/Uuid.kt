package common

import java.util.UUID

/** A new request id: a random UUID's 32 hex digits. */
fun uuid(): String = UUID.randomUUID().toString().replace("-", "")
