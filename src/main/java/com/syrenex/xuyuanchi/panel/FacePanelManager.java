/*
 * Drives a chat input bar: it switches the area under the text box between the soft keyboard, an
 * emoji/sticker panel and a "more" panel, and it sends typed text, sticker picks and
 * hold-to-record voice clips to listeners the host registers. It also toggles a menu row. The
 * constructor only finds views and loads the first emoji pages, so initListener must be called
 * afterwards to wire the buttons. The visibility of action_view, more_actions and emoji_action is
 * the shared state that every click handler reads and changes. Voice recording is a chain:
 * touch-down posts record_runable, the recorder's onStart sets recording and starts volume
 * polling, and touch-up or a recorder callback ends in sendAudio.
 */
package com.syrenex.xuyuanchi.panel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnMediaRecoderListener;
import com.quavivia.android.http.media.Recorder;
import com.quavivia.android.http.utils.Utils;
import com.quavivia.android.http.view.ResizeLayout;
import com.pelvalor.android.weight.edittext.Emoji;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.panel.emoji.EmojiAdapter;
import com.syrenex.xuyuanchi.panel.emoji.OnEmojiSelected;
import com.syrenex.xuyuanchi.panel.emoji.QyxEmoji;
import com.syrenex.xuyuanchi.panel.emojitype.BottomEmojiAdapter;
import com.syrenex.xuyuanchi.panel.emojitype.CheckEmojiEntity;
import com.syrenex.xuyuanchi.panel.gif.GifAdapter;
import com.syrenex.xuyuanchi.panel.gif.OnBuildInViewGifSelected;
import com.syrenex.xuyuanchi.panel.gif.ViewGifCover;
import com.syrenex.xuyuanchi.panel.more.IMoreOnClickListener;
import com.syrenex.xuyuanchi.panel.more.MoreEntity;
import com.syrenex.xuyuanchi.stickers.StickerActivity;
import com.syrenex.xuyuanchi.widget.SliderDirectViewPager;

import java.util.ArrayList;

public class FacePanelManager {

    private LinearLayout indexGroup;
    /* 管理界面包括笑脸 发送 按钮等操作 */
    private ImageView emojiBtn, addMoreBtn, audioBtn;
    private SliderDirectViewPager gifViewPager;
    private RecyclerView listView;
    private EditText sendEdit;
    private TextView send;
    private LinearLayout more_actions, emoji_action, editView;
    private LinearLayout emoji_add_layout, emoji_setting_layout;
    private View action_view;
    private Button sendAudioButton;
    /**
     * recording is true only between the recorder's onStart and sendAudio. isInside tells
     * sendAudio whether the finger was last over the button, and only then is the clip delivered.
     */
    private boolean recording = false, isInside = false;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * object, so the posted runnables touch views on that thread.
     */
    private Handler volumeHandler = new Handler();
    /**
     * timeTrad is recordEndTime minus recordStartTime, both read from
     * QyxAudioManage.getCurrentSeconds in sendAudio and in onStart.
     */
    private long timeTrad;
    private long recordStartTime, recordEndTime;
    private View recordView;
    private ImageView audioRecordVolume;
    private RelativeLayout recodeAudioLogView;
    private LinearLayout moreIndexGroup;//更多功能操作的功能
    private ViewPager moreViewPager;
    /**
     * Bounds of the record button in its parent's coordinates, captured on ACTION_DOWN and tested
     * on every ACTION_MOVE.
     */
    private Rect rect;
    private Handler recordHandler = new Handler();
    private GifAdapter mAdapter = null;
    private EmojiAdapter emojiAdapter = null;
    /**
     * The bottom-strip tab currently shown. It is compared by reference against arrayList entries,
     * so it must be one of those exact objects.
     */
    private CheckEmojiEntity selectedCheckEmoji = null;
    /**
     * Tab list built by getData: index 0 is the built-in emoji placeholder, and later entries are
     * sticker sets whose resourceName is passed to GifAdapter.
     */
    private ArrayList<CheckEmojiEntity> arrayList = null;
    private BottomEmojiAdapter mBottomEmojiAdapter;
    private Context mContext;
    private InputMethodManager inputManager;
    private PanelManagerInterface.ISendAudioListener mSendAudioListener = null;
    private PanelManagerInterface.ISendTextListener mSendTextListener = null;
    private PanelManagerInterface.ISendGifListener mISendGifListener = null;
    private PanelManagerInterface.IScrollToEnd mIScrollToEnd = null;
    private PanelManagerInterface.IInputSpecialChar mIInputSpecialChar = null;

    private PanelMoreManager mPanelMoreManager;
    private ResizeLayout mResizeLayout;//键盘弹起与收起的监听，同时管理keyboardheight

