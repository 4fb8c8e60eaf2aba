/*
 * Hosts a live-chat screen on the Zopim chat SDK. It starts or resumes a chat session, waits for
 * the SDK to report the connection status, and then places a pre-chat form, a chat log or an
 * offline-message form in a child container. Connection updates come from connectionObserver, and
 * initialization timeouts come from a local broadcast; both are registered in onStart and removed
 * in onStop. Their results are posted to a main-looper handler that switches between the progress,
 * no-connection, no-agents and could-not-connect views. The chatInitialized flag is shared by the
 * observer, onPause and the saved state, so a session that has not finished connecting ends when
 * the user leaves but survives a configuration change. The activity's toolbar icons are swapped
 * while this fragment's view exists.
 */
package com.renbevo.muve.sidemenus.contact.livechat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.zendesk.logger.Logger;
import com.zendesk.util.StringUtils;
import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ChatConfig;
import com.zopim.android.sdk.api.ChatServiceBinder;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.chatlog.ZopimChatLogFragment;
import com.zopim.android.sdk.data.observers.ConnectionObserver;
import com.zopim.android.sdk.model.Account;
import com.zopim.android.sdk.model.Connection;
import com.zopim.android.sdk.model.Department;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ChatListener;
import com.zopim.android.sdk.prechat.PreChatForm;
import com.zopim.android.sdk.prechat.ZopimOfflineFragment;
import com.zopim.android.sdk.prechat.ZopimPreChatFragment;

import java.util.Collection;

public class LiveChat_Frag2 extends BaseFragment {

    /**
     * Bundle keys for the visibility of each status view and for the initialization flag. They are
     * written in onSaveInstanceState and read back in onActivityCreated and onViewStateRestored.
     */
    private static final String STATE_NO_CONNECTION_ERROR_VISIBILITY = "NO_CONNECTION_ERROR_VISIBILITY";
    private static final String STATE_COULD_NOT_CONNECT_ERROR_VISIBILITY = "COULD_NOT_CONNECT_ERROR_VISIBILITY";
    private static final String STATE_NO_AGENTS_VISIBILITY = "NO_AGENTS_VISIBILITY";
    private static final String STATE_PROGRESS_VISIBILITY = "PROGRESS_VISIBILITY";
    private static final String LOG_TAG = "ZopimChatFragment";
    /**
     * Arguments key that may hold a ZopimChat.SessionConfig. A value of any other serializable
     * type is ignored with a warning.
     */
    private static final String EXTRA_CHAT_CONFIG = "CHAT_CONFIG";
    private static final String STATE_CHAT_INITIALIZED = "CHAT_INITIALIZED";
    /**
     * Session handle, set in onActivityCreated. The observer, onPause, the options handler and the
     * posted runnables dereference it directly, so it must be set before they run.
     */
    private Chat chat;
    private View noAgentsView;
    private View progressBar;
    private View noConnectionErrorView;
    private View couldNotConnectErrorView;

