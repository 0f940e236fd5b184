package router

import android.app.Application

/** The application, as the app's routing knows it. */
class AppComponent(val application: Application)
