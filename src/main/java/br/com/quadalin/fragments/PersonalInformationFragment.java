/*
 * Shows, fills and saves one personal-information record, kept as row id 1 of the Inf_Pessoais
 * table. onCreateView inflates the layout, opens the database, builds the state map, binds the
 * widgets, sets up phone masks and then calls verifyData to fill the form from InfPersonalDAO. The
 * save menu item runs saveFields: it refreshes alreadyExists, rebuilds content through
 * checkFields, and then inserts or updates the row and notifies MainActivity. The picture view and
 * its PNG bytes are static fields, so the static saveAndSetPhoto can set them without an instance,
 * and checkFields later reads the bytes. A private AsyncTask fetches address parts as XML over
 * HTTP, maps the state code through estados and writes the results into the address fields behind
 * mDialog.
 */
package br.com.quadalin.fragments;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.quadalin.MainActivity;
import br.com.quadalin.PicturePickerActivity;
import br.com.quadalin.R;
import br.com.quadalin.modelsDAO.InfPersonalDAO;
import br.com.quadalin.singleton.Singleton;
import br.com.quadalin.util.Mask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PersonalInformationFragment extends Fragment {

	/**
	 * Gender and civil-status choices: checkFields saves the checked button's label text, and
	 * verifyData checks a button by comparing stored text with string resources.
	 */
	public RadioButton rdMale, rdFemale, rdOtherSex, rdMarried, rdSingle, rdDivorced, rdWidow, rdOtherCivil;
    public EditText editName, editNationality, editAge, editAddressNumber
    ,  editAddressLine2, editNeighborhood, editCountry, editCity
    , editAddress, editPhoneNumber, editEmail, editAltPhoneNumber;
    /**
     * Taken from the shared helper in onCreateView and closed in onDestroy, so it is only usable
     * while the fragment exists.
     */
    public SQLiteDatabase dataBase;
    /**
     * Filled from the stored zip code in verifyData; nothing in this class reads it back.
     */
    public String oldCep = "";
    /**
     * Decides insert versus update in saveFields; code here only ever sets it to true.
     */
    public boolean alreadyExists;

    /**
     * Rebuilt from scratch by each checkFields call; when validation fails it holds a partial set
     * of columns and saveFields does not write it.
     */
    public ContentValues content;

    /**
     * Static so saveAndSetPhoto can reach it; it points at the view of the most recently created
     * instance.
     */
    public  static ImageView mPicture;
    /**
     * PNG bytes of the current photo, or null when there is none; written by saveAndSetPhoto and
     * verifyData, read by checkFields.
     */
    public static byte[] bytePhoto;
    public RelativeLayout vSelectPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in the root field declared near the end of the class.
        root = inflater.inflate(R.layout.fragment_personal_infomation, container, false);
        setHasOptionsMenu(true);
        getActivity().setTitle( getString( R.string.insert_data ) );

        dataBase = Singleton.getSqliteHelper().getReadableDatabase();

        // Filled before any address lookup runs, because doInBackground reads estados.
        loadMap();

        editName = (EditText) root.findViewById(R.id.et_name);
        editNationality = (EditText) root.findViewById(R.id.et_nationality);
        editAge = (EditText) root.findViewById(R.id.et_age);
        editCountry = (EditText) root.findViewById(R.id.et_country);
        editCity = (EditText) root.findViewById(R.id.et_city);
        editNeighborhood = (EditText) root.findViewById(R.id.et_neighborhood);

        editAddress = (EditText) root.findViewById(R.id.et_address);
        editAddressNumber = (EditText) root.findViewById(R.id.et_address_number);
        editAddressLine2 = (EditText) root.findViewById(R.id.et_address_line_2);
        editPhoneNumber = (EditText) root.findViewById(R.id.et_phone_number);
        editEmail = (EditText) root.findViewById(R.id.et_email);
        editAltPhoneNumber = (EditText) root.findViewById(R.id.et_alt_phone);

        rdMale = (RadioButton) root.findViewById(R.id.rd_male);
        rdFemale = (RadioButton) root.findViewById(R.id.rd_female);
        rdOtherSex = (RadioButton) root.findViewById(R.id.rd_other);
        rdMarried = (RadioButton) root.findViewById(R.id.rd_married);
        rdSingle = (RadioButton) root.findViewById(R.id.rd_single);
        rdWidow = (RadioButton) root.findViewById(R.id.rd_widowed);
        rdDivorced = (RadioButton) root.findViewById(R.id.rd_divorced);
        rdOtherCivil = root.findViewById(R.id.radioButtonOtherCivil);

        vSelectPhoto = (RelativeLayout) root.findViewById(R.id.select_photo_view);
        // Assigned before verifyData and before any picker result, since both write into this
        // view.
        mPicture = (ImageView) vSelectPhoto.findViewById(R.id.iv_temp_photo);
        Button mButton = (Button) vSelectPhoto.findViewById(R.id.select_photo_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the activity with request code 100, so the result reaches the
                // activity's onActivityResult rather than this fragment.
                Intent intent = new Intent(getActivity(), PicturePickerActivity.class);
                getActivity().startActivityForResult(intent,100);
            }
        });

        // Created here but only shown and dismissed by the address task.
        mDialog = new ProgressDialog(getActivity());

        setMaskPhone();

        // Relabels the civil-status buttons: a checked male button gives the masculine strings,
        // and any other checked id gives the feminine forms. Because checkFields stores the label
        // text, the saved civil status depends on the gender chosen at save time.
        RadioGroup rd = (RadioGroup) root.findViewById(R.id.radioGroup1);
        rd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if ( checkedId == rdMale.getId() ){
                    rdMarried.setText( getString(R.string.married ) );
                    rdSingle.setText( getString(R.string.single) );
                    rdDivorced.setText( getString( R.string.divorced) );
                    rdWidow.setText( getString( R.string.widower) );
                } else {
                    rdMarried.setText( getString(R.string.f_married ) );
                    rdSingle.setText( getString(R.string.f_single) );
                    rdDivorced.setText( getString( R.string.f_divorced) );
                    rdWidow.setText( getString( R.string.f_widow) );
                }
            }
        });

        // Runs last, after every widget and mPicture are bound, because it writes into all of
        // them.
        verifyData();

        return root;
    }

    /**
     * Maps two-letter upper-case state codes to names (27 entries); a code not in the map looks up
     * as null.
     */
    public Map<String, String> estados = new HashMap<>();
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
     * With a bitmap, the view shows it and bytePhoto takes its PNG encoding; the quality value 100
     * has no effect for lossless PNG. With null, the default icon is restored and bytePhoto is
     * cleared, so checkFields leaves out the foto column. A fragment view must already exist, or
     * mPicture is null.
     */
    public static void saveAndSetPhoto(Bitmap bitmap){
        if ( bitmap != null ) {
            mPicture.setImageBitmap(bitmap);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            bytePhoto = outputStream.toByteArray();
        } else {
            mPicture.setImageResource(R.drawable.ic_user);
            bytePhoto = null;
        }
    }

    public boolean saveFields(){
        // Re-queries the store first, so a row saved elsewhere turns this save into an update.
        updateAlreadySaved();
        Log.d("hello", "" + alreadyExists);
        if ( ! alreadyExists ){
            if ( checkFields()) {
                // After this insert alreadyExists becomes true, so a second save in the same
                // session updates instead.
                dataBase.insert("Inf_Pessoais", null, content);
                alreadyExists = true;
                Toast.makeText(getActivity(), getString(R.string.successfully), Toast.LENGTH_SHORT).show();
                // Refreshes the main screen's data and marks it edited but not previewed, the same
                // as the update branch.
                MainActivity.loadPrinData();
                MainActivity.setEditedButNotPreviewed(true);
                return true;
            }
        } else {
            if (checkFields()) {
                // Always targets the single row with id 1, the same id that checkFields puts into
                // content.
                dataBase.update("Inf_Pessoais", content, "id = 1", null);
                Toast.makeText(getActivity(), getString(R.string.update_successfully), Toast.LENGTH_SHORT).show();
                MainActivity.loadPrinData();
                MainActivity.setEditedButNotPreviewed(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the fields in a fixed order and fills content as it goes; the first failing field
     * shows a toast and returns false. Required text fields need at least two characters: for
     * example, name "A" fails and "Al" passes.
     */
    public boolean checkFields(){

        content = new ContentValues();
        // Fixed id 1 keeps the table to one row for both insert and the "id = 1" update.
        content.put("id", 1);
        // foto is only put when bytes exist; an update leaves out columns that are not in content,
        // so a stored photo then stays as it is.
        if ( bytePhoto != null ) {
            content.put("foto", bytePhoto);
        }

        String nameNew = editName.getText().toString();
        if ( nameNew.length() > 1 ) {
            content.put("nome", nameNew);
        } else {
            invalidMessage("name");
            return false;
        }

        String nationality = editNationality.getText().toString();
        if ( nationality.length() > 1 ) {
            content.put("nacionalidade", nationality );
        } else {
            invalidMessage("nationality");
            return false;
        }

        String age = editAge.getText().toString();
        if ( age.length() > 1 ) {
            // Stored as an integer column; the text is parsed only after the length check.
            content.put("idade", Integer.parseInt(age));
        } else {
            invalidMessage("age");
            return false;
        }

        // When only rdOtherSex is checked, neither branch runs and "None" is stored; verifyData
        // maps any unmatched value back to rdOtherSex.
        String gender = "None";
        if ( rdMale.isChecked() || rdFemale.isChecked() || rdOtherSex.isChecked() ){
            if ( rdMale.isChecked() ){
                gender = rdMale.getText().toString();
            } else if ( rdFemale.isChecked() ){
                gender = rdFemale.getText().toString();
            }
            content.put("sexo", gender );
        } else {
            Toast.makeText(getActivity(), getString( R.string.select_sex ),Toast.LENGTH_SHORT).show();
            return false;
        }

        // Same scheme as gender: with rdOtherCivil checked the value stays "None", which
        // verifyData maps back to rdOtherCivil.
        String civil = "None";
        if ( rdMarried.isChecked() || rdSingle.isChecked() || rdDivorced.isChecked() || rdWidow.isChecked() || rdOtherCivil.isChecked() ){
            if ( rdMarried.isChecked() ){
                civil = rdMarried.getText().toString();
            } else if ( rdSingle.isChecked() ){
                civil = rdSingle.getText().toString();
            } else if ( rdDivorced.isChecked() ){
                civil = rdDivorced.getText().toString();
            } else if ( rdWidow.isChecked() ){
                civil = rdWidow.getText().toString();
            }
            content.put("civil", civil);
        } else {
            Toast.makeText(getActivity(), getString( R.string.select_civil ),Toast.LENGTH_SHORT).show();
            return false;
        }

        // cep is always written as an empty string.
        content.put("cep", "");

        String country = editCountry.getText().toString();
        if ( country.length() > 1 ) {
            // The country field is saved in the "estado" column, and verifyData reads inf.state
            // back into editCountry.
            content.put("estado", country );
        } else {
            invalidMessage("country");
            return false;
        }

        String city = editCity.getText().toString();
        if ( city.length() > 1 ) {
            content.put("cidade", city );
        } else {
            invalidMessage("city");
            return false;
        }

        // Neighbourhood, street, number and the second address line are optional and stored as
        // typed, even when empty.
        String bairro = editNeighborhood.getText().toString();
        content.put("bairro", bairro );


        String address = editAddress.getText().toString();
        content.put("rua", address );


        String addressNumber = editAddressNumber.getText().toString();
        content.put("numero", addressNumber );


        String addressLine2 = editAddressLine2.getText().toString();
        content.put("complemento", addressLine2 );


        String phone = editPhoneNumber.getText().toString();
        if ( phone.length() > 1 ) {
            content.put("telefone", phone );
        } else {
            invalidMessage("phone number");
            return false;
        }


        // Stored without a length check, so an empty alternative phone is accepted.
        String phoneAlternative = editAltPhoneNumber.getText().toString();
        // TODO: verificar se eh o formato do numero certo
        content.put("telefone_alternativo", phoneAlternative );


        String email = editEmail.getText().toString();
        if ( email.length() > 1 ) {
            // TODO: VALIDAR EMAIL
            content.put("email", email );
        } else {
            invalidMessage("email");
            return false;
        }

        return true;
    }

    /**
     * loadData() returning 1 means a stored row exists; only then are alreadyExists, the text
     * fields, the photo and both radio groups filled.
     */
    public void verifyData(){
        InfPersonalDAO inf = new InfPersonalDAO();
        if ( inf.loadData() == 1 ){
            alreadyExists = true;

            editName.setText( inf.name );
            editNationality.setText( inf.nationality );
            editAge.setText( inf.age );
            editAddressNumber.setText( inf.houseBuildingNo );
            editAddressLine2.setText( inf.addressLine2 );
            editCountry.setText( inf.state );
            editCity.setText( inf.city );
            editNeighborhood.setText( inf.neighborhood );
            editAddress.setText( inf.addressLine1 );
            editPhoneNumber.setText( inf.phoneNo );
            editEmail.setText( inf.email );
            editAltPhoneNumber.setText( inf.phoneNo2 );
            // Replaces the static bytes with the stored photo; when that photo is null, mPicture
            // keeps its layout image.
            bytePhoto = inf.photo;
            if ( bytePhoto != null ) {
                Bitmap b = BitmapFactory.decodeByteArray(bytePhoto, 0, bytePhoto.length);
                mPicture.setImageBitmap(b);
            }

            // Compares against the current locale's strings, so a stored value that matches
            // neither male nor female checks rdOtherSex.
            if ( inf.gender.equals(getString(R.string.male))){
                rdMale.setChecked(true);
            } else if ( inf.gender.equals(getString(R.string.female))){
                rdFemale.setChecked(true);
            } else {
                rdOtherSex.setChecked(true);
            }

            // Both the masculine and feminine strings are accepted because the saved label depends
            // on the gender selected at save time.
            if ( inf.status.equals(getString(R.string.single)) || inf.status.equals(getString(R.string.f_single))){
                rdSingle.setChecked(true);
            } else if ( inf.status.equals(getString(R.string.married)) || inf.status.equals(getString(R.string.f_married))){
                rdMarried.setChecked(true);
            } else if ( inf.status.equals(getString(R.string.widower)) || inf.status.equals(getString(R.string.f_widow))){
                rdWidow.setChecked(true);
            } else if ( inf.status.equals(getString(R.string.divorced)) || inf.status.equals(getString(R.string.f_divorced))){
                rdDivorced.setChecked(true);
            } else {
                rdOtherCivil.setChecked(true);
            }

            oldCep = "" + inf.zipCode;


        }
    }

    /**
     * Only promotes alreadyExists to true; a missing row leaves the earlier value.
     */
    public void updateAlreadySaved(){
        InfPersonalDAO inf = new InfPersonalDAO();
        if ( inf.loadData() == 1 ){
            alreadyExists = true;
        }
    }

    /**
     * When the default locale's display language equals the literal, both phone fields get the
     * fixed mask pattern with eleven # slots. Otherwise they get the platform
     * PhoneNumberFormattingTextWatcher.
     */
    public void setMaskPhone(){
        if( !Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("portugu\ufffds") ) {
            editPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            editAltPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        } else {
            editPhoneNumber.addTextChangedListener(Mask.insert("(##)#####-####", editPhoneNumber));
            editAltPhoneNumber.addTextChangedListener(Mask.insert("(##)#####-####", editAltPhoneNumber));
        }
    }

    /**
     * Fills the field_x format resource with the English field name passed by checkFields.
     */
    public void invalidMessage(String message){
        Toast.makeText(getActivity(), String.format( getString(R.string.field_x), message),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Added as "save" and then retitled "Salvar"; onOptionsItemSelected matches on "Salvar",
        // so both strings must change together.
        MenuItem item = menu.add( "save" );
        item.setIcon(R.drawable.ic_check);
        item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setTitle("Salvar");
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false in both branches, which lets the normal menu handling continue after the
        // save.
        if ( item.getTitle() != null && item.getTitle().toString().equals("Salvar")){
            if ( saveFields() ){
                // Only while the first-run flag hasCompleteBefore is unset does a successful save
                // call SelectorFragment.loadObjetivo.
                if ( ! getActivity().getSharedPreferences("hasRunBefore", Context.MODE_PRIVATE).getBoolean("hasCompleteBefore", false) ){
                    SelectorFragment.loadObjetivo();
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * params[0] is the zip code. The result array holds the state name, city, neighbourhood and
     * street at indexes 0 to 3.
     */
    private class fillAddres extends AsyncTask<String, Integer, String[]> {

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the background work; onPostExecute dismisses it.
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage(getString(R.string.collecting));
            mDialog.show();
        }

        // -------------------------- COLETAR INFORMACOES DA INTERNET
        @Override
        protected String[] doInBackground(String... params) {
            String[] dados = new String[4];
            HttpClient httpclient = new DefaultHttpClient();
            // The zip code is placed directly into the query string.
            HttpGet req = new HttpGet("http://cep.republicavirtual.com.br/web_cep.php?cep=" + params[0] + "&formato=xml");
            req.addHeader(new BasicHeader("Content-Type", "application/json"));
            try {
                InputStream in = httpclient.execute(req).getEntity().getContent();

                // Decodes the body as ISO-8859-1 and joins the lines without separators before
                // parsing.
                InputStreamReader inputStreamReader = new InputStreamReader(in, "ISO-8859-1");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder responseOut = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    responseOut.append(line);
                }
                String result = responseOut.toString();

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // the response comes from the network, so entity references are not expanded
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource ins = new InputSource();
                ins.setCharacterStream(new StringReader(result));
                Document doc = db.parse(ins);

                String estado = doc.getElementsByTagName("uf").item(0).getTextContent();
                String cidade = doc.getElementsByTagName("cidade").item(0).getTextContent();
                String bairro = doc.getElementsByTagName("bairro").item(0).getTextContent();
                // Street is the type and the name joined by a space. If both are empty the result
                // is " " of length 1, which the next check turns into "".
                String endereco = doc.getElementsByTagName("tipo_logradouro").item(0).getTextContent()
                        + " " + doc.getElementsByTagName("logradouro").item(0).getTextContent();

                if ( endereco.length() == 1 ){
                    endereco = "";
                }

                // Upper-cases the code with the default locale before the lookup; an unknown code
                // leaves index 0 null.
                dados[0] = estados.get(estado.toUpperCase(Locale.getDefault()));
                dados[1] = cidade;
                dados[2] = bairro;
                dados[3] = endereco;

                return dados;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            // Reached after a caught exception; the array still holds four nulls, which
            // onPostExecute writes into the fields.
            return dados;
        }

        @Override
        protected void onPostExecute(String[] caminho) {
            // Runs on the UI thread and writes the four entries into the address fields in index
            // order.
            editCountry.setText(caminho[0] );
            editCity.setText(caminho[1]);
            editNeighborhood.setText(caminho[2]);
            editAddress.setText(caminho[3]);
            mDialog.dismiss();
        }

    }

    public ProgressDialog mDialog;
    public View root;

    @Override
    public void onDestroy() {
        // Closes the connection opened in onCreateView before the fragment is destroyed.
        dataBase.close();
        super.onDestroy();
    }
}
