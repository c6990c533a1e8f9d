/*
 * Abstract binding for the row_cng_pump layout. It holds the item-name EditText, its
 * TextInputLayout and the bound CNGPumpModel, and offers factory methods. Every inflate overload
 * ends in ViewDataBinding.inflateInternal with the row_cng_pump layout id, while bind wraps a view
 * that is already inflated. The concrete subclass decides how a model passed to setCngPumpModel
 * reaches the views.
 */
package com.ixrilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.ixrilor.usermodule.cng_module.models.CNGPumpModel;

public abstract class RowCngPumpBinding extends ViewDataBinding {
  @NonNull
  public final EditText edtItemName;

  @NonNull
  public final TextInputLayout txtInputItemName;

  /**
   * Set through setCngPumpModel in the subclass and read back by getCngPumpModel; it stays null
   * until a model is set.
   */
  @Bindable
  protected CNGPumpModel mCngPumpModel;

  protected RowCngPumpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText edtItemName, TextInputLayout txtInputItemName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.edtItemName = edtItemName;
    this.txtInputItemName = txtInputItemName;
  }

  public abstract void setCngPumpModel(@Nullable CNGPumpModel cngPumpModel);

  @Nullable
  public CNGPumpModel getCngPumpModel() {
    return mCngPumpModel;
  }

  @NonNull
  public static RowCngPumpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowCngPumpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RowCngPumpBinding>inflateInternal(inflater, com.ixrilor.R.layout.row_cng_pump, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the row is not attached and no parent layout params are applied.
   */
  @NonNull
  public static RowCngPumpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowCngPumpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RowCngPumpBinding>inflateInternal(inflater, com.ixrilor.R.layout.row_cng_pump, null, false, component);
  }

  @NonNull
  public static RowCngPumpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast relies on the layout mapper returning a RowCngPumpBinding for this layout id. That
   * only happens when the view's tag matches row_cng_pump.
   */
  @NonNull
  @Deprecated
  public static RowCngPumpBinding bind(@NonNull View view, @Nullable Object component) {
    return (RowCngPumpBinding)bind(component, view, com.ixrilor.R.layout.row_cng_pump);
  }
}
