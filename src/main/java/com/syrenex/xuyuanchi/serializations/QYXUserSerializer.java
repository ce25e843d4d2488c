/*
 * Maps user JSON into QYXUserEntity objects, one at a time or a whole array in order. Keys
 * starting with an underscore are read only when present, so a missing key leaves the entity's
 * default value in place. When the parsed user is the logged-in user, the same call also updates
 * the shared app config with the signature and the dynamic background path.
 */
package com.syrenex.xuyuanchi.serializations;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QYXUserSerializer {

	public static QYXUserEntity deserializeUser(JSONObject json) {
		QYXUserEntity user = new QYXUserEntity();
		user.custid = json.optString("custid");
		user.nickname = json.optString("nickname");
		// The remark fields are filled only when the key exists, so a profile without remarks
		// keeps the entity's defaults instead of an empty string.
		if(json.has("_nickname")){
			user.remarkname = json.optString("_nickname");
		}
		user.email = json.optString("email");
		user.realname = json.optString("realname");
		user.pinyinname = json.optString("pinyinname");
		user.birthday = json.optString("birthday");
		user.sex = json.optInt("sex");
		user.mobile = json.optString("mobile");
		user.area = json.optString("area");
		user.idenum = json.optString("idenum");
		user.signature = json.optString("signature");
		user.status = json.optInt("status");
		user.sex = json.optInt("sex");
		user.age = json.optInt("age");
		if(json.has("_isfriend")) user.is_friend = json.optInt("_isfriend");
		if(json.has("_memo")) user.remarkMemo = json.optString("_memo");
		if(json.has("_phonenumber")) user.remarkPhonenumber = json.optString("_phonenumber");
		// optString never returns null, so the equals call can't fail here; a missing custid gives
		// "" and does not match.
		if (user.custid.equals(QYXApplication.getCustId())) {
			QYXApplication.config.setUserSignature(user.signature);
			if(json.has("dynamicsetting")){
				JSONObject dynamicBgJsonObject = json.optJSONObject("dynamicsetting");
				// Both the file id and the hash must be present, because the download path is
				// built from the pair.
				if(dynamicBgJsonObject != null && dynamicBgJsonObject.has("bgfilehash")&& dynamicBgJsonObject.has("bgfileid")){
					String fileid = dynamicBgJsonObject.optString("bgfileid");
					String filehash = dynamicBgJsonObject.optString("bgfilehash");
					// The cached bitmap under that path is dropped before the path is stored, so
					// any later load fetches the image again rather than reusing an old copy.
					HttpStreamCache.getInstance().ClearCacheBitmap(APIConfiguration.getFileDownloadPath(fileid, filehash));
					QYXApplication.config.setDynamicBg(APIConfiguration.getFileDownloadPath(fileid, filehash));
				}
			}
		}
		
		return user;
	}

	public static ArrayList<QYXUserEntity> deserializeUsers(JSONArray json) {
		ArrayList<QYXUserEntity> users = new ArrayList<QYXUserEntity>();
		// The array is read in order, one deserializeUser call per element.
		for (int i = 0; i < json.length(); i++) {
			users.add(deserializeUser(json.optJSONObject(i)));
		}
		return users;
	}
}
