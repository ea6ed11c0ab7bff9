/*
 * Holds device and SIM identifiers and a slot index, and converts them to and from a four-entry
 * string list ordered device id, msisdn, imsi, slot index.
 */
package app.settings;

import java.util.ArrayList;
import java.util.List;

public class SimInfo
{
   // Information about the device
   String deviceId = "";
   // Information about the sim card
   String msisdn = "";
   String imsi = "";
   int slotIndex = 0;

   public SimInfo()
   {
   }

   /**
    * A list with fewer than four entries keeps the empty defaults, and entries past the fourth are
    * ignored. A fourth entry that is not an integer makes parseInt throw NumberFormatException.
    */
   public SimInfo(List<String> list)
   {
      if (list.size() >= 4)
      {
         this.deviceId = list.get(0);
         this.msisdn = list.get(1);
         this.imsi = list.get(2);
         this.slotIndex = Integer.parseInt(list.get(3));
      }
   }

   public String getDeviceId()
   {
      return deviceId;
   }

   /**
    * Uses the same order the list constructor reads, so slot index 1 is stored as "1" and read
    * back as 1.
    */
   List<String> toList()
   {
      List<String> simInfoList = new ArrayList<String>();
      simInfoList.add(deviceId);
      simInfoList.add(msisdn);
      simInfoList.add(imsi);
      simInfoList.add(String.valueOf(slotIndex));
      return simInfoList;
   }

   public String getImsi()
   {
      return this.imsi;
   }

   public int getSlotIndex()
   {
      return this.slotIndex;
   }

   public String getMsisdn()
   {
      return this.msisdn;
   }

   public void setDeviceId(String deviceId)
   {
      this.deviceId = deviceId;
   }

   public void setImsi(String imsi)
   {
      this.imsi = imsi;
   }

   public void setSlotIndex(int index)
   {
      this.slotIndex = index;
   }

   public void setMsisdn(String msisdn)
   {
      this.msisdn = msisdn;
   }
}
