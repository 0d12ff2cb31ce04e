/*
 * Asks for a user name. A non-empty name is logged as a Firebase search event and passed to
 * UserSearchListener, and the dialog then closes. An empty field shows a styled toast and keeps
 * the dialog open. Cancel closes without calling the listener.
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

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvevia.utils.ViewUtils;

/** Dialog shown when searching for a single user*/
public class UserSearchDialog extends Dialog {
	

	public interface UserSearchListener {
		public void onUserSearch(String userTerm);
	}
	
	private UserSearchListener listener;
	private String userName;
	Dialog dialog;
	private Context context;
	private FirebaseAnalytics analytics;


	public UserSearchDialog(Context context, UserSearchListener listener) {
		super(context);
		this.listener=listener;
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = FirebaseAnalytics.getInstance(context);
	  	this.dialog=this;
	  	
		setContentView(R.layout.dialogbuscarusuario);
		ViewUtils.applyStyle(context, getWindow().getDecorView());
		
		setTitle("Recetario-Android");

		// This second title replaces the one set just before, so "Buscar usuarios" is what shows.
		setTitle("Buscar usuarios");
		Button searchButton = (Button)findViewById(R.id.btn_ok_buscar);
		searchButton.setOnClickListener(new SearchClickListener());
		Button cancelSearchButton = (Button)findViewById(R.id.btn_cancel_buscar);
		cancelSearchButton.setOnClickListener(new CancelClickListener());
	}

	private class CancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			try { 
				dialog.dismiss();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
    }
	
	private class SearchClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			
			EditText inputUserName = (EditText)findViewById(R.id.inputUsuario);
			userName =inputUserName.getText().toString();
			// The check uses the field's own length, which matches userName read just above; a
			// name made of spaces passes.
			if(inputUserName.length()<1)
			{
				  // The toast is inflated from toastvw and styled with the constructor's context,
				  // the same pattern NoteDialog and SearchDialog use.
				  LayoutInflater inflater = getLayoutInflater();  
				  View layout = inflater.inflate(R.layout.toastvw,(ViewGroup) findViewById(R.id.toast_layout_root));
				  TextView text = (TextView) layout.findViewById(R.id.text);  
				  text.setText("Introduce el nombre de usuario");
				  ViewUtils.applyStyle(context, layout);
				    Toast toast = new Toast(context);  
				    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);  
				    toast.setDuration(Toast.LENGTH_LONG);  
				    toast.setView(layout);  
				    toast.show();
			}
			else {

				Bundle params = new Bundle();
				// The raw name is logged as the search term, with no method parameter, unlike
				// SearchDialog.
				params.putString(FirebaseAnalytics.Param.SEARCH_TERM, userName);
				analytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);

				// The listener runs before dismiss, and nothing here catches an exception from it,
				// so a throwing listener leaves the dialog open.
				listener.onUserSearch(userName);
				dialog.dismiss();
			}
		}
    }
	

}
