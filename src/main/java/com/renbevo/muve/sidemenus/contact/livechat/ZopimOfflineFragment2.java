/*
 * Collects name, email and message, checks that all three are filled and that the email is valid,
 * then hands them to the resumed chat session's offline-message call. Only a send reported as
 * successful hides the keyboard, confirms and calls close(). A failure or a missing session leaves
 * the form in place with a retry notice. close() both removes the form and notifies the listener,
 * so the parent learns that the form is gone whichever way it ended.
 */
package com.renbevo.muve.sidemenus.contact.livechat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renbevo.muve.R;
import com.renbevo.muve.utilities.Utils;
import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;

/**
 * The "leave us a message" form shown in LiveChat_Frag2 when no agent is online: name, email and
 * message go to the chat's offline-message call. Sending, or close() on back, removes the form
 * from the parent's container and tells the listener.
 */
public class ZopimOfflineFragment2 extends Fragment implements View.OnClickListener {

    View v;
    EditText et_name, et_email, et_message;
    TextView tv_send;
    /**
     * May stay null; close() checks it before calling, so the form also works without a listener.
     */
    OnOfflineFragmentCloseListner onOfflineFragmentCloseListner;

    public void setOnOfflineFragmentCloseListner(OnOfflineFragmentCloseListner onOfflineFragmentCloseListner) {
        this.onOfflineFragmentCloseListner = onOfflineFragmentCloseListner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_zopim_offline, container, false);
        et_name = (EditText) v.findViewById(R.id.et_name);
        et_email = (EditText) v.findViewById(R.id.et_email);
        et_message = (EditText) v.findViewById(R.id.et_message);
        tv_send = (TextView) v.findViewById(R.id.tv_send);
        // Only the send button is wired, so onClick handles just that id.
        tv_send.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_send) {
            sendOfflineMessage();
        }
    }

    private void sendOfflineMessage() {
        // Values are trimmed before both the checks and the send, so surrounding spaces never
        // reach the chat call.
        String name = et_name.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String message = et_message.getText().toString().trim();
        if (!Utils.checkValidString(name) || !Utils.checkValidString(email) || !Utils.checkValidString(message)) {
            Toast.makeText(getActivity(), "Please fill in name, email and message.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utils.checkValidEmail(email)) {
            Toast.makeText(getActivity(), "Please enter a valid email.", Toast.LENGTH_SHORT).show();
            return;
        }
        // A null session is treated like a rejected send and shows the retry toast.
        Chat chat = ZopimChat.resume(getActivity());
        if (chat != null && chat.sendOfflineMessage(name, email, message)) {
            Utils.hideKeyboard(getActivity());
            Toast.makeText(getActivity(), "Your message has been sent.", Toast.LENGTH_SHORT).show();
            close();
        } else {
            Toast.makeText(getActivity(), "Message could not be sent. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes this form from the parent's child fragments and tells the listener.
     */
    public void close() {
        // Skips the removal when the fragment is not attached or has no manager, yet still tells
        // the listener below.
        if (isAdded() && getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        if (onOfflineFragmentCloseListner != null) {
            onOfflineFragmentCloseListner.onClose();
        }
    }

    public interface OnOfflineFragmentCloseListner {
        void onClose();
    }
}
