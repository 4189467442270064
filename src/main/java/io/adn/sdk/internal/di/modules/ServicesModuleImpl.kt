/*
 * Supplies the network status service, built lazily on first read from the application context of
 * SdkInjector.sdkModule.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.data.service.NetworkStatusServiceImpl
import io.adn.sdk.internal.di.SdkInjector

/**
 * Default implementation of [ServicesModule].
 */
internal class ServicesModuleImpl : ServicesModule {

    override val networkStatusService: NetworkStatusService by lazy {
        NetworkStatusServiceImpl(SdkInjector.sdkModule.appContext)
    }
}
