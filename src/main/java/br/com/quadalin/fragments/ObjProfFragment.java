/*
 * Edits the single professional-objective text kept in Obj_Profissionais as the row with id 1.
 * onCreateView inflates the layout, opens the database and turns on the options menu, then
 * verifyHasData fills the field through ObjetivoDAO. Picking the "Salvar" menu item runs
 * saveFields, which updates or inserts depending on hasData. When the save succeeds and the
 * hasCompleteBefore preference is still false, SelectorFragment.loadFormacao is called next. The
 * database handle stays in the field until onDestroy closes it.
 */
package br.com.quadalin.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import br.com.quadalin.R;
import br.com.quadalin.modelsDAO.ObjetivoDAO;
import br.com.quadalin.singleton.Singleton;

import androidx.fragment.app.Fragment;
import android.view.MenuItem;

public class ObjProfFragment extends Fragment {

    public EditText editObj;
    /**
     * Writes in saveFields go through this handle; it is closed only in onDestroy.
     */
    public SQLiteDatabase dataBase;
    public boolean hasData;

    public ObjProfFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup)inflater.inflate( R.layout.obj_prof_fragment, container, false);
        dataBase = Singleton.getSqliteHelper().getReadableDatabase();
        // SQLite applies foreign_keys per connection, so it is switched on for this handle before
        // any write.
        dataBase.execSQL("PRAGMA foreign_keys = ON");
        // Without this call the fragment's onCreateOptionsMenu would not be invoked, and the save
        // item would not appear.
        setHasOptionsMenu(true);

        editObj = (EditText) root.findViewById(R.id.editObjProf);
        // Runs only after editObj is found, because it writes the loaded text into that field.
        verifyHasData();
        return(root);
    }

    public void verifyHasData() {
        ObjetivoDAO obj = new ObjetivoDAO();
        // loadObjective returns 1 when any row exists; hasData then makes saveFields update that
        // row instead of inserting a new one. A successful insert sets it too.
        if (obj.loadObjective() == 1) {
            hasData = true;
            editObj.setText(obj.objetivo);
        } else
            hasData = false;
    }

    public boolean saveFields ()
    {
        String obj =  editObj.getText().toString();
        // Only an empty field is rejected; there is no trimming, so a text of only spaces is
        // saved.
        if (obj.length() > 0)
        {
            ContentValues content = new ContentValues();
            // The id is fixed at 1, so the "id = 1" clause of the update always targets the row
            // this insert creates.
            content.put("id",1);
            content.put("objetivo",obj);

            if (hasData)//se ja existir dados, atualizar
            {
                // The update's result is not checked, so this branch reports success and returns
                // true whatever happens.
                dataBase.update("Obj_Profissionais",content,"id = 1",null);
                Toast.makeText(getActivity(),
                        getString(R.string.update_successfully),Toast.LENGTH_SHORT).show();
                return true;
            }
            else
            {
                // SQLiteDatabase.insert returns -1 on failure, so only a real new row sets hasData
                // and reports success.
                if ((dataBase.insert("Obj_Profissionais", null, content)) != -1)
                {
                    hasData = true;
                    Toast.makeText(getActivity(),
                            getString(R.string.successfully),Toast.LENGTH_SHORT).show();
                    return true;
                }
                else
                {
                    Toast.makeText(getActivity(),
                            getString(R.string.fill_personal),Toast.LENGTH_LONG).show();
                }
            }
        }
        else
        {
            Toast.makeText(getActivity(),
                    getString(R.string.invalid_fields),Toast.LENGTH_SHORT).show();
        }
        // Reached after an empty field or a failed insert.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, 
    		android.view.MenuInflater inflater) {

        // The title given to add is replaced by "Salvar" below, and onOptionsItemSelected matches
        // on that final title.
        MenuItem save = menu.add("save");
        save.setIcon(R.drawable.ic_action_accept);
        save.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        save.setTitle("Salvar");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getTitle().toString().equals("Salvar"))
        {
            if (saveFields()) {
            	// The next screen is loaded only while the completion flag is unset.
            	if (!getActivity().getSharedPreferences("hasRunBefore",
                         Context.MODE_PRIVATE).getBoolean("hasCompleteBefore", false))
                     SelectorFragment.loadFormacao();
            }
        }
        // Returning false lets other handlers see the selection as well.
        return(false);
    }

    @Override
    public void onDestroy() {
        
    	dataBase.close();
    	super.onDestroy();
    }
}
