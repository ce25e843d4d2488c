package com.syrenex.xuyuanchi;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrenex.xuyuanchi.activity.MainActivity;
import com.syrenex.xuyuanchi.activity.TabMenuActivity;
import com.syrenex.xuyuanchi.activity.WelcomeActivity;
import com.syrenex.xuyuanchi.activity.login.LoginActivity;
import com.syrenex.xuyuanchi.activity.login.RegisterActivity;
import com.syrenex.xuyuanchi.activity.personl.SettingActivity;
import com.syrenex.xuyuanchi.service.PushService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/**
 * The README's start, not one of the tests (the pom's Surefire leaves it out; -Dtest=StartApp runs
 * it): the stand-ins on 127.0.0.1 (ports -Dstandin.api.port and -Dstandin.im.port, 8080 and 8090
 * by default) and the app launched from MainActivity under Robolectric. It goes as a new user
 * goes: the welcome screen, login, registering a number with the SMS code the stand-in prints,
 * the main screen and its tabs, the settings; and prints each screen with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static final String PHONE = System.getProperty("phone", "13800138000");

	@Test
	public void start() throws Exception {
		StandIns servers = new StandIns(Integer.getInteger("standin.api.port", 8080),
				Integer.getInteger("standin.im.port", 8090));
		System.setProperty("api.base.url", servers.api.getBaseUrl());
		System.out.println("[start] stand-ins: API at " + servers.api.getBaseUrl() + ", IM at " + servers.im.getHost()
				+ ":" + servers.im.getPort());
		MainActivity main = show(Robolectric.buildActivity(MainActivity.class).setup().get(), "");
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		WelcomeActivity welcome = show(ScreenSteps.open(main, WelcomeActivity.class), "");
		welcome.findViewById(R.id.start_btn).performClick();
		LoginActivity login = show(ScreenSteps.open(welcome, LoginActivity.class), "");
		login.findViewById(R.id.register_btn).performClick();

		RegisterActivity register = show(ScreenSteps.open(login, RegisterActivity.class), "");
		((EditText) register.findViewById(R.id.account_edit)).setText(PHONE);
		register.findViewById(R.id.get_verification_code_btn).performClick();
		waitFor(() -> servers.store.smsCodes.containsKey(PHONE));
		((EditText) register.findViewById(R.id.verification_code_edit)).setText(servers.store.smsCodes.get(PHONE));
		((EditText) register.findViewById(R.id.pwd_edit)).setText("demo123");
		((EditText) register.findViewById(R.id.nick_name_et)).setText("Demo");
		show(register, "typed, with the SMS code");
		ServiceController<PushService> push = AppTestSupport.pushService();
		register.findViewById(R.id.register_btn).performClick();
		waitFor(register::isFinishing);

		TabMenuActivity tabs = show(ScreenSteps.open(register, TabMenuActivity.class), "messages tab");
		waitFor(() -> servers.im.isOnline(servers.store.byPhone(PHONE).id));
		System.out.println("[start] push connection up for customer " + QYXApplication.getCustId());
		tabs.findViewById(R.id.tab_contacts_layout).performClick();
		show(tabs, "contacts tab");
		tabs.findViewById(R.id.tab_discover_layout).performClick();
		show(tabs, "discover tab");
		tabs.findViewById(R.id.tab_me_layout).performClick();
		show(tabs, "me tab");
		tabs.findViewById(R.id.setting_layout).performClick();
		show(ScreenSteps.open(tabs, SettingActivity.class), "");
		AppTestSupport.stop(servers, push);
	}

	/** Prints the screen's class and the texts (or, where empty, the hints) of its visible views, as they show. */
	private static <T extends Activity> T show(T screen, String note) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("[screen] " + screen.getClass().getSimpleName() + (note.isEmpty() ? "" : " (" + note + ")")
				+ ": " + String.join(" | ", texts));
		return screen;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				// a password field shows dots
				texts.add(text.getTransformationMethod() instanceof PasswordTransformationMethod ? text.getText()
						.toString().replaceAll(".", "\u2022") : text.getText().toString());
			} else if (text.getHint() != null && text.getHint().length() > 0) {
				texts.add("(" + text.getHint() + ")");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
