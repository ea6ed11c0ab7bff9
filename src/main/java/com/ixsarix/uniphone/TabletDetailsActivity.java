package com.ixsarix.uniphone;

/**
 * Details activity for the tablet
 */
public class TabletDetailsActivity extends UniphoneDetailsActivity {
}
