/*
 * Asks the server which chat socket host and port to connect to. The constructor finds this
 * device's first non-loopback IPv4 address and builds a getServer URL with it plus the customer id
 * and token held by PushServiceShareData. DeserializeResult later reads data.chat.host and
 * data.chat.port from the reply into the GetSocketResult that getOutput returns.
 */
package com.syrenex.xuyuanchi.invokeitems;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.message.PushServiceShareData;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取Socket访问地址
 *
 */
public class GetSocketInvokeItem extends HttpInvokeItem {
	public GetSocketResult getOutput() {
		return (GetSocketResult) GetResultObject();
	}

	public GetSocketInvokeItem() {
		// /Cust/Cust/getServer?ip=192.168.1.1&logintype=1&_custid=1&_token=xxxx
		String ip = getLocalHostIp();
		StringBuilder stringBuilder = new StringBuilder();
		String url = stringBuilder
				.append(APIConfiguration.getBaseUrl())
				.append("Cust/Cust/getServer")
				.append("?")
				.append("ip=")
				.append(ip)
				.append("&logintype=1")
				.append("&_custid=")
				.append(PushServiceShareData.getInstance().getCustId())
				.append("&_token=")
				.append(PushServiceShareData.getInstance().getToken())
				.toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetSocketResult result = new GetSocketResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			// A missing data or chat object leaves ip null and port 0, while status is still
			// filled from the top level.
			JSONObject jo = json.optJSONObject("data");
			if (jo != null) {
				JSONObject socketJson = jo.optJSONObject("chat");
				if (socketJson != null) {
					result.ip = socketJson.optString("host");
					result.port = socketJson.optInt("port");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getLocalHostIp() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ipaddress;
	}
	
	public class GetSocketResult {
		public int status;
		public String msg;
		public String ip;
		public int port;

	}

}
