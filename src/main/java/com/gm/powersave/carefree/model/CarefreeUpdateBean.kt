package com.gm.powersave.carefree.model

/**
 * status 1 means an update is offered; configValue holds a CarefreeUpdateInfoBean as JSON.
 */
data class CarefreeUpdateBean(val status: Int, val configValue: String?)
