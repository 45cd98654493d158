/*
 * Shows the CV section list through ListMainAdapter, expanding a tapped row's toolbar with
 * ExpandAnimation, and hands the adapter ranges of rows to organizeLayout as their views become
 * available. The range state in base and limit persists across layout passes until every row is
 * covered.
 */
package br.com.quadalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.quadalin.R;
import br.com.quadalin.adapter.ListMainAdapter;
import br.com.quadalin.services.MembershipService;
import br.com.quadalin.util.ExpandAnimation;

public class CvDetailFragment extends Fragment {
	
	/**
	 * Section titles in list order; the first two get a " *" suffix.
	 */
	public String[] FIELDS;
	private MembershipService mMembershipService;

	private Button mSignoutBtn;
	
	/**
	 * base is the first row not yet organized; limit counts rows with views, starting where base
	 * stands.
	 */
	private int base = 0, limit = 0;
	
	public CvDetailFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_cv_detail, container, false);
		setHasOptionsMenu(true);
		
		mMembershipService = new MembershipService(getActivity());
		
		getActivity().setTitle(getString(R.string.app_name));
		
		FIELDS = new String[]{
				getString(R.string.personal_inf)+" *",
				getString(R.string.professional_objective)+" *",
				getString(R.string.academic_formation),
				getString(R.string.qualifications),
				getString(R.string.experiences),
				getString(R.string.inf_add),
				getString(R.string.references)};
		
		final ListView list = (ListView)viewGroup.findViewById(R.id.list_main);
		list.setAdapter(new ListMainAdapter(getActivity(), FIELDS));
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				View ll = v.findViewById(R.id.toolbar);
				ll.startAnimation(new ExpandAnimation(ll, 300, v));
			}
		});
		
		// Organizes the rows in batches as they get laid out, until every row has been handled
		list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				int size = ((ListMainAdapter)list.getAdapter()).mViews.length;
				
				// Counts only a run of non-null views, stopping at the first gap. Example: 7 rows
				// with views 0 to 3 ready gives organizeLayout(0, 4) and base 4; a later pass
				// covering 4 to 6 gives (4, 7).
				for(int i = base; i < size; i++){
					if(((ListMainAdapter)list.getAdapter()).mViews[i] != null)
						limit++;
					else
						break;
				}
				((ListMainAdapter)list.getAdapter()).organizeLayout(base, limit);
				base = limit;
				
				ViewTreeObserver obs = list.getViewTreeObserver();
				// Once limit equals size no rows remain, so the listener stops being called.
				if(limit == size)
					obs.removeGlobalOnLayoutListener(this);
			}
			
		});
		
		return viewGroup;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops all items already in the menu, so none show on this screen.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
}
