/*
 * Runs a one-to-one chat screen with another member, showing a live message list, emoji and
 * sticker pickers and a member menu. onViewCreated builds the list, loads the other member's
 * details from the navigation argument or from the server, and wires the pickers and buttons.
 * While the screen is resumed, two Firebase listeners feed new messages into messageList through
 * updateMsgData and watch for this conversation being removed. Scrolling to the top loads older
 * pages into the front of messageList. EmoticonHandler keeps inserted emoji as image spans in the
 * input box and deletes each one as a whole.
 */
package com.dorlatia.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.MemberRequest
import com.dorlatia.network.response.InitialConfigResponse
import com.dorlatia.network.response.MemberDetailResponse
import com.dorlatia.ui.chat.adapter.ChatAdapter
import com.dorlatia.ui.chat.adapter.EmojiAdapter
import com.dorlatia.ui.chat.adapter.StickerAdapter
import com.dorlatia.ui.chat.adapter.StickerCategoryAdapter
import com.dorlatia.utils.Constants
import com.dorlatia.utils.Constants.Category
import com.dorlatia.utils.Constants.ChatMenu
import com.dorlatia.utils.EmojiConstants
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.firebase.FirebaseConstants.ChatEdit
import com.dorlatia.utils.firebase.FirebaseConstants.ChatType
import com.dorlatia.utils.firebase.FirebaseConstants.MessageType
import com.dorlatia.utils.firebase.FirebaseHelper
import com.dorlatia.utils.model.MessageData
import com.dorlatia.utils.showDlgConfirm
import com.dorlatia.utils.verifyAvailableNetwork
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration

import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * messageList is the one list shared by ChatAdapter, the live listener and the paging loader, so
 * every change to it must be followed by a notify on chatAdapter.
 */
class ChatFragment : BaseFragment() {

    private val args: ChatFragmentArgs by navArgs()

    /**
     * Holds -1 until onViewCreated copies the member id from the navigation arguments; every send,
     * unsend and listener call keys on it.
     */
    var toMemberId: Int = -1
    /**
     * Stays empty until setupMemberData finds at least one photo; it is also sent with each
     * outgoing text and sticker.
     */
    var toPhoto: String = ""
    var toNickName: String = ""
    var isFav: Boolean = false
    var isBlock: Boolean = false
    var isService: Boolean = false
    val messageList: MutableList<MessageData> = mutableListOf()
    private val stickerCategories: MutableList<InitialConfigResponse.StickerData> = ArrayList()
    private val stickers: MutableList<InitialConfigResponse.StickerSubData> = ArrayList()

    lateinit var chatAdapter: ChatAdapter
    private lateinit var stickerCategoryAdapter: StickerCategoryAdapter
    private lateinit var stickerAdapter: StickerAdapter
    lateinit var chatLayoutManager: LinearLayoutManager

    private var isSending: Boolean = false
    private var isShowSticker: Boolean = false
    private var chatRegistration: ListenerRegistration? = null
    private var chatHistoryRegistration: ListenerRegistration? = null
    private var timeInChat: Long = 0
    /**
     * Cleared by the paging callback when the server reports no older page, which stops further
     * top-of-list loads.
     */
    var moreMessage: Boolean = true
    /**
     * Starts at the NEW level until member details arrive, and is passed with every outgoing
     * message.
     */
    var toMemberLevel: Int = Constants.Level.NEW

    /**
     * Created at the end of onViewCreated; the emoji click handler reaches it through a safe call.
     */
    private var mEmoticonHandler: EmoticonHandler? = null


    override fun getToolBar(): Toolbar {
        return requireView().findViewById<Toolbar>(R.id.toolbar)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }


