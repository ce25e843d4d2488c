/*
 * Checks the QR codes that the QR-code screen shows by reading them back. The scan helper waits
 * for the code image, decodes its pixels with ZXing, and sends the decoded text through a
 * CaptureInvokeItem request. Ann's own code must resolve to her customer id. A group's code must
 * resolve to the group's chat id and name.
 */
package com.syrenex.xuyuanchi.activity.personl;

import static com.pelvalor.android.message.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavivia.android.http.net.HttpText;
import com.syrenex.xuyuanchi.AppTestSupport;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.zxing.CaptureInvokeItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

	private StandIns servers;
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

	/** What the scanner's request answers for the code that the screen shows. */
	private static CaptureInvokeItem.CaptureInvokeItemResult scan(QRCodeActivity screen) throws Exception {
		MaskImageView code = (MaskImageView) screen.findViewById(R.id.imageView);
		// The code image loads asynchronously, so it is used only once a BitmapDrawable is in
		// place.
		waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
		Bitmap picture = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// One ARGB int per pixel, so for example a 300×300 code needs 90000 entries.
		int[] pixels = new int[picture.getWidth() * picture.getHeight()];
		picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		// The pixels are turned into luminance, thresholded to black and white, and decoded; ZXing
		// throws if it finds no QR code.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
		CaptureInvokeItem item = new CaptureInvokeItem(text);
		// The request's answer is read right after Start returns.
		new HttpText(item).Start();
		return item.getOutPut();
	}

	@Test
	public void showsCodesThatTheScannerReadsBack() throws Exception {
		// mine, as MyFragment opens it
		QRCodeActivity mine = Robolectric.buildActivity(QRCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)).setup().get();
		assertEquals("Ann", ((TextView) mine.findViewById(R.id.user_name)).getText().toString());
		CaptureInvokeItem.CaptureInvokeItemResult me = scan(mine);
		assertEquals("Cust", me.controller);
		assertEquals(ann.id + "", me.body.getString("custid"));

		// a group's, as GroupDetailActivity opens it
		Store.Group sailors = servers.store.newGroup("Sailors", ann);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class);
		// The group's id goes in the same "cust_id" extra that a customer's id would use, and the
		// code must still resolve to a chat.
		intent.putExtra("cust_id", sailors.id + "");
		intent.putExtra("cust_name", "Sailors");
		CaptureInvokeItem.CaptureInvokeItemResult group = scan(Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get());
		assertEquals("Chat", group.controller);
		assertEquals(sailors.id + "", group.body.getString("chatid"));
		assertEquals("Sailors", group.body.getString("chatname"));
	}
}
