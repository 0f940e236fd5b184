/*
 * A no-argument function returning the activity's default ViewModel factory, read at each call.
 */
package com.alnonix.lmiotappv4.ui.host

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class HostDetailActivityDefaultFactoryProvider(private val activity: ComponentActivity) :
        Function0<ViewModelProvider.Factory> by { activity.defaultViewModelProviderFactory }
