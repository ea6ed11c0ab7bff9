/*
 * Callback that receives one boolean value through onValueChanged.
 */
package app.permission;

public interface ToggleListener {
	public void onValueChanged(boolean value);
}
