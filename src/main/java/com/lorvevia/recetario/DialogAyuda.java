/*
 * Shows a help dialog with fixed Spanish text spread over five text views and an OK button that
 * dismisses it. Before the button is wired, ponVerAyuda makes sure the shared AppConfig.dbHelper
 * exists with its database created and opened, then calls ponSiMuestroMensaje on it.
 */
package com.lorvevia.recetario;

import android.app.Dialog;
import android.content.Context;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvevia.utils.ViewUtils;

import java.io.IOException;

public class DialogAyuda extends Dialog {
	
	private Context contextAppp;


	public DialogAyuda(Context context) {
		super(context);
		contextAppp=context;
	}

	@Override
	public void onCreate( Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogayuda);
		// The style is applied to the decor view after setContentView, so it reaches the inflated
		// layout.
		ViewUtils.applyStyle(contextAppp, getWindow().getDecorView());
		
		setTitle("Recetario-Android");
		
		TextView textoAyuda = (TextView) findViewById(R.id.textAyuda);
		String text="En la versión 2.0, además del cambio de la presentación, se ha incluido una " +
					"importante mejora, la posibilidad de conectarte para descargarte nuevas recetas:" +
					"\nHay dos posibilidades de funcionamiento:";
		textoAyuda.setText(text);
		
		text="Introduciendo usuario, contraseña, podrás ver las recetas que el resto de usuarios ha querido compartir," +
				" con la posibilidad de descargarlas al recetario interno, con lo que añadirás las recetas " +
				"descargadas a las 2500 recetas que ya están preinstaladas.";
		TextView textoAyuda1 = (TextView) findViewById(R.id.textAyuda1);
		textoAyuda1.setText(text);
		
		text="Podrás ver las más de 2500 recetas preinstaladas, más todas aquellas que hayas ido " +
			 "descargando estando conectado y así poder consultar todas ellas sin necesidad de tener conexión a Internet.";
		TextView textoAyuda2 = (TextView) findViewById(R.id.textAyuda2);
		textoAyuda2.setText(text);
		
		text="Cada día aparecen recetas nuevas en el servidor, con lo que no dejes de conectarte de " +
				"vez en cuando para consultar si hay alguna que quieras tener en tu recetario.";
		
		TextView textoAyuda3 = (TextView) findViewById(R.id.textAyuda3);
		textoAyuda3.setText(text);
		
		text="Además de la mejora en la aplicación, se ha creado una página web en la que, con el mismo usuario y contraseña con el que te hayas registrado en la aplicación, podrás subir recetas más cómodamente que desde el Terminal, una vez subida, en cuanto hagas Login en la aplicación, podrás ver la receta en el Recetario. Para más información, últimas actualizaciones, un pequeño manual  y agregar tus recetas accede a ella.";
		TextView textoAyuda4 = (TextView) findViewById(R.id.textAyuda4);
		textoAyuda4.setText(text);
				
		// Runs during onCreate, so opening the help can create and open the database if nothing
		// else has done so yet.
		ponVerAyuda();
		

		Button buttonOK = (Button) findViewById(R.id.btn_ok_Ayuda);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
					// Any error from dismissing is only printed, so the click cannot crash the
					// dialog.
					dismiss();
				} catch (Throwable e) {
					e.printStackTrace();
				}     
                
            }
        });	
	}
	
	/***
	 * Inicializa la base de datos si hace falta y llama a ponSiMuestroMensaje
	 */
	public void ponVerAyuda(){

		// Setup runs only while the shared helper is null; once it is set, later calls go straight
		// to ponSiMuestroMensaje.
		if (AppConfig.dbHelper==null) {
			
			AppConfig.initDbHelper(contextAppp);
	    	try {
	 			 
	    		// The database is created before it is opened; an IOException while creating
	    		// becomes an Error, and an SQLException while opening is rethrown unchanged.
	    		AppConfig.dbHelper.createDataBase();
	 
	 	} 	catch (IOException ioe) {
	 	 
	 		throw new Error("Unable to create database");
	 	}
	 
	 	try {
	 		  
			AppConfig.dbHelper.openDatabase();
	 
	 	}catch(SQLException sqle){
	 		throw sqle;
	 	}
		}
		
		
		
		AppConfig.dbHelper.ponSiMuestroMensaje();
		
}

}
