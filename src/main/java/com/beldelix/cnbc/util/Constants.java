package com.beldelix.cnbc.util;

public class Constants {
    static Constants instance;
    /**
     * Every caller gets the same instance, held in instance.
     */
    public static Constants getInstance(){
       
        if(instance==null){ // create the shared instance on first use
            
            instance=new Constants();
            
        }
        return instance;
    }
}
