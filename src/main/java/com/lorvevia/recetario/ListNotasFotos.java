/*
 * Shows the notes attached to one photo in a list, and lets a logged-in user add or delete notes
 * through SOAP calls to a server address read from preferences. Each network call runs on a new
 * background thread while a progress view is shown. When the call finishes, control returns to the
 * UI thread either through handler messages (10 after the first load, 40 after a save, 50 after a
 * delete) or by posting updateListTask. Results cross between threads in fields such as notas,
 * saveOk, nuevaNota, deleteResult and loadError, which the worker writes before it sends its
 * message. NotasAdapter draws each RowNota, and a row whose idNota is -1 is a paging row that
 * loads further notes when tapped.
 */
package com.lorvevia.recetario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.lorvevia.recetario.beans.RowNota;
import com.lorvevia.utils.AdsHelper;
import com.lorvevia.utils.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class ListNotasFotos extends AppCompatActivity {

    androidx.appcompat.widget.Toolbar toolbar;
    ListView listView;
    NoteDialog notaDialog;
    boolean saveOk;

    /**
     * Kept in each row's tag so a recycled row finds its three text views once; each getter looks
     * its view up on first use and returns the cached one after that.
     */
    class NotaViewHolder {
        View root;

        TextView usuarioView = null;
        TextView fechaView = null;
        TextView notasView = null;

        NotaViewHolder(View root) {
            this.root = root;
        }

        TextView getUsuarioView() {
            if (usuarioView == null) {
                usuarioView = root.findViewById(R.id.usuario_nota);
            }
            return usuarioView;
        }

        TextView getFechaView() {
            if (fechaView == null) {
                fechaView = root.findViewById(R.id.fecha_nota);
            }
            return fechaView;
        }

        TextView getNotasView() {
            if (notasView == null) {
                notasView = root.findViewById(R.id.notas_nota);
            }
            return notasView;
        }
    }

    /**
     * Runs the save on a background thread once the dialog returns the text; saveNota sets saveOk
     * and nuevaNota before message 40 is sent, so the handler reads finished values.
     */
    private class NotaSaveListener implements
            NoteDialog.NoteListener {
        @Override
        public void onNoteEntered(final String note) {

            // The shared backgroundTask field only holds the latest task; each thread receives its
            // own runnable when it is started.
            backgroundTask = new Runnable() {

                @Override
                public void run() {
                    saveNota(note);
                    handler.sendEmptyMessage(40);
                }
            };
            // The progress view shown here is hidden again by the handler when message 40 arrives.
            new Thread(null, backgroundTask, "MagentoBackground").start();
            showProgress();
        }
    }

    /**
     * Notes read by the latest load. loadNotas replaces this field with a new list, so after the
     * first load it is no longer the list the adapter was built on; updateListTask copies its
     * contents into the adapter.
     */
    ArrayList<RowNota> notas;
    /**
     * Photo id taken from the intent extras and sent with both the load and the save requests.
     */
    int idFoto;
    /**
     * Built by saveNota from the server's answer and the local text, and added to the rows on
     * message 40 only when saveOk is true.
     */
    RowNota nuevaNota;
    NotasAdapter adapter = null;
    /**
     * 1 when the server accepted the delete, 0 when it refused it and -1 when all attempts failed.
     */
    short deleteResult;
    /**
     * 0 means no user is logged in; the add and delete paths check it and show a login hint
     * instead of calling the server.
     */
    int userId = 0;
    /**
     * Recorded before the delete thread starts; message 50 carries the long-pressed note itself and
     * removes that.
     */
    int selectedPosition;
    /**
     * Running count of notes parsed across loads, lowered again by the notes of a failed attempt;
     * message 10 uses 0 here to tell the user the photo has no notes yet.
     */
    int notaCount = 0;
    AdView adView;
    /**
     * Endpoint for all three calls, read once in onCreate from the dir_soap preference, which has
     * a built-in default.
     */
    private String soapUrl;
    /**
     * The error of the last load when none of its attempts answered, else null.
     */
    String loadError;
    /**
     * True while the paging row's load runs, so a second tap does not start another one.
     */
    volatile boolean paginando;

    Bundle savedState;

    /**
     * Reads through the list view's adapter, which here is the NotasAdapter, so positions are the
     * adapter's positions.
     */
    private RowNota getNotaAt(int position) {
        return (RowNota) listView.getAdapter().getItem(position);
    }

    private Runnable loadTask;
    private Runnable backgroundTask;
    /**
     * Created on the UI thread in the field initializer, so messages sent from the worker threads
     * are handled there. Every message hides the progress view first, whatever its what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgress();

            // saveOk and nuevaNota were written by saveNota before this message was sent; a
            // refused or failed save leaves the rows unchanged.
            if (msg.what == 40) {
                if (saveOk) {
                    adapter.notas.add(nuevaNota);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(ListNotasFotos.this, "Error de validación, inténtalo más tarde.");
                }
            } else if (msg.what == 50) {
                if (deleteResult == -1) {
                    showToast(ListNotasFotos.this, "Error de conexión, inténtalo más tarde.");
                } else if (deleteResult == 0) {
                    showToast(ListNotasFotos.this, "La nota no es tuya, no la puedes eliminar.");
                } else {
                    // adapter.notas is the same list the ArrayAdapter was built on, so removing
                    // from it and then notifying updates the rows. The note comes with the message,
                    // so two deletes under way each remove their own row.
                    adapter.notas.remove(msg.obj);
                    adapter.notifyDataSetChanged();
                }
            }
            // Message 10 comes only from the first load in onCreate, so the empty-list hint never
            // follows a paging load. A load that ended in an error shows the connection toast from
            // updateListTask instead of this hint.
            if (msg.what == 10) {
                if (notaCount == 0 && loadError == null) {
                    showToast(ListNotasFotos.this, "No hay ninguna nota, ¡se el primero en añadirla!");
                }
            }
        }
    };

    /**
     * Posted with runOnUiThread because the adapter may only be changed on the UI thread. It
     * rebuilds the rows from the latest notas, or shows the error of a load that got no answer.
     */
    private Runnable updateListTask = new Runnable() {
        @Override
        public void run() {
            if (loadError != null) {
                // Nothing was read: the rows shown stay and the error is shown.
                showToast(ListNotasFotos.this, "Error de conexión, inténtalo más tarde.");
                hideProgress();
                return;
            }
            // Clearing the adapter empties the list it was built on, and the new notes are then
            // added one by one, so the rows show just the notes of the latest load.
            adapter.clear();

            if (notas != null && notas.size() > 0) {
                adapter.notifyDataSetChanged();
                for (int i = 0; i < notas.size(); i++) {
                    adapter.add(notas.get(i));
                }
            }

            hideProgress();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Builds a long toast centered vertically from the toastvw layout, applies the app's style to
     * it, and puts the message into its text view.
     */
    private void showToast(Context context, String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toastvw,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        ViewUtils.applyStyle(this, layout);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Procesamiento del eventual click
        switch (item.getItemId()) {
            // Item id 0 opens the note dialog for a logged-in user, the same way the menu_add
            // option does.
            case 0:
                if (userId == 0) {
                    showToast(ListNotasFotos.this,
                            "Para escribir notas en la imagen debes conectarte primero. Haz Login en la pantalla principal.");
                } else {
                    notaDialog = new NoteDialog(this, "", new NotaSaveListener());
                    notaDialog.show();
                }
                return true;
            // Shows a standard long toast with the contact text and puts the app icon before it by
            // adding an ImageView at index 0 of the toast's own layout.
            case 1:
                Toast toast = Toast.makeText(this,
                        "Recetario: contacto@app.example",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.icon);
                toastLayout.addView(imageView, 0);
                toast.show();
                return true;
            case 2:
                if (userId == 0) {
                    showToast(ListNotasFotos.this,
                            "Para eliminar notas de la imagen debes conectarte primero. Haz Login en la pantalla principal.");
                } else {
                    // The note's id is sent as the id to delete.
                    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    // The note is read here on the UI thread and captured by the runnable, so the
                    // worker deletes the note that was long-pressed even if the rows change
                    // meanwhile.
                    final RowNota nota = (RowNota) listView.getAdapter().getItem(menuInfo.position);

                    selectedPosition = menuInfo.position;
                    backgroundTask = new Runnable() {

                        @Override
                        public void run() {
                            // deleteResult is written before the message is sent, so the handler
                            // reads this call's result when it handles message 50.
                            deleteResult = deleteComentario(nota.getIdNota());
                            handler.obtainMessage(50, nota).sendToTarget();
                        }
                    };
                    new Thread(null, backgroundTask, "MagentoBackground").start();
                    showProgress();
                }
                return true;
        }
        return super.onContextItemSelected(item);

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.listanotasfotos);

        ViewUtils.applyStyle(this, getWindow().getDecorView());

        toolbar = findViewById(R.id.app_bar);
        listView = findViewById(R.id.lista_notas);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        soapUrl = pref.getString("dir_soap", "https://app.example/token-secure-ws-fcm.php");

        toolbar.setNavigationIcon(R.drawable.icon_peq);
        setSupportActionBar(toolbar);
        registerForContextMenu(listView);

        savedState = bundle;

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with idUsuario, idfoto and titulo; a missing int reads as
        // 0, which for idUsuario means not logged in.
        userId = extras.getInt("idUsuario");
        idFoto = extras.getInt("idfoto");

        String titulo = extras.getString("titulo");

        toolbar.setTitle(titulo);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Capitalizes only the first letter, e.g. "PAELLA Valenciana" becomes "Paella valenciana".
        // The title needs at least one character, because substring(0, 1) throws on an empty
        // string.
        titulo = titulo.substring(0, 1).toUpperCase()
                + titulo.substring(1, titulo.length()).toLowerCase();
        toolbar.setTitle(titulo);

        // The adapter starts on an empty list; rows appear when updateListTask runs after the
        // first load.
        notas = new ArrayList<>();
        adapter = new NotasAdapter(this, notas);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onNotaItemClick(view, position);
            }
        });

        // The first load passes 0 as the last id, where a paging load passes the idNota of the row
        // before the paging row; message 10 follows once loadNotas returns.
        loadTask = new Runnable() {
            @Override
            public void run() {
                // Main task is done in background thread
                loadNotas(0);
                handler.sendEmptyMessage(10);
            }
        };

        adView = AdsHelper.loadBanner(ListNotasFotos.this,
                (ViewGroup) findViewById(R.id.lyPubliListaRecetas),
                "ca-app-pub-0000000000000000/0000000000", true);

        // The load starts only after the adapter and the click listener are set, so updateListTask
        // finds an adapter when it runs.
        new Thread(null, loadTask, "MagentoBackground").start();
        showProgress();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Long-pressing a row offers only delete, item id 2, which onContextItemSelected handles.
        menu.add(0, 2, 0, "Eliminar nota");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_notas, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // menu_add opens the note dialog when a user is logged in. Any other item finishes the
        // activity, through one branch or the other, and the super call still runs afterwards.
        if (item != null && item.getTitle() != null) if (id == R.id.menu_add) {
            if (userId == 0) {
                showToast(ListNotasFotos.this,
                        "Para escribir notas debes conectarte primero. Haz Login en la pantalla principal.");
            } else {
                notaDialog = new NoteDialog(this, "", new NotaSaveListener());
                notaDialog.show();
            }
        } else {
            finish();
        }
        else if (item != null) // Flecha volver atrás
        {
            finish();
        }
        // handle item selection
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Alerts.showToast(ListNotasFotos.this, "ListaNotasUsuarios");
    }

    /**
     * Both progress helpers look up the same progresscabecera view each time; they are called on
     * the UI thread, either directly or from the handler.
     */
    protected void hideProgress() {
        findViewById(R.id.progresscabecera).setVisibility(View.GONE);
    }

    /**
     * Runs on a worker thread. It asks getNotasFotos for the photo's notes after lastId, makes up
     * to five attempts, and keeps the notes of the first attempt that parses fully. It then posts
     * updateListTask, except when the answer holds no list: then it returns at once and the rows
     * stay as they were.
     */
    public void loadNotas(int lastId) {

        // Create request
        org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject("urn:getNotasFotos",
                "getNotasFotos");

        request.addProperty("idFoto", idFoto);
        request.addProperty("id_ultimo", lastId);
        // Each call starts a new list, which the UI thread later copies into the adapter.
        notas = new ArrayList<>();

        org.ksoap2.SoapEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        org.ksoap2.transport.Transport httpTransport = new org.ksoap2.transport.HttpTransportSE(soapUrl);
        // Make the soap call.
        int intentos = 5;
        for (int i = 0; i < intentos; i++) {
            try {
                // Reset at the start of each attempt, so only the last failure's text remains when
                // all five attempts fail.
                loadError = null;
                httpTransport.call("getNotasFotos", envelope);
                Vector res = (Vector) ((org.ksoap2.serialization.SoapObject) envelope.bodyIn).getProperty(0);

                if (res == null)
                    return;

                // Each element must carry idUsuario, idreceta, csNota, idNota, csUsuario and
                // csFecha; a missing property or a non-numeric id ends in an exception and the
                // next attempt.
                for (int j = 0; j < res.size(); j++) {
                    org.ksoap2.serialization.SoapObject r = (org.ksoap2.serialization.SoapObject) res.get(j);
                    RowNota nota = new RowNota();
                    nota.setIdUsuario(Integer.parseInt(r.getProperty("idUsuario").toString()));
                    nota.setIdreceta(Integer.parseInt(r.getProperty("idreceta").toString()));
                    nota.setCsNota((r.getProperty("csNota").toString()));
                    nota.setIdNota(Integer.parseInt(r.getProperty("idNota").toString()));
                    nota.setCsUsuario((r.getProperty("csUsuario").toString()));
                    nota.setCsFecha(r.getProperty("csFecha").toString());
                    // Counted as each note is added, so the catch can take back exactly
                    // notas.size() notes from an attempt that fails part-way; e.g. three notes
                    // parsed and then a bad fourth lowers notaCount by 3.
                    notaCount++;
                    notas.add(nota);
                }
                break;
            } catch (Exception e) {
                // A failed call or parse starts another attempt. Notes added before the failure
                // are dropped, as the retry reads them again.
                notaCount -= notas.size();
                notas.clear();
                loadError = e.getClass().getName() + ": " + e.getMessage() + ";";
            } // try - catch
        }

        runOnUiThread(updateListTask);
    }

    /**
     * Sends the user id and stored token so the server can check who owns the note. Returns 1 only
     * when tokenOK is 1, 0 for another answer and -1 when no attempt got one.
     */
    public short deleteComentario(long idComentario) {

        // Create request
        org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject("urn:delComentarioFoto",
                "delComentarioFoto");

        request.addProperty("idComentario", idComentario);
        request.addProperty("idUsuario", userId);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The token saved at login goes with the request; when none is stored, the default string
        // is sent instead.
        String token = pref.getString("tokenUsuario", "TOKENMAL");
        request.addProperty("token", token);

        org.ksoap2.SoapEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        org.ksoap2.transport.Transport httpTransport = new org.ksoap2.transport.HttpTransportSE(soapUrl);
        // Make the soap call.
        int intentos = 5;
        // Stays -1 until some attempt parses an answer, and the first parsed answer ends the loop;
        // e.g. two failed calls followed by tokenOK 1 return 1 on the third attempt.
        short res = -1;
        for (int i = 0; i < intentos; i++) {
            try {
                httpTransport.call("urn:delComentarioFoto#int", envelope);
                org.ksoap2.serialization.SoapObject r = (org.ksoap2.serialization.SoapObject) ((org.ksoap2.serialization.SoapObject) envelope.bodyIn).getProperty(0);
                int numeroToken = Integer.parseInt(r.getProperty("tokenOK").toString());
                if (numeroToken == 1)
                    res = 1;
                else
                    res = 0;

                break;
            } catch (Exception e) {
                // retry
            } // try - catch
        }

        return res;
    }

    public void onNotaItemClick(View view, int position) {
        // A row with idNota -1 is the paging row. Its previous row's idNota is the last id to load
        // after, so position must be at least 1. A tap while that page loads is ignored.
        if (getNotaAt(position).getIdNota() == -1 && !paginando) {
            final int idUltimo = getNotaAt(position - 1).getIdNota();
            paginando = true;
            // The page loads on its own thread without the progress view. paginando is cleared
            // once loadNotas returns, when updateListTask has been posted but may not have run
            // yet.
            new Thread(null, new Runnable() {
                @Override
                public void run() {
                    loadNotas(idUltimo);
                    paginando = false;
                }
            }, "MagentoBackground").start();
        }
    }

    /**
     * Sends the text, photo id, user id and stored token to setNotasFoto, making up to five
     * attempts. The first answer that parses sets saveOk from tokenOK and builds nuevaNota with
     * the server's idElemento, the user name "Yo" and the current time. If every attempt fails,
     * saveOk is false and nuevaNota keeps its previous value.
     */
    public void saveNota(String nota) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String token = pref.getString("tokenUsuario", "TOKENMAL");

        // Create request
        org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject("urn:setNotasFoto",
                "setNotasFoto");

        request.addProperty("idfoto", idFoto);
        request.addProperty("notas", nota);
        request.addProperty("usuario", userId);
        request.addProperty("token", token);

        org.ksoap2.SoapEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        org.ksoap2.transport.Transport httpTransport = new org.ksoap2.transport.HttpTransportSE(soapUrl);
        // Make the soap call.
        int intentos = 5;
        for (int i = 0; i < intentos; i++) {
            try {
                httpTransport.call("setNotasFoto", envelope);
                org.ksoap2.serialization.SoapObject res1 = (org.ksoap2.serialization.SoapObject) envelope.bodyIn;
                org.ksoap2.serialization.SoapObject res2 = (org.ksoap2.serialization.SoapObject) res1.getProperty(0);
                int numeroToken = Integer.parseInt(res2.getProperty("tokenOK").toString());
                int idNota = Integer.parseInt(res2.getProperty("idElemento").toString());

                if (numeroToken == 1)
                    saveOk = true;
                else
                    saveOk = false;

                nuevaNota = new RowNota();
                nuevaNota.setIdUsuario(userId);
                nuevaNota.setIdreceta(0);
                nuevaNota.setCsNota(nota);
                nuevaNota.setIdNota(idNota);
                nuevaNota.setCsUsuario("Yo");

                // The date is formatted in the device's default time zone as day/month/year
                // hour:minute:second on a 24-hour clock.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Date date = new Date();
                nuevaNota.setCsFecha(dateFormat.format(date));
                break;
            } catch (Exception e) {
                saveOk = false;
            } // try - catch
        }
    }

    protected void showProgress() {
        findViewById(R.id.progresscabecera).setVisibility(View.VISIBLE);
    }

    /**
     * Raw ArrayAdapter over the list passed in. It keeps that same list in its notas field, so the
     * handler can add or remove RowNota objects there and then notify the adapter.
     */
    class NotasAdapter extends ArrayAdapter {
        Activity activity;
        ArrayList notas;

        NotasAdapter(Activity activity, ArrayList notas) {
            super(activity, R.layout.titnotas, notas);
            this.notas = notas;
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            TextView usuario;
            TextView fecha;
            TextView notas;
            NotaViewHolder holder = null;

            // A new row gets a holder stored in its tag, and a recycled row reuses the holder from
            // its tag, so the views are looked up once per row.
            if (row == null) {
                row = View.inflate(getContext(), R.layout.titnotas, null);
                holder = new NotaViewHolder(row);
                row.setTag(holder);
                usuario = holder.getUsuarioView();
                fecha = holder.getFechaView();
                notas = holder.getNotasView();
            } else {
                holder = (NotaViewHolder) row.getTag();
                usuario = holder.getUsuarioView();
                fecha = holder.getFechaView();
                notas = holder.getNotasView();
            }
            // Style is applied on every bind, to new and recycled rows alike.
            ViewUtils.applyStyle(getContext(), row);

            // Fetched through the list view rather than this adapter's getItem; this gives the
            // same note as long as this adapter is the list's adapter.
            RowNota nota = getNotaAt(position);

            // The paging row shows only its text. Visibility is set both ways because a recycled
            // row may have been the paging row before.
            if (nota.idNota == -1) {
                usuario.setVisibility(View.GONE);
                fecha.setVisibility(View.GONE);
            } else {
                usuario.setVisibility(View.VISIBLE);
                fecha.setVisibility(View.VISIBLE);
            }

            // Each text view's tag holds the row position, rewritten on every bind as recycled
            // rows move between positions.
            usuario.setTag(new Integer(position));
            fecha.setTag(new Integer(position));
            notas.setTag(new Integer(position));

            notas.setText(nota.getCsNota());
            usuario.setText(nota.getCsUsuario());
            // Three leading spaces pad the date text.
            fecha.setText("   " + nota.getCsFecha());

            return (row);
        }
    }


}
