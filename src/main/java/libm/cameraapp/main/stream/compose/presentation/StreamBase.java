/*
 * Abstract class with no members; subclasses inherit nothing from it.
 */
package libm.cameraapp.main.stream.compose.presentation;

public abstract class StreamBase
{
}
