/*
 * toByteArray and readFrom are inverses: bytes written by the first and wrapped in a ByteReader
 * restore the same etag and params, though the entry order follows the HashMap.
 */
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
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try
    {
      out.writeUTF(etag);
      out.writeInt(params.size());
      for (Map.Entry<String, String> entry : params.entrySet())
      {
        out.writeUTF(entry.getKey());
        out.writeUTF(entry.getValue());
      }
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  public void readFrom(ByteReader reader) throws IOException
  {
    String readEtag = reader.readUTF();
    Map<String, String> readParams = new HashMap<String, String>();
    // A count of zero or less reads no pairs, and a repeated key keeps its last value.
    for (int i = reader.readInt(); i > 0; i--)
      readParams.put(reader.readUTF(), reader.readUTF());
    // The fields are assigned only after everything has been read, so a truncated input that
    // throws EOFException leaves the previous etag and params in place.
    etag = readEtag;
    params = readParams;
  }
}
