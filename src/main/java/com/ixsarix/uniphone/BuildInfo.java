/*
 * Exposes the build time as a Date built from a fixed epoch-millisecond constant.
 */
package com.ixsarix.uniphone;

import java.util.Date;

public final class BuildInfo {

	public static final Date buildTime = new Date(1637662477593L);
}
