/*
 * Keeps decoded bitmaps in memory, keyed by url and a caller-chosen key (SetImage uses
 * "width_height"). mLruCache stores them under "url&key" and is bounded to one eighth of the max
 * heap, measured in bytes. mKeyHashMap records the keys present for each url, so ClearCache(url)
 * and GetBitmapKeyList can find them, and entryRemoved keeps it in step. mHashRefsCount counts the
 * views showing each bitmap: SetImage and DrawCacheImage add one when they show it, and
 * ReduceUseCount subtracts. An evicted bitmap is recycled only when its count is zero.
 */
package com.quavivia.android.http.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.listener.OnHttpRequestImgListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpStreamAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapCache {
	volatile static BitmapCache cache = null;
	private LruCache<String, Bitmap> mLruCache = null;
	private HashMap<Bitmap,Integer> mHashRefsCount;
	private HashMap<String, HashMap<String, String>> mKeyHashMap;

	/**
	 * With a non-empty key, creates the url's set if needed and adds the key. With a null key it
	 * only looks up and may return null.
	 */
	private HashMap<String, String> GetKeyHashMap(String url, String key){
		HashMap<String, String> mChildKey = mKeyHashMap.get(url);
		if(mChildKey == null && !TextUtils.isEmpty(key)){
			mChildKey = new HashMap<String, String>();
			mKeyHashMap.put(url, mChildKey);
		}
		if(mChildKey != null && !TextUtils.isEmpty(key)){
			mChildKey.put(key, key);
		}
		return mChildKey;
	}
	
	private BitmapCache() {
		mHashRefsCount = new HashMap<Bitmap, Integer>();
		mKeyHashMap = new HashMap<String, HashMap<String, String>>();
		// 获取到可用内存的最大值，使用内存超出这个值会引起OutOfMemory异常。
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// 使用最大可用内存值的1/8作为缓存的大小。
		int cacheSize = maxMemory / 8;
		// sizeOf returns bytes, so the capacity above is a byte budget rather than an image count.
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// 重写此方法来衡量每张图片的大小，默认返回图片数量。
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? value.getByteCount() : value.getRowBytes() * value.getHeight();
			}
			
			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				int use_count = GetUseCount(oldValue);
				// Only evictions recycle. A remove, or a replacement by put, leaves the old bitmap
				// alive, and a bitmap whose use count is above zero is never recycled here.
				if(evicted && use_count <= 0){
					if(oldValue != null && !oldValue.isRecycled()){
						oldValue.recycle();
					}
				}
				if(key != null){
					// Splits at the last "&" because the url may itself contain "&". For example,
					// "a?x=1&y=2&100_50" gives url "a?x=1&y=2" and key "100_50".
					int last_pos = key.lastIndexOf("&");
					if(last_pos > -1){
						String url = key.substring(0, last_pos);
						String url_key = key.substring(last_pos + 1);
						
						// A null key makes this a pure lookup, so the removal cannot recreate the
						// url's set.
						HashMap<String, String> cache = GetKeyHashMap(url,null);
						if(cache != null){
							cache.remove(url_key);
							
							if(cache.isEmpty()){
								mKeyHashMap.remove(url);
							}
						}
					}
				}
				
			}
		};
	}

	public static BitmapCache getInstance() {
		// Double-checked locking on a volatile field, so only one instance is created.
		if (cache == null) {
			synchronized (BitmapCache.class) {
				if (cache == null) {
					cache = new BitmapCache();
				}
			}
		}
		return cache;
	}

	public void AddBitmap(Bitmap bitmap, String url,String key,boolean isRefresh){
		// A null bitmap or an empty url or key is ignored.
		if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key) && bitmap!= null){
			Bitmap cache_bitmap = GetBitmap(url,key);
			// An existing bitmap is replaced only when isRefresh is set, and the old one is
			// recycled first. Without a refresh, the bitmap passed in is not stored.
			if(cache_bitmap == null || isRefresh){
				if(isRefresh && cache_bitmap != null && !cache_bitmap.isRecycled()){
					cache_bitmap.recycle();
				}
				mLruCache.put(GetHashKey(url,key), bitmap);
			}
			// Runs after put because a replacing put fires entryRemoved, which drops the key from
			// mKeyHashMap. This call adds it back.
			GetKeyHashMap(url,key);
		}
	}
	
	private String GetHashKey(String url, String key){
		return new StringBuilder(String.valueOf(url)).append("&").append(key).toString();
	}
	
	public Bitmap GetBitmap(String url,String key){
		Bitmap bitmap = null;
		if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)){
			bitmap = mLruCache.get(GetHashKey(url,key));
			// A recycled bitmap is purged and null is returned, so callers never receive a
			// recycled bitmap. The remove also fires entryRemoved, which drops the key from the
			// url's set.
			if(bitmap == null || bitmap.isRecycled()){
				mLruCache.remove(GetHashKey(url,key));
				if(bitmap != null && bitmap.isRecycled()){
					mHashRefsCount.remove(bitmap);
				}
				bitmap = null;
			}
		}
		return bitmap;
	}
	/**
	 * 修改缓存引用次数
	 * @param bmp
	 */
	private int SetUseCount(Bitmap bmp,int val) {
		synchronized (mHashRefsCount) {
			int count = 0;
			if(bmp != null){
				if (mHashRefsCount.containsKey(bmp)) {
					count = mHashRefsCount.get(bmp).intValue() + val;
					if(count <= 0){
						mHashRefsCount.remove(bmp);
					}else{
						mHashRefsCount.put(bmp, count);
					}
				}else if(val >= 0){
					mHashRefsCount.put(bmp, val);
					count = val;
				}
			}
			return count;
		}
	}
	/**
	 * 清理缓存
	 */
	public void ClearCache(String url) {
		synchronized (mKeyHashMap) {
			HashMap<String, String> cache = GetKeyHashMap(url,null);
			
			if(cache != null){
				// a copy: each removal from the LRU cache drops its key from cache
				Iterator<Map.Entry<String, String>> iter = new HashMap<String, String>(cache).entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String key = entry.getValue();
					Bitmap bitmap = GetBitmap(url,key);
					if(bitmap != null && !bitmap.isRecycled()){
						// Drops the count before recycling, so no count is left for a dead bitmap.
						mHashRefsCount.remove(bitmap);
						bitmap.recycle();
					}
					// This remove fires entryRemoved, which deletes the key from the url's set and
					// drops the url once the set is empty.
					mLruCache.remove(GetHashKey(url,key));
				}
			}
		}
	}
	/**
	 * 获取url对应的缓存key列表
	 */
	public ArrayList<String> GetBitmapKeyList(String url) {
		// Returns an empty list for an unknown url. The keys come in HashMap order.
		ArrayList<String> arrayList = new ArrayList<String>();
		HashMap<String, String> cache = GetKeyHashMap(url,null);
		
		if(cache != null){
			Iterator<Map.Entry<String, String>> iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getValue();
				arrayList.add(key);
			}
		}
		return arrayList;
	}

	public int GetUseCount(Bitmap bmp){
		int count = 0;
		// Returns 0 for null or for a bitmap with no count.
		if(bmp == null || !mHashRefsCount.containsKey(bmp)){
			count = 0;
		}else{
			count = mHashRefsCount.get(bmp);
		}
		return count;
	}
	/**
	 * 减去缓存引用次数
	 * @param bmp
	 */
	public int ReduceUseCount(Bitmap bmp) {
		synchronized (mHashRefsCount) {
			int count = 0;
			// Prunes zero and recycled entries before decrementing.
			CleanHashUseCount();
			if(bmp == null){
				count = 0;
			}else{
				count = SetUseCount(bmp, -1);
			}
			return count;
		}
	}
	
	/**
	 * The forced variant removes the count entirely and returns 0.
	 */
	public int ReduceUseCount(Bitmap bmp,boolean isForce) {
		int count = 0;
		if(!isForce){
			count = ReduceUseCount(bmp);
		}else{
			synchronized (mHashRefsCount) {
				CleanHashUseCount();
				if (bmp != null) {
					mHashRefsCount.remove(bmp);
				}
			}
		}
		return count;
	}
	
	private void CleanHashUseCount(){
		// Iterates over a copy, so removing from mHashRefsCount does not disturb the iteration.
		HashMap<Bitmap,Integer> tmp = new HashMap<Bitmap, Integer>();
		tmp.putAll(mHashRefsCount);
		Iterator<Map.Entry<Bitmap, Integer>> iter = tmp.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Bitmap, Integer> entry = iter.next();
			Bitmap key = entry.getKey();
			int val = entry.getValue();
			if(val <= 0 || key == null || key.isRecycled()){
				mHashRefsCount.remove(key);
			}
		}
		tmp.clear();
	}
	/**
	 * 清理缓存
	 */
	public void ClearCache() {
		if (mLruCache != null) {
			// evictAll fires entryRemoved with evicted true for every entry, which recycles each
			// bitmap whose use count is zero.
			mLruCache.evictAll();
		}
		if(mKeyHashMap != null){
			mKeyHashMap.clear();
		}
	}
	
	/**
	 * 设置ImageView图片</br>
	 * 处理流程如下:<br>
	 * -当有url存在时会计算当前控件的大小，然后根据url及大小启动图片请求任务<br>
	 * -在新图片下载完毕后会检查ImageView是否处于滚动状态，如果处于滚动状态则不设置图片<br>
	 * -在新图片下载完毕后，如果网络请求时的URL地址与当前ImageView的URL地址不相等，则不设置图片 </br>
	 * 上述的url地址是初始化Bitmap时传入的地址标识
	 */
	public void SetImage(final MaskImageView miv,final String url,boolean refresh){
		// A url shorter than four characters is treated like an empty one: the view is restored
		// and nothing is requested.
		if(TextUtils.isEmpty(url) || url.length() < 4){
			miv.Restore();
		}else{
			int width = miv.GetWidth();
			int height = miv.GetHeight();
			// The key comes from the view's current size, e.g. 200 by 100 gives "200_100", so one
			// url shown at different sizes is cached separately.
			String key = new StringBuilder().append(width)
					.append("_").append(height).toString();
			
			int timeout = -1702967296;
			// Urls containing "/avatar" get a different cache timeout from all other urls.
			if(url.indexOf("/avatar") != -1){
				timeout = 604800000;
			}
			HttpRequestAsyncTaskQueue.getInstance().AddTask(miv, new HttpStreamAsyncTask(url,key,miv,refresh)
					.SetRequestType(1)
					.SetCacheTimeout(timeout)
					.SetShowProgress(false),new OnHttpRequestImgListener() {
						
						@Override
						public void OnSuccess(HttpInvokeItem item, boolean isCache, String key, String url) {
							Bitmap bitmap = GetBitmap(url,key);
							// The bitmap is shown only if the view still shows this url and is not
							// scrolling. Otherwise it is recycled if unused, and GetBitmap later
							// purges it from the cache.
							if(bitmap != null && url.equals(miv.mUrl) && !miv.mIsScrolling){
								// The use is counted before the bitmap is shown, so a later
								// eviction will not recycle it while it is on screen.
								SetUseCount(bitmap,1);
								miv.UpdateBitmap(bitmap);
							}else if(bitmap != null && GetUseCount(bitmap) <= 0){
								bitmap.recycle();
							}
						}
						
						@Override
						public void OnProgress(long total_bytes, long downloaded_bytes) {
							if(miv.mOnProgressListener != null){
								miv.mOnProgressListener.OnProgress(total_bytes, downloaded_bytes);
							}
						}
						
						@Override
						public void OnFail(boolean isCache,String reason) {
							// Always restores the view. The reason is forwarded only when it is
							// non-null and a listener is set.
							miv.Restore();
							if(reason != null&& miv.mOnProgressListener != null){
								miv.mOnProgressListener.OnFail(reason);
							}
						}
					});
		}
	}
	
	/**
	 * 从缓存中获取图片
	 * @param miv
	 * @param url 图片地址
	 * @return true表示缓存中存在图片，否则表示缓存中不存在
	 */
	public boolean DrawCacheImage(final MaskImageView miv,final String url){
		// An empty url restores the view and still returns true.
		boolean found = true;
		if(TextUtils.isEmpty(url)){
			miv.Restore();
		}else{
			int width = miv.GetWidth();
			int height = miv.GetHeight();
			String key = new StringBuilder().append(width)
					.append("_").append(height).toString();
			// On a miss nothing is requested and false is returned.
			Bitmap mBitmap = GetBitmap(url, key);
			if(mBitmap == null){
				found = false;
			}else{
				SetUseCount(mBitmap, 1);
				miv.UpdateBitmap(mBitmap);
			}
		}
		return found;
	}
}
