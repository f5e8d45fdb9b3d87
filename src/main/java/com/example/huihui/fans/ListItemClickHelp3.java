/*
 * Callback for list rows that reports the clicked row, position, a selector value, an id, an image
 * and a string.
 */
package com.example.huihui.fans;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public interface ListItemClickHelp3 {  
    
    void onClick(View item,ViewGroup widget,int position,int which,String id,ImageView img,String upu); 
}
