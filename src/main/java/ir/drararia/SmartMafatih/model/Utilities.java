package ir.drararia.SmartMafatih.model;

import android.app.ProgressDialog;
import android.content.Context;

public class Utilities {

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     * */
    public static String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        // Hours appear only when nonzero, and minutes are not padded. 65,000 ms gives "1:05" and
        // 3,725,000 ms gives "1:2:05".
        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        // Both durations are cut to whole seconds first, so 45,900 of 180,000 ms gives 45/180,
        // which is 25.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     * @param progress      -
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // The total is cut to whole seconds, so progress 50 of 181,500 ms gives 90 s, returned as
        // 90,000.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

  /**
   * Shows a non-cancelable dialog and dismisses it from a background thread after ms milliseconds.
   * The wait on the thread's own monitor acts as a sleep, and an interrupt dismisses the dialog
   * early.
   */
  public static void showWaitDialog(final int ms , Context context ){
    final ProgressDialog pd = new ProgressDialog(context);

    Thread t  = new Thread(){
        @Override
        public void run() {
            try {
                synchronized (this)
                {
                    this.wait(ms);
                }

            } catch (InterruptedException e) {
            }
            pd.dismiss();
        }
    };
    pd.setCancelable(false);
    pd.show();
    t.start();
}

}
