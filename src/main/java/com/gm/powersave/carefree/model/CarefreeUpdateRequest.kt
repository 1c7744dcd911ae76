/*
 * The body of getUpdate; every field may be null.
 */
package com.gm.powersave.carefree.model

data class CarefreeUpdateRequest(var appSource: String? = null, var channelName: String? = null, var configKey: String? = null)
