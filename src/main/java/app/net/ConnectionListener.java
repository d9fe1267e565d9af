package app.net;

public interface ConnectionListener
{
	/**
	 * Called whenever the client drops its connection, including before each new connect.
	 */
	void onDisconnected();


}
