/*
 * Wraps a byte array in a DataInputStream so that the standard typed read methods work over it.
 */
package com.dataeye.codec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/** Reads the byte form written by a DataOutputStream (ints, UTF strings); throws at the end. */
public class ByteReader extends DataInputStream
{
  public ByteReader(byte[] bytes)
  {
    super(new ByteArrayInputStream(bytes));
  }
}