    /**
     * The order matters: initChatList must create chatAdapter before setupMemberData or the
     * listeners can touch it, and the etChat view must exist before EmoticonHandler attaches to
     * it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stores the entry time in seconds minus a 5-second margin; updateMsgData plays a sound
        // only for messages created after it. Opening at 1000 s gives 995, so a message created at
        // 996 s plays and one from 990 s does not.
        timeInChat = (Date().time / 1000) - 5
        Timber.e("timeInChat==" + timeInChat)
        toMemberId = args.memberId
        Timber.e("ChatFragment:" + toMemberId)
        initChatList()
        val memberData = args.memberData
        // Uses the member passed in the navigation arguments when present, otherwise asks the
        // server for it.
        memberData?.let { setupMemberData(it) } ?: memberDetail()

        initEmoji()
        initStickerCategory()
        setListeners()
        val etChat = requireView().findViewById<EditText>(R.id.etChat)
        mEmoticonHandler = EmoticonHandler(etChat!!)
    }

    /**
     * Requests the other member's details and applies them only when the reply has the OK status,
     * carries data and the fragment is still visible. A failed call leaves the current values
     * unchanged. It is also called again after favorite or block changes to refresh the flags.
     */
    fun memberDetail() {
        AppClientManager.instance.service.memberDetail(MemberRequest(args.memberId))
            .enqueue(object : Callback<MemberDetailResponse> {
                override fun onResponse(
                    call: Call<MemberDetailResponse>,
                    response: Response<MemberDetailResponse>
                ) {
                    Timber.e("memberDetail:${response.body()}")
                    response.body()?.let {
                        if (it.code == Constants.Network.STATUS_OK) {
                            it.data?.let { memberData ->
                                if (this@ChatFragment.isVisible) {
                                    setupMemberData(memberData)
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<MemberDetailResponse>, t: Throwable) {
                }

            })
    }

    /**
     * Copies the member's name, level, block and favorite flags into the fields the menu and send
     * paths read, and updates the toolbar. Level SERVICE marks the member as a service account for
     * the menu.
     */
    private fun setupMemberData(memberData: MemberDetailResponse.MemberDetailData) {
        toNickName = memberData.nickname
        requireView().findViewById<TextView>(R.id.tvToolbarTitle)?.let {
            it.text = toNickName
        }
        toMemberLevel = memberData.level
        isService = memberData.level == Constants.Level.SERVICE
        isBlock = memberData.is_block
        isFav = memberData.is_favorite
        requireView().findViewById<ImageView>(R.id.ivToolbarFav)?.let {
            it.visibility = if (isFav) View.VISIBLE else View.GONE
        }
        // The first photo becomes the avatar both in the toolbar and in the adapter, whose URL was
        // set to the empty toPhoto when initChatList ran.
        if (memberData.photos.isNotEmpty()) {
            toPhoto = memberData.photos.first()
            Glide.with(mContext)
                .load(toPhoto)
                .into(requireView().findViewById<ImageView>(R.id.ivToolbarPhoto))

            if (this@ChatFragment::chatAdapter.isInitialized) {
                chatAdapter.setPhotoUrl(toPhoto)
            }
        }
    }

    /**
     * Registered on every onResume and removed on onPause, so new or changed messages are only
     * merged while the screen is in front.
     */
    private fun regChatListener() {
        Timber.e(messageList.size.toString())
        chatRegistration = FirebaseHelper.instance
            .registerChatListen(toMemberId, onAdded = {
                Timber.e("onNewMessage:" + it)
                updateMsgData(it)
            })
    }

    /**
     * When the history listener reports removed conversations and any of them belongs to this
     * member, the screen leaves for the home screen.
     */
    private fun regChatHistoryListener() {
        chatHistoryRegistration = FirebaseHelper.instance.registerHistoryListen(onRemove = {
            Timber.e("onRemove:" + it)
            if (it.any { it.mem_id == args.memberId }) {
                mActivity.goHome()
            }
        })
    }

    /**
     * Merges a batch by document_id: a known message only takes the new read flag and chatType, an
     * unknown one is appended. isPlay is overwritten for each new message, so the sound depends on
     * the last new one: it must come from the other member, be unread and be newer than
     * timeInChat.
     */
    private fun updateMsgData(mDataList: List<MessageData>) {
        var isAdded = false
        var isPlay = false
        for (mData in mDataList) {
            val find = messageList.find { it.document_id == mData.document_id }
            if (find != null) {
                find.read = mData.read
                find.chatType = mData.chatType
            } else {
                Timber.e("mData.create==" + mData.create)
                isPlay = mData.from == toMemberId && !mData.read && mData.create.seconds > timeInChat
                messageList.add(mData)
                isAdded = true
            }
        }

        // Notified even when only read flags changed, so read marks refresh without scrolling.
        if (this::chatAdapter.isInitialized) chatAdapter.notifyDataSetChanged()
        if (isAdded) {
            // Only new messages scroll the list to the bottom.
            requireView().findViewById<RecyclerView>(R.id.rvChat)
                .scrollToPosition(messageList.lastIndex)
            if (isPlay) {
                playChatSound()
            }
        }
    }

    /**
     * Pairs with onPause so each resume adds exactly one set of listeners and each pause removes
     * them.
     */
    override fun onResume() {
        super.onResume()
        regChatListener()
        regChatHistoryListener()
    }


    override fun onPause() {
        super.onPause()
        chatRegistration?.remove()
        chatHistoryRegistration?.remove()
    }

    override fun onStop() {
        super.onStop()
        Timber.e("chat")
    }

    /**
     * Sets up the message list, its long-press menu and the scroll listener that loads older
     * messages.
     */
    private fun initChatList() {
        chatLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvChat).apply {
            layoutManager = chatLayoutManager
        }

        chatAdapter = ChatAdapter(messageList)
        chatAdapter.setPhotoUrl(toPhoto)
        // Picks menu entries by message kind: a text in FROM_TEXT gets Copy only; a text in
        // TO_TEXT gets Copy and Unsend; a non-text in TO_TEXT gets Unsend only; anything else gets
        // no menu. isLast tells unsendMessage whether the newest message is being removed.
        chatAdapter.onLongItemClick = { mData ->
            Timber.e("onLongItemClick:${mData.document_id}")
            var type: Int? = null
            val isLast = mData.document_id == messageList.last().document_id
            when (mData.chatType) {
                ChatType.FROM_TEXT -> type = if (mData.type == MessageType.TEXT)
                    ChatEdit.COPY else null

                ChatType.TO_TEXT -> type = if (mData.type == MessageType.TEXT)
                    ChatEdit.ALL else ChatEdit.UNSEND

                else -> {}
            }
            type?.let {
                val strings = when (it) {
                    ChatEdit.COPY -> {
                        arrayOf(getString(R.string.copy))
                    }

                    ChatEdit.UNSEND -> {
                        arrayOf(getString(R.string.unsend))
                    }

                    else -> {
                        arrayOf(getString(R.string.copy), getString(R.string.unsend))
                    }
                }

                val builder = AlertDialog.Builder(mContext)
                // Index 0 means Copy except in the Unsend-only list, where it means Unsend; index
                // 1 exists only in the two-item list and is always Unsend.
                builder.setItems(strings) { dialog, index ->
                    when (index) {
                        0 -> {
                            type?.let {
                                if (it == ChatEdit.UNSEND) {
                                    FirebaseHelper.instance
                                        .unsendMessage(mData.document_id, toMemberId, isLast)
                                } else {
                                    val clipboard = mContext.getSystemService(
                                        Context.CLIPBOARD_SERVICE
                                    ) as ClipboardManager
                                    // Copies the message's msg text as plain text to the system
                                    // clipboard and confirms with a toast.
                                    val clip = ClipData.newPlainText("text", mData.msg)
                                    clipboard.setPrimaryClip(clip)
                                    Toast.makeText(
                                        mContext, R.string.copy_to_clipboard, Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            }
                        }

                        1 -> {
                            FirebaseHelper.instance
                                .unsendMessage(mData.document_id, toMemberId, isLast)
                        }

                    }

                }
                builder.show()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvChat).adapter = chatAdapter
        requireView().findViewById<RecyclerView>(R.id.rvChat)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    Timber.e("onScrolled:" + chatLayoutManager.findLastVisibleItemPosition())
                    // canScrollVertically(-1) is false only when the list is at its top edge,
                    // which is when an older page is requested, one at a time.
                    if (!recyclerView.canScrollVertically(-1)) {
                        if (moreMessage && !isLoading) {
                            isLoading = true
                            Timber.e("onScrolled:T")
                            requireView().findViewById<ProgressBar>(R.id.pbChat)?.apply {
                                visibility = View.VISIBLE
                            }
                            // Fetches the snapshot of the oldest loaded message and hands it to
                            // getMoreChatListen as the cursor for the page before it; messageList
                            // must hold at least one message here.
                            FirebaseHelper.instance.getColRefMsg(toMemberId)
                                .document(messageList.first().document_id).get()
                                .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                                    override fun onSuccess(snapshot: DocumentSnapshot?) {
                                        // Older messages are prepended, then the list jumps by the
                                        // page size to stay near what the user was reading. With
                                        // the last visible item at 4 and 20 loaded, it scrolls to
                                        // 23. If the view is gone the NullPointerException is
                                        // caught and the jump is skipped.
                                        FirebaseHelper.instance
                                            .getMoreChatListen(snapshot!!, toMemberId,
                                                onAdded = { data, hasMore ->
                                                    Timber.e("More Message:" + data)
                                                    moreMessage = hasMore;
                                                    messageList.addAll(0, data)
                                                    if (this@ChatFragment::chatAdapter.isInitialized) {
                                                        chatAdapter.notifyDataSetChanged()
                                                    }
                                                    try {
                                                        view!!.findViewById<RecyclerView>(
                                                            R.id.rvChat
                                                        )
                                                            .scrollToPosition(
                                                                chatLayoutManager.findLastVisibleItemPosition() + data.size - 1
                                                            )
                                                    } catch (e: NullPointerException) {

                                                    }
                                                }, onResponse = {
                                                    isLoading = false
                                                    view?.findViewById<ProgressBar>(R.id.pbChat)
                                                        ?.apply {
                                                            visibility = View.GONE
                                                        }
                                                })
                                    }
                                })

                        }
                    }

                }

            })
    }

    /**
     * Shows the emoji grid in six columns; a tap turns the tapped position into its text and
     * drawable from EmojiConstants and inserts them at the cursor.
     */
    private fun initEmoji() {
        requireView().findViewById<RecyclerView>(R.id.rvEmoji).apply {
            layoutManager = GridLayoutManager(mContext, 6)
        }
        val adapter = EmojiAdapter()
        adapter.onItemClick = {
            Timber.e(it.toString())
            mEmoticonHandler?.insert(
                EmojiConstants.emojiString[it], EmojiConstants.emojiRes[it]
            )

        }
        requireView().findViewById<RecyclerView>(R.id.rvEmoji).adapter = adapter
    }

    /**
     * Loads saved sticker categories from preferences and shows the first category's stickers; a
     * category tap replaces the stickers list in place and notifies the sticker grid, which shares
     * that list.
     */
    private fun initStickerCategory() {
        val sticker = PreferencesUtil.instance.stickerCategory
        sticker?.let {
            Timber.e(sticker.toString())
            stickerCategories.addAll(sticker)
            if (sticker.isNotEmpty()) {
                stickers.addAll(it.first().sub_sticker_list)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvStickerCategory).apply {
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        }
        stickerCategoryAdapter = StickerCategoryAdapter(stickerCategories)
        stickerCategoryAdapter.onItemClick = {
            Timber.e(it.toString())
            stickers.clear()
            stickers.addAll(it.sub_sticker_list)
            stickerAdapter.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(R.id.rvStickerCategory).adapter =
            stickerCategoryAdapter


        requireView().findViewById<RecyclerView>(R.id.rvSticker).apply {
            layoutManager = GridLayoutManager(mContext, 4)
        }
        stickerAdapter = StickerAdapter(stickers)
        // Blocked members get a dialog instead of a send. Otherwise the pbSent spinner is shown
        // when the network is available and it is not already visible, and sendSticker is called
        // outside that check; either result hides the spinner.
        stickerAdapter.onItemClick = {
            Timber.e(it.toString())

            if (isBlock) {
                showDlgConfirm(mContext, getString(R.string.blocked_member))
            } else {
                if (mContext.verifyAvailableNetwork() && requireView().findViewById<ProgressBar>(R.id.pbSent).visibility != View.VISIBLE) {
                    requireView().findViewById<ProgressBar>(R.id.pbSent).visibility = View.VISIBLE
                }

                FirebaseHelper.instance
                    .sendSticker(toMemberId, it.image, toNickName, toPhoto, toMemberLevel,
                        onSuccess = {
                            view?.findViewById<ProgressBar>(R.id.pbSent)?.visibility =
                                View.GONE
                            Timber.e("onSuccess:" + it.image)
                        }, onFailure = {
                            view?.findViewById<ProgressBar>(R.id.pbSent)?.visibility =
                                View.GONE
                        })

            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvSticker).adapter = stickerAdapter
    }


    /**
     * Wires the send button, the emoji and sticker panel toggles and the toolbar menu.
     */
    private fun setListeners() {
        requireView().findViewById<TextView>(R.id.tvSend).setOnClickListener {

            if (isBlock) {
                showDlgConfirm(mContext, getString(R.string.blocked_member))
            } else {
                val text = requireView().findViewById<EditText>(R.id.etChat)?.text.toString()
                // A visible pbSent spinner means a send is in progress, so it also blocks a second
                // send until the first one finishes.
                if (text.isNotBlank() && mContext.verifyAvailableNetwork() && requireView().findViewById<ProgressBar>(
                        R.id.pbSent
                    ).visibility != View.VISIBLE
                ) {

                    requireView().findViewById<ProgressBar>(R.id.pbSent).visibility = View.VISIBLE
                    FirebaseHelper.instance
                        .sendText(toMemberId, text, toNickName, toPhoto, toMemberLevel, onSuccess = {
                            view?.findViewById<ProgressBar>(R.id.pbSent)?.visibility =
                                View.GONE
                            view?.findViewById<EditText>(R.id.etChat)?.setText("")
                            Timber.e("onSuccess:" + text)

                        }, onFailure = {
                            view?.findViewById<ProgressBar>(R.id.pbSent)?.visibility =
                                View.GONE
                        })

                }

            }

        }
        requireView().findViewById<ImageView>(R.id.ivEmoji).setOnClickListener {
            // isShowSticker tracks whether the picker panel is open: closing hides both the
            // sticker and emoji groups and restores the smile icon, opening shows the sticker
            // group and a keyboard icon.
            if (isShowSticker) {
                isShowSticker = false
                requireView().findViewById<ImageView>(R.id.ivEmoji)
                    .setImageResource(R.drawable.ic_smile)
                requireView().findViewById<Group>(R.id.groupSticker).visibility = View.GONE
                requireView().findViewById<Group>(R.id.groupEmoji).visibility = View.GONE
            } else {
                isShowSticker = true
                requireView().findViewById<ImageView>(R.id.ivEmoji)
                    .setImageResource(R.mipmap.a2_2_1keyboard)
                requireView().findViewById<Group>(R.id.groupSticker).visibility = View.VISIBLE
            }
        }
        // These two buttons switch between the emoji and sticker groups while the panel is open.
        requireView().findViewById<Button>(R.id.btnEmoji).setOnClickListener {
            requireView().findViewById<Group>(R.id.groupSticker).visibility = View.GONE
            requireView().findViewById<Group>(R.id.groupEmoji).visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(R.id.btnSticker).setOnClickListener {
            requireView().findViewById<Group>(R.id.groupSticker).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.groupEmoji).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.ivToolbarMore).setOnClickListener {

            // The menu is built from the current favorite, block and service flags, so it shows
            // the state last loaded by setupMemberData.
            val newInstance = ChatMenuDialogFragment.newInstance(isFav, isBlock, isService)
            newInstance.show(parentFragmentManager, null)
            newInstance.onMenuItemClick = {
                Timber.e("onChatMenuItemClick:" + it)
                when (it) {
                    ChatMenu.PERSONAL -> {
                        //navigate profile view
                        findNavController().navigate(
                            ChatFragmentDirections.actionNavChatToNavMember(
                                true, args.memberId, getString(
                                    R.string.another_data
                                )
                            )
                        )
                    }

                    ChatMenu.FAVORITE -> {
                        // Passes the current favorite flag to editFavoriteBlock, then reloads
                        // member details so isFav and the toolbar star follow the result.
                        editFavoriteBlock(
                            args.memberId, Category.FAVORITE, isFav
                        ) {
                            memberDetail()
                        }

                    }

                    ChatMenu.BLOCK -> {
                        editFavoriteBlock(
                            args.memberId, Category.BLOCK, isBlock
                        ) {
                            // After a block change, details are reloaded while isBlock is still
                            // set; otherwise the screen goes back.
                            if (isBlock) memberDetail() else onBackPressed()
                        }
                    }

                    ChatMenu.REPORT -> {
                        findNavController().navigate(
                            ChatFragmentDirections.actionNavChatToNavReport(
                                args.memberId
                            )
                        )
                    }

                    else -> {}
                }
            }
        }
    }


    /**
     * Watches the input box so that an emoji inserted as a text span behaves as one character:
     * deleting any part of it removes its whole text. beforeTextChanged collects the affected
     * spans and afterTextChanged removes them, so the two must run as a pair on every edit.
     */
    private class EmoticonHandler(private val mEditor: EditText) : TextWatcher {
        private val mEmoticonsToRemove: ArrayList<ImageSpan>

        init {
            mEditor.addTextChangedListener(this)
            mEmoticonsToRemove = ArrayList()
        }

        /**
         * Adds the specified emoticon to the EditText at the current cursor position.
         *
         * @param emoticon The emoticon description. Not shown to the user, but may be useful for identifying emoticons in the edited text.
         * @param resource The resource of the image to display for this emoticon
         */
        fun insert(@Suppress("SameParameterValue") emoticon: String, resource: Int) {
            // Sizes the drawable to its intrinsic bounds so ImageSpan can draw it in line with the
            // baseline of the text.
            val drawable: Drawable = mEditor.resources.getDrawable(resource)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val span = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
            val start = mEditor.selectionStart
            val end = mEditor.selectionEnd
            val text: Editable = mEditor.editableText
            // Replaces the current selection, or inserts at the cursor when nothing is selected,
            // and covers the new text with the span. With the cursor at 3 and a 4-character
            // emoticon, the span covers 3 to 7.
            text.replace(start, end, emoticon)
            val newEnd = start + emoticon.length
            text.setSpan(span, start, newEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Only deletions and replacements (count above zero) can break an emoji. Any span
         * overlapping the removed range is queued; with a span at 3 to 7, deleting the character
         * at 6 queues it.
         */
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            if (count > 0) {
                val removeStart = start + count
                val text: Editable = mEditor.editableText
                val emoticons =
                    text.getSpans(start, removeStart, ImageSpan::class.java)
                for (emoticon in emoticons) {
                    val spanStart: Int = text.getSpanStart(emoticon)
                    val spanEnd: Int = text.getSpanEnd(emoticon)
                    if (spanStart < removeStart && spanEnd > start) {
                        mEmoticonsToRemove.add(emoticon)
                    }
                }
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        /**
         * For each queued span the remaining text is deleted along with the span. In the example
         * the span has shrunk to 3 to 6, so those three characters go too. The queue is cleared at
         * the end for the next edit.
         */
        override fun afterTextChanged(s: Editable) {
            val text: Editable = mEditor.editableText
            for (emoticon in mEmoticonsToRemove) {
                val start: Int = text.getSpanStart(emoticon)
                val end: Int = text.getSpanEnd(emoticon)
                text.removeSpan(emoticon)

                // Check for a zero-length span.  This will happen if the span was removed
                // by the user deleting some (or all of) the span's text.  However, it will
                // also occur if the user removed a span and added the same string again.
                if (start != end) {
                    text.delete(start, end)
                }
            }
            mEmoticonsToRemove.clear()
        }
    }


}
