/*
 * Shows one recipe. onCreate reads the ids from the extras, makes sure AppConfig's shared database
 * helper exists and is open, wires the buttons and calls loadRecipe. Offline, loadLocalRecipe
 * fills the shared fields and the photo list from two cursors, and showRecipe runs right away.
 * Online, LoadRecipeTask runs loadOnlineRecipe off the main thread and calls showRecipe when it
 * ends. The found flag decides whether anything is shown. A saved edit reloads through the same
 * path, and a click on any view without a known button id is taken as deleting the photo that is
 * showing.
 */
package com.lorvevia.recetario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lorvevia.recetario.beans.RowFoto;
import com.lorvevia.recetario.beans.RowRecetaDesc;
import com.lorvevia.utils.ViewUtils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.Transport;

import java.io.IOException;
import java.util.ArrayList;

/**
 * La ficha de una receta. Offline lee la receta y sus fotos del recetario interno; online la pide al
 * servidor por su id, y se puede descargar al recetario interno y ver sus notas. Las recetas propias se
 * editan con NuevaReceta. Es el listener que ImagePagerAdapter pone en el botón de borrar de cada foto.
 */
public class Receta extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Chooses the source of the recipe and the buttons showRecipe reveals, and is passed on to
	 * NuevaReceta when editing.
	 */
	boolean online;
	int userId;
	int recipeId;
	int recipeUserId;
	int groupId;
	int typeId;
	int origen;
	String title;
	String photoUrl;
	/**
	 * These start empty so that loadOnlineRecipe can compare imageUrl with "" even when every
	 * server attempt fails before filling it.
	 */
	String ingredients = "";
	String preparation = "";
	String imageUrl = "";
	String author = "";
	String authorImage = "";
	/**
	 * Set only by a successful load. While it is false, showRecipe shows a toast and nothing else.
	 */
	boolean found;

	private String serviceUrl;
	/**
	 * Replaced as a whole on each load. The pager adapter shows it, and deletePhoto indexes it by
	 * the pager's current position, so the two must stay in step.
	 */
	ArrayList<RowFoto> photos = new ArrayList<RowFoto>();
	ViewPager pager;
	androidx.appcompat.widget.Toolbar toolbar;

	private void showToast(Context context, String text) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toastvw, (ViewGroup)findViewById(R.id.toast_layout_root));

		TextView text_toast = (TextView)layout.findViewById(R.id.text);
		text_toast.setText(text);

		// The toast view is inflated separately from the activity's tree, so the font styled in
		// onCreate does not reach it; it has to be styled here.
		ViewUtils.applyStyle(this, layout);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receta);
		ViewUtils.applyStyle(this, getWindow().getDecorView());

		Bundle extras = getIntent().getExtras();
		// The push service sends no modoonline: its recipe ids are the server's
		online = extras.getBoolean("modoonline", true);
		// The two ids arrive as strings and are parsed. A missing or non-numeric value throws
		// here, before anything is shown.
		userId = Integer.parseInt(extras.getString("idUsuario"));
		recipeId = Integer.parseInt(extras.getString("idreceta"));
		// getInt gives 0 when the extra is absent. When online, the server's author id overwrites
		// it.
		recipeUserId = extras.getInt("idUsuarioReceta");
		title = extras.getString("titulo");
		groupId = extras.getInt("idgrupo");
		typeId = extras.getInt("idtipo");
		photoUrl = extras.getString("urlfotocom");
		// The address of the SOAP service comes from the "dir_soap" preference, with the built-in
		// address as the fallback.
		serviceUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("dir_soap", "https://www.cookbook.example/token-secure-ws-fcm.php");

		// The helper is static in AppConfig, so it is created and opened only if no earlier screen
		// did so. A failure to create the database becomes an Error, which ends the start of this
		// activity.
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

		toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.app_bar);
		// For now the title from the extras is shown; showRecipe replaces it with the loaded one.
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pager = (ViewPager) findViewById(R.id.pagerFotos);
		findViewById(R.id.botonDescargar).setOnClickListener(this);
		findViewById(R.id.botonNotas).setOnClickListener(this);
		findViewById(R.id.botonEditar).setOnClickListener(this);

		// This comes last because showRecipe uses the toolbar, the pager and the buttons found
		// above.
		loadRecipe();
	}

	/** Offline la receta sale de la base de datos; online de una tarea que la pide al servidor. */
	void loadRecipe() {
		if (online) {
			// The network call runs in the task's background thread, and showRecipe runs only from
			// onPostExecute.
			new LoadRecipeTask().execute();
		} else {
			// This is synchronous, so showRecipe on the next line already sees the filled fields.
			loadLocalRecipe();
			showRecipe();
		}
	}

	public void loadLocalRecipe() {
		Cursor recipeCursor = AppConfig.dbHelper.queryRecipeDetails(recipeId);
		// When there is no row, the fields keep the values from the extras and found stays false.
		found = recipeCursor.moveToFirst();
		if (found) {
			// The column indexes 0, 1, 2, 6, 8 and 9 depend on the column order that
			// queryRecipeDetails returns.
			title = recipeCursor.getString(0);
			ingredients = recipeCursor.getString(1);
			preparation = recipeCursor.getString(2);
			origen = recipeCursor.getInt(6);
			groupId = recipeCursor.getInt(8);
			typeId = recipeCursor.getInt(9);
		}
		recipeCursor.close();

		// Las fotos de la receta; la foto principal que no esté entre ellas va delante
		photos = new ArrayList<RowFoto>();
		// queryPhotos gets a one-element array, and whatever it leaves in slot 0 is treated as the
		// URL of the main photo.
		String[] mainPhoto = new String[1];
		Cursor photoCursor = AppConfig.dbHelper.queryPhotos(recipeId, mainPhoto);
		boolean mainListed = false;
		while (photoCursor.moveToNext()) {
			RowFoto photo = new RowFoto();
			photo.setIdFoto(photoCursor.getInt(0));
			photo.setIdReceta(recipeId);
			photo.setImgURL(photoCursor.getString(1));
			photos.add(photo);
			mainListed |= photo.getImgURL().equals(mainPhoto[0]);
		}
		photoCursor.close();
		// For example, if the cursor gives a.jpg and b.jpg and the main photo is c.jpg, the list
		// becomes c, a, b, with c carrying no photo id. If the main photo is a.jpg, the list stays
		// a, b.
		if (mainPhoto[0] != null && !mainPhoto[0].equals("") && !mainListed) {
			RowFoto photo = new RowFoto();
			photo.setIdReceta(recipeId);
			photo.setImgURL(mainPhoto[0]);
			photos.add(0, photo);
		}
	}

	/**
	 * getReceta(idreceta, idusuario): the recipe, or nil when the server doesn't have it. Up to five
	 * attempts; after five failures found stays false and the answer is an exception.
	 */
	public Exception loadOnlineRecipe() {
		SoapObject request = new SoapObject("urn:getReceta", "getReceta");
		request.addProperty("idreceta", recipeId);
		request.addProperty("idusuario", userId);
		// The request is wrapped in a SOAP 1.1 envelope, and the same envelope is reused on every
		// attempt.
		SoapEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		Transport transport = new HttpTransportSE(serviceUrl);

		Exception error = null;
		// Each exception is stored and the call is tried again. A call that answers clears error.
		// A null recipe stops the loop with found still false, so showRecipe later shows "not
		// available" rather than a connection error.
		for (int cont = 0; cont < 5; cont++) {
			try {
				transport.call("urn:getReceta", envelope);
				SoapObject recipe = (SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0);
				error = null;
				if (recipe == null)
					break;
				title = recipe.getProperty("label").toString();
				ingredients = recipe.getProperty("ingredientes").toString();
				preparation = recipe.getProperty("preparacion").toString();
				imageUrl = recipe.getProperty("imagenurl").toString();
				author = recipe.getProperty("usuario").toString();
				authorImage = recipe.getProperty("urlperfil").toString();
				// A non-numeric id throws here and counts as a failed attempt, even though the
				// text fields above were already set.
				recipeUserId = Integer.parseInt(recipe.getProperty("idusuario").toString());
				typeId = Integer.parseInt(recipe.getProperty("idtipo").toString());
				groupId = Integer.parseInt(recipe.getProperty("idgrupo").toString());
				found = true;
				break;
			} catch (Exception ex) {
				error = ex;
			}
		}

		// La foto compartida con la que se llegó a la receta, si no la foto de la receta con su autor
		photos = new ArrayList<RowFoto>();
		RowFoto photo = new RowFoto();
		// For example, arriving from a shared photo with urlfotocom set gives that one photo,
		// without author data. Otherwise imageUrl is used, with the author's name and picture. If
		// both are empty, the list is empty and the pager is hidden.
		if (photoUrl != null && !photoUrl.equals("")) {
			photo.setImgURL(photoUrl);
			photos.add(photo);
		} else if (!imageUrl.equals("")) {
			photo.setImgURL(imageUrl);
			photo.setUsuario(author);
			photo.setImgUsuario(authorImage);
			photos.add(photo);
		}
		// Null means the server answered, whether or not it had the recipe.
		return error;
	}

	void showRecipe() {
		if (!found) {
			showToast(this, "La receta no está disponible.");
			return;
		}
		toolbar.setTitle(title);
		// The author is filled only by the server call, so the subtitle is set only online.
		if (online)
			toolbar.setSubtitle("Receta de " + author);
		((TextView) findViewById(R.id.textIngredientes)).setText(ingredients);
		((TextView) findViewById(R.id.textPreparacion)).setText(preparation);

		// A new adapter is built over the current list, so a list replaced by a reload or an edit
		// is what the pager shows.
		pager.setAdapter(new ImagePagerAdapter(this, photos, 0, null));
		pager.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);

		// Online se descarga y se ven las notas; se editan las recetas propias (offline: mis recetas)
		boolean own = online ? (userId != 0 && recipeUserId == userId) : (origen == 32 || origen == 29);
		findViewById(R.id.botonDescargar).setVisibility(online ? View.VISIBLE : View.GONE);
		findViewById(R.id.botonNotas).setVisibility(online ? View.VISIBLE : View.GONE);
		findViewById(R.id.botonEditar).setVisibility(own ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Three button ids are checked. Any other clicked view falls through to deletePhoto, which
		// is how the delete buttons set by ImagePagerAdapter reach it.
		if (v.getId() == R.id.botonDescargar) {
			downloadRecipe();
		} else if (v.getId() == R.id.botonNotas) {
			Intent i = new Intent();
			i.setClass(this, ListNotasUsuarios.class);
			// ListNotasUsuarios gets the ids as strings, while NuevaReceta below gets them as ints
			// and gets origen as an empty string.
			i.putExtra("id_receta", "" + recipeId);
			i.putExtra("idUsuario", "" + userId);
			i.putExtra("titulo", title);
			startActivity(i);
		} else if (v.getId() == R.id.botonEditar) {
			Intent i = new Intent();
			i.setClass(this, NuevaReceta.class);
			i.putExtra("modoonline", online);
			i.putExtra("idUsuario", userId);
			i.putExtra("editar", true);
			i.putExtra("idreceta", recipeId);
			i.putExtra("idtipo", typeId);
			i.putExtra("idgrupo", groupId);
			i.putExtra("titulo", title);
			i.putExtra("ingredientes", ingredients);
			i.putExtra("preparacion", preparation);
			i.putExtra("origen", "");
			// Request code 10 is matched in onActivityResult, which reloads only when NuevaReceta
			// also answers 10.
			startActivityForResult(i, 10);
		} else {
			deletePhoto();
		}
	}

	/** El botón de borrar de la foto que se ve (sólo las fotos del dispositivo lo muestran). */
	void deletePhoto() {
		// The photo is taken at click time, so confirming deletes this photo even if the pager is
		// moved while the dialog is open.
		final RowFoto photo = photos.get(pager.getCurrentItem());
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Eliminar foto")
		.setMessage("¿Estás seguro de eliminar la foto?").setPositiveButton("Si", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row is deleted from the database by URL and recipe id. The photo is then
				// removed from the list and the pager gets a fresh adapter, so it redraws over the
				// shorter list.
				AppConfig.dbHelper.deletePhoto(photo.getImgURL(), recipeId);
				photos.remove(photo);
				pager.setAdapter(new ImagePagerAdapter(Receta.this, photos, 0, null));
				pager.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
			}

		}).setNegativeButton("No", null).show();
	}

	/** Guarda la receta del servidor en el recetario interno, entre "Mis descargas". */
	void downloadRecipe() {
		// Only the title, ingredients, preparation, imageUrl, group and type come from this
		// recipe. The remaining arguments are zeros and empty strings, passed as they stand.
		RowRecetaDesc recipe = new RowRecetaDesc(title, ingredients, preparation, 0, 0, "", imageUrl, groupId, typeId, 0, "", 0, 0);
		// A result of -1 from saveRecipe is taken to mean the recipe is already stored. Any other
		// result counts as downloaded.
		if (AppConfig.dbHelper.saveRecipe(recipe, false, (short) 1) == -1)
			showToast(this, "La receta ya está en tu recetario.");
		else
			showToast(this, "Receta descargada en tu recetario.");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// NuevaReceta devuelve 10 cuando ha guardado los cambios
		if (requestCode == 10 && resultCode == 10)
			loadRecipe();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up simply finishes the activity, which returns to whatever screen opened it.
		finish();
		return true;
	}

	/**
	 * The progress header is shown before the call and hidden after it in every case. On an
	 * exception only the toast appears, and showRecipe is not called.
	 */
	private class LoadRecipeTask extends AsyncTask<Void, Void, Exception> {

		@Override
		protected Exception doInBackground(Void... voids) {
			return loadOnlineRecipe();
		}

		@Override
		protected void onPostExecute(final Exception ex) {
			hideProgress();
			if (ex != null)
				showToast(Receta.this, "Error de conexión, inténtalo más tarde.");
			else
				showRecipe();
		}

		@Override protected void onPreExecute() {
			showProgress();
		}
	}

	protected void hideProgress() {
		findViewById(R.id.progresscabecera).setVisibility(View.GONE);
	}

	protected void showProgress() {
		findViewById(R.id.progresscabecera).setVisibility(View.VISIBLE);
	}
}
