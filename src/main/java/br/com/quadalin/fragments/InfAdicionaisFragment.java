/*
 * An Android screen for editing a list of free-text lines kept in the Inf_Adicionais table: one
 * fixed first field plus any number of extra fields inflated at runtime and stacked below it.
 * onCreateView opens the database from the Singleton helper and refills the fields through
 * AdicionaisDAO. The "Mais" menu item adds a field. "Salvar" validates the fields, rewrites the
 * table and, on success, sets a flag in shared preferences. The edits list, mRelative and idEdits
 * work together to keep each extra field placed below the one before it.
 */
package br.com.quadalin.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.quadalin.R;
import br.com.quadalin.modelsDAO.AdicionaisDAO;
import br.com.quadalin.singleton.Singleton;

import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;

public class InfAdicionaisFragment extends Fragment{

	public EditText editPrim;
	public ArrayList<RelativeLayout> edits = new ArrayList<RelativeLayout>();
	public RelativeLayout mRelative;
	/**
	 * Static, so it is shared by every instance of the fragment and is only ever incremented here.
	 * Its values become the view ids that the BELOW rules in addMore and removeFromList point at.
	 */
	public static int idEdits = 1;
	public SQLiteDatabase dataBase;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.inf_adicionais_fragment, container, false);

		setHasOptionsMenu(true);
		dataBase = Singleton.getSqliteHelper().getReadableDatabase();
		dataBase.execSQL("PRAGMA foreign_keys = ON");
		editPrim = (EditText) root.findViewById(R.id.editText1);
		mRelative = (RelativeLayout) root.findViewById(R.id.relative_inf_adicionais);
		// This must run after editPrim and mRelative are assigned, because addMore places new
		// fields relative to them.
		verifyHasData();
		
		return root;
	}

	public void verifyHasData() {
		
		AdicionaisDAO adi = new AdicionaisDAO();
		
		// Example: with three stored rows, row 0 goes into editPrim and two addMore calls create
		// the fields for rows 1 and 2.
		if (adi.loadAdicionais() > 0) {
			
			editPrim.setText(adi.adicionais.get(0));
			
			for (int i=1; i < adi.adicionais.size(); i++) {
				addMore();
				// The index is i-1 because the first value went to editPrim. This assumes edits
				// was empty before the loop.
				EditText edText = (EditText) (edits.get(i-1).findViewById(R.id.editText1));
				edText.setText(adi.adicionais.get(i));
			}
		}
	}

	public boolean saveFields() {
		
		if (verifyFields()) {
			
			boolean error = false;
			// All rows are deleted and then inserted again, each with id 1. The loop stops at the
			// first failed insert, and true is returned only if none failed, the first one included.
			dataBase.execSQL("DELETE FROM Inf_Adicionais");
			ContentValues content = new ContentValues();
			content.put("id", 1);
			content.put("descricao", editPrim.getText().toString());
			if (dataBase.insert("Inf_Adicionais", null, content) == -1) {
				Toast.makeText(getActivity(), getString(R.string.fill_personal), Toast.LENGTH_LONG).show();
				error = true;
			}
			
			for (int i = 0; i < edits.size(); i++) {
				EditText edText = (EditText) (edits.get(i).findViewById(R.id.editText1));
				ContentValues cv = new ContentValues();
				cv.put("id", 1);
				cv.put("descricao", edText.getText().toString());
				if (dataBase.insert("Inf_Adicionais", null, cv) == -1) {
					Toast.makeText(getActivity(), getString(R.string.fill_personal), Toast.LENGTH_LONG).show();
					error = true;
					break;
				}
			}
			if(!error){
				Toast.makeText(getActivity(), getString(R.string.successfully), Toast.LENGTH_SHORT).show();
				return true;
			}
			
		}else
			Toast.makeText(getActivity(), getString(R.string.invalid_fields), Toast.LENGTH_SHORT).show();
		
		return false;
	}

	public boolean verifyFields(){
		// The first field needs at least one character, but each extra field needs at least two,
		// since a length of 1 fails the check below.
		if (editPrim.getText().toString().length() > 0) {
			
			for (int i = 0; i < edits.size(); i++) {
				EditText edText = (EditText) (edits.get(i)
						.findViewById(R.id.editText1));
				int len = edText.getText().toString().length();
				if (len <= 1) {
					return false;
				}
			}
			return true;
		}else
			return false;
	}
	
	public void addMore() {
		// The view is inflated with no parent, so it gets no layout params from a container and
		// they are built by hand below.
		final RelativeLayout newEdit = (RelativeLayout) getLayoutInflater(this.getArguments()).inflate(R.layout.new_edit,
				null);
		newEdit.setId(idEdits);
		int dp = dpToPx(5);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The first extra field goes below editPrim. Each later one goes below the last entry in
		// edits, found by the id set above.
		if (edits.size() == 0) {
			lp.addRule(RelativeLayout.BELOW, editPrim.getId());
		} else {
			lp.addRule(RelativeLayout.BELOW, edits.get(edits.size() - 1)
					.getId());
		}
		lp.topMargin = dp;
		newEdit.setLayoutParams(lp);
		EditText editText = (EditText) newEdit
				.findViewById(R.id.editText1);
		editText.setHint(getString(R.string.type_add_inf));
		
		ImageView imageRemove = (ImageView) newEdit
				.findViewById(R.id.imageView1);
		
		imageRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Removendo a View de sua seção
				removeFromList(newEdit);
				
			}
		});
		idEdits++;
		edits.add(newEdit);
		newEdit.setTag(edits.indexOf(newEdit));
		mRelative.addView(newEdit);
	}

	public static int dpToPx(int dp) {
	    // The 0.5 rounds to the nearest pixel before truncation. For example, 5dp at density 1.5
	    // gives 7.5 + 0.5, which is 8px. The system display metrics are used, not the activity's.
	    return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		MenuItem item2 = menu.add("more");
		item2.setIcon(R.drawable.ic_action_new);
		item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// onOptionsItemSelected matches on these titles, so a change to "Mais" or "Salvar" must be
		// made in both places.
		item2.setTitle("Mais");


		MenuItem item3 = menu.add("save");
		item3.setIcon(R.drawable.ic_action_accept);
		item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item3.setTitle("Salvar");

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public void removeFromList(RelativeLayout myLayout){
		
		int position = edits.indexOf(myLayout);
		
		// The field after the removed one is re-anchored. It goes under editPrim when the first
		// extra field is removed, otherwise under the removed field's predecessor. Example:
		// removing B from [A, B, C] puts C below A. Removing the last field needs no change.
		if (position == 0 && position < edits.size() - 1) {
			
			RelativeLayout next = edits.get(position + 1);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, editPrim.getId());
			lp.topMargin = dpToPx(5);
			next.setLayoutParams(lp);
		}else if (position < edits.size() -1) {
			
			RelativeLayout next = edits.get(position + 1);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, edits.get(position-1).getId());
			lp.topMargin = dpToPx(5);
			next.setLayoutParams(lp);
		}
		
		hideKeyboard();
		// The neighbours are re-anchored before the removal, while position-1 and position+1 still
		// point at them.
		edits.remove(position);
		mRelative.removeView(myLayout);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		String t = item.getTitle().toString();

		//Salvando campos
		if (t.equals("Salvar")) {
			
			if(saveFields()){
				// The hasCompleteBefore flag is written only after a save that reported no errors.
				SharedPreferences runCheck = getActivity().getSharedPreferences("hasRunBefore", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = runCheck.edit();
				edit.putBoolean("hasCompleteBefore" , true);
				edit.commit();
			}
			
		}
		//Adicionando campo
		else if (t.equals("Mais")) {
			hideKeyboard();
			addMore();
			
		}

		// False is returned for every item, including the two handled here.
		return false;
	}

	
	public void hideKeyboard(){
		// getCurrentFocus is null when no view has focus, and then there is no window token to
		// hide the keyboard from.
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),	0);
		}
	}
	
	@Override
	public void onDestroy() {

		dataBase.close();
		super.onDestroy();
	}
	
	
}
