/*
 * Registers every module's binding mapper with the merged mapper that the data binding runtime
 * asks about each layout.
 */
package androidx.databinding;

/**
 * Generated per app by the data binding compiler; DataBindingUtil instantiates it by name. It
 * collects the mappers of the project's modules: the libp ones directly, the libm / lib ones by
 * package name (MergedDataBinderMapper loads "<package>.DataBinderMapperImpl" when a layout is not
 * found in the mappers already added, and skips a package that has no mapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new libp.camera.com.DataBinderMapperImpl());
    addMapper(new libp.camera.ui.DataBinderMapperImpl());
    // These modules are named by package instead of by instance. lib.camera.register is one of
    // them, and its mapper serves the seven register layouts.
    addMapper("libm.cameraapp.main");
    addMapper("libm.cameraapp.bind");
    addMapper("libm.cameraapp.kefu");
    addMapper("libm.cameraapp.phonealbum");
    addMapper("lib.camera.register");
  }
}
