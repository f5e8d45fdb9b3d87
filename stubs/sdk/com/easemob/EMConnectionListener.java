// Stand-in for the chat SDK's connection listener (the in-memory chat never connects or drops).
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
