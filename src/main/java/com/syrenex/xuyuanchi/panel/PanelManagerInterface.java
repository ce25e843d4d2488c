/*
 * Declares, as nested interfaces, the callbacks through which the input panels report events to
 * their host: sent text, audio and GIFs, special-character input, public-account menu taps,
 * scrolling to the end, and face-panel hiding.
 */
package com.syrenex.xuyuanchi.panel;

import com.syrenex.xuyuanchi.panel.gif.ViewGifCover;

/**
 * 实现软键盘中所有回调接口
 * 
 */
public class PanelManagerInterface {

	/**
	 * 把键盘隐藏后回调接口
	 * 
	 */
	public interface ISendHideFacePanel {
		/**
		 * Hands the receiver an IHideFacePanel that it can call later to close the panel.
		 */
		public void onHideFacePanel(IHideFacePanel _HideFacePanel);
	}

	public interface IHideFacePanel {
		public void hideFacePanel();
	}

	/**
	 * 当输入框输入到 @等特殊符号时的回调
	 * 
	 */
	public interface IInputSpecialChar {
		public void onInputSpecialChar();
	}

	/**
	 * 公众号点击回调 主要用于公众号，会话中只是点击后需要做的一系列操作 并且关闭键盘
	 * 
	 */
	public interface IPublicNumOnClick {
		public void onPublicNumClick(String typeChar);
	}

	/**
	 * 发送表情信息回调
	 * 
	 */
	public interface ISendGifListener {
		public void onSendGif(ViewGifCover gif, String _GifId);
	}

	/**
	 * 发送文本消息回调 监听
	 * 
	 */
	public interface ISendTextListener {
		/**
		 * FacePanelByEmojiManager calls this with the raw field text, which may be blank.
		 */
		public void onSendTextContent(String textContent);
	}

	/**
	 * 发送语音消息回调 监听
	 * 
	 */
	public interface ISendAudioListener {
		public void onSendAudio(int _Duration, String _AudioUrl);
	}

	public interface IScrollToEnd {
		public void onScrollToEnd();
	}
}
