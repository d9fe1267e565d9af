/*
 * Holds one socket with its reader and writer, opened on a background thread that connect starts.
 * disconnect closes and clears them under lock, then notifies the listener. run opens a new socket
 * for the host given to setHost and records failure in hasError.
 */
package app.net;

import app.io.stream.ByteWriter;
import app.io.stream.CompactDataInput;
import messages.Slot;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class SocketClient extends Slot implements Runnable
{
	protected Socket socket = null;
	protected Thread thread = null;
	protected boolean hasError = false;
	protected final Object lock = new Object();
	public ConnectionListener listener = null;

	protected SocketClient()
	{

	}

	protected static Socket openSocket(final String spec) throws IOException
	{
		// the host name follows a 9-character prefix and ends at the colon before the port
		final int server_url_pos = 9;
		int colon;
		// Example: a nine-character prefix followed by "myhost:5000" gives host "myhost" and port
		// 5000; without a colon after the prefix substring throws, and a non-numeric port makes
		// parseInt throw.
		final String host = spec.substring(server_url_pos, colon = spec.indexOf(":", server_url_pos));
		final int port = Integer.parseInt(spec.substring(colon + 1));
		final InetAddress address = InetAddress.getByName(host);
		System.out.println("conect(host,port,InetAddress)=" + host + " | " + port + " | " + address.toString());
		return new Socket(address, port);
	}

	@Override
	public final synchronized void disconnect()
	{
		synchronized (lock)
		{
			try
			{
				if (socket != null)
				{
					socket.close();
				}
			}
			catch (IOException ignored)
			{

			}
			finally
			{
				socket = null;
				reader = null;
				writer = null;
				if (listener != null)
				{
					// The listener is told on every call, even when no socket was open.
					listener.onDisconnected();
				}
			}
		}
	}

	private String hostSpec = null;

	public void setHost(String host)
	{
		// Only a changed host drops the current connection.
		if (hostSpec == null || !hostSpec.equals(host))
		{
			hostSpec = host;
			disconnect();
		}
	}

	public final synchronized void connect()
	{
		// No second run starts while one is in progress or the connection is ready.
		if (thread == null && !isReady())
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	public final boolean hasErrorFlag()
	{
		return hasError;
	}

	public final void clearError()
	{
		hasError = false;
	}

	@Override
	public final boolean isReady()
	{
		return socket != null && reader != null && writer != null;
	}

	@Override
	public void run()
	{
		// Without a host set there is nothing to connect to; clearing thread lets connect try again.
		if (hostSpec == null)
		{
			thread = null;
			return;
		}
		try
		{
			disconnect();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException ignored)
			{

			}
			synchronized (lock)
			{
				socket = openSocket(hostSpec);
				reader = new CompactDataInput(socket.getInputStream());
				writer = new ByteWriter(socket.getOutputStream());
				hasError = false;
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			hasError = true;
			disconnect();
		}
		finally
		{
			thread = null;
		}
	}

	@Override
	public String toString()
	{
		return "CLASS{106}";
	}




}
