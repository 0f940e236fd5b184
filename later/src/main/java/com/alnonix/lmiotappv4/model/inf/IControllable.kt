package com.alnonix.lmiotappv4.model.inf

/** What a list row controls, with the state of its last control request. */
interface IControllable {
    var controlState: Int
}
