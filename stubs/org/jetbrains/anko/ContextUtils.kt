/*
 * Stand-in for Anko Commons (org.jetbrains.anko), which no registry here serves: only the
 * startActivity<T>() the app calls, written from its caller.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))
