/*
 * Holds a name and a Restlet MediaType, both set by the constructor and read back through the two
 * getters.
 */
package com.pelviza.mobile.android.bean;

import org.restlet.data.MediaType;

public class MediaContent {
    
    
    String name;
    MediaType mediaType;
    
    public  MediaContent(final String name, final MediaType mediaType){
        this.name=name;        
        this.mediaType=mediaType;
    }
    
    public String getName(){
        return name;
    }
    
    public MediaType getMediaType(){
        return mediaType;
    }
        

}
