/*
 * Holds package-level singletons for publisher signals and SDK config, plus a lookup that falls
 * back to a no-op init config repository while SdkInjector has no module.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.parser.PublisherSignalsPayloadParserImpl
import io.adn.sdk.internal.data.repository.PublisherSignalsRepositoryImpl
import io.adn.sdk.internal.data.repository.SdkConfigRepositoryImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.model.analytics.PublisherSignalsEventFactory
import io.adn.sdk.internal.domain.parser.PublisherSignalsPayloadParser
import io.adn.sdk.internal.domain.repository.NoOpRemoteInitConfigRepository
import io.adn.sdk.internal.domain.repository.RemoteInitConfigRepository

// Parser singleton, created eagerly.
internal val publisherSignalsPayloadParser: PublisherSignalsPayloadParser = PublisherSignalsPayloadParserImpl()

// Event factory: created lazily since it needs the SDK module's session repository.
internal val publisherSignalsEventFactory: PublisherSignalsEventFactory by lazy {
    // Reading this factory first builds publisherSignalsRepository, which is declared below it.
    PublisherSignalsEventFactory(
        repository = publisherSignalsRepository,
        sessionRepository = SdkInjector.sdkModule.sdkSessionRepository,
    )
}

// Wires the data source and parser.
internal val publisherSignalsRepository: PublisherSignalsRepositoryImpl by lazy {
    PublisherSignalsRepositoryImpl(
        dataSource = publisherSignalDataSource,
        parser = publisherSignalsPayloadParser,
    )
}

/**
 * Built from sdkConfigsDataSource on first read; the session repository depends on it.
 */
internal val sdkConfigsRepository: SdkConfigRepositoryImpl by lazy {
    SdkConfigRepositoryImpl(sdkConfigsDataSource)
}

/**
 * Checks isModuleInitialized before touching SdkInjector.sdkModule. The result is not cached, so a
 * call after initialization returns the real repository.
 */
internal fun remoteInitConfigRepository(): RemoteInitConfigRepository =
    if (SdkInjector.isModuleInitialized()) {
        SdkInjector.sdkModule.remoteInitConfigRepository
    } else {
        NoOpRemoteInitConfigRepository
    }
