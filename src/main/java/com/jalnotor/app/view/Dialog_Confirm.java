/*
 * Confirmation dialog fragment. It inflates the layout whose id arrives in the arguments under
 * "layout_id" and wires that layout's sure and cancel buttons to itself. It reports each click to
 * the listener along with that id, so one listener can tell several dialogs apart.
 */
package com.jalnotor.app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalnotor.app.R;

/**
 * 确认对话框，布局由参数 layout_id 指定（含 btn_sure、btn_cancel）
 */
public class Dialog_Confirm extends DialogFragment implements View.OnClickListener {

    public interface onDialogClickListener {
        void onDialogSureClick(int layout_id);

        void onDialogCancelClick(int layout_id);
    }

    private onDialogClickListener dialogClickListener;
    private int layout_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments holding "layout_id" must be set before the dialog is shown, and the layout
        // must contain btn_sure and btn_cancel.
        layout_id = getArguments().getInt("layout_id");
        View view = inflater.inflate(layout_id, container, false);
        view.findViewById(R.id.btn_sure).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Hides the dialog title; this has to happen before the window content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismisses on either button, even when no listener is set.
        dismiss();
        if (dialogClickListener == null) {
            return;
        }
        // Any click other than btn_sure counts as cancel.
        if (v.getId() == R.id.btn_sure) {
            dialogClickListener.onDialogSureClick(layout_id);
        } else {
            dialogClickListener.onDialogCancelClick(layout_id);
        }
    }

    public void setDialogClickListener(onDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }
}
