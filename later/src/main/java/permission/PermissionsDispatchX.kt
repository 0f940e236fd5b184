package permission

import androidx.activity.ComponentActivity

/** Where a permission request is made from: the screen ([source]) that asks. */
class PermissionsDispatchX private constructor(val source: ComponentActivity) {

    companion object {
        fun from(activity: ComponentActivity) = PermissionsDispatchX(activity)
    }
}
