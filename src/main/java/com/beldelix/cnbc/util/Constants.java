package com.beldelix.cnbc.util;

public class Constants {
    static Constants info;
    /**
     * Every caller gets the same instance, held in info.
     */
    public static Constants getContent(){
       
        if(info==null){ // create the shared instance on first use
            
            info=new Constants();
            
        }
        return info;
    }
}
