/*
 * Drives one fullscreen ad scene. It loads the scene asset and an optional promoted-app asset into
 * a shared MutableStateFlow UI state, tracks lifecycle events and clicks, and feeds close metrics
 * and diagnostic events. Shown, Displayed, Clicked and Destroyed side effects go through a
 * OnceExecutor, so each one runs only the first time its event fires. The rendering state starts
 * as Progress, becomes Success or Failure after loading, and decides which diagnostic is reported
 * on close. The listener given to setListener receives display, click, error, privacy and close
 * callbacks, and is dropped on close or destroy.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.OnceExecutor
import io.adn.sdk.internal.data.repository.SceneCloseMetricsCollector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.PlayableAnalyticsEvent
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.ui.common.lifecycle.LifecycleCountdown
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToClickData
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdLifecycleEvent
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Multiplier applied to closeConfig.delay to get the countdown duration; a delay of 5 gives 5000.
 */
private const val MILLI_FACTOR = 1000
/**
 * Tick interval of the close countdown.
 */
private const val COUNTDOWN_INTERVAL_MS = 1000L

/**
 * Handles fullscreen scene logic including user interactions, lifecycle events,
 * and managing the scene state such as bubble overlay and promoted apps.
 */
internal class FullscreenSceneController<T : AdAssetUiState>(
    override val scene: FullscreenAdScene,
    private val prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState<T>>,
    sceneCloseMetrics: SceneCloseMetricsCollector,
) : FullscreenSceneViewModel {
    private val sceneCloseMetricsCollector = sceneCloseMetrics
    /**
     * runOnce bodies run only on the first call for a given event; hasRun lets isAdClicked read
     * whether Clicked has fired.
     */
    private val lifecycleExecutor = OnceExecutor<FullscreenAdLifecycleEvent>()

    /**
     * With a delay of 3 the duration is 3000 with 1000 ms ticks, so three ticks; onError resets it
     * to 0.
     */
    override val closeCountdown: LifecycleCountdown =
        LifecycleCountdown(
            duration = scene.config.closeConfig.delay * MILLI_FACTOR.toLong(),
            intervalMillis = COUNTDOWN_INTERVAL_MS,
        )

    /**
     * Built from the collector on each read, so it reflects the events recorded up to that moment.
     */
    override val sceneCloseMetrics: SceneCloseMetrics
        get() = sceneCloseMetricsCollector.buildMetrics()
    private var sceneListener: FullscreenSceneListener? = null
    /**
     * Each builder is created once per scene and updated before reporting; the show event also
     * collects the buffering position and the auto-close flag, and is reported when the scene
     * closes.
     */
    private val diagnosticSceneShow = DiagnosticEventBuilder.FullscreenSceneShow(scene)
    private val diagnosticSceneSkipped = DiagnosticEventBuilder.FullscreenSceneSkipped(scene)
    private val diagnosticAdClick = DiagnosticEventBuilder.FullscreenAdClick(scene)
    private val isBubbleOverlayEnabled = scene.config.bubbleOverlayConfig.enabled

    // Indicates whether the ad should close after a redirect to an external store.
    private var shouldCloseAfterStoreRedirect = false
    /**
     * Null until the first onShow; clicks before that pass a null show time into the click data.
     */
    private var showTime: Long? = null
    /**
     * Stays Progress until loadSceneAssets completes; a scene closed while still in Progress
     * reports no rendering result.
     */
    private var renderingState: RenderingState = RenderingState.Progress

    override fun renderingState(): RenderingState =
        renderingState

    override fun isAdClicked(): Boolean =
        lifecycleExecutor.hasRun(FullscreenAdLifecycleEvent.Clicked)

    override fun setListener(listener: FullscreenSceneListener) {
        sceneListener = listener
    }

    /**
     * The promoted-app step runs after the scene-asset result has been handled, whether it
     * succeeded or failed.
     */
    override suspend fun loadScene(activity: Activity) {
        loadSceneAssets(activity)
        loadPromotedAppAssets()
    }

    private fun loadPromotedAppAssets() {
        // A missing promoted app or a null prepared asset leaves the UI state unchanged.
        val promotedApp = scene.promotedApp ?: return
        val promotedAppAsset = prepareAssetsUseCase.loadPromotedAppAsset(promotedApp) ?: return
        sceneUiState.updatePromotedApp(promotedAppAsset)
    }

    suspend fun loadSceneAssets(activity: Activity) {
        // The first lambda handles a loaded asset; the second logs the failure, converts it to an
        // AdException and routes it to onError.
        prepareAssetsUseCase.loadSceneAsset(activity, scene).fold(
            {
                onLoadSceneSuccess(it)
            },
            { exception ->
                Logger.e(TAG, exception)
                onError(exception.toAdException())
            },
        )
    }

    override suspend fun onLoadSceneSuccess(asset: SceneAsset) {
        renderingState = RenderingState.Success
        sceneUiState.updateAsset(asset)
    }

    /**
     * Text-only errors are wrapped with AdError.AssetRenderingError.
     */
    override fun onError(error: String) {
        onError(AdException(AdError.AssetRenderingError, error))
    }

    /**
     * On failure the close control is made fully clickable and the countdown is reset to 0 before
     * the listener is told.
     */
    override fun onError(error: AdException) {
        renderingState = RenderingState.Failure(error)
        sceneUiState.updateCloseClickableRatio(1.0f)
        closeCountdown.reset(0L)
        sceneListener?.onSceneError(scene, error)
    }

    override fun onShow() {
        // Only the first onShow records showTime, notifies the metrics collector and starts the
        // show diagnostic.
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Shown) {
            showTime = System.currentTimeMillis()
            sceneCloseMetricsCollector.onSceneShow()

            diagnosticReporter.reportStart(diagnosticSceneShow)
        }
    }

    override fun onDisplayed() {
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Displayed) {
            sceneListener?.onSceneDisplayed(scene)
        }
    }

    /**
     * Coming back after a store redirect closes the scene as a user close (autoClose false);
     * otherwise any visible bubble overlay is hidden.
     */
    override fun onAppForeground() {
        sceneCloseMetricsCollector.onAppForeground()
        if (shouldCloseAfterStoreRedirect) {
            onClose(autoClose = false)
        } else {
            hideBubbleOverlay()
        }
    }

    override fun onAppBackground() {
        sceneCloseMetricsCollector.onAppBackground()
    }

    override fun onSceneSkipped() {
        sceneCloseMetricsCollector.onSceneSkipped()

        // The lambda writes the current rendering state into the skipped event as part of this
        // report.
        diagnosticReporter.reportEvent(
            eventData = diagnosticSceneSkipped,
        ) {
            diagnosticSceneSkipped.updateRenderingState(renderingState)
        }
    }

    override fun destroy() {
        // Only the first destroy clears the listener and releases the scene's prepared assets.
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Destroyed) {
            sceneListener = null
            prepareAssetsUseCase.clearSceneAssets(scene)
        }
    }

    override fun onClickThrough(
        element: AdnClickElement,
        clickPosition: ClickPosition?,
        isUserInitiated: Boolean,
    ) {
        // When the bubble overlay takes the click, none of the following steps run: no metrics, no
        // listener click, no click state and no store-redirect flag.
        if (handleBubbleOverlayIfNeeded(element, clickPosition)) return

        sceneCloseMetricsCollector.onClickThrough(element)
        notifySceneClick(element, clickPosition, isUserInitiated)
        updateClickState()
        reportDiagnosticClick(element)
        handlePostClickBehavior(element)
    }

    override fun onPeerSceneClicked() {
        updateClickState()
    }

    /**
     * Evaluates to Unit when no listener is set.
     */
    override fun onPrivacyPolicyClicked() =
        sceneListener?.onPrivacyPolicyClicked() ?: Unit

    /**
     * The close flag reaches metrics and the show diagnostic before the rendering state is
     * reported; a second onClose repeats the tracking and reporting but finds no listener.
     */
    override fun onClose(autoClose: Boolean) {
        trackClose(autoClose)
        reportRenderingState()
        finalizeClose()
    }

    private fun notifySceneClick(
        clickElement: AdnClickElement,
        position: ClickPosition?,
        isOnUserClick: Boolean,
    ) {
        // autoClick is the inverse of isOnUserClick, so a programmatic click-through is marked as
        // an automatic click.
        val clickData =
            mapToClickData(
                source = scene.id,
                type = scene.creativeAnalyticsType(),
                element = clickElement,
                position = position,
                autoClick = isOnUserClick.not(),
                showTime = showTime,
            )
        sceneListener?.onSceneClicked(scene, clickData)
    }

    private fun updateClickState() {
        // The first click makes the close control fully clickable; later clicks leave the UI state
        // alone.
        lifecycleExecutor.runOnce(FullscreenAdLifecycleEvent.Clicked) {
            sceneUiState.updateCloseClickableRatio(1.0f)
        }
    }

    private fun handlePostClickBehavior(clickElement: AdnClickElement) {
        // Only GoToStore arms the close-on-return behaviour in onAppForeground.
        if (clickElement is AdnClickElement.GoToStore) {
            shouldCloseAfterStoreRedirect = true
        }
    }

    override fun hideAdControls() {
        sceneUiState.updateAdControlsVisibility(false)
    }

    override fun hideBubbleOverlay() {
        sceneUiState.updateBubbleOverlayState(BubbleOverlayState.Hidden)
    }

    private fun handleBubbleOverlayIfNeeded(
        clickElement: AdnClickElement,
        position: ClickPosition?,
    ): Boolean {
        // The overlay is used only when it is enabled, the element is MainMedia and a position is
        // known; for example, MainMedia with a null position goes on as a normal click-through.
        if (isBubbleOverlayEnabled.not() ||
            clickElement !is AdnClickElement.MainMedia ||
            position == null
        ) {
            return false
        }
        showBubbleOverlay(position)
        // Reported with isClickthrough false, so diagnostics can tell overlay taps apart from
        // click-throughs.
        reportDiagnosticClick(clickElement, isClickthrough = false)
        return true
    }

    private fun showBubbleOverlay(position: ClickPosition) {
        sceneUiState.updateBubbleOverlayState(BubbleOverlayState.Visible(position))
    }

    override fun trackBufferingPosition(positionSec: Double) {
        diagnosticSceneShow.updateBufferingPosition(positionSec)
    }

    override fun trackUserInteraction(type: UserInteractionType) {
        sceneCloseMetricsCollector.onUserInteraction(type)
    }

    override fun trackPlayableAnalyticsEvent(
        event: PlayableAnalyticsEvent,
        receivedAtMs: Long,
    ) {
        sceneCloseMetricsCollector.trackPlayableAnalyticsEvent(event, receivedAtMs)
    }

    private fun reportDiagnosticClick(
        clickElement: AdnClickElement,
        isClickthrough: Boolean = true,
    ) {
        diagnosticReporter.reportEvent(
            eventData = diagnosticAdClick,
        ) {
            diagnosticAdClick.updateProperties(clickElement, isClickthrough)
        }
    }

    private fun trackClose(autoClose: Boolean) {
        sceneCloseMetricsCollector.onSceneClose(autoClose)
        diagnosticSceneShow.updateAutoCloseProperty(autoClose)
    }

    private fun reportRenderingState() {
        // Failure reports the stored exception, Success reports success, and Progress reports
        // nothing.
        when (val state = renderingState) {
            is RenderingState.Failure -> diagnosticReporter.reportFailure(
                eventData = diagnosticSceneShow,
                error = state.exception,
            )

            is RenderingState.Success -> {
                diagnosticReporter.reportSuccess(eventData = diagnosticSceneShow)
            }

            else -> Unit
        }
    }

    private fun finalizeClose() {
        sceneListener?.onSceneClose(scene)
        // Clearing the flag stops a later onAppForeground from closing again; clearing the
        // listener silences later callbacks.
        shouldCloseAfterStoreRedirect = false
        sceneListener = null
    }

    private companion object {
        /**
         * Tag used for the Logger call in loadSceneAssets.
         */
        private const val TAG = "FullscreenSceneDelegate"
    }
}
