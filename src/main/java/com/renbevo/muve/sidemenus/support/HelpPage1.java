/*
 * Fragment that shows one help category: its title as a heading and its help titles as a clickable
 * list. The category must be handed in through setHelpCat before the view is created, because init
 * reads it straight away. Tapping a row takes that title's id and asks the parent
 * SideMenuSupportFragment to load and show the detail, so this fragment must be hosted as a child
 * of that fragment.
 */
package com.renbevo.muve.sidemenus.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevo.muve.R;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.HelpCatResponseModal;
import com.renbevo.muve.sidemenus.support.adapters.HelpTitleAdapter;
import com.renbevo.muve.utilities.Utils;

public class HelpPage1 extends BaseFragment implements AdapterView.OnItemClickListener {


    public static final String Title = "Your Rider Profile";
    TextView help_title_des;
    ListView help_title_list;
    HelpTitleAdapter adapter;
    /**
     * Inflated once and kept when the view is created again, so the same view tree is reused; init
     * still runs each time and binds the widgets again.
     */
    private View view;
    HelpCatResponseModal.HelpCat helpCat;

    public HelpPage1() {
        // Required empty public constructor
    }
    public void setHelpCat(HelpCatResponseModal.HelpCat helpCat){
        this.helpCat = helpCat;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_help_page1, container, false);
        }
        init();
        return view;
    }

    private void init() {
        help_title_des = view.findViewById(R.id.help_title_des);
        help_title_list = view.findViewById(R.id.help_title_list);

        if (Utils.checkValidString(helpCat.getTitle())) {
            help_title_des.setText(helpCat.getTitle());
        }
        // When there are no entries, no adapter or click listener is set, so onItemClick can only
        // fire when the list has items.
        if (helpCat.getHelp() != null && helpCat.getHelp().size() > 0) {
            adapter = new HelpTitleAdapter(getActivity(), helpCat.getHelp());
            help_title_list.setAdapter(adapter);
            help_title_list.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String titleid = helpCat.getHelp().get(position).getTitleid();
        ((SideMenuSupportFragment) getParentFragment()).goToHelpDetail(titleid);
    }
}
