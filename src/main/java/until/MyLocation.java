/*
 * Declares a callback for a location result or failure, and a stopLocation method that does
 * nothing.
 */
package until;

/**
 * 定位
 */
public class MyLocation {

	public interface LocatonCallBack {
		void CallBackLatitudeLongitude(double latitude, double longitude);

		void LocationFail(String reason);
	}

	// 没有发起定位请求，所以没有要停止的
	public void stopLocation() {
	}
}
