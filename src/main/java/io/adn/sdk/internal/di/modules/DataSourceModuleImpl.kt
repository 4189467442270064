/*
 * Holds the SDK's low-level data sources, each created lazily on first read and reused for the
 * module's lifetime. Most wrap the application context or the shared preferences store taken from
 * SdkInjector.sdkModule, and the remote source wraps the HTTP client.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.api.local.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.EncryptorDataSource
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.RemoteInitConfigCacheDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.di.SdkInjector

import java.security.SecureRandom

internal class DataSourceModuleImpl : DataSourceModule {
    override val advertisingIdsDataSource: AdvertisingIdsDataSource by lazy {
        AdvertisingIdsDataSource(appContext = SdkInjector.sdkModule.appContext)
    }

    override val systemInfoDataSource: SystemInfoDataSource by lazy {
        SystemInfoDataSource(appContext = SdkInjector.sdkModule.appContext)
    }

    override val appInfoDataSource: AppInfoDataSource by lazy {
        AppInfoDataSource(appContext = SdkInjector.sdkModule.appContext)
    }

    /**
     * Both this cache and the privacy source below use the sharedPreferencesDataSource supplied by
     * sdkModule; this one also receives the SDK Json instance.
     */
    override val remoteInitConfigCacheDataSource: RemoteInitConfigCacheDataSource by lazy {
        RemoteInitConfigCacheDataSource(
            sharedPreferencesDataSource = SdkInjector.sdkModule.sharedPreferencesDataSource,
            json = SdkInjector.sdkModule.json,
        )
    }

    override val privacyDataSource: PrivacyDataSource by lazy {
        PrivacyDataSource(sharedPreferencesDataSource = SdkInjector.sdkModule.sharedPreferencesDataSource)
    }

    override val remoteDataSource: RemoteDataSource by lazy {
        RemoteDataSource(SdkInjector.sdkModule.httpClient)
    }

    /**
     * One SecureRandom is created at first access and kept inside the single encryptor instance.
     */
    override val encryptorDataSource: EncryptorDataSource by lazy {
        EncryptorDataSource(random = SecureRandom())
    }
}
