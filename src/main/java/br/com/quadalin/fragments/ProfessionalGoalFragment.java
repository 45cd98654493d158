/*
 * Edits one professional-objective text, stored as row id 1 of the Obj_Profissionais table.
 * onCreateView opens the database, turns on foreign-key checks and calls verifyHasData to load any
 * stored text and set hasData. The save menu item runs saveFields, which updates or inserts
 * depending on hasData. On first run a successful save then moves on through
 * SelectorFragment.loadFormacao.
 */
package br.com.quadalin.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.quadalin.MainActivity;
import br.com.quadalin.R;
import br.com.quadalin.modelsDAO.ProfessionalGoalDAO;
import br.com.quadalin.singleton.Singleton;

public class ProfessionalGoalFragment extends Fragment {

    public EditText editObj;

    public SQLiteDatabase dataBase;
    public boolean hasData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_professional_goal, container, false);

        dataBase = Singleton.getSqliteHelper().getReadableDatabase();
        // Foreign-key checks apply per connection. With them on, an insert rejected by a
        // constraint returns -1, which saveFields reports with the fill_personal message.
        dataBase.execSQL( "PRAGMA foreign_keys = ON" );

        setHasOptionsMenu(true);

        editObj = (EditText) root.findViewById(R.id.editObjProf);

        verifyHasData();

        return root;
    }

    /**
     * hasData comes from this load and is set by a successful insert. It decides between update and
     * insert in saveFields.
     */
    public void verifyHasData(){
        ProfessionalGoalDAO p = new ProfessionalGoalDAO();
        // loadObjective() returning 1 means a stored objective exists, and its text fills the
        // field.
        if ( p.loadObjective() == 1 ){
            hasData = true;
            editObj.setText( p.objective );
        } else {
            hasData = false;
        }
    }

    /**
     * Rejects only empty text; any non-empty text, even whitespace, is saved.
     */
    public boolean saveFields(){
        String objective = editObj.getText().toString();
        if ( objective.length() > 0 ) {
            if (hasData) {
                ContentValues values = new ContentValues();
                values.put("id", 1);
                values.put("objetivo", objective);
                // Always writes the single row with id 1, the same id the insert branch uses.
                dataBase.update("Obj_Profissionais", values, "id = 1", null);
                Toast.makeText(getActivity(), getString(R.string.update_successfully), Toast.LENGTH_SHORT).show();
                MainActivity.setEditedButNotPreviewed(true);
                return true;
            } else {
                ContentValues values = new ContentValues();
                values.put("id", 1);
                values.put("objetivo", objective);
                // insert returns -1 on failure. hasData is set only on success, so a failed insert
                // is attempted again on the next save.
                long ret = dataBase.insert("Obj_Profissionais", null, values);
                if (ret != -1) {
                    hasData = true;
                    Toast.makeText(getActivity(), getString(R.string.successfully), Toast.LENGTH_SHORT).show();
                    MainActivity.setEditedButNotPreviewed(true);
                    return true;
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fill_personal), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.invalid_fields), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add( "save" );
        item.setIcon(R.drawable.ic_check);
        item.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // onOptionsItemSelected matches on this title, not on "save".
        item.setTitle("Salvar");
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getTitle() != null && item.getTitle().toString().equals("Salvar")){
            if ( saveFields() ){
                // Only while hasCompleteBefore is unset does a successful save call
                // SelectorFragment.loadFormacao.
                if ( ! getActivity().getSharedPreferences("hasRunBefore", Context.MODE_PRIVATE).getBoolean("hasCompleteBefore", false) ){
                    SelectorFragment.loadFormacao();
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Closes the connection opened in onCreateView.
        dataBase.close();
        super.onDestroy();
    }
}
