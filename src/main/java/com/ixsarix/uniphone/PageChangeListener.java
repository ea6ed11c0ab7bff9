/*
 * Callback that receives the new position when a page changes.
 */
package com.ixsarix.uniphone;

public interface PageChangeListener {

  void onPageChanged(int position);
}
