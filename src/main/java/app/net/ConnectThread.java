/*
 * Makes one connection attempt on its own thread and stores the socket, reader and writer in the
 * owning HostList. running and failed are volatile so that HostList can poll them from its own
 * thread.
 */
package app.net;

import app.io.stream.ByteWriter;
import app.io.stream.CompactDataInput;

final class ConnectThread implements Runnable
{
	private HostList owner;
	volatile boolean running;
	volatile boolean failed;
	private final String host;

	public ConnectThread(HostList owner, String hostSpec)
	{
		this.owner = owner;
		running = true;
		failed = false;
		host = hostSpec;
		try
		{
			new Thread(this).start();
		}
		catch (Exception ex)
		{
			// If the thread cannot start, the attempt counts as failed and finished at once.
			failed = true;
			running = false;
		}
	}

	@Override
	public final void run()
	{
		try
		{
			Thread.sleep(10);
			owner.socket = SocketClient.openSocket(host);
			owner.reader = new CompactDataInput(owner.socket.getInputStream());
			owner.writer = new ByteWriter(owner.socket.getOutputStream());
		}
		catch (Exception ex)
		{
			failed = true;
		}
		finally
		{
			running = false;
		}
	}


}
