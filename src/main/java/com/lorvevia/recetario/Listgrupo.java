/*
 * Shows the groups of one cuisine type as a grid and opens a group's recipe list when one is
 * tapped. onCreate reads the launch extras and the SOAP address, then builds the toolbar, the
 * banner and the grid. It then starts LoadGruposTask, which runs refreshGrupos off the main thread
 * and reveals the grid afterwards. Online, fetchGrupos asks the web service and fills the adapter.
 * Offline, the fetch only gathers image addresses, and loadLocalGrupos builds the grid from the
 * local database. fetchGrupos sets fetchFailed when every attempt fails, and the task reads it to
 * decide on the error toast.
 */
package com.lorvevia.recetario;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class Listgrupo extends AppCompatActivity {
	/**
	 * Web service address, read from the "dir_soap" preference in onCreate, with a built-in
	 * default.
	 */
	private String soapUrl;
	String tipoCocina;
	/**
	 * Offline, this holds the groups fetched from the server so loadLocalGrupos can copy their
	 * image addresses by id. It starts null, so loadLocalGrupos relies on refreshGrupos setting it
	 * first.
	 */
	ArrayList<Category> grupos = null;
	boolean onlineMode;
	/**
	 * Set by fetchGrupos and loadLocalGrupos from the "idtipococina" extra, or to 1 when there are
	 * no extras, and passed on when a group is opened.
	 */
	int tipoCocinaId;
	int userId = 0;
	String publiType = "ADMOB";
	RecipeGridAdapter adapter;
	Toolbar toolbar;
	AdView adView;
	/**
	 * Set only after all five fetch attempts fail, and read in onPostExecute.
	 */
	boolean fetchFailed = false;
	
	/**
	 * Maps a grid position to its group through the adapter, so it follows the order in which
	 * groups were added.
	 */
	private Category getGrupo(int position) {
		return (Category)adapter.getItem(position);
	}
	
	/**
	 * Runs on the background thread of LoadGruposTask. Offline, the server list is stored in the
	 * field before the local groups load, because the local loop matches against it. Online, the
	 * fetch adds its groups to the adapter itself.
	 */
	public void refreshGrupos() {
		if (!onlineMode) {
    		grupos = fetchGrupos(false);
    		loadLocalGrupos();
    	} else
    		fetchGrupos(true);
	}

	public ArrayList loadLocalGrupos() {
		// The database is created and opened once and then shared through AppConfig.dbHelper. A failed
		// copy is turned into an Error.
		if (AppConfig.dbHelper == null) {
			AppConfig.initDbHelper(this);
			try {
				AppConfig.dbHelper.createDataBase();
			} catch (IOException ioe) {
			    throw new Error("Unable to create database");
			}
			try {
				AppConfig.dbHelper.openDatabase();
			}catch(SQLException sqle){
			    throw sqle;
			}
		}
		
	    Bundle ext = getIntent().getExtras();
		if (ext != null) {
			tipoCocinaId = ext.getInt("idtipococina");
			tipoCocina = ext.getString("tipococina");
		} else {
			tipoCocinaId = 1;
			tipoCocina = "";
		}
	    // Local rows carry the group name in column 0 and the group id in column 1.
	    Cursor cursor = AppConfig.dbHelper.queryGroupsByType(tipoCocinaId);
	    
	    ArrayList<Category> grupos = new ArrayList<Category>();
	  	if (cursor != null) {
		    if (cursor.moveToFirst()) {
			    do {
			       	Category grupo = new Category();
			    	grupo.setPosition(cursor.getInt(1));
			    	// The image of the fetched group with the same id is copied, so a local group
			    	// absent from the server list gets no image. Example: local group 7 takes the
			    	// image of fetched group 7.
			    	for (Category oldGrupo : this.grupos) {
			    		if (grupo.getPosition() == oldGrupo.getPosition())
			    			grupo.setImageUrl(oldGrupo.getImageUrl());		    		
			    	}
			    	// Local groups always show a count of zero.
			    	grupo.setCount(0);
			    	grupo.setName(cursor.getString(0));
			    	grupos.add(grupo);
			    	adapter.addItem(grupo);
			    } while (cursor.moveToNext());
	   		}
	   	}
	    if (cursor != null)
	    	cursor.close();
	    return grupos;	
	}
	
	/**
	 * Returns the groups for the current cuisine id. The list is empty when the server sends no
	 * list or after five failed calls. With addGrupos true, the list is also appended to the
	 * adapter.
	 */
	public ArrayList<Category> fetchGrupos(boolean addGrupos) {
	    ArrayList<Category> grupos = new ArrayList<Category>();

	     Bundle ext = getIntent().getExtras();
		if (ext != null) {
			tipoCocinaId = ext.getInt("idtipococina");
			tipoCocina = ext.getString("tipococina");
		} else {
			tipoCocinaId = 1;
			tipoCocina = "";
		}
	     
	     SoapObject req = new SoapObject("urn:getAllTipoCocinaGrupo2", "getAllTipoCocinaGrupo2");
	     req.addProperty("id", tipoCocinaId);
	     SoapEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	     env.setOutputSoapObject(req);
	     Transport ht = new HttpTransportSE(soapUrl);
	     
			// Any exception starts the next attempt, including a failure to parse a single entry.
			for (int i = 0; i < 5; i++) {
				try{
					ht.call("mSOADir/getAllTipoCocinaGrupo2", env);
					     
					Vector<SoapObject> props = (Vector<SoapObject>) ((SoapObject)env.bodyIn).getProperty(0);  
					// An answer without a list ends the fetch with an empty result and leaves
					// fetchFailed unset.
					if (props == null)
						return grupos;
			
				 	// Image addresses are cached per group under "GRUPO"+id. "diasemana" keeps the
				 	// weekday of the last successful fetch, and "diaHoy" decides whether this
				 	// fetch overwrites the cache.
				 	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
					int diaSiguiente=sp.getInt("diasemana", -1);
					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					int hoy = c.get(Calendar.DAY_OF_WEEK);
					SharedPreferences.Editor editor=sp.edit();	
					boolean leerSP = true;
					// Traced: on the very first fetch both values are -1, so every image is
					// rewritten and diaHoy becomes 1. Later fetches that day read the cache. The
					// first fetch on another weekday still reads the cache but resets diaHoy to
					// -1, so the next fetch that day rewrites the images.
					if (diaSiguiente != hoy && diaSiguiente != -1) {
						leerSP = true;
						editor.putInt("diaHoy", -1);
					}			
					else if (sp.getInt("diaHoy", -1) < 0) {
						leerSP = false;
						editor.putInt("diaHoy", 1);
					}
					
				    for (int ii = 0; ii < props.size(); ii++) {
				    	SoapObject soap = props.get(ii);
		
				    	// _id and contador must parse as integers. A missing imagen only leaves an
				    	// empty address.
				    	int idgrupo = Integer.parseInt(soap.getProperty("_id").toString());
				       	String grupoName = soap.getProperty("label").toString();
				       	String strImage="";
				    	try { strImage = soap.getProperty("imagen").toString(); } catch (Exception e) { }
				    	int count = Integer.parseInt(soap.getProperty("contador").toString());
				       	Category grupo = new Category();
				       	grupo.setPosition(idgrupo);
				       	String strKey="GRUPO"+idgrupo;
						if (!leerSP)
							editor.putString(strKey, strImage);
						else {
							// In reading mode, an empty cached address is filled from the server
							// instead of being used.
							if (sp.getString(strKey, "").equals(""))
								editor.putString(strKey, strImage);
							else
								strImage = sp.getString(strKey, "");		
						}					
				       	grupo.setImageUrl(strImage);
				       	grupo.setCount(count);
				       	grupo.setName(grupoName);
				       	grupos.add(grupo);
				    }	
				    // The grid gets the groups only once the whole answer is read.
				    if (addGrupos)
				    	for (Category g : grupos)
				    		adapter.addItem(g);
					// Stored only after a complete answer, so a failed attempt leaves the day
					// markers untouched.
					editor.putInt("diasemana", hoy);	
				    editor.commit();	  
				    return grupos; 	   
				}  catch (Exception e) {
			    	// Groups read before the failure are dropped, so the next attempt does not add them again.
			    	grupos.clear();
				}
			}
			
			// Five failed attempts: the task tells the user once the grid is shown.
			fetchFailed = true;
	     return grupos;   
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // A launch without extras defaults to online mode, user 0 and ADMOB ads.
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.listagrupo);
	    
	    // The adapter starts empty and must exist before the grid and the task use it.
	    adapter = new RecipeGridAdapter(this, null);
	    ViewUtils.applyStyle(this, (ViewGroup)this.getWindow().getDecorView());
	    Bundle extras = getIntent().getExtras();
		if (extras != null) {
			onlineMode = extras.getBoolean("modoonline");
			userId = extras.getInt("idUsuario");
			publiType = extras.getString("strPubli");
			tipoCocina = extras.getString("tipococina");
		} else {
			onlineMode = true;
			userId = 0;
			publiType = "ADMOB";
			tipoCocina = "";
		}
		SharedPreferences setSP = PreferenceManager.getDefaultSharedPreferences(this);
		soapUrl = setSP.getString("dir_soap", "https://recipes.example/token-secure-ws-fcm.php");
		
	    toolbar = (Toolbar) findViewById(R.id.app_bar);
		toolbar.setTitle(tipoCocina);
		if (!onlineMode)
		    toolbar.setSubtitle("Librería y recetas descargadas");

		setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    adView = AdsHelper.loadBanner(this, (ViewGroup)findViewById(R.id.lyPubliListaRecetas), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", true);
	    
		GridView gridView = (GridView)findViewById(R.id.gridViewGrupo);
		gridView.setAdapter(adapter);
		// Passes the tapped group's id and name, together with the mode, user, cuisine and ad
		// settings, to the recipe list, with favoritos set to 0.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Category grupo = getGrupo(position);
	            Intent i = new Intent();
	            i.setClass(Listgrupo.this, ListRecetas.class);
	            i.putExtra("idUsuario",userId);	
	            i.putExtra("modoonline", onlineMode);
	            i.putExtra("favoritos", 0);
	            i.putExtra("idgrupo", grupo.position);
                i.putExtra("idtipococina", tipoCocinaId);
                i.putExtra("tipococina", tipoCocina);
	            i.putExtra("strPubli", publiType);
	            i.putExtra("grupo", grupo.name);
	    		startActivityForResult(i, 103);
			}
		});
		
		// Started last so the adapter and grid are ready when onPostExecute refreshes them.
		new LoadGruposTask().execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	private class LoadGruposTask extends AsyncTask<Void, Void, Exception> {
		@Override
		protected Exception doInBackground(Void... params) {
			refreshGrupos();
			return null;
		}

		/**
		 * Keeps the grid hidden behind the loading view while the background work runs.
		 */
		protected void onPreExecute() {
			showLoading();
		}

		protected void onPostExecute(Exception result) {
			 // Items were added during the background work, so the grid is told to redraw here, on
			 // the main thread.
			 adapter.notifyDataSetChanged();
			 showGrid();
			 // Offline the fetch only brings the pictures, so only the online grid reports it.
			 if (fetchFailed && onlineMode)
				 Toast.makeText(getApplicationContext(),"Error de conexión, inténtalo más tarde.",Toast.LENGTH_LONG).show();
		}
		
		protected void showLoading() {
			findViewById(R.id.gridViewGrupo).setVisibility(View.GONE);
			findViewById(R.id.relative_loading).setVisibility(View.VISIBLE);
		}   
		protected void showGrid() {
			findViewById(R.id.relative_loading).setVisibility(View.GONE);
			findViewById(R.id.gridViewGrupo).setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
    protected void onDestroy() {
        // The banner is paused, resumed and destroyed along with the activity, and the null checks
        // cover a missing banner.
        super.onDestroy();
        if (adView != null) 
        	adView.destroy();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){	
    	int id = item.getItemId();
		 
		if (item != null)  finish();	
	    
	    return super.onOptionsItemSelected(item);	
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
    protected void onPause() {
		if (adView != null)
    		adView.pause();
		super.onPause();	    
    }
	
	@Override
    protected void onResume() {
    	super.onResume();
    	Alerts.showToast(this, "ListaGrupo");
    	if (adView != null)
    		adView.resume();
    }
}
