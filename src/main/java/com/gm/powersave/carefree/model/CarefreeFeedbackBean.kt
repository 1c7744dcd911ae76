/*
 * The feedback body that CarefreeApiService.getFeedResult sends.
 */
package com.gm.powersave.carefree.model

data class CarefreeFeedbackBean(var content: String? = null, var contact: String? = null)
