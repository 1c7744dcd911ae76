/*
 * Wires the app's dependencies for Koin: one remote data source is shared by three repository
 * singletons, and each repository is injected into one view model.
 */
package com.gm.powersave.carefree.app

import com.gm.powersave.carefree.repository.CarefreeFeedbackRepository
import com.gm.powersave.carefree.repository.CarefreeMainRepository
import com.gm.powersave.carefree.repository.SplashRepository
import com.gm.powersave.carefree.repository.datasource.CarefreeRemoteDataSource
import com.gm.powersave.carefree.vm.CarefreeFeedbackViewModel
import com.gm.powersave.carefree.vm.CarefreeMainViewModel
import com.gm.powersave.carefree.vm.CarefreeSplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

private val viewModelModule = module {
    // Each get<...>() resolves its repository by type when the view model is created.
    viewModel { CarefreeFeedbackViewModel(get<CarefreeFeedbackRepository>()) }
    viewModel { CarefreeSplashViewModel(get<SplashRepository>()) }
    viewModel { CarefreeMainViewModel(get<CarefreeMainRepository>()) }
}

private val singleModule = module {

    // Declared once with single, so all three repositories receive the same instance.
    single { CarefreeRemoteDataSource() }
    single { CarefreeFeedbackRepository(get<CarefreeRemoteDataSource>()) }
    single { SplashRepository(get<CarefreeRemoteDataSource>()) }
    single { CarefreeMainRepository(get<CarefreeRemoteDataSource>()) }
}

/**
 * Load both modules together, because the view models resolve repositories that only singleModule
 * declares.
 */
val modules: List<Module> = listOf(viewModelModule, singleModule)
