package br.com.quadalin.fragments;

import android.content.ContentValues;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.quadalin.MainActivity;
import br.com.quadalin.R;
import br.com.quadalin.modelsDAO.ExperienceDAO;
import br.com.quadalin.singleton.Singleton;

import java.util.ArrayList;

/** 
 * Classe que exibe os campos onde serão colocadas as experiências do usuário	
 */
public class ExperienceFragment extends Fragment {
	/** 
	 * O atributo edits armazena os EditText que serão exibidos a partir da selecão 
	 *	do usário.
	 */
	public ArrayList<RelativeLayout> edits = new ArrayList<RelativeLayout>();
	/** 
	 * A variável idEdits traça um ID para cada novo EditText a ser criado
	 */
	public static int idEdits = 1;
	/** 
	 * A variável editPrim representa o EditText inicial do layout, usado como
	 * 	referência para os demais.
	 */
	public EditText editPrim;
	/** 
	 * A variável mRelative é uma RelativeLayout que servirá para acomodar as
	 * 	EditText que estarão na lista edits.
	 */
	public RelativeLayout mRelative;
	/** 
	 * O atributo SQLiteDatabase dataBase será utilizado para 
	 * 	salvar no banco de dados interno.
	 */
	public SQLiteDatabase dataBase;
	
	
	/**
	 * Método público onCreateView(). Método reescrito para carregar e retornar um fragment
	 *	para experiências.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cria um objeto ViewGroup recebendo as alterações do inflate do resgate do
		//	layout fragment_academic_formation.xml
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_academic_formation,
				container, false);
		// Habilita o menu
		setHasOptionsMenu(true);
		// Abre o banco de dados e habilita as chaves estrangeiras.
		this.dataBase = Singleton.getSqliteHelper().getReadableDatabase();
		// SQLite applies foreign_keys per connection, so it is switched on here on the same
		// connection that the save path writes through.
		this.dataBase.execSQL("PRAGMA foreign_keys = ON");
		// Cria um objeto EditText recebendo o primeiro EditText do layout
		//	fragment_academic_formation.xml. Este serve como referencia para os demais
		//	novos que virão a ser adicionados.
		editPrim = (EditText) v.findViewById(R.id.editText1);
		// Modifica o texto sobre os novos EditText
		//	conforme sua posse de experiência.
		((TextView) v.findViewById(R.id.description)).setText(getString(R.string.type_experience));
		// Resgata o objeto RelativeLayout e envia ao atributo da classe
		this.mRelative = (RelativeLayout) v.findViewById(R.id.relative_academica);
		// Must run after editPrim and mRelative are assigned, because it calls addMore, which
		// anchors rows to editPrim and adds them to mRelative.
		verifyHasData();
		// Envia a view para ser exibida e finaliza o método.
		return v;
	}
	
	
	/**
	 * Método de abstração. Cria e concatena os EditText(s) caso contenha dados
	 *	em sua base de dados.
	 */
	public void verifyHasData() {
		ExperienceDAO objeto = new ExperienceDAO();
		// The first stored text goes into editPrim and each later one gets its own added row. For
		// example, 3 stored texts fill editPrim and add two rows.
		if(objeto.loadExperiencia() > 0) {
			this.editPrim.setText(objeto.experience.get(0));
			for(int i = 1; i < objeto.experience.size(); i++) {
				addMore();
				// addMore has just appended a row, so stored item i belongs to edits index i-1.
				// Item 1 goes in row 0, item 2 in row 1.
				EditText mEditText = (EditText) edits.get(i-1).findViewById(R.id.editText1);
				mEditText.setText(objeto.experience.get(i));
			}
		}
	}
	
	
	/** 
	 * Método interno projetado para captar as informações nos campos de preenchimento e salva
	 *	na base de dados interna.
	 */
	public boolean saveFields() {
		// Variável auxiliar que concentra status para condições.
		boolean deuErro = false;
		// Deleta os dados da tabela Experiência
		this.dataBase.execSQL("DELETE FROM Experiencia");
		// Pega o texto do atributo editPrim e evita qualquer espaço vázio.
		String descricao = this.editPrim.getText().toString().trim();
		// Verifica se o texto contem algo válido.
		if(descricao.length() > 0) {
			// Cria os valores para a tabela no banco de dados
			ContentValues values = new ContentValues();
			values.put("id", 1);
			values.put("descricao", descricao);
			// Salva no banco de dados os valores e armazena mensagens de erro.
			if(this.dataBase.insert("Experiencia", null, values) == -1l) {
				// insert returns -1 when the row is rejected. The DELETE above is not rolled back,
				// so the table keeps only the rows inserted before the failure.
				Toast.makeText(getActivity(), getString(R.string.fill_personal), Toast.LENGTH_LONG).show();
				deuErro = true;
			}
		}
		// Faz uma repetição para salvar todos os dados da lista.
		for(int i = 0; i < this.edits.size(); i++) {
			// Resgata o EditText das opções e faz a análise.
			EditText edit = (EditText) this.edits.get(i).findViewById(R.id.editText1);
			// Pega o texto do atributo descricao e evita qualquer espaço vázio.
			descricao = edit.getText().toString().trim();
			// Verifica se o texto contem algo válido.
			if(descricao.length() > 0){
				// Cria os valores para a tabela no banco de dados
				ContentValues values = new ContentValues();
				values.put("id", 1);
				values.put("descricao", descricao);
				// Salva no banco de dados os valores e armazena mensagens de erro.
				if(this.dataBase.insert("Experiencia", null, values) == -1l) {
					Toast.makeText(getActivity(), getString(R.string.fill_personal), Toast.LENGTH_LONG).show();
					deuErro = true;
					// Stops at the first rejected row, so later rows are not tried and only one
					// error toast appears.
					break;
				}
			}
		}
		// Caso todos os campos estejam preenchidos como deveria, será mostrado uma mensagem ao usuário.
		if(deuErro == false) {
			// Blank fields are skipped without error, so saving with every field empty still
			// reaches this success path.
			Toast.makeText(getActivity(), getString(R.string.successfully), Toast.LENGTH_SHORT).show();
			// Coloca o diagnóstico na classe MainActivity como Active
			MainActivity.setEditedButNotPreviewed(true);
			return true;
		}
		// Retorna falso caso tenha ocorrido algum erro ao salvar
		return false;
	}
	
	
	/**
	 * Método interno que verifica se todos os campos foram preenchidos.
	 */
	public boolean verifyFields() {
		// editPrim only needs one character, even a space, since it is not trimmed. Each added row
		// needs at least two characters, so a row holding "a" fails.
		if(this.editPrim.getText().toString().length() > 0) {
			for(int i = 0; i < this.edits.size(); i++) {
				EditText editExp = (EditText) this.edits.get(i).findViewById(R.id.editText1);
				String filter = editExp.getText().toString();
				if(filter.length() <= 1) {
					return false;
				}
			}
		}
		else {
			return false;
		}
		return true;
	}
	
	
	/** 
	 * A função interna addMore() adiciona um novo EditText a partir do modelo Xml referencia.
	 *	Ela faz isso verificando a ultima casa da lista de edits
	 */
	public void addMore() {
		// inflate do layout referente a esse Edit no RelativeLayout
		final RelativeLayout newEdit = (RelativeLayout) getLayoutInflater(getArguments()).inflate(R.layout.new_edit, null);
		// Atribui o idEdits do escopo global como ID
		newEdit.setId(idEdits);
		// margem em dp para o novo Edit
		int margin = dpToPx(5);
		// cria o layout para ele
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// verifica se a lista está vazia. caso esteja, atribui o id como abaixo do edit referencia
		if(this.edits.size() == 0) {
			// The first added row sits below editPrim and each later one below the previous row,
			// so the rows form a chain of BELOW anchors.
			param.addRule(RelativeLayout.BELOW, this.editPrim.getId());
		}
		// caso contrario, atribui ao ID a ultima casa da lista
		else {
			// The anchor is found by view id, which comes from idEdits. Rows that share an id
			// would make this anchor ambiguous.
			param.addRule(RelativeLayout.BELOW, this.edits.get(this.edits.size() - 1).getId());
		}
		// atribui o margin do param
		param.topMargin = margin;
		// atribui o param a este novo edit
		newEdit.setLayoutParams(param);
		// Resgata o edit do Relative
		EditText mEdit = (EditText) newEdit.findViewById(R.id.editText1);
		// atribui um hint de acordo com coleção strings
		mEdit.setHint(getString(R.string.type_experience));
		// Resgata o botão cancelar deste edit gerado.
		ImageView past = (ImageView) newEdit.findViewById(R.id.imageView1);
		// The listener keeps the view itself rather than its index, because indexes shift after
		// any earlier row is removed.
		past.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				removeFromList(newEdit);
			}
		});
		// Acresce o numero ao idEdits no escopo global
		idEdits++;
		// adiciona o edit a coleção                       
		this.edits.add(newEdit);
		// atribui o index do edit como TAG
		newEdit.setTag(this.edits.indexOf(newEdit));
		// adiciona o Relative
		this.mRelative.addView(newEdit);
	}
	
	
	/** 
	 * MÉTODO PARA RESOLUÇÃO. Converte DP em PX (library: android.content.res.Resources)
	 */ 
	public static int dpToPx(int dp) {
	    // Rounds to the nearest pixel using the system display density. For example, 5 dp at
	    // density 1.5 gives 7.5 + 0.5 = 8 px, and at density 2.0 gives 10 px.
	    return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
	
	
	/**
	 * Método sobrescrito. Ele cria as opções do menu da classe (Mais e Salvar)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
		// onOptionsItemSelected matches items by title, so the "Mais" and "Salvar" titles set
		// below must stay identical to the strings compared there.
		MenuItem plus_more = menu.add("more");
		plus_more.setIcon(R.drawable.ic_add);
		plus_more.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		plus_more.setTitle("Mais");
		
		MenuItem salvar = menu.add("save");
		salvar.setIcon(R.drawable.ic_check);
		salvar.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM);
		salvar.setTitle("Salvar");

        super.onCreateOptionsMenu(menu, inflater);
    }    
	
	
	/**
	 * Método sobrescrito. É habilitado para ser possível detectar o movimento do usuário
	 *	referente ao Menu exibido na ActionBar.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getTitle() != null) {
			if(item.getTitle().toString().equals("Salvar")) {
				if(saveFields() == true) {
					// loadAdicionais runs only while the "hasCompleteBefore" preference is still
					// false or absent.
					if(!getActivity().getSharedPreferences("hasRunBefore", Context.MODE_PRIVATE).getBoolean("hasCompleteBefore", false)) {
						SelectorFragment.loadAdicionais();
					}
				}
			}
			else if(item.getTitle().toString().equals("Mais")) {
				hideKeyboard();
				addMore();
			}
		}
		// Returning false even after handling an item lets normal menu processing continue past
		// this fragment.
		return false;
	}
	
	
	/** 
	 * Método interno callback declarado em um ImageView usado como botão de Remover. Quando clicado,
	 *	ele será removido da lista e modificará a ancora do item abaixo, do "TOP" do edit acima
	 *	passando a ter as mesmas configurações do removido. Caso ele seja o primeiro, edit de 
	 *	referencia será utilizado.
	 */
	public void removeFromList(RelativeLayout removedLayout) {
		// Resgata qual o indice atual desta view removida da coleção edits
		int index = this.edits.indexOf(removedLayout);
		// Caso sejá o primeiro e tenha ao menos um abaixo
		if(index == 0 && index < (this.edits.size()-1)) {
			// pega o primeiro abaixo
			RelativeLayout nextLayout = this.edits.get(index + 1);
			// cria o layout param com a ancora do edit referencia
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// When the first row is removed, the row below it takes over the anchor to editPrim so
			// it does not lose its position.
			param.addRule(RelativeLayout.BELOW, this.editPrim.getId());
			param.topMargin = dpToPx(5);
			nextLayout.setLayoutParams(param);
		}
		// caso sejá intermediario a lista (todos exceto o ultimo)
		else if(index < (this.edits.size()-1)) {
			// pega o proximo abaixo
			RelativeLayout nextLayout = this.edits.get(index + 1);
			// cria o layout param usando a ancora de baixo dele usando o index -1
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// A middle row's successor is re-anchored below the row before it. Removing the last
			// row needs no re-anchoring because nothing points to it.
			param.addRule(RelativeLayout.BELOW, this.edits.get(index-1).getId());
			param.topMargin = dpToPx(5);
			// atribui o param a este proximo
			nextLayout.setLayoutParams(param);
		}
		// caso seja o final da lista ele não fará nada
		// Chama sua função para recolher o teclado
		hideKeyboard();
		// depois remove ele da coleção edits
		this.edits.remove(index);
		// e por ultimo remove do Relative Geral
		this.mRelative.removeView(removedLayout);
	}
	
	
	/** 
	 * Método interno para esconder o teclado. Ela é utilizada para limpar a navegação ao apagar
	 * 	ou excluir elementos da classe.
	 */
	public void hideKeyboard() {
		// A condição verificará se existe alguma view com foco na Activity
		if(getActivity().getCurrentFocus() != null) {
			// Caso tenha sido selecionado alguém, se usará um InputMethod para dizer com 
			//	precisão o seu xesto e dar o escondido.
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			// Uses the focused view's window token. The null check above keeps this from running
			// when nothing has focus.
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	
	/**
	 * Método sobrescrito. É utilizado para descartar outras ações na classe e fechar
	 *	a base de dados instanciada logo no inicio da classe.
	 */
	@Override
	public void onDestroy() {
		// Closes the database opened in onCreateView, so it must not be used after this point.
		this.dataBase.close();
		super.onDestroy();
	}
}
