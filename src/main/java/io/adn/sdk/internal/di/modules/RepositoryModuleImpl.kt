/*
 * Builds the SDK's repositories, parsers, script caches and lifecycle observer, each as a lazily
 * created single instance held by this module. Each initializer runs on the first read of its
 * property and pulls collaborators from SdkInjector.sdkModule or from other properties, so
 * SdkInjector.sdkModule must be available before any of them is first read. Inside
 * with(SdkInjector.sdkModule) blocks, unqualified names resolve against sdkModule before this
 * class's own members. Kotlin's default lazy is synchronized, so concurrent first reads build one
 * instance. An initializer that throws leaves its property unset, and the next read tries again.
 */
package io.adn.sdk.internal.di.modules

import adn.analytics.AdnDataConverter

import io.adn.sdk.internal.data.api.local.NeftaDetector
import io.adn.sdk.internal.data.mapper.AdRequestBodyBuilder
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.GppDoNotSellParser
import io.adn.sdk.internal.data.parser.GppDoNotSellParserImpl
import io.adn.sdk.internal.data.repository.AppLifecycleObserver
import io.adn.sdk.internal.data.repository.AssetDownloadMetricsRepositoryImpl
import io.adn.sdk.internal.data.repository.BidFetcherRepositoryImpl
import io.adn.sdk.internal.data.repository.BidTokenCodecImpl
import io.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.adn.sdk.internal.data.repository.DeviceMetricsRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerStorageImpl
import io.adn.sdk.internal.data.repository.PlayableTrackingScriptProviderImpl
import io.adn.sdk.internal.data.repository.PrivacyRepositoryImpl
import io.adn.sdk.internal.data.repository.RemoteDataRepositoryImpl
import io.adn.sdk.internal.data.repository.RemoteInitConfigRepositoryImpl
import io.adn.sdk.internal.data.repository.RemoteJsScriptRepositoryImpl
import io.adn.sdk.internal.data.repository.ScriptCacheConfig
import io.adn.sdk.internal.data.repository.SdkSessionRepositoryImpl
import io.adn.sdk.internal.data.repository.StorageRepositoryImpl
import io.adn.sdk.internal.data.repository.TtlUrlScriptCacheStrategy
import io.adn.sdk.internal.data.repository.UrlChangeScriptCacheStrategy
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.AssetDownloadMetricsRepository
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.BidTokenCodec
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.PlayableTrackingScriptProvider
import io.adn.sdk.internal.domain.repository.PrivacyRepository
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import io.adn.sdk.internal.domain.repository.RemoteInitConfigRepository
import io.adn.sdk.internal.domain.repository.RemoteJsScriptRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository
import io.adn.sdk.internal.domain.repository.StorageRepository

/**
 * Default implementation of [RepositoryModule].
 */
@Suppress("TooManyFunctions")
internal class RepositoryModuleImpl : RepositoryModule {

    /**
     * Created with no arguments and handed only to the bid token repository; being private, it is
     * not exposed through RepositoryModule.
     */
    private val neftaDetector: NeftaDetector by lazy { NeftaDetector() }

    /**
     * The constructor gets the result of a single sdkConfigsDataSource.getInitConfig() call made
     * on the first read of this property; later reads return the same instance without calling
     * getInitConfig again.
     */
    override val bidTokenRepository: BidTokenRepository by lazy {
        with(SdkInjector.sdkModule) {
            // A first read here can also trigger first construction of bidTokenCodec and of
            // whichever session, metrics and network status instances the names below resolve to.
            BidTokenRepositoryImpl(
                advertisingIdsDataSource = advertisingIdsDataSource,
                systemInfoDataSource = systemInfoDataSource,
                appInfoDataSource = appInfoDataSource,
                publisherSignalsDataSource = publisherSignalDataSource,
                privacyDataSource = privacyDataSource,
                neftaDetector = neftaDetector,
                sdkInitConfig = sdkConfigsDataSource.getInitConfig(),
                sdkSessionRepository = sdkSessionRepository,
                assetDownloadMetricsRepository = assetDownloadMetricsRepository,
                deviceMetricsRepository = deviceMetricsRepository,
                networkStatusService = networkStatusService,
                bidTokenCodec = bidTokenCodec,
            )
        }
    }

