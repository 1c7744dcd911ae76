/*
 * The update details held as JSON in CarefreeUpdateBean.configValue.
 */
package com.gm.powersave.carefree.model

data class CarefreeUpdateInfoBean(
    val versionId: String?,
    val versionBody: String?,
    val downloadUrl: String?,
    val mustUpdate: Boolean?
)
