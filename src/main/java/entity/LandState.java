/*
 * Immutable login result holding the status text and nickname from the server reply, both fixed
 * when it is built.
 */
package entity;

/**
 * 登陆结果
 */
public class LandState {
	private String status;
	private String nickname;

	public LandState(String status, String nickname) {
		this.status = status;
		this.nickname = nickname;
	}

	public String getStatus() {
		return status;
	}

	public String getNickname() {
		return nickname;
	}
}
