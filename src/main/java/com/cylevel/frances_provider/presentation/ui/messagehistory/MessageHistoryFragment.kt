/*
 * Renders the message history screen from its view model. setUpViews sets the toolbar, back
 * navigation and the RecyclerView with its adapter, whose row clicks go to openConversation;
 * HistoryLoaded events fill the adapter, while each view state switches between the list and the
 * empty-conversation text and drives the loading indicator.
 */
package com.cylevel.frances_provider.presentation.ui.messagehistory

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.api.response.TripsMessage
import com.cylevel.frances_provider.comman.makeVisibleOrGone
import com.cylevel.frances_provider.presentation.base.BaseFragment
import org.koin.android.viewmodel.ext.android.viewModel

class MessageHistoryFragment : BaseFragment<MessageHistoryViewState, MessageHistoryEvent>() {

    override val layoutId: Int
        get() = R.layout.activity_message_history

    override val viewModel: MessageHistoryViewModel by viewModel()

    /**
     * Created lazily once and reused, so setUpViews and showHistory work on the same adapter
     * instance.
     */
    private val historyAdapter by lazy { MessageHistoryAdapter() }

    override fun setUpViews() {
        setToolbarTitle(R.string.message)
        enableNavigationBack { viewModel.navigateBack() }

        requireView().findViewById<RecyclerView>(R.id.messageHistory).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(mNavigationContext)
            adapter = historyAdapter
        }
        historyAdapter.setOnItemClickListener {
            viewModel.openConversation(it)
        }
    }

    override fun onViewEvent(event: MessageHistoryEvent) {
        when (event) {
            is MessageHistoryEvent.HistoryLoaded -> showHistory(event.history)
        }
    }

    override fun onViewState(state: MessageHistoryViewState) {
        // The list and the empty text are exclusive: when showMessagesList is false only
        // noConversationTextView shows.
        requireView().findViewById<TextView>(R.id.noConversationTextView).makeVisibleOrGone(!state.showMessagesList)
        requireView().findViewById<RecyclerView>(R.id.messageHistory).makeVisibleOrGone(state.showMessagesList)
        toggleLoading(state.isLoading)
    }

    private fun showHistory(list: List<TripsMessage>) {
        historyAdapter.setMessages(list)
        // Needed because setMessages does not notify; without it the list keeps showing the old
        // rows.
        historyAdapter.notifyDataSetChanged()
    }

    companion object {

        fun newInstance() = MessageHistoryFragment()
    }
}
