package com.alnonix.lmiotappv4.model

import java.io.Serializable

/** An automation of a host: its id, name, icon and whether it is on. */
data class Auto(
    val id: String,
    val name: String,
    val img: String,
    val enable: Boolean
) : Serializable
