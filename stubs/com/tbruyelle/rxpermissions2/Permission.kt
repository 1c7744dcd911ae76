// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions) Permission: Android's answer for
// one permission, or for several combined into one.
package com.tbruyelle.rxpermissions2

data class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean
)
