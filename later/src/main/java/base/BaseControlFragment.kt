package base

import androidx.fragment.app.Fragment

/** A page of an appliance's controls whose model's data a helper asks it to show again. */
abstract class BaseControlFragment : Fragment() {

    /** Asks the model again for what the page shows (after the helper changed it). */
    open fun viewModelUpdate() {}
}
