// Stand-in for RxPermissions' (com.github.tbruyelle:rxpermissions) headless fragment: it asks
// Android for the permissions not yet granted and hands back Android's answers.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

// Fragment permission requests are deprecated in AndroidX; RxPermissions itself uses them.
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
class RxPermissionsFragment : Fragment() {
    private var pending: ((List<Permission>) -> Unit)? = null

    fun request(permissions: Array<out String>, onResult: (List<Permission>) -> Unit) {
        val granted = permissions.filter {
            ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted.size == permissions.size) {
            onResult(permissions.map { Permission(it, true, false) })
            return
        }
        // A second request made before the answer arrives replaces this callback, unlike
        // RxPermissions, which keeps a subject per permission.
        pending = { answers ->
            onResult(permissions.map { p -> answers.find { it.name == p } ?: Permission(p, p in granted, false) })
        }
        requestPermissions(permissions.filter { it !in granted }.toTypedArray(), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val callback = pending ?: return
        pending = null
        callback(permissions.mapIndexed { i, p ->
            Permission(p, grantResults[i] == PackageManager.PERMISSION_GRANTED, shouldShowRequestPermissionRationale(p))
        })
    }

    companion object {
        private const val REQUEST_CODE = 42
    }
}
