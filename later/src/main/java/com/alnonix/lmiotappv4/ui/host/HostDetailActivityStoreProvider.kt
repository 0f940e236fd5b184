/*
 * A no-argument function returning the activity's ViewModelStore, read at each call.
 */
package com.alnonix.lmiotappv4.ui.host

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class HostDetailActivityStoreProvider(private val activity: ComponentActivity) :
        Function0<ViewModelStore> by { activity.viewModelStore }
