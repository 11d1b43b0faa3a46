/*
 * Maps a scanned device's name and scan record to a lock state string. Names containing "Sk" are
 * checked first, then names containing "Slock". The result is kept in the static LockState. When
 * nothing matches, the value from an earlier call is returned, or null if none has ever matched.
 */
package com.example.yyj.drawerlyoutdome.untils;

import java.util.List;

/**
 *判断手机端锁的关闭与开启状态
 */

public class JudgingBroadcastState {

    private static String LockState=null;
    public static String JudgmentState(String stname,byte[] scanRecord){
        //读取device锁的广播包
        if (stname.contains("Sk")) {
            List<String> list =AnalyticBroadcastPacket.AnalyticBroadcast(scanRecord);
            String str = null;
            if (list!=null&&list.size()>3){str=list.get(3);}
            if (str!=null&&!str.equals("")&&!str.equals(null)&&str.length()>=12) {
                int gearCode;
                try {
                    // Reads characters 10 and 11 of the fourth segment as a decimal number. For
                    // example "ff00aabbcc01" gives "01", which is 1, giving "Sk,1". Non-digits
                    // such as "0a" give -1, and so do values above 2, which leave the state
                    // unchanged.
                    gearCode = Integer.parseInt(str.subSequence(10, 12).toString());
                } catch (NumberFormatException e) {
                    gearCode = -1;
                }

                switch (gearCode) {

                    case 0:

                        LockState="Sk,0";

                        break;
                    case 1:

                        LockState="Sk,1";
                        break;
                    case 2:

                        LockState="Sk,2";

                        break;
                    default:
                        break;

                }
            }

        }
        else if (stname.contains("Slock")){
            String str1 = null;
            List<String> slockList = AnalyticBroadcastPacket.AnalyticBroadcast(scanRecord);
            if (slockList!=null&&slockList.size()>1){str1=slockList.get(1);}
            // A second segment containing "10ff" anywhere gives "Slock,0". Any other non-empty
            // second segment gives "Slock,1".
            if (str1!=null&&!str1.equals("")&&!str1.equals(null)&&str1.contains("10ff")) {
                LockState="Slock,0";
            } else if (str1!=null&&!str1.equals("")&&!str1.equals(null)&&!str1.contains("10ff")) {
                LockState="Slock,1";
            }
        }
        return LockState;
    }
}
