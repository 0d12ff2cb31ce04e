/*
 * A form screen that creates or edits a recipe, either in the local database or on a remote SOAP
 * service. onCreate reads the intent extras, opens the shared database helper if needed, fills the
 * group spinner from a database cursor and the cooking-type spinner from a fixed list, and
 * pre-fills the fields when editing. The button runs validateForm, which copies the form into the
 * shared recipe field. Offline saves go straight to the database. Online saves run
 * saveRemoteRecipe or editRemoteRecipe on a worker thread, which sets hasError and then posts
 * message 10 to messageHandler, which reports the outcome on the UI thread and closes the screen.
 */
package com.lorvevia.recetario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvevia.recetario.beans.Category;
import com.lorvevia.recetario.beans.RowTipoCocina;
import com.lorvevia.recetario.beans.RowRecetaDesc;
import com.lorvevia.utils.ViewUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.Transport;

import java.io.IOException;
import java.util.ArrayList;

public class NuevaReceta extends AppCompatActivity {

    /**
     * Result codes of validateForm, where 0 means valid; the click handler turns each nonzero code
     * into a toast. validateForm checks in the order type, group, name, preparation, source, so
     * only the first failing field is reported.
     */
    static short ERROR_NOMBRE = 1;
    static short ERROR_TIPO = 2;
    static short ERROR_GRUPO = 3;
    static short ERROR_PREPARACION = 4;
    static short ERROR_FUENTE = 5;

