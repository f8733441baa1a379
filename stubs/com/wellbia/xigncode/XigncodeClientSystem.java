package com.wellbia.xigncode;

/** Stand-in for the anti-cheat client's callback interface. */
public class XigncodeClientSystem {
	public interface Callback {
		void OnHackDetected(int code, String info);

		int SendPacket(byte[] buf);

		void OnLog(String logmsg);
	}
}