    /**
     * Codec for the bid token wire string, built on the encryptor and a diagnostic reporter.
     */
    private val bidTokenCodec: BidTokenCodec by lazy {
        // AdnDataConverter() and createDiagnosticReporter() are each invoked once, so the codec
        // keeps the same converter and reporter for the life of this module.
        with(SdkInjector.sdkModule) { BidTokenCodecImpl(AdnDataConverter(), encryptorDataSource = encryptorDataSource, diagnosticReporter = createDiagnosticReporter()) }
    }

    /**
     * Needs only the application context from sdkModule.
     */
    override val installReferrerRepository: InstallReferrerRepository by lazy {
        InstallReferrerRepositoryImpl(
            SdkInjector.sdkModule.appContext,
        )
    }

    /**
     * Backed by the shared preferences data source exposed by sdkModule.
     */
    override val installReferrerStorage: InstallReferrerStorage by lazy {
        InstallReferrerStorageImpl(
            SdkInjector.sdkModule.sharedPreferencesDataSource,
        )
    }

    /**
     * Only sdkConfigsDataSource is an unqualified name here. The GPP parser is read from
     * SdkInjector.sdkModule, so it is whatever sdkModule exposes, not necessarily this class's
     * gppDoNotSellParser property.
     */
    override val privacyRepository: PrivacyRepository by lazy {
        PrivacyRepositoryImpl(
            privacyDataSource = SdkInjector.sdkModule.privacyDataSource,
            sdkConfigsDataSource = sdkConfigsDataSource,
            gppDoNotSellParser = SdkInjector.sdkModule.gppDoNotSellParser,
        )
    }

    /**
     * Only needs the application context; the two script repositories below reach it through the
     * storageRepository name.
     */
    override val storageRepository: StorageRepository by lazy {
        StorageRepositoryImpl(
            SdkInjector.sdkModule.appContext,
        )
    }

    /**
     * The time-to-live of 604800000 ms works out as 1000 × 60 × 60 × 24 × 7. The same
     * storageRepository is given both to the repository and to its cache strategy.
     */
    override val adMeasurementJsRepository: RemoteJsScriptRepository by lazy {
        with(SdkInjector.sdkModule) {
            RemoteJsScriptRepositoryImpl(
                storageRepository = storageRepository,
                fileLoader = fileLoader,
                cacheStrategy = TtlUrlScriptCacheStrategy(
                    storageRepository,
                    // 7 days
                    604800000L,
                ),
                localScriptFileName = "omsdk-v1.js",
            )
        }
    }

    /**
     * Same repository class as the measurement script, but its UrlChangeScriptCacheStrategy gets
     * no time span. It takes shared preferences plus a config with a file name and a preference
     * key instead. The config's fileName differs from localScriptFileName.
     */
    override val playableTrackingScriptRepository: RemoteJsScriptRepository by lazy {
        with(SdkInjector.sdkModule) {
            RemoteJsScriptRepositoryImpl(
                storageRepository = storageRepository,
                fileLoader = fileLoader,
                cacheStrategy = UrlChangeScriptCacheStrategy(
                    storage = storageRepository,
                    sharedPreferencesDataSource = sharedPreferencesDataSource,
                    config = ScriptCacheConfig(
                        fileName = "playable_bridge.js",
                        preferenceKey = "sdk_playable_bridge_script_url_md5",
                    ),
                ),
                localScriptFileName = "playable-bridge-v1.1.0.js",
            )
        }
    }

