/*
 * Shows the chat history list, with an edit mode for deleting entries. A Firestore history
 * listener is attached in onResume and removed in onPause. Its updates are merged into chatList by
 * mem_id and sorted newest first, and its removals drop the matching entries. The filter button
 * and the back key both toggle edit mode, and the current mode is passed to the adapter. Deleting
 * an entry asks for confirmation and then calls deleteHistory; chatList itself is changed only by
 * the listener callbacks.
 */
package com.dorlatia.ui.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.ui.chat.adapter.ChatListAdapter
import com.dorlatia.utils.Constants
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.firebase.FirebaseHelper
import com.dorlatia.utils.model.ChatData
import com.dorlatia.utils.showDlgTwoBtn
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.android.synthetic.main.fragment_chat_list.view.*
import timber.log.Timber

class ChatListFragment : BaseFragment() {

    /**
     * Created in setupChatList on each onViewCreated; the null-safe calls cover any use before
     * that point.
     */
    private var chatListAdapter: ChatListAdapter? = null
    /**
     * Replaced on each onResume and removed in onPause, so the listener only delivers data while
     * the fragment is resumed.
     */
    private var chatRegistration: ListenerRegistration? = null

    private val args: ChatListFragmentArgs by navArgs()
    /**
     * Handed to the adapter when it is created. Mutated in place by updateChatData and
     * removeChatData, and each mutation is followed by notifyDataSetChanged.
     */
    private val chatList = arrayListOf<ChatData>()
    /**
     * Holds DEFAULT or EDIT; setEditType flips it, and the back handler reads it.
     */
    private var editType = Constants.Type.DEFAULT

    override fun getToolBar(): Toolbar {
        return requireView().toolbar
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chat_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title falls back from the argument's menu title to the HISTORY entry of the home
        // menu, then to an empty string.
        val title = args.menuData?.title ?: PreferencesUtil.instance.initialConfigData?.home_menu?.find {
            it.category == Constants.Category.HISTORY
        }?.title ?: ""

        requireView().tvTitle.text = title

        setupChatList()
        setListener()
    }

    private fun setListener() {
        requireView().btnFilter.setOnClickListener {
            setEditType()
        }
        // In edit mode, Back only leaves edit mode. Otherwise the callback disables itself before
        // calling onBackPressed again, so the next handler or the default behaviour runs instead
        // of re-entering this callback.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (editType == Constants.Type.EDIT) {
                    setEditType()
                } else if (isEnabled) {
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        })
    }

    /**
     * 편집 모드 전환
     */
    private fun setEditType() {
        // Only DEFAULT and EDIT are handled. Any other value leaves the state and the label
        // unchanged, but it is still passed to the adapter.
        when (editType) {
            Constants.Type.DEFAULT -> {
                editType = Constants.Type.EDIT
                requireView().btnFilter.text = getString(R.string.btn_done)
            }
            Constants.Type.EDIT -> {
                editType = Constants.Type.DEFAULT
                requireView().btnFilter.text = getString(R.string.btn_edit)
            }
        }

        chatListAdapter?.setType(editType)
        chatListAdapter?.notifyDataSetChanged()
    }

    private fun setupChatList() {
        chatListAdapter = ChatListAdapter(chatList)
        chatListAdapter?.onItemClick = {
            Timber.e("onItemClick:$it")
            findNavController().navigate(
                    ChatListFragmentDirections.actionNavChatListToNavChat(memberId = it.mem_id)
            )
        }

        // After confirmation, only the remote history is deleted here; the row disappears when the
        // listener reports the removal.
        chatListAdapter?.onItemDelete = {
            showDlgTwoBtn(mContext, R.string.dlg_remove_history, { _, _ ->
                FirebaseHelper.instance.deleteHistory(it.mem_id)
            })
        }
        requireView().rvChat.layoutManager = LinearLayoutManager(mContext)
        requireView().rvChat.adapter = chatListAdapter
    }

    /**
     * Firebase listener
     */
    private fun regChatListener() {
        // Each call registers a new listener and overwrites the handle; onPause must remove the
        // previous one first.
        chatRegistration = FirebaseHelper.instance.registerHistoryListen(onSuccess = {
            Timber.e("onSuccess:$it")
            updateChatData(it)
        }, onRemove = {
            Timber.e("onRemove:$it")
            removeChatData(it)
        })
    }

    override fun onResume() {
        super.onResume()
        Timber.e("onResume")
        regChatListener()
    }

    override fun onPause() {
        super.onPause()
        Timber.e("onPause")
        chatRegistration?.remove()
    }

    /**
     * 메세지 추가
     */
    private fun updateChatData(dataList: List<ChatData>) {
        // Entries without an update value are skipped. A known mem_id has its msg, new, type and
        // update overwritten in place, and an unknown one is appended. For example, with ids 5
        // (newest) and 3 in the list, a newer update for id 3 moves it to the top after sorting.
        dataList.forEach { data ->
            if (data.update == null) {
                return@forEach
            }
            val item = chatList.find { it.mem_id == data.mem_id }
            if (item != null) {
                item.msg = data.msg
                item.new = data.new
                item.type = data.type
                item.update = data.update
            } else {
                chatList.add(data)
            }
        }

        // Sorting is skipped when the list has zero or one entries.
        if (chatList.size > 1) {
            chatList.sortByDescending { it.update }
        }

        chatListAdapter?.notifyDataSetChanged()
    }

    /**
     * 메세지 삭제
     */
    private fun removeChatData(dataList: List<ChatData>) {
        // For each reported item, the first entry with the same mem_id is removed; ids not in the
        // list are ignored.
        dataList.forEach { data ->
            val item = chatList.find { it.mem_id == data.mem_id }

            if (item != null) {
                chatList.remove(item)
            }
        }
        chatListAdapter?.notifyDataSetChanged()
    }
}
