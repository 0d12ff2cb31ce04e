/*
 * Horizontal menu inflated from navcategorias, whose buttons each store a fixed option code and
 * pass it to the OnCategoryListener. Two groups of six category buttons send the same codes
 * (TRADICIONAL, MICRO, THERMO, OLLA, MYCOOK and OTRAS), so a receiver cannot tell which group was
 * pressed. The remaining buttons send list, photo and menu codes. setModoComunitario shows one of
 * two tables, tableComunitario or tableInterno, and hides the other. Unlike Toolbar, this class
 * calls the listener without a null check, so setClickToolBarCategoriasListener must be called
 * before any button is clicked, or the click throws NullPointerException.
 */
package com.lorvevia.recetario;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class ToolbarCategorias extends LinearLayout {
	private OnCategoryListener listener;
	/**
	 * Holds the last code sent, or "" before the first click.
	 */
	private String option="";
	
	/**
	 * Receives the code of the clicked button. The same code can come from two different buttons.
	 */
	public interface OnCategoryListener {
		 public void onCategorySelected(String option);
	}

    public ToolbarCategorias(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root makes the buttons children, so every findViewById below
        // depends on it. An id absent from the layout gives null, and the setOnClickListener call
        // on it throws.
        layoutInflater.inflate(R.layout.navcategorias, this);
        TextView botonTradicional= ((TextView)findViewById(R.id.botonTradicional));
        TextView botonMicro= ((TextView)findViewById(R.id.botonMicro));
        TextView botonThermo= ((TextView)findViewById(R.id.botonThermo));
        TextView botonOlla= ((TextView)findViewById(R.id.botonOlla));
        TextView botonMycook= ((TextView)findViewById(R.id.botonMycook));
        TextView botonOtros= ((TextView)findViewById(R.id.botonOtros));
        
        TextView botonTradicionalComun= ((TextView)findViewById(R.id.botonTradicionalComun));
        TextView botonMicroComun= ((TextView)findViewById(R.id.botonMicroComun));
        TextView botonThermoComun= ((TextView)findViewById(R.id.botonThermoComun));
        TextView botonOllaComun= ((TextView)findViewById(R.id.botonOllaComun));
        TextView botonMycookComun= ((TextView)findViewById(R.id.botonMycookComun));
        TextView botonOtrosComun= ((TextView)findViewById(R.id.botonOtrosComun));
        
        TextView botonAyuda= ((TextView)findViewById(R.id.botonAyuda));
        TextView botonAcercaDe= ((TextView)findViewById(R.id.botonAcercaDe));
        TextView botonExportar= ((TextView)findViewById(R.id.botonExportar));
        TextView botonUltimas= ((TextView)findViewById(R.id.botonUltimas));
        TextView botonMasVisitas= ((TextView)findViewById(R.id.botonMasVisitas));
        TextView botonMasDescargas= ((TextView)findViewById(R.id.botonMasDescargas));
        TextView botonPuntuadas= ((TextView)findViewById(R.id.botonPuntuadas));
        TextView botonComentadas= ((TextView)findViewById(R.id.botonComentadas));
        TextView botonMasPreparadas= ((TextView)findViewById(R.id.botonMasPreparadas));
        TextView botonFotosCom= ((TextView)findViewById(R.id.botonFotosCom));
        TextView botonFotosInt= ((TextView)findViewById(R.id.botonFotosInt));
        
        // The two photo buttons differ only in their code: VERFOTOS and VERFOTOSOFLINE.
        botonFotosCom.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="VERFOTOS";
			        	listener.onCategorySelected(option);
			}
			});

        botonFotosInt.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="VERFOTOSOFLINE";
			        	listener.onCategorySelected(option);
			}
			});

        // Ranking and filter codes are sent exactly as spelled: MASCOMENTADAS, MASPREPARADAS,
        // MEJORVALORADAS, FILTROVISITA, FILTROSDESCARGA and ULTIMAS. The two filter codes differ
        // in form, and only the second begins with "FILTROS".
        botonComentadas.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="MASCOMENTADAS";
			        	listener.onCategorySelected(option);
			}
			});
        
        botonMasPreparadas.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="MASPREPARADAS";
			        listener.onCategorySelected(option);
			}
			});

        botonPuntuadas.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="MEJORVALORADAS";
			        listener.onCategorySelected(option);
			}
			});
        
        botonMasVisitas.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="FILTROVISITA";
			        listener.onCategorySelected(option);
			}
			});
        
        
        botonMasDescargas.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="FILTROSDESCARGA";
			        listener.onCategorySelected(option);
			}
			});
        
        botonUltimas.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="ULTIMAS";
			        listener.onCategorySelected(option);
			}
			});
        
        
        
        // First group of category buttons. Each handler here has a twin in the second group that
        // sends the same code.
        botonTradicional.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="TRADICIONAL";
			        listener.onCategorySelected(option);
			}
			});
        botonMicro.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="MICRO";
			        listener.onCategorySelected(option);
			}
			});
        
        botonThermo.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="THERMO";
			        listener.onCategorySelected(option);
			}
			});
        
        botonOlla.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="OLLA";
			        listener.onCategorySelected(option);
			}
			});
        
        botonMycook.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="MYCOOK";
			        listener.onCategorySelected(option);
			}
			});
        
        // The button named Otros sends OTRAS, not a code built from its name.
        botonOtros.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="OTRAS";
			        listener.onCategorySelected(option);
			}
			});
        
        
        
        // The second group repeats the first group's codes one for one, so a change to a code must
        // be made in both places.
        botonTradicionalComun.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="TRADICIONAL";
			        listener.onCategorySelected(option);
			}
			});
        botonMicroComun.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="MICRO";
			        listener.onCategorySelected(option);
			}
			});
        
        botonThermoComun.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="THERMO";
			        listener.onCategorySelected(option);
			}
			});
        
        botonOllaComun.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="OLLA";
			        listener.onCategorySelected(option);
			}
			});
        
        botonMycookComun.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="MYCOOK";
			        listener.onCategorySelected(option);
			}
			});
        
        botonOtrosComun.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="OTRAS";
			        listener.onCategorySelected(option);
			}
			});
        
        
        // The help, about and export buttons send AYUDA, ACERCA and EXPORT.
        botonAyuda.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="AYUDA";
			        listener.onCategorySelected(option);
			}
			});
        
        botonAcercaDe.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="ACERCA";
			        listener.onCategorySelected(option);
			}
			});
        
        botonExportar.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				option="EXPORT";
			        listener.onCategorySelected(option);
			}
			});
        

    }	
    
    /**
     * Returns the code of the most recent click.
     */
    public String getOpcion(){
    	return this.option;
    }
    
    /**
     * Replaces any previous listener. Passing null makes every later click throw.
     */
    public void setClickToolBarCategoriasListener(OnCategoryListener listener) {
	    this.listener = listener;
	  }  
    
    /**
     * Only visibility changes here. Which table shows before the first call is set by the layout.
     */
    public void setModoComunitario(boolean comunitario) {
    	if (comunitario) {
    		((TableLayout)findViewById(R.id.tableComunitario)).setVisibility(View.VISIBLE);
    		((TableLayout)findViewById(R.id.tableInterno)).setVisibility(View.GONE);    		
    	} else {
    		((TableLayout)findViewById(R.id.tableComunitario)).setVisibility(View.GONE);
    		((TableLayout)findViewById(R.id.tableInterno)).setVisibility(View.VISIBLE);
    	}
    }
}
