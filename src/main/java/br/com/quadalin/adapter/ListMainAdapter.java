/*
 * Supplies one list row per title. Rows at positions 0 to 6 each read a different DAO: personal
 * data, objective, formations, qualifications, experience, additional items and references. Each
 * row view is built once in getView and cached in mViews by position, so convertView is never
 * reused and rows keep the data read when first built. Every row inflates the same item layout and
 * fills its ViewStub with a data layout, or with without_data when the DAO reports nothing or the
 * position is beyond 6. organizeLayout collapses the toolbars of rows already cached.
 */
package br.com.quadalin.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.quadalin.R;
import br.com.quadalin.modelsDAO.AdditionalDAO;
import br.com.quadalin.modelsDAO.ExperienceDAO;
import br.com.quadalin.modelsDAO.FormationDAO;
import br.com.quadalin.modelsDAO.InfPersonalDAO;
import br.com.quadalin.modelsDAO.ProfessionalGoalDAO;
import br.com.quadalin.modelsDAO.QualificationDAO;
import br.com.quadalin.modelsDAO.ReferenceDAO;

public class ListMainAdapter extends BaseAdapter {

    /**
     * Context used to obtain the inflater and to read string resources.
     */
    public Context c;
    public String[] titles;
    /**
     * One cached row per position, with the same length as titles; entries stay null until getView
     * builds them.
     */
    public View[] mViews;

