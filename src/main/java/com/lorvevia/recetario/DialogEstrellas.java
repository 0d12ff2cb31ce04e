/*
 * Lets the user rate a recipe with a RatingBar that starts at the rating passed in. Each rating
 * change is cut to whole stars in pasoEstrellas and shown as a text label. OK sends that value to
 * the ReadyListenerEstrellas and dismisses; Cancel only dismisses.
 */
package com.lorvevia.recetario;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorvevia.utils.ViewUtils;

public class DialogEstrellas extends Dialog implements RatingBar.OnRatingBarChangeListener {
	//Parte para que los setListener funcionen 
	// the callback received when the user "sets" the Dialog in the button
    public interface ReadyListenerEstrellas {
    	void ready(int estrellas);
	}
    
    Dialog appGlobal;
    
    Context contextAppp;
    
    private ReadyListenerEstrellas readyListener;
   
    /**
     * Last whole-star rating seen by onRatingChanged; OK sends it, and it stays 0 until a change
     * is reported.
     */
    private int pasoEstrellas;
    private int entraEstrellas;
    
    public DialogEstrellas(Context context, int estrellas, ReadyListenerEstrellas readyListener) {
         super(context);
         this.readyListener = readyListener;
         entraEstrellas=estrellas;
    }
    
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appGlobal=this;
		
		setContentView(R.layout.dialogestrellas);
		ViewUtils.applyStyle(getContext(), getWindow().getDecorView());
		
		setTitle("¡Puntúa la receta!");
		
		RatingBar mRatingBar = (RatingBar) findViewById(R.id.ratingbarrecetapuntuacion);
		
		mRatingBar.setOnRatingBarChangeListener(this);
		// The rating passed in starts the bar, and the bar reports it as any change.
		mRatingBar.setRating(entraEstrellas);
		
        Button buttonOK = (Button) findViewById(R.id.btn_ok_estrellas);
        buttonOK.setOnClickListener(new OKListener());

        Button buttonCancel = (Button) findViewById(R.id.btn_cancel_estrellas);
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

    /**
     * OK sends pasoEstrellas before dismissing; nothing is sent on Cancel.
     */
    private class OKListener implements View.OnClickListener {
        public void onClick(View v) {
        	
    		readyListener.ready(pasoEstrellas);
    		// dismiss the dialog
    		dismiss();
        }
    }


	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The float rating is truncated, so 3.5 becomes 3 and shows "Se puede comer"; 0 matches no
		// label and leaves the previous text.
		pasoEstrellas=(int)rating;
		Button buttonOK = (Button) findViewById(R.id.btn_ok_estrellas);
		TextView textPuntuacion = (TextView) findViewById(R.id.textEstrella);		
		if (pasoEstrellas==1) 
			textPuntuacion.setText("No se puede ni hacer");
		else if (pasoEstrellas==2)
			textPuntuacion.setText("A falta de pan...");
		else if (pasoEstrellas==3)
			textPuntuacion.setText("Se puede comer");
		else if (pasoEstrellas==4)
			textPuntuacion.setText("Bastante buena");
		else if (pasoEstrellas==5)
			textPuntuacion.setText("Realmente exquisita");
		// Each reported change enables OK.
		buttonOK.setEnabled(true);
			
	}
	
	
}
