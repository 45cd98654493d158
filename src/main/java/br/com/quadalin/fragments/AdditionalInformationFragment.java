/*
 * Edits a list of additional-information entries: a fixed first field plus extra rows from
 * new_edit, each anchored below the previous one in a RelativeLayout. Stored entries come from
 * AdditionalDAO when the view is created; the "Mais" menu item appends a row, and "Salvar" empties
 * Inf_Adicionais and stores every non-blank field again. edits holds the extra rows in screen
 * order, and each row's layout points at the row above it, so the list, the rules and mRelative
 * must change together.
 */
package br.com.quadalin.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.quadalin.MainActivity;
import br.com.quadalin.R;
import br.com.quadalin.modelsDAO.AdditionalDAO;
import br.com.quadalin.singleton.Singleton;

import java.util.ArrayList;

public class AdditionalInformationFragment extends Fragment {

	public EditText editPrim;
	/**
	 * Row 0 sits below editPrim and every later row below its predecessor.
	 */
	public ArrayList<RelativeLayout> edits = new ArrayList<RelativeLayout>();
	public SQLiteDatabase dataBase;
	/**
	 * Static, so the row id counter is shared by every instance of this fragment. It starts at 1
	 * and goes up on each add, so no two rows share an id.
	 */
	public static int idEdits = 1;
	public RelativeLayout mRelative;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		ViewGroup llGroup = (ViewGroup) inflater.inflate(
				R.layout.fragment_additional_information, container, false);
		setHasOptionsMenu(true);
		dataBase = Singleton.getSqliteHelper().getReadableDatabase();
		// Foreign key enforcement is a per-connection SQLite setting, so it is turned on here.
		dataBase.execSQL("PRAGMA foreign_keys = ON");
		editPrim = (EditText)llGroup.findViewById(R.id.editText1);
		mRelative = (RelativeLayout) llGroup.findViewById(R.id.relative_inf_adicionais);
		// Runs after mRelative is found, since addMore adds each row to it.
		verifyHasData();
		return llGroup;
	}
	/**
	 * Entry 0 fills editPrim; starting from an empty edits, entry i's row is at index i - 1, so
	 * four entries make three rows.
	 */
	public void verifyHasData(){
		AdditionalDAO aDAO = new AdditionalDAO();
		if(aDAO.loadAdicionais() > 0){
			editPrim.setText(aDAO.additional.get(0));
			for (int i = 1; i < aDAO.additional.size(); i++){
				addMore();
				
				EditText edt = (EditText)edits.get(i - 1).findViewById(R.id.editText1);
				edt.setText(aDAO.additional.get(i));
			}
		}
	}
	/**
	 * Deletes every stored row before inserting, so the table holds only the fields present now;
	 * blank ones are skipped and true means no insert failed.
	 */
	public boolean saveFields(){
		dataBase.execSQL("DELETE FROM Inf_Adicionais");
		String text = editPrim.getText().toString().trim();
		boolean hasFailed = false;
		
		if(text.length() > 0){
			ContentValues values = new ContentValues();
			values.put("id", 1);
			values.put("descricao", text);
			long resultado = dataBase.insert("Inf_Adicionais", null, values);
			if (resultado == -1){
				Toast.makeText(getActivity(), getString(R.string.fill_personal), Toast.LENGTH_LONG).show();
				hasFailed = true;
			}
		}
		
		for(int i = 0; i < edits.size(); i++){
			EditText edit = (EditText) edits.get(i).findViewById(R.id.editText1);
			String extra = edit.getText().toString().trim();
			if(extra.length() > 0){
				ContentValues values = new ContentValues();
				values.put("id", 1);
				values.put("descricao", extra);
				long resultado = dataBase.insert("Inf_Adicionais", null, values);
				if (resultado == -1){
					Toast.makeText(getActivity(), getString(R.string.fill_personal), Toast.LENGTH_LONG).show();
					hasFailed = true;
					// Rows after the first failing one are not inserted, while those before it
					// remain stored.
					break;
				}
			}
		}
		
		if(!hasFailed) {
			Toast.makeText(getActivity(), getString(R.string.successfully), Toast.LENGTH_SHORT).show();
			MainActivity.setEditedButNotPreviewed(true);
			return true;
		}
		else
			return false;
	}
	
	/**
	 * True when editPrim has text and each extra row has more than one character, spaces included;
	 * with no rows only editPrim counts.
	 */
	public boolean verifyFields(){
		
		if(editPrim.getText().toString().length() > 0){
			for(int i = 0; i < edits.size(); i++){
				EditText edt = (EditText)edits.get(i).findViewById(R.id.editText1);
				if(edt.getText().toString().length() > 1){
					continue;
				}else{
					return false;
				}
			}
		}else{
			return false;
		}
		return true;
	}
	public void addMore(){
		
		final RelativeLayout newEdit = (RelativeLayout)getLayoutInflater(getArguments()).inflate(R.layout.new_edit,null);
		// Ids must be unique among siblings because the BELOW rules refer to them.
		newEdit.setId(idEdits);
		
		//Converte 5dp para pixels
		int v = dpToPx(5);
		//Cria um novo RelativeLayout.LayoutParams para ajustar a view
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		if(edits.size() == 0){
			//esse codigo eh equivalente ao xml android:layout_below="primeiro"
			params.addRule(RelativeLayout.BELOW, editPrim.getId());
		}else{
			params.addRule(RelativeLayout.BELOW,
					edits.get(edits.size()-1).getId());
		}
		//seta 5dp de margem topo
		params.topMargin = v;
		//seta os parametros na nova view
		newEdit.setLayoutParams(params);
		
		TextView button = (TextView)newEdit.findViewById(R.id.remove_field);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// newEdit is final and captured, so the click removes this row wherever it now
				// sits in edits.
				removeFromList(newEdit);
			}
		});
		
		
		idEdits++;
		edits.add(newEdit);
		newEdit.setTag(edits.indexOf(newEdit));
		mRelative.addView(newEdit);
	}

	
	/**
	 * Scales by system density and adds 0.5 to round: 5dp at density 2.0 is 10.5, cut to 10px.
	 */
	public static int dpToPx(final int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The titles set here, not the add() strings, are what onOptionsItemSelected compares.
		MenuItem more, save;
		more = menu.add("more");
		more.setIcon(R.drawable.ic_add);
		more.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		more.setTitle("Mais");
		
		save = menu.add("save");
		save.setIcon(R.drawable.ic_check);
		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		save.setTitle("Salvar");
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Keeps the BELOW chain whole: a removed first row's follower moves below editPrim, a middle
	 * row's follower below the row before it, and a last row needs nothing.
	 */
	public void removeFromList(RelativeLayout v){
		
		int ind = edits.indexOf(v);
		
		// Checked first, so the second branch only sees ind of 1 or more.
		if(ind == 0 && ind < edits.size()-1){

			RelativeLayout tempView = edits.get(ind+1);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.BELOW, editPrim.getId());
			//seta 5dp de margem topo
			params.topMargin = dpToPx(5);
			//seta os parametros na view seguinte
			tempView.setLayoutParams(params);	

		}else if (ind < edits.size() - 1) {

			RelativeLayout tempView = edits.get(ind+1);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.BELOW,
					edits.get(ind-1).getId());
			//seta 5dp de margem topo
			params.topMargin = dpToPx(5);
			//seta os parametros na view seguinte
			tempView.setLayoutParams(params);
		}
		
		
		hideKeyboard();
		
		edits.remove(ind);

		mRelative.removeView(v);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle() != null){
			if (item.getTitle().toString().equals("Salvar")){
				// A successful save calls SelectorFragment.loadReference() as long as
				// "hasCompleteBefore" is false; the method itself always returns false.
				if(saveFields()){
					if(!getActivity().getSharedPreferences("hasRunBefore",
							FragmentActivity.MODE_PRIVATE).getBoolean("hasCompleteBefore", false))
						SelectorFragment.loadReference();
				}
			}else{
				if(item.getTitle().toString().equals("Mais")){
					hideKeyboard();
					addMore();
				}
			}
		}
		return false;
	}
	
	public void hideKeyboard(){
		// Without a focused view there is no window token to hide the keyboard from.
		if (getActivity().getCurrentFocus() != null){
			InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	@Override
	public void onDestroy() {
		dataBase.close();
		super.onDestroy();
	}
	
}
