package network;

/**
 * Platform independent handle of a network.
 */
public interface Network {
  /**
   * Declared here to make equality part of the contract; handles for one network are compared with
   * equals.
   */
  @Override
  boolean equals(Object o);
}