    /**
     * Constructor flag; when true, initListener makes the menu toggle and the menu row visible.
     */
    private boolean isShowPublicNumSoft = false;

    // 表情按钮与更多按钮的点击处理，在表情面板、更多面板和软键盘之间切换
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The scroll comes first so the latest messages stay in view above whatever opens
            // below.
            if (mIScrollToEnd != null) {
                mIScrollToEnd.onScrollToEnd();
            }
            // The pager is made visible on every click; the branch that opens the more panel hides
            // it again.
            gifViewPager.setVisibility(View.VISIBLE);
            sendEdit.setFocusable(true);
            sendEdit.setFocusableInTouchMode(true);
            sendEdit.requestFocus();
            // From the more panel this swaps to emojis in place, from the emoji panel it returns
            // to the keyboard, and with the panel closed it hides the keyboard and opens the panel
            // on emojis.
            if (v == emojiBtn) {
                if (action_view.getVisibility() == View.VISIBLE) {
                    if (more_actions.getVisibility() == View.VISIBLE) {
                        more_actions.setVisibility(View.GONE);
                        emoji_action.setVisibility(View.VISIBLE);
                        emojiBtn.setImageResource(R.drawable.ic_emoji_selector);
                    } else {
                        // Returning to the keyboard: showSoftKeyboard also switches the window to
                        // resize mode, then mode 1 closes the panel and both of its sub-panels.
                        showSoftKeyboard();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setActionViewDisplay(1);
                        emojiBtn.setImageResource(R.drawable.emoji);
                    }
                } else {
                    hideSoftKeyboard();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    setActionViewDisplay(2);
                    emoji_action.setVisibility(View.VISIBLE);
                    emojiBtn.setImageResource(R.drawable.ic_emoji_selector);
                }
            } else if (v == addMoreBtn) {
                // The more button always forces text mode: the edit row replaces the hold-to-talk
                // button and both mode icons are reset.
                editView.setVisibility(View.VISIBLE);
                sendAudioButton.setVisibility(View.GONE);
                emoji_action.setVisibility(View.GONE);
                emojiBtn.setImageResource(R.drawable.emoji);
                audioBtn.setImageResource(R.drawable.talk_detail_audio_btn);
                // Panel open on more goes back to the keyboard, panel open on emojis swaps to more
                // without closing, and panel closed hides the keyboard and opens it on more.
                if (action_view.getVisibility() == View.VISIBLE) {
                    if (more_actions.getVisibility() == View.VISIBLE) {
                        showSoftKeyboard();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setActionViewDisplay(1);
                        more_actions.setVisibility(View.GONE);
                    } else {
                        hideSoftKeyboard();
                        more_actions.setVisibility(View.VISIBLE);
                        // The more grid takes the pager's place, so the pager and the emoji
                        // section are hidden while it shows.
                        gifViewPager.setVisibility(View.GONE);
                        emoji_action.setVisibility(View.GONE);
                    }
                } else {
                    hideSoftKeyboard();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    setActionViewDisplay(2);
                    more_actions.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Order matters here. mResizeLayout must be set before initView, which registers
     * resizeListener on it, and PanelPublicNumManager is built after initView because its
     * arguments are the menu views that initView looks up. Field initializers run before this
     * body, so resizeListener is non-null when registered and the height read from config is not
     * reset to 0 afterwards. context must be an Activity, since the keyboard helpers cast it.
     */
    public FacePanelManager(Context context, View containerView, View recordLayout, ResizeLayout mResizeLayout, boolean isShowPublicNumSoft) {
        this.isShowPublicNumSoft = isShowPublicNumSoft;
        this.mResizeLayout = mResizeLayout;
        this.mContext = context;
        recordView = recordLayout;
        initView(containerView);
        mPanelMoreManager = new PanelMoreManager(moreIndexGroup, moreViewPager, mContext);
        mPanelPublicNumManager = new PanelPublicNumManager(context, kayboadFrameLayout, publicNumLayout, publicNumSoft, public_num_view, publicNumMenuTv1, publicNumMenuTv2, publicNumMenuTv3);
    }

    /**
     * Finds every view of the input bar in containerView and the recording overlay in recordView.
     * It then gives the edit box focus without raising the keyboard, builds the tab strip and the
     * first page set, and applies any saved keyboard height.
     */
    private void initView(View containerView) {
        inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        emojiBtn = (ImageView) containerView.findViewById(R.id.action_show_emoji_panel);
        emoji_add_layout = (LinearLayout) containerView.findViewById(R.id.emoji_add_layout);
        emoji_setting_layout = (LinearLayout) containerView.findViewById(R.id.emoji_setting_layout);
        action_view = containerView.findViewById(R.id.action_view);
        addMoreBtn = (ImageView) containerView.findViewById(R.id.addMoreBtn);
        audioBtn = (ImageView) containerView.findViewById(R.id.audio_switch_btn);
        gifViewPager = (SliderDirectViewPager) containerView.findViewById(R.id.gif_list);
        moreViewPager = (ViewPager) containerView.findViewById(R.id.more_list_viewpager);
        indexGroup = (LinearLayout) containerView.findViewById(R.id.points_view);
        moreIndexGroup = (LinearLayout) containerView.findViewById(R.id.more_points_view);
        mResizeLayout.setOnResizeListener(resizeListener);

        sendEdit = (EditText) containerView.findViewById(R.id.editText);
        send = (TextView) containerView.findViewById(R.id.send_btn);
        more_actions = (LinearLayout) containerView.findViewById(R.id.more_actions);
        emoji_action = (LinearLayout) containerView.findViewById(R.id.emoji_action);
        editView = (LinearLayout) containerView.findViewById(R.id.edit_view);

        sendAudioButton = (Button) containerView.findViewById(R.id.sendAudio);
        // The recording overlay comes from the separate recordLayout, not containerView, and stays
        // hidden until the recorder reports onStart.
        recodeAudioLogView = (RelativeLayout) recordView.findViewById(R.id.recode_view);
        recodeAudioLogView.setVisibility(View.GONE);
        audioRecordVolume = (ImageView) recordView.findViewById(R.id.audio_record_volume);

        publicNumSoft = (ImageView) containerView.findViewById(R.id.public_num_soft);
        publicNumMenuTv1 = (TextView) containerView.findViewById(R.id.publicNumMenuTv1);
        publicNumMenuTv2 = (TextView) containerView.findViewById(R.id.publicNumMenuTv2);
        publicNumMenuTv3 = (TextView) containerView.findViewById(R.id.publicNumMenuTv3);
        publicNumLayout = (LinearLayout) containerView.findViewById(R.id.publicNumLayout);
        kayboadFrameLayout = (LinearLayout) containerView.findViewById(R.id.kayboadFrame);
        public_num_view = containerView.findViewById(R.id.public_num_view);

        // 初始话默认下请求得到焦点
        sendEdit.setFocusable(true);
        sendEdit.setFocusableInTouchMode(true);
        sendEdit.requestFocus();
        // The keyboard is hidden right after focusing, so the cursor is ready but no keyboard
        // appears when the screen opens.
        Utils.hideSoftKeyboard(sendEdit);

        initHorizaontal(containerView);

        // A stored height of 0 means none has been measured yet; the panel then keeps its layout
        // height until the first resize event sets one.
        int tempHeight = QYXApplication.config.getKeyBoardHeight();
        if (tempHeight != 0) {
            keyboardHeight = tempHeight;
            setFaceActionViewHeight();
        }
    }

    /**
     * Nothing in the bar responds until the host calls this once after construction. The two emoji
     * tool buttons only show a toast.
     */
    public void initListener() {
        emojiBtn.setOnClickListener(clickListener);
        addMoreBtn.setOnClickListener(clickListener);
        emoji_add_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                QYXApplication.showToast("添加更多表情");
            }
        });
        emoji_setting_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                QYXApplication.showToast("表情设置");
            }
        });
        sendEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIScrollToEnd != null) {
                    mIScrollToEnd.onScrollToEnd();
                }
                // Tapping the edit box always returns to keyboard mode: the keyboard is requested,
                // the panel is closed and the emoji icon is reset.
                showSoftKeyboard();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendEdit.setFocusable(true);
                sendEdit.setFocusableInTouchMode(true);
                sendEdit.requestFocus();
                setActionViewDisplay(1);
                emojiBtn.setImageResource(R.drawable.emoji);
            }
        });
        sendEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button replaces the more button only while the text has a non-space
                // character; "  " keeps the more button.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(sendEdit.getText().toString().trim())) {
                    send.setVisibility(View.GONE);
                    addMoreBtn.setVisibility(View.VISIBLE);
                } else {
                    // count > 0 means characters were inserted, not only removed, so deleting
                    // never fires the mention callback.
                    if (count > 0) {
                        if (sendEdit.getText().toString().trim().length() > 0) {
                            send.setVisibility(View.VISIBLE);
                            addMoreBtn.setVisibility(View.GONE);
                        } else {
                            send.setVisibility(View.GONE);
                            addMoreBtn.setVisibility(View.VISIBLE);
                        }

                        // This reads the last character of the whole text, not of the inserted
                        // span. Typing "hi @" fires onInputSpecialChar, as does any insertion made
                        // while the text already ends with '@'.
                        char cIndex = s.charAt(s.length() - 1);
                        if (String.valueOf(cIndex).equals("@") && mIInputSpecialChar != null) {
                            mIInputSpecialChar.onInputSpecialChar();
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The raw text, including surrounding spaces, is handed over, and the box is
                // cleared even when no listener is registered.
                String content = sendEdit.getText().toString();
                if (mSendTextListener != null) {
                    mSendTextListener.onSendTextContent(content);
                }
                sendEdit.setText("");
            }
        });
        audioBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between voice mode (hold-to-talk button, keyboard hidden, panel closed)
                // and text mode (edit row with the keyboard raised); the emoji icon is reset
                // either way.
                if (sendAudioButton.getVisibility() == View.GONE) {
                    editView.setVisibility(View.GONE);
                    sendAudioButton.setVisibility(View.VISIBLE);
                    audioBtn.setImageResource(R.drawable.talk_detail_keyboard_btn);
                    hideSoftKeyboard();
                    setActionViewDisplay(1);
                } else {
                    editView.setVisibility(View.VISIBLE);
                    sendAudioButton.setVisibility(View.GONE);
                    emojiBtn.setImageResource(R.drawable.emoji);
                    audioBtn.setImageResource(R.drawable.talk_detail_audio_btn);
                    sendEdit.setFocusable(true);
                    sendEdit.setFocusableInTouchMode(true);
                    sendEdit.requestFocus();
                    showSoftKeyboard();
                }
                emojiBtn.setImageResource(R.drawable.emoji);
            }
        });
        sendAudioButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch-down clears the previous recording file, captures the button bounds and
                // starts recording only after 200 ms. A tap lifted before then removes
                // record_runable, so nothing is ever recorded.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    QyxAudioManage.deleteCacheLog(QyxAudioManage.getRecorderPath());
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                    sendAudioButton.setBackgroundResource(R.drawable.button_audio_bg);
                    volumeHandler.removeCallbacks(volume_runable);
                    recordHandler.removeCallbacks(record_runable);
                    recordHandler.postDelayed(record_runable, 200);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (recodeAudioLogView.getVisibility() == View.VISIBLE) {
                        // getX and getY are relative to the button, so adding its left and top
                        // moves the point into rect's parent coordinates. For example, left 40 and
                        // getX -10 give 30, which is outside a rect starting at 40 and switches
                        // the overlay to its out view.
                        if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            isInside = true;
                            recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.GONE);
                            recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.VISIBLE);
                            sendAudioButton.setBackgroundResource(R.drawable.button_audio_bg);
                        } else {
                            isInside = false;
                            recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.VISIBLE);
                            recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.GONE);
                            sendAudioButton.setBackgroundResource(R.drawable.button_audio_bg);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancelled touch stops the recording and drops the clip.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        isInside = false;
                    }
                    // Polling and any pending start are cancelled, and the button stays disabled
                    // until sendAudio finishes. If onStart has not yet set recording, the button
                    // is re-enabled at once.
                    volumeHandler.removeCallbacks(volume_runable);
                    recordHandler.removeCallbacks(record_runable);
                    sendAudioButton.setEnabled(false);
                    sendAudioButton.setBackgroundResource(R.drawable.button_audio_bg);
                    if (recording) {
                        sendAudio(QyxAudioManage.getRecorderPath());
                    } else {
                        sendAudioButton.setEnabled(true);
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
        publicNumSoft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Toggles between the input row (kayboadFrameLayout) and the menu row. Either way
                // the panel closes, the keyboard is hidden and focus returns to the edit box.
                if (kayboadFrameLayout.getVisibility() == View.VISIBLE) {
                    kayboadFrameLayout.setVisibility(View.GONE);
                    publicNumLayout.setVisibility(View.VISIBLE);
                    publicNumSoft.setImageResource(R.drawable.icon_menu_top);
                } else {
                    kayboadFrameLayout.setVisibility(View.VISIBLE);
                    publicNumLayout.setVisibility(View.GONE);
                    publicNumSoft.setImageResource(R.drawable.icon_menu_bottom);
                }
                sendEdit.setFocusable(true);
                sendEdit.setFocusableInTouchMode(true);
                sendEdit.requestFocus();
                emojiBtn.setImageResource(R.drawable.emoji);
                setActionViewDisplay(1);
                inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
            }
        });
        // The menu appears only when the constructor flag asks for it; otherwise the layout's own
        // visibility stands.
        if (isShowPublicNumSoft) {
            publicNumSoft.setVisibility(View.VISIBLE);
            publicNumLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the bottom tab strip up as a horizontal list and fills it through getData.
     */
    private void initHorizaontal(View containerView) {
        listView = (RecyclerView) containerView.findViewById(R.id.recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(linearLayoutManager);
        getData();
    }

    /**
     * Builds the tabs in display order: the placeholder with id -1 comes first because it is
     * inserted at 0 after the other two, then id 2, then id 1. The placeholder starts selected and
     * the built-in emoji pages are loaded.
     */
    private void getData() {
        arrayList = new ArrayList<CheckEmojiEntity>();

        CheckEmojiEntity mCheckEmojiEntityB = new CheckEmojiEntity(1, R.drawable.ajmd_s_pressed, "yutumei");
        CheckEmojiEntity mCheckEmojiEntityC = new CheckEmojiEntity(2, R.drawable.icon_favorite, "like");

        arrayList.add(mCheckEmojiEntityC);
        arrayList.add(mCheckEmojiEntityB);
        arrayList.add(0, new CheckEmojiEntity(-1, -1, ""));

        mBottomEmojiAdapter = new BottomEmojiAdapter(mContext, arrayList, new BottomEmojiAdapter.IOnItemClick() {

            @Override
            public void onItemClick(CheckEmojiEntity mCheckEmojiEntity) {

                if (mCheckEmojiEntity == null) {
                    return;
                }

                // Clicking the already selected tab is ignored, so its pages are not rebuilt.
                if (selectedCheckEmoji == mCheckEmojiEntity) {
                    return;
                }
                selectedCheckEmoji = mCheckEmojiEntity;
                mBottomEmojiAdapter.setSelectedItem(mCheckEmojiEntity.id);
                // Only the all-empty placeholder (-1, -1, "") opens the built-in emoji pages as
                // type 1; any other tab loads its sticker set by resourceName as type 2.
                if (mCheckEmojiEntity.id == -1 && mCheckEmojiEntity.resourceId == -1 &&
                        TextUtils.isEmpty(mCheckEmojiEntity.resourceName)) {
                    showIndexMark(0, 1, mCheckEmojiEntity.resourceName);
                } else {
                    showIndexMark(0, 2, mCheckEmojiEntity.resourceName);
                }

            }
        });
        listView.setAdapter(mBottomEmojiAdapter);
        // This call creates emojiAdapter, which showPreviousGif relies on later when it returns to
        // the first tab.
        showIndexMark(0, 1, "");
        selectedCheckEmoji = arrayList.get(0);
        mBottomEmojiAdapter.setSelectedItem(selectedCheckEmoji.id);
    }

    /**
     * Ends a recording: it stops polling and the recorder, hides the overlay, and delivers path
     * only when the finger ended over the button and the length exceeds 1. For example, start 100
     * and end 101 give 1, so nothing is sent; end 104 gives 3, so onSendAudio(3, path) is called.
     * The button is re-enabled on every path and isInside is cleared for the next press.
     */
    private void sendAudio(String path) {
        volumeHandler.removeCallbacks(volume_runable);
        recordHandler.removeCallbacks(record_runable);
        recordEndTime = QyxAudioManage.getCurrentSeconds();
        timeTrad = recordEndTime - recordStartTime;
        recodeAudioLogView.setVisibility(View.GONE);
        Recorder.getInstance().Stop();
        recording = false;
        if (isInside) {
            if (timeTrad <= 1L) {
                sendAudioButton.setEnabled(true);
            } else {
                Log.e("语音地址", "" + path);
                sendAudioButton.setEnabled(true);
                if (mSendAudioListener != null) {
                    // The long difference is narrowed to int for the listener.
                    mSendAudioListener.onSendAudio((int) (timeTrad), path);
                }
            }
        } else {
            sendAudioButton.setEnabled(true);
        }
        isInside = false;
    }

    /**
     * @param index  动画播放点
     * @param type   1表示是默认加载数据，2表示情景
     */
    private void showIndexMark(int index, int type, String file_type_name) {

        // Index 0 reloads the data: a new adapter of that type is built and set on the pager, so
        // swiping back to page 0 also rebuilds it. After that, one dot is drawn per page with the
        // dot at index highlighted; 3 pages at index 1 give plain, selected, plain.
        if (index == 0 && type == 2) {
            initViewPageData(file_type_name);
        } else if (index == 0 && type == 1) {
            initEmojiViewPageData();
        }

        // With no adapter of the requested type there is no page count, so the dots are left
        // unchanged.
        if (type == 2) {
            if (mAdapter == null) {
                return;
            }
        } else if (type == 1) {
            if (emojiAdapter == null) {
                return;
            }
        }

        int max = 0;
        if (type == 1) {
            max = emojiAdapter.getCount();
        } else {
            max = mAdapter.getCount();
        }
        indexGroup.removeAllViews();
        for (int i = 0; i < max; i++) {
            ImageView image = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // These margins are raw pixels, not dp.
            lp.leftMargin = 10;
            lp.rightMargin = 10;
            lp.topMargin = 5;
            lp.bottomMargin = 5;
            if (index == i) {
                image.setImageResource(R.drawable.point_selected);
            } else {
                image.setImageResource(R.drawable.point);
            }
            image.setLayoutParams(lp);
            indexGroup.addView(image);
        }
    }

    /**
     * Built-in emoji pages: a tap inserts the emoji's text tag into the edit box, and delete
     * removes one.
     */
    private void initEmojiViewPageData() {
        emojiAdapter = new EmojiAdapter(mContext, new OnEmojiSelected() {

            @Override
            public void onEmojiSelected(Emoji emoji) {
                if (!TextUtils.isEmpty(emoji.text)) {

                    // The emoji is inserted as "[text] " at the cursor, and the cursor is moved
                    // past it. For example, "hi" with the cursor at 2 and text "smile" becomes
                    // "hi[smile] " with the cursor at 2 + 8 = 10. setText replaces the whole
                    // content, so the cursor must be restored explicitly. Emojis with empty text
                    // are ignored.
                    int index = sendEdit.getSelectionStart();
                    String content = sendEdit.getText().toString();
                    String pre = content.substring(0, index);
                    String next = content.substring(index, content.length());
                    content = pre + "[" + emoji.text + "] " + next;
                    sendEdit.setFocusable(true);
                    sendEdit.setFocusableInTouchMode(true);
                    sendEdit.requestFocus();
                    sendEdit.setText(content);
                    sendEdit.setSelection(index + ("[" + emoji.text + "] ").length());
                }

            }

            @Override
            public void onEmojiDeleted(Emoji emoji) {
                // Deletion is delegated to QyxEmoji with the edit box and the emoji text.
                QyxEmoji.deleteEmoji(sendEdit, emoji.text);
            }
        });

        // Either adapter replaces the other on the same pager, so the listeners are re-registered
        // with the matching type.
        gifViewPager.setAdapter(emojiAdapter);
        initViewPageLisenter(1, "");
    }

    // 自定义表情设置数据
    private void initViewPageData(String file_type_name) {

        mAdapter = new GifAdapter(mContext, file_type_name, new OnBuildInViewGifSelected() {

            @Override
            public void onGifSelected(ViewGifCover gif) {
                // A cover named "loac_add" opens StickerActivity instead of sending; any other
                // cover goes to the gif listener with the name from getGifName.
                if (gif.gifName.equals("loac_add")) {
                    Intent intent = new Intent(mContext, StickerActivity.class);
                    mContext.startActivity(intent);
                } else {
                    if (mISendGifListener != null) {
                        mISendGifListener.onSendGif(gif, getGifName(gif.gifName));
                    }
                }
            }
        });

        gifViewPager.setAdapter(mAdapter);
        initViewPageLisenter(2, file_type_name);
    }

    /**
     * Keeps the first two underscore-separated parts and appends ".gif", so "cat_03_cover" gives
     * "cat_03.gif". A name without an underscore makes pinNames[1] throw, which is caught, so ""
     * is returned.
     */
    private String getGifName(String pingName) {
        String gifName = "";
        try {

            String[] pinNames = pingName.split("_");
            gifName = pinNames[0] + "_" + pinNames[1];
            gifName = gifName + ".gif";
        } catch (Exception e) {
        }
        return gifName;
    }

    private void initViewPageLisenter(final int type, final String file_type_name) {

        // The pager reports a swipe beyond its first or last page: direction 0 moves to the
        // previous tab, and any other value to the next. The move runs 50 ms later on a new
        // Handler of the current thread, outside the pager's own touch handling.
        gifViewPager.setMyDirectListener(new SliderDirectViewPager.MyDirectListener() {

            @Override
            public void getsliderLister(final int direct) {
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (direct == 0) {
                            showPreviousGif();
                        } else {
                            showLastGif();
                        }
                    }
                }, 50);

            }
        });
        gifViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Every page change redraws the dots, using the type and file_type_name captured
                // when this adapter was set.
                showIndexMark(index, type, file_type_name);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    /**
     * Moves the selection to the tab after the current one and loads its stickers; nothing happens
     * on the last tab. The target index is at least 1, so it is always a sticker tab (type 2), and
     * the pager starts at page 0.
     */
    private void showLastGif() {
        if (selectedCheckEmoji == null || arrayList == null || arrayList.size() <= 0) {
            return;
        }
        for (int i = 0, size = arrayList.size(); i < size; i++) {
            if (selectedCheckEmoji == arrayList.get(i)) {
                if (i == arrayList.size() - 1) {
                    break;
                }
                if (i + 1 < arrayList.size()) {
                    showIndexMark(0, 2, arrayList.get(i + 1).resourceName);
                    selectedCheckEmoji = arrayList.get(i + 1);
                    mBottomEmojiAdapter.setSelectedItem(arrayList.get(i + 1).id);
                    listView.scrollToPosition(i + 1);
                }
                break;
            }
        }
    }

    /**
     * Moves the selection to the previous tab; nothing happens on the first tab. A target index of
     * 0 means the built-in emojis (type 1). The pager is then put on that set's last page so a
     * backward swipe continues from the end; going back to a 4-page set shows page 3.
     */
    private void showPreviousGif() {
        if (selectedCheckEmoji == null || arrayList == null || arrayList.size() <= 0) {
            return;
        }
        for (int i = 0, size = arrayList.size(); i < size; i++) {
            if (selectedCheckEmoji == arrayList.get(i)) {
                if (i == 0) {
                    break;
                }
                if (i - 1 < arrayList.size() && i - 1 >= 0) {
                    int type = 2;
                    if ((i - 1) == 0) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                    showIndexMark(0, type, arrayList.get(i - 1).resourceName);

                    if (gifViewPager != null) {
                        int pos = 0;
                        if ((i - 1) == 0) {
                            // The adapter was just recreated by showIndexMark with index 0, so
                            // getCount reflects the set being entered.
                            pos = emojiAdapter.getCount() - 1;
                        } else {
                            pos = mAdapter.getCount() - 1;
                        }
                        gifViewPager.setCurrentItem(pos);
                    }
                    selectedCheckEmoji = arrayList.get(i - 1);
                    mBottomEmojiAdapter.setSelectedItem(arrayList.get(i - 1).id);
                    listView.scrollToPosition(i - 1);
                }
                break;
            }
        }
    }

    /**
     * Passes the more-panel items and their click handler to PanelMoreManager, which fills
     * moreViewPager and its dots.
     */
    public void initMoreAdapter(ArrayList<MoreEntity> moreList, IMoreOnClickListener iMoreOnClicklistener) {
        mPanelMoreManager.initMoreAdapter(moreList, iMoreOnClicklistener);
    }

    //设置显示
    private void setActionViewDisplay(int type) {
        // Mode 1 closes the whole panel, including both sub-panels, and resets the emoji icon. Any
        // other value only shows action_view, and the caller picks which sub-panel to show.
        if (action_view != null) {
            if (type == 1) {
                action_view.setVisibility(View.GONE);
                more_actions.setVisibility(View.GONE);
                emoji_action.setVisibility(View.GONE);
                emojiBtn.setImageResource(R.drawable.emoji);
            } else {
                action_view.setVisibility(View.VISIBLE);
            }
        }
    }

    // 显示软键盘
    private void showSoftKeyboard() {
        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Adjust-resize lets the window shrink when the keyboard appears, so the layout's height
        // drops by the keyboard height. The cast requires mContext to be an Activity.
        inputManager.showSoftInput(sendEdit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {
        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Pan mode stops the window from resizing; the hide request is sent only while the input
        // method is active.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
        }
    }


    //软键盘高度调整
    private int keyboardHeight = 0;
    /**
     * Resizes from a zero old size (the first layout) and growing heights are ignored; only a
     * shrink is taken as the keyboard opening.
     */
    private ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener() {

        @Override
        public void OnResize(int w, int h, int oldw, int oldh) {
            // h 表示变化后的高度 如果 h 比 oldh 小,判断为软键盘弹出
            if (oldw != 0 && oldh != 0 && h < oldh) {
                // The drop is raised to at least the 260 dp floor. For example, oldh 1800 and h
                // 1100 give 700, and at density 2 the floor is 520, so 700 is kept. Saving it to
                // config lets the next instance size the panel at once in initView.
                keyboardHeight = (oldh - h);//keyboardHeight最低260dp
                keyboardHeight = Math.max(dip2px(mContext, 260f), keyboardHeight);
                QYXApplication.config.setKeyBoardHeight(keyboardHeight);

                setFaceActionViewHeight();
            }
        }
    };

    /**
     * Gives action_view the height of the last measured keyboard, so the panel fills the same
     * space the keyboard used.
     */
    private void setFaceActionViewHeight() {
        ViewGroup.LayoutParams faceParams = action_view.getLayoutParams();
        faceParams.height = keyboardHeight;
        action_view.setLayoutParams(faceParams);
    }

    /**
     * dip转为PX
     */
    private int dip2px(Context context, float dipValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 260 dp at density 1.33 is
        // 345.8, plus 0.5 gives 346.
        float fontScale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * fontScale + 0.5f);
    }

    /**
     * Reposts itself every 200 ms until it is removed, which touch-up and sendAudio do.
     */
    private Runnable volume_runable = new Runnable() {

        @Override
        public void run() {
            if (recording) {
                int volume = Recorder.getInstance().GetVisualizer();
                if (volume != 0) {
                    // The visualizer level maps to frames 0 to 4 in steps of 5000: 12000 gives 2,
                    // and 30000 gives 6, which is capped at 4. A level of 0 leaves the image as it
                    // is.
                    int frame = volume / 5000;
                    if (frame > 4) {
                        frame = 4;
                    }
                    audioRecordVolume.setImageResource(QyxAudioManage.audioRecordVolumeResource[frame]);
                }
            }
            volumeHandler.postDelayed(this, 200);

        }
    };

    /**
     * Registers the recorder callbacks and then starts recording to
     * QyxAudioManage.getRecorderPath(). The UI switches to the recording state only in onStart, so
     * if onStart never comes, recording stays false and a touch-up just re-enables the button.
     */
    private Runnable record_runable = new Runnable() {

        @Override
        public void run() {
            Recorder.getInstance().SetOnMediaRecoderListener(new OnMediaRecoderListener() {

                @Override
                public void onStart() {
                    recodeAudioLogView.setVisibility(View.VISIBLE);
                    recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.GONE);
                    recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.VISIBLE);
                    volumeHandler.postDelayed(volume_runable, 200);
                    recording = true;
                    isInside = true;
                    recordStartTime = QyxAudioManage.getCurrentSeconds();
                }

                @Override
                public void onFail(String msg) {
                    // isInside is cleared before sendAudio, so a failure only stops and resets,
                    // and nothing is delivered.
                    if (recording) {
                        sendAudioButton.setBackgroundResource(R.drawable.button_audio_bg);
                        isInside = false;
                        sendAudio("");
                    }
                }

                @Override
                public void onOverDuration(int duration) {
                    // Reaching the duration limit ends the recording as if the finger were lifted,
                    // and the clip is sent if isInside is still true.
                    if (recording) {
                        sendAudioButton.setBackgroundResource(R.drawable.button_audio_bg);
                        sendAudio(QyxAudioManage.getRecorderPath());
                    }
                }

                @Override
                public void onOverMaxFileSize(int filesize) {

                }
            }).Start(QyxAudioManage.getRecorderPath(), 60000, 0);
        }
    };

    public void hideFacePanel() {

    }

    public void onSendAudioListener(PanelManagerInterface.ISendAudioListener mSendAudioListener) {
        this.mSendAudioListener = mSendAudioListener;
    }

    public void onSendTextListener(PanelManagerInterface.ISendTextListener mSendTextListener) {
        this.mSendTextListener = mSendTextListener;
    }

    public void onSendGifListener(PanelManagerInterface.ISendGifListener mISendGifListener) {
        this.mISendGifListener = mISendGifListener;
    }

    public void onSendHideFacePanel(PanelManagerInterface.ISendHideFacePanel mHideFacePanel) {
        // The caller receives a callback object; invoking its hideFacePanel closes the panel with
        // mode 1.
        mHideFacePanel.onHideFacePanel(new PanelManagerInterface.IHideFacePanel() {

            @Override
            public void hideFacePanel() {
                setActionViewDisplay(1);
            }
        });
    }

    public void onScorllToEnd(PanelManagerInterface.IScrollToEnd mIScrollToEnd) {
        this.mIScrollToEnd = mIScrollToEnd;
    }

    /*
     * 输入特殊字符
     */
    public void onInputSpecialChar(PanelManagerInterface.IInputSpecialChar mIInputSpecialChar) {
        this.mIInputSpecialChar = mIInputSpecialChar;
    }


    /*这一块公众号布局代码*/
    private LinearLayout publicNumLayout;
    /**
     * Menu views are looked up in initView and handed to PanelPublicNumManager in the constructor.
     */
    private LinearLayout kayboadFrameLayout;
    private ImageView publicNumSoft;
    private View public_num_view;
    private PanelPublicNumManager mPanelPublicNumManager;
    private TextView publicNumMenuTv1, publicNumMenuTv2, publicNumMenuTv3;

    public void onPublicNumOnclick(PanelManagerInterface.IPublicNumOnClick listener) {
        // Menu item clicks are handled by PanelPublicNumManager, which receives the listener.
        mPanelPublicNumManager.setPublicOnclick(listener);
    }

    /**
     * Returns 1 while the emoji or more panel is open and 0 otherwise; keyboard state is not
     * reflected.
     */
    public int getPanelStatus() {
        return action_view.getVisibility() == View.VISIBLE ? 1 : 0;
    }

    /**
     * Removes the menu toggle, the menu row and its view, and makes the input row visible so
     * typing stays available.
     */
    public void hidePublicNumView() {
        publicNumLayout.setVisibility(View.GONE);
        publicNumSoft.setVisibility(View.GONE);
        public_num_view.setVisibility(View.GONE);
        kayboadFrameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the menu toggle and row again but leaves kayboadFrameLayout as it is.
     */
    public void showPublicNumView() {
        publicNumLayout.setVisibility(View.VISIBLE);
        publicNumSoft.setVisibility(View.VISIBLE);
        public_num_view.setVisibility(View.VISIBLE);
    }
}
