/*
 * Fragment that shows the platform's built-in list item layout and registers touch and click
 * handlers that do nothing.
 */
package co.torvalor.display;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class Finger extends Fragment implements View.OnTouchListener, View.OnClickListener {
  private PhotoLayout photoLayout = null; 
  private Handler handler = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
  {
    // Inflated with a null parent, so no layout params from a container are applied to the view.
    return inflater.inflate(android.R.layout.activity_list_item, null);
     
  }

  @Override
  public void onClick(View v) 
  {
    
  }
  
  @Override
  public void onDestroy() 
  {
    
    // References are dropped before the superclass teardown runs.
    photoLayout = null;
    handler = null;
    
    super.onDestroy();
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent event) 
  {
    // Returning false leaves the touch event unconsumed, so normal view handling continues.
    return false;
  }
}
