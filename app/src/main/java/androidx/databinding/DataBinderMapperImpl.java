// Stand-in for the app-level mapper the data-binding compiler generates; DataBindingUtil loads it
// by this name and it hands the app's layouts to com.valnovo.DataBinderMapperImpl.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.valnovo.DataBinderMapperImpl());
  }
}
