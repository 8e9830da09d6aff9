/*
 * Dialog fragment that asks for a room title, a password and one of three radio options, and hands
 * them to its host activity. onAttach casts the activity to CreateRoomDialogListener and throws
 * ClassCastException if it does not implement it, so the confirm handler can call mListener
 * without a check. The title field takes focus and opens the soft keyboard once the dialog is
 * shown. Cancel only closes the dialog.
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
import android.widget.RadioButton;

public class CreateRoomDialog extends DialogFragment {

    EditText titleEdit;

    /**
     * Implemented by the host activity; it receives both fields' text as typed, which may be
     * empty, and the type code chosen from the radios.
     */
    public interface CreateRoomDialogListener {
        public void onCreateRoomPositiveClick(String title, String password, String type);
    }

    private CreateRoomDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (CreateRoomDialogListener) activity;
            Log.i("TovFace", "attach");
        } catch (ClassCastException e) {
            Log.i("TovFace", "not attach");
            throw new ClassCastException(activity.toString() + " must implement CreateRoomDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_createroom, null);

        titleEdit = (EditText)view.findViewById(R.id.createroom_edit_title);
        // Posting defers focus and the keyboard request until the field is attached to the shown
        // dialog window.
        titleEdit.post(new Runnable() {
            @Override
            public void run() {
                titleEdit.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(titleEdit, 0);
            }
        });

        // AlertDialog closes itself after either button's handler returns, so neither handler
        // dismisses it.
        builder.setTitle("방생성").setView(view)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String type;

                        // The password field and radios are looked up at click time from the
                        // inflated view, which the final local keeps reachable.
                        EditText p = (EditText) view.findViewById(R.id.createroom_edit_password);
                        RadioButton r1 = (RadioButton) view.findViewById(R.id.createroom_radio1);
                        RadioButton r2 = (RadioButton) view.findViewById(R.id.createroom_radio2);
                        RadioButton r3 = (RadioButton) view.findViewById(R.id.createroom_radio3);

                        // The checks run in order r1, r2, r3, so the first checked button wins,
                        // and with none checked the code falls back to "1". Example: only r2
                        // checked gives "111".
                        if(r1.isChecked()){
                            type = "11";
                        }else if(r2.isChecked()){
                            type = "111";
                        }else if(r3.isChecked()){
                            type = "1111";
                        }else {
                            type = "1";
                        }

                        mListener.onCreateRoomPositiveClick(titleEdit.getText().toString(), p.getText().toString(), type);
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
        ;

        return builder.create();
    }
}
