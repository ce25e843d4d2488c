/*
 * Exercises the group detail screen, reached through each group's chat, both as manager and as
 * plain member. It covers adding and removing in the member grid, quitting a group, handing a
 * group over, the limits of a closed group, and edits of name, nickname, introduction, avatar and
 * the invite toggle. Groups come from app.group or from direct API calls made with app.as as
 * another customer. Checks read the server's Store and the talk messages that Bob's or Cy's
 * OtherDevice reads. received takes each device's next message, so every expected message must be
 * read in the order it was sent.
 */
package com.syrenex.xuyuanchi.activity.group;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.click;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.open;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.received;
import static com.syrenex.xuyuanchi.activity.group.GroupTestSupport.row;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.settle;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.text;
import static com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.entity.GroupMemberEntity;

import com.syrenex.xuyuanchi.OtherDevice;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.ScreenSteps;
import com.syrenex.xuyuanchi.activity.personl.ClipImageActivity;
import com.syrenex.xuyuanchi.activity.wallet.WalletTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {
	@Rule
	public final GroupTestSupport app = new GroupTestSupport();

	/** Edits one of the group's texts from its row in the detail screen. */
	private static void edit(GroupDetailActivity detail, int row, String value) throws Exception {
		// The row's click starts EditGroupInfoActivity, which open then builds from the started
		// Intent.
		detail.findViewById(row).performClick();
		EditGroupInfoActivity edit = open(detail, EditGroupInfoActivity.class);
		((EditText) edit.findViewById(R.id.edit_group_info)).setText(value);
		edit.findViewById(R.id.title_right_layout).performClick();
		// Returns to the detail from the edit screen before the caller reads the detail's texts.
		ScreenSteps.back(detail, edit);
	}

	/** The names in the detail's member grid, the add and remove cells left out. */
	private static List<String> members(GroupDetailActivity detail) {
		GridView grid = (GridView) detail.findViewById(R.id.participants);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			GroupMemberEntity member = (GroupMemberEntity) grid.getAdapter().getItem(i);
			// Cells with cust_id 0 are skipped; a grid of Ann, Bob, the add cell and the remove
			// cell yields [Ann, Bob].
			if (member.cust_id != 0) {
				names.add(member.nick_name);
			}
		}
		return names;
	}

	@Test
	public void theManagerAddsAMemberAndRemovesOne() throws Exception {
		// With only Bob's id, the group holds Ann and Bob, and Ann manages it.
		String chatId = app.group("Club", app.bob.id + "");
		OtherDevice bob = new OtherDevice(app.servers, app.bob);
		GroupDetailActivity detail = app.detail(chatId);
		assertEquals(Arrays.asList("Ann", "Bob"), members(detail));
		GridView grid = (GridView) detail.findViewById(R.id.participants);

		// the cell before last adds, the last removes
		click(grid, grid.getAdapter().getCount() - 2);
		AddGroupMemberActivity add = open(detail, AddGroupMemberActivity.class);
		ListView friends = (ListView) add.findViewById(R.id.pinnedListView);
		// Waits until both friends, Bob and Cy, are listed before picking.
		waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		// Bob is already a member yet is picked again; the grid still ends with three names, so no
		// duplicate is added.
		click(friends, row(friends, R.id.friend_name_tv, "Bob"));
		click(friends, row(friends, R.id.friend_name_tv, "Cy"));
		add.findViewById(R.id.title_right_layout).performClick();
		ScreenSteps.back(detail, add);
		waitFor(() -> members(detail).size() == 3);
		assertEquals(Arrays.asList("Ann", "Bob", "Cy"), members(detail));
		// The addition reaches Bob's device as a type 19 message.
		assertEquals(19, received(bob).getInt("type"));

		// The remove cell is last, so it sits at count - 1.
		click(grid, grid.getAdapter().getCount() - 1);
		DeleteGroupMemberActivity remove = open(detail, DeleteGroupMemberActivity.class);
		settle();
		ListView members = (ListView) remove.findViewById(R.id.pinnedListView);
		click(members, row(members, R.id.friend_name_tv, "Bob"));
		remove.findViewById(R.id.title_right_layout).performClick();
		// Accepts the confirmation dialog that the remove button raises.
		WalletTestSupport.confirm();
		ScreenSteps.back(detail, remove);
		// The grid shrinks only once the removal is applied, so the test waits for it.
		waitFor(() -> members(detail).size() == 2);
		assertEquals(Arrays.asList("Ann", "Cy"), members(detail));
		// Bob still reads the removal message, which follows the earlier type 19 one.
		JSONObject removed = received(bob);
		assertEquals(20, removed.getInt("type"));
		assertEquals("Ann removed Bob from the group", removed.getString("content"));
	}

	@Test
	public void aMemberQuitsOneGroupAndTheCreatorHandsAnotherOverAndLeaves() throws Exception {
		// Bob creates this group through the API with Ann and Cy, so Ann is only a plain member
		// there.
		String bobs = app.as(app.bob, "Chat/Chat/createChat", "chatname", "Bob's", "custids", app.ann.id + "," + app.cy.id)
				.getAsJsonObject("data").get("chatid").getAsString();
		// Ann manages this one, with Bob and Cy as members.
		String club = app.group("Club");
		OtherDevice cy = new OtherDevice(app.servers, app.cy);
		OtherDevice bob = new OtherDevice(app.servers, app.bob);

		GroupDetailActivity member = app.detail(bobs);
		// For a plain member the button asks, in a dialog, whether to delete the group, and quits
		// it once confirmed.
		member.findViewById(R.id.delete_and_exit_btn).performClick();
		assertEquals(member.getString(R.string.delete_this_group), dialogText());
		WalletTestSupport.confirm();
		settle();
		assertTrue(member.isFinishing());
		// The group lives on with Bob and Cy; only Ann is gone.
		assertEquals(new HashSet<Long>(Arrays.asList(app.bob.id, app.cy.id)), app.servers.store.groups.get(Long.valueOf(bobs)).members);

		// the creator leaves once a new manager is chosen
		GroupDetailActivity creator = app.detail(club);
		creator.findViewById(R.id.delete_and_exit_btn).performClick();
		// For the creator the same button opens the new-manager chooser instead; Bob is picked and
		// confirmed.
		ScreenSteps.back(creator, GroupTestSupport.newManager(creator, "Bob"));
		settle();
		assertTrue(creator.isFinishing());
		Store.Group group = app.servers.store.groups.get(Long.valueOf(club));
		assertEquals(app.bob.id, group.creator);
		assertEquals(new HashSet<Long>(Arrays.asList(app.bob.id, app.cy.id)), group.members);
		// The group was handed over, not dissolved.
		assertFalse(group.dissolved);
		// each member of each group is told of Ann's leaving
		for (OtherDevice device : new OtherDevice[] { bob, cy }) {
			// Two reads per device: Bob and Cy belong to both groups, so each gets one type 20
			// message for each group Ann left.
			assertEquals(20, received(device).getInt("type"));
			assertEquals(20, received(device).getInt("type"));
		}
	}

	@Test
	public void aMemberOfAClosedGroupNeitherRenamesItNorBringsInOthers() throws Exception {
		// A group of Bob and Ann only, with Bob as its manager.
		String bobs = app.as(app.bob, "Chat/Chat/createChat", "chatname", "Bob's", "custids", app.ann.id + "")
				.getAsJsonObject("data").get("chatid").getAsString();
		// Bob closes the group with isopen 0 before Ann opens its detail.
		app.as(app.bob, "Chat/Chat/setChatOpen", "chatid", bobs, "isopen", "0");
		GroupDetailActivity detail = app.detail(bobs);
		// the manager first, and no cell to add members
		assertEquals(Arrays.asList("Bob", "Ann"), members(detail));
		// Two cells mean just Bob and Ann: a plain member of a closed group gets neither the add
		// cell nor the remove cell.
		assertEquals(2, ((GridView) detail.findViewById(R.id.participants)).getAdapter().getCount());
		// The manager's settings are hidden from a plain member.
		assertEquals(View.GONE, detail.findViewById(R.id.group_manager_layout).getVisibility());

		detail.findViewById(R.id.group_name_layout).performClick();
		assertEquals(detail.getString(R.string.update_group_name_info), dialogText());
		// The name row only shows the dialog; no edit screen is started.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	/**
	 * Reads the message of the most recently shown dialog.
	 */
	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void theManagerEditsNameNicknameIntroductionAvatarAndWhoMayBringInMembers() throws Exception {
		// The Store's group is read once; the later checks on its fields expect the server's edits
		// to show there.
		Store.Group group = app.servers.store.groups.get(Long.valueOf(app.group("Club")));
		OtherDevice bob = new OtherDevice(app.servers, app.bob);
		// Puts an 800 by 600 picture in the gallery for the avatar pick below.
		ScreenSteps.galleryPicture("boat.jpg", 800, 600);
		GroupDetailActivity detail = app.detail(group.id + "");
		assertEquals("Club", text(detail, R.id.talk_detail_name));

		detail.findViewById(R.id.group_name_layout).performClick();
		EditGroupInfoActivity empty = open(detail, EditGroupInfoActivity.class);
		((EditText) empty.findViewById(R.id.edit_group_info)).setText("");
		empty.findViewById(R.id.title_right_layout).performClick();
		// An empty name is refused with a toast, and the edit screen stays open.
		assertEquals(empty.getString(R.string.input_group_name), toast());
		assertFalse(empty.isFinishing());
		// Takes the abandoned edit's start off the list, so it does not linger before the edits
		// that follow.
		shadowOf(detail).getNextStartedActivityForResult();

		edit(detail, R.id.group_name_layout, "Sailors");
		assertEquals("Sailors", text(detail, R.id.talk_detail_name));
		assertEquals("Sailors", group.name);
		// A rename reaches Bob's device as a type 21 message.
		assertEquals(21, received(bob).getInt("type"));
		edit(detail, R.id.my_name_in_the_group_layout, "Captain");
		assertEquals("Captain", text(detail, R.id.my_name));
		// The nickname is kept per member, under Ann's customer id.
		assertEquals("Captain", group.nicknames.get(app.ann.id));
		edit(detail, R.id.talk_detail_introduce_layout, "We sail on Sundays");
		assertEquals("We sail on Sundays", text(detail, R.id.talk_detail_introduce_tv));
		assertEquals("We sail on Sundays", group.introduce);

		detail.findViewById(R.id.talk_detail_update_avatar_layout).performClick();
		// The dialog's center button leads to the picture pick that pickPicture then answers.
		ShadowDialog.getLatestDialog().findViewById(R.id.center_btn).performClick();
		ScreenSteps.pickPicture(detail, 0);
		ClipImageActivity clip = open(detail, ClipImageActivity.class);
		clip.findViewById(R.id.title_right_layout).performClick();
		ScreenSteps.back(detail, clip);
		// The avatar is stored under "2:" plus the group id, for example "2:7" for group 7, and
		// the upload finishes asynchronously.
		waitFor(() -> app.servers.store.avatars.containsKey("2:" + group.id));

		// One tap turns the invite toggle off: the group is no longer open, and the button's
		// background becomes the toggle-off drawable.
		detail.findViewById(R.id.invitation_memebers_btn).performClick();
		settle();
		assertFalse(group.open);
		assertEquals(R.drawable.img_button_toggle_off,
				shadowOf(detail.findViewById(R.id.invitation_memebers_btn).getBackground()).getCreatedFromResId());

		// opened again, the detail shows what the server keeps
		GroupDetailActivity again = app.detail(group.id + "");
		assertEquals("Sailors", text(again, R.id.talk_detail_name));
		assertEquals("Captain", text(again, R.id.my_name));
		assertEquals("We sail on Sundays", text(again, R.id.talk_detail_introduce_tv));
		assertEquals(R.drawable.img_button_toggle_off,
				shadowOf(again.findViewById(R.id.invitation_memebers_btn).getBackground()).getCreatedFromResId());
	}
}
