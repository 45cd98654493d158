/*
 * Edits a list of qualification texts: one fixed field, editPrim, plus any number of extra rows
 * inflated from new_edit and stacked in mRelative, each placed BELOW the one before it.
 * verifyHasData loads the stored strings through QualificacaoDAO, putting the first into editPrim
 * and adding one row for each of the rest. The "Mais" item calls addMore. Each row's remove icon
 * calls removeFromList, which re-anchors the following row. The "Salvar" item calls saveFields,
 * which checks the texts with verifyFields, deletes every Qualificacao row and inserts each text
 * again. The order in edits must match the order on screen, because both the layout rules and the
 * save loop follow it.
 */
package br.com.quadalin.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.quadalin.R;
import br.com.quadalin.modelsDAO.QualificacaoDAO;
import br.com.quadalin.singleton.Singleton;

import androidx.fragment.app.Fragment;
import android.view.MenuItem;

import java.util.ArrayList;

public class QualificacaoFragment extends Fragment {

    /**
     * Supplies the view id of each added row so that later rows can be anchored BELOW it. Being
     * static, it keeps counting across instances of this fragment.
     */
    public static int idEdits = 1;
    public EditText editPrim;
    public RelativeLayout mRelative;
    /**
     * Holds the added rows in display order: index 0 sits below editPrim and index i sits below
     * index i-1.
     */
    public ArrayList<RelativeLayout> edits = new ArrayList<RelativeLayout>();
    public SQLiteDatabase dataBase;

