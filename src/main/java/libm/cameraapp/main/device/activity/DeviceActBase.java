/*
 * Empty abstract base type with no members or behavior of its own.
 */
package libm.cameraapp.main.device.activity;

public abstract class DeviceActBase  {
}
