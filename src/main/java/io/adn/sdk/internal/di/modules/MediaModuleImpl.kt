/*
 * Sets up video playback: a size-capped disk cache for player data, and a factory that makes
 * players and player views. Both are lazy and built once, on first read.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.repository.player.AdVideoPlayerFactoryImpl
import io.adn.sdk.internal.data.repository.player.PlayerCacheDataSourceFactory
import io.adn.sdk.internal.data.repository.player.PlayerCacheProvider
import io.adn.sdk.internal.data.repository.player.PlayerFactory
import io.adn.sdk.internal.data.repository.player.PlayerViewFactory
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.AdVideoPlayerFactory

import java.io.File

internal class MediaModuleImpl : MediaModule {
    override val playerCacheDataSourceFactory: PlayerCacheDataSourceFactory by lazy {
        // The cache lives in a subfolder of the app's cache directory, which Android may clear
        // when storage runs low.
        PlayerCacheDataSourceFactory(
            playerCacheProvider = PlayerCacheProvider(
                context = SdkInjector.sdkModule.appContext,
                directory = File(SdkInjector.sdkModule.appContext.cacheDir, CACHE_DIR_NAME),
                maxSize = CACHE_SIZE_BYTES,
            ),
        )
    }

    override val videoPlayerFactory: AdVideoPlayerFactory by lazy {
        with(SdkInjector.sdkModule) {
            AdVideoPlayerFactoryImpl(
                playerFactory = PlayerFactory(appContext, playerCacheDataSourceFactory),
                playerViewFactory = PlayerViewFactory(appContext),
            )
        }
    }

    private companion object {
        const val CACHE_DIR_NAME = "adn_exoplayer_cache"
        /**
         * 100 × 1024 × 1024 = 104,857,600 bytes, the upper limit passed to the cache provider.
         */
        const val CACHE_SIZE_BYTES = 100L * 1024L * 1024L // 100 MiB
    }
}
