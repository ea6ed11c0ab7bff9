package network;

/**
 * Abstraction of network capabilities based on the platform API.
 */
public interface NetworkCapabilities {
  /**
   * Takes the platform's capability constants.
   */
  boolean hasCapability(int networkCapability);
}
