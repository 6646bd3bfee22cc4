/*
 * Empty abstract base type for push events; it declares no members.
 */
package libm.cameraapp.main.push;

public abstract class PushEventBase {
}
