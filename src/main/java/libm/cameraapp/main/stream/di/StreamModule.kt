/*
 * Declares an empty Hilt module installed in the singleton component.
 */
package libm.cameraapp.main.stream.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class StreamModule