	androidx.appcompat.widget.Toolbar toolbar;
	/**
	 * Filled by validateForm only when it returns 0, then read by the local save and by the
	 * background SOAP calls.
	 */
	RowRecetaDesc recipe = new RowRecetaDesc();
	/**
	 * Holds Category objects in the same order as the group spinner entries, so a spinner label
	 * can be mapped back to its id.
	 */
	ArrayList groups = null;
	ArrayList<RowTipoCocina> types = null;
	int userId = 0;
    boolean onlineMode = false;
    /**
     * Local row id returned when a proposed recipe is stored before upload; it is sent to the
     * server as idRecetaLocal and later passed to moveRecipeToOther once the upload succeeds.
     */
    int proposedRecipeId;
    private int recipeId = 0;
    private String soapUrl;
    /**
     * Written by the worker thread before it sends message 10, then read by messageHandler when
     * that message arrives.
     */
    private boolean hasError = false;
    private boolean editing;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuevareceta);
		// The activity must be started with extras: getExtras returns null otherwise, and the next
		// line would throw.
		Bundle extras = getIntent().getExtras();
        onlineMode = extras.getBoolean("modoonline");
        userId = extras.getInt("idUsuario");
        editing = extras.getBoolean("editar");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The SOAP endpoint comes from the dir_soap preference, with a built-in default when that
        // preference is unset.
        soapUrl = sharedPref.getString("dir_soap", "https://api.example/token-secure-ws-fcm.php");

		String origen = "";
        int idTipo = 0;
        int idGrupo = 0;

        // Edit mode needs the current type id, group id, recipe id and source, so the spinners and
        // fields can be restored.
        if (editing) {
            idTipo = extras.getInt("idtipo");
            idGrupo = extras.getInt("idgrupo");
            recipeId = extras.getInt("idreceta");
            origen = extras.getString("origen");
		}
		// Get database
		if (AppConfig.dbHelper == null) {
			AppConfig.initDbHelper(this);
			try {
				AppConfig.dbHelper.createDataBase();
			} catch (IOException e) {
				throw new Error("Unable to create database");
			}
			try {
				AppConfig.dbHelper.openDatabase();
			} catch (SQLException e) {
				throw e;
			}
		}
		toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.app_bar);
        if (onlineMode) {
            if (editing)
                toolbar.setTitle("Editar receta ");
            else {
                toolbar.setTitle("Proponer receta a la comunidad " );
                toolbar.setSubtitle("Una vez validada se publicará");
            }
        } else {
            if (editing)
                toolbar.setTitle("Editar receta");
            else
                toolbar.setTitle("Añadir receta al dispositivo");

        }

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ViewUtils.applyStyle(this, getWindow().getDecorView());
		// Cursor column 0 is the group name shown in the spinner, and column 1 is its numeric id,
		// which is compared with idGrupo.
		Cursor cursorGroups = AppConfig.dbHelper.queryGroupsByType(2);

		Spinner spinGrupos = (Spinner) findViewById(R.id.spinGrupo);
		Spinner spinTipos = (Spinner) findViewById(R.id.spinTipo);

		ArrayAdapter<String> groupsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		groupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinGrupos.setAdapter(groupsAdapter);

		ArrayAdapter<String> typesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinTipos.setAdapter(typesAdapter);
        int index = 0;
		groups = new ArrayList();
		types = new ArrayList();
		// selGroup is the adapter position of the group whose id equals idGrupo, and it stays 0,
		// the first entry, when none matches. For example, with ids 7, 3, 9 and idGrupo 9,
		// selGroup becomes 2.
		int selGroup = 0;
		if (cursorGroups.moveToFirst()) {
			do {
				groups.add(new Category(cursorGroups.getString(0), cursorGroups.getInt(1)));

                if (editing) {
                    if (cursorGroups.getInt(1) == idGrupo) selGroup = index;
                }
				groupsAdapter.add(cursorGroups.getString(0));
				index++;
			} while (cursorGroups.moveToNext());
		}
		cursorGroups.close();
		// Fixed cooking types with ids 1 to 6. validateForm finds the id by comparing these labels
		// with the selected spinner text, so the labels must stay unique.
		types.add(new RowTipoCocina(1,"Microondas"));
		types.add(new RowTipoCocina(2,"Thermomix"));
		types.add(new RowTipoCocina(3,"Tradicional"));
		types.add(new RowTipoCocina(4,"Olla rápida"));
		types.add(new RowTipoCocina(5,"Robots"));
		types.add(new RowTipoCocina(6,"Otros/Bebidas"));
        int selType = 0;
		index = 0;
        for (RowTipoCocina type : types) {
			typesAdapter.add(type.label);
            if (editing) {
                if (type._id == idTipo)
                    selType = index;
            }
            index++;
		}
        if (editing) {
            spinGrupos.setSelection(selGroup);
            spinTipos.setSelection(selType);
            String titulo = extras.getString("titulo");
            String preparacion = extras.getString("preparacion");
            String ingredientes = extras.getString("ingredientes");
            EditText editNombreReceta = (EditText)findViewById(R.id.editNombreReceta);
            EditText editIngredientes = (EditText)findViewById(R.id.editIngredientes);
            EditText editPreparacionReceta = (EditText)findViewById(R.id.editPreparacionReceta);
            EditText editFuenteReceta = (EditText)findViewById(R.id.editFuenteReceta);
            // Splits a trailing source line out of the preparation text. For example, "Mix
            // all\nFuente: Abuela" gives index 8, the source becomes substring(16), "Abuela", and
            // the preparation becomes "Mix all\n". A marker at position 0 is not split, and a
            // found source replaces the origen extra.
            int fuente = preparacion.indexOf("Fuente:");
            if (fuente > 0) {
                origen = preparacion.substring(fuente + 8, preparacion.length());
                preparacion = preparacion.substring(0, fuente);
            }

            editNombreReceta.setText(titulo);
            editIngredientes.setText(ingredientes);
            editPreparacionReceta.setText(preparacion);
            editFuenteReceta.setText(origen);
        }

		Button btnAgregar = (Button) findViewById(R.id.botonAgregarReceta);
        if (editing)
        	btnAgregar.setText("Editar Receta");
		btnAgregar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The recipe field is only filled when validation returns 0, so every save path
                // below relies on this call coming first.
                short res = validateForm();
                if (res == 0) {

                    // A local save passes the editing flag and status 0. In edit mode, result code
                    // 10 is returned to the caller before the activity closes.
                    if (!onlineMode) {
                        recipe._id = recipeId;
                        AppConfig.dbHelper.saveRecipe(recipe, editing, (short) 0);
                        if (!editing)
                            showToast(NuevaReceta.this,"Receta agregada correctamente en el recetario interno");

                        if (editing)
                            NuevaReceta.this.setResult(10, null);
                        NuevaReceta.this.finish();
                    } else {
                        if (!editing) {
                            // A proposed recipe is first stored locally with status 2, so its row
                            // id exists before the confirmation dialog. Aceptar uploads it in the
                            // background, while Cancelar or back just closes the form.
                            proposedRecipeId = AppConfig.dbHelper.saveRecipe(recipe, false, (short) 2);
                            new AlertDialog.Builder(NuevaReceta.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Proponer receta")
                                    .setMessage("Certifico ser el autor de la receta presentada o que la fuente/enlace/url de la receta se corresponde con la fuente/enlace/url del sitio propietario." +
                                            "Las recetas y las fotos seleccionadas se incluyen en el la aplicación Recetario para Android para su uso por los visitantes de  la aplicación. Las recetas serán siempre usadas mencionando el nombre del autor." +
                                            " El uso de estas recetas y fotos no puede ser considerado para el pago de los derechos de autor o cualquier otro tipo de compensación.")
                                    // Back closes the form as Cancelar does: left open, the next press would store another copy.
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            NuevaReceta.this.finish();
                                        }
                                    })
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Exceptions are caught so that message 10 is always
                                            // sent, which lets the handler hide the progress bar
                                            // and close the screen even when the upload fails.
                                            backgroundTask = new Runnable() {
                                                public void run() {
                                                    try {
                                                        saveRemoteRecipe(proposedRecipeId);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    messageHandler.sendEmptyMessage(10);
                                                }
                                            };

                                            // Create and start thread, show progress
                                            Thread thread = new Thread(null, backgroundTask, "MagentoBackground");
                                            // The progress bar is shown after the thread starts
                                            // and is hidden again by messageHandler when message
                                            // 10 arrives.
                                            thread.start();
                                            showProgress();
                                        }
                                    }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface t, int which) {
                                            NuevaReceta.this.finish();
                                        }
                                    }).show();
                        } else {
                            // An online edit needs no confirmation; it sends the recipe under its
                            // existing id through the same worker-thread and message-10 path.
                            recipe._id = recipeId;
                            backgroundTask = new Runnable() {
                                public void run() {
                                    try {
                                        editRemoteRecipe();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    messageHandler.sendEmptyMessage(10);
                                }
                            };

                            // Create and start thread, show progress
                            Thread thread = new Thread(null, backgroundTask, "MagentoBackground");
                            thread.start();
                            showProgress();
                      }

                    }
                } else {
                    if (res == ERROR_NOMBRE)
                        showToast(NuevaReceta.this,"Introduce un nombre a la receta");
                    else if (res == ERROR_TIPO)
                        showToast(NuevaReceta.this,"Selecciona un modo de cocina");
                    else if (res == ERROR_GRUPO)
                        showToast(NuevaReceta.this,"Selecciona un grupo de cocina");
                    else if (res == ERROR_PREPARACION)
                        showToast(NuevaReceta.this,"Introduce la preparación de la receta");
                    else if (res == ERROR_FUENTE) {
                        if (!editing)
                            showToast(NuevaReceta.this,"Introduce la fuente de la receta, si la receta es tuya infórmalo en el campo como (Mía, Propia o similar...)");
                    }
                }
            }
        });
	}

    /**
     * Returns the first error code found, or 0 after copying the type id, group id, title,
     * ingredients and preparation into recipe. On an error, recipe keeps whatever it held before.
     */
    public short validateForm() {
        EditText editNombreReceta = (EditText)findViewById(R.id.editNombreReceta);
        EditText editIngredientes = (EditText)findViewById(R.id.editIngredientes);
        EditText editPreparacionReceta = (EditText)findViewById(R.id.editPreparacionReceta);
        EditText editFuenteReceta = (EditText)findViewById(R.id.editFuenteReceta);

        Spinner spinTipos = (Spinner) findViewById(R.id.spinTipo);
        Spinner spinGrupos = (Spinner) findViewById(R.id.spinGrupo);
        if (spinTipos.getSelectedItem() == null)
            return ERROR_TIPO;
        else if (spinGrupos.getSelectedItem() == null)
            return ERROR_GRUPO;
        else if ((editNombreReceta.getText().toString() == null) || (editNombreReceta.getText().toString().equals("")))
            return ERROR_NOMBRE;
        else if ((editPreparacionReceta.getText().toString() == null) || (editPreparacionReceta.getText().toString().equals("")))
            return ERROR_PREPARACION;
        else if (((editFuenteReceta.getText().toString() == null) || (editFuenteReceta.getText().toString().equals(""))) && (editing == false)) {
            return ERROR_FUENTE;
        }
            // The selected type label is mapped back to its id. If no label matches, recipe.idTipo
            // keeps its previous value.
            for (int i = 0; i < types.size(); i++) {
                RowTipoCocina tipoCocina = types.get(i);
                if (tipoCocina.label.equals(spinTipos.getSelectedItem().toString())) {
                    recipe.idTipo = tipoCocina._id;
                    break;
                }
            }

            // Groups are matched by name, and the matching Category's position value becomes
            // recipe.idGrupo.
            for (int i = 0; i < groups.size(); i++) {
                Category grupo = (Category) groups.get(i);
                if (grupo.name.equals(spinGrupos.getSelectedItem().toString())) {
                    recipe.idGrupo = grupo.position;
                    break;
                }
            }
            recipe.titulo = editNombreReceta.getText().toString();
            recipe.preparacion = editPreparacionReceta.getText().toString();
            // An empty ingredients field is stored as the placeholder "Sin ingredientes".
            if ((editIngredientes.getText().toString() == null) || (editIngredientes.getText().toString().equals("")))
                recipe.ingredientes = "Sin ingredientes";
            else
                recipe.ingredientes = editIngredientes.getText().toString();

            // The edit format "\nFuente: " matches the split in onCreate, so reopening an edited
            // recipe extracts the source again. For a new recipe with preparation "Hervir" and
            // source "Mía", the stored text is "Hervir\r\n\r\nSubida desde la
            // aplicación\r\nFuente: Mía".
            if (editing)
                recipe.preparacion = recipe.preparacion + "\nFuente: " + editFuenteReceta.getText().toString();
            else
                recipe.preparacion = recipe.preparacion + "\r\n\r\nSubida desde la aplicación\r\nFuente: " + editFuenteReceta.getText().toString();

            return 0;
    }

    /**
     * Runs on the worker thread and sends the edited recipe with the user's stored token. Its only
     * result is hasError, which is false only when the server answers tokenOK 1.
     */
    public void editRemoteRecipe() {
        String urlws = soapUrl;

        SoapObject soapRequest = new SoapObject("urn:editarReceta", "editarReceta");
        soapRequest.addProperty("idReceta", recipe._id);
        soapRequest.addProperty("titulo", recipe.titulo);
        soapRequest.addProperty("ingredientes", recipe.ingredientes);
        soapRequest.addProperty("preparacion", recipe.preparacion);
        soapRequest.addProperty("idGrupo", recipe.idGrupo);
        soapRequest.addProperty("idTipo", recipe.idTipo);
        soapRequest.addProperty("idUsuario", userId);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(NuevaReceta.this);
        String tokenUsuario = sharedPref.getString("tokenUsuario", "TOKENMAL");
        soapRequest.addProperty("token", tokenUsuario);
        SoapEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soapRequest);
        Transport transport = new HttpTransportSE(urlws);
        // Only exceptions lead to another attempt, up to 5 calls in all. Any parsed response ends
        // the loop, accepted or not. For example, two timeouts followed by a reply with tokenOK 0
        // make three calls and leave hasError true.
        for (int x = 0; x < 5; x++) {
            try {
                transport.call("urn:editarReceta#int", envelope);
                // The reply's first body property is a structure holding tokenOK. A missing or
                // non-numeric value throws, and that is handled like a network failure.
                int tokenok = Integer.parseInt(((SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0)).getProperty("tokenOK").toString());
                if (tokenok == 1) {
                    hasError = false;
                    break;
                } else
                    hasError = true;
            } catch (Exception ex) {
                hasError = true;
                continue;
            }
            break;
        }
    }

    /**
     * Uploads a new recipe, tagged with the local row id so the server can refer back to it.
     * Success needs both a positive idElemento and tokenOK 1, and the outcome is left in hasError.
     */
    public void saveRemoteRecipe(int recipeid) {
        String urlws = soapUrl;

        SoapObject soapRequest = new SoapObject("urn:setReceta", "setReceta");
        soapRequest.addProperty("titulo", recipe.titulo);
        soapRequest.addProperty("ingredientes", recipe.ingredientes);
        soapRequest.addProperty("preparacion", recipe.preparacion);
        soapRequest.addProperty("idGrupo", recipe.idGrupo);
        soapRequest.addProperty("idTipo", recipe.idTipo);
        soapRequest.addProperty("imagenURL", recipe.imagenURL);
        soapRequest.addProperty("idUsuario", userId);
        soapRequest.addProperty("idRecetaLocal", recipeid);
        soapRequest.addProperty("notas", "");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(NuevaReceta.this);
        String tokenUsuario = sharedPref.getString("tokenUsuario", "TOKENMAL");
        soapRequest.addProperty("token", tokenUsuario);
        SoapEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soapRequest);
        Transport transport = new HttpTransportSE(urlws);
        // Uses the same retry rule as editRemoteRecipe: up to 5 calls, repeated only after an
        // exception.
        for (int x = 0; x < 5; x++) {
            try {
                transport.call("urn:setReceta#int", envelope);
                int tokenok = Integer.parseInt(((SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0)).getProperty("tokenOK").toString());
                int idReceta = Integer.parseInt(((SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0)).getProperty("idElemento").toString());

                if ((idReceta > 0) && (tokenok == 1)) {
                    hasError = false;
                    break;
                } else
                    hasError = true;
            } catch (Exception ex) {
                hasError = true;
                continue;
            }
            break;
        }
    }


    /**
     * Shows a toast on every resume, with the text chosen by onlineMode and editing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (onlineMode) {
            if (editing)
                Alerts.showToast(NuevaReceta.this, "Nueva receta online");
            else
                Alerts.showToast(NuevaReceta.this, "Edit receta online");
        } else {
            if (editing)
                Alerts.showToast(NuevaReceta.this, "Nueva receta");
            else
                Alerts.showToast(NuevaReceta.this, "Edit receta");
        }
    }

    /**
     * Any menu item, including the up arrow enabled in onCreate, closes the form without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (item != null) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the custom toastvw layout, applies the app style to it, and shows it centred
     * vertically for the long duration.
     */
    private void showToast(Context context, String text) {
        LayoutInflater inflater = getLayoutInflater();
        android.view.View layout = inflater.inflate(R.layout.toastvw, (ViewGroup) findViewById(R.id.toast_layout_root) );

        TextView tv = (TextView)layout.findViewById(R.id.text);
        tv.setText(text);
        ViewUtils.applyStyle(this, layout);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shown while a SOAP call is running and hidden again in messageHandler.
     */
    protected void showProgress() {
        findViewById(R.id.progresscabecera).setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        findViewById(R.id.progresscabecera).setVisibility(View.GONE);
    }

    // Create runnable for posting
    private Runnable backgroundTask;
    // Handler to hand the background result over to the UI
        private Handler messageHandler = new Handler() {
            // The handler is built while the activity is constructed on the main thread, so this
            // runs there, where views may be changed. A failed edit shows an error and returns,
            // leaving the form open for another try. Otherwise the screen returns result 10 and
            // closes. A successful upload also moves the local row, while a failed upload keeps
            // the status-2 copy.
            @Override
            public void handleMessage(Message msg) {
                hideProgress();
                if (msg.what == 10) {
                    if (editing) {
                        if (hasError) {
                            showToast(NuevaReceta.this, "Error de validación, inténtalo más tarde");
                            return;
                        }
                    } else {
                        if (hasError)
                            showToast(NuevaReceta.this, "Error de conexión, inténtalo más tarde");
                        else {
                            AppConfig.dbHelper.moveRecipeToOther(proposedRecipeId);
                            showToast(NuevaReceta.this, "La receta se ha subido correctamente, una vez comprobado que la receta sea correcta y/o las fuente/enlaces/urls hagan referencia a la fuentes/enlaces/urls respectivas, será publicada en el servidor. Gracias por el aporte!");
                        }
                    }
                    NuevaReceta.this.setResult(10, null);
                    NuevaReceta.this.finish();
                }
            }
        };


}
