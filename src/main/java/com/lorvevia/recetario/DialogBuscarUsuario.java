/*
 * Asks for a user name to search for and, when OK is pressed with a non-empty name, passes it to
 * the ReadyListener given to the constructor and dismisses. An empty name shows a centered toast
 * instead and keeps the dialog open; Cancel only dismisses.
 */
package com.lorvevia.recetario;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvevia.utils.ViewUtils;

public class DialogBuscarUsuario extends Dialog {
	//Parte para que los setListener funcionen 
	// the callback received when the user "sets" the Dialog in the button
    public interface ReadyListener {
    	void ready(String usuario);
	}
    
    Dialog appGlobal;
    
    private Context contextAppp;
    
    private ReadyListener readyListener;
   
    private String usuario;
    
    public DialogBuscarUsuario(Context context, ReadyListener readyListener) {
         super(context);
         this.readyListener = readyListener;
         contextAppp=context;
    }
    
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appGlobal=this;
		
		setContentView(R.layout.dialogbuscarusuario);
		ViewUtils.applyStyle(contextAppp, getWindow().getDecorView());
		
		setTitle("Recetario-Android");

		// Replaces the title set on the line before.
		setTitle("Buscar usuarios");
		
        Button buttonOK = (Button) findViewById(R.id.btn_ok_buscar);
        buttonOK.setOnClickListener(new OKListener());

        Button buttonCancel = (Button) findViewById(R.id.btn_cancel_buscar);
        buttonCancel.setOnClickListener(new CancelListener());
	}
	
	
	
	private class CancelListener implements View.OnClickListener {
        public void onClick(View v) {
        	try {
				dismiss();
			} catch (Throwable e) {
				
				e.printStackTrace();
			}     
        }
    }

    private class OKListener implements View.OnClickListener {
        public void onClick(View v) {
        	EditText editUsuario = (EditText)findViewById(R.id.inputUsuario);
        	
        	usuario=editUsuario.getText().toString();
			
    	
    	
    	// The EditText's length equals the length of the text just read into usuario, so
    	// whitespace counts: "" shows the toast while " " reaches the listener.
    	if (editUsuario.length()<1) {
    		Toast toast = Toast.makeText(contextAppp, "Introduce un usuario", Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		// The toast's default view is treated as a LinearLayout so the app icon can be put
    		// before the message.
    		LinearLayout toastView = (LinearLayout) toast.getView();
    		ImageView imageCodeProject = new ImageView(contextAppp);
    		imageCodeProject.setImageResource(R.drawable.icon);
    		toastView.addView(imageCodeProject, 0);
    		toast.show();
    	}else {
    		readyListener.ready(usuario);
    		// dismiss the dialog
    		dismiss();
    	}
    		
        }
    }	
	
	
}
