/*
 * Load test for a remote DX service. main starts 100 non-daemon threads that loop forever; each
 * round sleeps 100 to 300 ms and runs a sequence through a DXRemote proxy. The sequence sends an
 * f01 request, then f04 and an f05 seat request when f01 returns no melding, and always ends with
 * f99 and cause=CANCEL. A shared Statistics object collects the duration of each f01 call, and its
 * own thread prints a summary once a second.
 */
package com.dx.tools;

import com.dx.common.TextUtil;
import com.dx.ebillett.DXRemote;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.net.RemoteHttpProxy;

import java.util.Properties;
import java.util.Random;

public class TestDXWebsrv extends Thread
{
   /**
    * Passed as the first argument to every callDxFunction.
    */
   public static final int PID = 71;
   private DXRemote dxRemote = RemoteHttpProxy.getInstance(DXRemote.class);
   private Random random = new Random();
   /**
    * Values sent as arrnr; one is picked at random each round.
    */
   private static int arrNrs[] = new int[] { 102};
   private static int nrThreads = 100;
   private String name;
   public static final int WAIT_TIME = 100;
   /**
    * Set in main before any worker starts, since callMethod uses it.
    */
   private static Statistics statistics;

   public TestDXWebsrv(String name)
   {
      this.name = name;
      setDaemon(false);
      setName(name);
   }

   public static void main(String[] args)
   {
      statistics = new Statistics();
      for (int i = 0; i < nrThreads; i++)
      {
         new TestDXWebsrv(String.format("Thread-%d", i + 1)).start();
      }

      new Thread(statistics).start();

   }

   /**
    * Counters shared by all worker threads, guarded by this object's monitor; run holds the same
    * lock while reading, so a printed line sees consistent values.
    */
   static class Statistics implements Runnable
   {
      private int nbr = 0;
      private long totalExecutionTime = 0;
      private int totalExecuted = 0;

      public void run()
      {
         long start = System.currentTimeMillis();
         while (true)
         {
            try
            {
               Thread.sleep(1000);
               synchronized (this)
               {
                  int count = getCount();
                  // Prints only once at least one call is recorded, avoiding division by zero.
                  if (count > 0)
                  {
                  long executionTime = getExecutionTime();
                  long averageExecutionTime = executionTime / count;
                  // Columns are count, average ms per call, total executed and ms since start.
                  System.out.println(String.format("% 7d % 6d % 6d % 7d", count, +averageExecutionTime, getTotalExecuted(), System.currentTimeMillis() - start));
                  }
               }
            }
            catch (InterruptedException e)
            {
            }
         }
      }

      public synchronized void count()
      {
         nbr++;
      }

      public synchronized void reset()
      {
         totalExecutionTime = 0;
         nbr = 0;
      }

      public synchronized void executed(long executionTime)
      {
         totalExecutionTime += executionTime;
         totalExecuted++;
         nbr++;
      }

      public synchronized int getTotalExecuted()
      {
         return totalExecuted;
      }

      public synchronized int getCount()
      {
         return nbr;
      }

      public synchronized long getExecutionTime()
      {
         return totalExecutionTime;
      }
   }

   public void run()
   {
      // Any exception is printed and the loop continues with the next round.
      boolean run = true;
      while (run)
      {
         try
         {
            Thread.sleep((random.nextInt(3)+1)*WAIT_TIME);
            doIt(arrNrs[random.nextInt(arrNrs.length)]);
            // Short pause of 1 to 3 ms between rounds.
            Thread.sleep(random.nextInt(3)+1);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }

   }

   /**
    * Counts consecutive keys rad[0], rad[1], ... until one is missing, capped at 100; with rad[0]
    * to rad[4] present it returns 5.
    */
   private int getRowCount(Properties properties)
   {
      for (int i = 0; i < 100; i++)
      {
         if (properties.get(String.format("rad[%d]", i)) == null)
            return i;
      }
      return 100;
   }

   /**
    * Scans rows in order and, within each, the first astr[i] characters; returns the first
    * position getStatus treats as available as {row, position + stkol[i]}. For row "**A" with astr
    * 3 and stkol 5 this gives {i, 7}. Returns null when no seat is available.
    */
   public int[] findSeatRow(Properties f04Result)
   {
      Integer maxRows = getRowCount(f04Result);

      int startRow = 0;
      for (int i = startRow; i < maxRows + startRow; i++)
      {
         String row = f04Result.getProperty(String.format("rad[%d]", i));
         int numberSeats = Integer.valueOf(f04Result.getProperty(String.format("astr[%d]", i)));

         for (int a = 0; a < numberSeats; a++)
         {
            long seatId = Long.valueOf(String.format("%d%04d", i, a));
            if (getStatus(row.charAt(a)) == SeatStatus.AVAILABLE)
               return new int[] { i, a + Integer.valueOf(f04Result.getProperty(String.format("stkol[%d]", i)))};
         }

      }

      return  null;
   }

   /**
    * Only the listed characters count as locked; every other character, any letter not listed
    * included, counts as available.
    */
   private SeatStatus getStatus(char c)
   {
      switch (c)
      {
         case 'E':
         case '-':
         case '*':
         case ' ':
         case 'R':
         case 'e':
         case 'v':

            return SeatStatus.LOCKED;
         default:
            return SeatStatus.AVAILABLE;
      }
   }

   /**
    * The session id is an MD5 of the current millis and utref the last 8 digits of the millis. If
    * f01 returns melding, f04 and f05 are skipped and f99 is sent with ref null.
    */
   public void doIt(int arrNR) throws Exception
   {
     String session_id = TextUtil.md5(String.valueOf(System.currentTimeMillis()).getBytes());
     String now = String.valueOf(System.currentTimeMillis());
     String utref = now.substring(now.length() - 8);

     // With 1, 1 and 150 the %03d%02d%04d part becomes "0010010150".
     Properties f01Result = callMethod(String.format("f01%s0000000000000000b%03d%02d%04d&arrnr=%d&utref=%s&", session_id, 1, 1, 150, arrNR, utref), true);

     Thread.sleep(WAIT_TIME);
     String ref = null;

     if (f01Result.getProperty("melding") == null)
     {
         ref = f01Result.getProperty("ref");
         Properties f04Result = callMethod(String.format("f04%s%s&ref=%s", session_id, utref, ref), true);
         Thread.sleep(WAIT_TIME);

         int[] seatRow = findSeatRow(f04Result);
         if (seatRow != null)
         {
            callMethod(String.format("f05%s%s&ref=%s&rad=%d&sete=%d", session_id, utref, ref, seatRow[0], seatRow[1]), true);
            Thread.sleep(WAIT_TIME);
         }


      }
      callMethod(String.format("f99%s%s&ref=%s&cause=CANCEL", session_id, utref, ref), false);

   }

   /**
    * Times each call in wall-clock ms, but records only f01 requests in the statistics.
    */
   private Properties callMethod(String request, boolean readResult) throws Exception
   {
      long start = System.currentTimeMillis();
      Properties result = dxRemote.callDxFunction(PID, request, readResult);
      if (request.startsWith("f01"))
         statistics.executed(System.currentTimeMillis() - start);
      return result;
   }

}
