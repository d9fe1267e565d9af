/*
 * Sleeps 300 ms and then asks the game main instance to reconnect; any exception, including an
 * interruption, is printed and not rethrown.
 */
package app.container;

import app.main.GameMain;

final class DelayedRunner implements Runnable

/**
 * Задержка перед вызовом reconnect.
*/
{
private TabPanel owner;

DelayedRunner(TabPanel vOwner)
{owner=vOwner;}

@Override
public final void run()
{
try
{
Thread.sleep(300);
GameMain.instance.reconnect();
}
catch(Exception e)
{e.printStackTrace();}
}
}
