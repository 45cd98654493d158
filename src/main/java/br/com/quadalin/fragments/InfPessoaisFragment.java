/*
 * Lets the user enter and edit one personal-information record, kept as row id 1 of the
 * Inf_Pessoais table. onCreateView binds the form and sets up phone formatting and marital-status
 * labels that follow the checked sex. When the display language matches the fixed string below, it
 * also adds a postal-code lookup that runs when the code field loses focus; verifyData then fills
 * the form through InfPessoaisDAO. The photo lives in the static bytePhoto and mPicture, set by
 * saveAndSetPhoto, so it is shared across instances. The Salvar menu item runs saveFields, which
 * validates into content through checkFields and then inserts or updates the row, while fillAddres
 * fetches address parts off the UI thread and writes them back into the form.
 */
package br.com.quadalin.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.quadalin.MainActivity;
import br.com.quadalin.PicturePickerActivity;
import br.com.quadalin.R;
import br.com.quadalin.modelsDAO.InfPessoaisDAO;
import br.com.quadalin.singleton.Singleton;
import br.com.quadalin.util.Mask;

import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class InfPessoaisFragment extends Fragment {
	/**
	 * Static so the static saveAndSetPhoto can reach it; it points at the image view of the most
	 * recently created instance.
	 */
	public static ImageView mPicture;
	public View root;
	/**
	 * PNG bytes of the current photo, or null when there is none; checkFields writes the foto
	 * column only when this is non-null, so an update with no photo leaves the stored column
	 * unchanged.
	 */
	public static byte[] bytePhoto = null;
	public ProgressDialog mDialog;
	public SQLiteDatabase dataBase;
	/**
	 * Chooses insert versus update in saveFields; code in this class only ever sets it to true.
	 */
	public boolean alreadyExists;
	/**
	 * Rebuilt from scratch by every checkFields call and written by saveFields only when that
	 * check passes, so a partial set from a failed check is never stored.
	 */
	public ContentValues content;
	public EditText editNome, editNacionalidade, editIdade, editCep, editNumero, editComplemento, editEstado;
	public EditText editCidade, editBairro, editRua, editTelefone, editTeleAlternativo, editEmail;
	public RadioButton rdMasc, rdFem, rdCasa, rdSolt, rdWidow, rdDivorced;
	public RelativeLayout mSelectPic;
	/**
	 * Last postal code sent to the lookup, so leaving the field without changing it does not query
	 * again; verifyData seeds it with the stored code.
	 */
	public String oldCep = "";
	/**
	 * Two-letter state code to full name, used to expand the uf value the lookup returns.
	 */
	public Map <String, String> estados = new HashMap<String, String>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.pessoais_fragment, container, false);
		setHasOptionsMenu(true);
		getActivity().setTitle(getString(R.string.insert_data));
		// Handle kept for the fragment's life, used by saveFields for insert and update and closed
		// in onDestroy.
		dataBase = Singleton.getSqliteHelper().getReadableDatabase();
		// Filled before any lookup can start, since doInBackground reads estados.
		loadMap();
		editNome = (EditText) root.findViewById(R.id.editText1);
		editNacionalidade = (EditText) root.findViewById(R.id.editText2);
		editIdade = (EditText) root.findViewById(R.id.editText3);
		editCep = (EditText) root.findViewById(R.id.editText4);
		editEstado = (EditText) root.findViewById(R.id.editText5);
		editCidade = (EditText) root.findViewById(R.id.editText6);
		editBairro = (EditText) root.findViewById(R.id.editText7);
		editRua = (EditText) root.findViewById(R.id.editText8);
		editNumero = (EditText) root.findViewById(R.id.editText9);
		editComplemento = (EditText) root.findViewById(R.id.editText10);
		editTelefone = (EditText) root.findViewById(R.id.editText11);
		editEmail = (EditText) root.findViewById(R.id.editText12);
		editTeleAlternativo = (EditText) root.findViewById(R.id.editText13);
		rdMasc = (RadioButton) root.findViewById(R.id.radioButton1);
		rdFem = (RadioButton) root.findViewById(R.id.radioButton2);
		rdCasa = (RadioButton) root.findViewById(R.id.radioButton3);
		rdSolt = (RadioButton) root.findViewById(R.id.radioButton4);
		rdWidow = (RadioButton) root.findViewById(R.id.radioButton5);
		rdDivorced = (RadioButton) root.findViewById(R.id.radioButton6);
		mSelectPic = (RelativeLayout) root.findViewById(R.id.include2);
		mPicture = (ImageView) mSelectPic.findViewById(R.id.imageView1);
		// A single dialog reused by every fillAddres run: onPreExecute shows it and onPostExecute
		// dismisses it.
		mDialog = new ProgressDialog(getActivity());
		// Must follow the findViewById calls because it attaches watchers to both phone fields.
		setMaskPhone();
		RadioGroup rgSexo = (RadioGroup) root.findViewById(R.id.radioGroup1);
		// Swaps the marital-status labels between the plain and f_ string variants; because
		// checkFields stores the checked button's text, the saved civil value depends on which sex
		// was checked at save time, and verifyData accepts both variants when reloading.
		rgSexo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rdMasc.getId()) {
					rdCasa.setText(getString(R.string.married));
					rdSolt.setText(getString(R.string.single));
					rdDivorced.setText(getString(R.string.divorced));
					rdWidow.setText(getString(R.string.widower));
				} else {
					rdCasa.setText(getString(R.string.f_married));
					rdSolt.setText(getString(R.string.f_single));
					rdDivorced.setText(getString(R.string.f_divorced));
					rdWidow.setText(getString(R.string.f_widow));
				}
			}
		});

		// The lookup listener is installed only when the default display language equals this
		// fixed string; otherwise the address fields are filled only by hand.
		if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("portugu\ufffds")){
			editCep.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Runs only on focus loss and only when the text differs from oldCep, e.g.
					// tabbing away from an unchanged code starts no request.
					if(!hasFocus && !oldCep.equals(editCep.getText().toString())){
						oldCep = editCep.getText().toString();
						new fillAddres().execute(oldCep);
					}
				}
			});
		}
		
		mSelectPic.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PicturePickerActivity.class);
				// Started through the activity, so the result for request code 100 is delivered to
				// the activity rather than to this fragment.
				getActivity().startActivityForResult(intent, 100);
			}
		});
		// Runs last so every view and the radio listener exist before the stored record is copied
		// in.
		verifyData();
		return root;
	}
	
	/**
	 * Puts 27 fixed entries; calling it again only overwrites the same keys.
	 */
	public void loadMap(){
		estados.put("AC", "Acre");
		estados.put("AL", "Alagoas");
		estados.put("AP", "Amap\ufffd");
		estados.put("AM", "Amazonas");
		estados.put("BA", "Bahia");
		estados.put("CE", "Cear\ufffd");
		estados.put("DF", "Distrito Federal");
		estados.put("ES", "Esp\ufffdrito Santo");
		estados.put("GO", "Goi\ufffds");
		estados.put("MA", "Maranh\ufffdo");
		estados.put("MT", "Mato Grosso");
		estados.put("MS", "Mato Grosso do Sul");
		estados.put("MG", "Minas Gerais");
		estados.put("PA", "Par\ufffd");
		estados.put("PB", "Para\ufffdba");
		estados.put("PR", "Paran\ufffd");
		estados.put("PE", "Pernambuco");
		estados.put("PI", "Piau\ufffd");
		estados.put("RJ", "Rio de Janeiro");
		estados.put("RN", "Rio Grande do Norte");
		estados.put("RS", "Rio Grande do Sul");
		estados.put("RO", "Rond\ufffdnia");
		estados.put("RR", "Roraima");
		estados.put("SC", "Santa Catarina");
		estados.put("SP", "S\ufffdo Paulo");
		estados.put("SE", "Sergipe");
		estados.put("TO", "Tocantins");
	}
	
	/**
	 * Needs onCreateView to have set mPicture first; a null bitmap restores the placeholder image
	 * and clears bytePhoto, otherwise the bitmap is shown and re-encoded as PNG for storage.
	 */
	public static void saveAndSetPhoto(Bitmap photo){
		if(photo != null){
			mPicture.setImageBitmap(photo);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
			bytePhoto = stream.toByteArray();
		} else {
			mPicture.setImageResource(R.drawable.img_p);
			bytePhoto = null;
		}
	}

	/**
	 * Returns true once checkFields passes and the insert or update is issued, then refreshes
	 * MainActivity through loadPrinData; on a failed check the message comes from checkFields and
	 * nothing is written.
	 */
	public boolean saveFields(){
		// Re-reads from the DAO so a row that already exists is updated instead of inserted again
		// with the same id.
		updateAlreadySaved();
		if(!alreadyExists){
			if(checkFields()){
				dataBase.insert("Inf_Pessoais", null, content);
				alreadyExists = true;
				Toast.makeText(getActivity(), getString(R.string.successfully), Toast.LENGTH_SHORT).show();
				MainActivity.loadPrinData();
				return true;
			}
		} else {
			if(checkFields()){
				// Always targets id 1, the same id checkFields puts, so the table holds a single
				// record.
				dataBase.update("Inf_Pessoais", content, "id = 1", null);
				Toast.makeText(getActivity(), getString(R.string.update_successfully), Toast.LENGTH_SHORT).show();
				MainActivity.loadPrinData();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks fields in form order and stops at the first failure with one message. Required text
	 * needs at least two characters: "A" fails, "Al" passes. District, street, number, complement
	 * and the alternate phone are stored unchecked, even when empty.
	 */
	public boolean checkFields(){
		String let;
		content = new ContentValues();
		content.put("id", 1);
		if(bytePhoto != null){
			content.put("foto", bytePhoto);
		}
		let = editNome.getText().toString();
		if(let.length() > 1){
			content.put("nome", let);
		} else {
			invalideMessage(editNome);
			return false;
		}
		let = editNacionalidade.getText().toString();
		if(let.length() > 1){
			content.put("nacionalidade", let);
		} else {
			invalideMessage(editNacionalidade);
			return false;
		}
		let = editIdade.getText().toString();
		if(let.length() > 1){
			// Stored as an integer but held to the same two-character minimum, so "7" is rejected
			// while "27" is stored as 27.
			content.put("idade", Integer.parseInt(let));
		} else {
			invalideMessage(editIdade);
			return false;
		}
		if(rdMasc.isChecked() || rdFem.isChecked()){
			if(rdMasc.isChecked()){
				let = rdMasc.getText().toString();
			} else let = rdFem.getText().toString();
			// Stores the button's visible label, not a code, so the value depends on the current
			// string resources.
			content.put("sexo", let);
		} else {
			Toast.makeText(getActivity(), getString(R.string.select_sex), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(rdCasa.isChecked() || rdSolt.isChecked() || rdDivorced.isChecked() || rdWidow.isChecked()){
			if(rdCasa.isChecked()) let = rdCasa.getText().toString();
			else if(rdSolt.isChecked()) let = rdSolt.getText().toString();
			else if(rdDivorced.isChecked()) let = rdDivorced.getText().toString();
			else if(rdWidow.isChecked()) let = rdWidow.getText().toString();
			content.put("civil", let);
		} else {
			Toast.makeText(getActivity(), getString(R.string.select_civil), Toast.LENGTH_SHORT).show();
			return false;
		}
		let = editCep.getText().toString();
		if(let.length() > 1){
			content.put("cep", let);
		} else {
			invalideMessage(editCep);
			return false;
		}
		let = editEstado.getText().toString();
		if(let.length() > 1){
			content.put("estado", let);
		} else {
			invalideMessage(editEstado);
			return false;
		}
		let = editCidade.getText().toString();
		if(let.length() > 1){
			content.put("cidade", let);
		} else {
			invalideMessage(editCidade);
			return false;
		}
		let = editBairro.getText().toString();
		content.put("bairro", let);
		let = editRua.getText().toString();
		content.put("rua", let);
		let = editNumero.getText().toString();
		content.put("numero", let);
		let = editComplemento.getText().toString();
		content.put("complemento", let);
		let = editTelefone.getText().toString();
		if(let.length() > 1){
			content.put("telefone", let);
		} else {
			invalideMessage(editTelefone);
			return false;
		}
		let = editTeleAlternativo.getText().toString();
		content.put("telefone_alternativo", let);
		let = editEmail.getText().toString();
		if(let.length() > 1){
			content.put("email", let);
		} else {
			invalideMessage(editEmail);
			return false;
		}
		return true;
	}
	
	/**
	 * Fills the form only when loadData returns 1, meaning a record was found; otherwise the form
	 * stays empty and alreadyExists is untouched.
	 */
	public void verifyData(){
		InfPessoaisDAO inf = new InfPessoaisDAO();
		if(inf.loadData() == 1){
			alreadyExists = true;
			editNome.setText(inf.Nome);
			editNacionalidade.setText(inf.Nacionalidade);
			editIdade.setText(inf.Idade);
			editCep.setText(inf.Cep);
			editNumero.setText(inf.Numero);
			editComplemento.setText(inf.Complemento);
			editEstado.setText(inf.Estado);
			editCidade.setText(inf.Cidade);
			editBairro.setText(inf.Bairro);
			editRua.setText(inf.Rua);
			editTelefone.setText(inf.Telefone);
			editEmail.setText(inf.Email);
			editTeleAlternativo.setText(inf.TeleAlternativo);
			bytePhoto = inf.image;
			if(bytePhoto != null){
				Bitmap bmp = BitmapFactory.decodeByteArray(bytePhoto, 0, bytePhoto.length);
				mPicture.setImageBitmap(bmp);
			}
			// Checking a sex button fires the group listener, which relabels the marital buttons
			// before one is checked; any stored sex other than the male string selects the female
			// button, and unmatched marital text falls back to divorced.
			if(inf.Sexo.equals(getString(R.string.male))) rdMasc.setChecked(true);
			else rdFem.setChecked(true);
			if(inf.EstadoCivil.equals(getString(R.string.single)) || inf.EstadoCivil.equals(getString(R.string.f_single))) rdSolt.setChecked(true);
			else if(inf.EstadoCivil.equals(getString(R.string.married)) || inf.EstadoCivil.equals(getString(R.string.f_married))) rdCasa.setChecked(true);
			else if(inf.EstadoCivil.equals(getString(R.string.widower)) || inf.EstadoCivil.equals(getString(R.string.f_widow))) rdWidow.setChecked(true);
			else rdDivorced.setChecked(true);
			// Seeds oldCep so leaving an untouched postal field does not look up the stored code
			// again.
			oldCep = "" + inf.Cep;
		}
	}
	
	/**
	 * Can only turn alreadyExists on; a missing row leaves any earlier value in place.
	 */
	public void updateAlreadySaved(){
		InfPessoaisDAO inf = new InfPessoaisDAO();
		if(inf.loadData() == 1){
			alreadyExists = true;
		}
	}
	
	/**
	 * Uses the platform phone formatter unless the display language matches the same fixed string
	 * as the lookup, in which case Mask applies the fixed pattern to both phone fields.
	 */
	public void setMaskPhone(){
		if(!Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("portugu\ufffds")){
			editTelefone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
			editTeleAlternativo.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		} else {
			editTelefone.addTextChangedListener(Mask.insert("(##)#####-####", editTelefone));
			editTeleAlternativo.addTextChangedListener(Mask.insert("(##)#####-####", editTeleAlternativo));
		}
	}
	
	/**
	 * Builds the message from the field's hint minus its last character, e.g. a hint of "Email:"
	 * gives "Email" inside the field_x format; the hint must be non-empty.
	 */
	public void invalideMessage(EditText edit){
		Toast.makeText(getActivity(), String.format(getString(R.string.field_x), edit.getHint().toString().substring(0, edit.getHint().toString().length()-1)),  Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// onOptionsItemSelected matches on the title "Salvar", so both strings must stay equal.
		MenuItem item = menu.add("save");
		item.setIcon(R.drawable.ic_action_accept);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setTitle("Salvar");
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getTitle().toString().equals("Salvar")){
			if(saveFields()){
				// Only while hasCompleteBefore in the hasRunBefore preferences is still false does
				// a successful save go on to SelectorFragment.loadObjetivo.
				if(!getActivity().getSharedPreferences("hasRunBefore", Context.MODE_PRIVATE).getBoolean("hasCompleteBefore", false)){
					SelectorFragment.loadObjetivo();
				}
			}
		}
		// Returns false in every case, so the selection is also offered to other handlers.
		return false;
	}
	
	@Override
	public void onDestroy() {
		// Closes the handle opened in onCreateView, so saveFields cannot write after this point.
		dataBase.close();
		super.onDestroy();
	}
	
	/**
	 * Takes one postal code and returns four strings: state name, city, district and street.
	 */
	private class fillAddres extends AsyncTask<String, Integer, String[]>{

		@Override
		protected void onPreExecute() {
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage(getString(R.string.collecting));
			mDialog.show();
		}
		
		@Override
		protected String[] doInBackground(String... params) {
			// Stays all null if any listed exception is caught, and onPostExecute then sets all
			// four fields to empty.
			String result[] = new String[4];
			String resultado = "";
			HttpClient httpclient = new DefaultHttpClient();
			try {
				// The code is URL-encoded into the query and the response is requested as XML.
				HttpGet httpGet = new HttpGet("http://cep.republicavirtual.com.br/web_cep.php?cep=" + URLEncoder.encode(params[0], "UTF-8") + "&formato=xml");
				httpGet.addHeader(new BasicHeader("Content-Type", "application/json"));
				HttpResponse response = httpclient.execute(httpGet);
				InputStream inputStream = response.getEntity().getContent();
				// Decoded as ISO-8859-1, with lines joined without separators before the XML is
				// parsed.
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "ISO-8859-1");
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String bufferedStrChunk = null;
				while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
					stringBuilder.append(bufferedStrChunk);
					}
				resultado = stringBuilder.toString();
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// Parser does not know this feature; entity expansion is still turned off below
				}
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource src = new InputSource();
				src.setCharacterStream(new StringReader(resultado));
				Document doc = builder.parse(src);
				String estado = doc.getElementsByTagName("uf").item(0).getTextContent();
				String cidade = doc.getElementsByTagName("cidade").item(0).getTextContent();
				String bairro = doc.getElementsByTagName("bairro").item(0).getTextContent();
				String logradouro = doc.getElementsByTagName("tipo_logradouro").item(0).getTextContent() + " " + doc.getElementsByTagName("logradouro").item(0).getTextContent();
				// The type and the name are joined by a space, so when both are empty the result
				// is the single space " ", which is cleared here; "Rua" and "Augusta" give "Rua
				// Augusta".
				if(logradouro.length() == 1) logradouro = "";
				// The code is upper-cased to match the map keys; an unknown code leaves the state
				// as null, which shows as an empty field.
				estado = estados.get(estado.toUpperCase(Locale.getDefault()));
				result[0] = estado;
				result[1] = cidade;
				result[2] = bairro;
				result[3] = logradouro;				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread, so the views can be set directly. If the screen was left or
			// rotated meanwhile, its views and dialog are gone and the result is dropped.
			if (!isAdded())
				return;
			editEstado.setText(result[0]);
			editCidade.setText(result[1]);
			editBairro.setText(result[2]);
			editRua.setText(result[3]);
			mDialog.dismiss();
		}
		
	}


}
