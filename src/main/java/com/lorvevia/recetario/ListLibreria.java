/*
 * Shows a grid of ten fixed library groups and, on a tap, opens either a recipe list or a cuisine
 * group screen, forwarding offline mode, the user id and the ad type as intent extras. The options
 * menu can search, create a recipe, or send the user's own recipes to a SOAP service after a
 * consent dialog. The upload runs on a background thread that fills the shared fields
 * uploadedCount and uploadFailed, then posts message 0. The main-thread handler reads those fields
 * to hide the progress bar and pick a toast. onCreate must call loadGroupData before it builds the
 * adapter and calls loadGroupItems, because both read the group lists.
 */
package com.lorvevia.recetario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.lorvevia.recetario.beans.Category;
import com.lorvevia.utils.AdsHelper;
import com.lorvevia.utils.ViewUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.Transport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ListLibreria extends AppCompatActivity {

	AdView adView;
	private RecipeGridAdapter adapter;
	SearchDialog searchDialog;
	/**
	 * Filled in the same order as groupIcons, entry for entry, by loadGroupData; loadGroupItems
	 * gives each Category its index in this list as its position.
	 */
	private ArrayList<String> groupNames;//Nombres de los grupos
	private ArrayList<Integer> groupIcons;//Imagenes de los grupos

	Menu optionsMenu;

	private String soapUrl;

	/**
	 * Non-null from the moment startUpload builds the runnable until the handler receives message
	 * 0; startUpload returns early while it is set.
	 */
	private Runnable uploadTask;

	boolean onlineMode;
	String cuisineType;
	/**
	 * Written by the upload thread and read by the handler only after message 0, which is posted
	 * once the upload loop has ended.
	 */
	int uploadedCount = 0;
	boolean uploadFailed = false;
	/**
	 * Comes from the "idUsuario" extra; the upload menu item is shown only when it is above zero,
	 * and every upload request carries it.
	 */
	int userId = 0;
	androidx.appcompat.widget.Toolbar toolbar;
	/**
	 * onCreate replaces this default with the "strPubli" extra, and every screen launched from
	 * here receives that value.
	 */
	String adType = "ADMOB";

    /**
     * The handler is built while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views. A positive count wins over uploadFailed: if 3 recipes were
     * accepted and a later one failed all five tries, the success text reports 3.
     */
    private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg){
			if(msg.what==0){
				
				hideProgress();
				uploadTask = null;
		    	if(uploadedCount>0){
		    		showToast(ListLibreria.this,"Se han subido "+uploadedCount+" al servidor. La recetas se han subido correctamente, una vez comprobado que las recetas sean correctas y/o las fuente/enlaces/urls hagan referencia a la fuentes/enlaces/urls respectivas, serán publicada en el servidor. Gracias por el aporte!");
		    	} else if(uploadFailed){
		    		showToast(ListLibreria.this,"Error de conexión, inténtalo más tarde.");
		    	} else{
		    		showToast(ListLibreria.this,"Na hay recetas que subir al servidor");
		    		
		    	}
			}
		}
	};
    
	/**
	 * Inflates the toastvw layout, sets the message, applies the app style to it and shows it as a
	 * long toast centred vertically.
	 */
	private void showToast(Context applicationContext, String message) {

		LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toastvw,  (ViewGroup )findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        ViewUtils.applyStyle(this, layout);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
		
	}

	/**
	 * Two kinds of target: personal lists open ListRecetas with a "favoritos" code (1 Favoritas, 5
	 * Mis descargas, 2 Mis recetas, 0 with "filtro" 8 for Mis imágenes). Cuisine groups open
	 * Listgrupo with an "idtipococina" from 1 to 6 and a "tipococina" text.
	 */
	public void openGroup(String groupName){
		// Matched against the literal names added in loadGroupData, so a rename must be made in
		// both places; a name that matches no branch starts nothing.
		if(groupName.equals("Mis imágenes")){
			
			Intent irAreceta = new Intent();
			irAreceta.putExtra("modoonline", false);
            irAreceta.putExtra("favoritos",0);
            irAreceta.putExtra("filtro",8);
        	irAreceta.putExtra("idUsuario", userId);
        	irAreceta.putExtra("strPubli", adType);
            irAreceta.setClass(this, ListRecetas.class);
                
            this.startActivity(irAreceta);
		} else if(groupName.equals("Favoritas")){
			
			Intent irAreceta = new Intent();
			irAreceta.putExtra("modoonline", false);
            irAreceta.putExtra("favoritos",1);
            irAreceta.putExtra("filtro",0);
        	irAreceta.putExtra("idUsuario", userId);
        	irAreceta.putExtra("strPubli", adType);
            irAreceta.setClass(this, ListRecetas.class);
                
            this.startActivity(irAreceta);
		} else if(groupName.equals("Mis descargas")){
			
			Intent irAreceta = new Intent();
			irAreceta.putExtra("modoonline", false);
            irAreceta.putExtra("favoritos",5);
            irAreceta.putExtra("filtro",0);
        	irAreceta.putExtra("idUsuario", userId);
        	irAreceta.putExtra("strPubli", adType);
            irAreceta.setClass(this, ListRecetas.class);
            this.startActivity(irAreceta);
		} else if(groupName.equals("Tradicional")){
			
			// Cuisine ids as sent: Microondas 1, the third group 2, Tradicional 3, Olla rápida 4,
			// Robots 5, Otros/Bebidas 6.
			Intent irAreceta = new Intent();
    		irAreceta.setClass(this, Listgrupo.class);
        	irAreceta.putExtra("modoonline", false);
        	irAreceta.putExtra("idUsuario", userId);
        	irAreceta.putExtra("idtipococina", 3);
        	irAreceta.putExtra("strPubli", adType);
        	irAreceta.putExtra("tipococina", "Tradicional");
    		this.startActivity(irAreceta);	
		} else if(groupName.equals("Otros/Bebidas")){
			
			Intent irAreceta = new Intent();
    		irAreceta.setClass(this, Listgrupo.class);
        	irAreceta.putExtra("modoonline", false);
        	irAreceta.putExtra("idUsuario", userId);
        	irAreceta.putExtra("strPubli", adType);
        	irAreceta.putExtra("idtipococina", 6);
        	irAreceta.putExtra("tipococina", "Otras/Bebidas");
    		this.startActivity(irAreceta);
		} else if(groupName.equals("Microondas")){
			
			Intent irAreceta = new Intent();
    		irAreceta.setClass(this, Listgrupo.class);
        	irAreceta.putExtra("modoonline", false);
        	irAreceta.putExtra("strPubli", adType);
        	irAreceta.putExtra("idUsuario", userId);
        	irAreceta.putExtra("idtipococina", 1);
        	irAreceta.putExtra("tipococina", "Microondas");
    		this.startActivity(irAreceta);	
		} else if(groupName.equals("Thermomix")){
			
			Intent irAreceta = new Intent();
    		irAreceta.setClass(this, Listgrupo.class);
        	irAreceta.putExtra("modoonline", false);
        	irAreceta.putExtra("strPubli", adType);
        	irAreceta.putExtra("idUsuario", userId);
        	irAreceta.putExtra("idtipococina", 2);
        	irAreceta.putExtra("tipococina", "Thermomix");
    		this.startActivity(irAreceta);	
		} else if(groupName.equals("Olla rápida")){
			
			Intent irAreceta = new Intent();
    		irAreceta.setClass(this, Listgrupo.class);
        	irAreceta.putExtra("modoonline", false);
        	irAreceta.putExtra("strPubli", adType);
        	irAreceta.putExtra("idUsuario", userId);
        	irAreceta.putExtra("idtipococina", 4);
        	irAreceta.putExtra("tipococina", "Olla Rápida");
    		this.startActivity(irAreceta);	
		} else if(groupName.equals("Robots")){
			
			Intent irAreceta = new Intent();
    		irAreceta.setClass(this, Listgrupo.class);
        	irAreceta.putExtra("modoonline", false);
        	irAreceta.putExtra("strPubli", adType);
        	irAreceta.putExtra("idUsuario", userId);
        	irAreceta.putExtra("idtipococina", 5);
        	irAreceta.putExtra("tipococina", "Robots de cocina");
    		this.startActivity(irAreceta);	
		} else if(groupName.equals("Mis recetas")){
			Intent irAreceta = new Intent();
			irAreceta.putExtra("modoonline", false);
            irAreceta.putExtra("favoritos",2);
            irAreceta.putExtra("filtro",0);
        	irAreceta.putExtra("idUsuario", userId);
        	irAreceta.putExtra("strPubli", adType);
            irAreceta.setClass(this, ListRecetas.class);
            this.startActivity(irAreceta);
		}
	}

	/**
	 * Needs groupNames from loadGroupData and a constructed adapter, or it throws
	 * NullPointerException. Every group gets a count of -1, and positions run 0 to 9 in list
	 * order.
	 */
	public void loadGroupItems() {
		Category category;
		Iterator<String> it = groupNames.iterator(); 
		int position = 0;
		
		while (it.hasNext()) {
			category = new Category();
			String name = it.next();
			
			category.setPosition(position);
			category.setCount(-1);
			category.setName(name);
			adapter.addItem(category);	
			position++;
		}
	}
	
	protected void hideProgress() {
		findViewById(R.id.progresscabecera).setVisibility(View.GONE);

	}

	/**
	 * Builds ten names and ten icons; the icon at index i belongs to the name at index i, so both
	 * lists must change together.
	 */
	public void loadGroupData(){
		groupNames = new ArrayList<String>();
    	
		groupNames.add("Tradicional");
		groupNames.add("Microondas");
		groupNames.add("Thermomix");
		groupNames.add("Olla rápida");
		groupNames.add("Robots");
		groupNames.add("Otros/Bebidas");
		groupNames.add("Favoritas");
		groupNames.add("Mis descargas");
		groupNames.add("Mis recetas");
		groupNames.add("Mis imágenes");

		groupIcons = new ArrayList<Integer>();
		groupIcons.add(R.drawable.cocinatradicio);
		groupIcons.add(R.drawable.microondes);
		groupIcons.add(R.drawable.thermomix);
		groupIcons.add(R.drawable.olla_presion);
		groupIcons.add(R.drawable.robot);
		groupIcons.add(R.drawable.otros_bebidas);
		groupIcons.add(R.drawable.estrella);
		groupIcons.add(R.drawable.ultimas);
		groupIcons.add(R.drawable.pescaito);
		groupIcons.add(R.drawable.polaroid);
	}
	
	protected void showProgress() {
		findViewById(R.id.progresscabecera).setVisibility(View.VISIBLE);

	}
	/**
	 * Sends one recipe as a setReceta call and returns 1 only when the reply has tokenOK equal to
	 * 1 and an idElemento above zero. For example, tokenOK 1 with idElemento 57 gives 1, and
	 * tokenOK 0 gives 0. The method runs on the upload thread and does blocking network I/O.
	 */
	public short uploadRecipe(String titulo,String ingredientes, String preparacion, String imagenURL, int idRecetaServidor, String notas, int idReceta, int idGrupo, int idTipo){
		
		short uploaded = 0;
		int recibido = 0;
		int tokenOK = 0;
		
		final String NAMESPACE = "urn:setReceta";
    	final String METHOD_NAME = "setReceta";
    	
    	// With the namespace above this gives the action "urn:setReceta#int".
    	final String SOAP_ACTION = NAMESPACE+"#int";

    	String dirSoapStr = this.soapUrl; 
           
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

    	 request.addProperty("titulo", titulo);
    	 request.addProperty("ingredientes", ingredientes);
    	 request.addProperty("preparacion", preparacion);
    	 
    	 request.addProperty("idGrupo", idGrupo);
         request.addProperty("idTipo", idTipo);
    	 
    	 // A missing image becomes an empty string, so the request never carries a null imagenURL.
    	 if(imagenURL==null)
    		 imagenURL = "";
    	 
    	 // local file paths are not sent to the server
    	 if(imagenURL!="" && imagenURL.startsWith("/"))
    		 imagenURL = "";
    	 
    	 request.addProperty("imagenURL", imagenURL);
    	 
    	 request.addProperty("idUsuario", this.userId);
    	 request.addProperty("idRecetaLocal", idReceta);
    	 
    	 // Same as for the image: null notes are sent as an empty string.
    	 if(notas==null)
    		 notas = "";
    	 
         request.addProperty("notas", notas);
         
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
         // Without a stored token the literal "TOKENMAL" is sent, and a reply that rejects the
         // token yields 0.
         String tokenUsuario = prefs.getString("tokenUsuario","TOKENMAL");
         
         request.addProperty("token", tokenUsuario);

         // SOAP 1.1; the same envelope and transport are reused for every attempt.
         SoapEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
         envelope.setOutputSoapObject(request);
         Transport transport = new HttpTransportSE(dirSoapStr);
    	 
         // At most five attempts. The loop stops at the first reply it can parse, so a reply
         // rejecting the token is not retried; only thrown exceptions lead to another try.
         for (int tries = 0; tries < 5; tries++) {
         
         try {
        	 transport.call(SOAP_ACTION, envelope);
			
        	 // Any network error, a non-struct reply, a missing property or a non-numeric value
        	 // throws here and counts as a failed attempt.
        	 SoapObject response = (SoapObject)
        			 ((SoapObject)envelope.bodyIn).getProperty(0);

        	 tokenOK = Integer.parseInt(response.getProperty("tokenOK")
     				.toString());
        	 recibido = Integer.parseInt(response.getProperty("idElemento")
     				.toString());
        	 break;
        	 
         } catch(Exception e) {
        	 // After the fifth failure the handler reports a connection error, not an empty upload.
        	 if (tries == 4)
        		 uploadFailed = true;
        	 continue;
         }
         }
		
    	if(recibido>0 && tokenOK == 1)
    		uploaded = 1;
    	
		return uploaded;
	}
	/**
	 * Reads the user's recipes from the local database, uploads them one at a time and marks each
	 * accepted one with moveRecipeToOther before it sends the next. The database setup and query
	 * exceptions are not caught here, so they reach the upload thread.
	 */
	public void uploadLibraryRecipes() {
		// Lazy database setup: create, then open. An IOException from creation is rethrown as an
		// Error.
		if (AppConfig.dbHelper == null)
		{
			AppConfig.initDbHelper(this);
			
			try {
				AppConfig.dbHelper.createDataBase();
			} catch(IOException ioe) {
				throw new Error("Unable to create database");
			}
		
			try {
				AppConfig.dbHelper.openDatabase();
			} catch(SQLException sqle) {
				throw sqle;
			}
		}

		// The argument is passed as a short with value 1 to select the rows to upload.
		Cursor recetaCursor = AppConfig.dbHelper.queryMisRecetas((short)1);
        
		// Reset before the loop, so the toast reports only this run. This method runs on the
		// background thread started by startUpload.
		uploadedCount = 0;
		uploadFailed = false;
        String imagenURL,titulo,ingredientes,preparacion,notas;
        
        int idRecetaServidor,idTipo,idGrupo,idReceta;
        
        // Cursor columns are read by position, so the query behind queryMisRecetas must keep this
        // order: title, ingredients, preparation, image, server id, notes, local id, group, type.
        if (recetaCursor.moveToFirst()) {
            do {
        		titulo = recetaCursor.getString(0);
        		ingredientes = recetaCursor.getString(1);
        		preparacion = recetaCursor.getString(2);
        		imagenURL = recetaCursor.getString(3);
        		idRecetaServidor = recetaCursor.getInt(4);
        		
        		notas = recetaCursor.getString(5);
        		
        		idReceta = recetaCursor.getInt(6);
        		idGrupo = recetaCursor.getInt(7);
        		idTipo = recetaCursor.getInt(8);
        		
        		short uploaded = this.uploadRecipe(titulo,ingredientes, preparacion, imagenURL, idRecetaServidor, notas, idReceta, idGrupo, idTipo);
        		// uploadRecipe returns only 0 or 1, so the sum is the number of accepted recipes;
        		// 4 rows with 3 accepted leave 3.
        		uploadedCount += uploaded;
        		
        		if(uploaded == 1){
        			// This repeats the lazy database setup before marking, in case AppConfig.dbHelper
        			// is still null at this point.
        			if (AppConfig.dbHelper == null)
        			{
        				AppConfig.initDbHelper(this);
        				
        				try {
        					AppConfig.dbHelper.createDataBase();
        				} catch(IOException ioe) {
        					throw new Error("Unable to create database");
        				}
            		
        				try {
        					AppConfig.dbHelper.openDatabase();
        				} catch(SQLException sqle) {
        					throw sqle;
        				}
        			}
        			// Column 6 is the local recipe id, the same value that was sent as
        			// idRecetaLocal.
        			AppConfig.dbHelper.moveRecipeToOther(recetaCursor.getInt(6));
        		}
        		
            } while (recetaCursor.moveToNext());
        }
        recetaCursor.close();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The launching intent must carry extras: if getExtras returns null, the first
	 * extras.getBoolean throws NullPointerException. The SOAP endpoint is read from the "dir_soap"
	 * preference and falls back to a built-in address.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		soapUrl = prefs.getString("dir_soap","https://ws.cookbook.example/token-secure-ws-fcm.php");
		setContentView(R.layout.listaopcionlibreria);
		
		ViewUtils.applyStyle(this, getWindow().getDecorView());
		
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
		onlineMode = extras.getBoolean("modoonline");
		userId = extras.getInt("idUsuario");
		adType = extras.getString("strPubli");
		
		loadGroupData();
		
		// The adapter receives the icon list now and gets the Category items afterwards from
		// loadGroupItems; the order of these three steps matters.
		adapter = new  RecipeGridAdapter(this, groupIcons);
		adapter.refresh();
			
		loadGroupItems();
		
		cuisineType = extras.getString("tipococina");
		
		toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.app_bar);  

		// The toolbar title is the "tipococina" extra; the subtitle is added only when
		// "modoonline" is false.
		toolbar.setTitle(cuisineType);
		
		if(!this.onlineMode)
			toolbar.setSubtitle("Recetas descargadas");
		
		setSupportActionBar(toolbar);
		
		// The up arrow's item matches none of the menu ids, so onOptionsItemSelected handles it in
		// its final branch, which finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The returned AdView is kept so that onPause, onResume and onDestroy can pass the
		// lifecycle on to it; each of those checks it for null.
		adView = AdsHelper.loadBanner(this,(ViewGroup) findViewById(R.id.lyPubliListaRecetas),"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",true);
		
		GridView gridView = (GridView)findViewById(R.id.gridViewGrupo);
		gridView.setAdapter(adapter);
		
		// The tapped position selects a Category from the adapter, and its name is routed through
		// openGroup.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Category category = (Category) adapter.getItem(position);
                
            	openGroup(category.getName());
            }
        });

		
		SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The help dialog shows on every onCreate while "ayuda1" is true; only the positive button
		// clears it, and "Leer más tarde" leaves it set.
		if(appPrefs.getBoolean("ayuda1", true)){
			AlertDialog ad = new AlertDialog.Builder(this).setIcon(R.drawable.ic_coment_ico)
			.setTitle("Sección Librería")
			.setMessage("En esta sección encontrarás las recetas preinstaladas y las descargas que realices, todas ellas podrás consultarlas sin necesidad de conexión a internet.\r\n"+
					"Desde aquí también podrás crear recetas que se guardarán en la librería y podrás subirlas para que el resto de usuarios puedan verla.")
					.setPositiveButton("Entendido!!", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SharedPreferences appPrefs = 
								PreferenceManager.getDefaultSharedPreferences(ListLibreria.this);
							
							SharedPreferences.Editor editor = appPrefs.edit();
		    				editor.putBoolean("ayuda1", false);
		    				// commit writes synchronously, so the flag is stored before the dialog
		    				// closes.
		    				editor.commit();
						}
					})
					.setNegativeButton("Leer más tarde", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					
					}
					}).show();
		}
	}
	
	/**
	 * The upload item is hidden for userId 0 or below, so anonymous users cannot reach startUpload
	 * from the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_recetario_offline, menu);     
		this.optionsMenu = menu;
		
		MenuItem it = menu.findItem(R.id.menu_up);
		
		if(this.userId>0)
			it.setVisible(true);
		else
			it.setVisible(false);
		
		return true;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
	
	/**
	 * Search, add and upload are handled by id; any other item, including the toolbar's up arrow,
	 * finishes the activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		
		if(item != null) {
			if(menuId == R.id.menu_search) {
				// Search results are delivered to SearchResultHandler, which opens ListRecetas.
				searchDialog = new SearchDialog(this, false, new SearchResultHandler());
				
				searchDialog.show();
			}  else if(menuId == R.id.menu_add) {
				// NuevaReceta is opened in create mode ("editar" false) for the current user.
				Intent i = new Intent();
				i.putExtra("editar", false);
				i.putExtra("modoonline", false);
				i.putExtra("idUsuario", userId);
				i.setClass(this,NuevaReceta.class);
		  
				this.startActivity(i);
			}  else if(menuId == R.id.menu_up) {
				
				// The upload starts only after the user accepts this authorship statement;
				// cancelling does nothing.
				AlertDialog ad = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Proponer recetas")
						.setMessage("Certifico ser el autor de la recetas presentadas o que la fuente/enlace/url de la recetas se corresponden con la fuente/enlace/url del sitio propietario." +
						"Las recetas y las fotos seleccionadas se incluyen en el la aplicación Recetario para Android para su uso por los visitantes de  la aplicación. Las recetas serán siempre usadas mencionando el nombre del autor. El uso de estas recetas y fotos no puede ser considerado para el pago de los derechos de autor o cualquier otro tipo de compensación.")
						.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								startUpload();
							}
						})
						.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							/* User clicked Cancel */
						
						}
						}).show();
			} else {
				
				finish();
			}
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Called on every resume, including the first one after onCreate.
		Alerts.showToast(this, "ListaLibreria");
		if (adView != null) {
			adView.resume();
		}
	}
	
	/**
	 * Forwards the name, ingredient text and category chosen in the search dialog to ListRecetas,
	 * with "favoritos" and "filtro" both 0.
	 */
	private class SearchResultHandler implements SearchDialog.SearchListener {
		@Override
		public void onSearch(String recipeName, String ingredients, int categoryId) {
			Intent intent = new Intent();
			 intent.putExtra("modoonline", false);
			 intent.putExtra("filtroreceta", recipeName);
			 intent.putExtra("filtroingrediente", ingredients);
			 intent.putExtra("favoritos",0);
			 intent.putExtra("filtro",0);
			 intent.putExtra("idgrupo",categoryId);
        	 intent.putExtra("idUsuario", userId);
        	 intent.putExtra("strPubli", adType);
			 intent.setClass(ListLibreria.this, ListRecetas.class);
			 startActivity(intent);
		}

	} 
	
	// Uploads the local recipes in a background thread
	private void startUpload() {
		// The progress bar is shown here and hidden by the handler's message 0 once the upload
		// loop has finished.
		// One upload at a time: a second one would send the same unmarked recipes again.
		if (uploadTask != null)
			return;
		// Message 0 is posted only after uploadLibraryRecipes returns, so the handler reads the
		// final values of the counters.
		uploadTask = new Runnable() {
	            public void run() {
	                uploadLibraryRecipes();
	                handler.sendEmptyMessage(0);
	            }
	     };
	        
	        Thread thread = new Thread(null, uploadTask, "MagentoBackground");
	        thread.start();

		// The handler runs its messages on this same main thread, so message 0 cannot be handled
		// before this call, and the progress bar is shown before it is hidden.
		showProgress();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
