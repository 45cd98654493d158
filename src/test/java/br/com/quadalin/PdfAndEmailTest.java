package br.com.quadalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import br.com.quadalin.modelsDAO.FormationDAO;
import br.com.quadalin.modelsDAO.InfPersonalDAO;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14-15: preview the PDF, send it by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class PdfAndEmailTest {
    private MainActivity main;

    @Before
    public void openMain() {
        Host.boot();
        main = Host.openMain(RuntimeEnvironment.getApplication());
    }

    private static void fillCv() {
        InfPersonalDAO personal = new InfPersonalDAO();
        personal.name = "Ana Souza";
        personal.nationality = "Brazilian";
        personal.gender = "Female";
        personal.status = "Single";
        personal.age = "30";
        personal.persist();
        FormationDAO formation = new FormationDAO();
        formation.formations = new java.util.ArrayList<>(List.of("Law school"));
        formation.persist();
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void previewWithoutPersonalDataSaysSo() {
        Host.drawer(main, R.id.preview_pdf);
        assertEquals(main.getString(R.string.no_information), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void previewWritesThePdfAndOffersItToAViewer() throws Exception {
        fillCv();
        MainActivity.setEditedButNotPreviewed(true);
        Host.drawer(main, R.id.preview_pdf);
        Intent[] chooser = new Intent[1];
        Host.await(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://br.com.quadalin.fileprovider/pdf/currriculum.pdf", view.getData().toString());
        File pdf = new File(main.getExternalFilesDir(null), "currriculum.pdf");
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "US-ASCII"));
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text, text.contains("Ana Souza"));
        // All text, the header's name and contact lines included, is in the embedded font.
        PdfDictionary fonts = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT);
        for (PdfName font : fonts.getKeys()) {
            assertEquals(PdfName.TYPE0, fonts.getAsDict(font).getAsName(PdfName.SUBTYPE));
        }
        assertTrue(text, text.contains("Law school"));
        assertFalse(main.getSharedPreferences(main.getString(R.string.pref_key), 0).getBoolean("editedNotPreviewed", true));
    }

    @Test
    public void emailIsRefusedUntilPreviewedThenSendsThePdf() throws Exception {
        fillCv();
        MainActivity.setEditedButNotPreviewed(true);
        Host.drawer(main, R.id.send_resume);
        assertEquals(main.getString(R.string.edited_not_previewed), dialogMessage());

        MainActivity.setEditedButNotPreviewed(false);
        Host.drawer(main, R.id.send_resume);
        assertEquals(main.getString(R.string.att_msg), dialogMessage());

        Host.drawer(main, R.id.preview_pdf);
        Intent[] chooser = new Intent[1];
        Host.await(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        Host.drawer(main, R.id.send_resume);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(attached);
        assertEquals(((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getData(), attached);
    }
}
