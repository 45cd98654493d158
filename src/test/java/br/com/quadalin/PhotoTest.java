package br.com.quadalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import br.com.quadalin.modelsDAO.InfPersonalDAO;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Job 13: the photo, picked from the gallery, stored, shown and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private MainActivity main;

    @Before
    public void openPersonalEditor() {
        Host.boot();
        main = Host.openMain(RuntimeEnvironment.getApplication());
        Host.drawer(main, R.id.insert);
    }

    /** Taps the personal screen's photo button; the picker is started for result 100. */
    private PicturePickerActivity openPicker() {
        main.findViewById(R.id.select_photo_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        return (PicturePickerActivity) Host.start(started.intent);
    }

    /** The picker finished with RESULT_OK: Android hands that to the main screen. */
    private void returnToMain(PicturePickerActivity picker) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(new Intent(main, PicturePickerActivity.class), Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aPickedImageIsCroppedStoredAndShownThenDeleted() {
        PicturePickerActivity picker = openPicker();
        picker.findViewById(R.id.buttonChooseImage).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The gallery answers with a 400x300 image.
        Uri image = Uri.parse("content://media/external/images/media/7");
        ShadowBitmapFactory.provideWidthAndHeightHints(image, 400, 300);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Bitmap shown = ((BitmapDrawable) ((ImageView) picker.findViewById(R.id.imageViewThumb)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(300, shown.getHeight());

        Host.tap(picker, R.id.toolbar_image, "Salvar");
        returnToMain(picker);
        InfPersonalDAO stored = new InfPersonalDAO();
        stored.loadData();
        Bitmap photo = BitmapFactory.decodeByteArray(stored.photo, 0, stored.photo.length);
        assertEquals(300, photo.getWidth());
        assertEquals(300, photo.getHeight());
        Bitmap header = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.image_header)).getDrawable()).getBitmap();
        assertEquals(300, header.getWidth());

        picker = openPicker();
        picker.findViewById(R.id.buttonDeleteImage).performClick();
        returnToMain(picker);
        stored.loadData();
        assertNull(stored.photo);
        assertEquals(R.drawable.ic_user,
                shadowOf(((ImageView) main.findViewById(R.id.image_header)).getDrawable()).getCreatedFromResId());
    }
}
