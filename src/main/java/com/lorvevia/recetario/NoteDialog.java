/*
 * Shows a dialog with one text field filled with the given note. OK hands a non-empty text to the
 * NoteListener and closes the dialog, while an empty field shows a styled toast and keeps the
 * dialog open. Cancel closes it without calling the listener.
 */
package com.lorvevia.recetario;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevia.utils.ViewUtils;

/** Dialog to edit a recipe notes */
public class NoteDialog extends Dialog {

	public interface NoteListener {
		public void onNoteEntered(String note);
	}

	private NoteListener listener;
	private String note;
	private Context context;
	
	public NoteDialog(Context context, String note, NoteListener listener) {
		super(context);
		this.context=context;
		this.note=note;
		this.listener=listener;
	}
	
	/**
	 * Builds a custom toast from the toastvw layout, styles it like the dialog and centres it
	 * vertically, for validation messages.
	 */
	private void showError(String message) {
		LayoutInflater inflater = getLayoutInflater();  
		View layout = inflater.inflate(R.layout.toastvw,(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);  
		text.setText(message);
		ViewUtils.applyStyle(context, layout);
		Toast toast = new Toast(context);  
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);  
		toast.setDuration(Toast.LENGTH_LONG);  
		toast.setView(layout);
		toast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialognotas);
		ViewUtils.applyStyle(getContext(), getWindow().getDecorView());
		setTitle("Recetario-Android");
		EditText input = (EditText)findViewById(R.id.inputNOTAS);
		// The field starts with the note given to the constructor, so the listener receives the
		// whole edited text.
		input.setText(note);
		Button okButton = (Button)findViewById(R.id.btn_ok_Notas);
		okButton.setOnClickListener(new NoteOkListener());
		Button cancelButton = (Button)findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new NoteCancelListener());
	}

	private class NoteCancelListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			try { 
				NoteDialog.this.dismiss();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
    }

	private class NoteOkListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			EditText editNote=(EditText)findViewById(R.id.inputNOTAS);
			// Only the exact empty string is refused; a note made of spaces passes and reaches the
			// listener.
			if(editNote.getText().toString().equals("")){
				showError("Introduce una nota");
			}
			else {
				// The listener is called before dismiss, while the dialog is still showing.
				listener.onNoteEntered(editNote.getText().toString());
				NoteDialog.this.dismiss();
		 	}
		}
    }

}