    /**
     * Set only when the host activity implements ChatListener, and cleared at the end of onDetach.
     * Every call through it is null-guarded.
     */
    private ChatListener chatListener;
    /**
     * Becomes true the first time the observer sees CONNECTED. onPause uses it to decide whether
     * leaving the screen ends the session.
     */
    private boolean chatInitialized = false;
    /**
     * UI changes from the observer and broadcast callbacks are posted here. onStop clears the
     * queue, so no pending runnable touches views after the fragment stops.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Activity parentActivity;
    private RelativeLayout rl_chatcontainer;
    /**
     * Reported by isChatLoaded(). It is set to false whenever an error or no-agents view is shown,
     * and back to true once a chat child fragment is placed.
     */
    private boolean isChatLoaded = true;
    /**
     * The inflated root is cached, so a later onCreateView on the same instance returns the same
     * view tree.
     */
    private View view;
    ImageView iv_menubtn, iv_menubackbtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is optional; without it the chat still runs and only a log line is written.
        if (activity instanceof ChatListener) {
            this.chatListener = (ChatListener) activity;
        } else {
            Logger.i(LOG_TAG, activity.getClass() + " should implement " + ChatListener.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.livechat_zopim_chat_fragment, container, false);
        }
        // These icons belong to the activity layout, not this fragment. The back icon is shown
        // while the chat is on screen, and onDestroyView swaps the two icons back.
        iv_menubtn = (ImageView) getActivity().findViewById(R.id.iv_menubtn);
        iv_menubackbtn = (ImageView) getActivity().findViewById(R.id.iv_menubackbtn);
        iv_menubackbtn.setVisibility(View.VISIBLE);
        iv_menubtn.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getLeftmenuHandler().setHeader("LIVE CHAT");
        return view;
    }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Relies on onCreateView having already looked up both icons.
    iv_menubackbtn.setVisibility(View.GONE);
    iv_menubtn.setVisibility(View.VISIBLE);
  }

  @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Opts into options-menu callbacks so that onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);

        rl_chatcontainer = (RelativeLayout) view.findViewById(R.id.rl_chatcontainer);
        progressBar = view.findViewById(R.id.progress_container);
        noConnectionErrorView = view.findViewById(R.id.no_connection_error);
        noAgentsView = view.findViewById(R.id.no_agents);
        couldNotConnectErrorView = view.findViewById(R.id.could_not_connect_error);

        // The offline button sits inside the no-agents view. Tapping it opens the offline message
        // form in the chat container.
        Button offlineButton = (Button) noAgentsView.findViewById(R.id.no_agents_button);
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOfflineMessageFragment();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // A null bundle means a fresh start: progress stays visible until the connection is
        // resolved, and a session is started, using the config from the arguments when present.
        // After recreation, the existing session is resumed and the initialization flag is
        // restored instead.
        if (savedInstanceState == null) {
            progressBar.setVisibility(View.VISIBLE);
            if (getArguments() != null && getArguments().containsKey(EXTRA_CHAT_CONFIG)) {
                try {
                    Logger.v(LOG_TAG, "Starting chat with session config");
                    ZopimChat.SessionConfig config = (ZopimChat.SessionConfig) getArguments().getSerializable(EXTRA_CHAT_CONFIG);

                    // A null config in the arguments falls back to a default start.
                    chat = config != null ? config.build(getActivity()) : ZopimChat.start(getActivity());
                } catch (ClassCastException e) {
                    Logger.w(LOG_TAG, "Unexpected configuration extras. Will ignore session configuration.");
                    chat = ZopimChat.start(getActivity());
                }
            } else {
                chat = ZopimChat.start(getActivity());
            }

        } else {
            chatInitialized = savedInstanceState.getBoolean(STATE_CHAT_INITIALIZED, false);
            chat = ZopimChat.resume(getActivity());

            Logger.v(LOG_TAG, "Restoring states. chat initialized: " + chatInitialized);
        }

        // The listener receives the session on both the start path and the resume path.
        if (chatListener != null) {
            chatListener.onChatLoaded(chat);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs only after recreation. A missing key defaults to GONE, so a bundle without saved
        // visibilities hides all four views.
        if (savedInstanceState != null) {
            int noConnectionErrorVisibility = savedInstanceState.getInt(STATE_NO_CONNECTION_ERROR_VISIBILITY, View.GONE);
            int couldNotConnectVisibility = savedInstanceState.getInt(STATE_COULD_NOT_CONNECT_ERROR_VISIBILITY, View.GONE);
            int noAgentsVisibility = savedInstanceState.getInt(STATE_NO_AGENTS_VISIBILITY, View.GONE);
            int progressVisibility = savedInstanceState.getInt(STATE_PROGRESS_VISIBILITY, View.GONE);

            setViewVisibility(noConnectionErrorView, noConnectionErrorVisibility);
            setViewVisibility(couldNotConnectErrorView, couldNotConnectVisibility);
            setViewVisibility(noAgentsView, noAgentsVisibility);
            setViewVisibility(progressBar, progressVisibility);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the removals in onStop, so callbacks arrive only while the fragment is
        // started.
        ZopimChatApi.getDataSource().addConnectionObserver(connectionObserver);

        // Local broadcast action that leads to onChatInitializationFailed and the
        // could-not-connect view.
        IntentFilter filter = new IntentFilter("chat.action.INITIALIZATION_TIMEOUT");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(chatInitializationTimeout, filter);
    }

    @Override
    public void onPause() {
        if (getActivity() == null) {
            Logger.w(LOG_TAG, "Unexpected null value activity in onPause()");

            super.onPause();
            return;
        }

        // An initialized chat ends only when the activity is finishing. An uninitialized chat ends
        // on any pause not caused by a configuration change on API 11 and above; below that, it
        // ends only when finishing. For example, rotating while connecting keeps the session, but
        // leaving the app while connecting ends it.
        if (chatInitialized) {
            if (getActivity().isFinishing()) {
                chat.endChat();

                if (chatListener != null) {
                    chatListener.onChatEnded();
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (!getActivity().isChangingConfigurations()) {
                    Logger.i(LOG_TAG, "Chat initialization aborted. Ending chat.");
                    chat.endChat();

                    if (chatListener != null) {
                        chatListener.onChatEnded();
                    }
                }
            } else {
                if (getActivity().isFinishing()) {
                    Logger.i(LOG_TAG, "Chat initialization aborted. Ending chat.");
                    chat.endChat();

                    if (chatListener != null) {
                        chatListener.onChatEnded();
                    }
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // A null token removes every pending runnable, including the show* and fragment-placing
        // posts.
        handler.removeCallbacksAndMessages(null);
        ZopimChatApi.getDataSource().deleteConnectionObserver(connectionObserver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(chatInitializationTimeout);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persisting the flag means a resumed session that already connected is not
        // re-initialized, because the observer only acts on CONNECTED while the flag is false.
        outState.putBoolean(STATE_CHAT_INITIALIZED, chatInitialized);
        outState.putInt(STATE_NO_CONNECTION_ERROR_VISIBILITY, noConnectionErrorView.getVisibility());
        outState.putInt(STATE_COULD_NOT_CONNECT_ERROR_VISIBILITY, couldNotConnectErrorView.getVisibility());
        outState.putInt(STATE_NO_AGENTS_VISIBILITY, noAgentsView.getVisibility());
        outState.putInt(STATE_PROGRESS_VISIBILITY, progressBar.getVisibility());

        Logger.v(LOG_TAG, "Saving states. chat initialized: " + chatInitialized
                + ", no conn visibility: " + noConnectionErrorView.getVisibility()
                + ", progress visibility: " + progressBar.getVisibility());
    }

    @Override
    public void onDetach() {
        // Ends the session unless the detach comes from a configuration change. A null activity is
        // treated as a real detach.
        if (chat != null && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            chat.endChat();
        }

        if (chatListener != null) {
            chatListener.onChatEnded();
        }

        // While the activity stays alive, removes the SDK's ChatServiceBinder fragment, found by
        // its class-name tag. Committing with state loss allowed avoids an exception if the
        // activity state has already been saved.
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(ChatServiceBinder.class.getName());
            if (f != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(f);
                transaction.commitAllowingStateLoss();
            }
        }
        super.onDetach();
        this.chatListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up ends the chat, removes this fragment and notifies the listener. The item is
        // still passed to super, and the method returns super's result.
        if (android.R.id.home == item.getItemId()) {
            chat.endChat();
            close();

            if (chatListener != null) {
                chatListener.onChatEnded();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes this fragment through the manager that holds it, not through the child manager.
     */
    private void close() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    /**
     * Reached only from the observer, on the first CONNECTED. The listener is told first. Then an
     * offline account shows the no-agents view; otherwise the department check runs; otherwise a
     * child chat fragment is posted.
     */
    private void onChatInitialized() {
        Logger.v(LOG_TAG, "Chat initialization completed");
        if (chatListener != null) {
            chatListener.onChatInitialized();
        }

        Account account = ZopimChatApi.getDataSource().getAccount();
        if (account != null && Account.Status.OFFLINE == account.getStatus()) {
            showNoAgents();
        } else {

            //check department
            ChatConfig chatConfig = chat.getConfig();
            String department = chatConfig.getDepartment();
            // When no department matches the configured name, findDepartment returns an empty
            // Department, not null.
            Department selectedDepartment = findDepartment(ZopimChatApi.getDataSource().getDepartments().values(), department);

            // An offline department blocks the chat only when the pre-chat form's department field
            // has ordinal 1 or 2. With any other value, the chat proceeds even when the department
            // is offline.
            if (selectedDepartment.getStatus() == Department.Status.OFFLINE
                    && (chat.getConfig().getPreChatForm().getDepartment().ordinal() == 1
                    || chat.getConfig().getPreChatForm().getDepartment().ordinal() == 2)) {
                showNoAgents();
            } else {
                // Posted through the handler, so the view and fragment work runs on the main
                // looper and is dropped if onStop clears the queue first.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisibility(View.GONE);

                        // A pre-chat form is shown when any field needs input; otherwise the chat
                        // log is shown directly. Both replace the same container, so only one
                        // child is shown at a time.
                        if (showPreChat()) {
                            if (rl_chatcontainer.getVisibility() != View.VISIBLE) {
                                rl_chatcontainer.setVisibility(View.VISIBLE);
                            }
                            ZopimPreChatFragment preChatFragment = ZopimPreChatFragment.newInstance(chat.getConfig().getPreChatForm());

                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                            transaction.replace(R.id.chat_fragment_container, preChatFragment, ZopimPreChatFragment.class.getName());
                            transaction.commit();
                        } else {

                            if (rl_chatcontainer.getVisibility() != View.VISIBLE) {
                                rl_chatcontainer.setVisibility(View.VISIBLE);
                            }

                            // The custom subclass is tagged with the base ZopimChatLogFragment
                            // class name, so lookups by that tag find it.
                            RooozZopimChatLogFragment chatLogFragment = new RooozZopimChatLogFragment();
                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                            transaction.replace(R.id.chat_fragment_container, chatLogFragment, ZopimChatLogFragment.class.getName());
                            transaction.commit();

                        }
                        isChatLoaded = true;
                    }
                });
            }
        }
    }

    /**
     * Finds the department with the given name in the collection; returns an empty
     * Department when none matches.
     */
    static Department findDepartment(Collection<Department> departmentCollection, String nameToLookFor) {
        // The default result is returned when nothing matches, including for an empty collection.
        Department resultingDepartment = new Department();

        // The first match wins. Departments with an empty name are skipped, and a null
        // nameToLookFor matches nothing because equals(null) is false. For example, the names ["",
        // "Sales", "Sales"] with "Sales" return the second element.
        for (Department each : departmentCollection) {
            if (!StringUtils.isEmpty(each.getName()) && each.getName().equals(nameToLookFor)) {
                resultingDepartment = each;
                break;
            }
        }

        return resultingDepartment;
    }

    /**
     * Ends the session on the main looper. It is used both for a lost connection before
     * initialization and for the timeout broadcast.
     */
    private void onChatInitializationFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                chat.endChat();
            }
        });
    }

    /**
     * Only VISIBLE, INVISIBLE and GONE are applied; any other int leaves the view unchanged. A
     * null view is logged and skipped.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view == null) {
            Logger.w(LOG_TAG, "View must not be null. Can not apply visibility change");
            return;
        }

        switch (visibility) {
            case View.VISIBLE:
                view.setVisibility(View.VISIBLE);
                break;
            case View.INVISIBLE:
                view.setVisibility(View.INVISIBLE);
                break;
            case View.GONE:
                view.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The checks are OR-ed together, so the result is true as soon as any field needs to be shown.
     * The message field is passed a null value, so it counts as needing input unless it is
     * NOT_REQUIRED.
     */
    private boolean showPreChat() {
        ChatConfig chatConfig = chat.getConfig();
        PreChatForm preChatForm = chatConfig.getPreChatForm();
        VisitorInfo visitorInfo = chatConfig.getVisitorInfo();

        boolean showPrechat = false;

        showPrechat = (showPrechat || showField(preChatForm.getDepartment(), chatConfig.getDepartment()));
        showPrechat = (showPrechat || showField(preChatForm.getMessage(), null));

        showPrechat = (showPrechat || showField(preChatForm.getEmail(), visitorInfo.getEmail()));
        showPrechat = (showPrechat || showField(preChatForm.getName(), visitorInfo.getName()));
        showPrechat = (showPrechat || showField(preChatForm.getPhoneNumber(), visitorInfo.getPhoneNumber()));

        return showPrechat;
    }

    /**
     * @param field field type
     * @param value current value
     * @return true for show, false for hide
     */
    private boolean showField(PreChatForm.Field field, String value) {
        // Editable fields always show. Any other field shows only when it is not NOT_REQUIRED and
        // its current value is empty. For example, a non-editable, non-NOT_REQUIRED email field
        // with an empty visitor email shows, but the same field with "x@y" does not.
        return field.equals(PreChatForm.Field.OPTIONAL_EDITABLE)
                || field.equals(PreChatForm.Field.REQUIRED_EDITABLE)
                || (!field.equals(PreChatForm.Field.NOT_REQUIRED) && StringUtils.isEmpty(value));
    }

    /**
     * Each of the three show* methods makes exactly one status view visible, hides the other
     * three, and marks the chat as not loaded.
     */
    private void showNoConnectionError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                noConnectionErrorView.setVisibility(View.VISIBLE);
                noAgentsView.setVisibility(View.GONE);
                couldNotConnectErrorView.setVisibility(View.GONE);
                isChatLoaded = false;
            }
        });
    }

    private void showNoAgents() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                noConnectionErrorView.setVisibility(View.GONE);
                noAgentsView.setVisibility(View.VISIBLE);
                couldNotConnectErrorView.setVisibility(View.GONE);
                isChatLoaded = false;
            }
        });
    }

    private void showCouldNotConnectError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                noConnectionErrorView.setVisibility(View.GONE);
                noAgentsView.setVisibility(View.GONE);
                couldNotConnectErrorView.setVisibility(View.VISIBLE);
                isChatLoaded = false;
            }
        });
    }

    ConnectionObserver connectionObserver = new ConnectionObserver() {
        @Override
        public void update(Connection connection) {
            // Updates that arrive after the session has ended are ignored.
            if (chat.hasEnded()) return;

            Connection.Status status = connection.getStatus();
            // A lost connection matters only before initialization: the session ends and the
            // no-connection view appears. After initialization, these statuses are ignored here,
            // as are all statuses other than NO_CONNECTION and CONNECTED.
            if (status == Connection.Status.NO_CONNECTION) {
                if (!chatInitialized) {
                    onChatInitializationFailed();
                    showNoConnectionError();
                }
            } else if (status == Connection.Status.CONNECTED) {
                if (!chatInitialized) {
                    // The flag is set before the call, so repeated CONNECTED updates do not run
                    // the initialization again.
                    chatInitialized = true;
                    onChatInitialized();
                }
            }
        }
    };

    /**
     * Handles the SDK's initialization-timeout broadcast by ending the session and showing the
     * could-not-connect view.
     */
    BroadcastReceiver chatInitializationTimeout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onChatInitializationFailed();
            showCouldNotConnectError();
        }
    };

    /**
     * Makes the container visible and places the offline form in it. Closing the form hides the
     * container again and resets the activity header.
     */
    private void showOfflineMessageFragment() {
        if (rl_chatcontainer.getVisibility() != View.VISIBLE) {
            rl_chatcontainer.setVisibility(View.VISIBLE);
        }
        ZopimOfflineFragment2 offlineFragment = new ZopimOfflineFragment2();
        offlineFragment.setOnOfflineFragmentCloseListner(new ZopimOfflineFragment2.OnOfflineFragmentCloseListner() {
            @Override
            public void onClose() {

                if (rl_chatcontainer.getVisibility() != View.GONE) {
                    rl_chatcontainer.setVisibility(View.GONE);
                }
                ((MainActivity) getActivity()).getLeftmenuHandler().setHeader("LIVE CHAT");
            }
        });
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.chat_fragment_container, offlineFragment, ZopimOfflineFragment.class.getName());
        transaction.commit();

    }
  /**
   * Chat log subclass that clears focus and hides the soft keyboard once its view state is
   * restored.
   */
  public static class RooozZopimChatLogFragment extends ZopimChatLogFragment {
    EditText inputField;
    private InputMethodManager inputManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The input manager is obtained in onCreate, before any call to hideKeyboard.
      inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Looked up in onViewCreated, which runs before onViewStateRestored. If the layout lacks the
      // field, it stays null and hideKeyboard does nothing.
      inputField = (EditText) view.findViewById(R.id.input_field);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);
      hideKeyboard(inputField);
    }

    private void showKeyboard(View view) {
      if (view != null && view.isEnabled()) {
        view.requestFocus();
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
      }
    }

    /**
     * Clearing focus before hiding stops the field from bringing the keyboard back up straight
     * away.
     */
    private void hideKeyboard(View view) {
      if (view != null) {
        view.clearFocus();
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    }
  }

    /**
     * False while an error or no-agents view is showing; true by default and after a chat fragment
     * is placed.
     */
    public boolean isChatLoaded() {
        return isChatLoaded;
    }

    /**
     * Returns true when it has handled back by closing the offline form; the host should then skip
     * its own back handling. Any other child, or no child, returns false.
     */
    public boolean onBackPress() {
        Fragment fr = getChildFragmentManager().findFragmentById(R.id.chat_fragment_container);
        if (fr != null && fr instanceof ZopimOfflineFragment2) {
            ((ZopimOfflineFragment2) fr).close();
            return true;
        }

        return false;
    }
}
