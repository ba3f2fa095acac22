package com.dataeye.entity;

import com.dataeye.codec.ByteReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The online config: its tag and its parameters. Byte form: etag (UTF), count (int), then each
 * key and value (UTF).
 */
public class OnlineConfigData
{
  public String etag = "";
  public Map<String, String> params = new HashMap<String, String>();

  public byte[] toByteArray()
  {
    ByteArrayOutputStream localBytes = new ByteArrayOutputStream();
    DataOutputStream localOut = new DataOutputStream(localBytes);
    try
    {
      localOut.writeUTF(etag);
      localOut.writeInt(params.size());
      for (Map.Entry<String, String> localEntry : params.entrySet())
      {
        localOut.writeUTF(localEntry.getKey());
        localOut.writeUTF(localEntry.getValue());
      }
    }
    catch (IOException localIOException)
    {
      throw new IllegalStateException(localIOException);
    }
    return localBytes.toByteArray();
  }

  public void readFrom(ByteReader paramByteReader) throws IOException
  {
    String str = paramByteReader.readUTF();
    Map<String, String> localMap = new HashMap<String, String>();
    for (int i = paramByteReader.readInt(); i > 0; i--)
      localMap.put(paramByteReader.readUTF(), paramByteReader.readUTF());
    etag = str;
    params = localMap;
  }
}
