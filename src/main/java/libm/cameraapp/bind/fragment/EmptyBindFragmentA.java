/*
 * Declares an empty abstract class with no fields or methods.
 */
package libm.cameraapp.bind.fragment;

public abstract class EmptyBindFragmentA {
}
