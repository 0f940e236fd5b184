package com.alnonix.lmiotappv4.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A custom voice command of a host: saying [command] runs the scene [sceneId] while [isEnable]. */
@Entity(tableName = "voice")
data class Voice(
    var hostId: String = "",
    var command: String = "",
    var type: Int = 0,
    var sceneId: String = "",
    var isEnable: Boolean = true
) {
    @PrimaryKey(autoGenerate = true)
    var entityId = 0
}
