package com.syrenex.xuyuanchi.activity.photo;

import com.syrenex.xuyuanchi.activity.CameraActivity;

/**
 * The camera as the avatar screens open it before clipping: the same contract as CameraActivity
 * ("size" in, "big_pic_filename" back).
 */
public class TakePhotoActivity extends CameraActivity {
}
