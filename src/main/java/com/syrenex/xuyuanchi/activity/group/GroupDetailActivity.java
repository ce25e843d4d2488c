/*
 * Shows a group chat's details and lets the user change its settings, members, avatar and their
 * own membership. On create, the local database record fills the toggle buttons. A server load
 * then fetches the group and its members; if that load fails for any reason other than code 1400,
 * GetDataTask falls back to the database. Both paths end in showCust, which fills the views and
 * builds the participant grid. UI updates from callbacks go through myHandler: message 0 hides the
 * loading view, 1 runs showCust and 2 shows the group-deleted dialog. Sub-screens are started with
 * request codes, and onActivityResult then reloads data, exits the group or finishes this screen.
 */
package com.syrenex.xuyuanchi.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.view.MyGridView;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.contacts.ReportContactsOrGroupActivity;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.activity.funds.FundsManageActivity;
import com.syrenex.xuyuanchi.activity.personl.ClipImageActivity;
import com.syrenex.xuyuanchi.activity.personl.MeDetailActivity;
import com.syrenex.xuyuanchi.activity.personl.QRCodeActivity;
import com.syrenex.xuyuanchi.activity.photo.TakePhotoActivity;
import com.syrenex.xuyuanchi.adapter.ParticipantAdapter;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.callback.IRemoveGroupMemberListener;
import com.syrenex.xuyuanchi.callback.OnGetGroupTalk;
import com.syrenex.xuyuanchi.callback.OnUploadFile2Listener;
import com.syrenex.xuyuanchi.choosemorepic.PhotoActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.ImageSize;
import com.syrenex.xuyuanchi.invokeitems.UploadFile;
import com.syrenex.xuyuanchi.invokeitems.group.GetGroupMessageDetail;
import com.syrenex.xuyuanchi.views.PictureShowActivity;
import com.syrenex.xuyuanchi.widget.BottomDialog;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity
{
	/**
	 * Created and registered on the first onResume only, and unregistered in onDestroy; null means
	 * no receiver has been registered yet.
	 */
	private UpdateAvatarBroadcast mUpdateAvatarBroadcast = null;
	private TextView title_textview;

	private RoundImageView talk_detail_avatar;
	private RoundImageView talk_detail_creater_avatar;

	private TextView talk_detail_name;
	private TextView talk_detail_introduce_tv;

	private TextView my_name;

	private TextView talk_detail_max_count;

	private MyGridView _participants;

	private Button talk_detail_apply_join_btn;

	private LinearLayout new_msg_layout;
	private LinearLayout bottom_layout;

	private View tran_loading;

	private Button delete_and_exit_btn;

	/**
	 * Taken from the "amount" key of the group's group_info_json in showCust and handed to
	 * FundsManageActivity; stays null when the key is absent or the JSON fails to parse.
	 */
	private String amount;

	private ParticipantAdapter adapter;

	/**
	 * Group id from the "to_id" extra. Many calls parse it with Long.valueOf, so it must hold a
	 * numeric id.
	 */
	private String chatId;

	private String groupName;

	private ScrollView scroll_view;

	private ImageButton new_msg_notify_btn;// 新消息通知开关按钮
	private ImageButton show_member_name_btn;// 显示群成员名称按钮
	private ImageButton invitation_memebers_btn;// 邀请朋友开关按钮

	private RelativeLayout transfer_group_layout;

	private RelativeLayout audit_new_members_layout;
	private RelativeLayout group_funds_manager_layout;
	/**
	 * Serves the server calls for loading, deleting, exiting and applying to join; the invite
	 * setting instead goes through a static method of the same class.
	 */
	private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
	/**
	 * The field shares its type's name, and Java resolves a simple name to a variable before a
	 * type, so GroupMemberManager.queryAll in getGroupData calls this instance.
	 */
	private GroupMemberManager GroupMemberManager = new GroupMemberManager();
	private TalkMsgManager takeMsgManager = new TalkMsgManager();
	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	/**
	 * Codes 2 to 8 and 110 to 112 are request codes matched in onActivityResult. 101 and 102 are
	 * result codes that this screen hands back to its caller through setResult.
	 */
	private final int REQUSET_ALTER_GROUP_NAME = 2;
	private final int ADD_GROUP_CLASSMATES = 3;
	private final int UPDATE_MY_NAME_IN_GROUP = 4;
	private final int UPDATE_GROUP_INTRODUCE = 5;
	private final int SET_GROUP_NEW_MANAGER = 6;
	private final int DELETE_GROUP_MEMBERS = 7;
	private final int DELETE_AND_SET_NEW_MANAGER = 8;
	private final int QUIT_GROUP_TALK = 101;
	private final int UPDATE_SHOW_GROUP_MEMBER_NAME = 102;
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
	private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
	private final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 112;

	/**
	 * Copied from the group record; the value 1 makes isCreator true, and every role check uses
	 * isCreator rather than this field.
	 */
	private int is_admin;
	private boolean isCreator = false;
	/**
	 * Overwritten in showCust from the "isopen" key of group_info_json; for non-creators it is
	 * also copied into join_status.
	 */
	private int is_invita_members = 1;// 1：允许群成员邀请朋友，0：不允许
	private ArrayList<GroupMemberEntity> participants = new ArrayList<GroupMemberEntity>();
	private GroupTalkEntity groupTalk = new GroupTalkEntity();
	/**
	 * Stays -1 until group data arrives; 1 means the user has joined. It decides the bottom
	 * buttons in showCust and which grid cells act as add and delete.
	 */
	private int join_status = -1;
	/**
	 * Empty until data loads, so the equality checks against QYXApplication.getCustId() fail
	 * before then; sortMembers uses it to move the creator to the front.
	 */
	private String creator_cust_id = "";
	private int is_remind = 0;
	private int is_show_group_member_name = 0;

	/**
	 * Copied from org_type_id; the value 3 marks a funds group, which shows the funds row and
	 * changes the add-member flow.
	 */
	private int chatType;
	private boolean isFundsGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_group_detail_layout);
		chatId = getIntent().getStringExtra("to_id");
		// initView must run first because initData sets backgrounds on buttons found there. The
		// database read happens before the network load so the toggles show cached values at once.
		initView();
		initData();
		getNewGroup(chatId);
		initListener();
	}

	/**
	 * 初始化布局
	 */
	protected void initView()
	{
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText(getResources().getString(R.string.group_detail));
		talk_detail_max_count = (TextView) findViewById(R.id.talk_detail_max_count);
		new_msg_notify_btn = (ImageButton) findViewById(R.id.new_msg_notify_btn);
		show_member_name_btn = (ImageButton) findViewById(R.id.show_member_name_btn);
		invitation_memebers_btn = (ImageButton) findViewById(R.id.invitation_memebers_btn);
		talk_detail_avatar = (RoundImageView) findViewById(R.id.talk_detail_avatar);
		talk_detail_creater_avatar = (RoundImageView) findViewById(R.id.talk_detail_creater_avatar);
		talk_detail_name = (TextView) findViewById(R.id.talk_detail_name);
		_participants = (MyGridView) findViewById(R.id.participants);
		talk_detail_introduce_tv = (TextView) findViewById(R.id.talk_detail_introduce_tv);
		my_name = (TextView) findViewById(R.id.my_name);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		new_msg_layout = (LinearLayout) findViewById(R.id.new_msg_layout);
		talk_detail_apply_join_btn = (Button) findViewById(R.id.talk_detail_apply_join_btn);
		delete_and_exit_btn = (Button) findViewById(R.id.delete_and_exit_btn);
		tran_loading = findViewById(R.id.loading);
		transfer_group_layout = (RelativeLayout) findViewById(R.id.transfer_group_layout);

		audit_new_members_layout = (RelativeLayout) findViewById(R.id.audit_new_members_layout);
		group_funds_manager_layout = (RelativeLayout) findViewById(R.id.group_funds_manager_layout);

		scroll_view = (ScrollView) findViewById(R.id.scroll_view);

	}

	/**
	 * 初始化事件监听器
	 */
	protected void initListener()
	{
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setBackResult();
			}
		});
		talk_detail_avatar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The second argument is 2 wherever this class builds an avatar URL from the group
				// id, and 1 for the creator's customer id.
				String path = APIConfiguration.getAvatarUrlBig(chatId, 2);
				ArrayList<String> imgs = new ArrayList<String>();
				Intent show = new Intent(GroupDetailActivity.this, PictureShowActivity.class);
				show.putExtra("content", path);
				imgs.add(path);
				show.putStringArrayListExtra("imgList", imgs);
				startActivity(show);
			}
		});

		// 设置群新消息提醒开关
		new_msg_notify_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Flips between 0 and 1. setGroupNewMsgPush only redraws the button and writes the
				// local database; no server call is made.
				if (is_remind == 1)
					is_remind = 0;
				else
					is_remind = 1;

				setGroupNewMsgPush();
			}
		});

		// 显示群成员名称开关
		show_member_name_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A local preference written to the database. setBackResult compares it with the
				// value captured in initData to decide whether the caller must refresh.
				if (is_show_group_member_name == 1)
				{
					is_show_group_member_name = 0;
				} else
				{
					is_show_group_member_name = 1;
				}

				updateShowMemberNameBtnBg();
				groupTalkDbManager.updateIsShowGroupMemenberName(Long.valueOf(chatId), is_show_group_member_name);
			}
		});

		invitation_memebers_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The field flips before the request is sent; the button background is redrawn
				// only when the server answers with status 0, and any other status just toasts the
				// message.
				is_invita_members = (is_invita_members == 1 ? 0 : 1);
				setInvitaMemebers();
			}
		});

		findViewById(R.id.talk_detail_report_group_layout).setOnClickListener(new View.OnClickListener()
		{
			// 举报群
			@Override
			public void onClick(View v)
			{
				if (!TextUtils.isEmpty(chatId))
				{
					Intent intent = new Intent(GroupDetailActivity.this, ReportContactsOrGroupActivity.class);
					intent.putExtra("to_cust_id", chatId);
					intent.putExtra("type", 2);
					startActivity(intent);
				}

			}
		});

		findViewById(R.id.talk_detail_update_avatar_layout).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the creator gets the camera or gallery choice; a click from any other
				// member does nothing.
				if (isCreator)
					updateGroupAvatarDialog();// 修改群头像
			}
		});

		findViewById(R.id.group_name_layout).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 修改群名称：群主可以直接编辑，群成员点开弹出提示
				if (isCreator)
				{// 群主
					Intent intent = new Intent(GroupDetailActivity.this, EditGroupInfoActivity.class);
					intent.putExtra("chat_id", chatId);
					// EditGroupInfoActivity gets type 1 for the group name, 2 for the user's own
					// name in the group and 3 for the introduction.
					intent.putExtra("type", 1);
					intent.putExtra("oldStr", talk_detail_name.getText().toString());
					startActivityForResult(intent, REQUSET_ALTER_GROUP_NAME);
				} else
				{
					// 群成员点开弹出提示
					updateGroupInfoDialog(1);
				}
			}
		});
		findViewById(R.id.talk_detail_introduce_layout).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 修改群介绍：群主可以直接编辑，群成员点开弹出提示
				if (isCreator)
				{// 群主
					Intent intent = new Intent(GroupDetailActivity.this, EditGroupInfoActivity.class);
					intent.putExtra("chat_id", chatId);
					intent.putExtra("type", 3);
					intent.putExtra("oldStr", talk_detail_introduce_tv.getText().toString());
					startActivityForResult(intent, UPDATE_GROUP_INTRODUCE);
				} else
				{
					// 群成员点开弹出提示
					updateGroupInfoDialog(2);
				}
			}
		});

		findViewById(R.id.my_name_in_the_group_layout).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(GroupDetailActivity.this, EditGroupInfoActivity.class);
				intent.putExtra("chat_id", chatId);
				intent.putExtra("type", 2);
				intent.putExtra("oldStr", my_name.getText().toString());
				startActivityForResult(intent, UPDATE_MY_NAME_IN_GROUP);
			}
		});

		findViewById(R.id.talk_detail_max_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Mode 3 of GroupMemberActivity uses request code SET_GROUP_NEW_MANAGER, so a
				// RESULT_OK reply finishes this screen.
				if (!TextUtils.isEmpty(chatId))
					transferGroupManger(SET_GROUP_NEW_MANAGER, 3);
			}
		});

		findViewById(R.id.talk_detail_creater_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A tap on the user's own id opens their profile screen; any other id opens that
				// user's detail screen.
				if (!TextUtils.isEmpty(creator_cust_id) && creator_cust_id.equals(QYXApplication.getCustId()))
				{
					Intent intent = new Intent();
					intent.setClass(GroupDetailActivity.this, MeDetailActivity.class);
					startActivity(intent);
				} else
				{
					Intent intent = new Intent();
					intent.setClass(GroupDetailActivity.this, UserDetailActivity.class);
					intent.putExtra("cust_id", creator_cust_id);
					startActivity(intent);
				}

			}
		});

		findViewById(R.id.talk_detail_clear_msg_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clearMsg();
			}
		});

		delete_and_exit_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// A creator must first pick a new manager (mode 1), and on RESULT_OK the
				// DELETE_AND_SET_NEW_MANAGER case exits the group. A member only confirms in a
				// dialog.
				if (!TextUtils.isEmpty(chatId))
					if (isCreator)
					{
						transferGroupManger(DELETE_AND_SET_NEW_MANAGER, 1);

					} else
					{
						deleteGroupDialog();
					}
			}
		});

		group_funds_manager_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Requires both the creator's id and a funds group; showCust already hides this
				// row unless org_type_id is 3.
				if (creator_cust_id.equals(QYXApplication.getCustId()) && chatType == 3)
				{
					Intent intent = new Intent(GroupDetailActivity.this, FundsManageActivity.class);
					intent.putExtra("chat_id", chatId);
					intent.putExtra("amount", amount);
					startActivity(intent);
				}
			}
		});

		talk_detail_apply_join_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				applyJoinGroup();
			}
		});

		findViewById(R.id.group_code_layout).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent();
				intent.setClass(GroupDetailActivity.this, QRCodeActivity.class);
				// The QR screen takes the group id and name under its cust_id and cust_name keys.
				intent.putExtra("cust_id", chatId);
				intent.putExtra("cust_name", groupName);
				startActivity(intent);
			}
		});

		audit_new_members_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent_group_members = new Intent(GroupDetailActivity.this, TalkApplyJoinGroupListActivity.class);
				intent_group_members.putExtra("group_id", chatId);
				startActivity(intent_group_members);
			}
		});

		transfer_group_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				transferGroupManger(SET_GROUP_NEW_MANAGER, 1);
			}
		});

		_participants.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Extra action cells follow the members. For a joined creator with adapter count
				// 6, positions 0 to 3 are members, 4 adds and 5 deletes. A joined non-creator with
				// count 5 adds at position 4. Any other tap opens a profile when the entity has a
				// non-zero cust_id.
				GroupMemberEntity participantEntity = adapter.getItem(position);
				boolean is_add = false;
				boolean is_del = false;
				if (join_status == 1 && isCreator && position == adapter.getCount() - 1)
				{// 如果是已加入的群，并且是群主，点击到最后1个，是删除群成员
					is_del = true;
				} else if (join_status == 1 && isCreator && position == adapter.getCount() - 2)
				{// 如果是已加入的群，并且是群主，点击到倒数第2个，是添加群成员
					is_add = true;
				} else if (join_status == 1 && !isCreator && position == adapter.getCount() - 1)
				{// 如果是已加入的群，并且不是群主，点击到最后1个，是添加群成员
					is_add = true;
				} else
				{
					// 左上角第一个是群主
					if (participantEntity != null && participantEntity.cust_id != 0)
					{
						// 如果单击群成员，jump到群成员信息界面
						if ((participantEntity.cust_id + "").equals(QYXApplication.getCustId()))
						{// 点击自己
							Intent intent = new Intent();
							intent.setClass(GroupDetailActivity.this, MeDetailActivity.class);
							startActivity(intent);
						} else
						{
							Intent intent = new Intent();
							intent.setClass(GroupDetailActivity.this, UserDetailActivity.class);
							intent.putExtra("cust_id", participantEntity.cust_id + "");
							startActivity(intent);
						}
					}
				}
				if (is_del)
				{
					// 是群主，则显示删除群成员
					Intent intent = new Intent();
					intent.setClass(GroupDetailActivity.this, DeleteGroupMemberActivity.class);
					intent.putExtra("group_id", chatId);
					startActivityForResult(intent, DELETE_GROUP_MEMBERS);
				}
				if (is_add)
				{
					// The add screen gets 2 for a funds group (chatType 3) and 1 otherwise.
					int groupType = 1;
					if (chatType == 3)
						groupType = 2;

					Intent intent = new Intent();
					intent.setClass(GroupDetailActivity.this, AddGroupMemberActivity.class);
					intent.putExtra("group_id", chatId);
					intent.putExtra("group_type", groupType);
					startActivityForResult(intent, ADD_GROUP_CLASSMATES);
				}
			}
		});
	}

	/**
	 * Opens the member picker. The request code decides what onActivityResult does on RESULT_OK,
	 * and type selects the picker's mode.
	 */
	private void transferGroupManger(int requestCode, int type)
	{
		Intent i = new Intent(GroupDetailActivity.this, GroupMemberActivity.class);
		i.putExtra("group_id", chatId);
		i.putExtra("creator_cust_id", creator_cust_id);
		i.putExtra("type", type);
		i.putExtra("isFundsGroup", isFundsGroup);
		startActivityForResult(i, requestCode);
	}

	/**
	 * 初始化数据
	 */
	public void initData()
	{
		// Reads only the cached record, before any server data arrives. The fields are read
		// directly, so a local row for chatId is expected to exist.
		GroupTalkEntity group_talk = groupTalkDbManager.queryGroupByGroupId(Long.valueOf(chatId));
		is_remind = group_talk.is_remind;
		is_show_group_member_name = group_talk.is_show_member_name;
		// Snapshot taken once; setBackResult compares the current toggle value with it to detect a
		// change during this visit.
		isShowMemberName = group_talk.is_show_member_name;
		if (is_remind == 1)
		{
			new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_on);
		} else
		{
			new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_off);
		}

		updateShowMemberNameBtnBg();
	}

	/**
	 * 根据is_show_group_member_name设置显示群成员名称开关的背景
	 */
	private void updateShowMemberNameBtnBg()
	{
		if (is_show_group_member_name == 1)
		{
			show_member_name_btn.setBackgroundResource(R.drawable.img_button_toggle_on);
		} else
		{
			show_member_name_btn.setBackgroundResource(R.drawable.img_button_toggle_off);
		}
	}

	private void updateInvitaMemebers()
	{
		if (is_invita_members == 1)
		{
			invitation_memebers_btn.setBackgroundResource(R.drawable.img_button_toggle_on);
		} else
		{
			invitation_memebers_btn.setBackgroundResource(R.drawable.img_button_toggle_off);
		}
	}

	private void setInvitaMemebers()
	{
		// Static call; the listener redraws the toggle on status 0, or else shows the server
		// message when one is present.
		GroupMangerHandler.setInvitMember(chatId, is_invita_members, new GroupMangerHandler.IAcceptJoinGroupListener()
		{

			@Override
			public void onAcceptJoinGroupResult(int status, String msg)
			{
				if (status == 0)
				{
					updateInvitaMemebers();
				} else
				{
					if (!TextUtils.isEmpty(msg))
					{
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}

	/**
	 * Used only by GetDataTask off the main thread. It reads the database and sets role fields and
	 * the member list, but touches no views; showCust applies them afterwards.
	 */
	private void getGroupData()
	{
		groupTalk = groupTalkDbManager.queryGroupByGroupId(Long.valueOf(chatId));
		participants = GroupMemberManager.queryAll(Long.valueOf(chatId));

		if (groupTalk != null)
		{
			is_admin = groupTalk.is_admin;
			join_status = groupTalk.join_status;
			creator_cust_id = groupTalk.creator_cust_id;
			if (is_admin == 1)
			{
				isCreator = true;
			} else
			{
				isCreator = false;
			}
		}
		// Runs even when groupTalk is null, in which case creator_cust_id keeps its previous
		// value.
		sortMembers();
	}

	private void showCust()
	{
		// With a null member list nothing is shown, and the scroll view keeps the visibility set
		// by the layout.
		if (participants != null)
		{
			if (groupTalk != null)
			{
				groupName = groupTalk.group_name;
				talk_detail_name.setText(groupTalk.group_name);

				if (!TextUtils.isEmpty(groupTalk.introduce))
				{
					talk_detail_introduce_tv.setText(groupTalk.introduce);
					talk_detail_introduce_tv.setVisibility(View.VISIBLE);
				}

				talk_detail_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(chatId, 2), true);

				// has_count is substituted into the group_all_member pattern with MessageFormat,
				// and the title shows the same count in parentheses.
				talk_detail_max_count.setText(MessageFormat.format(getResources().getString(R.string.group_all_member), groupTalk.has_count));
				my_name.setText(groupTalk.my_name_in_group);
				title_textview.setText(getResources().getString(R.string.group_detail) + "(" + groupTalk.has_count + ")");

				String url = APIConfiguration.getAvatarUrlNormal(groupTalk.creator_cust_id, 1);
				talk_detail_creater_avatar.SetUrl(url);

				// Users who have not joined get no notification toggle or exit button, but the
				// apply button.
				if (join_status == 1)
				{
					bottom_layout.setVisibility(View.VISIBLE);
					talk_detail_apply_join_btn.setVisibility(View.GONE);
					delete_and_exit_btn.setVisibility(View.VISIBLE);
				} else
				{
					new_msg_layout.setVisibility(View.GONE);
					delete_and_exit_btn.setVisibility(View.GONE);
					talk_detail_apply_join_btn.setVisibility(View.VISIBLE);
					bottom_layout.setVisibility(View.VISIBLE);
				}
				if (isCreator)
				{
					// 群主
					findViewById(R.id.group_manager_layout).setVisibility(View.VISIBLE);
				} else
				{
					// 群成员
					delete_and_exit_btn.setText(getResources().getString(R.string.delete_and_exit));
				}
				// A malformed JSON string is only logged, leaving amount as it was.
				if (!TextUtils.isEmpty(groupTalk.group_info_json))
				{
					try
					{
						JSONObject json = new JSONObject(groupTalk.group_info_json);
						if (json.has("amount"))
						{
							amount = json.optString("amount");
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				chatType = groupTalk.org_type_id;
				if (groupTalk.org_type_id == 3)
				{
					isFundsGroup = true;
					group_funds_manager_layout.setVisibility(View.VISIBLE);
				} else
				{
					isFundsGroup = false;
					group_funds_manager_layout.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(groupTalk.group_info_json))
				{
					try
					{
						JSONObject json = new JSONObject(groupTalk.group_info_json);
						// For non-creators join_status is replaced by the "isopen" value. This
						// happens after the bottom buttons were chosen but before the adapter is
						// built, so the grid and the click handler see the replaced value.
						if (json.has("isopen"))
						{
							is_invita_members = json.optInt("isopen");
							if (!isCreator)
							{
								join_status = is_invita_members;
							}
							updateInvitaMemebers();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}

			// The adapter keeps the isCreator and join_status it was built with, and later calls
			// only swap the data. Code that needs those flags re-evaluated sets adapter to null
			// before reloading.
			if (adapter == null)
			{
				adapter = new ParticipantAdapter(GroupDetailActivity.this, participants, isCreator, join_status);
				_participants.setAdapter(adapter);
			} else
			{
				adapter.setData(participants);
			}

			scroll_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Success sets the role fields, sorts the members and posts message 1 then 0, so the handler
	 * runs showCust before it hides the loading view. Failure hides the loading view first, then
	 * shows the deleted dialog for "1400" or starts the database fallback.
	 */
	private void getNewGroup(final String chatId)
	{
		tran_loading.setVisibility(View.VISIBLE);
		OnGetGroupTalk mGetGroupTalk = new OnGetGroupTalk()
		{
			@Override
			public void onSucceeful(String str, GetGroupMessageDetail.GetGroupMessageDetailResult result)
			{
				// Both cached avatar bitmaps are dropped so the next SetUrl fetches the current
				// group image.
				String path = APIConfiguration.getAvatarUrlBig(chatId, 2);
				HttpStreamCache.getInstance().ClearCacheBitmap(path);
				HttpStreamCache.getInstance().ClearCacheBitmap(APIConfiguration.getAvatarUrlNormal(chatId, 2));
				participants = result.participants;
				is_admin = result.groupTalk.is_admin;
				join_status = result.groupTalk.join_status;
				if (is_admin == 1)
				{
					isCreator = true;
				} else
				{
					isCreator = false;
				}
				// Stored as a string because sortMembers and the click handlers compare it with
				// string ids.
				creator_cust_id = result.groupTalk.creator_cust_id + "";
				sortMembers();
				groupName = result.groupTalk.group_name;
				groupTalk = result.groupTalk;

				Message msgResult = myHandler.obtainMessage();
				msgResult.obj = result;
				msgResult.what = 1;
				myHandler.sendMessage(msgResult);
				myHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailed(String str)
			{
				myHandler.sendEmptyMessage(0);

				if (!TextUtils.isEmpty(str) && str.equals("1400"))
				{
					myHandler.sendEmptyMessage(2);// 收到1400错误，提示群已被删除
				} else
				{
					new GetDataTask().execute();
				}
			}
		};

		mGroupMangerHandler.getNewGroup(chatId, mGetGroupTalk);
	}

	/**
	 * 群主排第一个
	 */
	private void sortMembers()
	{
		// Scans for the first member whose cust_id matches the creator, removes it and reinserts
		// it at index 0. For example [A, B, C, D] with creator C becomes [C, A, B, D]; with no
		// match the order is unchanged.
		GroupMemberEntity groupMemberEntity = null;
		int size = participants.size();
		for (int i = 0; i < size; i++)
		{
			if (creator_cust_id.equals(participants.get(i).cust_id + ""))
			{
				groupMemberEntity = participants.get(i);
				participants.remove(i);
				break;
			}
		}
		if (groupMemberEntity != null)
			participants.add(0, groupMemberEntity);
	}

	/**
	 * Database fallback used when the server load fails. Exceptions from getGroupData are
	 * swallowed, and onPostExecute still runs showCust on the main thread with whatever state was
	 * set.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{

			try
			{
				getGroupData();
			} catch (Exception e)
			{
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			showCust();
		}

	}

	/**
	 * 弹出提示对话框：
	 * 
	 * type 1：修改群名称提示，type 2：修改群介绍提示，type 3：群已被删除，点击按钮后关闭界面
	 */
	private void updateGroupInfoDialog(int type)
	{
		// Type 3 makes the dialog non-cancelable, so the user has to press its button, which
		// closes the screen.
		boolean isCancelable = true;
		int contentStrResId = -1;
		if (type == 1)
		{
			contentStrResId = R.string.update_group_name_info;
		} else if (type == 2)
		{
			contentStrResId = R.string.update_group_intro_info;
		} else if (type == 3)
		{
			isCancelable = false;
			contentStrResId = R.string.group_is_deleted;
		}

		DialogUtility.showSingleBtnDialog(this, contentStrResId, R.string.i_got, isCancelable, new IOnBottomDialogListener()
		{
			@Override
			public void onClicked()
			{
				if (type == 3)
				{
					finish();
				}
			}
		});
	}

	/**
	 * 清空本地消息记录
	 */
	private void clearMsg()
	{
		// On confirmation it passes true to delDBmsg, which removes the group's entry from the
		// snapshot list instead of blanking its content.
		DialogUtility.showDialog(this, R.string.delete_messages_log_group_in_talk, R.string.yes, R.string.no, true,
				new IOnBottomDialogListener()
				{

					@Override
					public void onClicked()
					{
						delDBmsg(true);
						// 提示删除完成
						QYXApplication.showToast(getResources().getString(R.string.delete_completed));
					}

				}, null);

	}

	/**
	 * Deletes every stored message of this group, then changes the group's snapshot entry, passing
	 * 2 as the type argument. Two broadcasts follow so other screens can drop what they display.
	 */
	public void delDBmsg(boolean is_logout)
	{
		// 删除该群的聊天消息记录
		takeMsgManager.deleteGroupAllMsgByGroupId(Long.valueOf(chatId));

		// 从快照列表中删除当前群聊，或清空其内容
		if (is_logout)
		{
			topListMsgManager.deleteByMsg(Long.valueOf(chatId), 2);
		} else
		{
			topListMsgManager.updateTopMsgByField(Long.valueOf(chatId), 2, "content", "");
		}

		// 发送广播通知清空聊天消息
		Intent update_top = new Intent(BroadcastAction.CLEAR_TALK_MSG_ACTION);
		sendBroadcast(update_top);

		// 通知消息界面：清空本地消息记录
		Intent intent = new Intent();
		intent.setAction(BroadcastAction.CLEAR_MSG_ACTION);
		sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled sub-screen leaves this screen unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE:
				if (data != null)
				{
					String pic_path = data.getStringExtra("pic_path");
					if (!TextUtils.isEmpty(pic_path))
					{
						// A null bitmap skips the upload. Otherwise it is re-encoded as JPEG at
						// quality 80, and once the bytes exist the bitmap is recycled because only
						// the byte array is uploaded.
						Bitmap photo = ImageUtil.CompressImageSameRadioScale(pic_path, 100, 720, 720);
						if (photo == null)
						{
							break;
						}
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
						byte[] bytes = baos.toByteArray();
						tran_loading.setVisibility(View.VISIBLE);
						// The upload URL carries the group id and the values returned by
						// APIConfiguration.getCustIdAndToken().
						String url = APIConfiguration.getBaseUrl() + "Chat/Chat/setAvatar?chatid=" + chatId + "&" + APIConfiguration.getCustIdAndToken();
						uploadAvatar(bytes, url);

						if (photo != null && !photo.isRecycled())
						{
							photo.recycle();
						}
					}
				}

				break;

			case CHOOSE_IMAGE_REQUEST_CODE:
				// pickImage allows at most one selection. Each chosen path goes to the cropper,
				// whose result comes back under CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE.
				ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
				if (select_gl_arr.size() > 0)
				{
					for (int i = 0; i < select_gl_arr.size(); i++)
					{
						String path = select_gl_arr.get(i).getPath();
						Intent intent = new Intent(this, ClipImageActivity.class);
						intent.putExtra("picPath", path);
						startActivityForResult(intent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
					}
				}
				break;
			case CHOOSE_TAKE_PHOTO_REQUEST_CODE:
				// The camera result follows the same route: its file name goes to the cropper
				// before any upload.
				String path = data.getStringExtra("big_pic_filename");
				Intent intent = new Intent(this, ClipImageActivity.class);
				intent.putExtra("picPath", path);
				startActivityForResult(intent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);

				break;

			case REQUSET_ALTER_GROUP_NAME:
				// The new name is read back from the database, not from the result intent.
				groupTalk = groupTalkDbManager.queryGroupByGroupId(Long.valueOf(chatId));
				talk_detail_name.setText(groupTalk.group_name);
				break;

			case ADD_GROUP_CLASSMATES:
				// 添加群成员返回
				if (groupTalk.org_type_id == 3)
				{
					showAddGroupMemeberDialog();
				} else
				{
					if (adapter != null)
						adapter = null;
					if (participants != null)
						participants.clear();
					tran_loading.setVisibility(View.VISIBLE);
					getNewGroup(chatId);
				}
				break;
			case UPDATE_MY_NAME_IN_GROUP:
				// Setting this flag makes setBackResult report UPDATE_SHOW_GROUP_MEMBER_NAME so
				// the caller refreshes names.
				isUpdateNameInGroup = 1;
				updateMyNameInGroupMenember();
				my_name.setText(data.getStringExtra("result"));
				break;
			case UPDATE_GROUP_INTRODUCE:
				talk_detail_introduce_tv.setText(data.getStringExtra("result"));
				talk_detail_introduce_tv.setVisibility(View.VISIBLE);
				break;
			case SET_GROUP_NEW_MANAGER:
			case DELETE_GROUP_MEMBERS:
				// After deleting members the group reloads; after a new manager is chosen the
				// screen closes.
				if (requestCode == DELETE_GROUP_MEMBERS)
				{
					tran_loading.setVisibility(View.VISIBLE);
					getNewGroup(chatId);
				} else
				{
					finish();
				}
				break;
			case DELETE_AND_SET_NEW_MANAGER:
				// The creator has handed over the group, so leaving it now goes through the
				// ordinary exit call.
				exitGroup();
				break;
			}
		}
	}

	private void deleteGroupDialog()
	{
		int ContentStrResId;
		// The role picks both the message and the action: a creator deletes the group, and a
		// member exits it.
		if (isCreator)
		{
			ContentStrResId = R.string.confirm_to_quit_this_group;
		} else
		{
			ContentStrResId = R.string.delete_this_group;
		}

		DialogUtility.showDialog(this, ContentStrResId, R.string.yes, R.string.no, true, new IOnBottomDialogListener()
		{

			@Override
			public void onClicked()
			{
				if (isCreator)
				{
					deleteGroup();
				} else
				{
					exitGroup();

				}
			}

		}, null);
	}

	/**
	 * 删除群
	 */
	private void deleteGroup()
	{
		tran_loading.setVisibility(View.VISIBLE);
		if (mGroupMangerHandler == null)
			mGroupMangerHandler = new GroupMangerHandler();
		mGroupMangerHandler.deleteGroup(chatId, new IRemoveGroupMemberListener()
		{
			@Override
			public void onRemoveGroupMemberResult(int status)
			{
				if (status == 0)
				{
					// QUIT_GROUP_TALK tells the calling screen that the user is no longer in this
					// group.
					setResult(QUIT_GROUP_TALK);
					finish();
				}

				// Sent whatever the status, so a failed delete hides the loading view and leaves
				// the screen open with no message.
				myHandler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 退出群
	 */
	private void exitGroup()
	{
		tran_loading.setVisibility(View.VISIBLE);
		if (mGroupMangerHandler == null)
			mGroupMangerHandler = new GroupMangerHandler();
		// The group's org_type_id is passed along with the id; on status 0 the screen closes with
		// QUIT_GROUP_TALK.
		mGroupMangerHandler.exitGroup(chatId, groupTalk.org_type_id, new IRemoveGroupMemberListener()
		{
			@Override
			public void onRemoveGroupMemberResult(int status)
			{
				if (status == 0)
				{
					setResult(QUIT_GROUP_TALK);
					finish();
				}

				myHandler.sendEmptyMessage(0);
			}
		});

	}

	/**
	 * 申请加入群
	 */
	private void applyJoinGroup()
	{
		tran_loading.setVisibility(View.VISIBLE);
		if (mGroupMangerHandler == null)
			mGroupMangerHandler = new GroupMangerHandler();
		// The returned status is ignored; the callback only hides the loading view.
		mGroupMangerHandler.applyJoinGroup(chatId, new IRemoveGroupMemberListener()
		{
			@Override
			public void onRemoveGroupMemberResult(int status)
			{
				myHandler.sendEmptyMessage(0);
			}
		});
	}

	private void updateGroupAvatarDialog()
	{
		// The first listener opens the camera and the second opens the gallery picker; the cancel
		// entry has no listener.
		BottomDialog.showBottomDialog(this, getResources().getString(R.string.take_photo), getResources().getString(R.string.take_image), getResources().getString(R.string.cancel), -1,
				new IOnBottomDialogListener()
				{
					@Override
					public void onClicked()
					{
						takePhoto();// 照相
					}
				}, new IOnBottomDialogListener()
				{
					@Override
					public void onClicked()
					{
						pickImage();// 图库选择图片
					}
				});

	}

	private void showAddGroupMemeberDialog()
	{
		// The dialog only informs; its button does nothing beyond closing it.
		DialogUtility.showSingleBtnDialog(this, R.string.funds_group_add_memeber, R.string.i_got, true, new IOnBottomDialogListener()
		{
			@Override
			public void onClicked()
			{
			}
		});
	}

	/**
	 * 照相
	 */
	private void takePhoto()
	{
		Intent getImageByCamera = new Intent(this, TakePhotoActivity.class);
		ArrayList<ImageSize> size = new ArrayList<ImageSize>();
		// The camera screen gets one requested output size of 960 by 960.
		size.add(new ImageSize(960, 960, ""));
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", size);

		getImageByCamera.putExtras(bundle);
		startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
	}

	/**
	 * 本地选择图片
	 */
	private void pickImage()
	{
		Intent getImage = new Intent(this, PhotoActivity.class);
		getImage.putExtra("selected_count", 0);// 已经选择多少张
		getImage.putExtra("max_select_count", 1);// 最多选择多少张
		startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
	}

	/**
	 * The response JSON's status of 0 means success, and its msg is toasted for every parsed
	 * response. On success both cached avatar sizes are cleared and the small one is reloaded.
	 * Failure only hides the loading view.
	 */
	private void uploadAvatar(byte[] bytes, String url)
	{
		tran_loading.setVisibility(View.VISIBLE);
		new UploadFile(bytes, new OnUploadFile2Listener()
		{
			@Override
			public void OnUploadFileSuccess(String foot_print)
			{
				// status = 0表示成功
				// msg:提示信息

				try
				{
					JSONObject json = new JSONObject(foot_print);
					try
					{
						int status = json.optInt("status");
						String msg = json.optString("msg");
						QYXApplication.showToast(msg);
						if (status == 0)
						{
							String small = APIConfiguration.getAvatarUrlNormal(chatId, 2);
							HttpStreamCache.getInstance().ClearCacheBitmap(small);
							HttpStreamCache.getInstance().ClearCacheBitmap(APIConfiguration.getAvatarUrlBig(chatId, 2));
							talk_detail_avatar.SetUrl(small, true);
						}
					} catch (Exception e)
					{
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}

				myHandler.sendEmptyMessage(0);
			}

			@Override
			public void OnUploadFileFail(String s)
			{
				myHandler.sendEmptyMessage(0);
			}

		}, url);

	}

	/**
	 * -1 until initData copies the stored value, which lets setBackResult detect a change in the
	 * member-name toggle.
	 */
	private int isShowMemberName = -1;
	/**
	 * Set to 1 once the user's own group name has been edited.
	 */
	private int isUpdateNameInGroup = -1;

	@Override
	public void onBackPressed()
	{
		// setBackResult sets the result code and finishes the screen before the default back
		// handling runs.
		setBackResult();
		super.onBackPressed();
	};

	/**
	 * Built with only a callback, so the handler binds to the looper of the thread that creates
	 * the activity, normally the main thread. Returning false lets the Handler's own handleMessage
	 * run as well.
	 */
	public Handler myHandler = new Handler(new Handler.Callback()
	{

		public boolean handleMessage(Message msg)
		{
			if (msg.what == 2)
			{
				updateGroupInfoDialog(3);
			} else if (msg.what == 1)
			{
				showCust();
			} else if (msg.what == 0)
			{
				if (tran_loading != null)
					tran_loading.setVisibility(View.GONE);
			}

			return false;
		}
	});

	private class UpdateAvatarBroadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// On an avatar refresh broadcast the group avatar is reloaded from its normal-size
			// URL.
			if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_AVATAR))
			{
				talk_detail_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(chatId, 2));
			}
		}
	}

	@Override
	protected void onResume()
	{
		// The null check stops a second registration when onResume runs again. Nothing unregisters
		// the receiver in onPause, so it stays active until onDestroy.
		if (mUpdateAvatarBroadcast == null)
		{
			mUpdateAvatarBroadcast = new UpdateAvatarBroadcast();
			IntentFilter filter = new IntentFilter(BroadcastAction.ACTION_REFRESH_AVATAR);
			registerReceiver(mUpdateAvatarBroadcast, filter);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		QYXApplication.getInstance().removeActivity(this);
		if (mUpdateAvatarBroadcast != null)
			unregisterReceiver(mUpdateAvatarBroadcast);
		super.onDestroy();
	}

	private void setGroupNewMsgPush()
	{
		if (is_remind == 1)
		{
			new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_on);
		} else
		{
			new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_off);
		}

		// Only the local database record changes.
		groupTalkDbManager.updateGroupNewMsgPush(Long.valueOf(chatId), is_remind);
	}

	private void setBackResult()
	{
		// For example, entering with 0 and toggling twice leaves 0 == 0, so no result is set
		// unless the user's name was edited; the caller then gets the default result.
		if (isShowMemberName != is_show_group_member_name || isUpdateNameInGroup == 1)
		{
			setResult(UPDATE_SHOW_GROUP_MEMBER_NAME);
		}
		finish();
	}

	/**
	 * Drops the adapter and member list so the next showCust builds a fresh adapter. Unlike the
	 * other reload paths, it does not show the loading view before calling getNewGroup, which
	 * shows it itself.
	 */
	private void updateMyNameInGroupMenember()
	{
		if (adapter != null)
			adapter = null;
		if (participants != null)
			participants.clear();

		getNewGroup(chatId);
	}
}
