// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions): asks Android for permissions
// through a headless fragment and emits Android's answer as an io.reactivex Observable.
package com.tbruyelle.rxpermissions2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable

class RxPermissions {
    private val fragmentManager: FragmentManager

    constructor(activity: FragmentActivity) {
        fragmentManager = activity.supportFragmentManager
    }

    constructor(fragment: Fragment) {
        fragmentManager = fragment.childFragmentManager
    }

    /** One answer for all the permissions: granted if all are, rationale if any asks for one. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        headlessFragment().request(permissions) { answers ->
            emitter.onNext(Permission(
                answers.joinToString(", ") { it.name },
                answers.all { it.granted },
                answers.any { it.shouldShowRequestPermissionRationale }
            ))
            emitter.onComplete()
        }
    }

    private fun headlessFragment(): RxPermissionsFragment =
        fragmentManager.findFragmentByTag(TAG) as RxPermissionsFragment?
            ?: RxPermissionsFragment().also { fragmentManager.beginTransaction().add(it, TAG).commitNow() }

    companion object {
        private const val TAG = "RxPermissions"
    }
}
