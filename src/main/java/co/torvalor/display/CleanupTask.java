/*
 * Every minute, asks the shared display controller for its album names and localizes the paths of
 * each album in turn, skipping a round while the controller is null.
 */
package co.torvalor.display;

import com.galdador.android.lifeimage.App;

public class CleanupTask implements Runnable {

  private static boolean finished = false;
  
  private static boolean stopped = false;
  
  public void run() {

    while(stopped!=true)
    {
      if(App.displayController!=null)
      {
        String[] albumNames = App.displayController.listAlbumNames();
        if(albumNames!=null)
        {
    	  for (String albumName : albumNames)
    	  {
    		// A failure in one album is printed, and the remaining albums are still processed.
    		try
    	    {
    	      App.displayController.localizeAlbumPaths(albumName);
    		} catch (Throwable e)
    		{
    		  e.printStackTrace();
    		}
    	  }
        }
      }

      try {
        Thread.sleep(60 * 1000);
      } catch (InterruptedException e) {
      }
    }
    finished = false;
  }
  
}
