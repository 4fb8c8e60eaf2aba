// Stand-in for the Zopim chat SDK's pre-chat form fragment: a field for each part the session's form asks
// for (name, e-mail, phone number, department, message), filled from the visitor info, and a start button.
// Starting keeps the visitor's answers, sends the message and puts the chat log in the form's place; a
// required field left empty stops it.
package com.zopim.android.sdk.prechat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.chatlog.ZopimChatLogFragment;
import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimPreChatFragment extends Fragment {
    private PreChatForm preChatForm;

    public static ZopimPreChatFragment newInstance(PreChatForm preChatForm) {
        ZopimPreChatFragment fragment = new ZopimPreChatFragment();
        fragment.preChatForm = preChatForm;
        return fragment;
    }

    public PreChatForm getPreChatForm() {
        return preChatForm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final Chat chat = ZopimChat.resume(getActivity());
        final VisitorInfo visitor = chat.getConfig().getVisitorInfo();
        final EditText name = field(root, "Name", preChatForm.getName(), visitor.getName());
        final EditText email = field(root, "E-mail", preChatForm.getEmail(), visitor.getEmail());
        final EditText phone = field(root, "Phone number", preChatForm.getPhoneNumber(), visitor.getPhoneNumber());
        final EditText department = field(root, "Department", preChatForm.getDepartment(), chat.getConfig().getDepartment());
        final EditText message = field(root, "Message", preChatForm.getMessage(), null);
        Button start = new Button(inflater.getContext());
        start.setText("Start chat");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (EditText f : new EditText[]{name, email, phone, department, message}) {
                    if (f != null && Boolean.TRUE.equals(f.getTag()) && TextUtils.isEmpty(f.getText())) {
                        f.setError(f.getHint() + " is required");
                        return;
                    }
                }
                ZopimChat.setVisitorInfo(new VisitorInfo.Builder().name(text(name, visitor.getName()))
                        .email(text(email, visitor.getEmail())).phoneNumber(text(phone, visitor.getPhoneNumber())).build());
                chat.send(text(message, null));
                getFragmentManager().beginTransaction().replace(getId(), new ZopimChatLogFragment()).commit();
            }
        });
        root.addView(start);
        return root;
    }

    /** A field for a part the form asks for (null when it asks nothing); the tag tells whether it is required. */
    private static EditText field(LinearLayout root, String label, PreChatForm.Field asked, String value) {
        if (asked == PreChatForm.Field.NOT_REQUIRED) {
            return null;
        }
        EditText f = new EditText(root.getContext());
        f.setHint(label);
        f.setText(value);
        f.setTag(asked == PreChatForm.Field.REQUIRED || asked == PreChatForm.Field.REQUIRED_EDITABLE);
        root.addView(f);
        return f;
    }

    private static String text(EditText f, String otherwise) {
        return f == null ? otherwise : f.getText().toString();
    }
}
