/*
 * Shows a user's profile: a header with counters for recipes, photos, following, followers and
 * notices, above a RecyclerView that pages through one of five lists chosen by the tipoConsulta
 * string. Every list load runs run() on a new thread, which fetches the profile once, fills the
 * shared items list from a SOAP call or a JSON call, then posts actualizarLista to the UI thread
 * to append the rows and clear cargandoLista. Follow toggling, profile-photo upload and
 * notification deletion run on worker threads and report back to handler with codes 10, 20, 30 and
 * 40. Paging depends on a trailing row with id -1 that, when tapped, starts the next load from
 * desplazamiento or idUltimo.
 */
package com.lorvevia.recetario;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvevia.recetario.beans.RecipeItem;
import com.lorvevia.recetario.beans.RowUsuario;
import com.lorvevia.utils.AdsHelper;
import com.lorvevia.utils.ApiClient;
import com.lorvevia.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerfilActivity extends AppCompatActivity implements Runnable {

    /**
     * The list shown under the header; the same adapter serves every list kind, and a tab change
     * only clears it.
     */
    private RecyclerView listaRecetas;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * File Uri given to the photo picker as its crop output. It is kept across instance-state
     * saves so it survives the activity being recreated while the picker is open.
     */
    private Uri photoUri;
    /**
     * Written by CargarImagenPerfilTask on its background thread and read in onPostExecute on the
     * UI thread; null when the download failed.
     */
    Drawable imagenPerfil;
    /**
     * Replaced by cargarUsuario on the first load. Its counters are strings shown as-is by
     * actualizarCabecera, and handler case 30 parses the follower counter text back into an int.
     */
    RowUsuario perfilUsuario;
    AdView adView;
    private FirebaseAnalytics analytics;
    Toolbar toolbar;
    /**
     * Set from the response's "tokenOK" field by eliminarNotificacion, actualizarImagenServidor
     * and cambiarSeguidor. Handler cases 30 and 40 change the screen only when it is true.
     */
    boolean tokenValido;
    RecipeListAdapter adapter = null;
    /**
     * Batch built by the worker thread for one load. run() sets it to null, each loader creates a
     * new list, and actualizarLista copies its rows into adapter.recipes.
     */
    ArrayList<RecipeItem> items = null;
    /**
     * Adapter position that handler case 40 removes. It is set on the worker thread before the
     * delete request, so the handler sees it once the request returns.
     */
    int posicionEliminar = 0;
    /**
     * Logged-in user id parsed from the "idUsuario" extra. 0 means no session: the follow button
     * is then hidden and gets no listener.
     */
    int idUsuarioSesion = 0;
    /**
     * Id of the profile being shown, from the "idUsuarioBusq" extra; equal to idUsuarioSesion on
     * one's own profile, which enables photo change and notices.
     */
    int idUsuarioPerfil = 0;
    /**
     * Full image URL built after an upload: the "dir_fotos_subidas" preference prefix plus the
     * file name line the server answers with.
     */
    String urlImagenSubida = "";
    /**
     * Becomes true only after the upload response line is read; handler case 10 registers the
     * image only when it is set.
     */
    boolean subidaCorrecta = false;
    /**
     * The "more" row currently showing "Cargando....". actualizarLista removes it from the adapter
     * once the next page has been appended.
     */
    RecipeItem itemCargando = null;
    /**
     * Recipe id cursor sent as "id_ultimo" for getRecetasUsuarioDesc; 0 asks for the first page,
     * and every tab change resets it to 0.
     */
    int idUltimo = 0;
    /**
     * Selects the loader in run() and the tap and context-menu behaviour. Values used:
     * "getRecetasUsuarioDesc", "getRecetasFotosUsuario", "dameNotificaciones", "dameSeguidores"
     * and "dameSiguiendo".
     */
    private String tipoConsulta = "";
    /**
     * Makes run() fetch the profile only on its first call; later pages and tab changes reuse
     * perfilUsuario.
     */
    private boolean datosCargados = false;
    // A list is loading: the tabs and the paging row start no second load until it is shown
    private boolean cargandoLista = false;
    /**
     * Row offset for every list except the recipes list's id cursor. Each finished load adds 10,
     * whatever number of rows came back, and every tab change resets it to 0.
     */
    int desplazamiento = 0;
    /**
     * Last Runnable handed to a worker thread; it is replaced by each new follow, upload, register
     * or delete action.
     */
    private Runnable backgroundTask;
    /**
     * Lets actualizarLista fill the header only after the first load, which is the one that
     * fetched the profile.
     */
    private boolean inicializado = false;
    /**
     * When true, onCreate skips the intent extras and opens on the recipes list.
     */
    private boolean recargar = false;
    /**
     * 1 when the session user follows this profile, from the "lesigo" field. cambiarSeguidor picks
     * its request from it, and handler case 30 flips it after a valid reply.
     */
    private int siguiendo = 0;
    /**
     * Launch mode from the "tipollamada" extra; values 1 to 5 pick the first list, anything else
     * falls back to recipes.
     */
    private int tipoLlamada = 0;
    /**
     * Row from the last long press, read by onCreateContextMenu and onContextItemSelected; it
     * stays null until a row has been long-pressed.
     */
    RecipeItem itemSeleccionado = null;
    int posicionSeleccionada = 0;

    /**
     * Runs on the UI thread after every load. It appends the batch, drops the loading placeholder,
     * fills the header once, logs a "USERVIEW" analytics event with the profile nick, hides the
     * progress bar and finally clears cargandoLista so a tab or paging row can start the next
     * load.
     */
    private Runnable actualizarLista = new Runnable() {
        @Override
        public void run() {
            ArrayList<RecipeItem> recipes = PerfilActivity.this.items;
            // An empty batch, as left by a failed load, appends nothing but still removes the
            // placeholder and clears the flag, so the screen never stays locked.
            if (recipes != null && recipes.size() > 0) {
                for (int i = 0; i < PerfilActivity.this.items.size(); i++) {
                    PerfilActivity.this.adapter.recipes.add(PerfilActivity.this.items.get(i));
                }
            }
            // The old "more" row is removed only after the new rows are added; when the new batch
            // is full it ends with a fresh "more" row of its own.
            if (PerfilActivity.this.itemCargando != null) {
                PerfilActivity.this.adapter.recipes.remove(PerfilActivity.this.itemCargando);
                PerfilActivity.this.itemCargando = null;
            }
            PerfilActivity.this.adapter.notifyDataSetChanged();
            if (!PerfilActivity.this.inicializado) {
                PerfilActivity.this.actualizarCabecera();
                PerfilActivity.this.inicializado = true;
            }
            // The event is logged on each completed load, pages included, not just once per
            // profile.
            if (PerfilActivity.this.perfilUsuario != null) {
                Bundle bundle = new Bundle();
                bundle.putString("USER", PerfilActivity.this.perfilUsuario.nick);
                PerfilActivity.this.analytics.logEvent("USERVIEW", bundle);
            }
            // cargandoLista is cleared last, after the adapter is updated, so a tap cannot start a
            // new load while this batch is still being applied.
            PerfilActivity.this.ocultarProgreso();
            PerfilActivity.this.cargandoLista = false;
        }
    };

    /**
     * Created on the main thread, so worker threads hand it results by message code. Every code
     * first hides the progress bar that the action showed when it started.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PerfilActivity.this.ocultarProgreso();
            switch (msg.what) {
                // Upload finished. On success a second worker registers the uploaded URL with the
                // server and reports code 20; on failure only a toast is shown.
                case 10:
                    if (PerfilActivity.this.subidaCorrecta) {
                        PerfilActivity.this.backgroundTask = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PerfilActivity.this.actualizarImagenServidor();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                PerfilActivity.this.handler.sendEmptyMessage(20);
                            }
                        };
                        new Thread(null, PerfilActivity.this.backgroundTask, "MagentoBackground").start();
                        PerfilActivity.this.mostrarProgreso();
                        return;
                    }
                    PerfilActivity.this.mostrarToast(PerfilActivity.this, "Error al subir la foto, inténtalo más tarde.");
                    return;
                // Registration of the uploaded image finished; nothing to do beyond hiding the
                // progress bar.
                case 20:
                    return;
                // Follow toggle replied. The counter is changed locally rather than reloaded: with
                // text "7" and siguiendo 0 it shows "8" and siguiendo becomes 1; with siguiendo 1
                // it shows "6" and siguiendo becomes 0.
                case 30:
                    if (PerfilActivity.this.tokenValido) {
                        TextView txtSeguir = (TextView) PerfilActivity.this.findViewById(R.id.txtSeguir);
                        TextView txtSeguidores = (TextView) PerfilActivity.this.findViewById(R.id.textcontseguidoresperfil);
                        int seguidores = Integer.parseInt(txtSeguidores.getText().toString());
                        if (PerfilActivity.this.siguiendo == 0) {
                            txtSeguir.setText("No Seguir");
                            seguidores++;
                            PerfilActivity.this.siguiendo = 1;
                        } else {
                            txtSeguir.setText("     Seguir    ");
                            seguidores--;
                            PerfilActivity.this.siguiendo = 0;
                        }
                        txtSeguidores.setText(seguidores + "");
                        return;
                    }
                    PerfilActivity.this.mostrarToast(PerfilActivity.this, "Error de validación, inténtalo más tarde.");
                    return;
                // Notification delete replied; the row at posicionEliminar leaves the list only
                // when the server accepted the token.
                case 40:
                    if (PerfilActivity.this.tokenValido) {
                        PerfilActivity.this.adapter.recipes.remove(PerfilActivity.this.posicionEliminar);
                        PerfilActivity.this.adapter.notifyDataSetChanged();
                        return;
                    }
                    PerfilActivity.this.mostrarToast(PerfilActivity.this, "Error de validación, inténtalo más tarde.");
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Downloads the profile picture off the UI thread. A rotating spinner replaces the image view
     * until the download ends, whether it worked or not.
     */
    private class CargarImagenPerfilTask extends AsyncTask<Void, Void, Exception> {

        @Override
        protected Exception doInBackground(Void... params) {
            PerfilActivity.this.cargarImagenPerfil();
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            // A null drawable keeps whatever the image view already holds, but the spinner is
            // still hidden below.
            if (PerfilActivity.this.imagenPerfil != null) {
                Bitmap bitmap = ((BitmapDrawable) PerfilActivity.this.imagenPerfil).getBitmap();
                if (bitmap != null) {
                    ((ImageView) PerfilActivity.this.findViewById(R.id.imagenUsuario)).setImageBitmap(bitmap);
                }
            }
            ocultarCarga();
        }

        @Override
        protected void onPreExecute() {
            mostrarCarga();
        }

        /**
         * The animation is cleared before hiding so the spinner view stops rotating, and the image
         * view becomes visible again.
         */
        protected void ocultarCarga() {
            PerfilActivity.this.findViewById(R.id.loading).clearAnimation();
            PerfilActivity.this.findViewById(R.id.loading).setAnimation(null);
            PerfilActivity.this.findViewById(R.id.loading).setVisibility(View.GONE);
            PerfilActivity.this.findViewById(R.id.imagenUsuario).setVisibility(View.VISIBLE);
        }

        /**
         * Starts a linear infinite-style rotation from R.anim.loading on the spinner and hides the
         * image view while the download runs.
         */
        protected void mostrarCarga() {
            Animation rotate = AnimationUtils.loadAnimation(PerfilActivity.this, R.anim.loading);
            rotate.setInterpolator(new LinearInterpolator());
            PerfilActivity.this.findViewById(R.id.imagenUsuario).setVisibility(View.GONE);
            PerfilActivity.this.findViewById(R.id.loading).startAnimation(rotate);
            PerfilActivity.this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the URL through obtenerContenidoUrl and decodes the stream into a Drawable. A null
     * stream, a bad URL or an I/O error all give null, which onPostExecute treats as no image.
     */
    private Drawable descargarDrawable(Context context, String url, String name) {
        Drawable d = null;
        try {
            InputStream is = (InputStream) obtenerContenidoUrl(url);
            if (is != null) {
                d = Drawable.createFromStream(is, "src");
                is.close();
            }
            return d;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    // Multipart upload; the server answers with the stored file name
    private void subirImagen(Bitmap bitmap) {
        HttpURLConnection connection = null;
        FileInputStream fis = null;
        DataOutputStream dos = null;
        try {
            // The bitmap is compressed to JPEG at quality 50 in memory; a compression failure is
            // only logged and leaves the buffer short or empty.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The JPEG is written to a fixed file on external storage and read back for the
            // upload; the file is deleted only after the whole body has been sent.
            String nombreArchivo = "receta_test.jpg";
            String rutaArchivo = Environment.getExternalStorageDirectory() + File.separator + nombreArchivo;
            File f = new File(rutaArchivo);
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(baos.toByteArray());
            fos.close();
            fis = new FileInputStream(new File(rutaArchivo));
            // Upload endpoint comes from the "dir_upload" preference, with a built-in default.
            String urlServidor = PreferenceManager.getDefaultSharedPreferences(this).getString("dir_upload", "https://www.kitchen-app.example/uploads.php");
            String SEPARADOR_PARTES = "*****";
            // Caps each read at 1 MiB (1048576 bytes) so a large file is sent in chunks.
            int maxBufferSize = 1048576;
            connection = (HttpURLConnection) new URL(urlServidor).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            // The boundary declared here must match the "--" + SEPARADOR_PARTES lines written
            // below, or the server cannot split the parts.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + SEPARADOR_PARTES);
            dos = new DataOutputStream(connection.getOutputStream());
            // One part: the boundary line, the form-data header naming the field "uploadedfile", a
            // blank line, then the raw bytes.
            dos.writeBytes("--" + SEPARADOR_PARTES + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + nombreArchivo + "\"" + "\r\n");
            dos.writeBytes("\r\n");
            // Chunk size follows available(). For a 300 KB file: bufferSize = min(307200, 1048576)
            // = 307200, one read of 307200 bytes, then available() is 0, read(buffer, 0, 0)
            // returns 0 and the loop ends.
            int bufferSize = Math.min(fis.available(), maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fis.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                dos.write(buffer, 0, bufferSize);
                bufferSize = Math.min(fis.available(), maxBufferSize);
                bytesRead = fis.read(buffer, 0, bufferSize);
            }
            dos.writeBytes("\r\n");
            // The closing boundary carries the extra trailing "--" that marks the end of the
            // multipart body.
            dos.writeBytes("--" + SEPARADOR_PARTES + "--" + "\r\n");
            fis.close();
            dos.flush();
            dos.close();
            new File(rutaArchivo).delete();
        } catch (MalformedURLException e2) {
            this.subidaCorrecta = false;
        } catch (IOException e4) {
            this.subidaCorrecta = false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e5) {
            }
        }
        // The response is read even after a send failure, as long as a connection was opened; if
        // the server did not answer, getInputStream throws and the flag stays false.
        if (connection != null) {
            try {
                DataInputStream dis = new DataInputStream(connection.getInputStream());
                this.urlImagenSubida = "";
                // The first response line is the stored file name; it is joined to the
                // "dir_fotos_subidas" preference prefix to form the public URL.
                this.urlImagenSubida = dis.readLine();
                this.urlImagenSubida = PreferenceManager.getDefaultSharedPreferences(this).getString("dir_fotos_subidas", "http://www.kitchen-app.example/uploads/") + this.urlImagenSubida;
                this.subidaCorrecta = true;
                dis.close();
            } catch (IOException e6) {
                this.subidaCorrecta = false;
            }
        }
    }

    /**
     * Returns the fixed crop target file, creating its folder and an empty file when external
     * storage is mounted, or null otherwise. A creation error is ignored and the File is still
     * returned.
     */
    private File crearArchivoFoto() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File imageFile = new File(Environment.getExternalStorageDirectory(), "recetario/foto_perfil_recetario.jpg");
            try {
                imageFile.getParentFile().mkdirs();
                imageFile.createNewFile();
            } catch (IOException e) {
            }
            return imageFile;
        }
        return null;
    }

    /**
     * File Uri of the crop target, passed to the picker as its output location.
     */
    private Uri obtenerUriFoto() {
        return Uri.fromFile(crearArchivoFoto());
    }

    /**
     * Shows a long toast centred vertically, built from the custom toastvw layout and styled
     * through ViewUtils.applyStyle.
     */
    private void mostrarToast(Context context, String msg) {
        View layout = getLayoutInflater().inflate(R.layout.toastvw, (ViewGroup) findViewById(R.id.toast_layout_root));
        ((TextView) layout.findViewById(R.id.text)).setText(msg);
        ViewUtils.applyStyle(this, layout);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Runs in CargarImagenPerfilTask.doInBackground; needs perfilUsuario already filled by
     * cargarUsuario.
     */
    public void cargarImagenPerfil() {
        this.imagenPerfil = descargarDrawable(this, this.perfilUsuario.getUrlImagenPerfil(), "gran_image.jpg");
    }

    /**
     * Creates the adapter over a fresh items list and wires the four list tabs and the follow
     * button. Must run after onCreate has set both user ids, since the follow button's visibility
     * and listener depend on them.
     */
    public void configurarListas() {
        this.items = new ArrayList<>();
        this.adapter = new RecipeListAdapter(this.items);
        this.listaRecetas.setAdapter(this.adapter);
        ((LinearLayout) findViewById(R.id.botonPerfilFotos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A counter of "0" means the list is empty, so no request is made.
                if (((TextView) PerfilActivity.this.findViewById(R.id.textcontfotosperfil)).getText().toString().equals("0")) {
                    return;
                }
                // A load is already running; starting another would let two threads write the
                // shared items list and paging cursors.
                if (PerfilActivity.this.cargandoLista) {
                    return;
                }
                // Both paging cursors and the adapter are reset before the new list kind is set,
                // so the first page of the new list starts from the top.
                PerfilActivity.this.idUltimo = 0;
                PerfilActivity.this.desplazamiento = 0;
                PerfilActivity.this.adapter.recipes.clear();
                PerfilActivity.this.adapter.notifyDataSetChanged();
                PerfilActivity.this.tipoConsulta = "getRecetasFotosUsuario";
                PerfilActivity.this.mostrarProgreso();
                // The flag is set on the UI thread before the thread starts, which closes the gap
                // in which a second tap could slip through.
                PerfilActivity.this.cargandoLista = true;
                new Thread(PerfilActivity.this).start();
            }
        });
        ((LinearLayout) findViewById(R.id.botonPerfilRecetas)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TextView) PerfilActivity.this.findViewById(R.id.textcontrecetasperfil)).getText().toString().equals("0")) {
                    return;
                }
                if (PerfilActivity.this.cargandoLista) {
                    return;
                }
                PerfilActivity.this.idUltimo = 0;
                PerfilActivity.this.desplazamiento = 0;
                PerfilActivity.this.adapter.recipes.clear();
                PerfilActivity.this.adapter.notifyDataSetChanged();
                PerfilActivity.this.tipoConsulta = "getRecetasUsuarioDesc";
                PerfilActivity.this.mostrarProgreso();
                PerfilActivity.this.cargandoLista = true;
                new Thread(PerfilActivity.this).start();
            }
        });
        ((LinearLayout) findViewById(R.id.botonPerfilSiguiendo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TextView) PerfilActivity.this.findViewById(R.id.textcontsiguiendoperfil)).getText().toString().equals("0")) {
                    return;
                }
                if (PerfilActivity.this.cargandoLista) {
                    return;
                }
                PerfilActivity.this.idUltimo = 0;
                PerfilActivity.this.desplazamiento = 0;
                PerfilActivity.this.adapter.recipes.clear();
                PerfilActivity.this.adapter.notifyDataSetChanged();
                PerfilActivity.this.tipoConsulta = "dameSiguiendo";
                PerfilActivity.this.mostrarProgreso();
                PerfilActivity.this.cargandoLista = true;
                new Thread(PerfilActivity.this).start();
            }
        });
        ((LinearLayout) findViewById(R.id.botonPerfilSeguidores)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TextView) PerfilActivity.this.findViewById(R.id.textcontseguidoresperfil)).getText().toString().equals("0")) {
                    return;
                }
                if (PerfilActivity.this.cargandoLista) {
                    return;
                }
                PerfilActivity.this.idUltimo = 0;
                PerfilActivity.this.desplazamiento = 0;
                PerfilActivity.this.adapter.recipes.clear();
                PerfilActivity.this.adapter.notifyDataSetChanged();
                PerfilActivity.this.tipoConsulta = "dameSeguidores";
                PerfilActivity.this.mostrarProgreso();
                PerfilActivity.this.cargandoLista = true;
                new Thread(PerfilActivity.this).start();
            }
        });
        LinearLayout botonSeguir = (LinearLayout) findViewById(R.id.botonPerfilSeguir);
        // Nobody logged in, or one's own profile: the follow button is hidden.
        if (this.idUsuarioSesion == 0 || this.idUsuarioSesion == this.idUsuarioPerfil) {
            botonSeguir.setVisibility(View.INVISIBLE);
        }
        // The listener is attached whenever someone is logged in; on one's own profile the button
        // is already invisible.
        if (this.idUsuarioSesion > 0) {
            botonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cambiarSeguidor sends follow or unfollow according to siguiendo; code 30
                    // then updates the label and counter.
                    PerfilActivity.this.backgroundTask = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PerfilActivity.this.cambiarSeguidor();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            PerfilActivity.this.handler.sendEmptyMessage(30);
                        }
                    };
                    new Thread(null, PerfilActivity.this.backgroundTask, "MagentoBackground").start();
                    PerfilActivity.this.mostrarProgreso();
                }
            });
        }
    }

    /**
     * Loads one page of the profile's recipes or photos over SOAP, using tipoConsulta as the
     * method name. Recipes page by the last recipe id, photos by a row offset; both ask for 10
     * elements.
     */
    public void cargarRecetas() {
        // SOAP endpoint comes from the "dir_soap" preference, with a built-in default.
        String direccionWebService = PreferenceManager.getDefaultSharedPreferences(this).getString("dir_soap", "https://www.kitchen-app.example/token-secure-ws-fcm.php");
        org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject("", this.tipoConsulta);
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // Recipe list: cursor "id_ultimo" is the id of the last row shown, 0 for the first page;
        // "idusuarioid" is the viewer.
        if (this.tipoConsulta.equals("getRecetasUsuarioDesc")) {
            request.addProperty("idusuario", this.idUsuarioPerfil);
            request.addProperty("idusuarioid", this.idUsuarioSesion);
            request.addProperty("id_ultimo", this.idUltimo);
            request.addProperty("elementos", 10);
        } else if (this.tipoConsulta.equals("getRecetasFotosUsuario")) {
            request.addProperty("idusuario", this.idUsuarioPerfil);
            request.addProperty("idusuarioapp", this.idUsuarioSesion);
            request.addProperty("idlimite", this.desplazamiento);
            request.addProperty("elementos", 10);
        }
        // SOAP 1.1 envelope from ksoap2; the same envelope and transport are reused by every retry
        // below.
        org.ksoap2.SoapEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        org.ksoap2.transport.Transport androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(direccionWebService);
        // Up to five attempts; a failure restarts the call from the beginning
        for (int i = 0; i < 5; i++) {
            try {
                // Cleared at the start of each attempt so rows parsed before a failure are not
                // kept twice after a retry.
                this.items.clear();
                androidHttpTransport.call(this.tipoConsulta, envelope);
                // The first body property is a Vector of recipe objects; a null Vector ends the
                // load with no rows.
                Vector loteRecetas = (Vector) ((org.ksoap2.serialization.SoapObject) envelope.bodyIn).getProperty(0);
                if (loteRecetas == null) {
                    return;
                }
                // Every entry but the last becomes a row: a Vector of 11 entries gives 10 rows.
                for (int j = 0; j < loteRecetas.size() - 1; j++) {
                    org.ksoap2.serialization.SoapObject recetaSoap = (org.ksoap2.serialization.SoapObject) loteRecetas.get(j);
                    // "_id", "label", "usuario", "fecha", "grupo" and "tipo_cocina" are required;
                    // if one is missing or not a number the whole attempt fails and starts again.
                    // The optional fields below fall back to 0.
                    int idReceta = Integer.parseInt(recetaSoap.getProperty("_id").toString());
                    String nombre = recetaSoap.getProperty("label").toString();
                    String autor = recetaSoap.getProperty("usuario").toString();
                    String fecha = recetaSoap.getProperty("fecha").toString();
                    String tipo = recetaSoap.getProperty("grupo").toString();
                    int idAutor = 0;
                    try {
                        idAutor = Integer.parseInt(recetaSoap.getProperty("idusuario").toString());
                    } catch (Exception e) {
                    }
                    int contPuntuaciones = 0;
                    try {
                        contPuntuaciones = Integer.parseInt(recetaSoap.getProperty("contpuntuaciones").toString());
                    } catch (Exception e2) {
                    }
                    int sumapuntos = 0;
                    try {
                        sumapuntos = Integer.parseInt(recetaSoap.getProperty("sumapuntuaciones").toString());
                    } catch (Exception e3) {
                    }
                    int haynotas = 0;
                    try {
                        haynotas = Integer.parseInt(recetaSoap.getProperty("con_notas").toString());
                    } catch (Exception e4) {
                    }
                    int esfav = 0;
                    try {
                        esfav = Integer.parseInt(recetaSoap.getProperty("es_favorita").toString());
                    } catch (Exception e5) {
                    }
                    int descarga = 0;
                    try {
                        descarga = Integer.parseInt(recetaSoap.getProperty("descargada").toString());
                    } catch (Exception e6) {
                    }
                    // "NOIMG" is the no-image marker that stays when the field is absent.
                    String urlImagen = "NOIMG";
                    try {
                        urlImagen = recetaSoap.getProperty("imagenurl").toString();
                    } catch (Exception e7) {
                    }
                    // Uploaded images point at their thumbnail by inserting "th" before the
                    // extension, e.g. ".../uploads/abc.jpg" becomes ".../uploads/abcth.jpg"; other
                    // recipes use a thumbnail path built from the recipe id.
                    if (!urlImagen.equals("NOIMG")) {
                        if (urlImagen.contains("uploads")) {
                            urlImagen = urlImagen.replaceAll(".jpeg", "th.jpeg").replaceAll(".jpg", "th.jpg")
                                    .replaceAll(".gif", "th.gif").replaceAll(".png", "th.png");
                        } else {
                            urlImagen = "http://www.kitchen-app.example/images/recetas/" + idReceta + "th.jpeg";
                        }
                    }
                    int puntuacion = 0;
                    try {
                        puntuacion = Integer.parseInt(recetaSoap.getProperty("vistas").toString());
                    } catch (Exception e9) {
                    }
                    int descargas = 0;
                    try {
                        descargas = Integer.parseInt(recetaSoap.getProperty("descargas").toString());
                    } catch (Exception e10) {
                    }
                    int ordenGrupo = 0;
                    try {
                        ordenGrupo = Integer.parseInt(recetaSoap.getProperty("idtipo").toString());
                    } catch (Exception e11) {
                    }
                    int idGrupo = 0;
                    try {
                        idGrupo = Integer.parseInt(recetaSoap.getProperty("idgrupo").toString());
                    } catch (Exception e12) {
                    }
                    String tipoCompleto = recetaSoap.getProperty("tipo_cocina").toString() + " - " + tipo;
                    RecipeItem rl = new RecipeItem(nombre, idReceta, tipoCompleto);
                    rl.author = autor;
                    rl.downloaded = descarga;
                    rl.date = fecha;
                    rl.hasNotes = haynotas;
                    rl.favorite = esfav;
                    rl.visits = puntuacion;
                    rl.downloads = descargas;
                    rl.image = urlImagen;
                    rl.typeId = ordenGrupo;
                    rl.groupId = idGrupo;
                    rl.authorId = idAutor;
                    // Average score rounded to the nearest whole number: sum 17 over 4 votes is
                    // 4.25, giving 4. With no votes the rating is 0 and no division takes place.
                    if (contPuntuaciones > 0) {
                        rl.rating = (int) Math.round(((double) sumapuntos) / ((double) contPuntuaciones));
                    } else {
                        rl.rating = 0;
                    }
                    this.items.add(rl);
                }
                // Advanced by 10 for each page, however many rows came back.
                this.desplazamiento += 10;
                // Placeholder row that loads the next page when tapped
                if (loteRecetas.size() - 1 >= 10) {
                    RecipeItem rl2;
                    if (this.tipoConsulta.equals("getRecetasFotosUsuario")) {
                        rl2 = new RecipeItem(">>> Pulsa para ver más imágenes <<<", -1, "");
                    } else {
                        rl2 = new RecipeItem(">>> Pulsa para ver más recetas <<<", -1, "");
                    }
                    rl2.image = "MASRECETAS";
                    this.items.add(rl2);
                }
                // Success ends the retries. A swallowed exception moves on to the next attempt,
                // and after five failures items is left empty.
                return;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads one page of the profile owner's notices as JSON through ApiClient, sending the stored
     * token. Follow notices (code 4) become user rows; all other codes become content rows whose
     * title joins the event line and the item label with "<br>".
     */
    public void cargarNotificaciones() throws Exception {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // Token from the "tokenUsuario" preference, with a fixed fallback when none is stored.
        String token = PreferenceManager.getDefaultSharedPreferences(this).getString("tokenUsuario", "TOKENMAL");
        HashMap<String, String> nvps = new HashMap<>();
        nvps.put("ssvname", "dameNotificaciones");
        nvps.put("idusuario", Integer.toString(this.idUsuarioPerfil));
        nvps.put("idelemento", Integer.toString(this.desplazamiento));
        nvps.put("elementos", Integer.toString(10));
        nvps.put("token", token);
        JSONObject json = new ApiClient(this).makeRequest("GET", nvps);
        Log.d("Single Product Details", json.toString());
        // getInt throws when a key is absent, so the response must carry both "success" and
        // "tokenOK" for parsing to go on.
        json.getInt("success");
        json.getInt("tokenOK");
        JSONArray notificaciones = json.getJSONArray("notificaciones");
        for (int i = 0; i < notificaciones.length(); i++) {
            JSONObject notificacion = notificaciones.getJSONObject(i);
            int idCodigo = notificacion.getInt("idCodigo");
            if (idCodigo != 4) {
                String strEvento = notificacion.getString("label");
                int idEvento = notificacion.getInt("_id");
                String tipoEvento = notificacion.getString("tipo_cocina") + " -  ";
                RecipeItem rl = new RecipeItem(strEvento, idEvento, tipoEvento);
                // The label is kept before the title gets its prefix; the photo viewer receives
                // this plain label rather than the combined title.
                rl.plainTitle = rl.title;
                rl.notificationId = notificacion.getInt("idNotificacion");
                // Code 5 titles name the author ("Nueva receta de" + nick); other codes use the
                // event name the server sends.
                if (idCodigo == 5) {
                    rl.title = "Nueva receta de " + notificacion.getString("nick") + "<br>" + rl.title;
                } else {
                    rl.title = notificacion.getString("nombreEvento") + "<br>" + rl.title;
                }
                rl.kind = idCodigo;
                rl.author = notificacion.getString("nick");
                rl.downloaded = 0;
                rl.date = notificacion.getString("fechanotificacion");
                // Codes 1 and 11 set hasNotes to 1; every other code sets it to 0.
                if (idCodigo != 11 && idCodigo != 1) {
                    rl.hasNotes = 0;
                } else {
                    rl.hasNotes = 1;
                }
                rl.favorite = 0;
                try {
                    rl.visits = notificacion.getInt("vistas");
                } catch (Exception e2) {
                    rl.visits = 0;
                }
                try {
                    rl.downloads = notificacion.getInt("descargas");
                } catch (Exception e3) {
                    rl.downloads = 0;
                }
                rl.image = notificacion.getString("imagenurl");
                // Images whose URL lacks the app's host marker become "NOIMG"; uploaded ones use
                // the "th" thumbnail name and the rest a path built from the event id.
                if (rl.image.contains("kitchen-app")) {
                    if (rl.image.contains("uploads")) {
                        rl.image = rl.image.replaceAll(".jpeg", "th.jpeg");
                        rl.image = rl.image.replaceAll(".jpg", "th.jpg");
                        rl.image = rl.image.replaceAll(".gif", "th.gif");
                        rl.image = rl.image.replaceAll(".png", "th.png");
                    } else {
                        rl.image = "http://www.kitchen-app.example/images/recetas/" + idEvento + "th.jpeg";
                    }
                } else {
                    rl.image = "NOIMG";
                }
                rl.typeId = notificacion.getInt("idtipo");
                rl.groupId = notificacion.getInt("idgrupo");
                rl.highlight = notificacion.getInt("loactivo");
                // -10 is a value the recipe loader never produces, since its ratings are 0 or
                // higher.
                rl.rating = -10;
                rl.authorId = notificacion.getInt("idusuarioelemento");
                this.items.add(rl);
            } else {
                // For a follow notice the row id is the acting user's id, so a tap on this kind 4
                // row opens that user's profile.
                String strEvento = notificacion.getString("nick") + " te sigue!";
                int idUsuario = notificacion.getInt("idUsuarioAccion");
                String tipo = "Recetas publicadas: " + notificacion.getInt("contRecetas");
                RecipeItem rl = new RecipeItem(strEvento, idUsuario, tipo);
                rl.notificationId = notificacion.getInt("idNotificacion");
                rl.kind = idCodigo;
                rl.author = notificacion.getString("nick");
                rl.downloaded = 0;
                rl.date = notificacion.getString("fechanotificacion");
                rl.hasNotes = 0;
                rl.favorite = 0;
                // visits holds the follower's photo count here, not view counts.
                rl.visits = notificacion.getInt("contFotos");
                rl.downloads = 0;
                rl.image = notificacion.getString("perfilurl");
                if (rl.image.contains("uploads")) {
                    rl.image = rl.image.replaceAll(".jpeg", "th.jpeg");
                    rl.image = rl.image.replaceAll(".jpg", "th.jpg");
                    rl.image = rl.image.replaceAll(".gif", "th.gif");
                    rl.image = rl.image.replaceAll(".png", "th.png");
                }
                // "loactivo" marks an unread notice; tapping it in abrirElemento clears the flag
                // and lowers the notice counter.
                rl.highlight = notificacion.getInt("loactivo");
                rl.typeId = 0;
                rl.groupId = 0;
                rl.rating = -10;
                this.items.add(rl);
            }
        }
        this.desplazamiento += 10;
        // A full page of 10 adds the "more" row, as for recipes.
        if (notificaciones.length() >= 10) {
            RecipeItem rl2 = new RecipeItem(">>> Pulsa para ver más notificaciones <<<", -1, "");
            rl2.image = "MASRECETAS";
            this.items.add(rl2);
        }
    }

    /**
     * Loads one page of the users who follow this profile. Each row gets kind 4, so a tap reopens
     * this screen for that user; no token is sent.
     */
    public void cargarSeguidores() throws Exception {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        HashMap<String, String> nvps = new HashMap<>();
        nvps.put("ssvname", "dameSeguidores");
        nvps.put("idusuario", Integer.toString(this.idUsuarioPerfil));
        nvps.put("idelemento", Integer.toString(this.desplazamiento));
        nvps.put("elementos", Integer.toString(10));
        JSONObject json = new ApiClient(this).makeRequest("GET", nvps);
        // The user array is read from the "seguidores" key.
        JSONArray notificaciones = json.getJSONArray("seguidores");
        int i = 0;
        while (i < notificaciones.length()) {
            JSONObject notificacion = notificaciones.getJSONObject(i);
            String strEvento = notificacion.getString("nick");
            int idUsuario = notificacion.getInt("idusuario");
            String tipo = "Recetas publicadas: " + notificacion.getInt("contRecetas");
            RecipeItem rl = new RecipeItem(strEvento, idUsuario, tipo);
            rl.kind = 4;
            rl.author = notificacion.getString("nick");
            rl.downloaded = 0;
            rl.date = notificacion.getString("fechanotificacion");
            rl.hasNotes = 0;
            rl.favorite = 0;
            rl.visits = notificacion.getInt("contFotos");
            rl.downloads = 0;
            rl.image = notificacion.getString("perfilurl");
            if (rl.image.contains("uploads")) {
                rl.image = rl.image.replaceAll(".jpeg", "th.jpeg");
                rl.image = rl.image.replaceAll(".jpg", "th.jpg");
                rl.image = rl.image.replaceAll(".gif", "th.gif");
                rl.image = rl.image.replaceAll(".png", "th.png");
            }
            rl.typeId = 0;
            rl.groupId = 0;
            rl.rating = -10;
            this.items.add(rl);
            i++;
        }
        this.desplazamiento += 10;
        if (notificaciones.length() >= 10) {
            RecipeItem rl2 = new RecipeItem(">>> Pulsa para ver más usuarios <<<", -1, "");
            rl2.image = "MASRECETAS";
            this.items.add(rl2);
        }
    }

    /**
     * Loads one page of the users this profile follows, with the same row layout as
     * cargarSeguidores.
     */
    public void cargarSiguiendo() throws Exception {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        HashMap<String, String> nvps = new HashMap<>();
        nvps.put("ssvname", "dameSiguiendo");
        nvps.put("idusuario", Integer.toString(this.idUsuarioPerfil));
        nvps.put("idelemento", Integer.toString(this.desplazamiento));
        nvps.put("elementos", Integer.toString(10));
        JSONObject json = new ApiClient(this).makeRequest("GET", nvps);
        // This response also carries its users under the "seguidores" key.
        JSONArray notificaciones = json.getJSONArray("seguidores");
        int i = 0;
        while (i < notificaciones.length()) {
            JSONObject notificacion = notificaciones.getJSONObject(i);
            String strEvento = notificacion.getString("nick");
            int idUsuario = notificacion.getInt("idusuario");
            String tipo = "Recetas publicadas: " + notificacion.getInt("contRecetas");
            RecipeItem rl = new RecipeItem(strEvento, idUsuario, tipo);
            rl.kind = 4;
            rl.author = notificacion.getString("nick");
            rl.downloaded = 0;
            rl.date = notificacion.getString("fechanotificacion");
            rl.hasNotes = 0;
            rl.favorite = 0;
            rl.visits = notificacion.getInt("contFotos");
            rl.downloads = 0;
            rl.image = notificacion.getString("perfilurl");
            if (rl.image.contains("uploads")) {
                rl.image = rl.image.replaceAll(".jpeg", "th.jpeg");
                rl.image = rl.image.replaceAll(".jpg", "th.jpg");
                rl.image = rl.image.replaceAll(".gif", "th.gif");
                rl.image = rl.image.replaceAll(".png", "th.png");
            }
            rl.typeId = 0;
            rl.groupId = 0;
            rl.rating = -10;
            this.items.add(rl);
            i++;
        }
        this.desplazamiento += 10;
        if (notificaciones.length() >= 10) {
            RecipeItem rl2 = new RecipeItem(">>> Pulsa para ver más usuarios <<<", -1, "");
            rl2.image = "MASRECETAS";
            this.items.add(rl2);
        }
    }

    /**
     * Asks the server to delete one notice for the session user. Only the token check result is
     * kept; handler case 40 decides from it whether the row leaves the list.
     */
    public void eliminarNotificacion(int idNotificacion) throws Exception {
        String token = PreferenceManager.getDefaultSharedPreferences(this).getString("tokenUsuario", "TOKENMAL");
        HashMap<String, String> nvps = new HashMap<>();
        nvps.put("ssvname", "eliminaNotificacion");
        nvps.put("idnotificacion", Integer.toString(idNotificacion));
        nvps.put("idusuario", Integer.toString(this.idUsuarioSesion));
        nvps.put("token", token);
        JSONObject json = new ApiClient(this).makeRequest("POST", nvps);
        Log.d("eliminaNotificacion", json.toString());
        json.getInt("success");
        if (json.getInt("tokenOK") == 1) {
            this.tokenValido = true;
        } else {
            this.tokenValido = false;
        }
    }

    /**
     * A malformed URL throws from the URL constructor; any failure of getContent itself yields
     * null.
     */
    public Object obtenerContenidoUrl(String url) throws MalformedURLException, IOException {
        URL aURL = new URL(url);
        try {
            return aURL.getContent();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces perfilUsuario with a new object and fills it only when "success" is 1. Otherwise
     * its fields stay unset, and actualizarCabecera shows what the new object holds.
     */
    public void cargarUsuario() throws Exception {
        this.perfilUsuario = new RowUsuario();
        HashMap<String, String> nvps = new HashMap<>();
        nvps.put("ssvname", "dameUsuario");
        nvps.put("idusuario", Integer.toString(this.idUsuarioPerfil));
        nvps.put("idusuarioid", Integer.toString(this.idUsuarioSesion));
        JSONObject json = new ApiClient(this).makeRequest("GET", nvps);
        Log.d("Single Product Details", json.toString());
        if (json.getInt("success") == 1) {
            JSONObject product = json.getJSONArray("usuario").getJSONObject(0);
            this.perfilUsuario.setContRecetas(product.getString("contrecetas"));
            this.perfilUsuario.setContFotos(product.getString("contfotos"));
            this.perfilUsuario.setContAvisos(product.getString("contnotificaciones"));
            this.perfilUsuario.setContSeguidores(product.getString("lesiguen"));
            this.perfilUsuario.setContSiguiendo(product.getString("siguiendo"));
            this.perfilUsuario.setUrlImagenPerfil(product.getString("imagenurl"));
            this.perfilUsuario.nick = product.getString("nick");
            // "lesigo" tells whether the viewer already follows this profile; the follow label and
            // cambiarSeguidor both depend on it.
            this.siguiendo = product.getInt("lesigo");
        }
    }

    protected void ocultarProgreso() {
        findViewById(R.id.progresscabecera).setVisibility(View.GONE);
    }

    /**
     * Handles the result of the photo picker started with request code 12. The image is read from
     * the crop file, or from the picked item's "_data" path, scaled to 240 by 240, shown at once
     * and uploaded on a worker that reports code 10.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode == 12 && resultCode == RESULT_OK && imageReturnedIntent != null) {
            // Default source is the crop output file, named as in crearArchivoFoto.
            String selectedImagePath = Environment.getExternalStorageDirectory() + "/recetario/foto_perfil_recetario.jpg";
            System.out.println("path " + selectedImagePath);
            Uri selectedImageUri = imageReturnedIntent.getData();
            // When the returned Uri is not the crop file, its "_data" column is queried for a file
            // path; if that column or row is missing, the crop file path stays.
            if (!(selectedImageUri == null || selectedImageUri.getPath().contains("recetario/foto_perfil_recetario.jpg"))) {
                String[] projection = new String[]{"_data"};
                Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0) {
                        selectedImagePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            }
            Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
            Bitmap escalado;
            if (bitmap != null) {
                // The image is forced to 240x240 with filtering off, so a non-square image is
                // stretched.
                escalado = Bitmap.createScaledBitmap(bitmap, 240, 240, false);
            } else {
                escalado = null;
            }
            // A file that cannot be decoded leaves the screen as it was and uploads nothing.
            if (escalado != null) {
                ((ImageView) findViewById(R.id.imagenUsuario)).setImageBitmap(escalado);
                final Bitmap b = escalado;
                this.backgroundTask = new Runnable() {
                    @Override
                    public void run() {
                        PerfilActivity.this.subirImagen(b);
                        PerfilActivity.this.handler.sendEmptyMessage(10);
                    }
                };
                new Thread(null, this.backgroundTask, "MagentoBackground").start();
                mostrarProgreso();
            }
        }
    }

    /**
     * Handles the context menu built in onCreateContextMenu: item 1 deletes a notice, item 2 opens
     * the selected recipe. With no row long-pressed yet, it returns false.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (this.itemSeleccionado == null) {
            return false;
        }
        int itemId = item.getItemId();
        if (itemId != 1) {
            if (itemId != 2) {
                return super.onContextItemSelected(item);
            }
            Intent intent = new Intent();
            intent.setClass(this, Receta.class);
            intent.putExtra("modoonline", true);
            intent.putExtra("idUsuario", "" + this.idUsuarioSesion);
            intent.putExtra("idUsuarioReceta", this.itemSeleccionado.authorId);
            intent.putExtra("idreceta", "" + this.itemSeleccionado.id);
            startActivityForResult(intent, 102);
            return true;
        }
        // The row and position are copied into finals, so a later long press on another row cannot
        // change which notice this worker deletes.
        final RecipeItem notificacion = this.itemSeleccionado;
        final int posicion = this.posicionSeleccionada;
        this.backgroundTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Position is stored before the request so handler case 40 removes the
                    // matching row.
                    PerfilActivity.this.posicionEliminar = posicion;
                    PerfilActivity.this.eliminarNotificacion(notificacion.notificationId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PerfilActivity.this.handler.sendEmptyMessage(40);
            }
        };
        new Thread(null, this.backgroundTask, "MagentoBackground").start();
        mostrarProgreso();
        return true;
    }

    /**
     * Builds the screen, reads the two user ids and the starting list from the intent, enables
     * photo change and notices on one's own profile, then starts the first load. The ids must be
     * read before configurarListas, which uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil_rf);
        this.toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.listaRecetas = (RecyclerView) findViewById(R.id.lista_comun);
        this.listaRecetas.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.listaRecetas.setLayoutManager(this.layoutManager);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(9999);
        registerForContextMenu(this.listaRecetas);
        this.listaRecetas.addOnItemTouchListener(new RecyclerItemClickListener(this, this.listaRecetas, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                PerfilActivity.this.abrirElemento(view, i);
            }

            @Override
            public void onItemLongClick(View view, int pos) {
                // A long press only records the row; the context menu for the list is built from
                // it afterwards.
                PerfilActivity.this.itemSeleccionado = PerfilActivity.this.adapter.getItem(pos);
                PerfilActivity.this.posicionSeleccionada = pos;
            }
        }));
        this.adView = AdsHelper.loadBanner(this, (ViewGroup) findViewById(R.id.lyPubliListaRecetas), "ca-app-pub-0000000000000000/0000000000", true);
        ViewUtils.applyStyle(this, getWindow().getDecorView());
        final ImageView fotoMask = (ImageView) findViewById(R.id.foto_mask);
        // All three extras arrive as strings and are parsed to int; the launching screen must
        // supply them.
        if (!this.recargar) {
            Bundle extras = getIntent().getExtras();
            this.idUsuarioSesion = Integer.parseInt(extras.getString("idUsuario"));
            this.idUsuarioPerfil = Integer.parseInt(extras.getString("idUsuarioBusq"));
            this.tipoLlamada = Integer.parseInt(extras.getString("tipollamada"));
            // 1 recipes, 2 photos, 3 notices, 4 followers, 5 following; any other value opens
            // recipes.
            if (this.tipoLlamada == 1) {
                this.tipoConsulta = "getRecetasUsuarioDesc";
            } else if (this.tipoLlamada == 2) {
                this.tipoConsulta = "getRecetasFotosUsuario";
            } else if (this.tipoLlamada == 3) {
                this.tipoConsulta = "dameNotificaciones";
            } else if (this.tipoLlamada == 4) {
                this.tipoConsulta = "dameSeguidores";
            } else if (this.tipoLlamada == 5) {
                this.tipoConsulta = "dameSiguiendo";
            } else {
                this.tipoConsulta = "getRecetasUsuarioDesc";
            }
        } else {
            this.tipoConsulta = "getRecetasUsuarioDesc";
        }
        LinearLayout botonAvisos = (LinearLayout) findViewById(R.id.botonPerfilAvisos);
        // On one's own profile the picture opens the picker and the notices tab is active; on
        // other profiles the notices tab is hidden.
        if (this.idUsuarioSesion == this.idUsuarioPerfil) {
            fotoMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickPhoto.setType("image/*");
                    // Requests a crop written to the fixed file behind photoUri as JPEG;
                    // onActivityResult reads it back from there.
                    pickPhoto.putExtra("crop", "true");
                    PerfilActivity.this.photoUri = PerfilActivity.this.obtenerUriFoto();
                    pickPhoto.putExtra(MediaStore.EXTRA_OUTPUT, PerfilActivity.this.photoUri);
                    pickPhoto.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    PerfilActivity.this.startActivityForResult(pickPhoto, 12);
                }
            });
            botonAvisos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same guard and reset as the other tabs, for the notices list.
                    if (PerfilActivity.this.cargandoLista) {
                        return;
                    }
                    PerfilActivity.this.idUltimo = 0;
                    PerfilActivity.this.desplazamiento = 0;
                    PerfilActivity.this.adapter.recipes.clear();
                    PerfilActivity.this.adapter.notifyDataSetChanged();
                    PerfilActivity.this.tipoConsulta = "dameNotificaciones";
                    PerfilActivity.this.mostrarProgreso();
                    PerfilActivity.this.cargandoLista = true;
                    new Thread(PerfilActivity.this).start();
                }
            });
        } else {
            botonAvisos.setVisibility(View.INVISIBLE);
        }
        configurarListas();
        // Progress shows and cargandoLista is set before the first load starts, so tabs are
        // ignored until actualizarLista clears it.
        mostrarProgreso();
        this.cargandoLista = true;
        new Thread(this).start();
    }

    /**
     * No menu for the paging row (id -1). On one's own notices list it offers deletion; on the
     * recipes list it offers viewing the recipe; other lists get an empty menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (this.itemSeleccionado != null && this.itemSeleccionado.id != -1) {
            if (this.idUsuarioSesion == 0 || this.idUsuarioSesion != this.idUsuarioPerfil || !this.tipoConsulta.equals("dameNotificaciones")) {
                if (this.tipoConsulta.equals("getRecetasUsuarioDesc")) {
                    menu.add(0, 2, 0, "Ver receta");
                }
            } else {
                menu.add(0, 1, 0, "Eliminar notificación");
            }
        }
    }

    /**
     * Releases the banner ad with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    /**
     * Every non-null item closes the screen; with no menu items added, that is the action bar's up
     * arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The banner is paused before the activity pauses and resumed in onResume.
     */
    @Override
    protected void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    /**
     * Restores the crop target Uri saved in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            this.photoUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Alerts.showToast(this, "PerfilActivity");
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Saves the crop target Uri so onRestoreInstanceState can bring it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.photoUri != null) {
            outState.putString("cameraImageUri", this.photoUri.toString());
        }
    }

    /**
     * Handles a row tap. The "more" row starts the next page; any other row opens a recipe, a
     * photo or a user profile, depending on the list shown and the row kind.
     */
    public void abrirElemento(View view, int i) {
        RecipeItem rl = this.adapter.getItem(i);
        Intent intent;
        if (rl.id == -1) {
            // Ignores taps on "more" while a load is still running.
            if (this.cargandoLista) {
                return;
            }
            // The cursor becomes the id of the row before the "more" row. With ids 50 down to 41
            // in positions 0 to 9 and "more" at 10, idUltimo becomes 41.
            this.idUltimo = this.adapter.getItem(i - 1).id;
            mostrarProgreso();
            // The "more" row shows "Cargando...." and is remembered in itemCargando, so
            // actualizarLista can remove it once the next page arrives.
            rl.title = "Cargando....";
            this.adapter.recipes.set(i, rl);
            this.adapter.notifyDataSetChanged();
            this.itemCargando = this.adapter.getItem(i);
            this.cargandoLista = true;
            new Thread(this).start();
        } else {
            // Recipe rows open the online recipe view; request code 102 is used for every screen
            // opened from here.
            if (this.tipoConsulta.equals("getRecetasUsuarioDesc")) {
                intent = new Intent();
                intent.setClass(this, Receta.class);
                intent.putExtra("modoonline", true);
                intent.putExtra("idUsuario", "" + this.idUsuarioSesion);
                intent.putExtra("idUsuarioReceta", rl.authorId);
                intent.putExtra("idreceta", "" + rl.id);
                startActivityForResult(intent, 102);
            }
            if (this.tipoConsulta.equals("dameNotificaciones") || this.tipoConsulta.equals("dameSeguidores") || this.tipoConsulta.equals("dameSiguiendo")) {
                // Opening an unread notice marks it read and lowers the counter: "3" becomes 2 in
                // red; "1" becomes 0 and shows "Ver" in green.
                if (this.tipoConsulta.equals("dameNotificaciones") && rl.highlight == 1) {
                    rl.highlight = 0;
                    this.adapter.recipes.set(i, rl);
                    this.adapter.notifyDataSetChanged();
                    TextView txtAvisos = (TextView) findViewById(R.id.textcontavisosperfil);
                    int num_avisos;
                    if (this.perfilUsuario.getContAvisos() != null) {
                        try {
                            num_avisos = Integer.parseInt(this.perfilUsuario.getContAvisos());
                        } catch (NumberFormatException nfe) {
                            num_avisos = 0;
                        }
                    } else {
                        num_avisos = 0;
                    }
                    if (num_avisos > 0) {
                        num_avisos--;
                    }
                    txtAvisos.setText(num_avisos + "");
                    if (num_avisos > 0) {
                        txtAvisos.setTextColor(Color.RED);
                    } else {
                        txtAvisos.setTextColor(getResources().getColor(R.color.greenv));
                        txtAvisos.setText("Ver");
                    }
                    this.perfilUsuario.setContAvisos(num_avisos + "");
                }
                // User rows (kind 4) reopen this activity for that user: the screen finishes and
                // restarts with the same intent, now holding the new "idUsuarioBusq". The other
                // extras, "tipollamada" among them, are unchanged, so the new screen opens on the
                // list of the first launch.
                if (rl.kind == 4) {
                    this.idUltimo = 0;
                    this.datosCargados = false;
                    this.desplazamiento = 0;
                    this.inicializado = false;
                    this.recargar = true;
                    this.idUsuarioPerfil = rl.id;
                    finish();
                    getIntent().putExtra("idUsuarioBusq", this.idUsuarioPerfil + "");
                    startActivity(getIntent());
                } else if (rl.kind == 3 || rl.kind == 13) {
                    intent = new Intent();
                    intent.setClass(this, FotoRecetaUsuario.class);
                    intent.putExtra("modoonline", true);
                    intent.putExtra("idUsuario", this.idUsuarioSesion);
                    intent.putExtra("idfoto", rl.id);
                    intent.putExtra("titulo", rl.plainTitle);
                    intent.putExtra("idgrupo", rl.groupId);
                    intent.putExtra("idtipo", rl.typeId);
                    intent.putExtra("nombreUser", rl.author);
                    intent.putExtra("fechaFoto", rl.date);
                    intent.putExtra("haynotas", rl.hasNotes);
                    intent.putExtra("puntuacion", rl.visits);
                    intent.putExtra("idusuario", rl.authorId);
                    intent.putExtra("strPubli", "ADMOB");
                    intent.putExtra("esReceta", false);
                    // Undoes the thumbnail name: "abcth.jpg" becomes "abc.jpg".
                    intent.putExtra("urlfotocom", rl.image.replaceAll("th.jpeg", ".jpeg").replaceAll("th.jpg", ".jpg").replaceAll("th.gif", ".gif").replaceAll("th.png", ".png"));
                    startActivityForResult(intent, 102);
                } else {
                    intent = new Intent();
                    intent.setClass(this, Receta.class);
                    intent.putExtra("idUsuarioReceta", rl.authorId);
                    intent.putExtra("modoonline", true);
                    intent.putExtra("idUsuario", "" + this.idUsuarioSesion);
                    intent.putExtra("idreceta", "" + rl.id);
                    startActivityForResult(intent, 102);
                }
            }
            // Photo list rows open the photo viewer with the row title and the full-size image
            // URL.
            if (this.tipoConsulta.equals("getRecetasFotosUsuario")) {
                intent = new Intent();
                intent.setClass(this, FotoRecetaUsuario.class);
                intent.putExtra("modoonline", true);
                intent.putExtra("idUsuario", this.idUsuarioSesion);
                intent.putExtra("idfoto", rl.id);
                intent.putExtra("titulo", rl.title);
                intent.putExtra("idgrupo", rl.groupId);
                intent.putExtra("idtipo", rl.typeId);
                intent.putExtra("nombreUser", rl.author);
                intent.putExtra("idusuario", rl.authorId);
                intent.putExtra("fechaFoto", rl.date);
                intent.putExtra("haynotas", rl.hasNotes);
                intent.putExtra("puntuacion", rl.visits);
                intent.putExtra("strPubli", "ADMOB");
                intent.putExtra("esReceta", false);
                intent.putExtra("urlfotocom", rl.image.replaceAll("th.jpeg", ".jpeg").replaceAll("th.jpg", ".jpg").replaceAll("th.gif", ".gif").replaceAll("th.png", ".png"));
                startActivityForResult(intent, 102);
            }
        }
    }

    /**
     * Fills the header from perfilUsuario after the first load: counters, notice count, nick as
     * toolbar title and follow label. The picture loads asynchronously unless its URL is "" or
     * "0", in which case the default drawable is shown.
     */
    public void actualizarCabecera() {
        TextView txtRecetas = (TextView) findViewById(R.id.textcontrecetasperfil);
        TextView txtFotos = (TextView) findViewById(R.id.textcontfotosperfil);
        TextView txtSiguiendo = (TextView) findViewById(R.id.textcontsiguiendoperfil);
        TextView txtSeguidores = (TextView) findViewById(R.id.textcontseguidoresperfil);
        TextView txtAvisos = (TextView) findViewById(R.id.textcontavisosperfil);
        TextView txtSeguir = (TextView) findViewById(R.id.txtSeguir);
        txtRecetas.setText(this.perfilUsuario.getContRecetas());
        txtFotos.setText(this.perfilUsuario.getContFotos());
        txtSiguiendo.setText(this.perfilUsuario.getContSiguiendo());
        txtSeguidores.setText(this.perfilUsuario.getContSeguidores());
        // A missing or non-numeric notice count counts as 0, which shows "Ver" in green instead of
        // a number.
        int num_avisos;
        if (this.perfilUsuario.getContAvisos() != null) {
            try {
                num_avisos = Integer.parseInt(this.perfilUsuario.getContAvisos());
            } catch (NumberFormatException nfe) {
                num_avisos = 0;
            }
        } else {
            num_avisos = 0;
        }
        txtAvisos.setText(num_avisos + "");
        if (num_avisos > 0) {
            txtAvisos.setTextColor(Color.RED);
        } else {
            txtAvisos.setTextColor(getResources().getColor(R.color.greenv));
            txtAvisos.setText("Ver");
        }
        this.toolbar.setTitle(this.perfilUsuario.nick);
        if (this.siguiendo == 1) {
            txtSeguir.setText("No Seguir");
        } else {
            txtSeguir.setText("     Seguir    ");
        }
        if (this.perfilUsuario == null || this.perfilUsuario.getUrlImagenPerfil().equals("") || this.perfilUsuario.getUrlImagenPerfil().equals("0")) {
            // On one's own profile with no picture, a hint to tap the picture is shown.
            if (this.idUsuarioSesion == this.idUsuarioPerfil) {
                ((TextView) findViewById(R.id.textpulsa)).setVisibility(View.VISIBLE);
            }
            ((ImageView) findViewById(R.id.imagenUsuario)).setImageResource(R.drawable.img_perfil);
            return;
        }
        new CargarImagenPerfilTask().execute();
    }

    /**
     * Body of each list-loading thread. It loads the profile on the first call only, dispatches on
     * tipoConsulta (both recipe kinds go to cargarRecetas) and always posts actualizarLista, even
     * after a failure, so cargandoLista is cleared.
     */
    @Override
    public void run() {
        // Reset so each loader starts a new batch and actualizarLista never appends an old batch
        // again.
        this.items = null;
        if (!this.datosCargados) {
            try {
                // The flag is set before the call, so a failed profile fetch is not retried on
                // later pages.
                this.datosCargados = true;
                cargarUsuario();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (this.tipoConsulta.equals("dameNotificaciones")) {
            try {
                cargarNotificaciones();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (this.tipoConsulta.equals("dameSeguidores")) {
            try {
                cargarSeguidores();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (this.tipoConsulta.equals("dameSiguiendo")) {
            try {
                cargarSiguiendo();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            cargarRecetas();
        }
        runOnUiThread(this.actualizarLista);
    }

    /**
     * Stores the uploaded picture URL as the session user's profile image, sending the stored
     * token; runs after a successful upload and reports through handler code 20.
     */
    public void actualizarImagenServidor() throws Exception {
        String token = PreferenceManager.getDefaultSharedPreferences(this).getString("tokenUsuario", "TOKENMAL");
        HashMap<String, String> nvps = new HashMap<>();
        nvps.put("ssvname", "actualizaImagenServidor");
        nvps.put("idusuario", Integer.toString(this.idUsuarioSesion));
        nvps.put("urlimagen", this.urlImagenSubida);
        nvps.put("token", token);
        JSONObject json = new ApiClient(this).makeRequest("POST", nvps);
        Log.d("Insert foto", json.toString());
        json.getInt("success");
        if (json.getInt("tokenOK") == 1) {
            this.tokenValido = true;
        } else {
            this.tokenValido = false;
        }
    }

    protected void mostrarProgreso() {
        findViewById(R.id.progresscabecera).setVisibility(View.VISIBLE);
    }

    /**
     * Sends "delSeguidor" when siguiendo is 1 and "setSeguidor" otherwise, for the session user
     * and this profile. Local state changes only in handler case 30, after a valid token reply.
     */
    public void cambiarSeguidor() throws Exception {
        String token = PreferenceManager.getDefaultSharedPreferences(this).getString("tokenUsuario", "TOKENMAL");
        HashMap<String, String> nvps = new HashMap<>();
        if (this.siguiendo == 1) {
            nvps.put("ssvname", "delSeguidor");
        } else {
            nvps.put("ssvname", "setSeguidor");
        }
        nvps.put("idusuario", Integer.toString(this.idUsuarioSesion));
        nvps.put("idusuarioseguir", Integer.toString(this.idUsuarioPerfil));
        nvps.put("token", token);
        JSONObject json = new ApiClient(this).makeRequest("POST", nvps);
        Log.d("Insert seguidor", json.toString());
        json.getInt("success");
        if (json.getInt("tokenOK") == 1) {
            this.tokenValido = true;
        } else {
            this.tokenValido = false;
        }
    }

    /**
     * Returns true without adding items, so the menu has no entries of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        return true;
    }
}
