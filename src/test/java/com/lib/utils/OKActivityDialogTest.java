/*
 * Checks that the dialog activity shows the cp_title extra as its title and the cp_message extra
 * as its text, runs in a floating window, and finishes when OK is clicked.
 */
package com.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lib.libad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OKActivityDialogTest {

    @Test
    public void showsTitleAndMessageAndOkCloses() {
        Intent intent = new Intent().putExtra("cp_title", "Notice").putExtra("cp_message", "Saved.");
        OKActivityDialog dialog = Robolectric.buildActivity(OKActivityDialog.class, intent).setup().get();
        // isFloating is true only when the activity is themed as a dialog rather than a full
        // screen.
        assertTrue(dialog.getWindow().isFloating());
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Saved.", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(dialog.isFinishing());
    }
}
