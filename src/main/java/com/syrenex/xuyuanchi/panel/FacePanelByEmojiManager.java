/*
 * Manages a chat input bar's emoji panel. It switches between the soft keyboard and a paged emoji
 * grid, inserts a picked emoji as bracketed text at the cursor, and hands typed text to a send
 * listener. The constructor wires up the views and builds the emoji pager through
 * showIndexMark(0); initListener must be called separately before any tap does anything. The
 * panel's height follows the keyboard's height. That height is measured from layout shrinks
 * reported by the ResizeLayout, stored in the app config and reused by later instances.
 */
package com.syrenex.xuyuanchi.panel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavivia.android.http.view.ResizeLayout;
import com.pelvalor.android.weight.edittext.Emoji;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.panel.emoji.EmojiAdapter;
import com.syrenex.xuyuanchi.panel.emoji.OnEmojiSelected;
import com.syrenex.xuyuanchi.panel.emoji.QyxEmoji;

public class FacePanelByEmojiManager {

	private EditText sendEdit;
	private Button sendBtn;
	private ImageView emojiBtn;
	private Context mContext;
	private ViewPager emojiViewPager;
	private LinearLayout indexGroup;
	private View action_view;
	private InputMethodManager inputManager;
	private EmojiAdapter emojiAdapter;
	private ResizeLayout mResizeLayout;
	/**
	 * 回调方法，发送文本内容
	 */
	private PanelManagerInterface.ISendTextListener mSendTextListener = null;
	/**
	 * 键盘高度
	 */
	private int keyboardHeight = 0;

	/**
	 * 构造函数
	 * 
	 * @param _Context
	 */
	public FacePanelByEmojiManager(Context _Context, View _View,
			ResizeLayout _ResizeLayout) {
		mResizeLayout = _ResizeLayout;
		mContext = _Context;
		// initView must run first because showIndexMark reads indexGroup and emojiViewPager; with
		// no adapter yet, showIndexMark(0) creates it.
		initView(_View);
		showIndexMark(0);
	}

	/**
	 * 初始化界面
	 * 
	 * @param view
	 */
	private void initView(View view) {
		// 输入管理器
		inputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		sendEdit = (EditText) view.findViewById(R.id.editText);
		sendBtn = (Button) view.findViewById(R.id.send_btn);
		emojiBtn = (ImageView) view.findViewById(R.id.pic_switch_btn);
		emojiViewPager = (ViewPager) view.findViewById(R.id.emoji_list);
		indexGroup = (LinearLayout) view.findViewById(R.id.points_view);
		action_view = view.findViewById(R.id.emojis);
		// Field initializers run before the constructor body, so resizeListener is already set
		// when it is registered here.
		mResizeLayout.setOnResizeListener(resizeListener);

		int tempHeight = QYXApplication.config.getKeyBoardHeight();
		// A stored height of 0 means no keyboard has been measured yet, so the panel keeps its
		// layout height.
		if (tempHeight != 0) {
			keyboardHeight = tempHeight;
			setFaceActionViewHeight();
		}
	}

