/*
 * Exposes the feedback repository to screens and keeps no state of its own.
 */
package com.gm.powersave.carefree.vm

import androidx.lifecycle.ViewModel
import com.gm.powersave.carefree.repository.CarefreeFeedbackRepository

class CarefreeFeedbackViewModel(val repository: CarefreeFeedbackRepository) : ViewModel()
