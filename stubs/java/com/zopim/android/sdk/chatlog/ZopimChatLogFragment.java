// Stand-in for the Zopim chat SDK's chat log fragment: shows the visitor's messages of the running session
// and an input field (id "input_field" of the app's resources, when it has one) with a send button.
// Nobody answers in an agent's name.
package com.zopim.android.sdk.chatlog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.api.ZopimChatApi;

/**
 * Builds its views in code; the text view shows the data source's chat log joined by newlines,
 * refreshed only at creation and after each send, and sending resumes the shared session or starts
 * a new one if it has ended.
 */
public class ZopimChatLogFragment extends Fragment {
    private TextView logView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        ScrollView scroll = new ScrollView(inflater.getContext());
        logView = new TextView(inflater.getContext());
        scroll.addView(logView);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout row = new LinearLayout(inflater.getContext());
        final EditText input = new EditText(inflater.getContext());
        int inputId = getResources().getIdentifier("input_field", "id", inflater.getContext().getPackageName());
        input.setId(inputId != 0 ? inputId : View.generateViewId());
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(inflater.getContext());
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Chat chat = ZopimChat.resume(getActivity());
                chat.send(input.getText().toString());
                input.setText("");
                showLog();
            }
        });
        row.addView(send);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        showLog();
        return root;
    }

    private void showLog() {
        logView.setText(TextUtils.join("\n", ZopimChatApi.getDataSource().getChatLog()));
    }
}