	/**
	 * Not called by the constructor; until it runs, the emoji button, the edit field and the send
	 * button have no click handlers.
	 */
	public void initListener() {
		emojiBtn.setOnClickListener(clickListener); // 按钮
		sendEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the field brings up the keyboard and hides the emoji panel.
				showFacePanelView();
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = sendEdit.getText().toString();
				if (mSendTextListener != null) {
					mSendTextListener.onSendTextContent(content);
				}
				// The field is cleared even when no listener is set, so the text is then dropped.
				sendEdit.setText("");
			}
		});

		sendEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty or whitespace-only text hides the send button; for example, "  " trims to
				// "" and hides it. On a deletion (count 0) that leaves non-blank text, the
				// visibility is left unchanged.
				if (TextUtils.isEmpty(s)
						|| TextUtils.isEmpty(sendEdit.getText().toString()
								.trim())) {
					sendBtn.setVisibility(View.GONE);
				} else if (count > 0) {
					if (sendEdit.getText().toString().trim().length() > 0) {
						sendBtn.setVisibility(View.VISIBLE);
					} else {
						sendBtn.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 显示软键盘
	 */
	private void showSoftKeyboard() {
		((Activity) mContext).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Flag 2 is InputMethodManager.SHOW_FORCED. The resize mode set just before lets the
		// layout shrink, which is what makes resizeListener measure the keyboard.
		inputManager.showSoftInput(sendEdit, 2);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyboard() {
		((Activity) mContext).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Pan mode is set first, so while the emoji panel is up the window pans rather than
		// resizes, until showSoftKeyboard switches it back.
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
		}
	}

	/**
	 * 设置聊天窗口底部表情面板显示模式
	 * 
	 * @param mParm
	 *            1：隐藏；其他：显示
	 */
	private void setActionViewDisplay(int mParm) {
		if (action_view != null) {
			// 1 hides the panel; any other value, such as 2, shows it.
			if (mParm == 1) {
				action_view.setVisibility(View.GONE);
				emojiBtn.setImageResource(R.drawable.emoji);
			} else {
				action_view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置表情盘高度
	 */
	private void setFaceActionViewHeight() {
		// Unlike setActionViewDisplay, this assumes action_view is non-null.
		ViewGroup.LayoutParams faceParams = action_view.getLayoutParams();
		faceParams.height = keyboardHeight;
		action_view.setLayoutParams(faceParams);
	}

	/**
	 * 据手机分辨率从dp转成px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	private int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; at density 3.0, 240 dp gives 720.5, which truncates to 720.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 初始化表情面板内容
	 */
	private void initEmojiViewPageData() {
		emojiAdapter = new EmojiAdapter(mContext, new OnEmojiSelected() {
			@Override
			public void onEmojiSelected(Emoji emoji) {
				if (!TextUtils.isEmpty(emoji.text)) {
					// Example: text "ab" with the cursor at 1 and emoji.text "x" becomes "a[x] b",
					// with the cursor at 1 + 4 = 5, after the tag and its trailing space.
					int index = sendEdit.getSelectionStart();
					String text = sendEdit.getText().toString();
					String startString = text.substring(0, index);
					String endString = text.substring(index, text.length());
					String emojiText = "[" + emoji.text + "] ";
					sendEdit.setFocusable(true);
					sendEdit.setFocusableInTouchMode(true);
					sendEdit.requestFocus();
					sendEdit.setText(startString + emojiText + endString);
					sendEdit.setSelection(index + emojiText.length());

				}
			}

			@Override
			public void onEmojiDeleted(Emoji emoji) {
				// Removal at the cursor is delegated to QyxEmoji with the emoji's text.
				QyxEmoji.deleteEmoji(sendEdit, emoji.text);
			}
		});
		emojiViewPager.setAdapter(emojiAdapter);
		initViewPageLisenter();
	}

	/**
	 * 表情面板的ViewPage监听器
	 */
	private void initViewPageLisenter() {
		emojiViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				showIndexMark(index);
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
	 * 显示面板指针标记
	 * 
	 * @param index
	 *            当前序号值
	 */
	private void showIndexMark(int index) {
		// 第一次初始化表情
		if (index == 0 && emojiAdapter == null) {
			// The adapter is created lazily, only when page 0 is marked before any adapter exists,
			// as in the constructor.
			initEmojiViewPageData();
		}
		if (emojiAdapter != null) {
			int max = emojiAdapter.getCount();
			// The dots are rebuilt from scratch on each page change, one per adapter page, with
			// the current page drawn as point_selected; the margins are raw pixels.
			indexGroup.removeAllViews();
			for (int i = 0; i < max; i++) {
				ImageView image = new ImageView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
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
	}

	/**
	 * 表情,图片面板点击监听器
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendEdit.setFocusable(true);
			sendEdit.setFocusableInTouchMode(true);
			sendEdit.requestFocus();
			// A visible panel means emoji mode: show the keyboard and hide the panel. Otherwise
			// hide the keyboard and show the panel. In both cases the calling thread pauses 200 ms
			// between the keyboard request and the panel change.
			if (action_view.getVisibility() == View.VISIBLE) {
				showSoftKeyboard();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setActionViewDisplay(1);
				emojiBtn.setImageResource(R.drawable.emoji);
			} else {
				hideSoftKeyboard();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setActionViewDisplay(2);
				emojiBtn.setImageResource(R.drawable.ic_emoji_selector);
			}
		}
	};

	/**
	 * 布局大小改变监听器
	 */
	private ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener() {
		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// Only a shrink with a known previous size counts. Example: oldh 1800 and h 1100 give
			// 700; at density 3.0 the 240 dp floor (720) wins. The result is saved to the config
			// for later instances.
			if (oldw != 0 && oldh != 0 && h < oldh) {
				keyboardHeight = oldh - h;
				keyboardHeight = Math.max(
						dip2px(FacePanelByEmojiManager.this.mContext, 240.0f),
						keyboardHeight);
				QYXApplication.config.setKeyBoardHeight(keyboardHeight);
				setFaceActionViewHeight();
			}
		}
	};

	/**
	 * 设置发送消息回调监听器
	 * 
	 * @param _SendTextListener
	 */
	public void onSendTextListener(PanelManagerInterface.ISendTextListener _SendTextListener) {
		mSendTextListener = _SendTextListener;
	}

	/**
	 * 隐藏表情面板，并延时隐藏输入法
	 */
	public void hideFacePanelView() {
		if (action_view != null && emojiBtn != null) {
			action_view.setVisibility(View.GONE);
			emojiBtn.setImageResource(R.drawable.emoji);
		}
		// new Handler() binds to the calling thread's looper, so the keyboard is hidden 300 ms
		// later on that thread, after the panel is already gone.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hideSoftKeyboard();
			}
		}, 300);
	}

	/**
	 * 弹出输入法
	 */
	public void showFacePanelView() {
		// Shows the keyboard and hides the emoji panel, focusing the field after a 200 ms pause on
		// the calling thread.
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
}
