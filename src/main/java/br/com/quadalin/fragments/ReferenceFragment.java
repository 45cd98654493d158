/*
 * Edits the list of references the same way the qualification page does: a fixed field, extra rows
 * added from the "Mais" menu item and chained one under another, and a "Salvar" item that rewrites
 * the Reference table from the non-blank fields. Data flows from ReferenceDAO into the fields when
 * the view is created, and from the fields back into SQLite on save. A successful save records
 * hasCompleteBefore in the hasRunBefore preferences, which stops QualificationFragment from
 * advancing to the experience page on later saves.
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
import br.com.quadalin.modelsDAO.ReferenceDAO;
import br.com.quadalin.singleton.Singleton;

import java.util.ArrayList;

public class ReferenceFragment extends Fragment {

    public EditText editPrim;
    /**
     * Extra rows in display order; row 0 is anchored to editPrim and each later row to the one
     * before it.
     */
    public ArrayList<RelativeLayout> edits = new ArrayList<>();
    /**
     * Shared by all instances and never reset, so row IDs only grow while the process lives.
     */
    public static int idEdits = 1;
    public SQLiteDatabase dataBase ;
    public RelativeLayout mRelative;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        ViewGroup view = (ViewGroup) inflater.inflate( R.layout.fragment_reference, container, false ) ;

        setHasOptionsMenu( true ) ;

        // Loads the database
        dataBase = Singleton.getSqliteHelper().getReadableDatabase() ;
        dataBase.execSQL( "PRAGMA foreign_keys = ON" ) ;

        editPrim = (EditText) view.findViewById( R.id.editText1 ) ;
        mRelative = (RelativeLayout) view.findViewById(R.id.relative_reference);

        // Runs last because addMore needs editPrim and mRelative already found.
        verifyHasData( ) ;

        return view;
    }

    public void verifyHasData( ) {

        ReferenceDAO reference = new ReferenceDAO() ;

        // loadReference reports the number of lines loaded into reference; zero leaves every field
        // empty.
        if (reference.loadReference( ) > 0) {

            editPrim.setText( reference.reference.get( 0 ) ) ;

            for ( int i = 1 ; i < reference.reference.size( ) ; i++) {

                addMore( ) ;
                ((EditText) edits.get(i - 1).findViewById(R.id.editText1)).setText( reference.reference.get( i ) ) ;
            }
        }
    }

    public boolean saveFields( ) {

        // All stored references are dropped first, so the table ends up holding just what is on
        // screen now.
        dataBase.execSQL( "DELETE FROM Reference" ) ;
        boolean hasError = false ;

        String textPrim = editPrim.getText( ).toString( ).trim( ) ;

        if ( textPrim.length( ) > 0 ) {

            ContentValues values = new ContentValues( ) ;
            values.put( "id", 1 ) ;
            values.put( "descricao", textPrim ) ;

            // A -1 from insert means the row was not stored; the toast warns, but the extra rows
            // are still saved.
            hasError = ( dataBase.insert( "Reference", null, values ) == -1 );

            if( hasError ) {

                Toast.makeText( getActivity( ), getString( R.string.fill_personal ), Toast.LENGTH_LONG ).show();
            }
        }

        for( int i = 0 ; i < edits.size( ) ; i++ ) {

            RelativeLayout relativeLayout = edits.get( i ) ;

            String text = ( (EditText) relativeLayout.findViewById( R.id.editText1 ) ).getText( ).toString( ).trim( ) ;

            if ( text.length() > 0 ) {

                ContentValues values = new ContentValues( ) ;
                values.put( "id", 1 ) ;
                values.put( "descricao", text ) ;

                // Stops at the first rejected row; rows already inserted stay in the table.
                if ( dataBase.insert( "Reference", null, values ) == -1 ) {

                    hasError = true ;
                    Toast.makeText( getActivity( ), getString( R.string.fill_personal ), Toast.LENGTH_LONG ).show( ) ;

                    break;
                }
            }
        }

        // Reached with hasError false only if every attempted insert succeeded; the caller treats
        // true as a completed save.
        if ( ! hasError ) {

            Toast.makeText( getActivity( ), getString( R.string.successfully ),
                    Toast.LENGTH_SHORT ).show( ) ;

            MainActivity.setEditedButNotPreviewed( true ) ;
            return true ;
        }

        return false ;
    }

    /**
     * True only when the fixed field is non-empty and each added row has more than one character,
     * untrimmed; with no added rows, the fixed field alone decides.
     */
    public boolean verifyFields( ) {

        if ( editPrim.getText().toString().length() > 0 ) {

            for ( int n = 0; n < edits.size(); n++ ) {

                RelativeLayout r = edits.get( n ) ;

                String texto = ( (EditText) r.findViewById( R.id.editText1 ) ).getText( ).toString( ) ;

                if ( texto.length( ) > 1 ) {

                }
                else {

                    return false;
                }
            }

            return true;
        }
        else{

            return false;
        }
    }

    public void addMore(){

        LayoutInflater layoutInflater = getLayoutInflater(getArguments());

        final RelativeLayout newEdit = (RelativeLayout) layoutInflater.inflate(R.layout.new_edit, null);

        // Unique ID from the static counter, which the next row's BELOW rule points at.
        newEdit.setId(idEdits);

        RelativeLayout.LayoutParams lContentParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int margin = dpToPx(5);

        // Anchors the new row under the current last row, or under editPrim when the list is
        // empty, before appending it.
        if(edits.size() == 0){

            lContentParent.addRule(RelativeLayout.BELOW, editPrim.getId());
        }else{

            lContentParent.addRule(RelativeLayout.BELOW, edits.get(edits.size() - 1).getId());
        }

        lContentParent.topMargin = margin ;
        newEdit.setLayoutParams(lContentParent);

        TextView remove = (TextView) newEdit.findViewById(R.id.remove_field);

        // The click handler keeps a reference to this row, so it removes the right row even after
        // others were removed.
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                removeFromList(newEdit);

            }
        });

        idEdits++;
        edits.add(newEdit);
        // The tag records the index at insertion; it is not updated when earlier rows go away.
        newEdit.setTag(edits.indexOf(newEdit));
        mRelative.addView(newEdit);

    }

    /**
     * Converts dp to pixels with the system density, adding 0.5 for rounding; 5 dp at density 3.0
     * gives 15.5, cast to 15.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {

        MenuItem item = menu.add( "more" ) ;
        item.setIcon( R.drawable.ic_add ) ;
        item.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM ) ;
        item.setTitle( "Mais" ) ;

        MenuItem item2 = menu.add( "save" ) ;
        item2.setIcon( R.drawable.ic_check ) ;
        item2.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM ) ;
        item2.setTitle( "Salvar" ) ;

        super.onCreateOptionsMenu( menu, inflater ) ;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        if ( item.getTitle( ) != null )
        {
            if ( item.getTitle( ).toString( ).equals( "Salvar" ) )
            {
                if ( saveFields( ) )
                {
                    // Marks the whole run as completed; commit writes synchronously, so the flag
                    // is stored before QualificationFragment next reads it.
                    final SharedPreferences prefs = getActivity( ).getSharedPreferences( "hasRunBefore", Context.MODE_PRIVATE ) ;

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("hasCompleteBefore", true);
                    editor.commit();
                }
            }
            else
            if ( item.getTitle().toString().equals("Mais") )
            {
                hideKeyboard( ) ;
                addMore( ) ;
            }
        }

        return false ;
    }

    public void removeFromList( RelativeLayout layout ) {

        // The position is read before removal because the neighbour lookups depend on it.
        int idx = edits.indexOf(layout);

        // First row with a follower: the follower moves up to sit under editPrim.
        if(idx == 0 &&  idx < edits.size() -1 ){

            RelativeLayout actual = edits.get(idx +1);
            RelativeLayout.LayoutParams lEdit = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lEdit.addRule(RelativeLayout.BELOW, editPrim.getId());
            lEdit.topMargin = dpToPx(5);
            actual.setLayoutParams(lEdit);

        }else if(idx < edits.size() -1 ){

            // Middle row: the follower is pinned under the removed row's predecessor. Removing the
            // last row needs no re-anchoring.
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

    public void hideKeyboard( ) {

        // Skipped when nothing has focus, because the window token comes from the focused view.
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
