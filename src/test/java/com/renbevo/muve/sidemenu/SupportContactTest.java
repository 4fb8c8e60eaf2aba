/*
 * Exercises the drawer's help and contact screens: the help-centre and policy links, the contact
 * form, and live chat in its online, pre-chat and offline states. Chat behaviour is steered
 * through static ZopimChatApi state. accountOnline chooses between the chat log and the no-agents
 * view, and the data source's chat log and offline messages are where sent text is checked. Three
 * private helpers find fragments: liveChatTab opens the contact screen's second tab, page finds a
 * tab's fragment by class, and chatContent returns what the chat screen currently shows.
 */
package com.renbevo.muve.sidemenu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.renbevo.muve.R;
import com.renbevo.muve.sidemenus.contact.SideMenuContactFragment;
import com.renbevo.muve.sidemenus.contact.contacts.Contact_Frag;
import com.renbevo.muve.sidemenus.contact.livechat.LiveChat_Frag2;
import com.renbevo.muve.sidemenus.contact.livechat.ZopimOfflineFragment2;
import com.renbevo.muve.sidemenus.support.SideMenuSupportFragment;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.prechat.PreChatForm;
import com.zopim.android.sdk.prechat.ZopimPreChatFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SupportContactTest extends AccountScreens {

    /**
     * Clears the static online flag and the offline messages so one test's chat state can't carry
     * into the next.
     */
    @After
    public void resetChat() {
        ZopimChatApi.accountOnline = false;
        ZopimChatApi.getDataSource().getOfflineMessages().clear();
    }

    @Test
    public void helpOpensTheWebPagesContactAndLiveChat() {
        // Set before launch so the live chat opens in its online state.
        ZopimChatApi.accountOnline = true;
        rider();
        launch();
        View help = open(R.id.ll_support, SideMenuSupportFragment.class).getView();
        help.findViewById(R.id.card_help_centre).performClick();
        // Each card starts an activity whose data is the web_url base plus a path, and the
        // policies link adds "?app=1".
        assertEquals(app.getString(R.string.web_url) + "help", nextStarted(main).getDataString());
        help.findViewById(R.id.card_policies).performClick();
        assertEquals(app.getString(R.string.web_url) + "help/rider-service-agreement?app=1", nextStarted(main).getDataString());
        help.findViewById(R.id.card_contact_us).performClick();
        // The test waits for the fragment to be resumed, not just current, before pressing back.
        waitFor(() -> screen() instanceof Contact_Frag && screen().isResumed());
        main.onBackPressed();
        waitFor(() -> screen() instanceof SideMenuSupportFragment && screen().isResumed());
        screen().getView().findViewById(R.id.card_live_chat).performClick();
        waitFor(() -> screen() instanceof LiveChat_Frag2 && chatContent((LiveChat_Frag2) screen()) != null);
        main.onBackPressed();
        // Back from live chat doesn't leave at once; it first asks the leave-chat question.
        assertTrue(dialogText().contains(app.getString(R.string.lbl_leave_chat_question)));
        tap(R.id.txtLeaveChatYes);
        waitFor(() -> screen() instanceof SideMenuSupportFragment && screen().isResumed());
    }

    @Test
    public void contactUsChecksTheFormAndSendsTheMessage() {
        rider();
        launch();
        View form = page(open(R.id.ll_contactlay, SideMenuContactFragment.class), Contact_Frag.class).getView();
        ((EditText) form.findViewById(R.id.et_feedback)).setText("The driver was very kind.");
        // The message is filled but the subject is empty, so submit is refused with a dialog.
        form.findViewById(R.id.tv_submit_btn).performClick();
        assertTrue(dialogText().contains("Please enter subject."));
        tap(R.id.tv_okbtn);

        ((EditText) form.findViewById(R.id.et_subject)).setText("Thanks");
        form.findViewById(R.id.tv_submit_btn).performClick();
        // String.valueOf keeps the check from failing on a null toast, and the reply must carry a
        // ticket number.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thanks, we received your message (ticket #"));
    }

    @Test
    public void liveChatPutsTheVisitorsMessageInTheChatLog() {
        ZopimChatApi.accountOnline = true;
        rider();
        launch();
        LiveChat_Frag2 chat = liveChatTab();
        // With accountOnline set, the chat content becomes the chat log fragment.
        waitFor(() -> chatContent(chat) instanceof LiveChat_Frag2.RooozZopimChatLogFragment);
        View log = chatContent(chat).getView();
        ((EditText) log.findViewById(R.id.input_field)).setText("Where is my receipt?");
        // The Send control is found by its text among the log's touchable views and clicked.
        for (View v : log.getTouchables()) {
            if (texts(v).contains("Send")) {
                v.performClick();
            }
        }
        // Exactly that one message must reach the chat log.
        assertEquals(java.util.List.of("Where is my receipt?"), ZopimChatApi.getDataSource().getChatLog());
        assertTrue(texts(log).contains("Where is my receipt?"));
        main.onBackPressed();
        tap(R.id.txtLeaveChatYes);
        // Leaving the chat also closes the contact screen.
        waitFor(() -> !(screen() instanceof SideMenuContactFragment));
    }

    @Test
    public void liveChatShowsThePreChatFormItsSessionAsksFor() {
        ZopimChatApi.accountOnline = true;
        rider();
        launch();
        LiveChat_Frag2 chat = new LiveChat_Frag2();
        Bundle args = new Bundle();
        PreChatForm.Field no = PreChatForm.Field.NOT_REQUIRED;
        // Four fields are optional and the last is required; the shown form's first child must
        // then be a field hinted "Message".
        args.putSerializable("CHAT_CONFIG", new ZopimChat.SessionConfig().preChatForm(new PreChatForm(no, no, no, no, PreChatForm.Field.REQUIRED)));
        chat.setArguments(args);
        main.addFragment(chat, true, false, 0);
        waitFor(() -> chatContent(chat) instanceof ZopimPreChatFragment && chatContent(chat).getView() != null);
        assertEquals("Message", ((EditText) ((ViewGroup) chatContent(chat).getView()).getChildAt(0)).getHint().toString());
    }

    @Test
    public void liveChatWithoutAgentsTakesAnOfflineMessage() {
        rider();
        launch();
        LiveChat_Frag2 chat = liveChatTab();
        View noAgents = chat.getView().findViewById(R.id.no_agents);
        // accountOnline is false here because resetChat clears it after each test, so the
        // no-agents view must appear.
        waitFor(() -> noAgents.getVisibility() == View.VISIBLE);
        noAgents.findViewById(R.id.no_agents_button).performClick();
        waitFor(() -> chatContent(chat) instanceof ZopimOfflineFragment2);
        // Back closes only the offline form, which empties the chat container and stays on the
        // contact screen; the button then reopens the form.
        main.onBackPressed();
        waitFor(() -> chatContent(chat) == null && screen() instanceof SideMenuContactFragment);
        noAgents.findViewById(R.id.no_agents_button).performClick();
        waitFor(() -> chatContent(chat) instanceof ZopimOfflineFragment2);
        View form = chatContent(chat).getView();
        ((EditText) form.findViewById(R.id.et_name)).setText("Asha");
        ((EditText) form.findViewById(R.id.et_email)).setText("asha.example.org");
        ((EditText) form.findViewById(R.id.et_message)).setText("Please call me back.");
        form.findViewById(R.id.tv_send).performClick();
        // An email without an @ is refused with a toast.
        assertEquals("Please enter a valid email.", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_email)).setText("asha@example.org");
        form.findViewById(R.id.tv_send).performClick();
        assertEquals("Your message has been sent.", ShadowToast.getTextOfLatestToast());
        // The stored offline message joins the name, the email in angle brackets and the text.
        assertEquals(java.util.List.of("Asha <asha@example.org>: Please call me back."), ZopimChatApi.getDataSource().getOfflineMessages());
        // After sending, the offline form is removed from the container.
        waitFor(() -> chatContent(chat) == null);
    }

    private LiveChat_Frag2 liveChatTab() {
        SideMenuContactFragment contact = open(R.id.ll_contactlay, SideMenuContactFragment.class);
        ((TabLayout) contact.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        // later() lets the tab change finish before the page is looked up.
        later();
        return page(contact, LiveChat_Frag2.class);
    }

    private static Fragment chatContent(LiveChat_Frag2 chat) {
        // Null when nothing is in the container.
        return chat.getChildFragmentManager().findFragmentById(R.id.chat_fragment_container);
    }

    private static <T extends Fragment> T page(Fragment host, Class<T> tab) {
        // Returns the first child of the requested class; get() throws NoSuchElementException when
        // there is none, which fails the test.
        return host.getChildFragmentManager().getFragments().stream().filter(tab::isInstance).map(tab::cast).findFirst().get();
    }
}
