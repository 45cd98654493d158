package br.com.quadalin.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import br.com.quadalin.R;

import java.util.Locale;

/**
 * Classe utilitária para mostrar os slides de imagens do aplicativo.
 */
public class PageFragment extends Fragment {
	/**
	 * Atributo de posição (public). Ele diz o número do slide para
	 * 	identificação.
	 */
	public int posSlide;
	
	
	/**
	 * Método sobrescrito. Cria a view interna do fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cria um objeto ViewGroup recebendo as alterações do inflate do resgate do
		//	layout slide_page_images.xml
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.slide_page_images,
				container, false);
		boolean brazilian = false;
		Locale currentDisplayLanguageLocale;
		currentDisplayLanguageLocale = Locale.getDefault();
		String idioma = currentDisplayLanguageLocale.getDisplayLanguage();
		// brazilian is true only when the default locale's display language name equals
		// "português", ignoring case.
		if(idioma.equalsIgnoreCase("português")) {
			brazilian = true;
		}
		// Verifica as posição recebida pelo atributo.
		switch (this.posSlide) {
		// posSlide must be set before the view is created. Values 0 to 2 show one image each, 3
		// shows the closing layout, and any other value leaves the image layout without an image.
		case 0:
			ImageView imageView = (ImageView) v.findViewById(R.id.imageView1);
			try {
				if(brazilian) { imageView.setImageResource(R.drawable.screen_1); }
				else { imageView.setImageResource(R.drawable.screen_1); }
			} catch(OutOfMemoryError OMError) {
				// If decoding at full size runs out of memory, the same drawable is decoded again
				// at reduced resolution.
				if(brazilian) { imageView.setImageBitmap(optimizeImage(R.drawable.screen_1)); }
				else { imageView.setImageBitmap(optimizeImage(R.drawable.screen_1)); }
			}
			break;
		case 1:
			imageView = (ImageView) v.findViewById(R.id.imageView1);
			try {
				if(brazilian) { imageView.setImageResource(R.drawable.screen_2); }
				else { imageView.setImageResource(R.drawable.screen_2); }
			} catch(OutOfMemoryError OMError) {
				if(brazilian) { imageView.setImageBitmap(optimizeImage(R.drawable.screen_2)); }
				else { imageView.setImageBitmap(optimizeImage(R.drawable.screen_2)); }
			}			
			break;
		case 2:
			imageView = (ImageView) v.findViewById(R.id.imageView1);
			try {
				if(brazilian) { imageView.setImageResource(R.drawable.screen_3); }
				else { imageView.setImageResource(R.drawable.screen_3); }
			} catch(OutOfMemoryError OMError) {
				if(brazilian) { imageView.setImageBitmap(optimizeImage(R.drawable.screen_3)); }
				else { imageView.setImageBitmap(optimizeImage(R.drawable.screen_3)); }
			}						
			break;
		case 3:
			// Replaces the inflated image layout entirely, so imageView1 is never touched for this
			// slide.
			v = (ViewGroup) inflater.inflate(R.layout.slide_page_end,
					container, false);
			break;
		}
		// Envia a view para ser exibida e finaliza o método.
		return v;
	}

	
	/**
	 * Decodifica a imagem com resolução reduzida pela metade para economizar memória.
	 */
	public Bitmap optimizeImage(int resource) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// false means the pixels are actually decoded and not just the image bounds.
		options.inJustDecodeBounds = false;
		// A sample size of 2 halves each dimension. For example, 1080x1920 becomes 540x960, about
		// a quarter of the memory.
		options.inSampleSize = 2;
		return BitmapFactory.decodeResource(getResources(), resource, options);
	}
}
