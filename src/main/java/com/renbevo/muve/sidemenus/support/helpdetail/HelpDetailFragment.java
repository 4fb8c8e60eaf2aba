/*
 * Renders one help entry's HTML description in a WebView and swaps the host activity's toolbar
 * buttons while it is visible. The entry is handed in with setHelpDetail before the view is built;
 * its description is also written to the saved state, so a recreated fragment with no entry still
 * has the text. When the view is created the back button is shown and the menu button hidden;
 * onDestroyView reverses this. An inner Html.TagHandler formats list items as tab-indented bullets
 * or numbered lines.
 */
package com.renbevo.muve.sidemenus.support.helpdetail;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevo.muve.R;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.HelpDetailResponseModal;

import org.xml.sax.XMLReader;

public class HelpDetailFragment extends BaseFragment {
    private View view;
    ImageView iv_menubtn, iv_menubackbtn;
    TextView help_tilte, help_des;
    WebView wb_help_detail;
    HelpDetailResponseModal.HelpDetail helpDetail;
    private static final String KEY_DESCRIPTION = "help_description";
    private String description;
    public void setHelpDetail(HelpDetailResponseModal.HelpDetail helpDetail) {
        this.helpDetail = helpDetail;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only the description, not the whole entry, so helpDescription falls back to it.
        if (savedInstanceState != null) {
            description = savedInstanceState.getString(KEY_DESCRIPTION);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving through helpDescription keeps the text across more than one recreation, even
        // after helpDetail has been lost.
        outState.putString(KEY_DESCRIPTION, helpDescription());
    }
    /**
     * A set entry wins over the restored text; with neither, this returns null.
     */
    private String helpDescription() {
        return helpDetail != null ? helpDetail.getDescription() : description;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept, but init still runs each time so the activity's buttons and the
        // WebView are looked up again.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_help_detail, container, false);
        }
        // init must run first because it assigns iv_menubtn and iv_menubackbtn used on the next
        // lines.
        init();
        iv_menubackbtn.setVisibility(View.VISIBLE);
        iv_menubtn.setVisibility(View.GONE);

        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the activity's menu button when this screen's view goes away.
        iv_menubackbtn.setVisibility(View.GONE);
        iv_menubtn.setVisibility(View.VISIBLE);
    }
    private void init(){

        iv_menubtn = (ImageView) getActivity().findViewById(R.id.iv_menubtn);
        iv_menubackbtn = (ImageView) getActivity().findViewById(R.id.iv_menubackbtn);

        help_tilte = (TextView) view.findViewById(R.id.help_tilte);
        help_des = (TextView) view.findViewById(R.id.help_des);
        wb_help_detail = (WebView) view.findViewById(R.id.wb_help_detail);

        WebSettings websetting = wb_help_detail.getSettings();
        websetting.setJavaScriptEnabled(true);
        // An all-zero ARGB value is fully transparent, so the layout's background shows through.
        wb_help_detail.setBackgroundColor(0x00000000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wb_help_detail.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // setHelpDetail must be called before the view is first created; the description is kept
        // in the saved state for recreation. It is loaded as an HTML string, not fetched from a URL.
        wb_help_detail.loadDataWithBaseURL("", helpDescription(), "text/html", "UTF-8", "");

    }
    /**
     * Android calls handleTag on both the opening and the closing of each tag it does not handle
     * itself; the opening argument is ignored here.
     */
    public class MytagHandler implements Html.TagHandler {
        boolean first= true;
        String parent=null; int index=1;
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // parent remembers the most recent list tag seen, opening or closing, to choose
            // bullets or numbers for the following items.
            if (tag.equals("ul")) parent="ul";
            else if (tag.equals("ol")) parent="ol";

            if (tag.equals("li")) {
                if (parent.equals("ul")) {
                    // first flips on every li call, so only the opening call of each open/close
                    // pair appends text.
                    if(first){
                        output.append("\n\t");
                        first= false;
                    }else{
                        first = true;
                    }
                }
                else {
                    if(first){
                        // index keeps counting across lists in one handler: three items give "1.
                        // ", "2. ", "3. ".
                        output.append("\n\t"+index+". ");
                        first= false;
                        index++;
                    }else{
                        first = true;
                    }
                }
            }
        }
    }


}
