/*
 * Exposes the splash repository to screens and keeps no state of its own.
 */
package com.gm.powersave.carefree.vm

import androidx.lifecycle.ViewModel
import com.gm.powersave.carefree.repository.SplashRepository

class CarefreeSplashViewModel(val repository: SplashRepository) : ViewModel()
