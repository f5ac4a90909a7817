/*
 * Shows one trip's chat thread and hands every input to ChatViewModel. onCreate starts the
 * conversation from the arguments that newInstance stored, and setUpViews wires up the list, the
 * message field and the send button. View states and events come back through onViewState and
 * onViewEvent. While the fragment is started, a local broadcast receiver asks the view model to
 * reload the conversation whenever a chat push for the same trip arrives.
 */
package com.cylevel.frances_provider.presentation.ui.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.comman.setTextIfChanged
import com.cylevel.frances_provider.presentation.base.BaseFragment
import com.cylevel.frances_provider.presentation.util.SimpleTextWatcher
import com.cylevel.frances_provider.remotenotification.model.NotificationChatData
import org.koin.android.viewmodel.ext.android.viewModel
import org.parceler.Parcels
import timber.log.Timber

class ChatFragment : BaseFragment<ChatViewState, ChatEvent>() {

    override val layoutId: Int
        get() = R.layout.activity_message_details

    override val viewModel: ChatViewModel by viewModel()

    /**
     * Lazy, so the adapter is built on first use in setUpViews and then kept for the fragment's
     * lifetime.
     */
    private val chatAdapter by lazy { MessageHistoryAdapter() }

    /**
     * Reloads the conversation when a chat push for this fragment's trip arrives. Pushes of other
     * types or for other trips are ignored.
     */
    private val chatReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // The extra holds a Parceler wrapper; as? turns a payload of another type into
                // null instead of an exception, and any failure to read it is only logged.
                val chatData = Parcels.unwrap<Any>(intent.getParcelableExtra("dataExtraKey")) as? NotificationChatData
                // Without arguments, arguments?.getInt gives null, so no push matches.
                if (chatData != null && chatData.tripId == arguments?.getInt(TRIP_ID_KEY, 0)) {
                    // Reloads with the push's parent message id, not the one the fragment started
                    // with.
                    viewModel.updateConversation(chatData.tripId, chatData.parentMessageId)
                }
            } catch (e: Exception) {
                Timber.d("Failed to parse notification 'Chat' data")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument bundle or key starts the conversation with 0.
        viewModel.startConversation(arguments?.getInt(TRIP_ID_KEY, 0) ?: 0,
                arguments?.getInt(PARENT_MESSAGE_ID_KEY, 0) ?: 0)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the home item that onOptionsItemSelected routes to navigateHome.
        inflater.inflate(R.menu.menu_home, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_home -> {
                viewModel.navigateHome()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun setUpViews() {
        setToolbarTitle(R.string.message)
        // Toolbar back goes through the view model, which posts NavigateBack.
        enableNavigationBack { viewModel.navigateBack() }

        requireView().findViewById<RecyclerView>(R.id.messageDetailsListView).apply {
            layoutManager = LinearLayoutManager(mNavigationContext)
            adapter = chatAdapter
        }
        requireView().findViewById<EditText>(R.id.enterMessageEditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke goes to the view model, whose next state sets the field text and
                // the send button.
                viewModel.onMessageChanged(s.toString())
            }
        })
        requireView().findViewById<View>(R.id.conversationSendButton).setOnClickListener { viewModel.submitMessage() }
    }

    /**
     * Registered only while the fragment is started, as in the rides list.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(mNavigationContext)
                .registerReceiver(chatReceiver, IntentFilter("custom-event-name"))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(mNavigationContext).unregisterReceiver(chatReceiver)
    }

    override fun onViewEvent(event: ChatEvent) {
        when (event) {
            is ChatEvent.RenderChatMessages -> {
                chatAdapter.setData(event.history, event.driverName)
                // The whole list is replaced, so a full refresh is needed.
                chatAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onViewState(state: ChatViewState) {
        // A sent message empties typedMessage, which clears the field.
        requireView().findViewById<EditText>(R.id.enterMessageEditText).setTextIfChanged(state.typedMessage)
        requireView().findViewById<View>(R.id.conversationSendButton).isEnabled = state.isSendButtonEnabled
        // Shows or hides the loading indicator from the state on every render.
        toggleLoading(state.isLoading)
    }

    companion object {
        /**
         * Bundle keys shared by newInstance, onCreate and chatReceiver.
         */
        private const val TRIP_ID_KEY = "chat.tripIdExtraKey"
        private const val PARENT_MESSAGE_ID_KEY = "chat.parentMessageIdExtraKey"

        /**
         * The ids travel in the arguments Bundle, so they come back with the fragment after
         * recreation, and onCreate reads them with 0 as the fallback.
         */
        fun newInstance(tripId: Int, parentMessageId: Int): ChatFragment {
            val args = Bundle()
            args.putInt(TRIP_ID_KEY, tripId)
            args.putInt(PARENT_MESSAGE_ID_KEY, parentMessageId)

            val fragment = ChatFragment()
            fragment.arguments = args
            // Without this the home item never shows.
            fragment.setHasOptionsMenu(true)
            return fragment
        }
    }
}
