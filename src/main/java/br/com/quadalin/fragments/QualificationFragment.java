/*
 * Edits a variable-length list of qualification lines: one fixed field plus rows the user adds
 * through the "Mais" menu item, each stacked under the previous one in a RelativeLayout. When the
 * view is created it opens the shared SQLite database and refills the fields from
 * QualificationDAO. "Salvar" wipes the Qualificacao table and reinserts every non-blank field.
 * addMore and removeFromList keep the edits list in on-screen order and keep each row's BELOW rule
 * pointing at its predecessor, so the column stays linked.
 */
package br.com.quadalin.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.quadalin.MainActivity;
import br.com.quadalin.R;
import br.com.quadalin.modelsDAO.QualificationDAO;
import br.com.quadalin.singleton.Singleton;

import java.util.ArrayList;

public class QualificationFragment extends Fragment {

    private RelativeLayout mRelative;
    private EditText editPrim;
    /**
     * Added rows in on-screen order; index 0 sits below editPrim and index i sits below index i-1.
     */
    private ArrayList<RelativeLayout> edits = new ArrayList<>();
    /**
     * Static, so view IDs keep counting up across instances of this fragment; each added row takes
     * the current value as its ID, then the counter is incremented.
     */
    private static int idEdits = 1 ;
    public SQLiteDatabase dataBase ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_academic_formation, container, false);

        setHasOptionsMenu(true);

        ((TextView)view.findViewById(R.id.description)).setText( getString( R.string.type_qualification ));

        // Loads the database
        dataBase = Singleton.getSqliteHelper().getReadableDatabase() ;
        // SQLite enables foreign key checks per connection, so this runs each time the database is
        // opened here.
        dataBase.execSQL("PRAGMA foreign_keys = ON");

        editPrim = (EditText) view.findViewById(R.id.editText1);

        mRelative = (RelativeLayout) view.findViewById(R.id.relative_academica);

        // Must follow the lookups of editPrim and mRelative, because restoring extra lines calls
        // addMore, which anchors rows to editPrim and adds them to mRelative.
        verifyHasData();

        return view;
    }

    // Verify if informations was saved before
    private void verifyHasData() {

        QualificationDAO qualificacao = new QualificationDAO( ) ;

        if (qualificacao.loadQualificacao() > 0) {

            editPrim.setText(qualificacao.qualification.get(0));

            for (int i = 1; i < qualificacao.qualification.size(); i++) {

                // addMore appends to edits, so edits.get(i - 1) is the field just created.
                addMore();

                ((EditText) edits.get(i - 1).findViewById(R.id.editText1)).setText(qualificacao.qualification.get(i));
            }

        }
    }

    // Saves fields to database
    private boolean saveFields() {

        // Saving replaces the whole table: every stored line is deleted and only the current
        // non-blank fields are written back.
        dataBase.execSQL( "DELETE FROM Qualificacao" ) ;

        boolean hasError = false ;

        String textPrim = editPrim.getText( ).toString( ).trim( ) ;

        // Blank or whitespace-only text is skipped, so clearing a field deletes that line.
        if ( textPrim.length( ) > 0 ) {

            ContentValues values = new ContentValues( ) ;
            values.put( "id", 1 ) ;
            values.put( "descricao", textPrim ) ;

            // insert returns -1 when SQLite rejects the row; the toast warns, but the loop below
            // still runs.
            hasError = ( dataBase.insert( "Qualificacao", null, values ) == -1 ) ;

            if ( hasError ) {

                Toast.makeText( getActivity( ), getString( R.string.fill_personal ), Toast.LENGTH_LONG ).show( ) ;
            }

        }

        // Rows are saved in list order, so reloading restores them in the same order; the first
        // failing insert stops the loop.
        for (int n = 0; n < edits.size(); n++) {

            RelativeLayout r = edits.get(n);
            String text = ((EditText) r.findViewById(R.id.editText1)).getText( ).toString( ).trim( ) ;

            if ( text.length( ) > 0 ) {

                ContentValues values = new ContentValues( ) ;
                values.put( "id", 1 ) ;
                values.put( "descricao", text ) ;

                if ( dataBase.insert( "Qualificacao", null, values ) == -1 ) {

                    hasError = true ;
                    Toast.makeText( getActivity( ), getString( R.string.fill_personal ), Toast.LENGTH_LONG ).show( ) ;
                    break ;
                }

            }
        }

        if ( ! hasError ) {

            Toast.makeText( getActivity( ), getString( R.string.successfully ), Toast.LENGTH_SHORT).show( ) ;
            // Flags MainActivity that content changed; the true result then lets
            // onOptionsItemSelected decide whether to move to the next page.
            MainActivity.setEditedButNotPreviewed( true ) ;
            return true ;
        }

        return false ;
    }

    /**
     * Returns true only if the fixed field has any text and every added row holds at least two
     * characters; text is not trimmed, so spaces count, and a row holding just "a" makes the
     * result false.
     */
    public boolean verifyFields() {

        if(editPrim.getText().toString().length() > 0 ){
            for (int n = 0; n < edits.size(); n++) {

                RelativeLayout r = edits.get(n);

                String texto = ((EditText) r.findViewById(R.id.editText1)).getText().toString();

                if (texto.length() > 1) {

                } else {
                    return false;
                }
            }
            return true;
        }
        else{
            return false;
        }
    }

    private void addMore(){

        LayoutInflater layoutInflater = getLayoutInflater(getArguments());

        final RelativeLayout newEdit = (RelativeLayout) layoutInflater.inflate(R.layout.new_edit, null);

        // The next row's BELOW rule refers to this ID, so each row needs a distinct one.
        newEdit.setId(idEdits);

        RelativeLayout.LayoutParams lContentParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int margin = dpToPx(5);

        // The first added row hangs under the fixed field; later rows hang under the last entry in
        // edits, read before the new row is appended.
        if(edits.size() == 0){

            lContentParent.addRule(RelativeLayout.BELOW, editPrim.getId());
        }else{

            lContentParent.addRule(RelativeLayout.BELOW, edits.get(edits.size() - 1).getId());
        }

        lContentParent.topMargin = margin ;
        newEdit.setLayoutParams(lContentParent);

        TextView remove = (TextView) newEdit.findViewById(R.id.remove_field);

        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                removeFromList(newEdit);

            }
        });

        idEdits++;
        edits.add(newEdit);
        // The tag holds the row's index at the moment it was added; removeFromList finds rows by
        // identity and does not renumber tags.
        newEdit.setTag(edits.indexOf(newEdit));
        mRelative.addView(newEdit);

    }
    /**
     * Rounds to the nearest pixel using the system display density: with density 2.0, 5 dp gives
     * 5*2+0.5 = 10.5, truncated to 10; with 1.5 it gives 8.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public void removeFromList(RelativeLayout layout){

        int idx = edits.indexOf(layout);

        // Removing the first added row: its follower must now hang under the fixed field.
        if(idx == 0 &&  idx < edits.size() -1 ){

            RelativeLayout actual = edits.get(idx +1);
            RelativeLayout.LayoutParams lEdit = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lEdit.addRule(RelativeLayout.BELOW, editPrim.getId());
            lEdit.topMargin= dpToPx(5);
            actual.setLayoutParams(lEdit);

        }else if(idx < edits.size() -1 ){

            // Removing a middle row: the follower is re-anchored under the row before it. A last
            // row needs no change, because nothing hangs under it.
            RelativeLayout prev = edits.get(idx - 1);
            RelativeLayout actual = edits.get(idx +1);

            RelativeLayout.LayoutParams lEdit = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lEdit.addRule(RelativeLayout.BELOW, prev.getId());
            lEdit.topMargin= dpToPx(5);
            actual.setLayoutParams(lEdit);
        }

        hideKeyboard();

        edits.remove(idx);

        mRelative.removeView(layout);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Items are later told apart by their titles "Mais" and "Salvar", not by IDs, so renaming
        // a title breaks its action.
        MenuItem item = menu.add("more");
        item.setIcon(R.drawable.ic_add);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setTitle("Mais");

        MenuItem item2 = menu.add("save");
        item2.setIcon(R.drawable.ic_check);
        item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item2.setTitle("Salvar");

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        if ( item.getTitle( ) != null ) {

            if ( item.getTitle().toString( ).equals( "Salvar" ) ) {

                if ( saveFields() ) {

                    // ReferenceFragment sets hasCompleteBefore to true when it saves; until then,
                    // each save here moves forward to the experience page.
                    final SharedPreferences preferences = getActivity().getSharedPreferences("hasRunBefore", Context.MODE_PRIVATE);
                    boolean hasCompleteBefore = preferences.getBoolean( "hasCompleteBefore", false ) ;

                    if ( ! hasCompleteBefore ) {

                        SelectorFragment.loadExperiencia( ) ;
                    }
                }
            }
            else if ( item.getTitle( ).toString( ).equals( "Mais" ) ) {

                hideKeyboard( ) ;
                addMore( ) ;
            }
        }

        return false ;
    }

    public void hideKeyboard( ) {

        // Without a focused view there is no window token to pass, so nothing is done.
        if ( getActivity( ).getCurrentFocus( ) != null ) {

            InputMethodManager inputManager = (InputMethodManager) getActivity( ).getSystemService( Context.INPUT_METHOD_SERVICE ) ;
            inputManager.hideSoftInputFromWindow( getActivity( ).getCurrentFocus( ).getWindowToken( ), 0 ) ;
        }
    }

    @Override
    public void onDestroy( ) {

        dataBase.close( ) ;
        super.onDestroy( ) ;
    }

}
