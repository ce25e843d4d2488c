/*
 * Part of the stand-in for the app's HTTP API: file upload (Chat/Chat/sendFile,
 * Dynamic/Dynamic/sendFile), which stores the file and answers the id and hash its callers read,
 * and Communal/Communal/getFile and avatar, which serve what was stored.
 */
package standin;

import com.google.gson.JsonObject;

import standin.ApiServer.NotFound;
import standin.ApiServer.Refusal;
import standin.Store.StoredFile;

class FileApi {

	static void register(final ApiServer api) {
		final Store store = api.store;
		ApiServer.Endpoint upload = call -> {
			StoredFile file = save(store, call);
			JsonObject data = new JsonObject();
			data.addProperty("fileid", file.id + "");
			data.addProperty("filehash", file.hash);
			data.addProperty("filename", file.name);
			data.addProperty("filesize", file.data.length + "");
			return data;
		};
		api.customer("Chat/Chat/sendFile", upload);
		api.customer("Dynamic/Dynamic/sendFile", upload);
		api.open("Communal/Communal/getFile", call -> {
			StoredFile file = null;
			try {
				file = store.files.get(Long.parseLong(call.param("fileid")));
			} catch (NumberFormatException e) {
				// no such file
			}
			if (file == null || !file.hash.equals(call.param("filehash"))) {
				throw new NotFound();
			}
			return file.data;
		});
		api.open("Communal/Communal/avatar", call -> {
			Long id = store.avatars.get(call.param("type") + ":" + call.param("id"));
			if (id == null) {
				throw new NotFound();
			}
			return store.files.get(id).data;
		});
	}

	/** Stores the call's uploaded file. */
	static StoredFile save(Store store, ApiServer.Call call) throws Refusal {
		if (call.file == null) {
			throw new Refusal(1, "no file");
		}
		return store.saveFile(call.fileName, call.file);
	}
}
