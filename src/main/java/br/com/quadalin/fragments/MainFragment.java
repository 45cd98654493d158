/*
 * Shows six section titles from string resources through ListMainAdapter, and a tap on a row runs
 * ExpandAnimation on that row's toolbar with a duration argument of 300. A global-layout listener
 * passes each run of newly created row views to the adapter's organizeLayout, tracking progress in
 * base and limit, and removes itself once all rows exist. Menu items are cleared while this
 * fragment is shown.
 */
package br.com.quadalin.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.quadalin.R;
import br.com.quadalin.adapter.ListMainAdapter;
import br.com.quadalin.util.ExpandAnimation;

import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

public class MainFragment extends Fragment {
	public String[] FIELDS;
	/**
	 * base is the first row not yet organized and limit the end of the created run; both carry
	 * over between layout passes.
	 */
	private int base = 0, limit = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.main_fragment, container, false);
		setHasOptionsMenu(true);
		getActivity().setTitle(getString(R.string.app_name));
		FIELDS = new String[]{getString(R.string.personal_inf), getString(R.string.professional_objective),
				getString(R.string.academic_formation), getString(R.string.qualifications),
				getString(R.string.experiences), getString(R.string.inf_add)};
		
		final ListView list = (ListView) root.findViewById(R.id.list_main);

		ListMainAdapter listAdapter = new ListMainAdapter(getActivity(), FIELDS);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi") @Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final View toolbar = v.findViewById(R.id.toolbar);
				ExpandAnimation expandAni = new ExpandAnimation(toolbar, 300, v);
				toolbar.startAnimation(expandAni);
			}
		});
		ViewTreeObserver vto = list.getViewTreeObserver(); 
		// Organizes the rows in batches as the adapter creates them, until every row exists
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi") @Override
			public void onGlobalLayout() {
				// e.g. with 6 rows where rows 0 to 3 exist, the first pass calls organizeLayout(0,
				// 4); a later pass with rows 4 and 5 calls organizeLayout(4, 6) and detaches; if
				// the row at base is still missing, limit stays equal to base and the range is
				// empty.
				int count = ((ListMainAdapter)list.getAdapter()).mViews.length;
				for(int i = base; i < count; i++){
					if(((ListMainAdapter)list.getAdapter()).mViews[i] != null){
						limit++;
					} else {
						break;
					}
				}
				((ListMainAdapter)list.getAdapter()).organizeLayout(base, limit);
				base = limit;
				ViewTreeObserver obs = list.getViewTreeObserver();
				if(limit == count){
					obs.removeGlobalOnLayoutListener(this);
				}
			}
		});

		return root;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item, including any added by the activity, so the main screen shows no
		// actions.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
}
