/*
 * Stores the application in the static context that CarefreeRetrofitClient and CarefreeConfig
 * read, then starts Koin with the modules list; context is set first so startup code can use it.
 */
package com.gm.powersave.carefree.app

import android.app.Application
import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class CarefreeMyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        startKoin {
            androidContext(this@CarefreeMyApplication)
            modules(modules)
        }
    }

    companion object {
        lateinit var context: Context
    }
}
