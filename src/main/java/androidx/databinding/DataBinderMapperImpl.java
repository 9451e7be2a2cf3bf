package androidx.databinding;

/**
 * The data-binding compiler generates this class in every app that uses data binding;
 * DataBindingUtil instantiates it. The app's mapper adds the databinding-adapters mapper itself
 * (collectDependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.obdelia.reader.DataBinderMapperImpl());
  }
}
