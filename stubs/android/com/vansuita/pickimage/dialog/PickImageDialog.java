// Stand-in for the PickImage library, written for this project: only the members the app calls.
package com.vansuita.pickimage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Lists the images in the public Pictures and Download folders and the app's external files folder;
 *  choosing one reports its absolute path, Cancel or backing out reports an error. */
public class PickImageDialog extends DialogFragment {
    private PickSetup setup = new PickSetup();
    private IPickResult onPickResult;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.setup = setup;
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult onPickResult) {
        this.onPickResult = onPickResult;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, "PickImageDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        TextView title = new TextView(context);
        title.setPadding(48, 48, 48, 24);
        title.setText(setup.getTitle());
        if (setup.getTitleColor() != 0) title.setTextColor(ContextCompat.getColor(context, setup.getTitleColor()));
        List<File> images = new ArrayList<>();
        // Unlike the PickImage library, which hands off to the system camera or gallery app, this
        // stub lists the image files in these folders itself and offers them by name.
        for (File folder : new File[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.getExternalFilesDir(null)}) {
            File[] files = folder == null ? null : folder.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.isFile() && file.getName().matches("(?i).*\\.(jpe?g|png|gif|webp)")) images.add(file);
            }
        }
        String[] names = new String[images.size()];
        for (int i = 0; i < names.length; i++) names[i] = images.get(i).getName();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCustomTitle(title)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> deliverError());
        if (images.isEmpty()) builder.setMessage("No image found");
        else builder.setItems(names, (dialog, which) -> deliver(new PickResult(images.get(which).getAbsolutePath(), null)));
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        deliverError();
    }

    private void deliverError() {
        deliver(new PickResult(null, new Exception("No image selected")));
    }

    private void deliver(PickResult result) {
        if (onPickResult != null) onPickResult.onPickResult(result);
    }
}
