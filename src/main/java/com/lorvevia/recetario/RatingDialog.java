/*
 * Lets the user pick a star rating. Each bar change stores the rating as a whole number and shows
 * a matching caption, and OK hands the stored value to the RatingListener before closing. Cancel
 * closes without calling the listener.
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

/** Dialog to enter a rating for a recipe */

public class RatingDialog extends Dialog implements
		RatingBar.OnRatingBarChangeListener {
	/**
	 * Receives whole stars. rating starts at the current rating passed in and follows the bar.
	 */
	public interface RatingListener {
		public void onRatingSelected(int rating);
	}
	
	private int rating;
	private RatingListener listener;
	Dialog dialog;
	
	public RatingDialog(Context context, int currentRating, RatingListener listener) {
		super(context);
		this.listener=listener;
		this.rating=currentRating;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog=this;
		setContentView(R.layout.dialogestrellas);
		ViewUtils.applyStyle(getContext(), getWindow().getDecorView());
		setTitle("¡Puntúa la receta!");
		RatingBar recipeRating;
		recipeRating = (RatingBar) findViewById(R.id.ratingbarrecetapuntuacion);
		// The listener is attached before setRating, so the starting rating also goes through
		// onRatingChanged and can set its caption.
		recipeRating.setOnRatingBarChangeListener(this);
		recipeRating.setRating(rating);
		Button okButton = (Button)findViewById(R.id.btn_ok_estrellas);
		okButton.setOnClickListener(new RatingOkListener());
		Button cancelButton = (Button)findViewById(R.id.btn_cancel_estrellas);
		cancelButton.setOnClickListener(new RatingCancelListener());		
	}
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The cast truncates toward zero, so a bar at 3.5 stores 3. A value of 0 matches none of
		// the captions below, so the text stays as it was.
		this.rating=(int)rating;
		Button okButton = (Button) findViewById(R.id.btn_ok_estrellas);
		TextView raitingText = (TextView) findViewById(R.id.textEstrella);
		if (this.rating == 1)
			raitingText.setText("No se puede ni hacer");
		else if (this.rating == 2)
			raitingText.setText("A falta de pan...");
		else if (this.rating == 3)
			raitingText.setText("Se puede comer");
		else if (this.rating == 4)
			raitingText.setText("Bastante buena");
		else if (this.rating == 5)
			raitingText.setText("Realmente exquisita");
		// OK is enabled on any change, whether it comes from the user or from setRating.
		okButton.setEnabled(true);

	}
	private class RatingCancelListener implements View.OnClickListener {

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
	private class RatingOkListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Passes the value stored by the last bar change, or the constructor's currentRating
			// if the bar never reported a change.
			listener.onRatingSelected(rating);
			dialog.dismiss();

		}
    }
}
