/*
 * Shows the user notes of one recipe in a list and lets the user add or delete notes through a
 * SOAP web service. Each network call runs on its own background thread and makes up to five
 * attempts. Results go back to the UI thread in one of two ways: loads post updateUiRunnable,
 * while saves and deletes send handler messages 40 and 50. The worker threads and the UI code
 * share fields such as notas, limit, selectedNota, loadError, saveOk, nuevaNota and deleteOk; a
 * worker writes them before posting, and the UI reads them afterwards. A row with idNota -1 is a
 * placeholder that loads the next page of 20 notes when tapped.
 */
package com.lorvevia.recetario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvevia.recetario.beans.RowNota;
import com.lorvevia.utils.AdsHelper;
import com.lorvevia.utils.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class ListNotasUsuarios extends AppCompatActivity {

	ListView listView;
	/**
	 * Built in the constructor, so it is bound to the thread that creates the activity. It handles
	 * message 40 (save finished) and message 50 (delete finished).
	 */
	private android.os.Handler handler;
	NotasAdapter adapter = null ;
	/**
	 * Holds the page read by the latest load. loadNotas replaces this list with a new one, so
	 * after the first load it is no longer the list the adapter shows.
	 */
	ArrayList<RowNota> notas;
	private Runnable loadRunnable;
    private Runnable deleteRunnable;
	
	int recetaId;
	androidx.appcompat.widget.Toolbar toolbar;
	AdView adView;

	// Dialogo para añadir notas...
	NoteDialog notaDialog ;
	Bundle savedState;

    /**
     * Sent as "idlimite" on every load and raised by 20 after each answer that has a result array.
     * For example, it goes 0 → 20 after the first page, and a tap on the placeholder then sends
     * 20.
     */
    int limit ;
	/**
	 * A value of 0 means no logged-in user: adding or deleting a note then only shows a login
	 * toast.
	 */
	int usuarioId = 0;

	private Runnable updateUiRunnable;
	/**
	 * The placeholder row that is loading the next page, or null when no page load is under way.
	 */
	RowNota selectedNota = null ;
	int position ;
    private String soapUrl;
    boolean saveOk;
    RowNota nuevaNota;
    /**
     * Holds 1 when the server accepted the delete, 0 when it refused it, and -1 when every attempt
     * threw.
     */
    short deleteOk;
    String tituloReceta = "";
    // The errors of the last load when none of its attempts answered, else null.
    String loadError;

    private FirebaseAnalytics analytics;

	public ListNotasUsuarios() {
		super();
		// Runs on the UI thread. It hides the progress bar first, so every result ends the
		// spinner, including the failures.
		handler = new android.os.Handler() {
			public void handleMessage(Message msg) {
				
				hideProgress();
				
				// Message 40 comes from NuevaNotaListener after saveNota. The new row is appended
				// only when the server returned an id and an accepted token.
				if (msg.what == 40) {
					if (! saveOk) {
						showToast(ListNotasUsuarios.this, "Error de validación, inténtalo más tarde.");
						return;			
					}
					adapter.notas.add(nuevaNota) ;
					adapter.notifyDataSetChanged();
				} else if (msg.what == 50) {
				    if (deleteOk == -1) {
                        showToast(ListNotasUsuarios.this, "Error de conexión, inténtalo más tarde.");
                    } else if (deleteOk==0) {
                        showToast(ListNotasUsuarios.this, "La nota no es tuya, no la puedes eliminar.");
                    } else {
                        // Removes the note the message carries, so two deletes under way each
                        // remove their own row.
                        adapter.notas.remove(msg.obj);
                        adapter.notifyDataSetChanged();
                    }
                }

				
			}
		};
		
		// Posted by loadNotas when a load ends. It copies the page into the adapter, then shows
		// any load error, then drops the placeholder that started this load.
		updateUiRunnable = new Runnable() {
			public void run() {
					// adapter.add appends each row to the list the adapter was built over, so the
					// new page lands after the rows already shown.
					if(  notas != null && notas.size() > 0 ){
						adapter.notifyDataSetChanged();
						for(int i=0;i< notas.size();i++)
							adapter.add(notas.get(i));		
					}
					if (loadError != null) {
						// Nothing was read: the error is shown and the "more" row stays, to be tapped again.
						showToast(ListNotasUsuarios.this, "Error de conexión, inténtalo más tarde.");
						if (selectedNota != null) {
							selectedNota.setCsNota(">>> Pulsa para ver más notas <<<");
							selectedNota = null;
						}
					}
					// On success, this removes the old placeholder. The fresh page brings its own
					// placeholder at the end if it had 20 or more notes.
					if (selectedNota != null ) {
						adapter.notas.remove(selectedNota);
						adapter.remove(selectedNota);
						selectedNota = null ;	
					}
				hideProgress();
				adapter.notifyDataSetChanged();	
			}
		};

	}// Constructor



	/**
	 * Returns the note at the given position of the list adapter.
	 * 
	 * @param index
	 *            Position of the note in the list.
	 * @return The note at that position.
	 */
	private RowNota getNotaAt(int index) {
		NotasAdapter adapter = (NotasAdapter) listView.getAdapter();
		return (RowNota) adapter.getItem(index);
	}

    /**
     * Inflates the custom toast layout and styles it with ViewUtils. It then shows the message as
     * a long toast, centred vertically.
     */
    private void showToast(Context ctx, String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toastvw,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);

        ViewUtils.applyStyle(this,  layout);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Runs on a worker thread. It fetches the notes of recetaId starting from the current limit,
     * parses them into a new notas list and hands the list to updateUiRunnable. The paging comes
     * from the limit field.
     */
    public void loadNotas(int pageNum) {
        String SOAP_ACTION = "getNotasRecetas";
        String METHOD_NAME = "getNotasRecetas";
        String NAMESPACE = "urn:getNotasRecetas";
        String URL = soapUrl;

        org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("idReceta", recetaId);
        request.addProperty("idlimite", limit);

        // Starts a fresh list, so updateUiRunnable appends only this page's rows.
        notas = new ArrayList<RowNota>();

        org.ksoap2.SoapEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        org.ksoap2.transport.Transport androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(URL);
        boolean serviceOk = false;
        String errors ="";
        // Up to five attempts, stopping at the first one that runs without an exception. The UI
        // runnable is posted even when all of them fail, and then it shows the error.
        for (int intento = 0; intento < 5 && !serviceOk; intento++) {
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                org.ksoap2.serialization.SoapObject resSoap = (org.ksoap2.serialization.SoapObject) envelope.bodyIn; // resultante
                // The first property of the body is the vector of notes. A null vector counts as a
                // successful empty answer: no rows are added and limit does not change.
                Vector resultArray = (Vector) resSoap.getProperty(0); // ret

                if (resultArray != null) {
                    for (int j = 0; j < resultArray.size(); j++) {
                        org.ksoap2.serialization.SoapObject resNota = (org.ksoap2.serialization.SoapObject) resultArray.get(j);
                        RowNota nota = new RowNota();
                        // Each note field is read by name. A missing property or a non-numeric id
                        // throws, which sends this attempt into the catch and discards its partial
                        // page.
                        nota.setIdUsuario(Integer.parseInt(resNota.getProperty("idUsuario").toString()));
                        nota.setIdreceta(Integer.parseInt(resNota.getProperty("idreceta").toString()));
                        nota.setCsNota(resNota.getProperty("csNota").toString());
                        nota.setIdNota(Integer.parseInt(resNota.getProperty("idNota").toString()));
                        nota.setCsUsuario(resNota.getProperty("csUsuario").toString());
                        nota.setCsFecha(resNota.getProperty("csFecha").toString());
                        notas.add(nota);
                    }
                    limit = limit + 20;

                    // A full page suggests more notes, so a placeholder row with id -1 is
                    // appended. For example, 20 notes read gives 20 rows plus the placeholder,
                    // while 7 notes give just 7 rows.
                    if (resultArray.size() >= 20) {
                        RowNota mas = new RowNota();
                        mas.setIdNota(-1);
                        mas.setCsNota(">>> Pulsa para ver más notas <<<");
                        notas.add(mas);
                    }
                }

                serviceOk = true;

            } catch (Exception e) {
                // Keeps the class and message of each failed attempt, separated by semicolons. The
                // joined text becomes loadError only when no attempt succeeded.
                errors +=  e.getClass().getName() + ": " + e.getMessage() + ";";
                notas.clear(); // the next attempt reads the page again
            }
        }


        // Hacemos el post de actualizar la interface
        loadError = serviceOk ? null : errors;
        runOnUiThread(updateUiRunnable);

    }

    /**
     * Runs on a worker thread from the context menu. It sends the note id, the user id and the
     * stored token, and returns 1, 0 or -1 as kept in deleteOk. The stored token falls back to
     * "TOKENMAL" when none is saved.
     */
    public short deleteComment(long idNota) {
        final String METHOD_NAME = "delComentario";
        final String NAMESPACE = "urn:delComentario";



        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token = preferences.getString("tokenUsuario", "TOKENMAL");

        org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("idComentario",  idNota);
        request.addProperty("idUsuario", usuarioId);
        request.addProperty("token", token);

        org.ksoap2.SoapEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        org.ksoap2.transport.Transport androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(soapUrl );
        boolean serviceOk = false;
        for (int intento = 0; intento < 5 && !serviceOk; intento++) {
            try {
                // The SOAP action is the namespace followed by "#int".
                androidHttpTransport.call(NAMESPACE + "#int", envelope);
                org.ksoap2.serialization.SoapObject resSoap = (org.ksoap2.serialization.SoapObject) envelope.bodyIn; // resultante
                org.ksoap2.serialization.SoapObject rdo_object = (org.ksoap2.serialization.SoapObject) resSoap.getProperty(0);
                // Once tokenOK has been read, the answer counts as received and no further
                // attempts are made, whatever its value.
                int tokenOK = Integer.parseInt(rdo_object.getProperty("tokenOK").toString());
                serviceOk = true;
                if (tokenOK == 1) {
                    deleteOk = 1;
                } else {
                    deleteOk = 0;
                }
            } catch (Exception e) {
                deleteOk = -1;
            }
        }
        // Returns 1 only when the server answered tokenOK 1, and 0 for another answer. An exception
        // on every attempt leaves -1, which the handler reports as a connection error.
        return deleteOk;
    }


    protected void hideProgress() {
		findViewById(R.id.progresscabecera).setVisibility(View.GONE);
	}


	/**
	 * Called by the list's item click listener with the tapped position. Taps on real notes do
	 * nothing.
	 */
	public void onNotaClick ( View view, int position ) {
		
		RowNota hijo = getNotaAt(position);

		// Only the placeholder row reacts to taps. It stays in selectedNota with a loading title
		// until updateUiRunnable removes it, and a tap on it meanwhile is ignored.
		if  (hijo.getIdNota() == -1 && selectedNota == null) {
			selectedNota = hijo ;
			selectedNota.setCsNota("Cargango...");
			showProgress();
			adapter.notifyDataSetChanged();
			
			// The load runs off the UI thread. Its result comes back through updateUiRunnable,
			// which clears selectedNota again.
			loadRunnable = new Runnable() {
			    public void run() {
				    loadNotas(0); 
			    } // run
		    }; // loadRunnable


            Thread thread =  new Thread(null, loadRunnable, "MagentoBackground");
                thread.start();
			
		}
	} // onNotaClick
	
	
	/**
	 * Runs on a worker thread from NuevaNotaListener. The text arrives already Java-escaped. On
	 * success, it builds nuevaNota for the handler to append under message 40.
	 */
	public void saveNota(String notaUsuario) {
		final String METHOD_NAME = "setNotasReceta";
		final String NAMESPACE = "urn:setReceta";

		String URL = soapUrl;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    String token 	= preferences.getString("tokenUsuario", "TOKENMAL");

		org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("idreceta", recetaId);
		request.addProperty("notas"   , notaUsuario);
		request.addProperty("usuario" , usuarioId);
		request.addProperty("token"   , token);		
		org.ksoap2.SoapEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		org.ksoap2.transport.Transport androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(URL);
		// this is the actual part that will call the webservice
		saveOk = false; // an earlier save's result must not stand for this one
		boolean serviceOk = false;
        int tokenOK, idElemento ;
		// Only exceptions lead to another attempt. A well-formed refusal returns at once with
		// saveOk false.
		for (int intento = 0; intento < 5 && !serviceOk; intento++) {
			try {
				androidHttpTransport.call(METHOD_NAME, envelope);
				org.ksoap2.serialization.SoapObject resSoap = (org.ksoap2.serialization.SoapObject) envelope.bodyIn;
				org.ksoap2.serialization.SoapObject rdo_object = (org.ksoap2.serialization.SoapObject) resSoap.getProperty(0);
				tokenOK = Integer
						.parseInt(rdo_object.getProperty("tokenOK").toString());
                idElemento = Integer
                        .parseInt(rdo_object.getProperty("idElemento").toString());
                // Both conditions must hold: a positive new id and an accepted token. Either one
                // failing is treated as a validation error.
                if (idElemento > 0 && tokenOK == 1) { // OK
					saveOk = true;
					nuevaNota = new RowNota();
					nuevaNota.setIdUsuario(usuarioId);
					nuevaNota.setIdreceta(recetaId);
					// The local row keeps the unescaped text the user typed, while the server
					// received the escaped form. The author is shown as "Yo", with the phone's
					// current date and time.
					nuevaNota.setCsNota(org.apache.commons.lang3.StringEscapeUtils.unescapeJava(notaUsuario));
					nuevaNota.setIdNota(idElemento);
					nuevaNota.setCsUsuario("Yo");
					DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					Date today = new Date();
					nuevaNota.setCsFecha(df.format(today));
					
				} else {
					saveOk = false;
					return;
				}
				serviceOk = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	protected void showProgress() {
		findViewById(R.id.progresscabecera).setVisibility(View.VISIBLE);
	} // showProgress
	
	
	
	/**
	 * Requires a logged-in user. Otherwise it opens NoteDialog, whose listener saves the entered
	 * text.
	 */
	public void nuevaNota(View v) {
        if (usuarioId == 0){
            showToast(this, "Para escribir notas en la receta en el modo comunitario debes conectarte primero. Haz Login en la pantalla principal.");
        } else {
		    notaDialog = new NoteDialog(this, "", new NuevaNotaListener());
		    notaDialog.show();
        }
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	} // onActivityResult



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
     * Creamos un menu contextual para poder borrar un elemento de la lista con
     * una pulsacion larga !
     * 
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View,
     * android.view.ContextMenu.ContextMenuInfo)
     */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 2, 0, "Eliminar nota");
	}
	
    /*
     * Accion a ejecutar cuando se haga Click en el menu contextual
     * 
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                nuevaNota(null);
                return true;
            case 1:
                String email = "contacto@example.com";
                Toast toast = Toast.makeText(this, "Recetario: " + email, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.icon);
                toastLayout.addView(imageView, 0);
                toast.show();
                return true;

            // Deleting needs a logged-in user. The note is taken from the list at the pressed
            // position before the worker thread starts.
            case 2:
                if (usuarioId == 0) {
                    showToast(this, "Para eliminar notas de la receta debes conectarte primero. Haz Login en la pantalla principal.");
                } else {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                            .getMenuInfo();
                    final RowNota nota = (RowNota) listView
                            .getAdapter().getItem(info.position);
                    // The handler removes the note the message carries, not the row at this index.
                    position = info.position;
                    deleteRunnable = new Runnable() {
                        public void run() {
                            // Both the return value and deleteComment itself set deleteOk. The
                            // handler then reads that field for message 50, with the note object
                            // attached.
                            deleteOk = deleteComment(nota.getIdNota());
                            handler.obtainMessage(50, nota).sendToTarget();
                        } // run
                    }; // deleteRunnable
                    Thread thread = new Thread(null, deleteRunnable, "MagentoBackground");
                    thread.start();
                    showProgress();
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        } // switch

    } // Contextual

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
		 MenuInflater inflater = getMenuInflater();
		 inflater.inflate(R.menu.menu_notas, menu);
	     return true;
	    }
	 
	 @Override
		protected void onDestroy() {
		 if (adView != null){
			 adView.destroy();
		 }
			super.onDestroy();
		}

	 
	 @Override
		protected void onPause() {
		 	if (adView != null){
				adView.pause();
		 	}
			super.onPause();
		}

	 /**
	  * The add item opens the note dialog for a logged-in user. Any other item with a title, such
	  * as the toolbar's up arrow, finishes the activity.
	  */
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
		 	int id = item.getItemId();
		 	if (item != null && item.getTitle() != null){
			    if (id ==R.id.menu_add) {
                    if (usuarioId == 0) {
                        showToast(this, "Para escribir notas debes conectarte primero. Haz Login en la pantalla principal.");
                    } else {
                        notaDialog = new NoteDialog(this, "", new NuevaNotaListener());
                        notaDialog.show();
                    }
		    	} else { // Back finaliza
		    		finish();			
		    	}
		 	} else if (item != null) {
		 		finish();
		 	} 
		    
		    return super.onOptionsItemSelected(item);
		}
	 @Override
	 protected void onResume() {
		 super.onResume();
         Alerts.showToast(this, "ListaNotasUsuarios");

        if (adView != null){
        	adView.resume();
        }
	}
	    
	/**
	 * Reads the user id, the recipe id and the title from the intent extras. The ids arrive as
	 * strings and are parsed to int. It sets up the toolbar, list and banner, then starts the
	 * first page load in the background.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listanotas);

		// -------- Contruccion de la lista de notas y asociacion al listView

		toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.app_bar);
		listView = (ListView) findViewById(R.id.lista_notas);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The service address comes from the "dir_soap" preference, with a built-in default.
        soapUrl = preferences.getString("dir_soap", "https://ws.example/token-secure-ws-fcm.php");
        analytics = FirebaseAnalytics.getInstance(this);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ViewGroup vg = (ViewGroup)getWindow().getDecorView();
		ViewUtils.applyStyle(this, vg);

		registerForContextMenu(listView);		
		
		savedState = savedInstanceState;
		Bundle extras = getIntent().getExtras();
		
		usuarioId = Integer.parseInt((extras.getString("idUsuario")));
		
		// Obtenemos el nombre de la receta y ponemos en mayuscula la primera letra
		recetaId = Integer.parseInt((extras.getString("id_receta")));
		// Upper-cases the first letter and lower-cases the rest. For example, "PAELLA Mixta"
		// becomes "Paella mixta". It expects a title of at least one character.
		String textoRecta = extras.getString("titulo");
		StringBuilder cadena = new StringBuilder();    
        cadena.append(textoRecta.substring(0, 1).toUpperCase());
        cadena.append(textoRecta.substring(1, textoRecta.length()).toLowerCase());
        textoRecta = cadena.toString();
        tituloReceta = textoRecta;
        
        
		
		toolbar.setSubtitle(textoRecta);
		toolbar.setTitle("");
		
		notas = new ArrayList<RowNota>() ;
		
		// The adapter keeps a reference to this first list. Later pages are added to it with
		// adapter.add, not by swapping the list.
		adapter = new NotasAdapter(this, this.notas);

		listView.setAdapter(adapter);

	    TextView sintesisReceta = (TextView) findViewById(R.id.titulo_nota);
	    sintesisReceta.setText(textoRecta);	

		// -------------------------- Anuncio
		adView = AdsHelper.loadBanner(this, (ViewGroup)findViewById(R.id.lyPubliListaRecetas), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",true);
		
		// ----------------- Lanzo el thread de obtencion de datos
        loadRunnable = new Runnable() {
            public void run() {
                loadNotas(0); 
            } // run
        }; // loadRunnable

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				onNotaClick(view,   position);
			}
		});
        // The progress bar is shown right after the thread starts. updateUiRunnable hides it when
        // the first page arrives or the load fails.
        Thread thread =  new Thread(null, loadRunnable, "MagentoBackground");
        thread.start();
        showProgress();
}

	// Clase que dibuja el texto de la lista de notas
	class NotasAdapter extends ArrayAdapter      {
		ArrayList notas;
		Activity activity;

		NotasAdapter(Activity activity, ArrayList notas) {
			super(activity, R.layout.titnotas, notas);
			this.notas = notas;
			this.activity = activity;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView usuarioView = null;
			TextView fechaView = null;
			TextView notasView = null;

			View view;
			// A recycled row already carries its NotaViewHolder as its tag, so its text views are
			// not looked up again.
			if (convertView == null) { // no view to re-use, create new
				view = View.inflate(getContext(), R.layout.titnotas, null);
				NotaViewHolder viewHolder = new NotaViewHolder(view);
				view.setTag(viewHolder);
				usuarioView = viewHolder.getUsuarioView();
				fechaView   = viewHolder.getFechaView();
				notasView   = viewHolder.getNotasView();
			} else {
				view = convertView;
				NotaViewHolder viewHolder = (NotaViewHolder) view.getTag();
				usuarioView = viewHolder.getUsuarioView();
				fechaView   = viewHolder.getFechaView();
				notasView   = viewHolder.getNotasView();
			}

			ViewUtils.applyStyle(getContext(), view);

			RowNota aNota = getNotaAt(position);
            // For the placeholder row, the user and date are hidden; every other row makes them
            // visible again. This matters because the same recycled view may have shown either
            // kind of row before.
            if (aNota.idNota == -1){
                fechaView.setVisibility(View.GONE);
                usuarioView.setVisibility(View.GONE);
            } else {
                fechaView.setVisibility(View.VISIBLE);
                usuarioView.setVisibility(View.VISIBLE);
            }
			usuarioView.setTag(new Integer(position));
			fechaView.setTag(new Integer(position));
			notasView.setTag(new Integer(position));


			// Note text is stored Java-escaped, so it is unescaped for display. For example, a
			// stored backslash-n shows as a real line break.
			notasView.setText(org.apache.commons.lang3.StringEscapeUtils.unescapeJava(aNota.getCsNota()));
			usuarioView.setText(aNota.getCsUsuario());
			fechaView.setText("   " + aNota.getCsFecha());


			return view;
		}
	}// notas Adapter

	/**
	 * Caches the three text views of one row view. Each getter runs findViewById only on its first
	 * call.
	 */
	class NotaViewHolder {
		View rootView = null;
		TextView usuarioView = null;
		TextView fechaView = null;
		TextView notasView = null;


		NotaViewHolder(View root) {
			this.rootView = root;
		}

		TextView getFechaView() {
			if (this.fechaView == null) {
				this.fechaView = (TextView) this.rootView.findViewById(R.id.fecha_nota);
			}

			return this.fechaView;

		}

		TextView getNotasView() {
			if (this.notasView == null) {
				this.notasView = (TextView) this.rootView.findViewById(R.id.notas_nota);
			}

			return this.notasView;
		}

		TextView getUsuarioView() {
			if (this.usuarioView == null) {
				this.usuarioView = (TextView) this.rootView.findViewById(R.id.usuario_nota);
			}

			return this.usuarioView;
		}


	}// NotaViewHolder
	/**
	 * Receives the text typed in NoteDialog. It logs an analytics event, then saves the note on a
	 * worker thread and sends message 40 when the save returns.
	 */
	private class NuevaNotaListener implements NoteDialog.NoteListener {

		@Override
		public void onNoteEntered(final String cleaned) {
            // Escapes the text before it is sent, so characters such as line breaks travel as
            // escape sequences.
            final String nota = org.apache.commons.lang3.StringEscapeUtils.escapeJava(cleaned);
            Bundle params = new Bundle();
            // Long comments are cut for analytics. For example, a 100-character escaped note is
            // logged as its first 89 characters plus "...", which makes 92 characters.
            if (nota.length() > 90) {
                params.putString("COMMENT",nota.substring(0,89) +"...");
            }else {
                params.putString("COMMENT",nota);
            }
            params.putString("Receta", tituloReceta);
            analytics.logEvent("ADDCOMENT", params);

            // This reuses the deleteRunnable field, but the runnable saves a note. The handler
            // checks saveOk for message 40, whichever way the save ended.
            deleteRunnable = new Runnable() {
                    public void run() {
                        saveNota(nota);
                        handler.sendEmptyMessage(40);
                    } // run
                }; // deleteRunnable
                Thread thread = new Thread(null, deleteRunnable, "MagentoBackground");
                thread.start();
                showProgress();
	    	}
		}


}// ListNotasUsuarios
