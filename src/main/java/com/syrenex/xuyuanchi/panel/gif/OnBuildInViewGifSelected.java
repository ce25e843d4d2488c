/*
 * Callback that receives the cover of a tapped GIF grid cell.
 */
package com.syrenex.xuyuanchi.panel.gif;

public interface OnBuildInViewGifSelected {
    void onGifSelected(ViewGifCover gif); //gif是GifGridAdapter中的对象
}
