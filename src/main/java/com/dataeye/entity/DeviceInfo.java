/*
 * Plain holder of device facts; every field starts as "", so a field that is never set reads as
 * empty text, not null.
 */
package com.dataeye.entity;

/** The device description that SdkInitializer.collectDeviceInfo fills. */
public class DeviceInfo
{
  public String deviceId = "";
  public String phoneId = "";
  public String secondPhoneId = "";
  public String sdkVersion = "";
  public String osVersion = "";
  public String model = "";
  public String brand = "";
  public String language = "";
  public String cpuAbi = "";
  public String resolution = "";
  public String networkType = "";
  public String timeZone = "";
  public String carrier = "";
  public String latitude = "";
  public String longitude = "";
}
