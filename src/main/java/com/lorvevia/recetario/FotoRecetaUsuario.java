/*
 * Shows a user-submitted recipe photo and its author's profile. onCreate reads the photo, title,
 * author, date, score and IDs from the Intent extras and shows a loading view. It then starts a
 * background thread that loads the profile through ApiClient. When the photo is not flagged as a
 * recipe, the thread also resolves the linked recipe ID, first from the local database and then
 * over SOAP if that gave 0. The thread posts message 1 to uiHandler, which fills the views on the
 * main thread. A score chosen in RatingDialog is sent over SOAP on another thread, which posts
 * message 55 with the outcome in ratingOk.
 */
package com.lorvevia.recetario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.core.view.ViewCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.ads.AdView;
import com.lorvevia.recetario.beans.RowRecetaDesc;
import com.lorvevia.recetario.beans.RowUsuario;
import com.lorvevia.utils.AdsHelper;
import com.lorvevia.utils.ApiClient;
import com.lorvevia.utils.ViewUtils;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class FotoRecetaUsuario extends AppCompatActivity implements ScrollListener {

	private String serviceUrl;

	private Runnable backgroundTask;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. Every message first swaps the loading view for the content. Message 1 fills all
	 * views. Message 55 ends a rating submission: it hides the header spinner, then either shows
	 * an error toast or sets the bar to rating, which the listener has already set to the chosen
	 * score.
	 */
	private Handler uiHandler = new Handler() {
		

		@Override
		public void handleMessage(Message msg) {
			showMainContent();
			if(msg.what==1){
				populateViews();
			}
			if (msg.what==55){
				hideHeaderProgress();
				if(!ratingOk){
					showToast(FotoRecetaUsuario.this, "Error de validación, inténtalo más tarde.");
				}else {
					final RatingBar rating_bar = (RatingBar) findViewById(R.id.ratingbarrecetafoto);
					rating_bar.setRating(rating);
				}
			}
		}
	};
	private Bundle savedState;
	boolean onlineMode;

	/**
	 * A recipeId of 0 means no linked recipe was found; fetchRecipeIdIfMissing and populateViews
	 * both test for it.
	 */
	int recipeId=0,typeId=0,groupId=0,photoId=0, rating=0;
	/**
	 * hasRecipe becomes true only when the SOAP lookup returns a non-zero ID, and it decides
	 * whether Receta opens online or offline.
	 */
	boolean ratingOk, hasRecipe =false;
	String title = "", userName = "", photoDate = "", photoUrl = "";
	Activity activity;

	RowUsuario userBean;
	Drawable profileDrawable;

	Toolbar toolbar;
	AdView adView;
	/**
	 * Holds the last visible-rect top that was applied, so updateParallax moves the view only when
	 * it changes.
	 */
	private int lastScrollY = 0;
    RelativeLayout imageContainer;
	RatingDialog ratingDialog;
    int userId=0;

    /**
     * As the container scrolls off the top, the top of its visible rect grows, and the view is
     * shifted down by half of it, so the image moves at half the scroll speed. For example, a rect
     * top of 200 gives setY(100).
     */
    private void updateParallax(View view) {
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        if (lastScrollY != rect.top) {
            lastScrollY = rect.top;
            view.setY((float) (rect.top / 2.0));
        }
    }

	/**
	 * Decodes whatever stream fetchContent returns into a Drawable. A null stream or an I/O
	 * failure yields null, which ImageLoadTask replaces with the default icon.
	 */
	private Drawable loadDrawable(Context ctx, String path, String res) {
		try {
			InputStream is;
			is = (InputStream) fetchContent(path);
			Drawable d = null;
			if (is!=null) {
				d = Drawable.createFromStream(is, "src");
				is.close();
			}

			return d;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a long, vertically centred toast from the custom toastvw layout, styled by ViewUtils.
	 * Callers are the handler and click listeners, so it runs on the main thread.
	 */
	private void showToast(Context context, String s) {
		LayoutInflater inflater = getLayoutInflater();
		
		View layout = inflater.inflate(R.layout.toastvw,(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(s);
		ViewUtils.applyStyle(this, layout);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * onPreExecute starts the spinner, doInBackground downloads the profile image off the main
	 * thread, and onPostExecute shows the image or the icon and stops the spinner. The task always
	 * returns null.
	 */
	private class ImageLoadTask extends AsyncTask<Void, Void, Exception>
	{
		@Override
		protected Exception doInBackground(Void... params) {
			loadProfileImage();
			return null;
		}
		protected void hideLoading() {
			findViewById(R.id.loadingusuario).clearAnimation();
			findViewById(R.id.loadingusuario).setAnimation(null);
			findViewById(R.id.loadingusuario).setVisibility(View.GONE);
		}
		@Override
		protected void onPostExecute(Exception result) {

			// profileDrawable is null when the download failed; otherwise it is treated as a
			// BitmapDrawable.
			if(profileDrawable == null) {
				((ImageView)findViewById(R.id.btnHomeUsuario)).setImageResource(R.drawable.icon);
			}

			else {
				((ImageView)findViewById(R.id.btnHomeUsuario)).setImageBitmap(((BitmapDrawable)profileDrawable).getBitmap());
			}
			hideLoading();
		}
		protected void showLoading() {
			Animation anim = AnimationUtils.loadAnimation(FotoRecetaUsuario.this, R.anim.loading);

			anim.setInterpolator(new LinearInterpolator());
			findViewById(R.id.loadingusuario).startAnimation(anim);
			findViewById(R.id.loadingusuario).setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPreExecute() {
			showLoading();
		}
	}
	/**
	 * For URLs under "uploads", "th" is inserted before the extension to fetch a thumbnail, e.g.
	 * ".../uploads/a.jpg" becomes ".../uploads/ath.jpg". The rewritten URL is stored back into
	 * userBean before downloading.
	 */
	public void loadProfileImage() {
		if(userBean.getUrlImagenPerfil().contains("uploads")){
			userBean.setUrlImagenPerfil(userBean.getUrlImagenPerfil().replaceAll(".jpeg","th.jpeg"));
			userBean.setUrlImagenPerfil(userBean.getUrlImagenPerfil().replaceAll(".jpg","th.jpg"));
			userBean.setUrlImagenPerfil(userBean.getUrlImagenPerfil().replaceAll(".gif","th.gif"));
			userBean.setUrlImagenPerfil(userBean.getUrlImagenPerfil().replaceAll(".png","th.png"));
		}
		profileDrawable = loadDrawable(FotoRecetaUsuario.this,userBean.getUrlImagenPerfil(),"gran_image_perfil.jpg");
	}
	
	/**
	 * The network lookup runs only when the local database lookup in onCreate returned 0.
	 */
	public void fetchRecipeIdIfMissing() {
		if (recipeId==0) 
			fetchRecipeId();
	}
	
	/**
	 * Opens the shared AppConfig.dbHelper on first use, creating then opening the database; a
	 * creation failure is rethrown as an Error. It then looks the recipe up by title, group and
	 * type. This is called synchronously from onCreate.
	 */
	public int queryRecipeId(int groupId, int typeId) {
		if (AppConfig.dbHelper == null) {
			AppConfig.initDbHelper(this);
			try {
				AppConfig.dbHelper.createDataBase();
			} catch (Exception e) {
				throw new Error("Unable to create database");
			}

			try {
				AppConfig.dbHelper.openDatabase();
			} catch (SQLException e) {
				throw e;
			}
		}
		int result = AppConfig.dbHelper.findRecipeId(new RowRecetaDesc(title, "", "", 0, 0, "", "", groupId, typeId, 0, "", 0, 0));
		return result;
	}

	/**
	 * Calls getRecetaPorNombre with title, type and group, making up to five attempts. The first
	 * response that parses ends the loop, and hasRecipe is set if the ID is non-zero. Each failed
	 * attempt resets recipeId to 0, so after five failures it stays 0. This runs on the background
	 * thread.
	 */
	public void fetchRecipeId() {

		String URL = serviceUrl;

		String SOAP_ACTION = "urn:getRecetaPorNombre";
		String METHOD_NAME = "getRecetaPorNombre";
		String NAMESPACE = "urn:getRecetaPorNombre";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("nomreceta",title);
        request.addProperty("idtipo",typeId);
		request.addProperty("idgrupo",groupId);

		org.ksoap2.SoapEnvelope envelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		Transport httpTransport = new org.ksoap2.transport.HttpTransportSE(URL);

		int numIntentos = 5;

		for(int i = 0 ; i < numIntentos; i++) {
			try {
				httpTransport.call(SOAP_ACTION+"#"+"int", envelope);
				Object resultado = ((SoapObject)envelope.bodyIn).getProperty(0);
				// A non-numeric property 0 throws here and counts as a failed attempt.
				recipeId = Integer.parseInt(resultado.toString());
				if (recipeId != 0)
					hasRecipe =true;
				break;
			} catch (Exception e) {
				recipeId = 0;
			}
		}
	}

	/**
	 * Returns whatever URL.getContent yields, which is a stream for images, or null if opening
	 * fails. A malformed URL throws before the try block.
	 */
	public Object fetchContent(String strUrl) throws MalformedURLException, IOException {
		URL url = new URL(strUrl);
		Object content;
		try {
			content = url.getContent();
		} catch (Exception e) {
			return null;
		}
		return content;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;

		setContentView(R.layout.recetafoto);
		ViewUtils.applyStyle(this, getWindow().getDecorView());

		Bundle b = getIntent().getExtras();
		
		// The SOAP endpoint comes from the "dir_soap" preference, with a built-in fallback; both
		// SOAP calls use it.
		serviceUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("dir_soap", "https://service.example/token-secure-ws-fcm.php");

		activity = this;
		onlineMode = b.getBoolean("modoonline");
		// userId ("idUsuario") is the viewer, where 0 means not logged in. It is distinct from
		// profileUserId ("idusuario"), the user whose profile is loaded.
		userId = b.getInt("idUsuario");

		adView = AdsHelper.loadBanner(this, (ViewGroup)findViewById(R.id.lyPubliListaRecetas), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", true);
		
		
        final int profileUserId;

		boolean esReceta  = b.getBoolean("esReceta");

		String strTitulo, strNombreUser, strFechaFoto, strUrlFotoCom;
		int ipuntuacion, iidtipo, iidgrupo,iidfoto;

		strTitulo = b.getString("titulo");
		strNombreUser = b.getString("nombreUser");
		strFechaFoto = b.getString("fechaFoto");
		strUrlFotoCom = b.getString("urlfotocom");
        iidtipo = b.getInt("idtipo");
		iidgrupo = b.getInt("idgrupo");
		iidfoto = b.getInt("idfoto");
		ipuntuacion = b.getInt("puntuacion");
		profileUserId = b.getInt("idusuario");


		title = strTitulo;
		userName = strNombreUser;
		photoDate = strFechaFoto;
		photoUrl = strUrlFotoCom;
		typeId = iidtipo;
		groupId = iidgrupo;
		photoId = iidfoto;
		rating = ipuntuacion;

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		toolbar.setTitle(title);

		if(!onlineMode)
			toolbar.setSubtitle("Recetas descargadas");
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageContainer = (RelativeLayout) findViewById(R.id.relativeImagen);
		ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollPrincipal);
		scrollView.setScrollViewListener(this);

		// The loading view stays up until uiHandler receives its first message.
		showLoadingState();

		// Only photos not flagged as recipes resolve a recipe ID. Otherwise recipeId stays 0 and
		// the view-recipe button is hidden.
		if (!esReceta) {
			int idgrupo = b.getInt("idgrupo");
			int idtipo = b.getInt("idtipo");
			
			recipeId = queryRecipeId(idgrupo, idtipo);

			// loadUser errors are swallowed, so message 1 is still sent and the loading screen is
			// always dismissed.
			backgroundTask = new Runnable() {
				@Override
				public void run() {
					fetchRecipeIdIfMissing();
					try {
						loadUser(profileUserId);
					} catch (Exception e) {
						e.printStackTrace();
					}					
					uiHandler.sendEmptyMessage(1);
				}
			};

			new Thread(null, backgroundTask, "MagentoBackground").start();
        }else {
            // Same as the branch above, but without the recipe lookup.
            backgroundTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        loadUser(profileUserId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uiHandler.sendEmptyMessage(1);
                }
            };

            new Thread(null, backgroundTask, "MagentoBackground").start();

        }
	}

	/**
	 * Replaces userBean with an empty bean before the GET "dameUsuario" request, sending both the
	 * profile ID and the viewer ID. Fields are filled from the first element of "usuario" only
	 * when success is 1; otherwise the bean stays empty. JSON errors propagate to the calling
	 * Runnable.
	 */
	public void loadUser(int idUsuario) throws Exception {
		userBean = new RowUsuario();

		int success;

		java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
		params.put("ssvname", "dameUsuario");
		params.put("idusuario", Integer.toString(idUsuario));
        params.put("idusuarioid", Integer.toString(userId));

		ApiClient rServicio = new ApiClient(FotoRecetaUsuario.this);

		JSONObject json = rServicio.makeRequest("GET", params);

		Log.d("Single Product Details", json.toString());

		success = json.getInt("success");

		if (success == 1) {
			JSONArray usuarios = json
					.getJSONArray("usuario");

			// first user object of the array
			JSONObject usuario = usuarios.getJSONObject(0);

			userBean.set_id(idUsuario);
			userBean.setContRecetas(usuario.getString("contrecetas"));
			userBean.setContFotos(usuario.getString("contfotos"));
			userBean.setContAvisos(usuario.getString("contnotificaciones"));
			userBean.setContSeguidores(usuario.getString("lesiguen"));
			userBean.setContSiguiendo(usuario.getString("siguiendo"));
			userBean.setUrlImagenPerfil(usuario.getString("imagenurl"));
			userBean.nick = usuario.getString("nick");
        }
	}

	protected void hideHeaderProgress() {
		findViewById(R.id.progresscabecera).setVisibility(View.GONE);
	}

	protected void showMainContent() {
		findViewById(R.id.relative_principal).setVisibility(View.VISIBLE);
		findViewById(R.id.relative_loading).setVisibility(View.GONE);
	}

	/**
	 * The image block is hidden when there is no URL. Picasso loads only URLs containing "http",
	 * and the spinner is hidden on both success and error.
	 */
	void populateViews() {
		if (photoUrl==null || photoUrl.equals(""))
			((LinearLayout)findViewById(R.id.layout_imagen)).setVisibility(View.GONE);

		if (photoUrl!=null && !photoUrl.equals("")) {
			if (photoUrl.contains("http")) {
				final ProgressBar progressBar;
				progressBar = (ProgressBar) findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
				RequestCreator request = Picasso.with(FotoRecetaUsuario.this)
						.load(photoUrl);
				request.fit();
				request.centerCrop();
				request.into(((ImageView) findViewById(R.id.imagenReceta)), new Callback() {

							@Override
							public void onError() {
								if (progressBar != null) {
									progressBar.setVisibility(View.GONE);
								}
							}

							@Override
							public void onSuccess() {
								if (progressBar != null) {
									progressBar.setVisibility(View.GONE);
								}
							}
						});
			}
		}
		
		TextView tvUsuario = ((TextView) findViewById(R.id.detallesusuario));
		TextView tvFecha = ((TextView) findViewById(R.id.fechafoto));	
		
		tvUsuario.setText(userName);
		tvFecha.setText(photoDate);

		ImageButton ibMas = ((ImageButton) findViewById(R.id.vernotas));
		ViewCompat.setElevation(ibMas, 5.0f);
		ibMas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("idfoto", photoId);
                i.putExtra("titulo", title);
				i.putExtra("idUsuario", userId);
                i.setClass(FotoRecetaUsuario.this, ListNotasFotos.class);
				startActivity(i);
			}
		});
		
		ImageButton ibVerRecetaMas = ((ImageButton) findViewById(R.id.verreceta));
		ViewCompat.setElevation(ibVerRecetaMas, 5.0f);

        // A recipeId of 0 means there is no recipe to open.
        if (recipeId==0)
			ibVerRecetaMas.setVisibility(View.GONE);

        ibVerRecetaMas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				// A server-resolved ID opens Receta online with typeId cleared; a locally found ID
				// opens it offline. This assigns the activity's own onlineMode and typeId fields.
				if(hasRecipe){
					onlineMode = true;
					typeId=0;
				}else{
					onlineMode = false;
				}

				i.setClass(FotoRecetaUsuario.this, Receta.class);

				i.putExtra("modoonline", onlineMode);
				// Receta receives the IDs as strings, while ListNotasFotos above receives
				// idUsuario as an int.
				i.putExtra("idUsuario", ""+userId);
				i.putExtra("idreceta", ""+recipeId);
                i.putExtra("titulo", title);
                i.putExtra("idgrupo", groupId);
                i.putExtra("idtipo", typeId);
                i.putExtra("urlfotocom", "");

				// When Receta returns with request 102, onActivityResult finishes this screen as
				// well.
				startActivityForResult(i, 102);
			}
		});

		final RatingBar rating_bar = (RatingBar) findViewById(R.id.ratingbarrecetafoto);
		final LinearLayout ll_rating_bar = (LinearLayout) findViewById(R.id.rating_barrecetafoto);

		rating_bar.setRating(rating);
		ll_rating_bar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Rating requires a logged-in viewer, indicated by a non-zero userId.
				if(userId==0){
					showToast(activity,"Para puntuar recetas debes conectarte primero.\nHaz Login en la pantalla principal.");
				}else {
					final RatingSelectionListener selectionListener = new RatingSelectionListener();

					ratingDialog = new RatingDialog(activity,0, selectionListener);
					ratingDialog.show();
				}

			}
		});

		populateProfile();
	}
	
	/**
	 * The image task starts only for a URL that is neither empty nor "0". The counters are
	 * appended to the label text already set in the layout.
	 */
	void populateProfile() {
    // Guard against userBean being null
    if (userBean != null && !userBean.getUrlImagenPerfil().equals("") && !userBean.getUrlImagenPerfil().equals("0")) {
	      (new ImageLoadTask()).execute();
	    } else {
	    	((ImageView)findViewById(R.id.btnHomeUsuario)).setImageResource(R.drawable.icon);
	    }
    
		TextView tNombre = (TextView) findViewById(R.id.txUsuarioNombre);
		TextView tNumRecetas = (TextView) findViewById(R.id.txUsuarioNumRecetas);
		TextView tNumFotos = (TextView) findViewById(R.id.txUsuarioNumFotos);
		TextView tNumSigue = (TextView) findViewById(R.id.txUsuarioNumSigue);
		TextView tNumeroSeguidores = (TextView) findViewById(R.id.txUsuarioNumSeguidores);
		tNombre.setText(userBean.getNick());
		tNumRecetas.setText(tNumRecetas.getText()+userBean.getContRecetas());
		tNumFotos.setText(tNumFotos.getText()+userBean.getContFotos());
		tNumSigue.setText(tNumSigue.getText()+userBean.getContSiguiendo());
		tNumeroSeguidores.setText(tNumeroSeguidores.getText()+userBean.getContSeguidores());
		Button verMasUsuario = (Button) findViewById(R.id.verPerfil);
		verMasUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
				i = new Intent();
				i.putExtra("modoonline", true);
				i.putExtra("favoritos", 2);
				i.putExtra("tipollamada", "1");
				i.putExtra("filtro", "0");
				i.putExtra("idUsuario", ""+userId);
				// get_id returns the profile ID only if loadUser succeeded.
				i.putExtra("idUsuarioBusq", ""+userBean.get_id());
				i.putExtra("strPubli","ADMOB");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(FotoRecetaUsuario.this, PerfilActivity.class);
				startActivity(i);
            }
        });
	}

	/**
	 * Any selected item, including the Up arrow, finishes the activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if(item!=null) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends puntuaFoto with the photo ID, score, viewer ID and stored session token, which has a
	 * placeholder when absent. Up to five attempts are made. A tokenOK of 1 sets ratingOk true;
	 * any other value sets it false and stops retrying; exceptions set false and retry. This runs
	 * off the main thread, and ratingOk is read only in the handler for message 55.
	 */
	public void submitRating(int nprating){
		String URL = serviceUrl;

		String SOAP_ACTION = "puntuaFoto";
		String METHOD_NAME = "puntuaFoto";
		String NAMESPACE = "urn:puntuaFoto";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("idfoto",photoId);
		request.addProperty("npuntuacion",nprating);
		request.addProperty("idusuario",userId);
		final String PREF_TOKEN = "tokenUsuario";
		request.addProperty("token", PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_TOKEN, "TOKENMAL"));


		org.ksoap2.SoapEnvelope envelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		Transport httpTransport = new org.ksoap2.transport.HttpTransportSE(URL);

		int numIntentos = 5;

		for(int i = 0 ; i < numIntentos; i++) {
			try {
				httpTransport.call(SOAP_ACTION, envelope);
				SoapObject resultado = (SoapObject)((SoapObject)envelope.bodyIn).getProperty(0);
				Object tkOk= resultado.getProperty("tokenOK");
				int resTokenOK = Integer.parseInt(tkOk.toString());
				if(resTokenOK!=1) {
					ratingOk = false;
					break;
				}
				ratingOk = true;

				break;
			} catch (Exception e) {
				ratingOk = false;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Alerts.showToast(FotoRecetaUsuario.this, "FotoUsuario");
	}


	/**
	 * rating is updated before the server answers; uiHandler applies it to the bar only if
	 * ratingOk is true. The header spinner stays visible until message 55 arrives.
	 */
	private class RatingSelectionListener implements RatingDialog.RatingListener {

		@Override
		public void onRatingSelected(int nprating) {
			rating = nprating;
			backgroundTask = new Runnable() {
				@Override
				public void run() {
					submitRating(nprating);
					uiHandler.sendEmptyMessage(55);
				}
			};

			new Thread(null, backgroundTask, "MagentoBackground").start();

			showHeaderProgress();
		}
	}


	protected void showHeaderProgress() {
		findViewById(R.id.progresscabecera).setVisibility(View.VISIBLE);
	}
	
	protected void showLoadingState() {
		findViewById(R.id.relative_principal).setVisibility(View.GONE);
		findViewById(R.id.relative_loading).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 102, the Receta screen, is handled.
		switch (requestCode) {
			case 102:
				finish();
				break;
		}
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
		// View.setY needs API 11, so the parallax is applied only on newer versions.
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			updateParallax(imageContainer);
		}
	}
	
}
