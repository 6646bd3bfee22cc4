/*
 * Declares an internal singleton with no members, visible only inside this module.
 */
package libp.camera.player

internal object SlAlarmValue
