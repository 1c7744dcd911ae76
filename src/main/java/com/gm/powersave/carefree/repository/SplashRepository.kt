/*
 * Keeps the CarefreeRemoteDataSource passed to its constructor in a private field.
 */
package com.gm.powersave.carefree.repository

import com.gm.powersave.carefree.repository.datasource.CarefreeRemoteDataSource

class SplashRepository(splashSJRemoteDataSource: CarefreeRemoteDataSource) {

    // 远程技术工作来源
    private val splashRemoteDataSource = splashSJRemoteDataSource



}
