/*
 * Horizontal bar inflated from the navigation layout, whose six buttons each store a fixed option
 * code and pass it to the listener set through setClickToolBarListener. Clicks made before a
 * listener is set are still recorded and can be read back with getOpcion. showOnlyBdTotal hides
 * the upload and new-recipe buttons and shows the recetario one.
 */
package com.lorvevia.recetario;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Toolbar extends LinearLayout {
	private OnToolbarListener listener;
	/**
	 * Holds the code of the last click, or "" before any click.
	 */
	private String option="";

	/**
	 * Receives one of MIAS, SUBIR, FAVORITAS, RECETARIO, BUSCAR or NUEVA.
	 */
	public interface OnToolbarListener {
		 public void onOptionSelected(String option);
	}

    public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root adds the layout's buttons as children, so it must come
        // before the findViewById lookups below.
        layoutInflater.inflate(R.layout.navigation, this);
        TextView subir= ((TextView)findViewById(R.id.botonSubirRecetas));
        TextView botonRecetario= ((TextView)findViewById(R.id.botonbdTotal));
        TextView favoritas= ((TextView)findViewById(R.id.botonFav));
        TextView buscar= ((TextView)findViewById(R.id.botonBuscarRecetas));
        TextView nueva= ((TextView)findViewById(R.id.botonNuevaReceta));

        TextView mias = (TextView) findViewById(R.id.misReceta);
        mias.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="MIAS";
			       if (listener != null) {
			        	listener.onOptionSelected(option);
			        }   
			}
			});

        subir.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="SUBIR";
			       if (listener != null) {
			        	listener.onOptionSelected(option);
			        }   
			}
			});
        favoritas.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="FAVORITAS";
			       if (listener != null) {
			        	listener.onOptionSelected(option);
			        }   
			}
			});
        botonRecetario.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="RECETARIO";
			       if (listener != null) {
			        	listener.onOptionSelected(option);
			        }   
			}
			});  
        buscar.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="BUSCAR";
			       if (listener != null) {
			        	listener.onOptionSelected(option);
			        }   
			}
			});
        nueva.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="NUEVA";
			       if (listener != null) {
			        	listener.onOptionSelected(option);
			        }   
			}
			});
        

    }

	/**
	 * The favorites, search and "mine" buttons are left as they are.
	 */
	public void showOnlyBdTotal() {
		((TextView) findViewById(R.id.botonSubirRecetas)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.botonbdTotal)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.botonNuevaReceta)).setVisibility(View.GONE);

	}

	public String getOpcion(){
		return this.option;
	}

	/**
	 * Replaces any previous listener. Null turns notification off, while clicks still update the
	 * stored code.
	 */
	public void setClickToolBarListener(OnToolbarListener listener) {
	    this.listener = listener;
	  }	
}
