/*
 * Provides the application context, a JSON configuration created eagerly at construction, and a
 * shared preferences wrapper built lazily on first read.
 */
package io.adn.sdk.internal.di.modules

import android.content.Context

import io.adn.sdk.internal.common.utils.createSdkJson
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource

import kotlinx.serialization.json.Json

internal class ProviderModuleImpl(
    override val appContext: Context,
) : ProviderModule {

    override val json: Json = createSdkJson()

    override val sharedPreferencesDataSource: SharedPreferencesDataSource by lazy {
        SharedPreferencesDataSource(context = appContext)
    }
}