    /**
     * Both arguments resolve against sdkModule first, so the script repository used here is the
     * one sdkModule exposes under playableTrackingScriptRepository.
     */
    override val playableTrackingScriptProvider: PlayableTrackingScriptProvider by lazy {
        with(SdkInjector.sdkModule) {
            PlayableTrackingScriptProviderImpl(
                configRepository = remoteInitConfigRepository,
                scriptRepository = playableTrackingScriptRepository,
            )
        }
    }

    /**
     * Wraps sdkModule's remote data source.
     */
    override val remoteDataRepository: RemoteDataRepository by lazy {
        RemoteDataRepositoryImpl(
            remoteDataSource = SdkInjector.sdkModule.remoteDataSource,
        )
    }

    /**
     * Built from the application context alone.
     */
    override val deviceMetricsRepository: DeviceMetricsRepository by lazy {
        DeviceMetricsRepositoryImpl(
            appContext = SdkInjector.sdkModule.appContext,
        )
    }

    /**
     * Uses sdkModule's json instance; bidFetcherRepository below takes this parser.
     */
    override val adJsonParser: AdJsonParser by lazy {
        AdJsonParser(
            SdkInjector.sdkModule.json,
        )
    }

    /**
     * AdRequestBodyBuilder is constructed inline, so this repository owns it alone and no other
     * property shares it.
     */
    override val bidFetcherRepository: BidFetcherRepository by lazy {
        with(SdkInjector.sdkModule) {
            BidFetcherRepositoryImpl(
                remoteDataSource = remoteDataSource,
                adRequestBodyBuilder = AdRequestBodyBuilder(
                    systemInfoDataSource = systemInfoDataSource,
                    appInfoDataSource = appInfoDataSource,
                    privacyDataSource = privacyDataSource,
                ),
                adJsonParser = adJsonParser,
                bidTokenRepository = bidTokenRepository,
            )
        }
    }

    /**
     * Takes no constructor arguments; the bid token repository reaches it through the
     * assetDownloadMetricsRepository name.
     */
    override val assetDownloadMetricsRepository: AssetDownloadMetricsRepository by lazy {
        AssetDownloadMetricsRepositoryImpl()
    }

    /**
     * sdkConfigsRepository resolves to the package-level lazy SdkConfigRepositoryImpl, so a first
     * read here also builds that repository if it does not exist yet.
     */
    override val sdkSessionRepository: SdkSessionRepository by lazy {
        SdkSessionRepositoryImpl(
            sharedPreferencesDataSource = SdkInjector.sdkModule.sharedPreferencesDataSource,
            sdkConfigRepository = sdkConfigsRepository,
        )
    }

    /**
     * Combines the remote and cached data sources with app, system, advertising-id and privacy
     * inputs, each resolved against sdkModule first.
     */
    override val remoteInitConfigRepository: RemoteInitConfigRepository by lazy {
        with(SdkInjector.sdkModule) {
            RemoteInitConfigRepositoryImpl(
                remoteDataSource = remoteDataSource,
                cacheDataSource = remoteInitConfigCacheDataSource,
                appInfoDataSource = appInfoDataSource,
                systemInfoDataSource = systemInfoDataSource,
                advertisingIdsDataSource = advertisingIdsDataSource,
                privacyRepository = privacyRepository,
            )
        }
    }

    /**
     * When publisherSignalsEventFactory resolves to the package-level lazy, building it also reads
     * SdkInjector.sdkModule.sdkSessionRepository. In that case the session repository is reached
     * both directly and through the factory.
     */
    override val appLifecycleObserver: AppLifecycleObserver by lazy {
        with(SdkInjector.sdkModule) {
            AppLifecycleObserver(
                sdkSessionRepository = sdkSessionRepository,
                publisherSignalsTracker = publisherSignalsTracker,
                publisherSignalsEventFactory = publisherSignalsEventFactory,
            )
        }
    }

    /**
     * Takes no arguments; privacyRepository above reads sdkModule.gppDoNotSellParser rather than
     * this property directly.
     */
    override val gppDoNotSellParser: GppDoNotSellParser by lazy {
        GppDoNotSellParserImpl()
    }
}
