/*
 * Dialog fragment that asks for a password and returns it to its host activity. onAttach casts the
 * activity to GetPasswordDialogListener and throws ClassCastException otherwise, so a host must
 * implement it before showing the dialog. The field gets focus and the soft keyboard once the
 * dialog is on screen. The positive button passes the typed text on, and the negative one only
 * closes the dialog.
 */
package kr.co.dralevia.jj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class GetPasswordDialog extends DialogFragment {

    /**
     * Receives the field's text unchanged, including an empty string when nothing was typed.
     */
    public interface GetPasswordDialogListener {
        public void onGetPasswordPositiveClick(String password);
    }

    private GetPasswordDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (GetPasswordDialogListener) activity;
            Log.i("TovFace", "attach");
        } catch (ClassCastException e) {
            Log.i("TovFace", "not attach");
            throw new ClassCastException(activity.toString() + " must implement GetPasswordDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_getpassword, null);

        final EditText p = (EditText)view.findViewById(R.id.getpassword_edit_password);
        // Posting delays focus and showSoftInput until the field sits in the shown dialog window.
        p.post(new Runnable() {
            @Override
            public void run() {
                p.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(p, 0);
            }
        });

        builder.setTitle(R.string.GetPassword).setView(view)
                .setPositiveButton("aaa", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // mListener was set in onAttach, which runs before onCreateDialog. The
                        // dialog then closes on its own after this handler returns.
                        mListener.onGetPasswordPositiveClick(p.getText().toString());
                    }
                })
                .setNegativeButton("bbb", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
        ;

        return builder.create();
    }
}
