package com.syrenex.xuyuanchi.activity.chat;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelvalor.android.message.JsonToQyxMsg;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.SessionModel;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.choosemorepic.PhotoActivity;
import com.syrenex.xuyuanchi.entities.SendFile;
import com.syrenex.xuyuanchi.entities.chatbean.AttachModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgFileModel;
import com.syrenex.xuyuanchi.service.PushService;
import com.syrenex.xuyuanchi.service.QyxMessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIns;
import standin.Store;

/**
 * Sending a file as the chat does: the file chooser (opened with no extras) hands on to the folder
 * list, the chosen file is uploaded with its message, and the recipient's file screen downloads
 * it into the downloaded-files list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseSendFileActivityTest {
	private StandIns servers;
	private ServiceController<PushService> push;

	@Before
	public void start() throws Exception {
		servers = AppTestSupport.startServers();
	}

	@After
	public void stop() throws Exception {
		AppTestSupport.stop(servers, push);
	}

	private static void click(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((SendFile) list.getItemAtPosition(i)).fileName.equals(name)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void aFileFromAFolderIsUploadedAndDownloadedAgain() throws Exception {
		Store.Customer ann = AppTestSupport.logIn(servers, "13800000001", "Ann");
		Store.Customer bob = AppTestSupport.friend(servers, "13800000002", "Bob");
		push = AppTestSupport.startPush(servers, ann);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
		folder.mkdirs();
		byte[] notes = "minutes of the meeting".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(new File(folder, "notes.txt"));
		out.write(notes);
		out.close();

		ChooseSendFileActivity chooser = Robolectric.buildActivity(ChooseSendFileActivity.class, new Intent()).setup().get();
		chooser.findViewById(R.id.choose_other_file_layout).performClick();
		ShadowActivity.IntentForResult toFolders = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(FolderListActivity.class.getName(), toFolders.intent.getComponent().getClassName());
		FolderListActivity folders = Robolectric.buildActivity(FolderListActivity.class, toFolders.intent).setup().get();
		ListView list = (ListView) folders.findViewById(R.id.files);
		click(list, "Documents");
		click(list, "notes.txt");
		folders.findViewById(R.id.title_right_layout).performClick();
		shadowOf(chooser).receiveResult(toFolders.intent, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
		assertTrue(chooser.isFinishing());
		SendFile chosen = shadowOf(chooser).getResultIntent().getParcelableExtra("send_file");

		// what the chat does with the chosen file
		MsgFileModel fileModel = new MsgFileModel();
		fileModel.setName(chosen.fileName);
		fileModel.setSize(new File(chosen.filePath).length() + "");
		AttachModel attachModel = new AttachModel();
		attachModel.setFileLocalPath(chosen.filePath);
		fileModel.setAttachmentModel(attachModel);
		SessionModel session = new SessionModel();
		session.setSessionId(bob.id);
		session.setSessionType(1);
		SendMsgHandle.sendMsg(fileModel, session, null, msg_no -> {
			throw new AssertionError("upload failed");
		});
		List<JsonObject> bobsMessages = servers.store.offline(bob.id);
		waitFor(() -> bobsMessages.size() == 1);
		assertEquals(1, servers.store.files.size());

		// the file message as the recipient's app reads it, opened as a chat row opens it
		QyxMsg received = JsonToQyxMsg.serializeOffLineMsg(new JSONObject(bobsMessages.get(0).toString()),
				new QyxMessageUtils());
		Bundle extras = new Bundle();
		extras.putParcelable("mQyxMsg", received);
		DownloadFileActivity fileScreen = Robolectric.buildActivity(DownloadFileActivity.class,
				new Intent().putExtras(extras)).setup().get();
		Button download = (Button) fileScreen.findViewById(R.id.download_file_btn);
		assertEquals(fileScreen.getString(R.string.download_file), download.getText().toString());
		download.performClick();
		waitFor(() -> fileScreen.getString(R.string.open_file).equals(download.getText().toString()));

		ChooseSendFileActivity chooseAgain = Robolectric.buildActivity(ChooseSendFileActivity.class, new Intent()).setup().get();
		chooseAgain.findViewById(R.id.choose_download_file_layout).performClick();
		DownloadedFileListActivity downloaded = Robolectric.buildActivity(DownloadedFileListActivity.class,
				shadowOf(chooseAgain).getNextStartedActivity()).setup().get();
		ListView downloads = (ListView) downloaded.findViewById(R.id.download_file_list);
		assertEquals(1, downloads.getCount());
		SendFile copy = (SendFile) downloads.getItemAtPosition(0);
		assertEquals("notes.txt", copy.fileName);
		assertArrayEquals(notes, Files.readAllBytes(new File(copy.filePath).toPath()));
	}

	/** The chooser opened as the chat opens it, with a picture chosen in the gallery it opens. */
	private static ChooseSendFileActivity chooseInGallery(File picture) {
		ChooseSendFileActivity chooser = Robolectric.buildActivity(ChooseSendFileActivity.class, new Intent()).setup().get();
		chooser.findViewById(R.id.choose_image_file_layout).performClick();
		ShadowActivity.IntentForResult toGallery = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(PhotoActivity.class.getName(), toGallery.intent.getComponent().getClassName());
		assertEquals(1, toGallery.intent.getIntExtra("max_select_count", 0));
		ArrayList<PhotoItem> chosen = new ArrayList<PhotoItem>();
		chosen.add(new PhotoItem(7, picture.getPath(), picture.getName(), ""));
		shadowOf(chooser).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().putExtra("gl_arr", chosen));
		assertTrue(chooser.isFinishing());
		return chooser;
	}

	@Test
	public void aGalleryPictureIsHandedOnAsTheFileButAnEmptyOneIsNot() throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "dune.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[2048]);
		out.close();
		ShadowActivity chooser = shadowOf(chooseInGallery(picture));
		assertEquals(Activity.RESULT_OK, chooser.getResultCode());
		SendFile file = chooser.getResultIntent().getParcelableExtra("send_file");
		assertEquals("dune.jpg", file.fileName);
		assertEquals(picture.getPath(), file.filePath);
		assertEquals("2KB", file.fileSize);

		new FileOutputStream(picture).close();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooseInGallery(picture)).getResultCode());
	}
}
