/*
 * Receives one result object; TextInputDialog passes itself on confirmation.
 */
package app.dialog;

public interface ResultCallback
{
	void onResult(Object result);


}
