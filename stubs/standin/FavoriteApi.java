/*
 * Part of the stand-in for the app's HTTP API: the favourites endpoints Favorite/Favorite/*,
 * answered as the request classes of activity.mycollect read them. Each customer's favourites are
 * kept here, newest first.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ApiServer.Call;
import standin.ApiServer.Refusal;

class FavoriteApi {
	/** The fields a favourite keeps as addFavorite gives them. */
	private static final String[] TEXTS = { "title", "fcustid", "author", "content", "url", "imgurl" };

	private final Store mStore;
	private final Map<Long, List<JsonObject>> mFavorites = new HashMap<Long, List<JsonObject>>();

	private FavoriteApi(Store store) {
		mStore = store;
	}

	static void register(ApiServer api) {
		FavoriteApi favorites = new FavoriteApi(api.store);
		api.customer("Favorite/Favorite/addFavorite", favorites::add);
		api.customer("Favorite/Favorite/myFavoriteList", favorites::list);
		api.customer("Favorite/Favorite/deleteFavorite", favorites::delete);
	}

	private synchronized Object add(Call call) throws Refusal {
		if (call.param("content").isEmpty() && call.param("imgurl").isEmpty() && call.param("url").isEmpty()) {
			throw new Refusal(1, "nothing to collect");
		}
		JsonObject favorite = new JsonObject();
		try {
			favorite.addProperty("moduleid", Integer.parseInt(call.param("moduleid")));
			favorite.addProperty("targetid", Integer.parseInt(call.param("targetid")));
		} catch (NumberFormatException e) {
			throw new Refusal(1, "bad module or target");
		}
		favorite.addProperty("favoriteid", mStore.nextId());
		for (String text : TEXTS) {
			favorite.addProperty(text, call.param(text));
		}
		Store.Customer from = null;
		try {
			from = mStore.customers.get(Long.parseLong(call.param("fcustid")));
		} catch (NumberFormatException e) {
			// from nobody the stand-in knows
		}
		favorite.addProperty("nickname", from == null ? "" : DynamicApi.nickname(from));
		favorite.addProperty("createtime", DynamicApi.now());
		favorites(call).add(0, favorite);
		call.msg = "collected";
		return null;
	}

	private synchronized Object list(Call call) throws Refusal {
		List<JsonObject> favorites = favorites(call);
		JsonArray data = new JsonArray();
		int first = DynamicApi.first(call);
		for (int i = first; i < favorites.size() && i < first + DynamicApi.pageSize(call); i++) {
			data.add(favorites.get(i).deepCopy());
		}
		return data;
	}

	private synchronized Object delete(Call call) throws Refusal {
		if (!favorites(call).removeIf(favorite -> favorite.get("favoriteid").getAsString().equals(call.param("favoriteid")))) {
			throw new Refusal(1, "no such favourite");
		}
		call.msg = "deleted";
		return null;
	}

	private List<JsonObject> favorites(Call call) {
		return mFavorites.computeIfAbsent(call.customer.id, id -> new ArrayList<JsonObject>());
	}
}
