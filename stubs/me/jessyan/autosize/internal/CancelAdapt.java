// Stand-in for AutoSize's marker interface (me.jessyan.autosize; not served by the registry):
// an activity that implements it keeps the system density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
