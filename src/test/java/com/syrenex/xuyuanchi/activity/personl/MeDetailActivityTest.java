/*
 * Exercises Ann's profile screen, with Ann logged in fresh for each test. Nickname and signature
 * are changed through EditInfoActivity, and sex through UpdateSexActivity. Each change must show
 * on the screen and in the application's settings, and must survive a reopen that fetches the
 * profile from the server again. Two more cases check that confirming the birthday picker without
 * scrolling keeps the birthday unchanged, and that a 900×600 gallery picture is clipped to a
 * 600×600 avatar on the server.
 */
package com.syrenex.xuyuanchi.activity.personl;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.ScreenSteps.back;
import static com.syrenex.xuyuanchi.ScreenSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class MeDetailActivityTest {

	private StandIns servers;
	/**
	 * This is the customer's record in the server's store; tests change her profile directly and
	 * read it back.
	 */
	private Store.Customer ann;

	@Before
	public void setUp() throws Exception {
		servers = AppTestSupport.startServers();
		ann = AppTestSupport.logIn(servers, "13800000001", "Ann");
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	/** My profile, opened as MyFragment opens it, once the server's answer is shown. */
	private MeDetailActivity openMyProfile() throws InterruptedException {
		MeDetailActivity me = Robolectric.buildActivity(MeDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeDetailActivity.class)).setup().get();
		TextView name = (TextView) me.findViewById(R.id.me_detail_my_name);
		// The name stays empty until the server's answer is shown, so the screen is returned only
		// after that.
		waitFor(() -> name.length() > 0);
		return me;
	}

	private static String text(MeDetailActivity me, int id) {
		return ((TextView) me.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the profile row, types the value into the editor, confirms, and hands the editor's
	 * result back to the profile screen.
	 */
	private static void edit(MeDetailActivity me, int row, String value) throws InterruptedException {
		me.findViewById(row).performClick();
		EditInfoActivity edit = open(me, EditInfoActivity.class);
		((EditText) edit.findViewById(R.id.edit_group_info)).setText(value);
		edit.findViewById(R.id.title_right_layout).performClick();
		back(me, edit);
	}

	@Test
	public void editsNicknameSexAndSignatureOnTheServer() throws Exception {
		MeDetailActivity me = openMyProfile();
		assertEquals("Ann", text(me, R.id.me_detail_my_name));

		me.findViewById(R.id.me_detail_my_name_layout).performClick();
		EditInfoActivity empty = open(me, EditInfoActivity.class);
		((EditText) empty.findViewById(R.id.edit_group_info)).setText(" ");
		empty.findViewById(R.id.title_right_layout).performClick();
		// The looper is run to its end so that the toast has been posted before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
		// Takes the first editor's start request off the profile screen's queue, so the next edit
		// does not pick it up again.
		shadowOf(me).getNextStartedActivityForResult();

		edit(me, R.id.me_detail_my_name_layout, "Annie");
		assertEquals("Annie", text(me, R.id.me_detail_my_name));
		// The new name must also reach the application-wide customer name.
		assertEquals("Annie", QYXApplication.getCustName());
		edit(me, R.id.me_detail_my_signature_layout, "out at sea");
		// as the me tab shows it
		assertEquals("out at sea", QYXApplication.config.getUserSignature());
		me.findViewById(R.id.me_detail_my_sex_layout).performClick();
		UpdateSexActivity sex = open(me, UpdateSexActivity.class);
		sex.findViewById(R.id.update_sex_boy_layout).performClick();
		back(me, sex);
		// Picking the boy row must set the shown sex to "男".
		assertEquals("男", text(me, R.id.me_detail_my_sex));

		// A newly opened screen loads the profile from the server, so these checks prove the
		// changes were stored there.
		MeDetailActivity again = openMyProfile();
		assertEquals("Annie", text(again, R.id.me_detail_my_name));
		assertEquals("男", text(again, R.id.me_detail_my_sex));
		assertEquals("out at sea", text(again, R.id.me_detail_my_signature));
	}

	@Test
	public void confirmingTheBirthdayPickerUnscrolledKeepsTheBirthday() throws Exception {
		// The birthday is set in the store before the screen opens, so the screen loads it from
		// the server.
		ann.profile.addProperty("birthday", "2020-03-15");
		MeDetailActivity me = openMyProfile();
		assertEquals("2020-03-15", text(me, R.id.me_detail_brithday_tv));
		// the picker opens on the birthday, and "sure" without a scroll sends it back unchanged
		me.findViewById(R.id.me_detail_brithday_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
		// The loading view shows while the request runs, so the stored value is read only after it
		// hides.
		waitFor(() -> me.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
		assertEquals("2020-03-15", ann.profile.get("birthday").getAsString());
	}

	@Test
	public void changesTheAvatarToAClippedPicture() throws Exception {
		// The gallery picture is 900×600, so a square clip can be at most 600 on each side.
		ScreenSteps.galleryPicture("beach.jpg", 900, 600);
		MeDetailActivity me = openMyProfile();
		me.findViewById(R.id.me_detail_layout).performClick();
		// The centre button of the avatar dialog leads to the picture picker that the next step
		// answers.
		ShadowDialog.getLatestDialog().findViewById(R.id.center_btn).performClick();
		ScreenSteps.pickPicture(me, 0);
		ClipImageActivity clip = open(me, ClipImageActivity.class);
		clip.findViewById(R.id.title_right_layout).performClick();
		back(me, clip);

		// The store keeps each avatar under this key built from the customer's id.
		String key = "1:" + ann.id;
		waitFor(() -> servers.store.avatars.containsKey(key));
		byte[] avatar = servers.store.files.get(servers.store.avatars.get(key)).data;
		Bitmap shown = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
		// A 600×600 result shows the clip took a square of the picture's shorter side.
		assertEquals(600, shown.getWidth());
		assertEquals(600, shown.getHeight());
	}
}
