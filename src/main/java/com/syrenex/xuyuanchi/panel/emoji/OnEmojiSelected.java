/*
 * Callback for taps in the emoji panel: a chosen emoji or the delete cell.
 */
package com.syrenex.xuyuanchi.panel.emoji;

import com.pelvalor.android.weight.edittext.Emoji;

/**
 * 选择表情句柄
 */
public interface OnEmojiSelected
{
    public void onEmojiSelected(Emoji e);

    public void onEmojiDeleted(Emoji e);
}
