package androidx.databinding;

// Stands for the class the data-binding compiler generates to merge the app's mapper.
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.ixrilor.DataBinderMapperImpl());
  }
}
