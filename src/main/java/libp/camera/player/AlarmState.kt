/*
 * Lists the three alarm states that a value of this type can take.
 */
package libp.camera.player

enum class AlarmState { Running, Idle, LOW_POWER }
