/*
 * Reads notifyUrl from the zhiyue.ini asset into a static field, which stays null until initData
 * has run with a context.
 */
package com.daldara.game.sdk.platform.zhiyue;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ZhiYueData {

  /** 回调地址 */
  public static String notifyUrl;

  /**
   * A null entry, as when opening the asset fails, throws inside the try and is ignored like any
   * close failure.
   */
  private static void closable(Closeable... closeables) {
    for (Closeable closeable : closeables) {
      try {
        closeable.close();
      } catch (Throwable throwable) {
      }
    }
  }

  public static void initData(Context context) {
    InputStream inputStream = null;
    BufferedReader bufferedReader = null;
    try {
      inputStream = context.getAssets().open("zhiyue.ini");
      bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
      String line = null;
      while ((line = bufferedReader.readLine()) != null) {
        // Lines starting with ';' are skipped; for a line such as notifyUrl=abc the text after the
        // first '=' ("abc") is kept, a later matching line overwrites it, and a line without '='
        // is kept whole.
        if (!TextUtils.isEmpty(line) && !line.startsWith(";") && line.contains("notifyUrl")) {
          notifyUrl = line.substring(line.indexOf("=") + 1);
        }
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    } finally {
      closable(bufferedReader, inputStream);
    }
  }

}
