/*
 * Empty abstract base type for push messages; it declares no members.
 */
package libm.cameraapp.main.push;

public abstract class PushMessageBase {
}
