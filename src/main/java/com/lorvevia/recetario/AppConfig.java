package com.lorvevia.recetario;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.Transport;

/* Initial app setup, downloads configuration parameters from server */
final class AppConfig {
    public static RecipeDbHelper dbHelper;
    private static Map<String, String> settings;

    /**
     * Returns the cached map when it is non-empty, otherwise the built-in defaults. After a
     * successful fetch this returns only the server's values, with no defaults merged in.
     */
    public static synchronized Map<String, String> getSettings() {
        if (settings != null && settings.size() > 0) {
            return settings;
        }

        settings = new HashMap<>();
        settings.put("PUBLICIDAD", "ADMOB");
        settings.put("VER_PUBLICIDAD", "SI");
        settings.put("INTERSTITIALMOB", "NO");
        settings.put("TIEMPO_INTER", "5");
        settings.put("NUMINTERRECETAS", "5");
        settings.put("INTERSTITIALADM", "SI");
        settings.put("INTERSTITIALSMA", "NO");

        return settings;
    }

    public static void initDbHelper(Context context) {
        dbHelper = new RecipeDbHelper(context);
    }

    public static void fetchParameters(final Context context) {
        // Runs on a background thread while callers of getSettings read the same static field.
        new AsyncTask<Void, Void, Void>() {
    		@Override
    		protected Void doInBackground(Void... url) {

                loadParameters();
                return null;
            }

            private void loadParameters() {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The dir_soap preference overrides the service address, and the literal is used
                // only as the fallback.
                String soapUrl = preferences.getString("dir_soap", "https://www.service.example/token-secure-ws-fcm.php");

                // The server's values are read into a map of their own, which replaces the
                // shared one (under getSettings' lock) only once a whole list has been read. If
                // every attempt fails or no list comes back, the shared map stays as it was, and
                // getSettings gives the defaults while it is empty.
                Map<String, String> fetched = new HashMap<>();

                SoapObject request = new SoapObject("urn:getParametros",
                        "getParametros");
                request.addProperty("parametro", "");

                // Create envelope
                SoapEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);

                // Create HTTP call object
                Transport androidHttpTransport = new HttpTransportSE(
                        soapUrl);
                // Up to five attempts are made. Any exception counts as one failure, and the next
                // attempt starts immediately with no delay.
                int cont = 0;
                // envio y recepcion
                while (cont < 5) {
                    try {

                        // this is the actual part that will call the webservice
                        androidHttpTransport.call(
                                "mSOADir" + "/" + "getParametros", envelope);
                        Vector<SoapObject> parametros = (Vector<SoapObject>) ((SoapObject) envelope.bodyIn)
                                .getProperty(0);
                        if (parametros == null)
                            return;
                        for (int i = 0; i < parametros.size(); ++i) {
                            SoapObject rec=parametros.get(i);
                            // Each entry gives a key from tipoparametro and a value from
                            // valorparametro. A later duplicate key overwrites the earlier one.
                            String par = rec.getProperty("tipoparametro").toString();
                            String val= rec.getProperty("valorparametro").toString();
                            fetched.put(par, val);
                        }
                        synchronized (AppConfig.class) {
                            settings = fetched;
                        }

                        // Stops after the first response that parses.
                        break;

                    } catch (Exception e) {
                        cont++;
                    }
                }
            }

        }.execute();
    }
}
