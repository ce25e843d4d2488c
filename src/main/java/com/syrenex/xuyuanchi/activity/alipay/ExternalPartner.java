/*
 * Reads the payment fields from the launching Intent and joins them into a quoted key="value"
 * order string. It then appends the URL-encoded signature and an RSA sign type. The string goes to
 * the Alipay PayTask on a worker thread, and the raw result string comes back through mHandler as
 * an RQF_PAY message. The handler broadcasts the order number on status "9000" and shows a pending
 * toast on "8000". It then finishes the activity whatever the outcome.
 */
package com.syrenex.xuyuanchi.activity.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.syrenex.xuyuanchi.BroadcastAction;

import java.net.URLEncoder;

public class ExternalPartner extends Activity {
    /**
     * Each of these defaults is overwritten in onCreate by getStringExtra, which gives null for a
     * missing extra; a null value is later appended as the text "null".
     */
    private String total_fee = "";
    private String subject = "";
    private String sign = "";
    private String body = "";
    private String out_trade_no = "";
    private String notify_url = "";
    private String partner = "";
    private String seller_id = "";
    private String service = "";
    private String payment_type = "";

    /**
     * Values of Message.what that handleMessage switches on.
     */
    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        subject = getIntent().getStringExtra("subject");
        body = getIntent().getStringExtra("body");
        total_fee = getIntent().getStringExtra("total_fee");

        partner = getIntent().getStringExtra("partner");
        seller_id = getIntent().getStringExtra("seller_id");
        out_trade_no = getIntent().getStringExtra("out_trade_no");

        payment_type = getIntent().getStringExtra("payment_type");
        notify_url = getIntent().getStringExtra("notify_url");
        service = getIntent().getStringExtra("service");
        sign = getIntent().getStringExtra("sign");
        // The signature is URL-encoded before it is quoted, so characters such as '+' or '/' in it
        // survive inside the order string.
        sign = URLEncoder.encode(sign);
        try {
            String orderInfo = getNewOrderInfo();
            // The result has the shape
            // partner="..."&...&show_url="m.alipay.com"&sign="<encoded>"&sign_type="RSA", with the
            // signature and its type always last.
            orderInfo += "&sign=" + "\"" + sign + "\"&" + getSignType();
            // A final copy is needed so the anonymous thread below can capture it.
            final String info = orderInfo;
            // 完整的符合支付宝参数规范的订单信息
            Thread payThread = new Thread() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(ExternalPartner.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(info);

                    // The result is handed back as msg.obj so that it is parsed and acted on in
                    // mHandler rather than on this worker thread.
                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            payThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Fields are appended in a fixed order, each wrapped in double quotes without escaping. The
     * charset, the 30m timeout value and show_url are fixed literals.
     */
    private String getNewOrderInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        sb.append(partner);
        sb.append("\"&seller_id=\"");
        sb.append(seller_id);
        sb.append("\"&out_trade_no=\"");
        sb.append(out_trade_no);
        sb.append("\"&subject=\"");
        sb.append(subject);
        sb.append("\"&body=\"");
        sb.append(body);
        // The value is concatenated inside the append call, which gives the same text as a
        // separate append.
        sb.append("\"&total_fee=\"" + total_fee);
        sb.append("\"&notify_url=\"");
        sb.append(notify_url);
        sb.append("\"&service=\"");
        sb.append(service);
        sb.append("\"&payment_type=\"" + payment_type);
        sb.append("\"&_input_charset=\"utf-8");
        sb.append("\"&it_b_pay=\"30m");
        sb.append("\"&show_url=\"m.alipay.com");
        sb.append("\"");
        return new String(sb);
    }

    /**
     * The sign type is fixed to RSA and is appended right after the sign field.
     */
    private String getSignType() {
        String getSignType = "sign_type=\"RSA\"";
        return getSignType;
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity at once, without waiting for the payment result.
        finish();
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may show toasts and finish.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY:
                    // PayResult wraps the raw string returned by pay.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The success broadcast carries out_trade_no under "order_no" so receivers
                        // can tell which order was paid.
                        Intent it = new Intent(BroadcastAction.PAY_ASSISTANT_ACTION);
                        it.putExtra("order_no", out_trade_no);
                        sendBroadcast(it);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Only "8000" gets user feedback; any other non-9000 status just falls
                            // through to finish.
                            Toast.makeText(ExternalPartner.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                case RQF_LOGIN: {
                    Toast.makeText(ExternalPartner.this, msg.obj + "", Toast.LENGTH_SHORT).show();

                }
                break;
                default:
                    break;
            }
            // Reached for every message, including unknown codes, so one result always closes the
            // screen.
            finish();
        };
    };

}
