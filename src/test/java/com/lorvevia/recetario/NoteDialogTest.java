/*
 * Checks NoteDialog's OK button under Robolectric. With the input empty, the click leaves the
 * dialog showing, passes nothing to the callback and shows a toast. Once text is typed, the same
 * click hands that text to the callback and closes the dialog.
 */
package com.lorvevia.recetario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteDialogTest {

    @Test
    public void emptyNoteKeepsTheDialogOpenAndAGivenOneReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the note, since a lambda can only capture
        // effectively final locals; it stays null until the callback runs.
        final String[] entered = new String[1];
        NoteDialog dialog = new NoteDialog(activity, "", note -> entered[0] = note);
        dialog.show();

        dialog.findViewById(R.id.btn_ok_Notas).performClick();
        // Idling the main looper runs anything the click posted, such as the toast or the
        // dismissal, before the asserts read the dialog state.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertNull(entered[0]);
        // The toast uses a custom view, so its text is read from the R.id.text view inside it
        // rather than from the toast itself.
        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("Introduce una nota", toastText.getText().toString());

        ((EditText) dialog.findViewById(R.id.inputNOTAS)).setText("Muy rica");
        dialog.findViewById(R.id.btn_ok_Notas).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Muy rica", entered[0]);
        assertFalse(dialog.isShowing());
    }
}
