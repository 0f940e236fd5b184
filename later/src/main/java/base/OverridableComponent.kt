package base

/** A part of the app that a brand build may replace; its implementation is registered in registry.ImplementationRegistry. */
interface OverridableComponent
