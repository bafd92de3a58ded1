/*
 * Shows a full-screen welcome layout without a title bar, then opens main_index after about one
 * second. A background thread does the wait, so onCreate returns at once and the layout can draw.
 * When the thread ends it starts the next activity and closes this one.
 */
package com.jalvetec.JalveTec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class JalveTecActivity extends Activity 
{
    /** Called when the activity is first created. */
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome_screen);
        
        hideStatusBar();
        
        Thread welcomeThread = new Thread()
	    {
	        int wait = 0;
	      
	        @Override
	        public void run()
	        {
	        	try
	    		{
	    			super.run();
	    			
	    			// wait starts at 0 and grows by 1000 after each one-second sleep, so the test
	    			// wait < 100 passes only once: the loop runs a single time and the splash
	    			// lasts about one second.
	    			while(wait < 100)
	    			{
	    				sleep(1000);
	    				wait += 1000;
	    			}
	    		}
	    		catch(Exception e)
	    		{
	    			System.out.println("EXc="+e);
	    		}
	    		finally
	    		{
	    			// Sitting in finally, the switch to main_index happens even if the sleep is
	    			// interrupted or throws. finish() removes the splash, so Back does not return
	    			// to it.
	    			Intent i = new Intent(JalveTecActivity.this, main_index.class);
	    			startActivity(i);
	    			finish();
	    		}
	        }
	    };
	    welcomeThread.start();
		
    }
    
    private void hideStatusBar() 
	{
    	WindowManager.LayoutParams attrs = getWindow().getAttributes();  
		    
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
		getWindow().setAttributes(attrs);
		    
	}  
}
