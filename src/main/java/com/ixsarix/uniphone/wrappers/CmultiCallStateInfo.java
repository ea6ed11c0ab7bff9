/*
 * Declares no fields or methods, so instances carry no state of their own.
 */
package com.ixsarix.uniphone.wrappers;

public class CmultiCallStateInfo
{
}
