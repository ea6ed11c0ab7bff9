/*
 * Receives a result as a boxed id paired with a boolean outcome.
 */
package app.permission;

public interface ContactActionListener {
	public void onResult(Integer id, boolean result);
}
