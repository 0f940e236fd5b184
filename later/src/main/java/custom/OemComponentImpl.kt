package custom

import base.OverridableComponent

/** The brand build's own component, registered by the brand's application. */
class OemComponentImpl : OverridableComponent
