/*
 * Builds, on first use, the objects that fetch and prepare ad content: a file loader, a VAST
 * loader, scene and fullscreen loaders, a streaming video path and a native loader. Each property
 * is a lazy delegate, so an object is created when it or something that depends on it is first
 * read, and is reused after that. Shared services such as the remote data source, storage and JSON
 * come from SdkInjector.sdkModule. Loaders built here are passed into one another, so the file
 * loader feeds the video, scene and native loaders.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.data.repository.AdFileLoaderImpl
import io.adn.sdk.internal.data.repository.AdVideoLoader
import io.adn.sdk.internal.data.repository.FirstChunkSizeCalculatorImpl
import io.adn.sdk.internal.data.repository.FullscreenAdLoaderImpl
import io.adn.sdk.internal.data.repository.FullscreenAdSceneLoaderImpl
import io.adn.sdk.internal.data.repository.NativeAdLoaderImpl
import io.adn.sdk.internal.data.repository.VastLoaderImpl
import io.adn.sdk.internal.data.repository.player.StreamingVideoLoader
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FirstChunkSizeCalculator
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.VastLoader

internal class AdLoaderModuleImpl : AdLoaderModule {
    override val fileLoader: AdFileLoader by lazy {
        // The with block lets members of SdkInjector.sdkModule be named directly as constructor
        // arguments.
        with(SdkInjector.sdkModule) {
            AdFileLoaderImpl(
                remoteDataSource = remoteDataSource,
                storageRepository = storageRepository,
                assetDownloadMetricsRepository = assetDownloadMetricsRepository,
            )
        }
    }

    private val vastParser: VastParser by lazy {
        VastParser()
    }

    override val vastAdLoader: VastLoader by lazy {
        with(SdkInjector.sdkModule) {
            VastLoaderImpl(
                vastParser = vastParser,
                remoteDataSource = remoteDataSource,
            )
        }
    }

    /**
     * This is declared before videoLoader but can still be read first, because a lazy delegate
     * only resolves its dependencies when it is evaluated.
     */
    override val fullscreenSceneLoader: FullscreenAdSceneLoader by lazy {
        with(SdkInjector.sdkModule) {
            FullscreenAdSceneLoaderImpl(
                fileLoader = fileLoader,
                videoLoader = videoLoader,
                playableTrackingScriptProvider = playableTrackingScriptProvider,
            )
        }
    }

    /**
     * Combines the VAST loader with the scene loader, so the first read of this property also
     * builds both of those chains.
     */
    override val fullscreenAdLoader: FullscreenAdLoader by lazy {
        FullscreenAdLoaderImpl(
            vastLoader = vastAdLoader,
            fullscreenAdSceneLoader = fullscreenSceneLoader,
        )
    }

    private val firstChunkSizeCalculator: FirstChunkSizeCalculator by lazy {
        FirstChunkSizeCalculatorImpl()
    }

    private val streamingVideoLoader: StreamingVideoLoader by lazy {
        with(SdkInjector.sdkModule) {
            StreamingVideoLoader(
                playerCacheDataSourceFactory = playerCacheDataSourceFactory,
                firstChunkSizeCalculator = firstChunkSizeCalculator,
            )
        }
    }

    /**
     * Pairs the plain file loader with the streaming loader, whose first chunk size comes from the
     * calculator above.
     */
    private val videoLoader: AdVideoLoader by lazy {
        with(SdkInjector.sdkModule) {
            AdVideoLoader(
                adFileLoader = fileLoader,
                streamingVideoLoader = streamingVideoLoader,
            )
        }
    }

    override val nativeAdLoader: NativeAdLoader by lazy {
        with(SdkInjector.sdkModule) {
            // A new AdJsonParser is created here, but the delegate runs only once, so each module
            // instance has a single parser.
            NativeAdLoaderImpl(
                parser = AdJsonParser(json = json),
                vastAdLoader = vastAdLoader,
                adFileLoader = fileLoader,
                videoLoader = videoLoader,
            )
        }
    }
}
