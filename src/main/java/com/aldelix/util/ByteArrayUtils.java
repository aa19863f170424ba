package com.aldelix.util;

public class ByteArrayUtils
  {
  /**
   *  Returns the index of the first occurrence of sub within the length bytes
   *  of array that begin at start, or -1 when there is none.
   */
  public static int findSubarray(byte[] array, int start, int length, byte[] sub)
    {
    // E.g. start 2, length 5, 3-byte sub: ix runs 2 to 4. An empty sub matches at start.
    int end = start + length - sub.length;
    for (int ix = start; ix <= end; ix++)
      {
      int jx = 0;
      while (jx < sub.length && array[ix + jx] == sub[jx])
        jx++;
      if (jx == sub.length)
        return ix;
      }
    return -1;
    }
  }