    public QualificacaoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup)inflater.inflate( R.layout.academica_fragment, container, false);
        setHasOptionsMenu(true);
        dataBase = Singleton.getSqliteHelper().getReadableDatabase();
        // SQLite applies foreign_keys per connection, so it is enabled on this handle before the
        // inserts in saveFields.
        dataBase.execSQL("PRAGMA foreign_keys = ON");
        editPrim = (EditText) root.findViewById(R.id.editText1);
        editPrim.setHint(getString(R.string.type_qualification));
        mRelative = (RelativeLayout)root.findViewById(R.id.relative_academica);
        verifyHasData();
        return(root);
    }

    public void verifyHasData ()
    {
        QualificacaoDAO qual = new QualificacaoDAO();
        if (qual.loadQualificacao() > 0)
        {
            editPrim.setText(qual.qualificacao.get(0));
            // Starts at 1 because index 0 went into editPrim. addMore appends to edits, so the new
            // row is edits.get(i-1). With three strings, for example, rows 0 and 1 receive strings
            // 1 and 2.
            for (int i = 1; i < qual.qualificacao.size(); i++)
            {
                addMore();
                EditText edText = (EditText)edits.get(i-1).findViewById(R.id.editText1);
                edText.setText(qual.qualificacao.get(i));
            }
        }
    }

    public boolean saveFields ()
    {
        if (verifyFields())
        {
            // Clearing the table first makes it mirror the screen exactly. No transaction wraps
            // this, so if an insert fails, only the rows inserted before it remain.
            dataBase.execSQL("DELETE FROM Qualificacao");//deletar tudo para salvar novamente

            ContentValues content = new ContentValues(); //fixo
            // Every inserted row is given the same id value of 1, both here and in the loop below.
            content.put("id",1);
            content.put("descricao",editPrim.getText().toString());
            long first = dataBase.insert("Qualificacao", null, content);

            // A failed first insert still lets the loop run, but error stays true, so success is
            // never reported and the method returns false.
            boolean error = first == -1;//caso entrar em um erro
            if (error)
            {
                Toast.makeText(getActivity(),
                        getString(R.string.fill_personal),Toast.LENGTH_LONG).show();
            }
            // The loop stops at the first failed insert, and the rows after it are not written.
            for (int i = 0; i < edits.size(); i++)
            {
                EditText edText = (EditText)edits.get(i).findViewById(R.id.editText1);
                ContentValues edContent = new ContentValues();
                edContent.put("id",1);
                edContent.put("descricao",edText.getText().toString());
                if ((dataBase.insert("Qualificacao", null, edContent)) == -1)
                {
                    Toast.makeText(getActivity(),
                            getString(R.string.fill_personal),Toast.LENGTH_LONG).show();
                    error = true;
                    break;
                }
            }
            if (!error)
            {
                Toast.makeText(getActivity(),
                        getString(R.string.successfully),Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        else
        {
            Toast.makeText(getActivity(),
                    getString(R.string.invalid_fields),Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public boolean verifyFields ()
    {
        //se o primeiro editText estiver vazio , nao salve
        if (editPrim.getText().toString().length() > 0)
        {
            // Every extra row needs at least 2 characters, while editPrim needs only 1. For
            // example, an extra row holding "a" fails and one holding "ab" passes. With no extra
            // rows, only editPrim is checked.
            for (int i = 0; i < edits.size(); i++)
            {
                EditText edText = (EditText)edits.get(i).findViewById(R.id.editText1);
                int len = edText.getText().toString().length();
                if (len > 1)//o editText deve ter no minimo 2 caracteres
                    continue;
                else
                    return false;
            }
        }
        else
            return false;
        return true;
    }

    public void addMore ()
    {
        
        // Inflated with no parent, so the layout params must be set by hand below before the row
        // is added.
        final RelativeLayout newEdit = (RelativeLayout)getLayoutInflater(getArguments()).inflate(R.layout.new_edit, null);
        // A unique id is needed because the next row's BELOW rule refers to it.
        newEdit.setId(idEdits);

        // With a density of 2.0, for example, 5 dp gives 10 px.
        int dp = dpToPx(5);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (edits.size() == 0)//coloca abaixo do primeiro editText
          lp.addRule(RelativeLayout.BELOW, editPrim.getId());
        else// senao , utilizar o ultimo editText inserido
          lp.addRule(RelativeLayout.BELOW, edits.get(edits.size() - 1).getId());

        lp.topMargin = dp;
        newEdit.setLayoutParams(lp);
        EditText editText = (EditText)newEdit.findViewById(R.id.editText1);
        editText.setHint(getString(R.string.type_qualification));

        ImageView imageRemove = (ImageView)newEdit.findViewById(R.id.imageView1);
        // The listener captures newEdit itself, so removal finds the row by identity rather than
        // by position.
        imageRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            { removeFromList(newEdit); }
        });
        idEdits++;//incremento o id dos edits
        edits.add(newEdit);
        // The tag is the index at the time of insertion; removeFromList looks the row up with
        // indexOf, not with this tag.
        newEdit.setTag(edits.indexOf(newEdit));
        mRelative.addView(newEdit);
    }

    public static int dpToPx (int dp)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel. At a density of 1.5, for
        // example, 5 dp gives 7.5 + 0.5 = 8.0, which becomes 8 px. The system display metrics are
        // used rather than the Activity's.
        int px = (int) ((dp * displayMetrics.density) + 0.5f);
        return px;
    }

    public void removeFromList (RelativeLayout myLayout)
    {
        int position = edits.indexOf(myLayout);//pega a posicao do layout no arraylist

        // Removing the first row when more rows follow: the next row is re-anchored to editPrim.
        if (position == 0 && position < edits.size() - 1)//se for o primeiro layout criado no layout
        {
            RelativeLayout next = edits.get(position+1);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, editPrim.getId());
            lp.topMargin = dpToPx(5);
            next.setLayoutParams(lp);
        }
        else if (position < edits.size() - 1)//se nao
        {
            RelativeLayout next = edits.get(position+1);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, edits.get(position-1).getId());
            lp.topMargin = dpToPx(5);
            next.setLayoutParams(lp);
        }
        // Hides the keyboard first, because the row being removed may hold the focus.
        hideKeyboard();
        // The removal happens after re-anchoring, because re-anchoring reads the neighbours by
        // their current indices.
        edits.remove(position);
        mRelative.removeView(myLayout);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu,
            android.view.MenuInflater inflater) {

        // Titles "Mais" and "Salvar" are what onOptionsItemSelected compares against, not the
        // strings passed to add.
        MenuItem another = menu.add("more");
        another.setIcon(R.drawable.ic_action_new);
        another.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        another.setTitle("Mais");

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
                    SelectorFragment.loadExperiencia();
            }
        }
        else if (item.getTitle().toString().equals("Mais"))
        {
            hideKeyboard();
            addMore();
        }
        return(false);
    }

    public void hideKeyboard ()
    {

        // Needs a focused view, because its window token is what hideSoftInputFromWindow takes.
        if (getActivity().getCurrentFocus() != null)
        {
            InputMethodManager inputManager = (InputMethodManager)
            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getActivity().
                            getCurrentFocus().getWindowToken(),
            0);
        }
    }

    @Override
    public void onDestroy() {
        
    	dataBase.close();
        super.onDestroy();
    }
}
