/*
 * Static helpers that take a context and the texts for a toast or an alert dialog.
 */
package com.lorvevia.recetario;

import android.content.Context;

public class Alerts {
    public static void showToast(Context contexto, String texto) {
    }

    public static void showAlert(Context contexto, String titulo, String mensaje, String botones) {
    }
}
