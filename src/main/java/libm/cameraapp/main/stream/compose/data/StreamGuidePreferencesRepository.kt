/*
 * Keeps a completed flag for each stream guide flow in a Preferences DataStore file and exposes
 * them as a StreamGuideCompletion flow. Reads go through completion, where a missing key counts as
 * false. markCompleted and resetAll each change the flags in one atomic edit, and collectors of
 * completion then receive the new values.
 */
package libm.cameraapp.main.stream.compose.data

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import libm.cameraapp.main.stream.compose.ui.StreamGuideFlow
import java.io.IOException
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

@Singleton
class StreamGuidePreferencesRepository(context: Context) {

    /**
     * DataStore allows only one active instance per file in a process, so a second repository
     * built in the same process would break this.
     */
    private val dataStore = PreferenceDataStoreFactory.create(
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
        produceFile = { context.preferencesDataStoreFile("stream2_guides") },
    )

    val completion: Flow<StreamGuideCompletion> = dataStore.data
        .catch { error ->
            if (error is IOException) {
                // An IO error while reading counts as no saved flags, so every guide reads as not
                // completed; other errors still reach the collector.
                emit(emptyPreferences())
            } else {
                throw error
            }
        }
        .map { preferences ->
            StreamGuideCompletion(
                preferences[liveKey] ?: false,
                preferences[actionPanelKey] ?: false,
                preferences[cloudPlaybackKey] ?: false,
                preferences[sdPlaybackKey] ?: false,
            )
        }

    suspend fun markCompleted(flows: Set<StreamGuideFlow>) {
        dataStore.edit { preferences ->
            flows.forEach { flow ->
                when (flow) {
                    StreamGuideFlow.LIVE -> preferences[liveKey] = true
                    StreamGuideFlow.ACTION_PANEL -> preferences[actionPanelKey] = true
                    StreamGuideFlow.CLOUD_PLAYBACK -> preferences[cloudPlaybackKey] = true
                    StreamGuideFlow.SD_PLAYBACK -> preferences[sdPlaybackKey] = true
                    // NONE has no key, so it changes nothing; for example, {LIVE, NONE} sets only
                    // live_completed.
                    StreamGuideFlow.NONE -> Unit
                }
            }
        }
    }

    suspend fun resetAll() {
        // Removing the keys reads the same through completion as writing false, because missing
        // keys map to false.
        dataStore.edit { preferences ->
            preferences.remove(liveKey)
            preferences.remove(actionPanelKey)
            preferences.remove(cloudPlaybackKey)
            preferences.remove(sdPlaybackKey)
        }
    }

    private companion object {
        private val liveKey = booleanPreferencesKey("live_completed")
        private val actionPanelKey = booleanPreferencesKey("action_panel_completed")
        private val cloudPlaybackKey = booleanPreferencesKey("cloud_playback_completed")
        private val sdPlaybackKey = booleanPreferencesKey("sd_playback_completed")
    }
}
