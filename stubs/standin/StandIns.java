/*
 * Starts the stand-ins for the app's servers, which can't be had: the IM stand-in (ImServer) and
 * the HTTP API stand-in (ApiServer), sharing one in-memory Store, on 127.0.0.1. main runs them
 * on the ports it is given (8080 and 8090 by default) until it is stopped; tests start them on
 * port 0.
 */
package standin;

import java.io.IOException;

public class StandIns {
	public final Store store = new Store();
	public final ImServer im;
	public final ApiServer api;

	public StandIns(int apiPort, int imPort) throws IOException {
		im = new ImServer(store, imPort);
		api = new ApiServer(store, im, apiPort);
	}

	public void stop() throws IOException {
		api.stop();
		im.stop();
	}

	public static void main(String[] args) throws Exception {
		StandIns standIns = new StandIns(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		System.out.println("[stand-in] API at " + standIns.api.getBaseUrl() + " (set -Dapi.base.url to it), IM at "
				+ standIns.im.getHost() + ":" + standIns.im.getPort());
		Thread.currentThread().join();
	}
}
