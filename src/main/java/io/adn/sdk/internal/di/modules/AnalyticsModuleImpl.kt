/*
 * Creates the SDK's tracking and diagnostic objects and supplies the session values they share.
 * The init date and session ID are fixed when the module is constructed, and each real diagnostic
 * reporter copies them into its own cache. The publisher signals tracker and the diagnostic
 * tracker are lazy single instances. Ad trackers, video trackers and reporters are built anew on
 * each call, and each one wraps a new sender bound to the reporter the caller passes in.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.data.mapper.DiagnosticEventBodyBuilder
import io.adn.sdk.internal.data.mapper.PublisherSignalsEventBodyBuilder
import io.adn.sdk.internal.data.repository.AdTrackerImpl
import io.adn.sdk.internal.data.repository.AdTrackerSenderImpl
import io.adn.sdk.internal.data.repository.AdVideoTrackerImpl
import io.adn.sdk.internal.data.repository.DiagnosticTrackerImpl
import io.adn.sdk.internal.data.repository.FullscreenAdTrackerImpl
import io.adn.sdk.internal.data.repository.NativeAdTrackerImpl
import io.adn.sdk.internal.data.repository.PublisherSignalsTrackerImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporterImpl
import io.adn.sdk.internal.domain.diagnostic.NoOpDiagnosticReporterImpl
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.analytics.DiagnosticAdCache
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.domain.repository.DiagnosticTracker
import io.adn.sdk.internal.domain.repository.FullscreenAdTracker
import io.adn.sdk.internal.domain.repository.NativeAdTracker
import io.adn.sdk.internal.domain.repository.PublisherSignalsTracker

internal class AnalyticsModuleImpl : AnalyticsModule {

    /** The date of SDK initialization in UTC. */
    private val sdkInitDate: String = utcNow()

    /** The unique run ID of current SDK instance. */
    private val sdkSessionId: String = randomUUID()

    /**
     * Built once, so its diagnostic reporter is chosen by the enabled check at first access and
     * kept afterwards, even if that setting changes later.
     */
    override val publisherSignalsTracker: PublisherSignalsTracker by lazy {
        with(SdkInjector.sdkModule) {
            PublisherSignalsTrackerImpl(
                remoteDataSource = remoteDataSource,
                publisherSignalsEventBodyBuilder = PublisherSignalsEventBodyBuilder(
                    appInfoDataSource = appInfoDataSource,
                    sdkSessionRepository = sdkSessionRepository,
                    advertisingIdsDataSource = advertisingIdsDataSource,
                ),
                privacyDataSource = privacyDataSource,
                payloadParser = publisherSignalsPayloadParser,
                publisherSignalsEventFactory = publisherSignalsEventFactory,
                diagnosticReporter = createDiagnosticReporter(),
                pendingPublisherSignalsStorage = pendingPublisherSignalsQueue,
            )
        }
    }

    /**
     * Decides on every call, so a reporter created after diagnostics are switched on or off
     * follows the new state, while earlier reporters keep theirs.
     */
    override fun createDiagnosticReporter(): DiagnosticReporter {
        return if (isDiagnosticEnabled()) {
            DiagnosticReporterImpl(
                diagnosticTracker = diagnosticTracker,
                diagnosticAdCache = DiagnosticAdCache().apply {
                    initStartDate = sdkInitDate
                    sessionId = sdkSessionId
                    extraInitDebug = sdkConfigsDataSource.initConfig.extraInitDebug
                },
                deviceMetricsRepository = SdkInjector.sdkModule.deviceMetricsRepository,
            )
        } else {
            // Returned when diagnostics are off; it has the same DiagnosticReporter type, so
            // callers need no flag check of their own.
            NoOpDiagnosticReporterImpl()
        }
    }

    // Ad Trackers
    override fun createFullscreenAdTracker(diagnosticReporter: DiagnosticReporter): FullscreenAdTracker {
        // The chain runs from the fullscreen tracker to AdTrackerImpl to a new
        // AdTrackerSenderImpl, which sends through the remote data source and reports to the given
        // reporter.
        return FullscreenAdTrackerImpl(adTracker = createAdTracker(diagnosticReporter))
    }

    override fun createNativeAdTracker(diagnosticReporter: DiagnosticReporter): NativeAdTracker {
        return NativeAdTrackerImpl(adTracker = createAdTracker(diagnosticReporter))
    }

    override fun createAdVideoTracker(
        assetUri: String,
        tracking: AdVideoTracking,
        diagnosticReporter: DiagnosticReporter,
    ): AdVideoTrackerImpl {
        // Unlike the other ad trackers, this one holds the sender directly with no AdTrackerImpl
        // in between, and it is tied to one asset URI and its tracking data.
        return AdVideoTrackerImpl(
            assetUri = assetUri,
            tracking = tracking,
            adTrackerSender = createTrackerSender(diagnosticReporter),
        )
    }

    private fun createAdTracker(diagnosticReporter: DiagnosticReporter): AdTracker {
        return AdTrackerImpl(adTrackerSender = createTrackerSender(diagnosticReporter))
    }

    /**
     * Called once per tracker built here, so no two trackers share a sender.
     */
    private fun createTrackerSender(diagnosticReporter: DiagnosticReporter): AdTrackerSenderImpl {
        return AdTrackerSenderImpl(
            remoteDataSource = SdkInjector.sdkModule.remoteDataSource,
            diagnosticReporter = diagnosticReporter,
        )
    }

    // Diagnostic Trackers
    private val diagnosticTracker: DiagnosticTracker by lazy {
        // A single instance used by every real reporter; its event bodies combine system info, app
        // info and SDK config.
        with(SdkInjector.sdkModule) {
            DiagnosticTrackerImpl(
                remoteDataSource = remoteDataSource,
                diagnosticEventBodyBuilder = DiagnosticEventBodyBuilder(
                    systemInfoDataSource = systemInfoDataSource,
                    appInfoDataSource = appInfoDataSource,
                    sdkConfigsDataSource = sdkConfigsDataSource,
                ),
            )
        }
    }

    /**
     * Either condition is enough: with verbose logging on and the config flag false, diagnostics
     * are still enabled and a real reporter is built.
     */
    private fun isDiagnosticEnabled(): Boolean {
        return Logger.isVerbose || sdkConfigsDataSource.isDiagnosticEnabled
    }
}
