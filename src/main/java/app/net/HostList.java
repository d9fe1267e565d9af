/*
 * Keeps an ordered list of host specs and, on a background run, tries them from the front until
 * one connects. A host that fails is rotated to the end, so the working one stays first. After
 * each run the order is saved in an ObjectCache under "GG", and the constructor restores it, so
 * remembered hosts are tried first next time. setHost and addEntries move hosts to the front.
 */
package app.net;

import app.cache.ObjectCache;
import app.data.ItemList;
import app.data.value.StringValue;

import java.util.Vector;

public final class HostList extends SocketClient
{
	private final Vector hosts = new Vector();
	private final ObjectCache cache = new ObjectCache("CONN1");

	public HostList(String[] hostSpecs)
	{
		if (hostSpecs == null)
		{
			throw new IllegalArgumentException("prm==null");
		}
		if (hostSpecs.length <= 0)
		{
			throw new IllegalArgumentException("prm.length<1");
		}
		for (int i = 0; i < hostSpecs.length; ++i)
		{
			if (hostSpecs[i] == null)
			{
				throw new IllegalArgumentException("prm[i]==null");
			}
			this.hosts.addElement(hostSpecs[i]);
		}
		restoreOrder();
	}

	// moves the hosts remembered in the cache to the front of the list
	private void restoreOrder()
	{
		synchronized (hosts)
		{
			ItemList saved = (ItemList) cache.getObject("GG");
			if (saved != null)
			{
				// Walks from the last saved entry to the first, so the saved order ends up at the
				// front: hosts [a, b, c] with saved [c, a] become [c, a, b]. Saved hosts that are
				// not in the list are inserted too.
				for (int i = saved.count() - 1; i >= 0; --i)
				{
					String host = saved.getString(i);
					if (this.hosts.contains(host))
					{
						this.hosts.removeElement(host);
					}
					this.hosts.insertElementAt(host, 0);
				}
			}
		}
	}

	public final void addEntries(ItemList entries)
	{
		if (entries == null)
		{
			throw new IllegalArgumentException("gr==null");
		}
		// Reverse order keeps the entries' own order at the front; if an entry is rejected, the
		// ones after it have already been moved.
		for (int i = entries.count() - 1; i >= 0; --i)
		{
			String host;
			try
			{
				host = entries.getString(i);
			}
			catch (Exception ignored)
			{
				throw new IllegalArgumentException("gr[i]==Exception");
			}
			if (host == null)
			{
				throw new IllegalArgumentException("gr[i]==null");
			}
			if (hosts.contains(host))
			{
				hosts.removeElement(host);
			}
			hosts.insertElementAt(host, 0);
		}
	}

	@Override
	public final void setHost(String host)
	{
		if (hosts.contains(host))
		{
			// Already first: nothing changes and the connection is kept.
			if (hosts.firstElement().equals(host))
			{
				return;
			}
			hosts.removeElement(host);
		}
		hosts.insertElementAt(host, 0);
		disconnect();
	}

	@Override
	public final void run()
	{
		ConnectThread connection = null;
		try
		{
			disconnect();
			synchronized (lock)
			{
				// tries the hosts in turn; a host that fails is moved to the end of the list
				for (int i = 0; i < hosts.size(); ++i)
				{
					try
					{
						// Each attempt uses the current first host and is polled every 20 ms; a
						// success breaks out before rotation, so its host stays first, and each
						// host is tried at most once per run.
						ConnectThread attempt = new ConnectThread(this, (String) this.hosts.firstElement());
						try
						{
							do
							{
								Thread.sleep(20);
							}
							while (attempt.running);
							if (!attempt.failed)
							{
								connection = attempt;
								break;
							}
							try
							{
								// Clears whatever the failed attempt left in socket, reader and
								// writer.
								disconnect();
								connection = null;
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
								connection = null;
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							connection = attempt;
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					Object first = this.hosts.firstElement();
					this.hosts.removeElementAt(0);
					this.hosts.addElement(first);
				}
				// No successful attempt counts as an error.
				hasError = connection != null ? connection.failed : true;
				synchronized (this.hosts)
				{
					ItemList itemList = new ItemList();
					for (int i = 0; i < this.hosts.size(); ++i)
					{
						itemList.add(new StringValue((String) this.hosts.elementAt(i)));
					}
					this.cache.putObject("GG", itemList);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Clearing thread lets connect launch a new run.
			thread = null;
		}
	}

	@Override
	public final String toString()
	{
		return "CLASS{97}";
	}
}
