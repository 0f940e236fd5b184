package com.alnonix.lmiotappv4.model

/** A custom voice command of a host: saying [command] runs the scene [sceneId] while [isEnable]. */
data class Voice(
    var hostId: String = "",
    var command: String = "",
    var type: Int = 0,
    var sceneId: String = "",
    var isEnable: Boolean = true
) {
    var entityId = 0
}
