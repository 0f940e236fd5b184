package r8

/** The arguments of the IR forwarder's appliance pages, as InfraredChildCreateActivity hands them on. */
internal const val EXTRA_HOST_ID = "EXTRA_HOST_ID"
internal const val EXTRA_PARENT_ID = "EXTRA_PARENT_ID"
internal const val EXTRA_TYPE_ID = "EXTRA_TYPE_ID"
internal const val EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT_NAME"
