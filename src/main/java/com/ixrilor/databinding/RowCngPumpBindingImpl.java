/*
 * Concrete binding that pushes a CNGPumpModel into the row's EditText: the hint reads "Enter
 * Reading of " plus the nozzle name, and the text is the reading. Setting the model or
 * invalidating sets bits in mDirtyFlags and requests a rebind. executeBindings later copies and
 * clears those bits under the object lock, then writes both views if either bit was set.
 */
package com.ixrilor.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixrilor.BR;
import com.ixrilor.R;

public class RowCngPumpBindingImpl extends RowCngPumpBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only txtInputItemName is found by view id, and it goes into slot 2. Slots 0 and 1 are
        // filled from binding tags in the layout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txtInputItemName, 2);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public RowCngPumpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 3-slot array: slot 0 holds the root LinearLayout, slot 1 the
        // EditText and slot 2 the TextInputLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private RowCngPumpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[2]
            );
        // The binding tags are cleared now that these views are held in fields.
        this.edtItemName.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Field initializers run before this constructor body, so the all-ones dirty value is
        // replaced here by 0x2, the invalidate bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.cngPumpModel == variableId) {
            setCngPumpModel((com.ixrilor.usermodule.cng_module.models.CNGPumpModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCngPumpModel(@Nullable com.ixrilor.usermodule.cng_module.models.CNGPumpModel CngPumpModel) {
        this.mCngPumpModel = CngPumpModel;
        synchronized(this) {
            // Bit 0x1 marks the model as changed. The lock keeps this write from racing with
            // executeBindings, which clears the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.cngPumpModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so there is never a
        // field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared together under the lock, so a model set while views
            // are being written marks a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String cngPumpModelNozzleNameConvertCngPumpModelReadingModelString1 = null;
        java.lang.String stringValueOfCngPumpModelReading = null;
        double cngPumpModelReading = 0.0;
        java.lang.String cngPumpModelNozzleName = null;
        com.ixrilor.usermodule.cng_module.models.CNGPumpModel cngPumpModel = mCngPumpModel;

        // Mask 0x3 covers both the model bit and the invalidate bit, so either one recomputes both
        // strings.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model the reading stays 0.0 and the name stays null, giving text
                // "0.0" and hint "Enter Reading of null". A model with nozzle N1 and reading 12.5
                // gives "12.5" and "Enter Reading of N1"; a reading of 10 gives "10.0".
                if (cngPumpModel != null) {
                    // read cngPumpModel.reading
                    cngPumpModelReading = cngPumpModel.getReading();
                    // read cngPumpModel.nozzleName
                    cngPumpModelNozzleName = cngPumpModel.getNozzleName();
                }


                // read ("") + (cngPumpModel.reading)
                stringValueOfCngPumpModelReading = ("") + (cngPumpModelReading);


                // read ("Enter Reading of ") + (cngPumpModel.nozzleName)
                cngPumpModelNozzleNameConvertCngPumpModelReadingModelString1 = ("Enter Reading of ") + (cngPumpModelNozzleName);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.edtItemName.setHint(cngPumpModelNozzleNameConvertCngPumpModelReadingModelString1);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtItemName, stringValueOfCngPumpModelReading);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cngPumpModel
        flag 1 (0x2L): null
    flag mapping end*/
}
