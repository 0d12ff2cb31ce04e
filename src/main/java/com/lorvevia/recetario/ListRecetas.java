/*
 * Shows a scrollable list of recipes, shared images or users, filled from the local SQLite
 * database when offline or from a SOAP web service when online, as chosen by the launching
 * intent's extras. onCreate reads the extras, builds the title and the RecyclerView, then starts
 * LoadRecipesTask. On a background thread that task calls loadLocalRecipes or loadOnlineRecipes,
 * which fill the shared `recipes` field; on the UI thread it appends that batch to the adapter's
 * own list. Paging uses a trailing marker item: id -2 releases local rows held in cachedRecipes,
 * and id -1 fetches the next online page using lastTitle, lastViews, lastRecipeId and pageOffset.
 * Search dialogs, the bottom toolbar and context-menu actions reset those flags and cursors and
 * reload, or run background tasks whose outcome comes back through resultCode and imageResultCode.
 */
package com.lorvevia.recetario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.lorvevia.recetario.beans.RecipeItem;
import com.lorvevia.utils.AdsHelper;
import com.lorvevia.utils.ViewUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.Transport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ListRecetas extends AppCompatActivity{
	

	/**
	 * The list widget; its adapter is set in onCreate and is registered for the long-press context
	 * menu.
	 */
	private RecyclerView recipeList;
	private RecyclerView.LayoutManager layoutManager;
	
	/**
	 * The adapter's `recipes` list is what is displayed; the loaders fill the separate `recipes`
	 * field, and LoadRecipesTask copies each batch into the adapter.
	 */
	RecipeListAdapter recipeAdapter = null; 

	/**
	 * Passed on as "strPubli" to the profile and photo screens; it falls back to "ADMOB" when the
	 * intent has no value.
	 */
	String publicityType = "ADMOB";

	/**
	 * SOAP endpoint read in onCreate from the "dir_soap" preference, with a built-in default;
	 * every network method posts to it.
	 */
	private String serviceUrl;

	/**
	 * The batch produced by the most recent load. LoadRecipesTask sets it to null before loading
	 * so that each loader starts a fresh list.
	 */
	private List<RecipeItem> recipes = null;
	/**
	 * Local rows not yet shown, consumed from the front ten at a time when the -2 marker is
	 * tapped. Only loadLocalRecipes allocates it, so it stays null in online mode.
	 */
	private ArrayList cachedRecipes = null;

	/**
	 * The "more" marker that was tapped; LoadRecipesTask removes it from the adapter once the next
	 * page has been handled.
	 */
	RecipeItem pendingRecipe = null;
	/**
	 * Adapter index captured when a delete is confirmed; the delete tasks remove this index only
	 * when the server reports success.
	 */
	int pendingPosition;
	
	Bundle extras;
	/**
	 * Copied from the intent extras and overwritten on every load. favoritosMode selects the list
	 * kind: 0 is search, category or ranked filter; 2 is the user's own recipes; 5 is downloaded
	 * recipes (offline); any other value is favourites.
	 */
	int tipoCocinaId;
	int grupoId;
	String title; 
	String groupName;
	int favoritosMode;
	/**
	 * Ranked or special list code taken from the "filtro" extra: 1 most viewed, 2 most downloaded,
	 * 3 best rated, 4 most commented, 5 shared images, 6 a user's recipes, 7 most photographed, 8
	 * local photos (offline), 1001 user search.
	 */
	int filterType;
	boolean online;
	/**
	 * 0 means no logged-in user; favourites, deletes and profile actions refuse to run online
	 * while it is 0.
	 */
	int userId = 0;
	/**
	 * Paging cursors taken from the last row shown. lastViews holds its visit or download count
	 * for filter types 1 and 2, and lastRecipeId holds its id.
	 */
	int lastViews = 0;
	int lastRecipeId = 0;
	/**
	 * Title of the last row shown; it is passed to loadOnlineRecipes as idUltima, the paging key
	 * for search, category and favourites requests.
	 */
	String lastTitle; 
	
	SearchDialog filterDialog;
	
	/**
	 * Term from the user-search dialog; it is copied into userDescription on load while searchNew
	 * is set.
	 */
	String searchTerm = "";
	String userName = "";
	String userDescription = "";
	
	/**
	 * When true, both loaders take the search terms and group from the filter dialog instead of
	 * the extras, and force plain search mode.
	 */
	private boolean filterFromDialog = false;
	private boolean searchNew = false;
	
	/**
	 * Toolbar mode flags. They override favoritosMode at load time, and every callback that starts
	 * a new list resets them.
	 */
	private boolean myRecipesMode = false;
	private boolean favoritesMode = false;
	private boolean topViewedMode = false;
	
	private String searchRecipe = "";
	private String searchIngredient = "";
	private int filterGroupId = 0;
	/**
	 * Grows by 10 on each load and is sent as "idlimite" for filter types 3 and above. The
	 * callbacks reset it to 0 when a new list starts.
	 */
	int pageOffset = 0;


	/**
	 * Outcome of deleteOnlineRecipe and setFavoriteOnline. It is written on the background thread
	 * and read in onPostExecute. For deletes: 1 done, 0 refused, -1 connection failure. For
	 * favourites: 0 done, -1 failed.
	 */
	short resultCode = 0;
	/**
	 * Outcome of deleteImage, using the same 1 / 0 / -1 meaning as the recipe delete.
	 */
	short imageResultCode = 0;
	androidx.appcompat.widget.Toolbar toolbar;					//barra superior
	/**
	 * Full-size URL of the last image row parsed in filter 5, forwarded as "urlfotocom" when a
	 * recipe is opened.
	 */
	String photoUrl = "";

	/**
	 * Set by a long-press so that onCreateContextMenu and onContextItemSelected act on that row
	 * and index.
	 */
	RecipeItem selectedRecipe = null;
	int selectedPosition = 0;
	AdView adView;			//publicidad
	/**
	 * Hidden when a screen started with request code 102 returns.
	 */
	ImageView resultImage;
	
	/**
	 * Shows a long, vertically centred toast built from the custom toastvw layout, styled through
	 * ViewUtils.
	 */
	private void showToast(Context context, String text) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toastvw, (ViewGroup)findViewById(R.id.toast_layout_root));

		TextView text_toast = (TextView)layout.findViewById(R.id.text);
		text_toast.setText(text);

		ViewUtils.applyStyle(this, layout);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();		
	}
	
	/**
	 * Runs on LoadRecipesTask's background thread. It opens the database if needed, picks a query
	 * from favoritosMode, filterType and groupName, and turns every row into a RecipeItem in
	 * cachedRecipes. It then exposes the first page in `recipes`. Column layout used: 0 title, 1
	 * id, 2 and 3 category parts, 4 image, 5 notes, 6 favourite flag, 7 date, 8 status or visit
	 * count.
	 */
	public void loadLocalRecipes() {
		// `recipes` is null when called from LoadRecipesTask, so both lists are created here.
		// cachedRecipes is replaced along with it, which drops any rows left from an earlier list.
		if (recipes==null) {
			recipes = new ArrayList<RecipeItem>();
			cachedRecipes = new ArrayList();
		}
		
		
		// Creates and opens the shared database helper on first use. A copy failure becomes an
		// Error, and an SQL open failure is rethrown, so either escapes to the caller.
		if (AppConfig.dbHelper==null) {
			AppConfig.initDbHelper(this);
			try {
				AppConfig.dbHelper.createDataBase();
			} catch (IOException e) {
				throw new Error("Unable to create database");
			}
			try {
				AppConfig.dbHelper.openDatabase();
			}catch(SQLException sqle){
				throw sqle;
			}
		}
		
		Cursor recipeCursor;
        // Re-read on every load because the dialog branch below overwrites these same fields.
        tipoCocinaId = extras.getInt("idtipococina");
		grupoId = extras.getInt("idgrupo");
		favoritosMode = extras.getInt("favoritos");
		title = extras.getString("tipococina");
		groupName = extras.getString("grupo");
		String recipeFilter = extras.getString("filtroreceta");
    	String ingredientFilter = extras.getString("filtroingrediente");
		
		// After a filter-dialog search, setting groupName to null routes both the title and the
		// query below into the free-search branch, using the dialog's terms.
		if (filterFromDialog)
		{
			recipeFilter = searchRecipe;
	    	ingredientFilter = searchIngredient;
	    	grupoId = filterGroupId; 
	    	favoritosMode = 0;
	    	filterType = 0;
	    	groupName = null;
		}
		// The favourites flag is applied last, so it would win if both toolbar flags were set.
		if (myRecipesMode)
			favoritosMode = 2;
		if (favoritesMode)
	   	 favoritosMode = 1;
		
			 
		// The "type-group" title survives only in mode 0 when filterType is not 8 and a group name
		// exists, for example "Italiana-Pasta"; every other branch replaces it.
		title += "-" + groupName;
		if (favoritosMode==0)
		{
			if (filterType==8)
				title = "Mis imagenes de recetas";
			else
				if (groupName == null) 
				{
					// A non-empty ingredient filter takes precedence over the recipe-name filter
					// in the title.
					if (ingredientFilter.equals(""))
		    			title =   "Recetas con " + recipeFilter;
		    		else
		    			title =   "Recetas con " + ingredientFilter;	 
				}
		} else if (favoritosMode==2)
	   	 	{
			   title = "Tus recetas";
	   	 	}
		else if (favoritosMode==5)
   	 	{
		   title = "Recetas descargadas";
   	 	}
		else
		   title = "Tus recetas favoritas";
	  	 
		
		// Query choice mirrors the title logic. Filter 8 lists rows with local photos, a null
		// group means free search, and otherwise rows are listed by type and group. Mode 2 passes
		// 0 to queryMisRecetas, mode 5 lists by origin, and every other mode lists favourites.
		if (favoritosMode==0)
		{
			if (filterType==8) {
		    	recipeCursor = AppConfig.dbHelper.queryRecipesWithLocalPhotos();		    		    	
			} else if (groupName == null) {
		    		recipeCursor = AppConfig.dbHelper.searchRecipes(ingredientFilter, recipeFilter, grupoId);
			} else {
				recipeCursor = AppConfig.dbHelper.queryRecipesByCategory(tipoCocinaId, grupoId);
			}
		} else if (favoritosMode==2){
			recipeCursor = AppConfig.dbHelper.queryMisRecetas((short)0);
	    } else if (favoritosMode==5){
	    	recipeCursor = AppConfig.dbHelper.queryRecipesByOrigin();
	    }else
	    	recipeCursor = AppConfig.dbHelper.queryFavorites();
	    
		// A null cursor leaves `recipes` as an empty list, so LoadRecipesTask adds nothing.
		if (recipeCursor==null)
		{
			return;
		}
		
		// This first move acts as a probe: if it throws, the cursor is closed and the list stays
		// empty.
		try 
		{
			recipeCursor.moveToFirst();
		}
		catch (Exception SQLEx)
		{
			recipeCursor.close();
			return;
	    }  

    	
    	//Determinamos el id para el fin (volver a cargar)
		if (recipeCursor.moveToFirst()) {
			
		  do {
		    // Cargamos la receta
			 RecipeItem recipe = new RecipeItem(recipeCursor.getString(0), recipeCursor.getInt(1), "");
			 recipe.image = recipeCursor.getString(4);
			 // Images on the recipe site's host are rewritten to their thumbnail names by
			 // inserting "th" before the extension, for example "abc.jpg" becomes "abcth.jpg".
			 // Local paths and content URIs are kept, and a null or empty image becomes the
			 // "NOIMG" sentinel.
			 if (recipe.image != null && !recipe.image.equals(""))
			 {
				 if (recipe.image.startsWith("http://www.cookbook.example"))
				 {
					 if (recipe.image.contains("uploads"))
					 {
						 recipe.image = recipe.image.replaceAll(".jpeg","th.jpeg");
						 recipe.image = recipe.image.replaceAll(".jpg","th.jpg");
						 recipe.image = recipe.image.replaceAll(".gif","th.gif");
						 recipe.image = recipe.image.replaceAll(".png","th.png");
					 }
					 else
					 {
						 recipe.image = recipe.image.replaceAll(".jpeg","th.jpeg");
						 recipe.image = recipe.image.replaceAll(".jpg","th.jpeg");
					 }
				 }
				 else
					 if (recipe.image.startsWith("/") || recipe.image.startsWith("content"))
					      recipe.image = recipe.image;
						 
			 }
			 else
				recipe.image = "NOIMG";
			 // Column 8 codes 32, 29 and 69 replace the date text with a status label. The same
			 // value is then stored as visits for every row.
			 recipe.date = recipeCursor.getString(7);
			 
			 if (recipeCursor.getInt(8)==32)
				 recipe.date = "Mis recetas sin publicar ";
			 else if (recipeCursor.getInt(8)==29)
	   		 	 recipe.date = "Mis recetas publicadas";
	   		 else if (recipeCursor.getInt(8)==69) //descargadas 
    		 	 recipe.date = "Descargada del recetario online";

			 recipe.visits = recipeCursor.getInt(8);
			 String favoritos = recipeCursor.getString(5);
			 
			 // Column 5 only decides the notes flag: 1 when it holds any text, 0 when it is null
			 // or empty.
			 if (favoritos == null || favoritos.equals(""))
				recipe.hasNotes = 0;
			 else
				recipe.hasNotes = 1;
			 
			 // -1 because offline rows have no download count.
			 recipe.downloads = -1;
			 recipe.favorite = recipeCursor.getInt(6);
			 
			 recipe.author = "(Recetario en modo offline)";
			 recipe.category = recipeCursor.getString(2)+ " - " + recipeCursor.getString(3);
			

			 // Every row goes to the cache first. The paging cursors are overwritten per row, so
			 // after the loop they describe the final row.
			 cachedRecipes.add(recipe);
			 lastTitle = recipe.title;
			 
			 if (filterType == 1)
				lastViews = recipe.visits;
			 else	if (filterType == 2)
						lastViews = recipe.downloads;
			 lastRecipeId = recipe.id;
		  }
		  while(recipeCursor.moveToNext());

			
			// Example: 25 rows move the first 10 into `recipes` and add a -2 marker, leaving 15
			// cached for later taps. With 10 rows or fewer, `recipes` becomes the cache list
			// object itself and no marker is added.
			if (cachedRecipes.size()>10) 
			{
				for (int i = 0; i < 10; i++)
				{
					
					recipes.add((RecipeItem)cachedRecipes.get(0));
					cachedRecipes.remove(0);
				}
				
				//AÑADIR MAS RECETAS
		      	RecipeItem mas_recetas = new RecipeItem(">>> Pulsa para ver más recetas <<<", -2, "");
		    	mas_recetas.image = "MASRECETAS";		    		
		    	recipes.add(mas_recetas);
			}
			else
			{
				recipes = cachedRecipes;
			}
		}
		
		
		
		recipeCursor.close();
		
		// Advanced even offline, where only the online requests read it.
		pageOffset += 10;
	}

	
	/**
	 * Builds one SOAP request for the next page, parses each row into `recipes`, and appends a -1
	 * marker when a full page came back. It returns false after showing an alert when the response
	 * is null or any step throws, and true otherwise. LoadRecipesTask calls it up to 5 times until
	 * it returns true.
	 */
	public boolean loadOnlineRecipes(String idUltima) {
		if (recipes==null) {
			recipes = new ArrayList<RecipeItem>();
		}
		
		tipoCocinaId = extras.getInt("idtipococina");
		grupoId = extras.getInt("idgrupo");
		favoritosMode = extras.getInt("favoritos");
		title = extras.getString("tipococina");
		groupName = extras.getString("grupo");
		String recipeFilter = extras.getString("filtroreceta");
    	String ingredientFilter = extras.getString("filtroingrediente");
		
		if (filterFromDialog)
		{
			recipeFilter = searchRecipe;
	    	ingredientFilter = searchIngredient;
	    	grupoId = filterGroupId; 
	    	favoritosMode = 0;
	    	filterType = 0;
	    	groupName = null;
		}
		
		// A fresh user search replaces userDescription, which becomes the title text and the
		// "nombreusuario" argument for filter type 1001.
		if (searchNew)
			userDescription = searchTerm;
			
		if (myRecipesMode)
			favoritosMode = 2;
		if (favoritesMode)
	   	 favoritosMode = 1;
		
		// Top-viewed mode is served as filter 6, the per-user list, in search mode.
		if (topViewedMode) 
		{
			favoritosMode = 0;
			filterType = 6;			
		}
		
		title += "-" + groupName;
		// Title choice matches onCreate's, except that filter 8 is not handled here and mode 5
		// falls into the favourites title.
		if (favoritosMode==0) //SOLO BUSQUEDA, MAS PUNTUADAS... SINO TOP5, FILTRO/TIPO, GRUPO
		{
			if (filterType>0) 
			{
				if (filterType==1)
					title = "Recetas más vistas";
				else if (filterType==2)
					title = "Recetas más descargadas";
				else if (filterType==3)
					title = "Recetas mejor valoradas";
				else if (filterType==4)
					title = "Recetas más comentadas";
				else if (filterType==7)
					title = "Recetas más fotografiadas";
				else if (filterType==5)
					title = "Imágenes compartidas";
				else if (filterType==6)
					title = "Recetas de " + userName;
				else if (filterType==1001)
					title = "Usuarios con " + userDescription;
			} else 
				if (groupName == null) 
				{
					if (ingredientFilter.equals(""))
		    			title =   "Recetas con " + recipeFilter;
		    		else
		    			title =   "Recetas con " + ingredientFilter;	 
				}
		} else if (favoritosMode==2)
	   	 	{
			   title = "Tus recetas";
	   	 	}
		else
		   title = "Tus recetas favoritas";
	  	 
		
		// Maps the mode to the remote operation name. An unlisted filterType leaves the name
		// empty, and modes other than 0 and 2 use the favourites operation.
		String funcion = "";
		if (favoritosMode==0)
		{
			if (filterType>0) 
			{
				if (filterType==1)
					funcion = "getRecetasMasVistas";
				else if (filterType==2)
					funcion = "getRecetasMasDescargadas";
				else if (filterType==3)
					funcion = "getMejorValoradas";
				else if (filterType==4)
					funcion = "getMasComentadas";
				else if (filterType==7)
					funcion = "getMasPreparadas";
				else if (filterType==5)
					funcion = "getRecetasFotos";
				else if (filterType==6)
					funcion = "getRecetasUsuarioComp";
				else if (filterType==1001)
					funcion = "getUsuariosNombre";
			} else 
				if (groupName == null) 
				{
		    		funcion = "getFiltroRecetas";
				} else {
					funcion = "getAllTipoCocinaGrupoRecetas";
				}
		} else if (favoritosMode==2){
			   funcion = "getRecetasUsuarioDesc";
	    } else
	    	funcion = "getRecetasFavoritas";
	    
		
		String SOAP_ACTION = funcion;         
		
		String URL = serviceUrl;                     
        
		// Created with an empty namespace; the properties added below depend on the mode.
		SoapObject request = new SoapObject("",SOAP_ACTION);
        
		if (favoritosMode==0) 
		{
			if (filterType>0) 
        	{
				// Filter types 1 and 2 page by the last row's count plus its id. For example,
				// after a last row with 120 views and id 45, the request sends id_ultimo 120 and
				// id_ultimo1 45.
				if (filterType<3)
				{
					request.addProperty("idusuario", userId);
					request.addProperty("id_ultimo", lastViews);
					request.addProperty("id_ultimo1", lastRecipeId);
				} else
				{
					// The other ranked lists page by offset through idlimite; types 3, 4 and 7
					// also send a fixed id_ultimo of 1.
					if (filterType!=5 && filterType!=6 && filterType!=1001)  	//5 imag, 6 user comp, 1001 nombre user
					 request.addProperty("id_ultimo", 1);
					if (filterType==6) //COMPARTIDAS
						request.addProperty("idusuariocomp", userName);
					request.addProperty("idusuario", userId);
					if (filterType==1001) //NOMBRE USUARIO
						request.addProperty("nombreusuario", userDescription);
					request.addProperty("idlimite", pageOffset);
				}
        	} else 
        	if (groupName == null) //FILTRO
        	{
        		// Free search sends the group chosen in the filter dialog as "idtipococina", and
        		// pages by the last title.
        		request.addProperty("filtroingrediente",ingredientFilter);
        		request.addProperty("filtroreceta",recipeFilter);
        		
                if (idUltima.length() == 0)
                 request.addProperty("id_ultimo","");
                else
                	 request.addProperty("id_ultimo",idUltima);
                request.addProperty("idusuario",userId);
                request.addProperty("idtipococina",grupoId);
        	} else //TIPO COCINA
        	{
        		// Category lists send both the type id and the group id, and page by the last
        		// title.
        		request.addProperty("idtipococina",tipoCocinaId);
            	request.addProperty("idgrupo",grupoId);
            	
                if (idUltima.length() == 0)
                 request.addProperty("id_ultimo","");
                else
                	 request.addProperty("id_ultimo",idUltima);
                request.addProperty("idusuario",userId);
        	} 
        }
        else if (favoritosMode==2)
		  	 {	
				// Own-recipe lists send the user id twice and page by the last recipe id.
				request.addProperty("idusuario",userId);
				
				request.addProperty("idusuarioid",userId);
				request.addProperty("id_ultimo", lastRecipeId);
		  	 }
		else
		 {
			request.addProperty("idusuario",userId);
			request.addProperty("id_ultimo", idUltima);
		 }
       
		// Every request asks for 10 rows, which is the page size the marker test below assumes.
		request.addProperty("elementos", 10);
		
		SoapEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);		
        envelope.setOutputSoapObject(request);
        Transport transport = new HttpTransportSE(URL);

        try 
        { 
        	
        	transport.call(SOAP_ACTION, envelope); 
        	// The first body property is cast to a Vector. Any other shape throws and is handled
        	// by the catch below as a connection error.
        	Vector result = (Vector)((SoapObject) envelope.bodyIn).getProperty(0);					
        	
			if (result == null) {
				Alerts.showAlert(this, "ERR_CONEX", funcion, "Retorno erroneo");	
				return false;
			}
        	
        	// Parses every element except the last. For example, an 11-element result yields 10
        	// rows.
        	for (int i=0; i < result.size()-1; i++)
            {
        		SoapObject row = (SoapObject)result.get(i);
      
        		// _id, label, usuario, fecha, grupo and tipo_cocina are read without a guard. If
        		// one is missing or unparsable, the whole page fails through the outer catch. The
        		// optional fields below fall back to 0, "" or "NOIMG".
        		int recipeId = Integer.parseInt(row.getProperty("_id").toString());
    			String recipeTitle = row.getProperty("label").toString();
    			String recipeAuthor = row.getProperty("usuario").toString();
    			String recipeDate = row.getProperty("fecha").toString();
    			String recipeCategory = row.getProperty("grupo").toString();
    			int idusuario = 0;
    			
    			try
    			{
    				idusuario = Integer.parseInt(row.getProperty("idusuario").toString());
    			}
    			catch (Exception ex)
    			{
    				
    			}
	        	
    			String urlperfil = "";
    			try
    			{
    				urlperfil = row.getProperty("urlperfil").toString();
    			}
    			catch (Exception ex)
    			{
    				//Asi no hay campo de usuario con foto...
    			}
	        	
    			int totalPuntuaciones = 0;
    			try
    			{
    				totalPuntuaciones = Integer.parseInt(row.getProperty("contpuntuaciones").toString());
    			}
    			catch (Exception ex)
    			{
    				//Asi no hay totalpuntuaciones
    			}
    			
    			int sumaPuntuaciones = 0;
    			try
    			{
    				sumaPuntuaciones = Integer.parseInt(row.getProperty("sumapuntuaciones").toString());
    			}
    			catch (Exception ex)
    			{
    				//Asi no hay sumapuntuaciones
    			}
	        	
    			
    			
	        	int conNotas = 0;
	        	try
	        	{
	        		conNotas = Integer.parseInt(row.getProperty("con_notas").toString());
	        	}
	        	catch (Exception ex)
				{

				}
	        	
	        	int favorite = 0;
	        	try
	        	{
	        		favorite = Integer.parseInt(row.getProperty("es_favorita").toString());
				    
				 }
	        	catch (Exception ex)
				{

				} 
				
	        	int descargada = 0;
	        	try
	        	{
	        		descargada = Integer.parseInt(row.getProperty("descargada").toString());
	        	}
	        	catch (Exception ex)
				{

				} 
	        	
	        	String imageUrl = "NOIMG";	
	        	try
				{	
				 imageUrl = row.getProperty("imagenurl").toString();
				}
				catch (Exception ex)
				{

				}
	        	
	        	int visits = 0;	        	
	        	try
	        	{
		        	visits = Integer.parseInt(row.getProperty("vistas").toString());
			    }	
			    catch (Exception ex)
				{

				}
	        	
	        	int downloads = 0;
	        	try
	        	{
	        		downloads = Integer.parseInt(row.getProperty("descargas").toString());
	        	}
	        	catch (Exception ex)
				{

				}

	        	int idtipo = 0;
	        	try
	        	{
		        	idtipo = Integer.parseInt(row.getProperty("idtipo").toString()); 		//Tipo
	        	}
	        	catch (Exception ex)
				{

				}
	        	int idgrupo = 0;
	        	try
	        	{
	        		idgrupo = Integer.parseInt(row.getProperty("idgrupo").toString());
	        	}
	        	catch (Exception ex)
				{

				}
	        	// The displayed category becomes "cuisine type - group", for example "Italiana -
	        	// Pasta".
	        	recipeCategory = row.getProperty("tipo_cocina").toString() + " - " + recipeCategory; 
	        	
	        	RecipeItem recipe;
	        	
	        	// In user-search rows, tipo_cocina carries the number of published recipes. Rating
	        	// -9 and kind 4 mark the row as a person, and the -9 also skips the average-rating
	        	// step below.
	        	if (funcion.equals("getUsuariosNombre"))
            	{
	        		String descripcion = "Recetas publicadas: " + row.getProperty("tipo_cocina").toString();	 
	        		recipe = new RecipeItem(recipeTitle, recipeId, descripcion);
	        		recipe.rating = -9;
        			recipe.image = urlperfil; 
	        		if (urlperfil.contains("uploads"))
					 {
						 recipe.image = recipe.image.replaceAll(".jpeg","th.jpeg");
						 recipe.image = recipe.image.replaceAll(".jpg","th.jpg");
						 recipe.image = recipe.image.replaceAll(".gif","th.gif");
						 recipe.image = recipe.image.replaceAll(".png","th.png");
					 }
        			recipe.kind = 4; //Persona
            	}
        		else
        		{
        			recipe = new RecipeItem(recipeTitle, recipeId, recipeCategory);
        			
        			if (imageUrl!="NOIMG")
        			{
        				// For shared images, the full URL is kept in photoUrl before shortening,
        				// so after the loop it holds the last image's URL. descargada is set to -9
        				// for image rows.
        				if (filterType==5){ 	//Imagenes - El original no hay que tocarlo para guardar, solo las mini para listados
        					photoUrl = imageUrl;
        					imageUrl = imageUrl.replaceAll(".jpeg","th.jpeg");
	   					 	imageUrl = imageUrl.replaceAll(".jpg","th.jpg");
	   					 	imageUrl = imageUrl.replaceAll(".gif","th.gif");
	   					 	imageUrl = imageUrl.replaceAll(".png","th.png");
	   					 	descargada = -9; //Todo imagenes
        				}
        				else
        				{
        					if (imageUrl.contains("uploads"))
        					{
        						 imageUrl = imageUrl.replaceAll(".jpeg","th.jpeg");
	        					 imageUrl = imageUrl.replaceAll(".jpg","th.jpg");
	        					 imageUrl = imageUrl.replaceAll(".gif","th.gif");
	        					 imageUrl = imageUrl.replaceAll(".png","th.png");	        					 
        					}
        					else
        					{
        						// Recipe images outside the uploads folder get an id-based
        						// thumbnail path; for example, recipe 37 maps to a "37th.jpeg"
        						// file in the site's recipe image folder.
        						imageUrl = "http://www.cookbook.example/images/recetas/" + recipeId + "th.jpeg";        						
        					}
        				}
        			}
        		}
        		
	        	recipe.author = recipeAuthor;
	        	recipe.date = recipeDate;
	        	recipe.hasNotes = conNotas;
	        	recipe.favorite = favorite;
	        	recipe.downloaded = descargada;
	        	recipe.visits = visits;
	        	recipe.downloads = downloads;
	        	recipe.image = imageUrl;
	        	recipe.typeId = idtipo;
	        	recipe.groupId = idgrupo;
	        	recipe.authorId = idusuario;
	        	
	        	// The average is rounded to the nearest whole number: a sum of 14 over 3 ratings
	        	// gives 4.67, which becomes 5. No ratings gives 0.
	        	if (recipe.rating==-9) { //No hace falta
	        		
	        	} else 
	        		if (totalPuntuaciones>0)
	        		{
	        		 	double puntuacion = (double)sumaPuntuaciones / (double)totalPuntuaciones;
	        		 	recipe.rating = (int)Math.round(puntuacion);
	        		}
	        		else
	        		{
	        			recipe.rating = 0;
	        		}
	        	
	        	recipes.add(recipe);
				
				
				
        		// The cursors end up on the final row parsed, which is what the next page request
        		// sends.
        		lastTitle = recipe.title;
	        	if (filterType == 1)
					lastViews = recipe.visits;
				 else	if (filterType == 2)
							lastViews = recipe.downloads;
				lastRecipeId = recipe.id;
            }	
        	// Advanced even on a short page; the callbacks reset it to 0 when a new list starts.
        	pageOffset += 10;
			// A marker is added only when at least 10 rows were parsed (11 or more elements). Its
			// id -1 makes a tap fetch the next online page, and the label depends on the list
			// kind.
			if (result.size()-1>=10)
			{
	      		if (filterType == 5)
	      			{
	      				RecipeItem mas_recetas = new RecipeItem(">>> Pulsa para ver más imágenes <<<", -1, "");
		    			mas_recetas.image = "MASRECETAS";		    		
		    			recipes.add(mas_recetas);
	      			}
	      			else if (filterType == 1001) //Personas
		      			{
		      				RecipeItem mas_recetas = new RecipeItem(">>> Pulsa para ver más usuarios <<<", -1, "");
			    			mas_recetas.image = "MASRECETAS";		    		
			    			recipes.add(mas_recetas);
		      			}
					else //El resto es recetas
						{
		      				RecipeItem mas_recetas = new RecipeItem(">>> Pulsa para ver más recetas <<<", -1, "");
			    			mas_recetas.image = "MASRECETAS";		    		
			    			recipes.add(mas_recetas);
						}
			}

        } catch (Exception ex)  {
        	

        	Alerts.showAlert(this, "ERR_CONEX", funcion, ex.getMessage());	
        	// Rows read before the failure are dropped, so the next attempt does not add them again.
        	recipes.clear();
        	
        	return false;
        }
        
		return true;
	}
	
	 /**
	  * Blocking call, run from DeleteImageTask. It sends the photo id, the user id and the stored
	  * "tokenUsuario" token. Returns 1 when tokenOK is non-zero, 0 when it is 0, and -1 if all 5
	  * attempts threw. Only exceptions trigger another attempt.
	  */
	 public short deleteImage(int imageId) {
			
			imageResultCode = 0;
			
			String SOAP_ACTION = "urn:delReferenciaFoto";
			String METHOD_NAME = "delReferenciaFoto";
			
			String URL = serviceUrl;

			SoapObject request = new SoapObject("urn:delReferenciaFoto",METHOD_NAME);

			request.addProperty("idFoto", imageId);
			request.addProperty("idUsuario", userId);
			request.addProperty("token", PreferenceManager.getDefaultSharedPreferences(this).getString("tokenUsuario", "TOKENMAL"));
			SoapEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);		
			envelope.setOutputSoapObject(request);
			Transport transport = new HttpTransportSE(URL);

			//SOLO INTENTAR 5 VECES
			for (int cont = 0; cont < 5; cont++)
	    	{ 
				try 
				{ 
					// The action string gets a "#int" suffix; the result is read from the first
					// body property.
					transport.call(SOAP_ACTION+"#int", envelope);
													
					SoapObject result = (SoapObject)((SoapObject) envelope.bodyIn).getProperty(0);
					int ok = Integer.parseInt(result.getProperty("tokenOK").toString());
					
					if (ok==0)
					  imageResultCode = 0;
					else
					  imageResultCode = 1;
				}
				catch (Exception ex) {
					imageResultCode = -1;
					continue; 
				}
				break;
			}			
			
			return imageResultCode;
	}

	/**
	 * Deletes the row from the local database, opening the helper first if it was never
	 * initialised. It does not touch the adapter; the caller removes the item.
	 */
	public void deleteLocalRecipe(int recipeId) {
		if (AppConfig.dbHelper==null) {
			AppConfig.initDbHelper(this);
			try {
				AppConfig.dbHelper.createDataBase();
			} catch (IOException e) {
				throw new Error("Unable to create database");
			}
			try {
				AppConfig.dbHelper.openDatabase();
			}catch(SQLException sqle){
				throw sqle;
			}
		}
		
		AppConfig.dbHelper.deleteRecipe(recipeId);
	}
	 
	/**
	 * Same request and retry scheme as deleteImage, but success requires tokenOK to be exactly 1;
	 * any other value records 0 (refused).
	 */
	public short deleteOnlineRecipe(int recipeId) {
		
		resultCode = 0;
		
		String SOAP_ACTION = "urn:delReceta";
		String METHOD_NAME = "delReceta";
		
		String URL = serviceUrl;

		SoapObject request = new SoapObject("urn:delReceta",METHOD_NAME);

		request.addProperty("idReceta", recipeId);
		request.addProperty("idUsuario", userId);
		request.addProperty("token", PreferenceManager.getDefaultSharedPreferences(this).getString("tokenUsuario", "TOKENMAL"));
		SoapEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);		
		envelope.setOutputSoapObject(request);
		Transport transport = new HttpTransportSE(URL);

		//SOLO INTENTAR 5 VECES
		for (int cont = 0; cont < 5; cont++)
    	{ 
			try 
			{ 
				transport.call(SOAP_ACTION+"#int", envelope);
												
				SoapObject result = (SoapObject)((SoapObject) envelope.bodyIn).getProperty(0);
				int ok = Integer.parseInt(result.getProperty("tokenOK").toString());
				
				if (ok==1)
				  resultCode = 1;
				else
				  resultCode = 0;
			}
			catch (Exception ex) {
				resultCode = -1;
				continue; 
			}
			break;
		}			
		
		return resultCode;
	}	
	
	/**
	 * Deletes a shared image off the UI thread and updates the list from imageResultCode. The
	 * return value of deleteImage is not used here.
	 */
	private class DeleteImageTask extends AsyncTask<Void, Void, Exception> {
		public int photoId;

		@Override
		protected Exception doInBackground(Void... voids) {
			deleteImage(photoId);				
			return null;
		}

		@Override
		protected void onPostExecute(final Exception ex) {
			hideProgress();				
			
			// 0 means the server refused and 1 means it deleted, so the row at pendingPosition is
			// removed. -1 means every attempt failed.
			if (imageResultCode == 0)
				showToast(ListRecetas.this, "La imagen no es tuya, no la puedes eliminar.");
				else if (imageResultCode == 1)
				{
					recipeAdapter.recipes.remove(pendingPosition);
					recipeAdapter.notifyDataSetChanged();
				}
				else if (imageResultCode == -1)
				{
					showToast(ListRecetas.this, "Error de conexión, inténtalo más tarde.");
				}
			
		}

		@Override protected void onPreExecute() {
			showProgress();			
		}
	}
	
	
	/**
	 * Online counterpart of the local delete. The row leaves the list only when resultCode is 1.
	 */
	private class DeleteRecipeTask extends AsyncTask<Void, Void, Exception> {
		public int recipeId;

		@Override
		protected Exception doInBackground(Void... voids) {
			deleteOnlineRecipe(recipeId);				
			return null;
		}

		@Override
		protected void onPostExecute(final Exception ex) {
			hideProgress();				
			
			if (resultCode == 0)
				showToast(ListRecetas.this, "La receta no es tuya, no la puedes eliminar.");
				else if (resultCode == 1)
				{
					recipeAdapter.recipes.remove(pendingPosition);
					recipeAdapter.notifyDataSetChanged();
				}
				else if (resultCode == -1)
				{
					showToast(ListRecetas.this, "Error de conexión, inténtalo más tarde.");
				}
			
		}

		@Override protected void onPreExecute() {
			showProgress();			
		}
	}
	
	/**
	 * Hides the header progress indicator shown by showProgress.
	 */
	protected void hideProgress() {		
		findViewById(R.id.progresscabecera).setVisibility(View.GONE);
	}
	
	protected void showProgress() {		
		findViewById(R.id.progresscabecera).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Blocking call, run from FavoriteTask. operacion is the new flag (1 mark, 0 unmark), sent
	 * with the user id and the stored token, with up to 5 attempts that retry only on exceptions.
	 */
	public void setFavoriteOnline(int idReceta, int operacion) {
		
		resultCode = 0;
		
		String SOAP_ACTION = "urn:setFavorito";
		String METHOD_NAME = "setFavorito";
		
		String URL = serviceUrl;

		SoapObject request = new SoapObject("urn:setFavorito",METHOD_NAME);

		request.addProperty("idreceta", idReceta);
		request.addProperty("idusuario", userId);
		request.addProperty("operacion", operacion);
		request.addProperty("token", PreferenceManager.getDefaultSharedPreferences(this).getString("tokenUsuario", "TOKENMAL"));
		SoapEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);		
		envelope.setOutputSoapObject(request);
		Transport transport = new HttpTransportSE(URL);

		//SOLO INTENTAR 5 VECES
		for (int cont = 0; cont < 5; cont++)
    	{ 
			try 
			{ 
				transport.call("setFavorito", envelope);
												
				SoapObject result = (SoapObject)((SoapObject) envelope.bodyIn).getProperty(0);
				// The answer of the last attempt decides: tokenOK 0 records failure, and any
				// other value sets 0, which FavoriteTask treats as done.
				int ok = Integer.parseInt(result.getProperty("tokenOK").toString());
				
				if (ok==0)
				  resultCode = -1;
				else
				  resultCode = 0;
			}
			catch (Exception ex) {
				resultCode = -1;
				continue; 
			}
			break;
		}			
		return;
	}
	
	/**
	 * The item's flag is flipped in the adapter before this runs; on success, onPostExecute only
	 * redraws it.
	 */
	private class FavoriteTask extends AsyncTask<Void, Void, Exception> {
		public int recipeId;
		public int operation;

		@Override
		protected Exception doInBackground(Void... voids) {
			setFavoriteOnline(recipeId, operation);				
			return null;
		}

		@Override
		protected void onPostExecute(final Exception ex) {
			hideProgress();				
			
			if (resultCode == -1)
				showToast(ListRecetas.this, "Error de conexión, inténtalo más tarde.");
			else
				recipeAdapter.notifyDataSetChanged();
			
		}

		@Override protected void onPreExecute() {
			showProgress();			
		}
	}
	
	/**
	 * Request 102 covers the recipe and photo screens started from this list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 102)
	        {
	    		if (resultImage!=null)
	    			resultImage.setVisibility(View.INVISIBLE);
	        }
	}
	
	/**
	 * Item ids match onCreateContextMenu: 0 toggles favourite, 1 deletes the image or recipe, 3
	 * opens the author's profile, 4 opens the recipe. It acts on the row captured by the
	 * long-press, and the dialog listeners below use these captured locals.
	 */
	@Override  
	public boolean onContextItemSelected(MenuItem item)  
	{  

		RecipeItem selRecipe = selectedRecipe;
		int currentIndex = selectedPosition;
		
	    switch (item.getItemId()) {
	    	case 0:
	    		//Favoritos
	    		
	    		if (filterType==5)
	    			return true;
	    		
	    		// Favourites do not apply to shared-image lists, which return before this point.
	    		if (!online)
		    		{
		    		
		    		 // Offline, the favourite flag is written straight to the
		    		 // local database.
		    		 if (selRecipe.favorite == 0)
		    		 {
			    		 AppConfig.dbHelper.setFavorite(selRecipe.id, 1);
		    			 selRecipe.favorite = 1;		    			
		    		 }
		    		 else
		    		 {
			    		 AppConfig.dbHelper.setFavorite(selRecipe.id, 0);
			    		 selRecipe.favorite = 0;
		    		 }
		    		 
		    		 recipeAdapter.recipes.set(currentIndex,selRecipe);
		    		 recipeAdapter.notifyDataSetChanged();	
		    		 
		    		}	
		    		else
		    		{
		    			// Online toggling requires a logged-in user; it flips the flag locally
		    			// first and then syncs it in the background.
		    			if (userId == 0)
		     			{
		     				showToast(ListRecetas.this,"Debes conectarte primero.");
		     				return false;
		     			}
		    			 if (selRecipe.favorite == 0)
				    		 selRecipe.favorite = 1;
			    		 else
			    			 selRecipe.favorite = 0;
		    			 recipeAdapter.recipes.set(currentIndex,selRecipe);
		    			 
		    			 FavoriteTask task = new FavoriteTask(); 
		    			 task.recipeId = selRecipe.id; 
		    			 task.operation = selRecipe.favorite;		    			 
		    			 task.execute();
		    			 
		    		}		    			    						
			   return true;  
	        case 1:  
	        	// In image lists, item 1 means deleting the image. This needs a login and a
	        	// confirmation, and the row is removed only after the server agrees.
	        	if (filterType==5)
	        	{
	        		if (userId == 0)
	        		{
	        			showToast(ListRecetas.this, "Debes conectarte primero.");
	        			return false;
	        		}
		    		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Eliminar imagen")
			    		.setMessage("¿Estás seguro de eliminar la imagen?").setPositiveButton("Si", new DialogInterface.OnClickListener() {
		    	        	
		    	        	@Override
		    	        	public void onClick(DialogInterface dialog, int which) {
		    	        	     
		    	        			pendingPosition = currentIndex;
		    	        			DeleteImageTask task = new DeleteImageTask(); 
				    				task.photoId = selRecipe.id;
				    				task.execute();	

		    	        	}

		    	        }).setNegativeButton("No", null).show();
	    			return true;
	        	}
	        	
	        	
	        	
	        	
	        	// Offline, confirming deletes the database row and removes the item at once.
	        	if (!online) {		    			
	        		
	        		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Eliminar Receta")
		    		.setMessage("¿Estás seguro de eliminar la receta?").setPositiveButton("Si", new DialogInterface.OnClickListener() {
	    	        	
	    	        	@Override
	    	        	public void onClick(DialogInterface dialog, int which) {
	    	        	     
	    	        				deleteLocalRecipe(selRecipe.id);
	    	        				recipeAdapter.recipes.remove(currentIndex);
		    			 		recipeAdapter.notifyDataSetChanged();
	    	        			
	    	        	}

	    	        }).setNegativeButton("No", null).show();
	    		} else	    			
	    		{
	    			 // Online, the row index is stored for DeleteRecipeTask, which removes it only
	    			 // on success.
	    			 if (userId == 0)
	      			{
	      				showToast(ListRecetas.this,"Debes conectarte primero.");
	      				return false;
	      			}
	    			 
	    			 new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Eliminar Receta")
			    		.setMessage("¿Estás seguro de eliminar la receta?").setPositiveButton("Si", new DialogInterface.OnClickListener() {
		    	        	
		    	        	@Override
		    	        	public void onClick(DialogInterface dialog, int which) {
		    	        	     
		    	        			pendingPosition = currentIndex;
		    	        			DeleteRecipeTask task = new DeleteRecipeTask(); 
				    				task.recipeId = selRecipe.id;
				    				task.execute();	

		    	        	}

		    	        }).setNegativeButton("No", null).show();
	    		}
	    		
			   return true;
	        case 3:
	        	// The profile opens only online. Offline without a login it shows a notice and
	        	// returns false; offline with a login it does nothing.
	        	if (!online)	        	
	        	{
	        		if (userId==0)
		      		{
		      			showToast(this, "Sólo disponible en modo comunitario");
		      			return false;
		      		}
	        	}
	        	else
	        	{		
	        		Intent i = new Intent();
					i.putExtra("modoonline",online);
					i.putExtra("favoritos", 2);
					i.putExtra("tipollamada","1");
					i.putExtra("filtro", "0");
					i.putExtra("idUsuario", "" + userId);			       
					i.putExtra("idUsuarioBusq", "" + selRecipe.authorId);
					i.putExtra("strPubli", publicityType);
			        i.setClass(this, PerfilActivity.class);
			        startActivity(i);
	        	}
				
	        	return true;
	        // Opens the recipe screen with request code 102, passing ids as strings except the
	        // author, group and type ids.
	        case 4:		
	        	Intent i = new Intent();
	        	i.setClass(this, Receta.class);		//RECETA POR DEFECTO		       
	        	i.putExtra("modoonline",online);
	        	i.putExtra("idUsuario", "" + userId);
	   		 	i.putExtra("idUsuarioReceta", selRecipe.authorId);
	   		 	i.putExtra("idreceta", "" + selRecipe.id);
 		        i.putExtra("titulo", selRecipe.title);
 		        i.putExtra("idgrupo", selRecipe.groupId);
 		        i.putExtra("idtipo", selRecipe.typeId);
 		        i.putExtra("urlfotocom", photoUrl);
 		        startActivityForResult(i, 102);
				
				return true;
	        }
	        
	        return true;
	}   
	

	
	/**
	 * The order matters: the extras are read before the loaders use them, the adapter must exist
	 * before the touch listener and the first LoadRecipesTask, and the load is started last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.listarecetas);
		ViewUtils.applyStyle(this, getWindow().getDecorView());

	    lastTitle = "";

	    extras = getIntent().getExtras();
	    online = extras.getBoolean("modoonline");
	    userId = extras.getInt("idUsuario");
	    publicityType = extras.getString("strPubli");
	    if (publicityType==null) 
	    	publicityType = "ADMOB";


	    userDescription = extras.getString("descusuario");
	    // The preference overrides the built-in service address.
	    serviceUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("dir_soap", "https://www.cookbook.example/token-secure-ws-fcm.php");


	    // Obtenemos una referencia al RecyclerView
	    recipeList = (RecyclerView)findViewById(R.id.listado_recetas);
	    // Indicar que el tamaño del RecyclerView no cambiará
	    recipeList.setHasFixedSize(true);
	    // Agregar un administrador de diseño para el RecyclerView
	    layoutManager = new LinearLayoutManager(this);
	    recipeList.setLayoutManager(layoutManager);
	      
	    toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.app_bar);
			toolbar.setTitle(title);
			if (!online) toolbar.setSubtitle("Librería y recetas descargadas"); 
			
			// This is the app's own bottom toolbar; its options are handled by
			// ToolbarClickHandler, and it is hidden for shared-image lists.
			Toolbar bottomBar = (Toolbar) findViewById(R.id.nav_botonera);
			bottomBar.setClickToolBarListener(new ToolbarClickHandler());
			bottomBar.showOnlyBdTotal();
			tipoCocinaId = extras.getInt("idtipococina");
			grupoId = extras.getInt("idgrupo");
			favoritosMode = extras.getInt("favoritos");
    	    filterType = extras.getInt("filtro");
			title = extras.getString("tipococina");
			groupName = extras.getString("grupo");
			
			// The user name is needed only for the per-user list, where it feeds the title and the
			// "idusuariocomp" argument.
			if (filterType==6)
			{
				userName = extras.getString("strUsuario");
			}
			
			if (filterType==5) 
			{
				bottomBar.setVisibility(View.GONE);
			}
			
			String recipeFilter = extras.getString("filtroreceta");
	    	String ingredientFilter = extras.getString("filtroingrediente");
		    
		    
		     // The adapter keeps this first list for good. The `recipes` field is replaced later,
		     // so loader output never writes straight into the displayed list.
		     recipes = new ArrayList<RecipeItem>();
		     recipeAdapter = new RecipeListAdapter(recipes);
		     recipeList.setAdapter(recipeAdapter);
	      
		    final LinearLayout lyPrincipal = (LinearLayout) findViewById(R.id.lyPrincipalListRecetas);
		    lyPrincipal.setBackgroundColor(Color.WHITE);
	    
	    
	    
		     
			// Passes Alerts.showToast a key that matches the current mode and whether the list is
			// online or offline.
			if (online) {
				  if (favoritosMode==0)
				    {
					  if (filterType>0)
				    	Alerts.showToast(this, "ListaRecetas_Filtros_Online");
				    	else if  (groupName == null) 
				    		Alerts.showToast(this, "ListaRecetas_Busqueda_Online");	  
				    	else
				    		Alerts.showToast(this, "ListaRecetas_GrupoTipo_Online");	    					  
				    } else if (favoritosMode==2){
				    	Alerts.showToast(this, "ListaRecetas_MisRecetas_Online");	    	
				    } else if (favoritosMode==6){
				    	Alerts.showToast(this, "ListaRecetas_UsuariosCompRecetas_Online");   					    				
				    }else 
				    	Alerts.showToast(this, "ListaRecetas_Favoritas_Online");
		   } else {
			   if (favoritosMode==0)
				{
					if (filterType == 8)
						Alerts.showToast(this, "ListaRecetas_FotosInternas");	
					else
					 {
						if (groupName == null) 			    					
							Alerts.showToast(this, "ListaRecetas_Busqueda");	  
						else
							Alerts.showToast(this, "ListaRecetas_GrupoTipo"); 
					 }
				} 
			   else if (favoritosMode==2)
			   	    Alerts.showToast(this, "ListaRecetas_MisRecetas");
			   else
					Alerts.showToast(this, "ListaRecetas_Favoritas");
		   }
					 

		    // The banner goes into lyPubliListaRecetas; the returned AdView is paused, resumed and
		    // destroyed along with the activity.
		    if (publicityType.equals("ADMOB"))
		        adView = AdsHelper.loadBanner(this,(ViewGroup)findViewById(R.id.lyPubliListaRecetas),"ca-app-pub-0000000000000000/0000000000",true);
		    else
		    	adView = AdsHelper.loadBanner(this,(ViewGroup)findViewById(R.id.lyPubliListaRecetas),"ca-app-pub-0000000000000000/0000000000",true);
	    

			 // The final toolbar title; unlike the loaders, it covers filter 8 and uses "Mis
			 // recetas" for mode 2.
			 title += "-" + groupName;
				if (favoritosMode==0) //SOLO BUSQUEDA, MAS PUNTUADAS... SINO TOP5, FILTRO/TIPO, GRUPO
				{
					if (filterType>0) 
					{
						if (filterType==1)
							title = "Recetas más visitadas";
						else if (filterType==2)
							title = "Recetas más descargadas";
						else if (filterType==3)
							title = "Recetas mejor valoradas";
						else if (filterType==4)
							title = "Recetas más comentadas";
						else if (filterType==5)
							title = "Imágenes compartidas";
						else if (filterType==7)
							title = "Recetas más fotografiadas";
						else if (filterType==6)
							title = "Recetas de " + userName;
						else if (filterType==8) //FILTRO INTERNO
							title = "Mis imagenes de recetas";
						else if (filterType==1001)
							title = "Usuarios con " + userDescription;
					} else 
						if (groupName == null) 
						{
			    			if (ingredientFilter.equals(""))
			    				title = "Recetas con " + recipeFilter;
			    			else
			    				title = "Recetas con " + ingredientFilter;	 
						}
				} else if (favoritosMode==2)
			   	 	{
					   title = "Mis recetas";
			   	 	}
				else if (favoritosMode==5)
		   	 	{
			   title = "Recetas descargadas";
		   	 	}
				else
				   title = "Tus recetas favoritas";
			  	 
			toolbar.setTitle(title);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					
			    // Long-press menus on the list come from onCreateContextMenu, using the row
			    // recorded by onItemLongClick.
			    registerForContextMenu(recipeList);
			    
			 recipes = new ArrayList<RecipeItem>();
			 // Asignar un Adaptador al RecyclerView
			 recipeList.setAdapter(recipeAdapter);
			 
			 // A tap on a -2 marker pages through local rows, a tap on a -1 marker fetches the
			 // next online page, and any other tap opens the recipe, profile or photo.
			 recipeList.addOnItemTouchListener(new RecyclerItemClickListener(this, recipeList, new RecyclerItemClickListener.OnItemClickListener() {
			     @Override public void onItemClick(View view, int position) {
			    	 RecipeItem recipe = recipeAdapter.getItem(position);
			    	 selectedRecipe = recipeAdapter.getItem(position);
			         // Local paging: the marker is assumed to be the last item and is removed. For
			         // example, with 15 cached rows, 10 move in and a new marker is added; the
			         // next tap takes the last 5 with no marker. Exactly 10 left are all moved in
			         // the final branch.
			         if (recipe.id==-2) {
			        	 recipeAdapter.recipes.remove(recipeAdapter.recipes.size()-1);
			        	 
				        	if (cachedRecipes.size()>10) 
							{
				        		for (int i = 0; i < 10; i++)
								{
				        			if (cachedRecipes.get(0)!=null) 
				        			{
				        				recipeAdapter.recipes.add((RecipeItem)cachedRecipes.get(0));
				        				cachedRecipes.remove(0);
				        			}
								}				        		
				        		
				        		//AÑADIR MAS RECETAS
						      	RecipeItem mas_recetas = new RecipeItem(">>> Pulsa para ver más recetas <<<", -2, "");
						    	mas_recetas.image = "MASRECETAS";		    		
						    	recipeAdapter.recipes.add(mas_recetas);
							} else //Ultima pagina
							{
								if (cachedRecipes!=null && cachedRecipes.size()>0)
								{
									int ultima_pagina = cachedRecipes.size();
									for (int i = 0; i < ultima_pagina; i++)
									{
										if (cachedRecipes.get(0)!=null)
										{
											recipes.add((RecipeItem)cachedRecipes.get(0));
											recipeAdapter.recipes.add((RecipeItem)cachedRecipes.get(0));
					        				cachedRecipes.remove(0);
										}											
									}
								}
							}			        	
			        	 
			        	 recipeAdapter.notifyDataSetChanged();
			        	 return;
			        	
			         }
			         // Online paging restores the cursors from the row just above the marker, then
			         // shows "Cargando...." on the marker and remembers it so LoadRecipesTask can
			         // remove it.
			         if (recipe.id==-1) {
			        	 if (filterType != 5)
			        	 {
			        		 recipe = recipeAdapter.getItem(position-1);
			        		 lastTitle = recipe.title;

			        		 if (filterType == 1)
			        			 lastViews = recipe.visits;
			        		 else	if (filterType == 2)
			        			 lastViews = recipe.downloads;

			        		 lastRecipeId = recipe.id;

			        		 recipe = recipeAdapter.getItem(position);
			        		 recipe.title = "Cargando....";
			        		 recipeAdapter.recipes.set(position,recipe);
			        		 recipeAdapter.notifyDataSetChanged();

			        		 recipe = recipeAdapter.getItem(position);
			        		 pendingRecipe = recipe;

			        		 LoadRecipesTask  lrt = new LoadRecipesTask();
			        		 lrt.execute();
			        	 }
			        	 else 
			        	 {
			        		 //Y lo mismo con imagenes...
			        		recipe = recipeAdapter.getItem(position-1);		        			

				        	lastTitle = recipe.title;
				        	lastRecipeId = recipe.id;	//PARA PAGINAR
		    		    	
		    		    	recipe = recipeAdapter.getItem(position);
			        		 pendingRecipe = recipe;
		    		    	
				        	LoadRecipesTask  lrt = new LoadRecipesTask();
			        		 lrt.execute();
			        	 }
			         }	
			         else
			         {	
			        	 if (filterType != 5) //Recetas normales
			        	 {
			        		 Intent i = new Intent();   
                             // In user-search lists the row id is a user id, so the tap opens that
                             // profile rather than a recipe.
                             if (filterType == 1001) //Listado usuarios con nombre/filtro
                             {
	     	        				i.putExtra("modoonline",online);
	     	        				i.putExtra("favoritos", 2);
	     	        				i.putExtra("tipollamada","1");
	     	        				i.putExtra("filtro", "0"); 
	     	        				i.putExtra("idUsuario", "" + userId);			       
	     	        				i.putExtra("idUsuarioBusq", "" + recipe.id);
	     	        				i.putExtra("strPubli", publicityType);
	     	        				i.setClass(ListRecetas.this, PerfilActivity.class);	     	        				
                             }
                             else
                             {
        	        			i.setClass(ListRecetas.this, Receta.class);		       
        	        			i.putExtra("modoonline",online);
        	        			i.putExtra("idUsuario", "" + userId);
        			   		 	i.putExtra("idUsuarioReceta", recipe.authorId);
        			   		 	i.putExtra("idreceta", "" + recipe.id);
      			   		 		i.putExtra("titulo", recipe.title);
      			   		 		i.putExtra("idgrupo", recipe.groupId);
      			   		 		i.putExtra("idtipo", recipe.typeId);
      			   		 	    i.putExtra("urlfotocom", photoUrl);		    			   		 	
                             }
        	        		
     			   		 	startActivityForResult(i, 102);
        			 } else {
        				// Images open the photo screen. The thumbnail suffix is stripped to get
        				// back the full image, for example "abcth.jpg" becomes "abc.jpg". The
        				// visit count is passed as "puntuacion".
        				Intent i = new Intent();   
       				    i.setClass(ListRecetas.this, FotoRecetaUsuario.class);		       
			    		i.putExtra("modoonline",online); 
	     	        	i.putExtra("idUsuario", userId);
	     	        	i.putExtra("idfoto", recipe.id);
	     	        	i.putExtra("titulo", recipe.title);
	     	        	i.putExtra("idgrupo", recipe.groupId);
	     	        	i.putExtra("idtipo", recipe.typeId);
	     	        	i.putExtra("nombreUser", recipe.author);
	     	        	i.putExtra("fechaFoto", recipe.date);
	     	        	i.putExtra("haynotas", recipe.hasNotes);
	     	        	i.putExtra("puntuacion", recipe.visits);
	     	        	i.putExtra("strPubli", publicityType);
	     	        	i.putExtra("idusuario", recipe.authorId);
	     	        	i.putExtra("esReceta", false);
	     	        	i.putExtra("urlfotocom", recipe.image.replaceAll("th.jpeg", ".jpeg").replaceAll("th.jpg", ".jpg").replaceAll("th.gif", ".gif").replaceAll("th.png", ".png"));
	     	        	startActivityForResult(i, 102);        			        			
        			 }
			         }
			     }

			     // Only records the row; the menu itself is built in onCreateContextMenu from
			     // these values.
			     @Override public void onItemLongClick(View view, int position) {
			    	 selectedRecipe = recipeAdapter.getItem(position);
			    	 selectedPosition = position;
			     }
			 }));
			 
			 // Loads the first page, with pageOffset and the cursors still at their starting
			 // values.
			 LoadRecipesTask  lrt = new LoadRecipesTask();
      		 lrt.execute();      	
		} 
		
		/**
		 * Builds the menu for the long-pressed row, with item ids that onContextItemSelected
		 * switches on. There is no menu when no row is selected, or on an online -1 marker.
		 */
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo); 
			 
			
			RecipeItem selRecipe = selectedRecipe;
			if (selRecipe==null) 
			{
				return;
			}
			else
			if (online)
			{
				if (selRecipe.id==-1) return;
			}	
			if (filterType==5)
			{
				// Image deletion is offered only when the logged-in user matches the uploader
				// stored in authorId, or is user id 11.
				if (userId!=0) 
					if (userId==selectedRecipe.authorId || userId==11)
						 menu.add(0, 1, 0, "Eliminar imagen");	
				
				// Group 1, item 3: the uploader's profile for an image.
				menu.add(1, 3, 0, "Perfil de " + selectedRecipe.author);  
				
			}
			else
			{
				// Favourites and the recipe view are always offered for recipe rows; the profile
				// only online.
				menu.add(0,4,0, "Ver receta");  
				menu.add(1, 0, 0, "Marcar/desmarcar favoritos");  
				if (online)
					menu.add(2, 3, 0, "Perfil de " + selectedRecipe.author);
				
				//Borrar las MIAS
				if (!online)
			    	 menu.add(3, 1, 0, "Eliminar receta");  
			     else if (userId!=0)
			     {
			    	// Online deletion is offered only for the user's own recipes, matched through
			    	// authorId.
			    	if (userId==selectedRecipe.authorId)
			    		 menu.add(3, 1, 0, "Eliminar receta"); 
			     }
			} 
		  
		}  
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.menu_lista_recetas, menu);
	        return true;
		}
				
		/**
		 * The hardware search key opens the same dialog as the menu: the user search for filter
		 * 1001, otherwise the recipe filter.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) { 
		    if (keyCode == KeyEvent.KEYCODE_SEARCH) { 
		    	if (filterType == 1001)
		    		new UserSearchDialog(this, new SearchCallback()).show();
		    	else
		    	{
		    		filterDialog = new SearchDialog(this, online, new FilterCallback());
		    		filterDialog.show();
		    	}
		    } 
		    return super.onKeyDown(keyCode, event); 
		}
			
		
		
		/**
		 * menu_search opens the matching search dialog; any other item, including the home-up
		 * arrow, closes the screen.
		 */
		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {				
			
	        int id = item.getItemId();
		
	        
	        if (item!=null)
	        {
		         if (id == R.id.menu_search) 
			     {
						if (filterType == 1001)
				    		new UserSearchDialog(this, new SearchCallback()).show();
				    	else
				    	{
				    		filterDialog = new SearchDialog(this, online, new FilterCallback());
				    		filterDialog.show();
				    	}
			     }   
			     else 
			     {
			    	finish();	
			     } 
	        }
			     
	        return super.onOptionsItemSelected(item);
	    }
	        


		/**
		 * Loads one page on a background thread and merges it into the adapter on the UI thread.
		 */
		private class LoadRecipesTask extends AsyncTask<Void, Void, Exception> {
			
		    @Override
		    protected Exception doInBackground(Void... voids) {
		    	// Cleared so that loadLocalRecipes or loadOnlineRecipes allocates a fresh batch
		    	// list. Online, up to 5 attempts are made until one succeeds.
		    	recipes = null;
		        if (online)
		        {
		        	for (int cont =0;cont<5;cont++)
		        		if (loadOnlineRecipes(lastTitle)) break;
		        }
		        else
		        	loadLocalRecipes();		            
		        return null;
		    }

		    @Override
		    protected void onPostExecute(final Exception ex) {
		    	hideProgress();
		    	
		    	// A trailing -1 marker already in the adapter is dropped before the batch is
		    	// appended, so only the new page's marker remains. Local -2 markers are not
		    	// affected here.
		    	if (recipes!=null && recipes.size()>0)
				{
					if (recipeAdapter.recipes.size()>0)
					{
						if (recipeAdapter.recipes.get(recipeAdapter.recipes.size()-1).id==-1)
							recipeAdapter.recipes.remove(recipeAdapter.recipes.size()-1);
					}		
				        			    
					for (int i = 0; i < recipes.size(); i++)
					{					
						recipeAdapter.recipes.add(recipes.get(i));
					}
				} 
		    	
		    	// Removes the tapped "Cargando...." marker. If the page was empty, this is what
		    	// takes the marker off; if it was already dropped above, the call changes nothing.
		    	if (pendingRecipe!=null)
				{
					recipeAdapter.recipes.remove(pendingRecipe);
					pendingRecipe = null;
				}
			   
			    recipeAdapter.notifyDataSetChanged();
		        
		        hideProgress();
		    }
		    
		    @Override 
		    protected void onPreExecute() {
		    	showProgress();				        	
		    }
		    
		    
		}
	  		
		/**
		 * Starts a fresh user-name search: it clears every mode flag, cursor and the displayed
		 * list, stores the term and reloads. searchNew makes the loader copy the term into
		 * userDescription.
		 */
		private class SearchCallback implements UserSearchDialog.UserSearchListener {								
			@Override
			public void onUserSearch(String userTerm) {
				
				myRecipesMode = false;
				favoritesMode = false;
				topViewedMode = false;

				filterFromDialog = false;
				searchNew = true;
				pageOffset = 0;
				lastViews = 0;
				
				lastRecipeId = 0;			
								
				recipes = new ArrayList<RecipeItem>();
				recipeAdapter.recipes.clear();
				recipeAdapter.notifyDataSetChanged();	
				
				searchTerm = userTerm;

				
				lastTitle=""; 
				    LoadRecipesTask task = new LoadRecipesTask();					    
			        task.execute();				        									          
							
			}										
		}
	  
	  
	  /**
	   * Starts a fresh recipe search from the dialog. filterFromDialog makes both loaders use
	   * these terms and group in plain search mode, with paging reset to the start.
	   */
	  private class FilterCallback implements SearchDialog.SearchListener {								
			@Override
			public void onSearch(String recipe,String ingredient, int group) {
				
				myRecipesMode = false;
				favoritesMode = false;
				topViewedMode = false;

				filterFromDialog = true;
				pageOffset = 0;
				lastViews = 0;
				
				lastRecipeId = 0;			

				
				recipes = new ArrayList<RecipeItem>();
				recipeAdapter.recipes.clear();
				recipeAdapter.notifyDataSetChanged();	
				
				searchRecipe = recipe;
				searchIngredient = ingredient;
				filterGroupId = group;

				
				lastTitle=""; 
				
			    LoadRecipesTask task = new LoadRecipesTask();					    
		        task.execute();				        									          
						
			}										
		}	
	  
	  

		/**
		 * Handles the bottom bar. FAVORITAS and MIAS switch list mode and reload from scratch
		 * (online both need a login), BUSCAR opens the matching search dialog, and RECETARIO
		 * returns result code 888 and closes.
		 */
		private class ToolbarClickHandler 
		implements Toolbar.OnToolbarListener
		{										
						
			@Override
			public void onOptionSelected(String option) {						
				if (option.equals("FAVORITAS")) {
						if (online) {  
		     				if (userId==0) 
		     				{	
		     					showToast(ListRecetas.this, "Para ver tus recetas favoritas en el recetario comunitario debes conectarte primero.");
		     					return;
		     				}
		     			}
						
						recipes = new ArrayList<RecipeItem>();
						recipeAdapter.recipes.clear();
						recipeAdapter.notifyDataSetChanged();	
						
						filterFromDialog = false;
						searchNew = false;
						topViewedMode = false;
						
						myRecipesMode = false;
						favoritesMode = true;
						pageOffset = 0;
						lastViews = 0;
						
						lastRecipeId = 0;
						lastTitle=""; 
						
						LoadRecipesTask task = new LoadRecipesTask();					    
				        task.execute();
					    
					    
		    	      } else if (option.equals("MIAS")) {
		    	    	  
		    	    	  if (online) {  
			     				if (userId==0) 
			     				{	
			     					showToast(ListRecetas.this, "Debes conectarte primero.");
			     					return;
			     				}
		    	    	  }
				    			recipes = new ArrayList<RecipeItem>();
								recipeAdapter.recipes.clear();
								recipeAdapter.notifyDataSetChanged();	

								filterFromDialog = false;
								searchNew = false;
								
								myRecipesMode = true;
								topViewedMode = false;
								favoritesMode = false;
								pageOffset = 0;
								lastViews = 0;
								
								lastRecipeId = 0;
								lastTitle=""; 
								
								LoadRecipesTask task = new LoadRecipesTask();					    
						        task.execute();	
		    	      }
		    	      else if (option.equals("BUSCAR")) 
		    	      {	
	    				    if (filterType == 1001)
	    		    		{
	    				    	new UserSearchDialog(ListRecetas.this, new SearchCallback()).show();
	    		    		}
	    		    		else
	    		    		{
	    		    			filterDialog = new SearchDialog(ListRecetas.this, online, new FilterCallback());
	    		    			filterDialog.show();						    	       
	    		    		}
	    	      }
		    	  else if (option.equals("RECETARIO")) 
		    	  {
		    		  setResult(888,null);
		    		  finish();		    		  
		    	  }
			}
		}	
		
		/**
		 * Pauses the banner before the activity pauses; onResume resumes it only after
		 * super.onResume.
		 */
		@Override
		protected void onPause() {
				if (adView!=null)
					adView.pause();
		       super.onPause();
		} 
		
		@Override
		protected void onResume() {
		       super.onResume();
		       Alerts.showToast(this, "ListRecetas");

		       if (adView!=null)
					adView.resume();
		}	
		
		/**
		 * Releases the banner before the activity is torn down.
		 */
		@Override
		protected void onDestroy() {
		     // Destroy the AdView.
		   if (adView!=null)
			   adView.destroy();		  
		   
		   super.onDestroy();
		} 

}
