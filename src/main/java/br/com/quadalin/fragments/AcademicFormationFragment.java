/*
 * Edits a list of academic-formation entries: one fixed text field plus extra rows inflated from
 * new_edit, each stacked below the one above inside a RelativeLayout. onCreateView fills the
 * fields from FormationDAO; the "Mais" menu item adds a row and "Salvar" rewrites Form_Academicas
 * from every non-blank field. The list edits mirrors those rows in screen order, and each row's
 * BELOW rule names the row above, so adding or removing must update list, rules and views
 * together.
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
import br.com.quadalin.modelsDAO.FormationDAO;
import br.com.quadalin.singleton.Singleton;

import java.util.ArrayList;

public class AcademicFormationFragment extends Fragment{

	public EditText editPrim;
	/**
	 * Row i is laid out below row i - 1, and row 0 below editPrim.
	 */
	public ArrayList<RelativeLayout> edits = new ArrayList<RelativeLayout>();
	public SQLiteDatabase dataBase;
	/**
	 * Static, so the next row id is shared by every instance of this fragment and carries over
	 * between them. It starts at 1 and goes up on each add, so no two rows share an id.
	 */
	public static int idEdits = 1;
	public RelativeLayout mRelative;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		ViewGroup llGroup = (ViewGroup) inflater.inflate(
				R.layout.fragment_academic_formation, container, false);
		setHasOptionsMenu(true);
		dataBase = Singleton.getSqliteHelper().getReadableDatabase();
		// SQLite keeps foreign key enforcement per connection, so it is switched on for this one.
		dataBase.execSQL("PRAGMA foreign_keys = ON");
		editPrim = (EditText)llGroup.findViewById(R.id.editText1);
		mRelative = (RelativeLayout) llGroup.findViewById(R.id.relative_academica);
		// Needs mRelative set first, because addMore attaches new rows to it.
		verifyHasData();
		return llGroup;
	}
	
	/**
	 * With edits empty, the row made for entry i lands at index i - 1; three stored entries give
	 * entry 0 in editPrim and two rows holding entries 1 and 2.
	 */
	public void verifyHasData(){
		FormationDAO fDAO = new FormationDAO();
		if(fDAO.loadFormacao() > 0){
			editPrim.setText(fDAO.formations.get(0));
			for (int i = 1; i < fDAO.formations.size(); i++){
				addMore();
				
				EditText edt = (EditText)edits.get(i - 1).findViewById(R.id.editText1);
				edt.setText(fDAO.formations.get(i));
			}
		}
	}
	
	/**
	 * Clears the table, then inserts each trimmed, non-blank field in screen order; returns true
	 * only when no insert failed.
	 */
	public boolean saveFields(){
		dataBase.execSQL("DELETE FROM Form_Academicas");
		String text = editPrim.getText().toString().trim();
		boolean hasFailed = false;
		
		if(text.length() > 0){
			ContentValues values = new ContentValues();
			values.put("id", 1);
			values.put("descricao", text);
			long resultado = dataBase.insert("Form_Academicas", null, values);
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
				long resultado = dataBase.insert("Form_Academicas", null, values);
				if (resultado == -1){
					Toast.makeText(getActivity(), getString(R.string.fill_personal), Toast.LENGTH_LONG).show();
					hasFailed = true;
					// The first failing extra row stops the loop; rows inserted before it stay,
					// since the delete already ran.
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
	 * Needs editPrim non-empty and every extra row at least two characters long, untrimmed; one
	 * row holding "a" gives false.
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
		// BELOW rules find rows by id, so each row takes a fresh id from the static counter.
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
		// The listener holds this exact row, so it is removed by identity even after its index has
		// shifted.
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeFromList(newEdit);
			}
		});
		
		
		idEdits++;
		edits.add(newEdit);
		// removeFromList does not read this tag; it looks rows up with indexOf.
		newEdit.setTag(edits.indexOf(newEdit));
		mRelative.addView(newEdit);
	}

	/**
	 * Adding 0.5 makes the cast round to nearest: 5dp at density 1.5 is 7.5 + 0.5 = 8px.
	 */
	public static int dpToPx(final int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * onOptionsItemSelected matches items by these titles, so the two must change together.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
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
	 * Reattaches the row after the removed one to whatever sat above it: removing B from A, B, C
	 * puts C below A; removing A puts B below editPrim; the last row needs no rewiring.
	 */
	public void removeFromList(RelativeLayout v){
		
		int ind = edits.indexOf(v);
		
		// Testing ind == 0 first keeps the next branch from calling edits.get(-1).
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
		

		edits.remove(ind);

		mRelative.removeView(v);
		
		hideKeyboard();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After a successful save, SelectorFragment.loadQualificacao() runs only while the
		// "hasCompleteBefore" preference is false.
		if (item.getTitle() != null){
			if (item.getTitle().toString().equals("Salvar")){
				if(saveFields()){
					if(!getActivity().getSharedPreferences("hasRunBefore",
							FragmentActivity.MODE_PRIVATE).getBoolean("hasCompleteBefore", false))
						SelectorFragment.loadQualificacao();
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
		// Hiding the keyboard needs the focused view's window token.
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