    public ListMainAdapter(Context c, String[] titles) {
        this.c = c;
        this.titles = titles;
        // The cache size is fixed here from titles, which getCount also uses, so every position
        // getView receives has a slot.
        this.mViews = new View[titles.length];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the adapter itself for every position, and getItemId gives 0 for every row, so
        // neither identifies a row.
        return this;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Collapses the toolbar of rows from start (inclusive) to end (exclusive). A negative bottom
     * margin equal to its measured height cancels the space it took, and GONE hides it. Each index
     * in the range must already hold a cached view, so getView must have run for those positions.
     * The cast requires the toolbar's parent to be a LinearLayout. A toolbar not yet measured has
     * height 0, so for it only the GONE step has an effect.
     */
    public void organizeLayout(final int start, final int end) {

        for (int i = start; i < end; i++) {
            RelativeLayout tb = (RelativeLayout) mViews[i].findViewById(R.id.toolbar);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tb.getLayoutParams();
            params.setMargins(0, 0, 0, -tb.getMeasuredHeight());
            tb.setLayoutParams(params);
            tb.setVisibility(View.GONE);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // View associated to the position cached
        // If exists a view tied to the position return the same else create new.

        if (mViews[position] == null) {
            // One builder per new row, filled only by the branch for its position.
            StringBuilder builder = new StringBuilder();

            LayoutInflater inflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so layout_ attributes on the item's root are not applied at
            // this point.
            View v = inflater.inflate(R.layout.main_list_item, null);

            if (position == 0) {

                InfPersonalDAO dao = new InfPersonalDAO();
                // loadData returning 1 means a record exists, and the stub then gets
                // show_data_personal; any other value gives without_data.
                if (dao.loadData() == 1) {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.show_data_personal);
                    stub.inflate();

                    RelativeLayout tb = (RelativeLayout) v.findViewById(R.id.toolbar);
                    ImageView imageView = (ImageView) tb.findViewById(R.id.image_show);
                    // Without stored photo bytes, the image view is removed from the toolbar
                    // rather than left empty.
                    if (dao.photo != null) {
                        imageView.setImageBitmap(BitmapFactory.decodeByteArray(dao.photo, 0, dao.photo.length));
                    } else tb.removeView(imageView);

                    TextView text = (TextView) tb.findViewById(R.id.text_pessoais);


                    // Gender and status carry their own ", " prefix, and the value "None" turns
                    // either into an empty string. For nationality X, gender None, status Y and
                    // age 30, the line reads "X, Y, 30" followed by the pdf_years text.
                    String gender = ", ";
                    String status = ", ";

                    if (dao.gender.equals("None")) gender = "";
                    else
                        gender += dao.gender;

                    if (dao.status.equals("None")) status = "";
                    else
                        status += dao.status;

                    builder.append(dao.name + "\n");
                    builder.append(
                            dao.nationality
                                    + gender
                                    + status
                                    + ", "
                                    + dao.age
                                    + c.getString(R.string.pdf_years)
                    );
                    builder.append("\n");

                    // logr records whether any address part was written, so the line break follows
                    // only a non-empty address line. An address made of only a house number starts
                    // with a space.
                    boolean logr = false;
                    if (dao.addressLine1.length() > 0) {
                        builder.append(dao.addressLine1);
                        logr = true;
                    }
                    if (dao.addressLine2.length() > 0) {
                        builder.append(" - " + dao.addressLine2);
                        logr = true;
                    }
                    if (dao.houseBuildingNo.length() > 0) {
                        builder.append(" " + dao.houseBuildingNo);
                        logr = true;
                    }

                    if (logr) builder.append("\n");

                    // The neighbourhood is written before "city - state" only when non-empty; city
                    // and state are always written.
                    if (dao.neighborhood.length() > 0) {
                        builder.append(dao.neighborhood + " " + dao.city + " - " + dao.state);
                    } else builder.append(dao.city + " - " + dao.state);

                    builder.append(
                            "\n"
                                    + c.getString(R.string.pdf_phone)
                                    + dao.phoneNo
                    );

                    // The second phone is appended after a comma only when non-empty; the first is
                    // always written.
                    if (dao.phoneNo2.length() > 0) {
                        builder.append(", " + dao.phoneNo2);
                    }

                    builder.append(
                            "\n"
                                    + c.getString(R.string.pdf_email)
                                    + dao.email
                    );

                    text.setText(builder.toString());
                } else {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.without_data);
                    stub.inflate();
                }

            } else if (position == 1) {

                // Positions 1 to 6 share one pattern: a return of 1 from the DAO's load method
                // selects show_default, and any other value selects without_data.
                ProfessionalGoalDAO dao = new ProfessionalGoalDAO();
                if (dao.loadObjective() == 1) {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.show_default);
                    stub.inflate();

                    RelativeLayout tb = (RelativeLayout) v.findViewById(R.id.toolbar);

                    TextView text = (TextView) tb.findViewById(R.id.text_default);
                    // The objective is shown as one string, without the "- " bullets used by the
                    // list sections.
                    text.setText(dao.objective);

                } else {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.without_data);
                    stub.inflate();
                }

            } else if (position == 2) {

                FormationDAO dao = new FormationDAO();
                if (dao.loadFormacao() == 1) {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.show_default);
                    stub.inflate();

                    RelativeLayout tb = (RelativeLayout) v.findViewById(R.id.toolbar);

                    TextView text = (TextView) tb.findViewById(R.id.text_default);

                    // Each formation becomes "- item" plus a newline, so the text ends with a
                    // trailing newline; qualifications, experience, additional items and
                    // references are formatted the same way.
                    for (int i = 0; i < dao.formations.size(); i++) {
                        builder.append("- " + dao.formations.get(i) + "\n");
                    }
                    text.setText(builder.toString());

                } else {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.without_data);
                    stub.inflate();
                }

            } else if (position == 3) {

                QualificationDAO dao = new QualificationDAO();
                if (dao.loadQualificacao() == 1) {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.show_default);
                    stub.inflate();

                    RelativeLayout tb = (RelativeLayout) v.findViewById(R.id.toolbar);

                    TextView text = (TextView) tb.findViewById(R.id.text_default);

                    for (int i = 0; i < dao.qualification.size(); i++) {
                        builder.append("- " + dao.qualification.get(i) + "\n");
                    }
                    text.setText(builder.toString());

                } else {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.without_data);
                    stub.inflate();
                }

            } else if (position == 4) {

                ExperienceDAO dao = new ExperienceDAO();
                if (dao.loadExperiencia() == 1) {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.show_default);
                    stub.inflate();

                    RelativeLayout tb = (RelativeLayout) v.findViewById(R.id.toolbar);

                    TextView text = (TextView) tb.findViewById(R.id.text_default);

                    for (int i = 0; i < dao.experience.size(); i++) {
                        builder.append("- " + dao.experience.get(i) + "\n");
                    }
                    text.setText(builder.toString());

                } else {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.without_data);
                    stub.inflate();
                }

            } else if (position == 5) {

                AdditionalDAO dao = new AdditionalDAO();
                if (dao.loadAdicionais() == 1) {

                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.show_default);
                    stub.inflate();

                    RelativeLayout tb = (RelativeLayout) v.findViewById(R.id.toolbar);

                    TextView text = (TextView) tb.findViewById(R.id.text_default);

                    for (int i = 0; i < dao.additional.size(); i++) {
                        builder.append("- " + dao.additional.get(i) + "\n");
                    }
                    text.setText(builder.toString());

                } else {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.without_data);
                    stub.inflate();
                }

            } else if (position == 6) {

                ReferenceDAO dao = new ReferenceDAO();
                if (dao.loadReference() == 1) {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.show_default);
                    stub.inflate();

                    RelativeLayout tb = (RelativeLayout) v.findViewById(R.id.toolbar);

                    TextView text = (TextView) tb.findViewById(R.id.text_default);

                    for (int i = 0; i < dao.reference.size(); i++) {
                        builder.append("- " + dao.reference.get(i) + "\n");
                    }
                    text.setText(builder.toString());

                } else {
                    ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                    stub.setLayoutResource(R.layout.without_data);
                    stub.inflate();
                }

            } else {
                // Positions past 6 occur only when titles has more than seven entries, and they
                // show only the no-data layout.
                ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                stub.setLayoutResource(R.layout.without_data);
                stub.inflate();
            }

            // Every row, with or without data, gets its title from titles at the same position.
            RelativeLayout mainIndicator = (RelativeLayout) v.findViewById(R.id.main_indicator);
            TextView titleText = (TextView) mainIndicator.findViewById(R.id.title);
            titleText.setText(titles[position]);

            // Cache the view
            mViews[position] = v;
        }

        // return the cached view
        return mViews[position];
    }

}
