/*
 * Lets the user set or clear the photo kept in column foto of row id 1 in the Inf_Pessoais table.
 * onCreate shows any stored photo in the thumbnail. The camera and gallery buttons start other
 * apps, and onActivityResult decodes the returned image, shows it and crops it to a centred
 * square. The thumbnail itself holds the pending image: the save menu item compresses whatever
 * bitmap it shows to PNG and inserts or updates the row, while the delete button clears the stored
 * bytes at once. Both paths pass the result to PersonalInformationFragment.saveAndSetPhoto and
 * finish with RESULT_OK.
 */
package br.com.quadalin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.quadalin.fragments.PersonalInformationFragment;
import br.com.quadalin.modelsDAO.InfPersonalDAO;
import br.com.quadalin.singleton.Singleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PicturePickerActivity extends AppCompatActivity {

    private static final String TAG = "PicturePickerActivity";
    /**
     * Loaded in onCreate; its photo bytes, when present, become the initial thumbnail.
     */
    public InfPersonalDAO inf;
    /**
     * Set to true when loadData returns 1; savePhoto then updates row id 1 instead of inserting a
     * new row.
     */
    public boolean alreadyExists = false;
    private ProgressBar pbar;
    /**
     * Request codes that let onActivityResult tell a gallery result from a camera result, so the
     * two must differ.
     */
    private int PICK_IMAGE_REQUEST = 2911;
    private int TAKE_IMAGE_REQUEST = 2912;
    private int chooserType;
    private String filePath;
    /**
     * MediaStore URI created in takePicture for the camera to write into; onActivityResult reads
     * the photo from it, or deletes it when the capture is not confirmed.
     */
    private Uri currentImage;
    private ImageView imageViewThumbnail;

    /**
     * On API 21 and above, makes the status bar transparent and sets the gradient as the window
     * background, so the gradient shows behind the bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
     * needed for the window to draw the bar colour itself. On older versions the window is left
     * unchanged.
     */
    public static void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_horizontal);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarGradiant(this);
        setContentView(R.layout.activity_picture_picker);

        final Toolbar toolbar = findViewById(R.id.toolbar_image);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        imageViewThumbnail = (ImageView) findViewById(R.id.imageViewThumb);
        pbar = (ProgressBar) findViewById(R.id.progressBar);

        // Singleton.c is assigned only while it is still null, so a value already held is kept.
        if (Singleton.c == null) {
            Singleton.c = this;
        }

        inf = new InfPersonalDAO();
        // A return of 1 means a stored record exists; any other value leaves alreadyExists false
        // and the thumbnail as the layout defines it.
        if (inf.loadData() == 1) {
            alreadyExists = true;
            if (inf.photo != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(inf.photo, 0, inf.photo.length);
                imageViewThumbnail.setImageBitmap(bitmap);

            }
        }

        Button buttonTakePicture = (Button) findViewById(R.id.buttonTakePicture);
        Button buttonChooseImage = (Button) findViewById(R.id.buttonChooseImage);
        Button buttonDeleteImage = (Button) findViewById(R.id.buttonDeleteImage);

        buttonTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });

        buttonChooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImage();
            }
        });

        buttonDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePicture();
            }
        });
        pbar.setVisibility(View.GONE);
    }

    // Choose an image from Galley
    private void chooseImage() {
        // ACTION_PICK on the external images collection lets the user pick one gallery image; its
        // content URI comes back in onActivityResult under PICK_IMAGE_REQUEST.
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST);
    }

    /**
     * A MediaStore entry is created first, so the camera writes the full-size picture to that URI.
     * onActivityResult then reads it back through currentImage, and removes the entry again if the
     * camera is cancelled. If no camera app resolves the intent, nothing is started and the entry
     * is removed. Any exception is only printed.
     */
    private void takePicture() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.take_picture));
            // Content resolver will process the contentvalues
            currentImage = getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (intent.resolveActivity(getPackageManager()) != null) {
                // Tell camera where to store the resulting picture
                intent.putExtra(MediaStore.EXTRA_OUTPUT, currentImage);
                // Start camera
                startActivityForResult(intent, TAKE_IMAGE_REQUEST);
            } else {
                getContentResolver().delete(currentImage, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored photo at once, without waiting for the save menu item, by setting foto of
     * row id 1 to NULL. Only that row is touched, so when no such row exists no row changes.
     * Exceptions from saveAndSetPhoto are ignored, so the activity still returns RESULT_OK and
     * finishes.
     */
    private void deletePicture() {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("foto", (byte[]) null);

        SQLiteDatabase db = Singleton.getSqliteHelper().getReadableDatabase();
        db.update("Inf_Pessoais", values, "id = 1", null);

        Toast.makeText(PicturePickerActivity.this, getString(R.string.update_successfully), Toast.LENGTH_SHORT).show();
        try {
            PersonalInformationFragment.saveAndSetPhoto(null);
        } catch (Exception e) {
        }

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();

    }

    /**
     * A confirmed gallery pick reads the image from the returned URI. A confirmed capture reads
     * from currentImage, because with EXTRA_OUTPUT the camera writes to that URI. In both cases
     * the full bitmap is shown and then cropped by adjustImage. adjustImage must come after
     * setImageBitmap, because it reads the bitmap back from the view.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Uri uri = data.getData();

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                if (bitmap != null) {
                    imageViewThumbnail.setImageBitmap(bitmap);
                    adjustImage();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            pbar.setVisibility(View.GONE);
        }

        if (requestCode == TAKE_IMAGE_REQUEST && resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), currentImage);
                if (bitmap != null) {
                    imageViewThumbnail.setImageBitmap(bitmap);
                    adjustImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pbar.setVisibility(View.GONE);
        }

        // A cancelled or failed capture leaves the MediaStore entry made in takePicture unused, so
        // it is deleted; the null check covers an insert that produced no URI.
        if (requestCode == TAKE_IMAGE_REQUEST && resultCode != RESULT_OK && currentImage != null) {
            getContentResolver().delete(currentImage, null, null);
        }
    }

    /**
     * Saves the chooser type and the media path into the state bundle.
     */
    protected void onSaveInstanceState(Bundle outstate) {
        outstate.putInt("chooser_type", chooserType);
        outstate.putString("media_path", filePath);
        super.onSaveInstanceState(outstate);
    }

    /**
     * Restores the chooser type and the media path from the state bundle.
     *
     * @param savedState Bundle
     */
    protected void onRestoreInstanceState(Bundle savedState) {
        // Keys absent from the bundle leave the fields as they are, which is 0 and null on a fresh
        // instance.
        if (savedState != null) {
            if (savedState.containsKey("chooser_type")) {
                chooserType = savedState.getInt("chooser_type");
            }
            if (savedState.containsKey("media_path")) {
                filePath = savedState.getString("media_path");
            }
        }
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The item is added without an id, so onOptionsItemSelected recognises it only by the
        // title "Salvar". The title set here and the string compared there must stay identical,
        // and the label passed to add is replaced by setTitle.
        MenuItem item = menu.add("save");
        item.setIcon(R.drawable.ic_check);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setTitle("Salvar");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                if (item.getTitle().toString().equals("Salvar")) {
                    savePhoto();
                }
                break;
        }
        // Both branches return false, reporting the item as not consumed.
        return false;
    }

    /**
     * Replaces the shown bitmap with its centred square crop. It requires a BitmapDrawable in the
     * view, as set by setImageBitmap just before each call.
     */
    public void adjustImage() {
        BitmapDrawable drawable = (BitmapDrawable) imageViewThumbnail.getDrawable();
        Bitmap src = drawable.getBitmap();
        src = cropToSquare(src);
        imageViewThumbnail.setImageBitmap(src);
    }

    /**
     * Stores whatever bitmap is last displayed, including a photo loaded from the database and
     * left unchanged. PNG is lossless, so the quality value 100 does not change the output. If the
     * view holds no drawable, the activity finishes without setting a result, so the caller
     * receives RESULT_CANCELED.
     */
    public void savePhoto() {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        BitmapDrawable drawable = (BitmapDrawable) imageViewThumbnail.getDrawable();

        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            values.put("foto", byteArray);

            if (Singleton.c == null) {
                Singleton.c = this;
            }

            SQLiteDatabase db = Singleton.getSqliteHelper().getReadableDatabase();

            // alreadyExists chooses between updating row id 1 and inserting a new row with id 1.
            if (alreadyExists) {
                db.update("Inf_Pessoais", values, "id = 1", null);

                Toast.makeText(
                        PicturePickerActivity.this,
                        getString(R.string.update_successfully),
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                db.insert("Inf_Pessoais", null, values);

                Toast.makeText(
                        PicturePickerActivity.this,
                        getString(R.string.successfully),
                        Toast.LENGTH_SHORT
                ).show();
            }

            try {
                PersonalInformationFragment.saveAndSetPhoto(bitmap);
            } catch (Exception e) {
            }

            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else {
            finish();
        }
    }

    // Crops the bitmap to a centered square
    public static Bitmap cropToSquare(Bitmap src) {
        if (src == null) {
            return null;
        }

        if (src.getWidth() >= src.getHeight()) {
            src = Bitmap.createBitmap(
                    src,
                    src.getWidth() / 2 - src.getHeight() / 2,
                    0,
                    src.getHeight(),
                    src.getHeight()
            );
        } else {
            src = Bitmap.createBitmap(
                    src,
                    0,
                    src.getHeight() / 2 - src.getWidth() / 2,
                    src.getWidth(),
                    src.getWidth()
            );
        }
        return src;
    }

}
