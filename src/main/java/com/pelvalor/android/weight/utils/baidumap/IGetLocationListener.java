package com.pelvalor.android.weight.utils.baidumap;

import com.baidu.location.BDLocation;

/**
 * Gets the one fix BaiDuMapUtil asked for, or hears that there is none.
 */
public interface IGetLocationListener {

	void onSuccess(BDLocation location);

	void onFail();
}
