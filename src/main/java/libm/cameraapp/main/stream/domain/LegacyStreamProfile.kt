/*
 * Names two stream profiles, Normal and Splicing, with no attached data.
 */
package libm.cameraapp.main.stream.domain

enum class LegacyStreamProfile {
    Normal,
    Splicing
}
